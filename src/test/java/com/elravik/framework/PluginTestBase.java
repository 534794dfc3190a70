/*
 * Sets up each test as a fresh game process. It starts one server per test class at the URLs from
 * the settings, clears the wrapper and SDK singletons, registers both result listeners into one
 * queue, and builds a GameActivity. next() and assertNoResult() drain that queue while running the
 * work posted to the main looper, because plugin results can come from both the main looper and
 * background threads.
 */
package com.elravik.framework;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.elravik.server.FrameworkServer;
import com.sqwan.msdk.SQwanCore;
import com.sun.net.httpserver.HttpServer;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's side of the tests: a GameActivity, the server stand-in, and every result code the
 * plugins hand back, as "code msg".
 */
public abstract class PluginTestBase {
	private static HttpServer sServer;
	protected final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * This is the cached settings table itself, so tests that edit it change what the plugins
	 * read.
	 */
	protected final Hashtable<String, String> params = PluginHelper.getParamsInfo();
	/**
	 * JUnit makes a new instance for each test method, so this copy holds the settings as they
	 * were before that test.
	 */
	private final Hashtable<String, String> savedParams = new Hashtable<String, String>(params);
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected SQwanCore sdk;

	@BeforeClass
	public static void startServer() throws Exception {
		Hashtable<String, String> p = PluginHelper.getParamsInfo();
		// The server listens on the host and port of TOKEN_URL only, so ORDER_URL must share them.
		sServer = FrameworkServer.start(p.get("TOKEN_URL"), p.get("ORDER_URL"));
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop(0);
	}

	@Before
	public void newGame() throws Exception {
		// A game process starts with neither the wrapper nor the SDK created.
		for (Class<?> c : new Class<?>[] {New37wanWrapper.class, SQwanCore.class}) {
			// Clearing the private static sInstance makes the next getInstance() build a new
			// object; renaming that field breaks every test here with NoSuchFieldException.
			java.lang.reflect.Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// This stops a plugin from an earlier test from receiving the new Activity's events.
		PluginWrapper.setActivityCallback(null);
		// The SDK is fetched after the reset, so tests hold the new instance that getInstance()
		// now hands out.
		sdk = SQwanCore.getInstance();
		UserWrapper.setActionResultListener(new UserWrapper.ActionResultListener() {
			@Override
			public void onActionResult(InterfaceUser plugin, int code, String msg) {
				// Both listeners feed one queue, so user and payment results arrive interleaved in
				// the order they were added.
				results.add(code + " " + msg);
			}
		});
		IAPWrapper.setPayResultListener(new IAPWrapper.PayResultListener() {
			@Override
			public void onPayResult(InterfaceIAP plugin, int code, String msg) {
				results.add(code + " " + msg);
			}
		});
		// setup() takes the Activity through create, start and resume before any plugin exists.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreSettings() {
		// The table is refilled in place rather than replaced, because PluginHelper and the
		// plugins hold this same object.
		params.clear();
		params.putAll(savedParams);
	}

	protected static Bundle account(String token, String userid) {
		Bundle b = new Bundle();
		b.putString("token", token);
		b.putString("userid", userid);
		return b;
	}

	/** The next result the game gets, running the main thread's posted work meanwhile. */
	protected String next() throws InterruptedException {
		// The loop runs at most 100 rounds of up to 50 ms, about five seconds in all; each round
		// first runs the main looper's queued work, where posted plugin results may be produced.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String r = results.poll(50, TimeUnit.MILLISECONDS);
			if (r != null) {
				return r;
			}
		}
		// fail throws, so the return exists only to satisfy Java's return rule.
		fail("no result reached the game");
		return null;
	}

	/** Checks that no result reaches the game while the posted work runs. */
	protected void assertNoResult() throws InterruptedException {
		// The looper is run once and then 300 ms are allowed, so a result that arrives later goes
		// unnoticed.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(results.poll(300, TimeUnit.MILLISECONDS));
	}
}
