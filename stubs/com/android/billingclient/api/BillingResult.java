// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api, 5.x+ not served).
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;
	private final String debugMessage;

	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}

	@Override
	public String toString() {
		return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
	}
}
