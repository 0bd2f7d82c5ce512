/*
 * Interstitial controller whose show and load do nothing. Whether it counts as loaded is decided
 * entirely by AdConfig.canGdtInterstitialPlay, checked against the play count limit given at
 * construction.
 */
package me.core.app.im.ad;

import android.app.Activity;

import me.core.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class GdtInterstitialItem extends BaseInterstitialController {
    /**
     * Passed unchanged to AdConfig on every isLoaded call and not read anywhere else here.
     */
    public int playCountLimit;

    public GdtInterstitialItem(int controllerId, int playCountLimit) {
        super(controllerId);
        this.playCountLimit = playCountLimit;
        TZLog.i("GDTInterstitialItem", "playCountLimit = " + playCountLimit);
    }

    @Override
    public void show() {
    }

    @Override
    public boolean isLoaded() {
        return AdConfig.getInstance().canGdtInterstitialPlay(playCountLimit);
    }

    @Override
    public void load(Activity activity, int adType, InterstitialEventListener listener) {

    }
}
