/*
 * Carries an int error code in a public field. The no-argument constructor leaves it at 0.
 */
package me.core.app.im.adinterface;

public class FlurryNativeAdErrorEvent {
    public int errorCode;

    public FlurryNativeAdErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public FlurryNativeAdErrorEvent() {
    }
}
