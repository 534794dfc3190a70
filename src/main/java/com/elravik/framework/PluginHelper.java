/*
 * Reads the developer settings from a properties file on the classpath once and shares that one
 * table with every caller; other classes look up keys such as DEBUG, ORDER_URL and TOKEN_URL in
 * it. postParams form-encodes a table and posts it from a new thread to the address stored under a
 * settings key, then reports the body or the failure to an SdkHttpListener on that same thread.
 * Debug logging depends on the DEBUG setting, while error logging does not.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Developer settings, network state, logging and the requests to the framework's server.
 */
public class PluginHelper {
	private static final String PARAMS_FILE = "developerInfo.properties";
	/**
	 * Callers get this table itself, not a copy, so a change made by any caller is seen by every
	 * later lookup.
	 */
	private static Hashtable<String, String> sParams = null;

	/**
	 * The developer settings shipped with the plugin, read once.
	 */
	public static synchronized Hashtable<String, String> getParamsInfo() {
		// The check runs under the class lock, so the file is read at most once; after a failed
		// read the table stays empty and the file is not read again.
		if (null == sParams) {
			sParams = new Hashtable<String, String>();
			Properties props = new Properties();
			// A missing resource gives a null stream; Properties.load then throws
			// NullPointerException, which is logged below.
			try (InputStream in = PluginHelper.class.getClassLoader().getResourceAsStream(PARAMS_FILE)) {
				props.load(in);
			} catch (Exception e) {
				LogE("PluginHelper", "read " + PARAMS_FILE + " error", e);
			}
			for (String key : props.stringPropertyNames()) {
				sParams.put(key, props.getProperty(key));
			}
		}
		return sParams;
	}

	public static boolean getDebugModeStatus() {
		// Only the exact text "true" turns debug on; "TRUE", any other value or a missing key
		// gives false.
		return "true".equals(getParamsInfo().get("DEBUG"));
	}

	public static boolean networkReachable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as unreachable.
		return info != null && info.isConnected();
	}

	/**
	 * Posts the params, form encoded, to the address the settings give under urlKey, off the
	 * main thread. The response body goes to onResponse, a failed request to onError.
	 */
	static void postParams(final String urlKey, final Hashtable<String, String> params, final SdkHttpListener listener) {
		// Each call starts its own thread, and the listener runs on that thread; callers that
		// touch the UI must post back to the main thread themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					StringBuilder form = new StringBuilder();
					// Keys and values are URL-encoded as UTF-8 and joined with "&", for example
					// "uid=u7&EXT=a+b". Hashtable order is unspecified, so the pair order may
					// vary, and an empty table posts an empty body.
					for (Map.Entry<String, String> e : params.entrySet()) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					// If urlKey is missing from the settings, the URL cannot be built, and the
					// exception ends in onError.
					HttpURLConnection conn = (HttpURLConnection) new URL(getParamsInfo().get(urlKey)).openConnection();
					// Requesting output makes HttpURLConnection send a POST instead of a GET.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					// getInputStream throws for an HTTP error status, so those replies also reach
					// onError.
					try (InputStream in = conn.getInputStream()) {
						body = new String(in.readAllBytes(), "UTF-8");
					}
				} catch (Exception e) {
					LogE("PluginHelper", "request to " + urlKey + " failed", e);
					listener.onError();
					return;
				}
				// This call sits outside the try, so an exception thrown by the listener cannot
				// lead to a second callback through onError.
				listener.onResponse(body);
			}
		}).start();
	}

	public static void LogD(String tag, String msg) {
		if (getDebugModeStatus()) {
			Log.d(tag, msg);
		}
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
