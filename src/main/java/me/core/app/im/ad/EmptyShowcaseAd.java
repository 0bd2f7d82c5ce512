/*
 * A showcase ad placeholder whose timer start and stop do nothing.
 */
package me.core.app.im.ad;

public class EmptyShowcaseAd extends StaticViewAdView {
    public EmptyShowcaseAd() {
    }

    @Override
    public void stopTimer() {

    }

    @Override
    public void startTimer() {

    }
}
