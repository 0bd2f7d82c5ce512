package me.core.app.im.superofferwall;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * An offer as listed in the offer wall request: name, id, type, ad provider, reward and md5 name.
 */
public class OfferJsonRep {
    private final DTSuperOfferWallObject offer;

    public OfferJsonRep(DTSuperOfferWallObject offer) {
        this.offer = offer;
    }

    /** Null when the offer cannot be written. */
    public JSONObject toJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put(DTSuperOfferWallObject.OFFER_NAME, offer.getName());
            json.put(DTSuperOfferWallObject.OFFER_ID, offer.getOfferId());
            json.put(DTSuperOfferWallObject.OFFER_TYPE, offer.getOffertype());
            json.put(DTSuperOfferWallObject.AD_PROVIDER_ID, offer.getAdProviderType());
            json.put(DTSuperOfferWallObject.REWARDS, offer.getReward());
            json.put(DTSuperOfferWallObject.MD5NAME, offer.getMd5Name());
            return json;
        } catch (JSONException e) {
            TZLog.e("OfferJsonRep", "toJsonObject " + e);
            return null;
        }
    }
}
