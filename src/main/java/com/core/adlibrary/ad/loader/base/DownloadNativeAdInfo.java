/*
 * Abstract base carrying one native ad's display data in public fields; instances travel in the
 * list given to DownloadNativeAdLoaderListener.onAdLoadSuccess, and subclasses supply view binding
 * and teardown, each reporting a boolean.
 */
package com.core.adlibrary.ad.loader.base;

import android.view.View;

import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;

public abstract class DownloadNativeAdInfo {

    /**
     * Summary and title start as literal placeholder words, so an ad whose loader never sets them
     * still shows text; logo, callToAction, bigImage and source start null.
     */
    public String summary = "summary";
    public String title = "title";
    public String logo;
    public String callToAction;
    public Object originAd;
    public String offerId;
    public String bigImage;
    public String packageName = "";
    /**
     * Defaults to OfferType.OFFER_TYPE_INSTALL (1), not OFFER_TYPE_NONE (0), unless the loader
     * overwrites it.
     */
    public int offerType = OfferType.OFFER_TYPE_INSTALL;

    public String source;

    public int adProviderType = 0;

    /**
     * Receives the views to bind from NativeViewHolder, whose fields may be null when a layout
     * lacks that view.
     */
    public abstract boolean setTrackView(NativeViewHolder holder);

    public abstract boolean removeTrackingView(View view);

    public abstract boolean destroy();

    @Override
    public String toString() {
        return "DownloadNativeAdInfo{" +
                "summary='" + summary + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", callToAction='" + callToAction + '\'' +
                ", originAd=" + originAd +
                ", offerId='" + offerId + '\'' +
                ", bigImage='" + bigImage + '\'' +
                ", packageName='" + packageName + '\'' +
                ", offerType=" + offerType +
                ", source='" + source + '\'' +
                ", adProviderType = " + adProviderType + '\'' +
                '}';
    }
}
