// Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead, not served): never loaded, as every load answers no fill.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class NativeAd {

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd nativeAd);
	}

	public abstract static class Image {
		public abstract Uri getUri();
	}

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract String getAdvertiser();

	public abstract Image getIcon();

	public abstract List<Image> getImages();

	public abstract MediaContent getMediaContent();

	public abstract void destroy();
}
