package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Hands the user plugins' results on to the game, and exchanges the channel's token with the
 * framework's server.
 */
public class UserWrapper {
	/**
	 * What the game registers to get every user plugin's result codes.
	 */
	public interface ActionResultListener {
		public void onActionResult(InterfaceUser plugin, int code, String msg);
	}

	private static ActionResultListener sListener = null;

	public static void setActionResultListener(ActionResultListener listener) {
		sListener = listener;
	}

	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onActionResult(plugin, code, msg);
		}
	}

	/**
	 * Posts the token exchange params to the settings' TOKEN_URL, off the main thread.
	 */
	public static void getAccessToken(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
		PluginHelper.postParams("TOKEN_URL", params, listener);
	}
}
