/*
 * Checks the payment plugin against the SDK and the server. A pay is expected to sign the player
 * in, get an order id from the server, call the SDK's pay with price times count, and pass each
 * SDK answer or failure to the game as one "code msg" result.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sqwan.msdk.SQwanCore;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineNew37wanTest extends PluginTestBase {

	private static Hashtable<String, String> product(String price, String count) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("Product_Name", "Gems");
		p.put("Product_Price", price);
		p.put("Product_Count", count);
		p.put("Server_Id", "s1");
		p.put("Role_Id", "r1");
		p.put("Role_Name", "Ann");
		p.put("Role_Grade", "7");
		p.put("EXT", "game-order-1");
		return p;
	}

	/**
	 * Building only the payment plugin is expected to report "5 init success"; clearing the record
	 * drops init and onStart, so later indexes count pays only.
	 */
	private IAPOnlineNew37wan inited() throws Exception {
		IAPOnlineNew37wan iap = new IAPOnlineNew37wan(activity);
		assertEquals("5 init success", next());
		sdk.received().clear();
		return iap;
	}

	@Test
	public void payLogsInFirstThenPaysPriceTimesCount() throws Exception {
		IAPOnlineNew37wan iap = inited();
		sdk.setPlayerAccount(account("u7.sig", "u7"));
		iap.payForProduct(product("6", "3"));
		assertEquals("1 PAY FAIL", next());
		// The server builds order ids as uid, a dash, the time and a counter, so the "u7-" prefix
		// shows this order came from the server for u7.
		assertTrue(iap.getOrderId().startsWith("u7-"));
		// Price 6 times count 3 reaches the SDK as 18.0. The SDK's default answer is a failure,
		// which gives "1 PAY FAIL".
		assertEquals(Arrays.asList("pay " + iap.getOrderId() + " 18.0"), sdk.received());

		sdk.setPayAnswer(0);
		iap.payForProduct(product("0.5", "1"));
		assertEquals("0 PAY SUCCESS", next());
		// The record gains one entry per pay, so this second pay sits at index 1.
		assertEquals("pay " + iap.getOrderId() + " 1.0", sdk.received().get(1));
		sdk.setPayAnswer(SQwanCore.CANCEL);
		iap.payForProduct(product("6", "0"));
		assertEquals("2 PAY CANCEL", next());
		assertEquals("pay " + iap.getOrderId() + " 6.0", sdk.received().get(2));
	}

	@Test
	public void payFailures() throws Exception {
		IAPOnlineNew37wan iap = inited();
		iap.payForProduct(product("6", "1"));
		// With no account set, the sign-in screen closes and the pay is expected to fail at login.
		assertEquals("1 Login failed", next());

		// The wrapper is marked logged in without an actual sign-in.
		New37wanWrapper.getInstance().setLogined(true);
		iap.payForProduct(product("6", "1"));
		assertEquals("4 something is null", next());

		sdk.setPlayerAccount(account("u7.sig", "u7"));
		New37wanWrapper.getInstance().setLogined(false);
		Hashtable<String, String> noGrade = product("6", "1");
		noGrade.remove("Role_Grade");
		iap.payForProduct(noGrade);
		assertEquals("1 payInSDK error", next());

		// The server reads token ".sig" as uid "" (the dot is at index 0), and its order handler
		// answers status fail for an empty uid; "1 status error" is expected.
		sdk.setPlayerAccount(account(".sig", ""));
		New37wanWrapper.getInstance().setLogined(false);
		iap.payForProduct(product("6", "1"));
		assertEquals("1 status error", next());

		// Robolectric's shadow removes the active network, so networkReachable turns false and the
		// SDK must receive no pay.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		iap.payForProduct(product("6", "1"));
		assertEquals("3 Network not available!", next());
		assertTrue(sdk.received().isEmpty());

		// newGame() resets the singletons, but the settings are restored only after the test, so
		// removing the key here lasts for the rest of this test.
		newGame();
		params.remove("WAN37APPKEY");
		iap = new IAPOnlineNew37wan(activity);
		assertEquals("6 ChannelWrapper.initSDK return false", next());
		iap.payForProduct(product("6", "1"));
		assertEquals("1 init fail!", next());
	}
}
