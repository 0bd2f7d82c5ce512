// Stand-in for the AdColony SDK's AdColonyAppOptions (com.adcolony.sdk, not served).
package com.adcolony.sdk;

public class AdColonyAppOptions {
	public AdColonyAppOptions setUserID(String userId) {
		return this;
	}
}
