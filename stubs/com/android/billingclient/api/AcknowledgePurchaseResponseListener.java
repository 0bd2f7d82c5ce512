// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api, 5.x+ not served).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
