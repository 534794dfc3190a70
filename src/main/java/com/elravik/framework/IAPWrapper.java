package com.elravik.framework;

import android.app.Activity;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Hands the payment plugins' results on to the game, and asks the framework's server for order
 * ids.
 */
public class IAPWrapper {
	/**
	 * What the game registers to get every payment plugin's result codes.
	 */
	public interface PayResultListener {
		public void onPayResult(InterfaceIAP plugin, int code, String msg);
	}

	private static PayResultListener sListener = null;

	public static void setPayResultListener(PayResultListener listener) {
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onPayResult(plugin, code, msg);
		}
	}

	/**
	 * The order request: the product info with the user id, or null when either is null.
	 */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		if (null == productInfo || null == userId) {
			return null;
		}
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		orderInfo.put("uid", userId);
		return orderInfo;
	}

	/**
	 * Posts the order info to the settings' ORDER_URL, off the main thread.
	 */
	public static void getPayOrderId(Activity act, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		PluginHelper.postParams("ORDER_URL", orderInfo, listener);
	}
}
