/*
 * Holds one process-wide flag for whether offers are personalized, read and written through the
 * singleton INSTANCE.
 */
package me.core.app.im.googleplay;

/**
 * Google play in app billing library
 */

public final class GooglePlayBillingLib {

    /**
     * Static, so every caller shares one value; it starts as false until set.
     */
    private static boolean isOfferPersonalized;

    public static final GooglePlayBillingLib INSTANCE = new GooglePlayBillingLib();

    private GooglePlayBillingLib() {
    }

    public final boolean isOfferPersonalized() {
        return isOfferPersonalized;
    }

    public final void setOfferPersonalized(boolean offerPersonalized) {
        isOfferPersonalized = offerPersonalized;
    }

}
