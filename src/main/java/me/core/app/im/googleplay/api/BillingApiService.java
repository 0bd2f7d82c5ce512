/*
 * Builds and sends the server requests for Google Play purchases: creating, verifying and
 * delivering one-time (in-app) orders, and creating, querying and verifying subscription orders.
 * Apart from getPrivatePhoneNumbers, each public method fills a DtRequestParams and hands it with
 * the caller's callback to DtHttpUtil.INSTANCE.edgeRequest, so results come back through that
 * callback and every method returns void. Subscription create and verify, and in-app verify and
 * deliver, serialize a JSONObject, RSA-encrypt it, Base64-encode it and URI-encode it into one
 * parameter; the other calls send plain fields. The class keeps no state beyond constants.
 */
package me.core.app.im.googleplay.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import app.billing.BillingMgr;

import apptype.UrlConstants;

import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.tracker.AdjustTracker;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PrivatePhoneInfoCanApplyUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

import app.security.json.LicenseKeys;
import app.security.json.RsaEncryptor;
import app.util.Base64Utils;

/**
 * Server requests for Google Play billing orders.
 */
public class BillingApiService {
    public static final String TAG = "GPBillingRequest";

    /**
     * These result values, error codes and the two product-type values are exposed for other code;
     * nothing in this class reads them.
     */
    public static final int REQUEST_SUCCESS_RESULT = 1;
    public static final int REQUEST_FAILED_RESULT = 0;
    public static final int PRODUCT_TYPE_SUBS = 201;
    public static final int PRODUCT_TYPE_SUBS_PRODUCT = 120;
    public static final int ERROR_CODE_CREATE_ORDER_COUPON_NOT_FOUND = 101;
    public static final int ERROR_CODE_CREATE_ORDER_COUPON_EXPIRED = 102;
    public static final int ERROR_CODE_CREATE_ORDER_INVALID_COUPON = 103;
    public static final int ERROR_CODE_CREATE_ORDER_BLACKLIST = 9002;
    public static final int ERROR_CODE_CREATE_ORDER_REJECT = 2001;
    public static final int ERROR_CODE_CREATE_ORDER_PRODUCT_NOT_EXIST = 40;
    public static final int ERROR_CODE_CREATE_ORDER_EXCEED_QUOTA = 64;
    public static final int ERROR_CODE_SUBS_ORDER_ALREADY_ACTIVE = 40400;
    public static final int ERROR_CODE_ORDER_INVALID_TOKEN = 3;
    public static final int ERROR_CODE_ORDER_INVALID_RECEIPT = 4;
    public static final int ERROR_CODE_ORDER_DUPLICATED = 5;

    /**
     * Each request method posts to exactly one of these paths: in-app orders use the
     * /billing/gpiab endpoints and subscriptions the /dtpay trade endpoints.
     */
    private static final String REQUEST_PATH_CREATE_INAPP_ORDER = "/billing/gpiab/createOrder";
    private static final String REQUEST_PATH_CREATE_SUBS_ORDER = "/dtpay/api/v1/trade/create";
    private static final String REQUEST_PATH_GET_SUBS_PRODUCT_STATUS = "/dtpay/api/v1/trade/status";
    private static final String REQUEST_PATH_VERIFY_INAPP_ORDER = "/billing/gpiab/verifyPurchaseData";
    private static final String REQUEST_PATH_DELIVER_INAPP_ORDER = "/billing/gpiab/deliver";
    private static final String REQUEST_PATH_VERIFY_SUBS_PRODUCT = "/dtpay/api/v1/trade/verify";

    /**
     * Sends in-app order creation as plain fields. Only priceInfo and the client-info string are
     * URI-encoded; the other values go as given.
     */
    public static <T> void createInAppOrder(CreateInAppOrderParams orderParams, DtRequestCallBack<T> requestCallback) {
        DtRequestParams params = new DtRequestParams();
        params.add("domainId", "me.example.im");
        params.add("bid", UrlConstants.BID);
        params.add("productId", orderParams.getProductId());
        params.add("priceInfo", Uri.encode(orderParams.getPriceInfo()));
        // A null coupon id or action becomes an empty string, so both keys are always present in
        // the request.
        String coupons = orderParams.getCouponId() != null ? orderParams.getCouponId() : "";
        String action = orderParams.getJsonAction() != null ? orderParams.getJsonAction() : "";
        params.add("couponId", coupons);
        params.add("action", action);
        params.add("appVersion", DtUtil.getAppVersionName());
        params.add("c", Uri.encode(BillingMgr.buildEncodedClientInfo()));
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_CREATE_INAPP_ORDER, params, requestCallback);
    }

    /**
     * Builds the subscription order as JSON, encrypts it into the single request parameter and
     * posts it. The ids from AccountManager2 are parsed as longs, so a non-numeric id throws
     * NumberFormatException before the request field is added.
     */
    public static <T> void createSubsOrder(CreateSubscriptionOrderParams orderParams, DtRequestCallBack<T> requestCallback) {
        DtRequestParams params = new DtRequestParams();
        try {
            JSONObject jsonObject = new JSONObject();
            long publicId = Long.parseLong(AccountManager2.getInstance().getElraniaId());
            jsonObject.put("publicId", publicId);
            long userId = Long.parseLong(AccountManager2.getInstance().getUserIdValue());
            jsonObject.put("userId", userId);
            String deviceId = TpClient.getInstance().getDeviceId();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("paymentMethod", 2);

            JSONObject productObj = new JSONObject();
            productObj.put("mode", 2);
            productObj.put("type", orderParams.getProductType());
            productObj.put("id", orderParams.getProductId());
            // The same product id is sent under both id and pmId.
            productObj.put("pmId", orderParams.getProductId());
            // The name is set only when phone info is given; the same info, null or not, is also
            // passed to buildPrivateNumInfo below.
            if (orderParams.getPhoneNumberInfo() != null) {
                productObj.put("name", orderParams.getPhoneNumberInfo().phoneNumber);
            }
            productObj.put("quantity", 1);
            // The price falls back to "1" when the USD price is empty or exactly "0": "" gives
            // "1", "0" gives "1", and "4.99" stays "4.99".
            String price = "1";
            if (!orderParams.getUsdPrice().isEmpty() && !orderParams.getUsdPrice().equals("0")) {
                price = orderParams.getUsdPrice();
            }
            productObj.put("price", price);
            productObj.put("currency", "USD");
            productObj.put("callPlanType", 1);
            JSONObject privateNumObj = PrivatePhoneInfoCanApplyUtil.buildPrivateNumInfo(orderParams.getPhoneNumberInfo(), true);
            if (privateNumObj != null) {
                // burnPlan is "1" if either helper check passes, otherwise "0"; the private number
                // object is attached only when buildPrivateNumInfo returns one.
                boolean allowedBurnPlan = SubsBurnHelper.INSTANCE.canBurnPlanUpgrade() || SubsBurnHelper.INSTANCE.changeNumberSupport();
                privateNumObj.put("burnPlan", allowedBurnPlan ? "1" : "0");
                productObj.put("privateNumInfo", privateNumObj);
            }
            jsonObject.put("product", productObj);

            // clientInfo is left out entirely when no client info object is available.
            JSONObject clientObj = DTSystemContext.getClientInfoForGP();
            if (clientObj != null) {
                jsonObject.put("clientInfo", clientObj);
            }
            JSONObject reportObj = new JSONObject();
            reportObj.put("adjust", AdjustTracker.INSTANCE.getAdIdentifiers());
            jsonObject.put("reportIdentifier", reportObj);

            String booleanStr = jsonObject.toString();
            TZLog.i(TAG, "create subscription order jsonStr = " + booleanStr);
            // The JSON bytes are RSA-encrypted with LicenseKeys.getPublicKey(), Base64-encoded,
            // then passed through Uri.encode so the value can travel as a URL parameter.
            params.add("request", Uri.encode(Base64Utils.encodeBase64(RsaEncryptor.encryptWithPublicKey(booleanStr.getBytes(), LicenseKeys.getPublicKey()))));
            String adReport = AccountManager2.getInstance().getAdReportContent();
            // clientIp is added only when ad report content is non-empty.
            if (!TextUtils.isEmpty(adReport)) {
                params.add("clientIp", adReport);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "createGPSubsOrder exception e " + ExceptionUtils.getStackTrace(e));
        }
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_CREATE_SUBS_ORDER, params, requestCallback);
    }

    /**
     * Verify and deliver send identical params built from the purchase's original JSON and
     * signature; only the endpoint differs.
     */
    public static <T> void verifyInAppProduct(Purchase purchase, String developerPayload, DtRequestCallBack<T> requestCallback) {
        String orderData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        DtRequestParams params = getVerifyOrDeliverInAppProductRequestParams(orderData, signature, developerPayload);
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_VERIFY_INAPP_ORDER, params, requestCallback);
    }

    public static <T> void deliverInAppProduct(Purchase purchase, String developerPayload, DtRequestCallBack<T> requestCallback) {
        String orderData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        DtRequestParams params = getVerifyOrDeliverInAppProductRequestParams(orderData, signature, developerPayload);
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_DELIVER_INAPP_ORDER, params, requestCallback);
    }

    /**
     * Wraps purchase data, signature and payload in JSON with response_code fixed at 0, then
     * encrypts, Base64-encodes and URI-encodes it as receipt. The key comes from
     * LicenseKeys.xorDecrypt applied to the two string arguments. On any exception it logs and
     * returns params without a receipt.
     */
    private static DtRequestParams getVerifyOrDeliverInAppProductRequestParams(String orderData, String signature, String developerPayload) {
        DtRequestParams params = new DtRequestParams();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("response_code", 0);
            jsonObject.put("purchase_data", orderData);
            jsonObject.put("data_signature", signature);
            jsonObject.put("developerPayload", developerPayload);
            params.add("receipt", Uri.encode(Base64Utils.encodeBase64(RsaEncryptor.encryptWithPublicKey(jsonObject.toString().getBytes(),
                    LicenseKeys.xorDecrypt("KSApATkuXiJtPhJxFkvAIao/YRakIADqF3RkMA7lvE4LVFQeLGSvPBDYLoylFTVmULiSHHgoYEoGN6MOVP2AOpadBpyJWRGpNQLwVxBdJZZOFKT7ZUoEMKDKWRBhEkBhtpCqBVMiI34EWoSrSRoJAs3JSWf4LepMGt0mSf3iBEr3ZUOXJWsSGWCaICwaUI2cUmLkUMlYXDXRVIVDNtGzBf7BHL6LImCgPeE/GMb9JcFpMiVVQzupPQjAYV1KDfVgDADtgM2RSy7IP8eaFA5qZ68NFHzcGG4q",
                            "vendor.example")))));
        } catch (Exception e) {
            e.printStackTrace();
            TZLog.e(TAG, e.getMessage());
        }
        return params;
    }

    /**
     * Queries subscription status by developer payload, sent unencrypted, with the same optional
     * clientIp as order creation.
     */
    public static <T> void getSubsProductStatus(String developerPayload, DtRequestCallBack<T> requestCallback) {
        TZLog.i(TAG, "getGPSubsStatus");
        DtRequestParams params = new DtRequestParams();
        params.add("developerPayload", developerPayload);
        String adReport = AccountManager2.getInstance().getAdReportContent();
        if (!TextUtils.isEmpty(adReport)) {
            params.add("clientIp", adReport);
        }
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_GET_SUBS_PRODUCT_STATUS, params, requestCallback);
    }

    /**
     * Sends an empty private number list command through TpClient; unlike the other methods it
     * takes no callback and does not use edgeRequest.
     */
    public static void getPrivatePhoneNumbers() {
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    /**
     * Sends user, device and Google Play purchase fields so the server can verify and deliver a
     * subscription. purchaseData must be a JSON object string; otherwise the JSONObject
     * constructor throws and the request is posted without the request field.
     */
    public static <T> void verifyAndDeliverSubsProduct(String purchaseData, String developerPayload, DtRequestCallBack<T> requestCallback) {
        DtRequestParams params = new DtRequestParams();
        try {
            JSONObject jsonObject = new JSONObject();
            long publicId = Long.parseLong(AccountManager2.getInstance().getElraniaId());
            jsonObject.put("publicId", publicId);
            long userId = Long.parseLong(AccountManager2.getInstance().getUserIdValue());
            jsonObject.put("userId", userId);
            String deviceId = TpClient.getInstance().getDeviceId();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("paymentMethod", 2);

            JSONObject orderObj = new JSONObject(purchaseData);
            jsonObject.put("developerPayload", developerPayload);
            // The opt getters yield defaults for missing keys ("" for strings, 0 for numbers,
            // false for autoRenewing), so absent fields are sent as those defaults instead of
            // failing.
            jsonObject.put("pmOrderId", orderObj.optString("orderId"));
            // The purchase token is sent under the name receipt.
            jsonObject.put("receipt", orderObj.optString("purchaseToken"));
            jsonObject.put("autoRenewing", orderObj.optBoolean("autoRenewing"));
            jsonObject.put("packageName", orderObj.optString("packageName"));
            jsonObject.put("productId", orderObj.optString("productId"));
            jsonObject.put("purchaseTime", orderObj.optLong("purchaseTime"));
            jsonObject.put("purchaseState", orderObj.optInt("purchaseState"));
            params.add("request", Uri.encode(Base64Utils.encodeBase64(RsaEncryptor.encryptWithPublicKey(jsonObject.toString().getBytes(), LicenseKeys.getPublicKey()))));
            String adReport = AccountManager2.getInstance().getAdReportContent();
            // Unlike the other calls, clientIp is always present once the request field is built,
            // as an empty string when there is no ad report.
            if (!TextUtils.isEmpty(adReport)) {
                params.add("clientIp", adReport);
            } else {
                params.add("clientIp", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            TZLog.e(TAG, "verifyGPSubs exception e " + ExceptionUtils.getStackTrace(e));
        }
        DtHttpUtil.INSTANCE.edgeRequest(REQUEST_PATH_VERIFY_SUBS_PRODUCT, params, requestCallback);
    }
}
