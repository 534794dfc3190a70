package com.elravik.framework;

/**
 * Result of an init, login or token exchange: a result code and a message.
 */
public interface ILoginCallback {
	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
