package com.elravik.Util;

/**
 * Result of a request to the framework's server: the response body, or an error.
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	public void onError();
}
