/*
 * A process-wide singleton shared by UserNew37wan and IAPOnlineNew37wan that owns the SQwanCore
 * lifecycle and the login state. initSDK records whichever adapter calls it, and on its first call
 * alone it reads the app id and key, initialises SQwanCore, installs the account-switch listener
 * and forwards activity lifecycle events. Login, account switch and the switch listener all end in
 * getAccessToken, which sends the SDK token to the server through UserWrapper and sets mIsLogined
 * and mUid. Switch failures, switch results and exit go to the stored user adapter as codes 15, 16
 * and 12, so these paths expect the user plugin to have called initSDK.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elravik.Util.SdkHttpListener;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * New37wanWrapper real interface.
 */
public class New37wanWrapper{
    private static final String LOG_TAG = "New37wanWrapper";
	private static final String PLUGIN_VERSION = "2.0.52.2";
	private static final String SDK_VERSION = "2.2";	
    private static final String CHANNEL = "new37wan";
	private static final String PLUGIN_ID = "126";
	
	/**
	 * Created lazily by getInstance with no locking; both plugins share this one instance.
	 */
	private static New37wanWrapper sInstance = null;
	private Context mContext = null;
	private String   mWan37_Appid = null;
	private String   mWan37_AppKey = null;
	/**
	 * Set to true before SDK init reports back, so isInited is already true while init is pending;
	 * an init failure or missing keys set it back to false.
	 */
	private boolean  mIsInited = false;
	private boolean  mDebug;
	private UserNew37wan mUserAdapter = null;
	private IAPOnlineNew37wan mIAPAdapter = null;
	/**
	 * Shared listener for account-switch paths: success marks the user logged in and reports 15 to
	 * the user adapter, failure reports 16.
	 */
	private ILoginCallback mListener = null;
	private boolean mIsLogined = false;
	/**
	 * First filled from the switch bundle's "userid", then overwritten with the server's uid when
	 * the token exchange succeeds.
	 */
	private String mUid;

	/**
	 * New37wanWrapper
	 */
	public New37wanWrapper(){
		
	}

	/**
	 * Get the singleton instance
	 */
	public static New37wanWrapper getInstance() {
		if( null == sInstance ) {
			sInstance = new New37wanWrapper();
		}
		return sInstance;
	}

  	/**
  	 * initSDK 
	 *
  	 * @param context The  context of the application
  	 * @param curInfo The current cpInfo
  	 * @param listener The listener of init result
  	 * @param adapter The adapter for user plugin or iapOnline plugin
	 *
  	 * @return true is init success, otherwise is false
  	 */
	public boolean initSDK(Context context, final Hashtable<String, String> curInfo, final ILoginCallback listener, Object adapter) {
		// The adapter is recorded on every call, even after init, so both plugins end up stored
		// whichever initialises first.
		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (UserNew37wan)adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (IAPOnlineNew37wan)adapter;
		}

        // Later calls skip all of this and return the current flag; their listener is never
        // called.
        if (false == mIsInited) {
            mIsInited = true;
            mContext = context;
            mDebug = PluginHelper.getDebugModeStatus();

			/*define login listener */
			mListener = new ILoginCallback(){
                @Override
                public void onFailed(int code, String msg){
					mUserAdapter.actionResult(16, msg);
                }

                @Override
                public void onSuccessed(int code, String msg){
					mIsLogined = true;
					mUserAdapter.actionResult(15, msg);
                }
			};

            mWan37_Appid = curInfo.get("WAN37APPID");
            mWan37_AppKey = curInfo.get("WAN37APPKEY");

            // Both values must be present, though only the app key is passed to SQwanCore init.
            if (mWan37_Appid != null && mWan37_AppKey != null) {
				SQwanCore.getInstance().init(context, mWan37_AppKey, new SQResultListener() {

					@Override
					public void onSuccess(Bundle info) {
						mIsInited = true;
						listener.onSuccessed(0, "init success");
					}

					@Override
					public void onFailture(int error, String msg) {
						mIsInited = false;
                        listener.onFailed(1, "init fail");
					}
                });

				// A switch made from the SDK side sends its token through the same server exchange
				// as a normal login, reporting through mListener.
				SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {

					@Override
					public void onSuccess(Bundle info) {
						LogD("setSwitchAccountListener onSuccess(" + info.toString() + ")");
						String token =  info.getString("token");
						mUid = info.getString("userid");
				       	getAccessToken(context, getInfo(token), mListener);
					}

					@Override
					public void onFailture(int error, String msg) {
						mUserAdapter.actionResult(16, msg);
					}
                });

                // Lifecycle forwarding is installed before onStart, so SQwanCore receives every
                // activity event from here on.
                setActivityCallback();
                SQwanCore.getInstance().onStart();
            } else {
                LogD("DeveloperInfo something is null.");
                mIsInited = false;
            }
        }

        return mIsInited;
	}

  	/**
  	 * Check is initialized
  	 * @return (boolean) true is Initialized or false is Uninitialized
  	 */
	public boolean isInited(){
	  	return mIsInited;

	}

  	/**
  	 * Login
  	 *
  	 * @param act The current activity
  	 * @param listener The  ILoginCallback of login event
  	 */
	public void userLogin(final Activity act, final ILoginCallback listener){
		// A successful SDK login is not final: the token is first checked through getAccessToken,
		// which calls the caller's listener. SDK failures map to 6 for error 205 and to 5
		// otherwise.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().login(act, new SQResultListener() {
        
					@Override
					public void onSuccess(Bundle info) {
						LogD("login onSuccess(" + info.toString() + ")");
						String token =  info.getString("token");
				       	getAccessToken(act, getInfo(token), listener);
					}
        
					@Override
					public void onFailture(int error, String msg) {
						// 205 is the SDK's cancel code
						if (error == 205) {
                        	listener.onFailed(6, msg);
                    	}else{
                        	listener.onFailed(5, msg);
                    	}
					}
				});
			}
		});
	}

	/**
	 * account switch
	 */
	public void accountSwitch(){
		// Uses the context saved at init, and reports through mListener, so results reach the user
		// adapter as 15 or 16.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				SQwanCore.getInstance().changeAccount(mContext, new SQResultListener() {
        
				@Override
				public void onSuccess(Bundle info) {
					String token =  info.getString("token");
					getAccessToken(mContext, getInfo(token), mListener);
				}
        
				@Override
				public void onFailture(int error, String msg) {
					mUserAdapter.actionResult(16, msg);
				}
				});
			}
		});
	}

	public void setLogined(boolean isLogined){
		mIsLogined = isLogined;
	}
	
	public boolean isLogined(){
		return mIsLogined;
	}

	/**
	 * Get the channel user id
	 */
	public String getUserID(){
		return mUid;
	}

    /**
     * get SDK version
     *
     * @return(String) SDK version
     */
    public String getSDKVersion(){
        return SDK_VERSION;
    }

    /**
     * get Plugin version
     *
     * @return(String) plugin version
     */
    public String getPluginVersion(){
        return PLUGIN_VERSION;
    }

	/**
     * get Plugin id
     *
     * @return(String) plugin id
     */
    public String getPluginId(){
        return PLUGIN_ID;
    }

	/**
	 * get AccessToken
	 */
	private void getAccessToken(Context context, Hashtable<String, String> params, final ILoginCallback listener) {
		LogD("getAccessTokenParams:" + params.toString());
		UserWrapper.getAccessToken(context, params, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD("getAccessToken response:" + msg);
				try {
					JSONObject res = new JSONObject(msg);
					String status = res.getString("status");
					if (status.equals("ok")) {
						mIsLogined = true;
						JSONObject common = res.getJSONObject("common");
						mUid = common.optString("uid");
						String ext = res.optString("ext");
						if (ext == null) {
							ext = "";
						}
						listener.onSuccessed(2, ext);
					} else {
						mIsLogined = false;
						String error_no = res.getJSONObject("data").optString("error_no");
						String error = res.getJSONObject("data").optString("error");
						listener.onFailed(5, "error_no=" + error_no + "error=" + error);
					}
				} catch (Exception e) {
					LogE("getAccessToken response error", e);
					// Every failure path clears the logged-in flag, so a failed re-login after a
					// switch also logs the user out.
					mIsLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
				
			@Override
			public void onError() {
				mIsLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}

	/**
	 * Builds the token-exchange request: channel name, the SDK token and this plugin's id.
	 */
	private Hashtable<String, String> getInfo(String token) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("channel", CHANNEL);
		result.put("token", token);
		result.put("plugin_id", getPluginId());
		return result;
	}

	/**
	 * Confirming the SDK exit dialog marks the user logged out and reports 12 to the user adapter;
	 * dismissing it only logs.
	 */
	public void exit() {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// 退出
				SQwanCore.getInstance().showExitDailog(mContext, new SQResultListener() {
        
					@Override
					public void onSuccess(Bundle info) {
						mIsLogined = false;
						mUserAdapter.actionResult(12, "exit");	
					}
        
					@Override
					public void onFailture(int error, String msg) {
						LogD("继续游戏");
					}
				});
			}
        });
	}

	/**
	 * Called once from the first initSDK; each activity event is passed straight to the matching
	 * SQwanCore method.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onStop() {
                SQwanCore.getInstance().onStop();
            }

            @Override
            public void onResume() {
                SQwanCore.getInstance().onResume();
            }

            @Override
            public void onRestart() {
                SQwanCore.getInstance().onRestart();
            }

            @Override
            public void onPause() {
                SQwanCore.getInstance().onPause();
            }

            @Override
            public void onNewIntent(Intent intent) {
                SQwanCore.getInstance().onNewIntent(intent);
            }

            @Override
            public void onDestroy() {
                SQwanCore.getInstance().onDestroy();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
				SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
            }
		});
	}

    /**
     * A null exception is logged without a stack trace.
     */
    protected void LogE(String msg, Exception e) {
        if(e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

	/**
	 * Logging failures are caught so they never interrupt SDK callbacks.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch(Exception e) {
			LogE("LogD error", e);
		}
	}
}
