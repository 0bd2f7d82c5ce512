package me.core.app.im.googleplay;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Map;

/**
 * Receives billing events from the Google Play flow. Both arguments of onGetProductDetails may be
 * null, so check them before use. A delivery failure can reach onPurchaseFailed with
 * isDeliverFailed set, as well as onDeliverFailed.
 */
public interface BillingCallBack {
    /**
     * when GoogleBilling connected, this method will be called
     */
    void onServiceConnected();

    /**
     * get product details
     * @param productMap key is productId,value is productDetail
     * @param errorProductIds  productIds list which productDetail connot be queryed from Google Play server
     */
    void onGetProductDetails(@Nullable Map<String, ProductDetails> productMap, @Nullable List<String> errorProductIds);

    /**
     * Purchase Success, need to deliver product
     */
    void onPurchaseSuccess();

    /**
     * Purchase Failed
     * @param errCode ErrCode
     * @param msg errMsg
     * @param isDeliverFailed convinience for distinguished failReason during purchase or deliver
     */
    void onPurchaseFailed(int errCode, String msg,boolean isDeliverFailed);



    /**
     *  Deliver Success
     */
    void onDeliverSuccess();

    /**
     * Deliver Failed
     * @param localResType local result type
     * @param errCode ErrCode
     * @param errMsg  ErrMsg
     */
    void onDeliverFailed(int localResType, int errCode, String errMsg);

}
