package app.client.im.core.product;

import org.json.JSONObject;

/** Braintree settings from the product list: merchant id, device data collect url, client token. */
public class BraintreeConfig {
    public final String merchantId;
    public final String collectUrl;
    public final String clientToken;

    public BraintreeConfig(JSONObject json) {
        merchantId = json.optString("merchantId");
        collectUrl = json.optString("collectUrl");
        clientToken = json.optString("clientToken");
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCollectUrl() {
        return collectUrl;
    }

    public String getClientToken() {
        return clientToken;
    }
}
