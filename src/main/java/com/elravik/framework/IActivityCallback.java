package com.elravik.framework;

import android.content.Intent;

/**
 * The game Activity's lifecycle events, handed on through PluginWrapper.
 */
public interface IActivityCallback {
	public void onStop();

	public void onResume();

	public void onRestart();

	public void onPause();

	public void onNewIntent(Intent intent);

	public void onDestroy();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
