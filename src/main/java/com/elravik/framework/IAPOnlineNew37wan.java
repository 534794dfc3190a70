/*
 * Runs an in-app purchase through the SQwanCore SDK. The constructor registers this instance with
 * the shared New37wanWrapper singleton and starts SDK initialisation. payForProduct checks init,
 * network and login state, logging in first when needed. getPayOrderId then asks the server for an
 * order id and stores it in mOrderId, and payOnline passes the product, role and price details to
 * SQwanCore pay. Every outcome, failures included, is reported through payResult to
 * IAPWrapper.onPayResult as a numeric code, and sContext must be an Activity for the login, order
 * and pay calls.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elravik.Util.SdkHttpListener;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineNew37wan implements InterfaceIAP {
	
	private static final String LOG_TAG = "IAPOnlineWan37";
	/**
	 * Static, so every constructed instance overwrites it and the last constructor's context is
	 * the one used by all later purchases.
	 */
	private static Context sContext = null;
	
	//IAPOnlineNew37wan object
	private IAPOnlineNew37wan mIAPOnline = null;
	/**
	 * Set only by a successful order-id response and read later by the pay call and getOrderId; it
	 * starts empty, and a failed request leaves the previous value in place.
	 */
	private String mOrderId = "";

	/**
	 * the constructor of IAPOnlineNew37wan
	 * 
	 * @param context
	 */
	public IAPOnlineNew37wan(Context context) {
		sContext = context;
		// Kept so the anonymous callbacks and initSDK can hand this instance on; initSDK uses its
		// type to record it as the IAP adapter.
		mIAPOnline = this;

		/* configDeveloperInfo */
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

    /**
     * initSDK only initialises on its first call from either plugin, and only that caller's
     * listener is given to SQwanCore, so these codes 5 and 6 fire only when this plugin is
     * constructed first.
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onSuccessed(int ret, String msg) {
						payResult(5, msg);
					}

					@Override
					public void onFailed(int ret, String msg) {
						payResult(6, msg);
					}
				};

                // A false return comes back synchronously, for example when WAN37APPID or
                // WAN37APPKEY is missing from cpInfo.
                if(!New37wanWrapper.getInstance().initSDK(sContext, cpInfo, listener, mIAPOnline)) {
                    payResult(6, "ChannelWrapper.initSDK return false");
                }
			
			}
		});
	}

    @Override
    public void payForProduct(final Hashtable<String, String> productInfo){

        PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (false == New37wanWrapper.getInstance().isInited()) {
					LogD("inited failed!");
					payResult(1, "init fail!");
					return;
				}

				if (false == PluginHelper.networkReachable(sContext)) {
					payResult(3, "Network not available!");
					return;
				}

				// A login failure is always reported as code 1 here, whatever code the wrapper
				// passes to onFailed.
				if (true == New37wanWrapper.getInstance().isLogined()) {
					getPayOrderId(productInfo);
				} else {
					// sContext must be an Activity, or this cast throws a ClassCastException.
					New37wanWrapper.getInstance().userLogin((Activity) sContext, new ILoginCallback() {
						@Override
						public void onSuccessed(int code, String msg) {
							getPayOrderId(productInfo);
						}

						@Override
						public void onFailed(int code, String msg) {
							payResult(1, "Login failed");
						}
					});
				}
			}
        });

	}

	/**
	 * The user id comes from the wrapper and stays null until a login or account switch has set
	 * it; a null orderInfo is reported as code 4.
	 */
	private void getPayOrderId(final Hashtable<String, String> productInfo) {
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, New37wanWrapper.getInstance().getUserID());
		if (null == orderInfo) {
			payResult(4, "something is null");
			return;
		}

		orderInfo.put("plugin_id", getPluginId());
		LogD("orderInfo:" + orderInfo.toString());

		IAPWrapper.getPayOrderId((Activity) sContext, orderInfo, new SdkHttpListener() {
			
			@Override
			public void onResponse(String msg) {
				LogD("getOrderIdResponse:" + msg);
				try {
					JSONObject res = new JSONObject(msg);
					String status = res.getString("status");
					// The expected reply looks like {"status":"ok","data":{"order_id":"..."}}; any
					// other status gives code 1, and a missing field throws JSONException, also
					// code 1.
					if (status.equals("ok")) {
						JSONObject data = res.getJSONObject("data");
						mOrderId = data.getString("order_id");
						// The pay step is posted to the main thread whichever thread delivers this
						// HTTP response.
						PluginWrapper.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								payOnline(productInfo);
							}
							});
					} else {
						payResult(1, "status error");
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, e.toString());
				}
			}
				
			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");
			}
		});

	}

	/**
	 * Any exception while reading or parsing the fields, such as a missing Product_Count or
	 * Product_Price, is caught below and reported as code 1.
	 */
	private void payOnline(final Hashtable<String, String> productInfo) {
		try {
			final String productName = productInfo.get("Product_Name");
			int count = Integer.valueOf(productInfo.get("Product_Count"));
			final String unit_price = productInfo.get("Product_Price");				
			final String ext = productInfo.get("EXT");
			final String serverId = productInfo.get("Server_Id");

			String tempServerName = productInfo.get("Server_Name");
			if (tempServerName == null) {
				tempServerName = "server001";
			}
			final String serverName = tempServerName;
			final String roleid = productInfo.get("Role_Id");
			final String rolename = productInfo.get("Role_Name");
			// A missing or non-numeric Role_Grade throws here too, and is reported as code 1.
			final int roleGrade = Integer.valueOf(productInfo.get("Role_Grade"));
			
			String tempCoinName = productInfo.get("Coin_Name");
			if (tempCoinName == null) {
				tempCoinName = productName;
			}
			String tempRate = productInfo.get("Coin_Rate");
			if ( tempRate == null ) {
				// Coin_Rate defaults to 10, and Coin_Name defaults to the product name.
				tempRate = "10";
			}
			
			final String coinName = tempCoinName;
			final int coinRate = Integer.valueOf(tempRate);
			// A zero or negative count is treated as one item.
			if (count <= 0) {
				count = 1;
			}
			// The total is price times count with a floor of 1, e.g. "6" × 3 gives 18.0 while
			// "0.5" × 1 gives 0.5, which is raised to 1.
			float fprice = Float.parseFloat(unit_price) * count;
			if (fprice < 1.0) {
				fprice = 1;
			}
			final float money = fprice;

			LogD("pay params:" + productInfo);
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// mOrderId is read when this runnable runs, not when payOnline was called.
					SQwanCore.getInstance().pay((Activity) sContext, mOrderId, productName, coinName, 
										 serverId, serverName, ext, 
									     roleid, rolename, roleGrade, money, coinRate, 
									  	 new SQResultListener() {
											
											@Override
											public void onSuccess(Bundle info) {
												// Success maps to 0, the cancel case to 2 and any
												// other failure to 1.
												payResult(0, "PAY SUCCESS");			
											}
				
											@Override
											public void onFailture(int error, String msg) {
												// 205 is the SDK's cancel code
												if (error == 205) {
													payResult(2, "PAY CANCEL");
												}else {
													payResult(1, "PAY FAIL");
												}			
											}
										});
				}
			});
		} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.elravik.framework.InterfaceIAP#setDebugMode(boolean)
	 */
    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" +debug+ ") invoked! it is not used.");
    }

	/*
	 * (non-Javadoc)
	 * @see com.elravik.framework.InterfaceIAP#getSDKVersion()
	 */
    @Override
    public String getSDKVersion() {
		// Get sdk version
		return New37wanWrapper.getInstance().getSDKVersion();
    }

	/*
	 * (non-Javadoc)
	 * @see com.elravik.framework.InterfaceIAP#getPluginVersion()
	 */
    @Override
    public String getPluginVersion() {
		// Get plugin version
		return New37wanWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginId(){
		return New37wanWrapper.getInstance().getPluginId();
    }

    @Override
    public String getOrderId(){
		return mOrderId;
    }

    /**
     * A null exception is logged without a stack trace through the two-argument form.
     */
    protected void LogE(String msg, Exception e) {
        if(e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

	/**
	 * Failures inside logging are caught so a log call never breaks a payment flow.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch(Exception e) {
			LogE("LogD error", e);
		}
	}

    /**
     * the callback function after purchasing.
     */
    private void payResult(int ret, String msg){
        // The framework is told before the result is logged, so a throwing listener skips the log
        // line.
        IAPWrapper.onPayResult(mIAPOnline, ret, msg);
		LogD("payResult: " + ret + " msg : " + msg);
    }


}
