/*
 * Interstitial controller that limits plays with a count kept in AdConfig and uses the shared
 * native interstitial from AdManager. isLoaded asks AdConfig whether another play is allowed under
 * playCountLimit. show only records a play. load passes the listener and placement to the shared
 * ad and calls its showInterstitial.
 */
package me.core.app.im.ad;

import android.app.Activity;

import me.core.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class PlayCountInterstitial extends BaseInterstitialController{

    public int playCountLimit;
    public int placement4;

    /**
     * fbPlacement goes to the base controller, and admobFBPlacement is stored as placement4.
     */
    public PlayCountInterstitial(int fbPlacement, int admobFBPlacement, int playCountLimit) {
        super(fbPlacement);
        this.placement4 = admobFBPlacement;
        this.playCountLimit = playCountLimit;
        TZLog.i("AdManager","playCountLimit = "+playCountLimit);
    }

    @Override
    public boolean isLoaded() {
        return AdConfig.getInstance().canAdmobNativeInterstitialPlay(playCountLimit);
    }

    @Override
    public void show() {
        AdConfig.getInstance().recordAdMobNativeInterstitialPlayed();
    }

    @Override
    public void load(Activity activity, int adType, InterstitialEventListener eventListener) {
        TZLog.i("AdManager", "FBNative showInterstitial");
        AdManager.getInstance().initAdMobNative(activity);
        // initAdMobNative may leave no ad, and in that case nothing is loaded or marked.
        if (AdManager.getInstance().getAdMobNativeInterstitialAD() != null) {
            setInterstitialAd(AdManager.getInstance().getAdMobNativeInterstitialAD());
            AdManager.getInstance().getAdMobNativeInterstitialAD().setEventListener(eventListener);
            AdManager.getInstance().getAdMobNativeInterstitialAD().setPlacement(placement4);
            // Calling showInterstitial here starts the ad's own load-then-show flow, rather than a
            // separate preload.
            AdManager.getInstance().getAdMobNativeInterstitialAD().showInterstitial(activity, adType);
            AdConfig.getInstance().markFbNativeCached();
        }
    }
}
