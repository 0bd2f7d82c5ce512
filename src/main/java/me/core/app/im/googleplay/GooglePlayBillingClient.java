package me.core.app.im.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.billing.BillingInfo;
import app.billing.BillingMgr;
import app.billing.GooglePlayPurchaseQuota;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.stats.TrackingEvents;
import app.tracking.FirebaseTracker;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.core.app.im.datatype.DTGPCreateSubsOrderResponse;
import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.core.app.im.datatype.DTGPSubsStatusResponse;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.event.GooglePayResponseEvent;
import me.core.app.im.googleplay.api.BillingApiService;
import me.core.app.im.googleplay.api.CreateInAppOrderParams;
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams;
import me.core.app.im.googleplay.utils.BillingDaoHelper;
import me.core.app.im.googleplay.utils.GooglePlayBillingTracker;
import me.core.app.im.googleplay.utils.UiHelper;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.EventPaymentType;
import me.core.app.im.phonenumberadbuy.event.EventProductType;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.PaymentTracker;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.support.BaseSupport;
import me.core.app.im.support.PrivatePhoneSupport;
import me.core.app.im.support.PurchaseCreditsSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForPurchase;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.expression.util.AppExecutors;
import me.dt.gpsub.GPManager;
import me.dt.gpsub.GpConsumeListener;
import me.dt.gpsub.GpPurchaseListener;
import me.dt.gpsub.GpQueryListener;
import me.dt.gpsub.GpQueryPurchaseHistoryListener;
import me.dt.gpsub.GpQueryPurchaseListener;
import me.dt.gpsub.GpServiceConnectListener;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;

import org.json.JSONException;

/**
 * The support flags, the history list and productDetailsList are static, so every instance shares
 * them. The current-purchase fields, mSkuDetailsMap and the timer belong to one instance.
 */
public class GooglePlayBillingClient {
    public static final String TAG = "GPBillingManagerNew";
    /**
     * Delay in milliseconds for startBillingSupportTimer. If neither product details nor a failure
     * reaches the callback within 5000 ms, the callback receives onGetProductDetails(null, null).
     */
    private static final int BILLING_SUPPORT_TIME_OUT = 5000;
    /**
     * Error code sent to trackers and to onDeliverFailed when a server request fails in transport,
     * because there is no server error code in that case.
     */
    private static final int ERROR_CODE_REQUEST_FAILED = -100;

    /**
     * Only init's connect listener writes this: true when the connection succeeds, false when it
     * fails or disconnects.
     */
    private boolean isGpServiceConnected;
    /**
     * Both flags are static, so they reflect whichever client connected last. A disconnect clears
     * isBillingSupported but leaves isSubscriptionSupported unchanged, which is why
     * isSubsSupported checks both.
     */
    private static boolean isBillingSupported;// Google Play 支持情况
    private static boolean isSubscriptionSupported; //Google Play 的订阅功能支持情况
    /**
     * Becomes null after release(). Code that reads this field checks it first. The init listener
     * instead uses its own captured parameter, which release() does not clear.
     */
    @Nullable
    private BillingCallBack billingCallback;
    /**
     * release() clears this field. Most async callbacks copy it into a local and return when it is
     * null, so results that arrive after release are dropped before any UI work happens.
     */
    @Nullable
    private Activity activity;
    /**
     * init and checkGPBillingSupportAndQueryPurchase always build a new manager.
     * retryDeliverFailedSubsOrder builds one only when this is still null. The retry and purchase
     * paths call methods on it directly.
     */
    private GPManager gpManager;

    /**
     * Product ids passed to init. When this is null or empty, the product-details query is skipped
     * and the callback receives null details.
     */
    private List<String> mSkuList;
    /**
     * Rebuilt from scratch on every successful details query. init queries only while this map is
     * empty, so calling init again on the same instance reuses the cached details.
     * createInAppOrder and createSubsOrder stop early when their sku is missing from this map.
     */
    private Map<String, ProductDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Filled only for "subs" queries while the initial load is pending, keyed by each purchase's
     * first product id. purchase() reads the old purchase token from here when replacing a
     * subscription, and queryProductDetails removes these skus from the available list.
     */
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();
    /**
     * Raw list from the last successful details query. purchase() scans it, not the map, to find
     * the ProductDetails to launch.
     */
    private List<ProductDetails> mSkuDetailsList;
    /**
     * Taken from the map when an order is created. A null value stops the order before any server
     * request is made.
     */
    private ProductDetails mCurrentPurchaseSkuDetails;
    private String mCurrentPurchaseSku;
    private String mCurrentPurchaseSkuType;
    /**
     * The app's product id, kept apart from the Play sku and used only as a tracking key for
     * payment and launch events.
     */
    private String mCurrentPurchaseProductId;
    /**
     * An empty value means a plain purchase. A non-empty value, taken from subscription params,
     * makes purchase() run the replacement path that uses the old purchase token.
     */
    private String mOldSku = "";
    /**
     * 0 means the params supplied no mode. In that case purchase() passes 3 to GPManager instead.
     */
    private int mProrationMode = 0;
    /**
     * Server order id. handleCreateOrderResponse sets it even when order creation fails. It is the
     * key for every BillingDaoHelper record and is passed to Play in the purchase call, then read
     * back in both branches of gpPurchaseListener.
     */
    private String mDeveloperPayload;
    /**
     * Replaced in full by each successful history query that returns a non-null list. It stays as
     * it was when a query fails.
     */
    public static List<Purchase> subscriptionPurchaseHistoryList = new ArrayList<>();
    /**
     * Set to true after the first successful history query. Nothing in this class resets it.
     */
    public static Boolean searchHistorySuccess = false;
    /**
     * Grows across all instances and queries: new details are appended, and entries already
     * present by equals() are skipped. getProductDetails searches it.
     */
    public static List<ProductDetails> productDetailsList = new ArrayList<>();
    public static String lastRequestISO;
    /**
     * A non-null value means the initial details load is still pending.
     * queryPurchaseAndProductDetails and the details-failure branch report to the callback only
     * while it is non-null, which stops a second report after the timeout has already fired.
     */
    private DTTimer billingSupportTimer;
    /**
     * Tracking label: "purchase_credits", "purchase_private_number" or "purchase_package_product".
     * purchaseProduct does not set it, so it keeps the label of the previous order.
     */
    private String mCurrentPurchaseType = "";
    /**
     * Prevents a second history query from starting while one is running. Both the success and the
     * failure callback clear it.
     */
    private boolean isQueryingPurchaseHistory = false;
    /**
     * Copied from subscription params. When true, and a last paid product exists, purchase() logs
     * begin-checkout and the purchase listener logs the purchase to Firebase.
     */
    private boolean mIsAdGuidePurchase;
    /**
     * Either refers to mSkuList itself or to a filtered copy; see queryProductDetails.
     */
    private List<String> availableSkuList = new ArrayList<>();

    /**
     * Receives the outcome of the Play purchase flow. Both branches return if no activity is
     * attached, and otherwise move to the UI thread before reading the current-purchase fields set
     * by the create-order step.
     */
    private GpPurchaseListener gpPurchaseListener = new GpPurchaseListener() {
        @Override
        public void onPurchaseSuccess(final String type, final List<Purchase> purchases) {
            final Activity theActivity = activity;
            if (theActivity == null) {
                return;
            }
            theActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first purchase in the list is processed. An empty or null list ends
                    // the flow with no callback and no change to the order record.
                    if (purchases == null || purchases.size() == 0 || purchases.get(0) == null) {
                        log("purchase purchases = null");
                        return;
                    }
                    log("purchase onPurchaseSuccess type = " + type
                            + ", developerPayload = " + mDeveloperPayload
                            + ", purchase = " + purchases.get(0).getOrderId());
                    SharedPreferencesUtil.savePurchaseLastSuccessPaymentType(2);//保存成功购买的类型
                    PaymentTracker.INSTANCE.trackPayEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, 0,mCurrentPurchaseType);

                    // This fires before server verification, so it means the Play flow succeeded,
                    // not that the goods were delivered. Delivery is reported later through
                    // onDeliverSuccess or onDeliverFailed.
                    if (billingCallback != null) {
                        billingCallback.onPurchaseSuccess();
                    }
                    // The local order is marked purchased, with the purchase data, before any
                    // server call. If verification or delivery fails, or the app dies,
                    // retryDeliverFailedInAppOrder or retryDeliverFailedSubsOrder can find the
                    // order in that state.
                    if (isSubsProduct()) {
                        BillingDaoHelper.setOrderStatePurchased(mDeveloperPayload, purchases.get(0), true);
                        acknowledgeSubsPurchasesAsync(purchases.get(0), mDeveloperPayload, false);
                    } else {
                        BillingDaoHelper.setOrderStatePurchased(mDeveloperPayload, purchases.get(0), false);
                        verifyInAppProduct(purchases.get(0), mDeveloperPayload, false);
                    }

                    if(isSubsProduct()) {
                        setSupportDataWhenRequestSuccess(mDeveloperPayload, true, "gp_sub_purchase");
                    }else {
                        setSupportDataWhenRequestSuccess(mDeveloperPayload, true, "gp_purchase");
                    }

                    // Skipped when BillingMgr has no last paid product, even for ad-guide
                    // purchases.
                    if (mIsAdGuidePurchase && BillingMgr.getInstance().getLastPayedProduct() != null){
                        FirebaseTracker.INSTANCE.logPurchase(mCurrentPurchaseSku,String.valueOf(BillingMgr.getInstance().getLastPayedProduct().price));
                    }

                }
            });
        }

        @Override
        public void onPurchaseFail(final String errorMsg, final int errorCode) {
            final Activity tempActivity = activity;
            if (tempActivity == null) {
                return;
            }
            tempActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("purchase onPurchaseFail errorMsg = " + errorMsg + ", errorCode = " + errorCode);
                    // Clearing the last paid product stops a later
                    // handleVerifyInAppProductResponse from saving this failed product's amount as
                    // the pending amount.
                    BillingMgr.getInstance().setLastPayedProduct(null);
                    // The response code is written before the order is deleted. Deleting the order
                    // keeps failed purchases out of every retry query.
                    BillingDaoHelper.updatePurchaseResponseCode(mDeveloperPayload, errorCode);
                    GooglePlayBillingTracker.INSTANCE.reportGPPurchaseFailedEvent();
                    BillingDaoHelper.deleteOrder(mDeveloperPayload);
                    PaymentTracker.INSTANCE.trackPayEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, errorCode, mCurrentPurchaseType);

                    if (isSubsProduct()) {
                        setSupportDataWhenRequestFailed(errorCode, errorMsg, "gp_sub_purchase");
                    }else {
                        setSupportDataWhenRequestFailed(errorCode, errorMsg, "gp_purchase");
                    }


                    // An already-owned item is only logged and tracked. The callback below still
                    // receives a failure with the same code.
                    if (errorCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        log("already owned the product");
                        GooglePlayBillingTracker.INSTANCE.trackException("purchase - ITEM_ALREADY_OWNED");
                    }
                    if (billingCallback != null) {
                        // The third argument is true only for USER_CANCELED, which lets the caller
                        // treat a cancel differently from an error.
                        billingCallback.onPurchaseFailed(errorCode, errorMsg, errorCode == BillingClient.BillingResponseCode.USER_CANCELED);
                    }
                }
            });
        }
    };

    /**
     * Acknowledges a subscription purchase on Play and, on success, passes its original JSON to
     * server verify-and-deliver. silentCall hides the loading spinner and the failure dialog;
     * retries run this way. ITEM_NOT_OWNED deletes the local order because Play no longer reports
     * the purchase. Any other failure leaves the order in the purchased state for a later retry.
     */
    private void acknowledgeSubsPurchasesAsync(final Purchase purchase, final String developerPayload, final boolean silentCall) {
        log("acknowledgeSubsPurchasesAsync developerPayload = " + developerPayload + ", purchase = " + purchase);
        if (!silentCall) {
            showLoadingDialog();
        }
        gpManager.acknowledgeNonConsumablePurchasesAsync(purchase, new GpConsumeListener() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                log("acknowledgeSubsPurchasesAsync onConsumeSuccess");
                GooglePlayBillingTracker.INSTANCE.trackConsumeFinishEvent(0, "", mCurrentPurchaseType);
                // The JSON string is passed on rather than the Purchase object, because
                // verifyAndDeliverSubsProduct and its retry dialog work from that string.
                verifyAndDeliverSubsProduct(purchase.getOriginalJson(), developerPayload, silentCall);
            }

            @Override
            public void onConsumeFail(int resultCode, String message) {
                log("acknowledgeSubsPurchasesAsync onConsumeFail errorCode = " + resultCode + ", debugMessage = " + message);
                dismissLoadingDialog();
                // Only this code removes the order. With any other failure code the order stays
                // for retryDeliverFailedSubsOrder.
                if (resultCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    log("not owned the product");
                    BillingDaoHelper.deleteOrder(developerPayload);
                }
                if (!silentCall) {
                    UiHelper.showConsumePurchaseFailedDialog(activity);
                }
                GooglePlayBillingTracker.INSTANCE.trackConsumeFinishEvent(resultCode, message, mCurrentPurchaseType);
                GooglePlayBillingTracker.INSTANCE.trackSubsProductAcknowledgeFailedEvent(resultCode, purchase.toString(), developerPayload, mCurrentPurchaseType);
            }
        });
    }


    /**
     * Copies the params into the current-purchase fields, then asks the server for an order. A
     * successful reply goes through handleCreateSubsOrderResponse and handleCreateOrderResponse to
     * purchase(). The public callers set mCurrentPurchaseType before calling this.
     */
    private void createSubsOrder(CreateSubscriptionOrderParams params) {
        log("createSubsOrder params = " + params);
        mOldSku = params.getOldSku();
        mProrationMode = params.getProrationMode();
        mCurrentPurchaseSku = params.getSku();
        mCurrentPurchaseProductId = params.getProductId();
        mCurrentPurchaseSkuDetails = getSkuDetails(params.getSku());
        mIsAdGuidePurchase = params.isAdGuidePurchase();
        // Without cached ProductDetails for the sku (details not loaded yet, or an unknown sku) no
        // server order is created, because purchase() would have nothing to launch.
        if (mCurrentPurchaseSkuDetails == null) {
            dismissLoadingDialog();
            log("createSubsOrder currentSkuDetails == null");
            return;
        }
        showLoadingDialog();
        BillingApiService.createSubsOrder(params, new DtRequestCallBack<DTGPCreateSubsOrderResponse>() {

            @Override
            public void onRequestFailed(final DtRequestFailedReason requestFailedReason) {
                log("createSubsOrder onRequestFailed requestFailedReason = " + requestFailedReason);
                // Tracking runs on the callback's thread. Only the UI work is moved to the UI
                // thread, and that part is skipped if the client has been released.
                PaymentTracker.INSTANCE.trackCreateOrderFinishEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, ERROR_CODE_REQUEST_FAILED, requestFailedReason.getReason(),mCurrentPurchaseType);
                final Activity tempActivity = activity;
                if (tempActivity != null) {
                    tempActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            UiHelper.showOrderCreateFailedToast();
                        }
                    });
                }
            }

            @Override
            public void onRequestSuccessful(DTGPCreateSubsOrderResponse response) {
                log("createSubsOrder onRequestSuccessful response =" + response);
                handleCreateSubsOrderResponse(response);
            }
        });
    }

    /**
     * Last server step for credits, called after consume. On success the order is deleted inside
     * the response handler. On a transport failure the order stays in the consumed state, so
     * retryDeliverFailedInAppOrder delivers it again without consuming it again. Failures are
     * reported to the same onDeliverFailed callback that the subscription path uses.
     */
    private void deliverInAppProduct(final Purchase purchase, final String developerPayload, final boolean silentCall) {
        log("deliverInAppProduct purchase = " + purchase);
        BillingApiService.deliverInAppProduct(purchase, developerPayload, new DtRequestCallBack<DTGPDeliverPurchaseResponse>() {
            @Override
            public void onRequestFailed(final DtRequestFailedReason requestFailedReason) {
                log("deliverInAppProduct onRequestFailed " + requestFailedReason);
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubsProductDeliverFailed(ERROR_CODE_REQUEST_FAILED, 0, requestFailedReason.getReason());
                        if (!silentCall) {
                            dismissLoadingDialog();
                            UiHelper.showCreditsDeliverFailedDialog(activity);
                        }
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPDeliverPurchaseResponse response) {
                log("deliverInAppProduct onRequestSuccessful response = " + response);
                // The spinner is dismissed before the response is handled, even for silent calls,
                // because the handler may open a dialog.
                dismissLoadingDialog();
                handleDeliverInAppProductResponse(response, developerPayload, silentCall);
            }
        });
    }

    /**
     * Only DTActivity hosts the spinner. With any other activity, or none, showLoadingDialog and
     * this method do nothing.
     */
    private void dismissLoadingDialog() {
        if (activity instanceof DTActivity) {
            ((DTActivity) activity).dismissLoading();
        }
    }

    private void endConnection() {
        if (gpManager != null) {
            gpManager.endConnection();
            log("endConnection");
        }
    }

    /**
     * Linear search of the shared static list that returns the first entry whose product id
     * matches, or null. It works without an instance, unlike getSkuDetails, which reads only this
     * client's map.
     */
    public static ProductDetails getProductDetails(String sku) {
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(sku)) {
                return productDetails;
            }
        }
        return null;
    }


    /**
     * Second chance after verify-and-deliver returns a status other than 7 or 8. The reply is
     * handled with isGetStatusCall true, so another unknown status shows the retry dialog instead
     * of calling this method again.
     */
    private void getSubsProductStatus(final String developerPayload, final String purchaseData, final boolean silentCall) {
        log("getSubsProductStatus");
        showLoadingDialog();
        BillingApiService.getSubsProductStatus(developerPayload, new DtRequestCallBack<DTGPSubsStatusResponse>() {
            @Override
            public void onRequestFailed(DtRequestFailedReason reason) {
                log("getSubsProductStatus onRequestFailed" + reason);
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        showDeliverFailedDialog(silentCall, purchaseData, developerPayload);
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPSubsStatusResponse response) {
                log("getSubsProductStatus onRequestSuccessful response = " + response);
                dismissLoadingDialog();
                handleVerifyAndDeliverSubsProductResponse(response, developerPayload, purchaseData, true, silentCall);
            }
        });
    }


    /**
     * Consumes a verified credit purchase so it can be bought again, marks the order consumed,
     * then delivers. siteCall carries the caller's silent flag. Because the order is marked
     * consumed before delivery, a failed delivery is retried from the consumed state without
     * consuming again.
     */
    private void handleConsumablePurchaseAsync(final Purchase purchase, final String payload, final boolean siteCall) {
        log("handleConsumablePurchaseAsync");
        gpManager.consumePurchaseAsync(purchase, new GpConsumeListener() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                log("handleConsumablePurchaseAsync onConsumeSuccess");
                GooglePlayBillingTracker.INSTANCE.trackConsumeFinishEvent(0, "", mCurrentPurchaseType);
                // Marked before delivery starts, so the next retry sees the consumed state even if
                // this delivery request is lost.
                BillingDaoHelper.setInAppOrderStateConsumed(payload, purchase);
                deliverInAppProduct(purchase, payload, siteCall);
            }

            @Override
            public void onConsumeFail(int resultCode, String message) {
                log("handleConsumablePurchaseAsync onConsumeFail errorCode = " + resultCode + ", debugMessage = " + message);
                GooglePlayBillingTracker.INSTANCE.trackConsumeFinishEvent(resultCode, message, mCurrentPurchaseType);
                dismissLoadingDialog();
                setSupportDataWhenRequestFailed(resultCode, message, "gp_consume");

                // In a silent retry, ITEM_NOT_OWNED is treated as already consumed: the order is
                // marked consumed and delivery goes ahead. In a foreground call the same code
                // shows the consume-failed dialog instead.
                if (resultCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                        && siteCall) {
                    log("handleConsumablePurchaseAsync ITEM_NOT_OWNED");
                    BillingDaoHelper.setInAppOrderStateConsumed(payload, purchase);
                    deliverInAppProduct(purchase, payload, true);
                    GooglePlayBillingTracker.INSTANCE.trackException("consume - ITEM_NOT_OWNED");
                } else {
                    UiHelper.showConsumePurchaseFailedDialog(activity);
                }
            }
        });
    }

    /**
     * Handles the server reply for both order kinds. result 1 with a non-empty payload inserts a
     * local order and launches Play. Any other combination ends with a toast or dialog that
     * depends on the error code. For example, result 1 with an empty payload takes the failure
     * branch.
     */
    private void handleCreateOrderResponse(int result, String developerPayload, int errorCode, String reason, int maxQuota, int usedQuota) {
        // Stored before the success check, so the failure path and any later callback also see the
        // payload from this reply.
        mDeveloperPayload = developerPayload;
        if (result == 1 && !TextUtils.isEmpty(developerPayload)) {
            log("handleCreateOrderResponse create order success payload = " + developerPayload);
            if (isSubsProduct()) {
                setSupportDataWhenRequestSuccess(developerPayload, false, "gp_sub_order");
            } else {
                setSupportDataWhenRequestSuccess(developerPayload, false, "gp_order");
            }
            // The order starts in the initial state with empty payment info.
            // retryDeliverFailedPurchase later matches such init-state orders to unfinished Play
            // purchases by product id.
            BillingDaoHelper.insertOrder(developerPayload, "", mCurrentPurchaseSku);
            PaymentTracker.INSTANCE.trackCreateOrderFinishEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, 0, "", mCurrentPurchaseType);
            // Launches Play for the sku and old sku recorded by the create step, using the
            // activity attached to this client.
            purchase(activity, mCurrentPurchaseSku, mOldSku);
        } else {
            log("handleCreateOrderResponse failed errorCode = " + errorCode);
            if (isSubsProduct()) {
                setSupportDataWhenRequestFailed(errorCode, reason, "gp_sub_order");
            } else {
                setSupportDataWhenRequestFailed(errorCode, reason, "gp_order");
            }
            // 2001 and 9002 show the reject toast, 64 opens the quota dialog with the server's max
            // and used counts, and every other code shows the generic failure toast.
            if (errorCode == 2001 || errorCode == 9002) {
                UiHelper.showToastWhenRejectOrInBlackList();
            } else if (errorCode == 64) {
                UiHelper.showQuotaNotEnoughDialog(activity, maxQuota, usedQuota);
            } else {
                UiHelper.showOrderCreateFailedToast();
            }
            PaymentTracker.INSTANCE.trackCreateOrderFinishEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, errorCode, reason,mCurrentPurchaseType);
        }
    }

    private void handleCreateSubsOrderResponse(DTGPCreateSubsOrderResponse response) {

        dismissLoadingDialog();
        // Becomes 1 only when the reply is a success and carries order data, so success flags
        // without data are still handled as a failure.
        int result = 0;
        if (response.isSuccess() && response.getData() != null) {
            result = 1;
        }
        DTGPCreateSubsOrderResponse.Order order = response.getData();
        if (order != null) {
            handleCreateOrderResponse(result, order.getDeveloperPayload(), response.getErrorCode(), response.getReason(), order.getMaxQuota(), order.getUsedQuota());
        } else {
            // With no order data, an empty payload and zero quotas are passed, which always takes
            // the failure branch of handleCreateOrderResponse.
            handleCreateOrderResponse(result, "", response.getErrorCode(), response.getReason(), 0, 0);
        }
    }

    /**
     * Interprets the server's delivery reply for credits. Result 1 finishes the order; a duplicate
     * is recorded as a failed support step without success UI; error 7 starts the pending flow;
     * any other failure shows the failure dialog unless silent and reports onDeliverFailed.
     */
    private void handleDeliverInAppProductResponse(DTGPDeliverPurchaseResponse response, final String developerPayload, boolean silentCall) {
        log("handleDeliverInAppProductResponse");
        // The private number list is requested before the result is checked, so it is refreshed on
        // success and on failure.
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        // On result 1 the local order is deleted whether or not the delivery was a duplicate, so
        // retries never pick it up again.
        if (response.getResult() == 1) {
            BillingDaoHelper.deleteOrder(developerPayload);
            if (response.couponId != null) {
                PrivatePhoneDataManager.getInstance().setPhoneNumber(response.couponId);
            }
            // The purchased credits are added to the Play purchase quota only when the reply
            // carries a product and is not marked duplicate.
            if (response.purchase != null && response.purchase.product != null) {
                //重复的购买不累加金额
                if (!response.duplicate) {
                    int purchaseAmount = response.purchase.product.amount;
                    GooglePlayPurchaseQuota.getQuotaInstance().addPurchasedCredits(purchaseAmount);
                }
            }
            DtAppInfo.getInstance().setCopyCount(2);
            SharedPreferencesUtil.SaveFeeType();//保存购买的类型
            // A duplicate does not post the response event, refresh the balance or call
            // onDeliverSuccess. Only the duplicate tracker and a "gp_deliver" failure record run.
            if (response.duplicate) {
                GooglePlayBillingTracker.INSTANCE.trackGpDeliverDuplicateEvent();//重复购买统计
                setSupportDataWhenRequestFailed(response.getErrCode(), "Deliver duplicate", "gp_deliver");
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new GooglePayResponseEvent(response));
                setSupportDataWhenRequestSuccess(developerPayload, true, "gp_deliver");
                TpClient.getInstance().getMyBalance();
                UiHelper.showDeliverSuccessToast(silentCall);
                log("deliver success");
                if (billingCallback != null) {
                    billingCallback.onDeliverSuccess();
                }
            }
        } else {
            log("handleDeliverInAppProductResponse deliver failed. errorCode = " + response.getErrCode());
            setSupportDataWhenRequestFailed(response.getErrCode(), response.getReason(), "gp_deliver");
            // Error 7 uses the payload from the server reply when it is present and otherwise
            // falls back to the local payload. With a payload, it stores the pending time, amount
            // and payload in preferences, deletes the order and shows the pending dialog.
            if (response.getErrCode() == 7) {
                String secretDeveloperPayload = "";
                if (response.purchase != null && !TextUtils.isEmpty(response.purchase.developerPayload)) {
                    secretDeveloperPayload = response.purchase.developerPayload;
                }
                if (TextUtils.isEmpty(secretDeveloperPayload)) {
                    secretDeveloperPayload = developerPayload;
                }
                if (!TextUtils.isEmpty(secretDeveloperPayload)) {
                    BillingDaoHelper.deleteOrder(secretDeveloperPayload);
                    SharedPreferencesUtilForPurchase.setGooglePlayPendingSecretTime(System.currentTimeMillis());
                    // Copies the amount that handleVerifyInAppProductResponse saved at verify time
                    // into the slot read by the pending flow.
                    SharedPreferencesUtilForPurchase.setGooglePlayLastPurchaseAmountForPendingSecret(SharedPreferencesUtilForPurchase.getGooglePlayLastPurchaseAmountForPending());
                    SharedPreferencesUtilForPurchase.setGooglePlayPendingDeveloperPayload(secretDeveloperPayload);
                    UtilSecretary.secretaryGooglePlayPending();
                    UiHelper.showDeliverPendingDialog(activity, secretDeveloperPayload);
                    // The early return skips the failure dialog and the onDeliverFailed report, so
                    // a pending delivery is not shown as a failure.
                    return;
                }
            }
            if (!silentCall) {
                UiHelper.showCreditsDeliverFailedDialog(activity);
            }
            onSubsProductDeliverFailed(response.getErrCode(), 0, response.getReason());
        }
    }

    /**
     * Used when the server rejects a credit purchase. An already-acknowledged purchase ends
     * quietly after the spinner is dismissed. Otherwise the purchase is consumed on Play so it is
     * no longer owned, and the invalid-purchase dialog appears whether the consume succeeds or
     * fails.
     */
    private void handleInvalidConsumablePurchaseAsync(Purchase purchase, String payload) {
        log("handleInvalidConsumablePurchaseAsync purchase = " + purchase);
        if (purchase.isAcknowledged()) {
            log("handleInvalidConsumablePurchaseAsync purchase had consumed");
            dismissLoadingDialog();
            return;
        }
        GooglePlayBillingTracker.INSTANCE.trackConsumeInvalidEvent();
        gpManager.consumePurchaseAsync(purchase, new GpConsumeListener() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                log("handleInvalidConsumablePurchaseAsync onConsumeSuccess");
                dismissLoadingDialog();
                UiHelper.showInvalidPurchaseDialog(activity);
            }

            @Override
            public void onConsumeFail(int resultCode, String message) {
                log("handleInvalidConsumablePurchaseAsync onConsumeFail errorCode = " + resultCode + ", debugMessage = " + message);
                dismissLoadingDialog();
                UiHelper.showInvalidPurchaseDialog(activity);
            }
        });
    }


    /**
     * Interprets verify-and-deliver or status replies for subscriptions. Order status 8, or error
     * 40400 on an unsuccessful reply, deletes the order, refreshes numbers and reports success
     * unless silent. Status 7 deletes the order and reports failure. Any other status asks for the
     * status once, then shows the retry dialog. In every case except 7 and 8, the local order is
     * kept for a later retry.
     */
    private void handleVerifyAndDeliverSubsProductResponse(DTGPSubsStatusResponse response, String developerPayload, String purchaseData, boolean isGetStatusCall, boolean silentCall) {
        if (response.isSuccess() && response.getData() != null) {
            int orderStatus = response.getData().getOrderStatus();
            log("handleVerifyAndDeliverSubsProductResponse orderStatus = " + orderStatus);
            // Example: verify returns status 3, so getSubsProductStatus runs; if that also returns
            // 3, isGetStatusCall is true and the retry dialog plus onDeliverFailed follow.
            if (orderStatus == 8) {
                BillingDaoHelper.deleteOrder(response.getData().getDeveloperPayload());
                BillingApiService.getPrivatePhoneNumbers();
                if (billingCallback != null && !silentCall) {
                    billingCallback.onDeliverSuccess();
                }
            } else if (orderStatus == 7) {
                // The order is deleted under the payload in the server data, not the local payload
                // argument.
                BillingDaoHelper.deleteOrder(response.getData().getDeveloperPayload());
                if (!silentCall) {
                    UiHelper.showDeliverFailedDialog(activity, developerPayload);
                }
                onSubsProductDeliverFailed(response.getErrCode(), orderStatus, response.getReason());
            } else {
                if (!isGetStatusCall) {
                    getSubsProductStatus(developerPayload, purchaseData, silentCall);
                } else {
                    showDeliverFailedDialog(silentCall, purchaseData, developerPayload);
                    onSubsProductDeliverFailed(response.getErrCode(), orderStatus, response.getReason());
                }
            }

            // The step is recorded as a success whenever the reply itself succeeded, including
            // status 7 and unknown statuses. The order outcome is reported separately through the
            // callback.
            if (isGetStatusCall) {
                setSupportDataWhenRequestSuccess(developerPayload, true, "gp_sub_get_status");
            } else {
                setSupportDataWhenRequestSuccess(developerPayload, true, "gp_sub_verify");
            }
        } else {
            // A failed reply with 40400 is handled like delivered status 8, because the code's log
            // treats that case as an active subscription.
            if (response.getErrCode() == 40400) {
                log("handleVerifyAndDeliverSubsProductResponse subscription status is active");
                BillingDaoHelper.deleteOrder(developerPayload);
                BillingApiService.getPrivatePhoneNumbers();
                if (billingCallback != null && !silentCall) {
                    billingCallback.onDeliverSuccess();
                }
            } else {
                log("handleVerifyAndDeliverSubsProductResponse deliver failed " + response.getErrCode());
                onSubsProductDeliverFailed(response.getErrCode(), 0, response.getReason());
                showDeliverFailedDialog(silentCall, purchaseData, developerPayload);

                if (isGetStatusCall) {
                    setSupportDataWhenRequestFailed(response.getErrCode(), response.getReason(), "gp_sub_get_status");
                } else {
                    setSupportDataWhenRequestFailed(response.getErrCode(), response.getReason(), "gp_sub_verify");
                }
            }
        }
    }

    /**
     * Outcome of server verification for credits. Result 1 saves the last paid amount for the
     * pending flow, then consumes and delivers. Every other result deletes the order and consumes
     * the purchase as invalid. Only result 0 is also recorded as a "gp_verify" failure; for
     * example, result 2 takes the invalid path without that record.
     */
    private void handleVerifyInAppProductResponse(DTGPVerifyPurchaseDataResponse response, Purchase purchase, String developerPayload, boolean silentCall) {
        GooglePlayBillingTracker.INSTANCE.trackGpInAppVerifyFinishEvent(response.getErrCode());
        if (response.getResult() == 0) {
            setSupportDataWhenRequestFailed(response.getErrCode(), response.getReason(), "gp_verify");
            GooglePlayBillingTracker.INSTANCE.trackVerifyInAppFailedEvent(response.getErrCode(), purchase.toString(), developerPayload);
        }
        if (response.getResult() == 1) {
            DTVirtualProduct product = BillingMgr.getInstance().getLastPayedProduct();
            // The amount is saved only when BillingMgr still holds the product with a positive
            // amount, which a purchase failure clears first.
            if (product != null && product.amount > 0) {
                SharedPreferencesUtilForPurchase.setGooglePlayLastPurchaseAmountForPending(product.amount);
            }
            handleConsumablePurchaseAsync(purchase, developerPayload, silentCall);
        } else {
            BillingDaoHelper.deleteOrder(developerPayload);
            handleInvalidConsumablePurchaseAsync(purchase, developerPayload);
        }
    }

    /**
     * Reflects the most recent connect or disconnect of any instance, because the flag is static.
     */
    public static boolean isBillingSupported() {
        return isBillingSupported;
    }

    /**
     * Depends on the sku type given to init, not on which create method started the order. All
     * success and failure bookkeeping branches on this value.
     */
    private boolean isSubsProduct() {
        return "subs".equals(mCurrentPurchaseSkuType);
    }

    /**
     * After a disconnect this returns false even though isSubscriptionSupported still holds its
     * earlier value.
     */
    public static boolean isSubsSupported() {
        return isBillingSupported && isSubscriptionSupported;
    }

    /**
     * Null text is dropped instead of being passed to the logger.
     */
    private void log(String text) {
        if (text != null) {
            TZLog.i(TAG, text);
        }
    }

    /**
     * Single exit for delivery failures from both the subscription path and the in-app path.
     * Nothing is reported once release() has cleared the callback.
     */
    private void onSubsProductDeliverFailed(int errorCode, int orderStatus, String errorReason) {
        if (billingCallback != null) {
            billingCallback.onDeliverFailed(errorCode, orderStatus, errorReason);
        }
    }

    /**
     * Loads ProductDetails for the given ids. On success, on the UI thread, it replaces the list,
     * rebuilds the map, appends new entries to the shared static list and reports them to the
     * callback. For "subs", skus already owned are removed from the available list. Both branches
     * stop the timeout timer.
     */
    private void queryProductDetails(String skuType, List<String> skuList) {
        gpManager.queryProductDetailsAsync(skuType, skuList, new GpQueryListener() {
            @Override
            public void onQuerySuccess(String type, final List<ProductDetails> skuDetailsList) {

                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("queryProductDetails onQuerySuccess list=" + skuDetailsList);
                        // The list is replaced even when mSkuList is empty. In that case the map
                        // stays empty and the callback is not called from here.
                        mSkuDetailsList = skuDetailsList;
                        mSkuDetailsMap.clear();
                        if (mSkuList != null && mSkuList.size() > 0) {
                            for (ProductDetails info : mSkuDetailsList) {
                                // contains() relies on ProductDetails equality, so entries already
                                // added by another instance or query are not added twice.
                                if (!productDetailsList.contains(info)) {
                                    productDetailsList.add(info);
                                }
                                mSkuDetailsMap.put(info.getProductId(), info);
                            }
                            if (billingCallback != null) {
                                availableSkuList.clear();
                                availableSkuList = mSkuList;
                                // Example: mSkuList is [a, b, c] and mPurchaseMap holds b, so the
                                // callback receives [a, c] along with details for all three ids.
                                if ("subs".equals(mCurrentPurchaseSkuType)) {
                                    if (mPurchaseMap != null && mPurchaseMap.size() > 0) {
                                        Set<String> purchasedSkuSet = mPurchaseMap.keySet();
                                        // The filter runs on a copy, so mSkuList keeps every id
                                        // for later queries and for purchase().
                                        List<String> availableSkuList = new ArrayList<>(mSkuList);
                                        Iterator<String> iterator = availableSkuList.iterator();
                                        while (iterator.hasNext()) {
                                            String s = iterator.next();
                                            if (purchasedSkuSet.contains(s)) {
                                                iterator.remove();
                                            }
                                        }
                                        GooglePlayBillingClient.this.availableSkuList = availableSkuList;
                                    }
                                }
                                billingCallback.onGetProductDetails(mSkuDetailsMap, availableSkuList);
                            }
                        }
                        // Stopping the timer here stops the timeout from also reporting null
                        // details after the real result has arrived.
                        stopBillingSupportTimer();
                    }
                });
            }

            @Override
            public void onQueryFail(int resultCode, String message) {
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("queryProductDetails onQueryFail errorCode = " + resultCode);
                        GooglePlayBillingTracker.INSTANCE.trackException("queryProductDetails errorCode = " + resultCode);
                        // A failure reaches the callback only while the initial load is pending.
                        // After the timeout has reported, a late failure stays silent.
                        if (billingSupportTimer != null) {
                            if (billingCallback != null) {
                                billingCallback.onGetProductDetails(null, null);
                            }
                        }
                        stopBillingSupportTimer();
                    }
                });
            }
        });
    }

    /**
     * Startup scan for owned purchases that were never finished. It runs on the listener's
     * callback thread with no UI hop and no timer involvement. Purchases in any state other than
     * PURCHASED, such as pending ones, are skipped.
     */
    private void queryPurchase(final String skuType) {
        gpManager.queryPurchasesAsync(skuType, new GpQueryPurchaseListener() {
            @Override
            public void onSuccess(String type, List<Purchase> purchases) {
                log("queryPurchases -> onQuerySuccess type=" + type);
                for (Purchase purchase : purchases) {
                    log("queryPurchases -> onQuerySuccess item=" + purchase);
                    // Each PURCHASED entry is handed to retryDeliverFailedPurchase, which ignores
                    // acknowledged purchases and resumes only those with a matching init-state
                    // order.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        retryDeliverFailedPurchase(skuType, purchase);
                    }
                }
            }

            @Override
            public void onFailed(int resultCode, String message) {
                log("queryPurchase onQueryFail, errorCode = " + resultCode);
            }
        });
    }

    /**
     * Used by init. It runs the same resume logic as queryPurchase, then, while the initial load
     * is pending, records subscription ownership and chains into the details query. A query
     * failure is only logged, so the pending timer ends the load with null details.
     */
    private void queryPurchaseAndProductDetails(final String skuType) {
        gpManager.queryPurchasesAsync(skuType, new GpQueryPurchaseListener() {
            @Override
            public void onSuccess(final String type, final List<Purchase> purchases) {
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("queryPurchases -> onQuerySuccess type=" + type);
                        for (Purchase purchase : purchases) {
                            log("queryPurchases -> onQuerySuccess item=" + purchase);
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                retryDeliverFailedPurchase(skuType, purchase);
                            }
                        }

                        // Once the timer has fired or been stopped, owned purchases are still
                        // resumed, but ownership is not recorded and details are not queried.
                        if (billingSupportTimer != null) {
                            if ("subs".equals(skuType)) {
                                // subscription purchase
                                mPurchaseMap.clear();
                                for (Purchase purchase : purchases) {
                                    // Only the first product id of each purchase becomes a key, so
                                    // the other products in a multi-product purchase are neither
                                    // excluded nor usable as an old sku.
                                    mPurchaseMap.put(purchase.getProducts().get(0), purchase);
                                }
                            }
                            // With no ids to look up, null details are reported at once and the
                            // timer is stopped instead of waiting out the timeout. If the client
                            // has been released, the timer keeps running.
                            if (mSkuList == null || mSkuList.isEmpty()) {
                                if (billingCallback != null) {
                                    billingCallback.onGetProductDetails(null, null);
                                    stopBillingSupportTimer();
                                }
                                return;
                            }
                            // Uses the sku type from the purchase query, which init passed in as
                            // mCurrentPurchaseSkuType.
                            GooglePlayBillingClient.this.queryProductDetails(skuType, mSkuList);
                        }
                    }
                });

            }

            // Nothing is reported to the callback here; see startBillingSupportTimer.
            @Override
            public void onFailed(int resultCode, String message) {
                log("queryPurchaseWithProductList onQueryFail errorCode = " + resultCode);
            }
        });
    }

    /**
     * Resumes an owned Play purchase that was never acknowledged by finding the local order
     * created for it. Matching uses the purchase's first product id against init-state orders. The
     * first match is marked purchased and sent silently into the in-app verify path or the
     * subscription acknowledge path. Without a match, nothing happens.
     */
    private void retryDeliverFailedPurchase(String skuType, Purchase purchase) {
        // For subscriptions, acknowledge runs only in acknowledgeSubsPurchasesAsync, so an
        // acknowledged purchase has already passed that step.
        if (purchase.isAcknowledged()) {
            log("queryPurchase onQuerySuccess, purchase isAcknowledged " + purchase.getProducts().get(0));
        } else {
            log("queryPurchase onQuerySuccess, purchase not isAcknowledged " + purchase.getProducts().get(0));
            // Only init-state orders are considered, which are orders created on the server whose
            // Play result was never recorded.
            ArrayList<BillingInfo> initStateOrderList = BillingDaoHelper.getAllInitStateOrder();
            for (BillingInfo billingInfo : initStateOrderList) {
                log("init state order = " + billingInfo);
                if (purchase.getProducts().get(0).equals(billingInfo.getProductId())) {
                    if (skuType.equals("inapp")) {
                        BillingDaoHelper.setOrderStatePurchased(billingInfo.getPaymentId(), purchase, false);
                        verifyInAppProduct(purchase, billingInfo.getPaymentId(), true);
                    } else if (skuType.equals("subs")) {
                        BillingDaoHelper.setOrderStatePurchased(billingInfo.getPaymentId(), purchase, true);
                        acknowledgeSubsPurchasesAsync(purchase, billingInfo.getPaymentId(), true);
                    }
                    // Only one order is resumed per purchase, even when several init-state orders
                    // share the product id.
                    break;
                }
            }
        }
    }


    /**
     * Writes the failing step and error into the most recent support record, a PrivatePhoneSupport
     * for subscriptions or a PurchaseCreditsSupport otherwise. When no such record exists, nothing
     * is written.
     */
    private void setSupportDataWhenRequestFailed(int errorCode, String errorReason, String step){
        if(isSubsProduct()){
            BaseSupport baseSupport = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
            if(baseSupport != null) {
                PrivatePhoneSupport supportData = (PrivatePhoneSupport) baseSupport;
                supportData.setStep(step);
                supportData.setPurchaseResult(errorCode);
                supportData.setErrorReason(errorReason);
            }

        }else {
            BaseSupport baseSupport = SupportManager.getInstance().getRecentItem(PurchaseCreditsSupport.class);
            if(baseSupport != null) {
                PurchaseCreditsSupport supportData = (PurchaseCreditsSupport) baseSupport;
                supportData.setStep(step);
                supportData.setErrorCode(errorCode);
                supportData.setErrorDes(errorReason);
            }
        }
    }

    /**
     * Writes the reached step and the order id into the most recent support record of the matching
     * kind. Only the credits record has a success flag, and only calls with isDeliverSuccess set
     * it.
     */
    private void setSupportDataWhenRequestSuccess(String developerPayload, boolean isDeliverSuccess, String step){
        if(isSubsProduct()){
            BaseSupport baseSupport = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
            if(baseSupport != null) {
                PrivatePhoneSupport supportData = (PrivatePhoneSupport) baseSupport;
                supportData.setStep(step);
                supportData.setDevelopPayload(developerPayload);
            }

        }else {
            BaseSupport baseSupport = SupportManager.getInstance().getRecentItem(PurchaseCreditsSupport.class);
            if(baseSupport != null) {
                PurchaseCreditsSupport supportData = (PurchaseCreditsSupport) baseSupport;
                supportData.setStep(step);
                supportData.setOrderId(developerPayload);
                // The flag is only ever set to true here, so a later failure step does not clear
                // it.
                if(isDeliverSuccess){
                    supportData.setPurchaseSuccess(true);
                }
            }
        }
    }

    /**
     * Offers a retry of subscription delivery with the same purchase JSON and payload. Silent
     * calls show nothing.
     */
    private void showDeliverFailedDialog(final boolean silentCall, final String purchaseData, final String developerPayload) {

        if (silentCall) {
            return;
        }
        UiHelper.showDeliverFailedDialogWithRetry(activity, developerPayload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a network, the spinner shows and verifyAndDeliverSubsProduct runs again as
                // a foreground call. Without one, the dialog reopens, so the user can keep
                // retrying until a network is available.
                if (ToolsForConnect.checkHasNetworkNoShowDialog(activity)) {
                    showLoadingDialog();
                    verifyAndDeliverSubsProduct(purchaseData, developerPayload, false);
                } else {
                    showDeliverFailedDialog(false, purchaseData, developerPayload);
                    UiHelper.showNetworkErrorToast();
                }
            }
        });
    }

    private void showLoadingDialog() {
        if (activity instanceof DTActivity) {
            ((DTActivity) activity).showLoading();
        }
    }

    /**
     * Starts the timeout for the initial details load. If it fires first, the callback receives
     * null details and the timer clears itself, which also turns off the late-result branches that
     * check billingSupportTimer.
     */
    private void startBillingSupportTimer() {
        // Any previous timer is stopped first, so a repeated init leaves only one timeout pending.
        stopBillingSupportTimer();
        billingSupportTimer = new DTTimer(BILLING_SUPPORT_TIME_OUT, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                log("startBillingSupportTimer, time out. show directly.");
                if (billingCallback != null) {
                    billingCallback.onGetProductDetails(null, null);
                }
                // Clears the field after the callback so that code checking billingSupportTimer
                // sees the load as finished.
                stopBillingSupportTimer();
            }
        });
        billingSupportTimer.start();
    }


    private void stopBillingSupportTimer() {
        if (billingSupportTimer != null) {
            billingSupportTimer.stop();
            // The null value is the signal that the initial load has ended;
            // queryPurchaseAndProductDetails and the details-failure branch test for it.
            billingSupportTimer = null;
        }
    }

    /**
     * Sends a subscription purchase's original JSON and payload to the server to verify and
     * deliver, then passes the reply to handleVerifyAndDeliverSubsProductResponse as a first call.
     * A transport failure reports onDeliverFailed with -100 and offers the retry dialog unless
     * silent.
     */
    private void verifyAndDeliverSubsProduct(final String purchaseData, final String developerPayload, final boolean silentCall) {
        log("verifyAndDeliverSubsProduct");
        // Empty purchase data stops the flow with only a tracked exception. The callback is not
        // told, and the order stays in the purchased state.
        if (TextUtils.isEmpty(purchaseData)) {
            log("verifyAndDeliverSubsProduct purchaseData is empty");
            dismissLoadingDialog();
            GooglePlayBillingTracker.INSTANCE.trackException("verifyAndDeliverSubsProduct - purchaseData is null");
            return;
        }
        BillingApiService.verifyAndDeliverSubsProduct(purchaseData, developerPayload, new DtRequestCallBack<DTGPSubsStatusResponse>() {
            @Override
            public void onRequestFailed(DtRequestFailedReason requestFailedReason) {
                log("verifyAndDeliverSubsProduct onRequestFailed " + requestFailedReason);
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingCallback != null) {
                            // Reported straight to the callback rather than through
                            // onSubsProductDeliverFailed, with the same arguments.
                            billingCallback.onDeliverFailed(ERROR_CODE_REQUEST_FAILED, 0, requestFailedReason.getReason());
                        }
                        dismissLoadingDialog();
                        showDeliverFailedDialog(silentCall, purchaseData, developerPayload);
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPSubsStatusResponse response) {
                log("verifyAndDeliverSubsProduct onRequestSuccessful response = " + response);
                dismissLoadingDialog();
                handleVerifyAndDeliverSubsProductResponse(response, developerPayload, purchaseData, false, silentCall);
            }
        });
    }

    /**
     * First server step for a credit purchase. On a transport failure the order stays in the
     * purchased state, so retryDeliverFailedInAppOrder verifies it again later. A successful reply
     * goes to handleVerifyInAppProductResponse, which consumes and delivers it or handles it as
     * invalid.
     */
    private void verifyInAppProduct(final Purchase purchase, final String developerPayload, final boolean silentCall) {
        log("verifyInAppProduct purchase = " + purchase.getOrderId());
        showLoadingDialog();
        BillingApiService.verifyInAppProduct(purchase, developerPayload, new DtRequestCallBack<DTGPVerifyPurchaseDataResponse>() {
            @Override
            public void onRequestFailed(DtRequestFailedReason requestFailedReason) {
                log("verifyInAppProduct onRequestFailed requestFailedReason = " + requestFailedReason);
                GooglePlayBillingTracker.INSTANCE.trackGpInAppVerifyFinishEvent(ERROR_CODE_REQUEST_FAILED);
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // This dialog is shown even when silentCall is true, because the silent
                        // flag is not checked on this branch.
                        UiHelper.showConsumePurchaseFailedDialog(activity);
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPVerifyPurchaseDataResponse response) {
                log("verifyInAppProduct onRequestSuccessful response = " + response);
                handleVerifyInAppProductResponse(response, purchase, developerPayload, silentCall);
            }
        });
    }

    /**
     * Connects without an activity or callback to learn whether billing and subscriptions are
     * supported, then resumes owned but unfinished purchases. Subscriptions are scanned before
     * in-app purchases, on the disk IO executor. The resumed flows run with silentCall true.
     */
    public void checkGPBillingSupportAndQueryPurchase(Context context) {
        gpManager = new GPManager.Builder(context)
                .setGpServiceConnectListener(new GpServiceConnectListener() {
                    @Override
                    public void onServiceConnectFinish(boolean success, int resultCode, String message) {
                        if (success) {
                            log("checkGPBillingSupportAndQueryPurchase onServiceConnectSuccess");
                            isBillingSupported = true;
                            // gpManager is the field assigned by this builder; the connect
                            // callback reads it to ask about subscription support.
                            isSubscriptionSupported = gpManager.isSubsSupported();
                            AppExecutors.Companion.getInstance().getDiskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    queryPurchase("subs");
                                    queryPurchase("inapp");
                                }
                            });
                        } else {
                            log("checkGPBillingSupportAndQueryPurchase onServiceConnectFail responseCode = " + resultCode);
                        }
                    }

                    @Override
                    public void onServiceDisConnect() {
                        log("checkGPBillingSupportAndQueryPurchase onServiceDisConnect");
                        // Only the billing flag is cleared on disconnect; isSubscriptionSupported
                        // keeps its last value.
                        isBillingSupported = false;
                    }
                }).build();
    }

    /**
     * Starts a credits purchase: records the sku and product id, sets the tracking label and asks
     * the server for an order, whose reply continues in handleCreateOrderResponse. mOldSku and
     * mIsAdGuidePurchase are not touched here, so they keep whatever the last subscription order
     * set.
     */
    public void createInAppOrder(CreateInAppOrderParams orderParams) {
        mCurrentPurchaseSku = orderParams.getSku();
        mCurrentPurchaseProductId = orderParams.getProductId();
        mCurrentPurchaseSkuDetails = getSkuDetails(orderParams.getSku());
        mCurrentPurchaseType = "purchase_credits";
        // Returns before the spinner appears and before any server call, so the caller gets no
        // callback or toast when details are missing.
        if(mCurrentPurchaseSkuDetails == null){
            log("createInAppOrder currentSkuDetails == null");
            return;
        }
        log("createInAppOrder params = " + orderParams);
        showLoadingDialog();
        BillingApiService.createInAppOrder(orderParams, new DtRequestCallBack<DTGPCreateInAppOrderResponse>() {

            @Override
            public void onRequestFailed(DtRequestFailedReason requestFailedReason) {
                log("createInAppOrder onRequestFailed " + requestFailedReason);
                PaymentTracker.INSTANCE.trackCreateOrderFinishEvent(mCurrentPurchaseProductId, TrackingEvents.googlePay, ERROR_CODE_REQUEST_FAILED,requestFailedReason.getReason(),mCurrentPurchaseType);
                final Activity tempActivity = activity;
                if (tempActivity == null) {
                    return;
                }
                tempActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        UiHelper.showOrderCreateFailedToast();
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPCreateInAppOrderResponse response) {
                log("createInAppOrder onRequestSuccessful response = " + response);
                dismissLoadingDialog();
                handleCreateOrderResponse(response.result, response.developerPayload, response.errCode, response.reason, response.maxQuota, response.usedQuota);
            }
        });
    }

    /**
     * Package orders send the ad-attribution buy events with a fixed value of 1 before the order
     * is created. A NumberFormatException from them is only printed, so the order still goes
     * ahead.
     */
    public void createPackageSubsOrder(final CreateSubscriptionOrderParams params) {
        mCurrentPurchaseType = "purchase_package_product";
        try {
            AFEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.PACKAGE, EventPaymentType.GOOGLE_PLAY, 1, params.getSku());
            FBEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.PACKAGE, EventPaymentType.GOOGLE_PLAY, 1, params.getSku());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // From here on the flow is the same as for a subscription, including the
        // mCurrentPurchaseSkuType check.
        createSubsOrder(params);
    }

    /**
     * The ad events carry the USD price parsed from the params. A price that is not numeric, such
     * as "abc", throws in the first parse, so neither event is sent, but the order is still
     * created.
     */
    public void createSubscriptionOrder(CreateSubscriptionOrderParams params) {
        mCurrentPurchaseType = "purchase_private_number";
        try {
            AFEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.PHONE_NUMBER, EventPaymentType.GOOGLE_PLAY, Double.parseDouble(params.getUsdPrice()), params.getSku());
            FBEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.PHONE_NUMBER, EventPaymentType.GOOGLE_PLAY, Double.parseDouble(params.getUsdPrice()), params.getSku());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        createSubsOrder(params);
    }

    /**
     * Returns the live list, which may be mSkuList itself, so changes made by the caller affect
     * this client.
     */
    public List<String> getAvailableSkuList() {
        return availableSkuList;
    }

    /**
     * Returns the live map. purchase() reads old purchase tokens from it.
     */
    public Map<String, Purchase> getPurchaseMap() {
        return mPurchaseMap;
    }

    /**
     * Null until a details query has succeeded for this instance, and null for skus the query did
     * not return.
     */
    public ProductDetails getSkuDetails(String sku) {
        return mSkuDetailsMap.get(sku);
    }


    /**
     * Attaches the activity and callback, starts the timeout and connects. On success it sets the
     * support flags, notifies the callback, starts a subscription history query unless one is
     * running, and loads purchases and details only when none are cached. On failure with nothing
     * cached, it reports null details right away.
     */
    public void init(final Activity activity, final String skuType, @Nullable final List<String> skuList, @NonNull final BillingCallBack billingCallback) {
        this.activity = activity;
        mCurrentPurchaseSkuType = skuType;
        mSkuList = skuList;
        this.billingCallback = billingCallback;
        log("init skuType = " + skuType + ",skuList = " + mSkuList);
        // The timer starts before connecting, so the 5 seconds cover the connection as well as
        // both queries.
        startBillingSupportTimer();
        gpManager = new GPManager.Builder(activity)
                .setGpServiceConnectListener(new GpServiceConnectListener() {
                    @Override
                    public void onServiceConnectFinish(final boolean success, final int resultCode, final String message) {
                        // Here activity is init's parameter, which shadows the field, so clearing
                        // the field in release() does not make this check return.
                        final Activity tempActivity = activity;
                        if (tempActivity == null) {
                            return;
                        }
                        tempActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    log("onServiceConnectSuccess");
                                    isGpServiceConnected = true;
                                    isBillingSupported = true;
                                    isSubscriptionSupported = gpManager.isSubsSupported();
                                    billingCallback.onServiceConnected();
                                    // History is always queried for "subs", whatever sku type was
                                    // passed to init.
                                    if(!isQueryingPurchaseHistory){
                                        GPManager gpManager = GooglePlayBillingClient.this.gpManager;
                                        if(gpManager != null){
                                            queryPurchaseHistoryAsync("subs", gpManager);
                                        }
                                    }
                                    // A second init on an instance that already has details only
                                    // reconnects; it does not report details again, and the timer
                                    // is stopped only by its own timeout.
                                    if (mSkuDetailsMap.isEmpty()) {
                                        queryPurchaseAndProductDetails(skuType);
                                    }
                                } else {
                                    log("onServiceConnectFail responseCode = " + resultCode + ", debugMessage = " + message);
                                    isGpServiceConnected = false;
                                    isQueryingPurchaseHistory = false;
                                    // Only a client with no cached details reports null details
                                    // immediately; a client that already has details stays silent.
                                    if(GooglePlayBillingClient.this.mSkuDetailsMap.isEmpty()){
                                        //若拿不到商品信息，不必等到耗时5秒，直接第一时间显示内购UI
                                        billingCallback.onGetProductDetails(null,null);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onServiceDisConnect() {
                        final Activity temp = activity;
                        if (temp == null) {
                            return;
                        }
                        temp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                log("onServiceDisConnect");
                                isBillingSupported = false;
                                isGpServiceConnected = false;
                            }
                        });
                    }
                })
                .build();

    }

    /**
     * Launches the Play purchase flow for sku with the user id, mDeveloperPayload, the
     * personalized-offer flag and the current sku type. Results arrive in gpPurchaseListener. It
     * expects mDeveloperPayload to come from a server order created just before, as
     * handleCreateOrderResponse does.
     */
    public void purchase(Activity activity, String sku, String oldSku) {
        ProductDetails skuDetails = null;
        // 取列表中最后一个匹配的商品
        for (ProductDetails temp : mSkuDetailsList) {
            if (sku.equals(temp.getProductId())) {
                skuDetails = temp;
            }
        }
        // A sku missing from the last details list ends the flow after only hiding the spinner.
        // The server order already inserted stays in the initial state.
        if (skuDetails == null) {
            log("purchase skuDetails = null");
            dismissLoadingDialog();
            return;
        }
        log("purchase sku = " + sku + ", oldSku = " + oldSku + ", prorationMode = " + mProrationMode);
        GooglePlayBillingTracker.INSTANCE.trackGpLaunchAppEvent(mCurrentPurchaseProductId,mCurrentPurchaseType);
        // Whether the offer is personalized is decided by GooglePlayBillingLib and passed straight
        // through to Play.
        boolean personalized = GooglePlayBillingLib.INSTANCE.isOfferPersonalized();
        // With no old sku, no old purchase token is passed; with one, Play is asked to replace the
        // existing subscription.
        if (TextUtils.isEmpty(oldSku)) {
            gpManager.purchase(activity, DtAppInfo.getInstance().getUserIdValue(), mDeveloperPayload, personalized, mCurrentPurchaseSkuType, skuDetails, 0, null, 0, gpPurchaseListener);
        } else {
            String oldPurchaseToken = "";
            // When the old sku is not in mPurchaseMap, an empty token is passed and the
            // replacement is still attempted.
            if (getPurchaseMap() != null && getPurchaseMap().containsKey(oldSku)) {
                oldPurchaseToken = getPurchaseMap().get(oldSku).getPurchaseToken();
            }
            // Example: mProrationMode 0 from params leads to the call that passes 3, and any other
            // value is passed unchanged.
            if (mProrationMode != 0) {
                gpManager.purchase(activity, DtAppInfo.getInstance().getUserIdValue(), mDeveloperPayload, personalized, mCurrentPurchaseSkuType, skuDetails, 0, oldPurchaseToken, mProrationMode, gpPurchaseListener);

            } else {
                gpManager.purchase(activity, DtAppInfo.getInstance().getUserIdValue(), mDeveloperPayload, personalized, mCurrentPurchaseSkuType, skuDetails, 0, oldPurchaseToken, 3, gpPurchaseListener);
            }
        }

        // The begin-checkout event is logged right after launch, not after the purchase completes.
        if (mIsAdGuidePurchase && BillingMgr.getInstance().getLastPayedProduct() != null){
            FirebaseTracker.INSTANCE.logBeginCheckout(skuDetails.getProductId(),String.valueOf(BillingMgr.getInstance().getLastPayedProduct().price));
        }
    }

    /**
     * Starts a subscription order without ad-attribution events and without changing
     * mCurrentPurchaseType.
     */
    public void purchaseProduct(CreateSubscriptionOrderParams params) {
        createSubsOrder(params);
    }

    /**
     * Queries the subscription purchase history once at a time. A non-null result replaces the
     * shared static history list. A non-empty result also saves a has-subscription flag and the
     * first product id of each purchase; for example, purchases of x and y save ["x", "y"].
     */
    public void queryPurchaseHistoryAsync(String skuType, GPManager gpManager) {
        if (gpManager == null) {
            log("queryPurchaseHistoryAsync gpManager is null");
            isQueryingPurchaseHistory = false;
            return;
        }

        // A second call while a query is running is dropped, not queued, so its skuType is
        // ignored.
        if(isQueryingPurchaseHistory){
            log("queryPurchaseHistoryAsync already in progress, skip");
            return;
        }
        isQueryingPurchaseHistory = true;

        gpManager.queryPurchasesHistoryAsync(skuType, new GpQueryPurchaseHistoryListener() {
            @Override
            public void onSuccess(final String skuType, @Nullable final List<Purchase> purchases) {
                log("queryPurchaseHistory success list=" + purchases);
                searchHistorySuccess = true;
                isQueryingPurchaseHistory = false;
                List<String> historyList = new ArrayList<>();
                // A null list leaves the static history and preferences unchanged, though
                // searchHistorySuccess is still set.
                if (purchases != null) {
                    subscriptionPurchaseHistoryList.clear();
                    subscriptionPurchaseHistoryList.addAll(purchases);
                    // An empty list clears the static history but leaves the saved flag and
                    // product ids from earlier queries.
                    if (!subscriptionPurchaseHistoryList.isEmpty()) {
                        SharedPreferencesUtil.saveHasSubscription(true);
                        for (Purchase purchase : purchases) {
                            historyList.add(purchase.getProducts().get(0));
                        }
                        SharedPreferencesUtil.saveHistoryProductArray("googlehistoryProductidList", historyList);
                    }
                }
            }

            @Override
            public void onFailed(int resultCode, String message) {
                log("queryPurchaseHistory failed errorCode=" + resultCode + " errorMsg=" + message);
                // On failure the static history keeps its previous contents.
                isQueryingPurchaseHistory = false;
            }
        });
    }

    /**
     * Ends the Play connection and detaches the activity and callback, so later async results skip
     * their UI work and callbacks. The details timer is not stopped here; if it fires, it finds no
     * callback.
     */
    public void release() {
        log("release " + this);
        endConnection();
        activity = null;
        billingCallback = null;
    }

    /**
     * Resumes credit orders that the local store still holds. Purchased-state orders restart at
     * verification, which leads to consume and deliver; consumed-state orders skip straight to
     * delivery. Nothing runs until gpManager exists, so one of the connect methods must be called
     * first.
     */
    public synchronized void retryDeliverFailedInAppOrder(boolean silentCall) {
        if (gpManager != null) {
            List<BillingInfo> purchasedOrders = BillingDaoHelper.getPurchasedStateOrders(false);
            List<BillingInfo> consumedOrders = BillingDaoHelper.getConsumedStateOrders(false);
            // The retry is tracked and the label set only when at least one order is waiting, so
            // an empty store leaves mCurrentPurchaseType unchanged.
            if(purchasedOrders.size() > 0 || consumedOrders.size() > 0){
                GooglePlayBillingTracker.INSTANCE.trackGpInAppRetryDeliverEvent();//检测到有可以补单的情况，发送统计出来
                mCurrentPurchaseType = "purchase_credits";
            }
            // Each order is rebuilt into a Purchase from its stored JSON and signature; a missing
            // signature becomes an empty string. Orders with no stored JSON are skipped.
            for (BillingInfo purchasedOrder : purchasedOrders) {
                log("retryDeliverFailedInAppOrder, purchasedOrders = " + purchasedOrder);
                String originalJson = purchasedOrder.getPaymentInfo();
                String developerPayload = purchasedOrder.getPaymentId();
                if (TextUtils.isEmpty(originalJson)) {
                    continue;
                }
                String signature = purchasedOrder.getSignature();
                if (TextUtils.isEmpty(signature)) {
                    signature = "";
                }
                try {
                    Purchase purchase = new Purchase(originalJson, signature);
                    verifyInAppProduct(purchase, developerPayload, silentCall);
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("retryDeliverFailedInAppOrder create purchase failed", e);
                    GooglePlayBillingTracker.INSTANCE.trackException("retryDeliverFailedInAppOrder - JSONException " + e.getMessage());
                }
            }

            // These orders were already consumed, so going through verify again would try to
            // consume a purchase Play no longer holds.
            for (BillingInfo consumedOrder : consumedOrders) {
                log("retryDeliverFailedInAppOrder, consumedOrder = " + consumedOrder);
                String originalJson = consumedOrder.getPaymentInfo();
                String developerPayload = consumedOrder.getPaymentId();
                if (TextUtils.isEmpty(originalJson)) {
                    continue;
                }
                String signature = consumedOrder.getSignature();
                if (TextUtils.isEmpty(signature)) {
                    signature = "";
                }
                try {
                    Purchase purchase = new Purchase(originalJson, signature);
                    deliverInAppProduct(purchase, developerPayload, silentCall);
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("retryDeliverFailedInAppOrder create purchase failed", e);
                    GooglePlayBillingTracker.INSTANCE.trackException("retryDeliverFailedInAppOrder - JSONException " + e.getMessage());
                }
            }
        }
    }

    /**
     * Public entry for resuming subscription orders in the purchased state. With no such order it
     * returns before touching gpManager. Without a manager it attaches the activity, connects, and
     * retries only if the connection succeeds; a failed connection is only logged.
     */
    public synchronized void retryDeliverFailedSubsOrder(final Activity activity, final boolean silentCall) {
        final List<BillingInfo> orderList = BillingDaoHelper.getPurchasedStateOrders(true);
        // Returning here means an empty store never creates a connection.
        if (orderList.size() == 0) {
            return;
        }
        for (BillingInfo order : orderList) {
            log("retryDeliverFailedSubsOrder order = " + order);
        }
        // The activity is attached only when this method builds the manager itself; otherwise the
        // activity from init stays.
        if (gpManager == null) {
            this.activity = activity;
            gpManager = new GPManager.Builder(activity)
                    .setGpServiceConnectListener(new GpServiceConnectListener() {
                        @Override
                        public void onServiceConnectFinish(boolean success, int resultCode, String message) {
                            if (success) {
                                // The order list read before connecting is used as-is, so orders
                                // added in the meantime wait for the next call.
                                retryDeliverFailedSubsOrder(orderList, silentCall);
                            } else {
                                log("retryDeliverFailedSubsOrder onServiceConnectFinish failed");
                            }
                        }

                        @Override
                        public void onServiceDisConnect() {

                        }
                    }).build();
        } else {
            retryDeliverFailedSubsOrder(orderList, silentCall);
        }
    }

    /**
     * Logs at error level and only when there is an exception, appending its message to content.
     */
    private void log(String content, Exception exception) {
        if (exception != null) {
            TZLog.e("GPBillingManagerNew", content + "exception = " + exception.getMessage());
        }
    }


    /**
     * Sends each stored subscription order that has purchase JSON through acknowledge and then
     * verify-and-deliver. Orders without JSON are skipped without tracking. The label is set
     * inside the loop, before each acknowledge call.
     */
    private void retryDeliverFailedSubsOrder(List<BillingInfo> orderList, boolean silentCall) {
        log("retryDeliverFailedSubsOrder silentCall = " + silentCall);
        for (BillingInfo order : orderList) {
            String originalJson = order.getPaymentInfo();
            String developerPayload = order.getPaymentId();
            if (!TextUtils.isEmpty(originalJson)) {
                GooglePlayBillingTracker.INSTANCE.trackGpSubsRetryDeliverEvent();
                try {
                    // The signature is not read here; the Purchase is rebuilt from the JSON with
                    // an empty signature.
                    final Purchase purchase = new Purchase(originalJson, "");
                    mCurrentPurchaseType = "purchase_private_number";
                    acknowledgeSubsPurchasesAsync(purchase, developerPayload, silentCall);
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("retryDeliverFailedSubsOrder create purchase failed", e);
                    GooglePlayBillingTracker.INSTANCE.trackException("retryDeliverFailedSubsOrder - JSONException " + e.getMessage());
                }
            }
        }
    }
}
