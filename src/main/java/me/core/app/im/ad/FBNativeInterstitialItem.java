/*
 * Wraps the shared FB native interstitial from AdManager as an interstitial controller. isLoaded
 * asks AdConfig whether another play is allowed under playCountLimit, and show only records a
 * play. The ad itself is displayed from load, which sets the listener and placement on the shared
 * interstitial and shows it.
 */
package me.core.app.im.ad;

import android.app.Activity;

import me.core.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class FBNativeInterstitialItem extends BaseInterstitialController {

    public int placement5;
    public int playCountLimit;

    public FBNativeInterstitialItem(int adType, int fbNativePlacement, int playLimit) {
        super(adType);
        placement5 = fbNativePlacement;
        playCountLimit = playLimit;
        TZLog.i("FBNativeInterstitialItem", "playCountLimit = " + playCountLimit);
    }

    @Override
    public boolean isLoaded() {
        // Reports availability by play count alone, not by whether an ad has loaded.
        return AdConfig.getInstance().canFbNativeInterstitialPlay(playCountLimit);
    }

    @Override
    public void show() {
        // Counts a play without displaying anything; the display happens in load.
        AdConfig.getInstance().recordFbNativeInterstitialPlayed();
    }

    @Override
    public void load(Activity activity, int interstitialPlacement, InterstitialEventListener l) {
        TZLog.i("FBNativeInterstitialItem", "FBNative showInterstitial");

        // initFBNative runs first so the interstitial can exist; when it is still null, load does
        // nothing and the listener is never called.
        AdManager.getInstance().initFBNative(activity);
        if (AdManager.getInstance().getFBNativeInterstitialAD() != null) {
            setInterstitialAd(AdManager.getInstance().getFBNativeInterstitialAD());
            AdManager.getInstance().getFBNativeInterstitialAD().setEventListener(l);
            AdManager.getInstance().getFBNativeInterstitialAD().setPlacement(placement5);
            AdManager.getInstance().getFBNativeInterstitialAD().showInterstitial(activity, interstitialPlacement);
            AdConfig.getInstance().markSecondNativeCached();
        }
    }
}
