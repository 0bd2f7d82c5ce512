// Stand-in for the AdColony SDK's AdColonyInterstitial (com.adcolony.sdk, not served): never created, as no request is filled.
package com.adcolony.sdk;

public class AdColonyInterstitial {
	public boolean show() {
		return false;
	}

	public boolean cancel() {
		return true;
	}

	public boolean destroy() {
		return true;
	}

	public boolean isExpired() {
		return true;
	}
}
