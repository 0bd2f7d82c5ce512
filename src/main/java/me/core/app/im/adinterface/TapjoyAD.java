/*
 * Tapjoy wrapper built on InterstitialAD. It adds connection and offer wall listeners, preloading
 * with a readiness check, cache clearing, connection state and cancelling an offer wall load.
 */
package me.core.app.im.adinterface;

public interface TapjoyAD extends InterstitialAD {
    public void setTapjoyListener(ITapjoyListener listener);

    public void setShowOfferWallListener(IOfferWallListener listener);

    public void preloadOffers();

    public boolean isOffersReady();

    public void clearCache();

    public boolean isConnected();

    public void cancelLoadingOfferWall();
}
