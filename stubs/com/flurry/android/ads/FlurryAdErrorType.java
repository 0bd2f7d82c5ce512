// Stand-in for Flurry's FlurryAdErrorType (com.flurry.android.ads, not served).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
	FETCH
}
