/*
 * Interstitial callbacks. Response results carry a code, while close and click carry the provider
 * type.
 */
package me.core.app.im.adinterface;

public interface InterstitialEventListener {

    void onResponseSuccessful(int code);

    void onResponseFailed(int code);

    void onAdOpened();

    void onAdClosed(int providerType);

    void onAdClicked(int providerType);
}
