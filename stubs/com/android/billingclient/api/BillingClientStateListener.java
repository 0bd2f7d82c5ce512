// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api, 5.x+ not served).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
