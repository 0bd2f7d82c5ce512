package me.core.app.im.ad;

/**
 * Receives the results of an ad request.
 */
public interface AdRequestCallback{

    public void onRequestSuccess(ShowcaseAdView adView);
    public void onRequestFailed(int adType);
    /**
     * Called after a click. The show manager advances after 500 ms.
     */
    public void onRequestDelayed(int adType);
}
