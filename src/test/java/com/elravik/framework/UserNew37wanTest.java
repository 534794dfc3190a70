/*
 * Checks the user plugin: init once per process, login through the SDK followed by the server's
 * token exchange, account switches started by the plugin or from the SDK's screens, exit, role
 * info by dataType, plugin info, and lifecycle forwarding. Each case reads the "code msg" results
 * the game receives and the calls the SDK records.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserNew37wanTest extends PluginTestBase {

	/**
	 * Signs in with token "<uid>.sig", which the server reads back as uid, and expects a result
	 * starting with "2 ".
	 */
	private UserNew37wan loggedIn(String uid) throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		assertEquals("0 init success", next());
		sdk.setPlayerAccount(account(uid + ".sig", uid));
		user.login();
		assertTrue(next().startsWith("2 "));
		return user;
	}

	@Test
	public void initReportsOnceAndFailsWithoutKey() throws Exception {
		new UserNew37wan(activity);
		assertEquals("0 init success", next());
		new IAPOnlineNew37wan(activity);
		// A second plugin in the same process is expected to report nothing and not to init the
		// SDK again; the record holds one init and one onStart.
		assertNoResult();
		assertEquals(Arrays.asList("init " + params.get("WAN37APPKEY"), "onStart"), sdk.received());

		newGame();
		params.remove("WAN37APPKEY");
		new UserNew37wan(activity);
		assertEquals("1 ChannelWrapper.initSDK return false", next());

		newGame();
		params.put("WAN37APPKEY", "");
		new UserNew37wan(activity);
		// An empty key still reaches the SDK's init, which fails on an empty appKey.
		assertEquals("1 init fail", next());
	}

	@Test
	public void loginExchangesTokenWithServer() throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		assertEquals("0 init success", next());
		// The server derives uid "u42" from the token, so the assertions below show the uid comes
		// from the server and not from the SDK's "sdk-u42".
		sdk.setPlayerAccount(account("u42.sig", "sdk-u42"));
		user.login();
		String r = next();
		assertTrue(r, r.startsWith("2 "));
		// substring(2) strips "2 " and leaves the JSON message.
		assertEquals("u42", new JSONObject(r.substring(2)).getString("uid"));
		assertTrue(user.isLogined());
		assertEquals("u42", user.getUserID());
	}

	@Test
	public void loginFailures() throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		next();
		// With no account set, the SDK reports the sign-in screen as closed.
		user.login();
		assertTrue(next().startsWith("6 "));

		sdk.setPlayerAccount(account("unreadable", "u1"));
		user.login();
		// A token without a '.' makes the server answer fail with error_no 1001; the expected
		// message joins "error_no=1001" and "error=token unreadable" with nothing in between.
		assertEquals("5 error_no=1001error=token unreadable", next());
		assertFalse(user.isLogined());

		newGame();
		params.remove("WAN37APPID");
		user = new UserNew37wan(activity);
		next();
		user.login();
		assertEquals("5 initSDK fail!", next());
	}

	@Test
	public void accountSwitch() throws Exception {
		UserNew37wan user = loggedIn("u1");
		sdk.setPlayerAccount(account("u2.sig", "u2"));
		user.accountSwitch();
		assertTrue(next().startsWith("15 "));
		assertEquals("u2", user.getUserID());

		// This switch starts from the SDK's screens, through the listener the plugin registered,
		// and is expected to give the same "15" result as accountSwitch().
		sdk.playerSwitchesAccount(account("u3.sig", "u3"));
		assertTrue(next().startsWith("15 "));
		assertEquals("u3", user.getUserID());

		sdk.playerSwitchesAccount(account("unreadable", "u4"));
		assertTrue(next().startsWith("16 "));
		// A null account makes the SDK report a failure, which reaches the game as "16" with the
		// SDK's own message.
		sdk.playerSwitchesAccount(null);
		assertEquals("16 switch account failed", next());
	}

	@Test
	public void exitOnlyWhenConfirmed() throws Exception {
		UserNew37wan user = loggedIn("u1");
		// The exit dialog is not confirmed, so the SDK answers as a cancel: no result arrives and
		// the player stays logged in.
		user.exit();
		assertNoResult();
		assertTrue(user.isLogined());

		sdk.setExitConfirmed(true);
		user.exit();
		assertEquals("12 exit", next());
		assertFalse(user.isLogined());
	}

	@Test
	public void roleInfoByDataType() throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		next();
		sdk.received().clear();
		String role = "\"zoneId\":\"s1\",\"zoneName\":\"Zone\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"7\"";
		user.submitLoginGameRole(new JSONObject("{" + role + "}"));
		user.submitLoginGameRole(new JSONObject("{\"dataType\":\"1\"," + role + "}"));
		user.submitLoginGameRole(new JSONObject("{\"dataType\":\"2\",\"vipLevel\":\"3\"," + role + "}"));
		user.submitLoginGameRole(new JSONObject("{\"dataType\":\"3\"," + role + "}"));
		assertNoResult();
		// The SDK prints the fields sorted through a TreeMap. zoneId and zoneName arrive as
		// serverId and serverName, balance and partyName are empty, and vipLevel defaults to 0.
		String fields = "balance=, partyName=, roleId=r1, roleLevel=7, roleName=Ann, serverId=s1, serverName=Zone, vipLevel=";
		// Four submissions give three SDK calls; the dataType 2 submission, which carries vipLevel
		// 3, is the one that becomes creatRoleInfo.
		assertEquals(Arrays.asList("submitRoleInfo {" + fields + "0}", "creatRoleInfo {" + fields + "3}",
			"upgradeRoleInfo {" + fields + "0}"), sdk.received());
	}

	@Test
	public void supportFunctionAndPluginInfo() throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		assertTrue(user.isSupportFunction("exit"));
		assertFalse(user.isSupportFunction("share"));
		IAPOnlineNew37wan iap = new IAPOnlineNew37wan(activity);
		for (String[] info : new String[][] {{user.getPluginId(), user.getPluginVersion(), user.getSDKVersion()},
				{iap.getPluginId(), iap.getPluginVersion(), iap.getSDKVersion()}}) {
			assertEquals(Arrays.asList("126", "2.0.52.2", "2.2"), Arrays.asList(info));
		}
	}

	@Test
	public void lifecycleReachesSdkAfterInit() throws Exception {
		// Pausing before the plugin exists, then clearing the record, makes the first recorded
		// call the resume that follows init.
		controller.pause();
		new UserNew37wan(activity);
		next();
		sdk.received().clear();
		controller.resume().pause().stop().restart().start().resume().newIntent(new Intent("game.OPEN"));
		// The test calls onActivityResult directly; the protected method is reachable because the
		// test shares GameActivity's package.
		activity.onActivityResult(1, 2, null);
		controller.pause().stop().destroy();
		// No onStart appears, because the Activity does not pass start on.
		assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onRestart", "onResume",
			"onNewIntent game.OPEN", "onActivityResult 1 2", "onPause", "onStop", "onDestroy"),
			sdk.received());
	}
}
