package com.elravik.framework;

import java.util.Hashtable;

/**
 * Payment plugin interface: what the game calls on a payment plugin.
 */
public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> cpInfo);

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public String getPluginId();

	public String getOrderId();
}
