package app.client.im.core.product;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.log.TZLog;

/** The last accepted product list and the Braintree settings that came with it. */
public class ProductCache {
    private static final ProductCache INSTANCE = new ProductCache();
    private DTGetVirtualProductListResponse productList;
    private BraintreeConfig braintreeConfig;

    public static ProductCache getInstance() {
        return INSTANCE;
    }

    public DTGetVirtualProductListResponse getProductList() {
        return productList;
    }

    public void saveProductList(DTGetVirtualProductListResponse response) {
        productList = response;
    }

    public BraintreeConfig getBraintreeConfig() {
        return braintreeConfig;
    }

    /** An unreadable json leaves no config. */
    public void saveBraintreeInfo(String json) {
        try {
            braintreeConfig = new BraintreeConfig(new JSONObject(json));
        } catch (JSONException e) {
            TZLog.e("ProductCache", "bad braintree info " + e.getMessage());
            braintreeConfig = null;
        }
    }

    public void clear() {
        productList = null;
        braintreeConfig = null;
    }
}
