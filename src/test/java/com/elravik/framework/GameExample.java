/*
 * Plays one session the way a game would: it creates both plugins, logs in, submits a role, pays,
 * switches account, cycles the Activity and exits. After each step it prints the next "code msg"
 * the game receives, and next() waits for that result or fails the run.
 */
package com.elravik.framework;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, run under Robolectric against the stand-ins (see README): it creates both
 * plugins with its Activity and prints every result code and message it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends PluginTestBase {

	@Test
	public void play() throws Exception {
		UserNew37wan user = new UserNew37wan(activity);
		IAPOnlineNew37wan iap = new IAPOnlineNew37wan(activity);
		// The two plugins are built before this single wait, so only one init result is expected.
		System.out.println("init: " + next());

		// The SDK signs in with whatever account is set beforehand, so this call must come before
		// login().
		sdk.setPlayerAccount(account("player1.k3y", "player1"));
		user.login();
		System.out.println("login: " + next() + " (uid " + user.getUserID() + ")");

		user.submitLoginGameRole(new JSONObject(
			"{\"dataType\":\"1\",\"zoneId\":\"1\",\"zoneName\":\"Zone 1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"5\"}"));
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Name", "60 gems");
		product.put("Product_Price", "6");
		product.put("Product_Count", "1");
		product.put("Server_Id", "1");
		product.put("Role_Id", "r1");
		product.put("Role_Name", "Ann");
		product.put("Role_Grade", "5");
		product.put("EXT", "game-order-1");
		iap.payForProduct(product);
		// The order id comes from the server, which builds it from the uid.
		System.out.println("pay: " + next() + " (order " + iap.getOrderId() + ")");

		sdk.setPlayerAccount(account("player2.k3y", "player2"));
		user.accountSwitch();
		System.out.println("account switch: " + next() + " (uid " + user.getUserID() + ")");

		controller.pause().stop();
		controller.restart().start().resume();
		// Without this setting the exit dialog answers as a cancel, and next() would find no
		// result.
		sdk.setExitConfirmed(true);
		user.exit();
		System.out.println("exit: " + next());
		// The Activity is cycled around exit() so the forwarded lifecycle calls also show up in
		// the printed SDK calls.
		controller.pause().stop().destroy();
	}
}
