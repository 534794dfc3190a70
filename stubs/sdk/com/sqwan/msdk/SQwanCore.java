/*
 * Stand-in for the channel's SDK (sign-in, payment and the SDK's own screens), which no registry
 * serves: only the members the plugins call, under the SDK's own spellings. What the player does
 * at the SDK's screens is set by the caller: the account signed in, confirming exit, a switch
 * started from the SDK's own screens. Payment answers unpaid unless a test's own call sets it
 * otherwise. Role info and lifecycle calls are kept in received() and printed.
 */
package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class SQwanCore {
	/** The SDK's code for a screen the player closed. */
	public static final int CANCEL = 205;
	/** A failure that is not a cancel: not paid, init or switch failed. */
	public static final int FAILED = 1;

	private static SQwanCore sInstance = null;
	private final List<String> mReceived = new ArrayList<String>();
	private Bundle mAccount = null;
	private boolean mExitConfirmed = false;
	private int mPayAnswer = FAILED;
	private SQResultListener mSwitchListener = null;

	public static SQwanCore getInstance() {
		if (sInstance == null) {
			sInstance = new SQwanCore();
		}
		return sInstance;
	}

	/** The account (token, userid) the player signs in at the SDK's screen; null: the player closes it. */
	public void setPlayerAccount(Bundle account) {
		mAccount = account;
	}

	/** Whether the player confirms the SDK's exit dialog. */
	public void setExitConfirmed(boolean confirmed) {
		mExitConfirmed = confirmed;
	}

	/** How the player's payment ends: 0 paid, CANCEL, or a failure code. */
	public void setPayAnswer(int code) {
		mPayAnswer = code;
	}

	/** The player switches account in the SDK's own screens; null: the switch fails. */
	public void playerSwitchesAccount(Bundle account) {
		if (account == null) {
			mSwitchListener.onFailture(FAILED, "switch account failed");
		} else {
			mSwitchListener.onSuccess(account);
		}
	}

	/** What the SDK received: init, pay, role info and lifecycle calls, in order. */
	public List<String> received() {
		return mReceived;
	}

	private void receive(String call) {
		mReceived.add(call);
		System.out.println("SQwanCore stand-in: " + call);
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		receive("init " + appKey);
		if (appKey == null || appKey.isEmpty()) {
			listener.onFailture(FAILED, "appKey is empty");
		} else {
			listener.onSuccess(new Bundle());
		}
	}

	public void login(Context context, SQResultListener listener) {
		signIn(listener);
	}

	public void changeAccount(Context context, SQResultListener listener) {
		signIn(listener);
	}

	private void signIn(SQResultListener listener) {
		if (mAccount == null) {
			listener.onFailture(CANCEL, "player closed the sign-in screen");
		} else {
			listener.onSuccess(new Bundle(mAccount));
		}
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		mSwitchListener = listener;
	}

	public void showExitDailog(Context context, SQResultListener listener) {
		if (mExitConfirmed) {
			listener.onSuccess(new Bundle());
		} else {
			listener.onFailture(CANCEL, "player goes on playing");
		}
	}

	public void pay(Context context, String orderId, String productName, String coinName, String serverId,
			String serverName, String ext, String roleId, String roleName, int roleLevel, float money,
			int rate, SQResultListener listener) {
		receive("pay " + orderId + " " + money);
		if (mPayAnswer == 0) {
			listener.onSuccess(new Bundle());
		} else {
			listener.onFailture(mPayAnswer, "not paid");
		}
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		receive("submitRoleInfo " + new TreeMap<String, String>(infos));
	}

	public void creatRoleInfo(HashMap<String, String> infos) {
		receive("creatRoleInfo " + new TreeMap<String, String>(infos));
	}

	public void upgradeRoleInfo(HashMap<String, String> infos) {
		receive("upgradeRoleInfo " + new TreeMap<String, String>(infos));
	}

	public void onStart() {
		receive("onStart");
	}

	public void onStop() {
		receive("onStop");
	}

	public void onResume() {
		receive("onResume");
	}

	public void onRestart() {
		receive("onRestart");
	}

	public void onPause() {
		receive("onPause");
	}

	public void onNewIntent(Intent intent) {
		receive("onNewIntent " + intent.getAction());
	}

	public void onDestroy() {
		receive("onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		receive("onActivityResult " + requestCode + " " + resultCode);
	}
}
