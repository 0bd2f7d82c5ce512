/*
 * Native ad interaction callbacks for fullscreen show and close, cancel, unavailability, click,
 * expand and collapse, and impression.
 */
package me.core.app.im.adinterface;

public interface NativeAdEventListener {

    void onShowFullscreen(); //AdListener.onAdOpened():interstitial onShow

    void onCloseFullscreen(); //AdListener..onAdClosed

    void onCancelled();     //canle or dismiss

    void onUnavailable();

    void onClicked();

    void onExpanded();

    void onCollapsed();

    void onImpressioned();

}
