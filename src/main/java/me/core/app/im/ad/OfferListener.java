/*
 * Callback interface whose one method receives an int offer type.
 */
package me.core.app.im.ad;

public interface OfferListener {
    public void hasOffer(int offerType);
}
