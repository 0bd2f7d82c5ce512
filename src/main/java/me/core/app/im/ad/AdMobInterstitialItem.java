/*
 * Adapts AdManager's AdMob interstitial to BaseInterstitialController. isLoaded reports
 * availability from AdConfig's play counter against playCountLimit. load attaches the listener and
 * calls showInterstitial, which starts the load-or-show flow and marks AdMob cached. show only
 * records a play in AdConfig.
 */
package me.core.app.im.ad;

import android.app.Activity;

import me.core.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class AdMobInterstitialItem extends BaseInterstitialController {
    public int playCountLimit;

    public AdMobInterstitialItem(int adType, int playCountLimit) {
        super(adType);
        this.playCountLimit = playCountLimit;
        TZLog.i("AdMobInterstitialItem","playCountLimit = " + playCountLimit);
    }

    @Override
    public boolean isLoaded() {
        return AdConfig.getInstance().canAdMobInterstitialPlay(playCountLimit);
    }

    @Override
    public void show() {
        AdConfig.getInstance().recordAdMobInterstitialPlayed();
    }

    @Override
    public void load(Activity activity, int placement, InterstitialEventListener eventListener) {
        TZLog.i("AdMobInterstitialItem", "AdMob showInterstitial");
        AdManager.getInstance().initAdMob(activity);
        // Nothing happens when AdManager has no AdMob interstitial after initAdMob, and the
        // listener is not notified.
        if (null != AdManager.getInstance().getAdMobInterstitialAD()) {
            setInterstitialAd(AdManager.getInstance().getAdMobInterstitialAD());
            AdManager.getInstance().getAdMobInterstitialAD().setEventListener(eventListener);
            AdManager.getInstance().getAdMobInterstitialAD().showInterstitial(activity, placement);
            AdConfig.getInstance().markAdMobCached();
        }
    }
}
