package com.elravik.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs plugin work on the main thread, and hands the game Activity's lifecycle events on to the
 * plugin that registered for them. The game's Activity calls onResume, onPause and the others
 * from its own.
 */
public class PluginWrapper {
	private static IActivityCallback sActivityCallback = null;

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sActivityCallback = callback;
	}

	public static void onResume() {
		if (sActivityCallback != null) sActivityCallback.onResume();
	}

	public static void onPause() {
		if (sActivityCallback != null) sActivityCallback.onPause();
	}

	public static void onStop() {
		if (sActivityCallback != null) sActivityCallback.onStop();
	}

	public static void onRestart() {
		if (sActivityCallback != null) sActivityCallback.onRestart();
	}

	public static void onDestroy() {
		if (sActivityCallback != null) sActivityCallback.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		if (sActivityCallback != null) sActivityCallback.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sActivityCallback != null) sActivityCallback.onActivityResult(requestCode, resultCode, data);
	}
}
