// Stand-in for the MoPub SDK's MoPubErrorCode (com.mopub.mobileads, not served).
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
