/*
 * Callback contract reporting a loaded ad type and ad events by type.
 */
package me.core.app.im.ad;

public interface NativeAdCallback {
    public void onAdLoaded(int type);
    public void onAdEvent(int adType, int eventType);
}
