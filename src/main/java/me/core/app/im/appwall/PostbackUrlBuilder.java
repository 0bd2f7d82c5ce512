package me.core.app.im.appwall;

import android.net.Uri;

/**
 * The custom data an offer network sends back in its install postback, as a query string: the
 * network, the app user, the offer (md5 name, name, id, type), its reward and a key unique to
 * this click.
 */
public class PostbackUrlBuilder {
    private final String network;
    private final String userId;
    private final String md5Name;
    private final String uniqueKey;
    private final String offerName;
    private final String offerId;
    private final float reward;
    private final int offerType;

    public PostbackUrlBuilder(String network, String userId, String md5Name, String uniqueKey, String offerName,
                              String offerId, float reward, int offerType) {
        this.network = network;
        this.userId = userId;
        this.md5Name = md5Name;
        this.uniqueKey = uniqueKey;
        this.offerName = offerName;
        this.offerId = offerId;
        this.reward = reward;
        this.offerType = offerType;
    }

    public String build() {
        return "network=" + encode(network) + "&userid=" + encode(userId) + "&md5name=" + encode(md5Name)
                + "&key=" + encode(uniqueKey) + "&offername=" + encode(offerName) + "&offerid=" + encode(offerId)
                + "&reward=" + reward + "&offertype=" + offerType;
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
