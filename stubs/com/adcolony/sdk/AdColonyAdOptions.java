// Stand-in for the AdColony SDK's AdColonyAdOptions (com.adcolony.sdk, not served).
package com.adcolony.sdk;

public class AdColonyAdOptions {
	public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
		return this;
	}

	public AdColonyAdOptions enableResultsDialog(boolean enable) {
		return this;
	}
}
