// Stand-in for Facebook Audience Network's NativeAdLayout (com.facebook.ads, not served): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
	public NativeAdLayout(Context context) {
		super(context);
	}

	public NativeAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
