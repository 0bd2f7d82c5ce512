// Stand-in for Facebook Audience Network's AdOptionsView (com.facebook.ads, not served): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
	public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
		super(context);
	}
}
