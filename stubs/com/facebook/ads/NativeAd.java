// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads, not served): loads answer no fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
	public NativeAd(Context context, String placementId) {
		super(context, placementId);
	}
}
