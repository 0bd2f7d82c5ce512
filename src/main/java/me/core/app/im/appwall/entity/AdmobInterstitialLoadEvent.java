/*
 * Event object recording whether an interstitial load succeeded; the flag is fixed when the object
 * is built.
 */
package me.core.app.im.appwall.entity;

public class AdmobInterstitialLoadEvent {

    private boolean isSuccess;

    public AdmobInterstitialLoadEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

}
