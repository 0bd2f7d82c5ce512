package me.core.app.im.superofferwall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * One offer carried by two ad providers with close rewards, listed as {"repeatOffer": [offer1,
 * offer2]} so the server can pick one.
 */
public class RepeatOfferJsonRep {
    private final DTSuperOfferWallObject offer1;
    private final DTSuperOfferWallObject offer2;

    public RepeatOfferJsonRep(DTSuperOfferWallObject offer1, DTSuperOfferWallObject offer2) {
        this.offer1 = offer1;
        this.offer2 = offer2;
    }

    /** Null when either offer cannot be written. */
    public JSONObject toJsonObject() {
        JSONObject first = new OfferJsonRep(offer1).toJsonObject();
        JSONObject second = new OfferJsonRep(offer2).toJsonObject();
        if (first == null || second == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("repeatOffer", new JSONArray().put(first).put(second));
            return json;
        } catch (JSONException e) {
            TZLog.e("RepeatOfferJsonRep", "toJsonObject " + e);
            return null;
        }
    }
}
