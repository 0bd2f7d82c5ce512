/*
 * Offer wall status callbacks for request results, load timeouts (tagged with a type string),
 * showing, falling back and dismissal.
 */
package me.core.app.im.adinterface;

public interface IOfferWallListener {

    public void onRequestSuccess();

    public void onRequestFailed();

    public void onLoadTimeOut(String type);

    public void onShowSuccess();

    public void onLoadFailGotoSOW();

    public void onOfferWallDismiss();
}
