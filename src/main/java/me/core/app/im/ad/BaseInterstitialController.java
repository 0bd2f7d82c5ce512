/*
 * Base for interstitial ad controllers bound to a placement number given at construction;
 * subclasses supply isLoaded, load and show. isInterstitialShowing asks the InterstitialAD set
 * through setInterstitialAd, and until one is set it logs an error and answers false.
 */
package me.core.app.im.ad;

import android.app.Activity;

import me.core.app.im.adinterface.InterstitialAD;
import me.core.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public abstract class BaseInterstitialController {

    public int placement;
    public InterstitialAD interstitialAd = null;

    public BaseInterstitialController(int placement) {
        this.placement = placement;
    }

    public int getPlacement() {
        return placement;
    }

    public abstract boolean isLoaded();

    public boolean isInterstitialShowing() {
        if (null != interstitialAd) {
            return interstitialAd.isShowing();
        } else {
            TZLog.e("AdManager", " isShowing interstitial ad is null");
            return false;
        }
    }

    public void setInterstitialAd(InterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public abstract void load(Activity activity, int type, InterstitialEventListener eventListener);

    public abstract void show();
}
