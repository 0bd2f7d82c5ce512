/*
 * Bundles the views of one native ad layout so DownloadNativeAdInfo.setTrackView can bind an ad to
 * them; every field is public and starts null.
 */
package com.core.adlibrary.ad.loader.mopub;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;

public class NativeViewHolder {
    public TextView textView;
    public TextView titleView;
    public MediaView mediaView;
    public ImageView mainImageView;
    public TextView callToActionView;
    public View mainView;
    public View clickableView;
    public ImageView iconImageView;
    public ImageView privacyInformationIconImageView;
}
