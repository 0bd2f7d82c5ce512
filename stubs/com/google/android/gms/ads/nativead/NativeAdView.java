// Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.nativead, not served): a plain frame that keeps its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
	private View headlineView;
	private View bodyView;
	private View callToActionView;
	private View advertiserView;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setHeadlineView(View view) {
		headlineView = view;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void setBodyView(View view) {
		bodyView = view;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setCallToActionView(View view) {
		callToActionView = view;
	}

	public View getAdvertiserView() {
		return advertiserView;
	}

	public void setAdvertiserView(View view) {
		advertiserView = view;
	}

	public void setIconView(View view) {
	}

	public void setImageView(View view) {
	}

	public void setMediaView(MediaView view) {
	}

	public void setNativeAd(NativeAd nativeAd) {
	}
}
