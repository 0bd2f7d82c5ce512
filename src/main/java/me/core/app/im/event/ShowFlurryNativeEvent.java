/*
 * Holds one ShowcaseAdView, supplied at construction and replaceable through setAdView; getAdView
 * returns the current reference.
 */
package me.core.app.im.event;

import me.core.app.im.ad.ShowcaseAdView;

public class ShowFlurryNativeEvent {
    private ShowcaseAdView adView;

    public ShowFlurryNativeEvent(ShowcaseAdView view) {
        adView = view;
    }

    public ShowcaseAdView getAdView() {
        return adView;
    }

    public void setAdView(ShowcaseAdView view) {
        this.adView = view;
    }
}
