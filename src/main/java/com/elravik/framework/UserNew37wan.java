/*
 * User plugin for the same SDK. The constructor registers this instance with New37wanWrapper as
 * the user adapter and starts SDK init. Login, exit, account switch and role reporting each run on
 * the main thread and delegate to the wrapper or SQwanCore. Results leave through actionResult to
 * UserWrapper.onActionResult, and the wrapper also calls actionResult directly for switch and exit
 * events. Login state and user id are not kept here; they are read from the wrapper singleton.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.sqwan.msdk.SQwanCore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserNew37wan implements InterfaceUser{
    private static final String LOG_TAG = "UserNew37wan";
	private Context mContext = null;
	/**
	 * Passed to initSDK, which records it as the user adapter, and to UserWrapper with every
	 * result.
	 */
	public UserNew37wan mAdapter = null;

	/**
	 * User Plugin
	 */
	public UserNew37wan(Context context){
		mContext = context;
		mAdapter = this;

		/* configDeveloperInfo */
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

    /**
     * Init success is reported as 0 and failure as 1; as with the IAP plugin, the listener only
     * fires if this plugin is the first to call initSDK.
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ILoginCallback listener = new ILoginCallback()
                {
					@Override
					public void onSuccessed(int ret, String msg) {
						actionResult(0, msg);
					}

					@Override
					public void onFailed(int ret, String msg) {
						actionResult(1, msg);
					}
                };

                if(!New37wanWrapper.getInstance().initSDK(mContext, cpInfo, listener, mAdapter)) {
                    actionResult(1, "ChannelWrapper.initSDK return false");
                }
			
			}
		});
	}

    @Override
	public void login(){
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// isInited is already true while SDK init is pending, so a login can start before
				// init finishes.
				if(!New37wanWrapper.getInstance().isInited()) {
					actionResult(5, "initSDK fail!");
				} else {
					New37wanWrapper.getInstance().userLogin((Activity) mContext, new ILoginCallback() {

						@Override
						public void onSuccessed(int code, String msg) {
							// A successful token exchange is reported as 2 here, while failures
							// keep the wrapper's code, 5 or 6.
							actionResult(2, msg);
						}
	
						@Override
						public void onFailed(int code, String msg) {
							actionResult(code, msg);
						}
					});
                }
			}
        });
	}
	
    @Override
	public boolean isLogined(){
		return New37wanWrapper.getInstance().isLogined();
	}
  	/**
  	 * Get the channel user id
  	 */
    @Override
	public String getUserID(){
		return New37wanWrapper.getInstance().getUserID();
	}

  	/**
  	 * Check whether this plugin has a public method with the given name
  	 */
    @Override
	public boolean isSupportFunction(String funcName){
		LogD("isSupportFunction(" + funcName + ") invoked!");
		Method[] methods = UserNew37wan.class.getMethods();
		boolean needFunc = false;
		for ( int i = 0; i < methods.length; i++ ) {
			if ( methods[i].getName().equals(funcName) ) {
				needFunc = true;
				break;
			}
		}
		return needFunc;
	}

    @Override
    public String getPluginId(){
		return New37wanWrapper.getInstance().getPluginId();
    }

    @Override
    public void setDebugMode(boolean debug){
        LogD("setDebugMode(" +debug+ ") invoked! it is not used.");
    }

    /**
     * Get SDK version
     */
    @Override
    public String getSDKVersion(){
		// Get sdk version
		return New37wanWrapper.getInstance().getSDKVersion();
    }

    /**
     * Get plugin version
     */
    @Override
    public String getPluginVersion(){
		// Get plugin version
		return New37wanWrapper.getInstance().getPluginVersion();
    }

	/**
     * exit
     */
	public void exit() {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				LogD("will exit.");
				New37wanWrapper.getInstance().exit();
			}
        });
    }
	
	/**
     * accountSwitch
     */
	public void accountSwitch() {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				New37wanWrapper.getInstance().accountSwitch();
			}
        });
    }

	public void submitLoginGameRole(final JSONObject jsonExData) {
		// jsonExData must be non-null: it is used here before any check.
		LogD("submitLoginGameRole(" + jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try	{
                    // Without a non-null "dataType" nothing is sent; missing string fields become
                    // empty strings through optString.
                    if (false == jsonExData.isNull("dataType")) {
                        String serverId   = jsonExData.optString("zoneId");
                        String serverName = jsonExData.optString("zoneName");
                        String roleId     = jsonExData.optString("roleId");
                        String roleName   = jsonExData.optString("roleName");
                        String roleLevel  = jsonExData.optString("roleLevel");
                        String balance    = jsonExData.optString("balance");
                        String partyName  = jsonExData.optString("partyName");

						// vipLevel falls back to "0" only when the key is absent.
						String vipLevel = "0";
						if (jsonExData.has("vipLevel")) {
							vipLevel  = jsonExData.optString("vipLevel");
						}

						HashMap<String,String> infos = new HashMap<String,String>();
						infos.put("serverId", serverId);
						infos.put("serverName", serverName);
						infos.put("roleId", roleId);
						infos.put("roleName", roleName);
						infos.put("roleLevel", roleLevel);
						infos.put("balance", balance);
						infos.put("partyName", partyName);
						infos.put("vipLevel", vipLevel);

                        // 1: enter game, 2: create role, 3: role level up
                        int dataType = Integer.valueOf(jsonExData.getString("dataType"));
                        // A non-numeric dataType throws and is only logged; numbers other than 1,
                        // 2 or 3 are ignored.
                        if (dataType == 1) {
                            SQwanCore.getInstance().submitRoleInfo(infos);
                        } else if (dataType == 2) {
                            SQwanCore.getInstance().creatRoleInfo(infos);
                        } else if (dataType == 3) {
							SQwanCore.getInstance().upgradeRoleInfo(infos);
						}
                    }
                } catch (Exception e) {
                	LogE("submitLoginGameRole error", e);
                }
            }
        });
	}

    protected void LogE(String msg, Exception e) {
        if(e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch(Exception e) {
			LogE("LogD error", e);
		}
	}

    /**
     * the callback function after login or logout.
     */
    public void actionResult(int ret, String msg){
		// Every result is logged and then forwarded unchanged, with this plugin as the source.
		LogD("actionResult( " + ret + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, ret, msg);
    }
}
