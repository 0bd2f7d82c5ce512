/*
 * An interstitial wrapper that can also take a listener for reward, failure and close events.
 */
package me.core.app.im.adinterface;

public interface GDTAD extends InterstitialAD {
    void setGDTiRewardEventListener(GDTRewardEventListener listener);
}
