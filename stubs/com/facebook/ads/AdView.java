// Stand-in for Facebook Audience Network's banner AdView (com.facebook.ads, not served): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Context context) {
		super(context);
	}

	public void destroy() {
	}
}
