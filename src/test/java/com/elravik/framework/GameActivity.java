/*
 * Passes the Activity's resume, pause, stop, restart, destroy, new-intent and activity-result
 * callbacks to PluginWrapper, after the superclass has handled each one, so a registered
 * IActivityCallback sees them in the Activity's own order. onCreate and onStart are not passed on.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's Activity: hands its lifecycle events on to the plugins through PluginWrapper.
 */
public class GameActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginWrapper.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
