// Stand-in for the AdColony SDK's AdColonyInterstitialListener (com.adcolony.sdk, not served).
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
	public abstract void onRequestFilled(AdColonyInterstitial ad);

	public void onRequestNotFilled(AdColonyZone zone) {
	}

	public void onOpened(AdColonyInterstitial ad) {
	}

	public void onClosed(AdColonyInterstitial ad) {
	}

	public void onClicked(AdColonyInterstitial ad) {
	}

	public void onExpiring(AdColonyInterstitial ad) {
	}

	public void onLeftApplication(AdColonyInterstitial ad) {
	}
}
