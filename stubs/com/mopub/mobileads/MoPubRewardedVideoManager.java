// Stand-in for the MoPub SDK's MoPubRewardedVideoManager (com.mopub.mobileads, not served).
package com.mopub.mobileads;

import android.location.Location;

public class MoPubRewardedVideoManager {
	public static final class RequestParameters {
		public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
		}
	}
}
