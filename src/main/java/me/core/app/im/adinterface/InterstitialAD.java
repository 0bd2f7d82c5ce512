/*
 * Builds on ADCom, so init and the lifecycle calls come with it. The placement can be set ahead of
 * time or passed with each showInterstitial call.
 */
package me.core.app.im.adinterface;

import android.app.Activity;

public interface InterstitialAD extends ADCom {

    void setPlacement(int placement);

    void showInterstitial(Activity activity, int placement);

    void reset();

    boolean isShowing();

    void setEventListener(InterstitialEventListener eventListener);
}
