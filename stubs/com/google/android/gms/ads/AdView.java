// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads, not served): an empty view whose loads answer no fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
	public AdView(Context context) {
		super(context);
	}
}
