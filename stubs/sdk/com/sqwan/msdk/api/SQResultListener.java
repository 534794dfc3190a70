/*
 * Stand-in for the channel SDK's result listener (the real SDK is served by no registry): only
 * the members the plugins call, under the SDK's own spelling.
 */
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
	public void onSuccess(Bundle info);

	public void onFailture(int code, String msg);
}
