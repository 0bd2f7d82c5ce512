/*
 * Shows the credit products a user can buy and runs the Google Play purchase for the one they tap.
 * onCreate registers broadcast receivers and UiEventDispatcher listeners and shows a loading view.
 * It then uses the product list cached in BillingMgr, or asks TpClient for one. A successful
 * response (event 1296) is stored in mProductListInfo and posted to mHandler as
 * REFRESH_PRODUCT_LIST. showProductInfo then starts gpBillingManager with the Google Play ids, and
 * its onGetProductDetails callback fills the list adapter. A tap checks the purchase quota,
 * refreshing it first if needed, before onClickGooglePlay creates the order. The delivery result
 * comes back as a GooglePayResponseEvent on the EventBus.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import app.analytics3.PhoneNumberBuyTracker;
import app.billing.BillingMgr;
import app.billing.CouponDb;
import app.billing.GooglePlayPurchaseQuota;
import app.billing.PurchaseQuota;
import app.checkin.net.CouponManager;
import app.dialog.CustomDialog;
import app.security.json.VirtualProductHandler;
import app.stats.AdTypeNames;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.tracking.AdsEventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.core.app.im.adapter.CreditsProductListAdapter;
import me.core.app.im.antifraud.AntiFraudMgr;
import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.core.app.im.datatype.DTGetCouponListCmd;
import me.core.app.im.event.GooglePayResponseEvent;
import me.core.app.im.googleplay.BillingBCUtilKt;
import me.core.app.im.googleplay.GooglePlayBillingCallBack;
import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.googleplay.api.CreateInAppOrderParams;
import me.core.app.im.googleplay.utils.UiHelper;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.EventPaymentType;
import me.core.app.im.phonenumberadbuy.event.EventProductType;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.PaymentTracker;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsPresenter;
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsView;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForEmail;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class PurchaseActivity extends DTActivity implements View.OnClickListener, UiEventListener {
    /**
     * Log tag, also used as the GA screen name and as the category of click actions.
     */
    public static String tag = "PurchaseActivity";
    /**
     * Set to START in onStart and to DESTROY in onDestroy. The gift handler case checks it before
     * showing the not-paid dialog.
     */
    private int activityStatus = START;
    /**
     * Last product list response with error code 0. It is set only in handleGetVirtualProductList
     * and read by getGpProductId, showProductInfo and showProductList.
     */
    private DTGetVirtualProductListResponse mProductListInfo = null;
    private DTCouponType m_couponType = null;
    /**
     * Holds the id of the last usable coupon applied in onClickGooglePlay. It stays -1 until then.
     */
    private int couponId = -1;
    private NativeAdBannerView mAdBannerView;
    /**
     * Points to this activity from onCreate until onDestroy nulls it. The quota callback checks it
     * for null before dismissing the waiting dialog.
     */
    private DTActivity mActivity;
    private LinearLayout backBtn;
    private LinearLayout helpBtn;
    private LinearLayout productLayout;
    private LinearLayout loadingLayout;
    private LinearLayout listLayout;

    private TextView myBalanceText;
    private ListView listview;
    private CreditsProductListAdapter adapter;
    /**
     * Read from the "isShowlittleVirtualGoods" extra in onCreate; false when the extra is absent.
     */
    private boolean isShowlittleVirtualGoods = false;
    /**
     * FORM_PAGE value that makes onCreate log a low-balance local-push click.
     */
    public final static int FORM_PAGE_CREDITS_LOW_BALANCE_REMINDER_LOCAL_PUSH = 111;

    /**
     * One-shot 10-second timer built in onCreate. When it fires it clears isRequestProduct.
     * onDestroy stops it and sets it to null.
     */
    private DTTimer mRequestProductTimer;

    public final static String TAG_SECRETARY = "secretary_watch";
    /**
     * Value of the TAG_SECRETARY extra, only logged in onResume.
     */
    private String mSecretaryOper;


    /**
     * Set by performClickListView after its first automatic click, so the list is clicked by code
     * at most once per activity instance.
     */
    boolean hasAutoShowDialog;

    public final static String TAG_SECRETARY_AD = "secretary_watch_ad";
    public final static String TAG_SECRETARY_VEDIO = "secretary_watch_vedio";
    /**
     * What-codes for mHandler messages; only the codes with a case in its switch cause any work.
     */
    private final int REFRESH_GET_MY_BALANCE = 3;
    private final int REFRESH_MY_BALANCE = 5;
    private final int REFRESH_PRODUCT_LIST = 6;
    private final int REFRESH_LIST_BG = 62;
    private final int ERROR_TIMEOUT = 7;
    private final int ERROR_INVALID_RECEIPT = 8;
    private final int ACCOUTN_INFO = 12;
    private final int REFRESH_BANNER_OFFER_ITEM = 13;
    private final int RESPONSE_QUERY_MADE_CALL = 15;
    private final int RESPONSE_QUERY_PURCHASED_CREDITS = 16;
    private final int EXCEEDQUOTA = 17;

    /**
     * Intent extra key read in onCreate; its value is compared with
     * FORM_PAGE_CREDITS_LOW_BALANCE_REMINDER_LOCAL_PUSH.
     */
    public static final String FORM_PAGE = "from_page";
    /**
     * Gift extras read by promptUserHasReceiveGift. The gift dialog appears only when both are
     * present.
     */
    public static final String INTENT_EXTRA_CREDIT_COUNT = "credits";
    public static final String INTENT_EXTRA_GIFT_SENDER_NAME = "name";
    public static final String INTENT_AD_TYPE = "adType";
    public final static int START = 0;
    public final static int DESTROY = 1;
    /**
     * Boolean extra. When true, onDestroy does not release gpBillingManager.
     */
    public static final String EXTRA_FORM_PRIVATE_NUMBER_BUY = "extra_from_private_number_buy";
    /**
     * When true, onResume clears it and re-runs handleGetVirtualProductList on the list cached in
     * BillingMgr.
     */
    private boolean mNeedRefreshProductList = false;
    /**
     * Guards against sending a second product list request while one is pending. It is cleared by
     * the 1296 response or by mRequestProductTimer.
     */
    private boolean isRequestProduct = false;
    /**
     * Set by queryPurchaseCreditFromServer. The 2133 response reads it to decide whether to open
     * the gift flow and dismiss the waiting dialog.
     */
    private boolean isQueryPurchaseFromGift = false;
    /**
     * Request code (112) checked in onActivityResult to hand a help link to ToolsForAll.
     */
    private static int Help_RequestCode = 112;

    /**
     * One billing client per activity. showProductInfo initialises it, onClickGooglePlay places
     * orders through it, and onDestroy releases it unless isFromPrivateNumberBuy is set.
     */
    private GooglePlayBillingClient gpBillingManager = new GooglePlayBillingClient();

    /**
     * JSON action from the intent. It is copied into tempJsonAction, and from there into the
     * order, only for products worth at least intentCredit.
     */
    private String intentJsonAction;
    /**
     * Chosen on each list tap: either intentJsonAction or null. onClickGooglePlay passes it to
     * CreateInAppOrderParams.
     */
    private String tempJsonAction;
    /**
     * Minimum product amount from the INTENT_MIN_CREDIT extra. The default 0 means no JSON action
     * is ever attached.
     */
    private int intentCredit;
    public static final String INTENT_JSON_ACTION = "jsonAction";
    public static final String INTENT_MIN_CREDIT = "Credit";

    /**
     * Created once by getGeoCountryCode and removed from GoogleApiLocationHelper in onDestroy.
     */
    private GoogleApiLocationHelper.LocationHelperListener mLocationHelpListener;
    private ViewGroup mRemoveAdView;
    private ImageView mImgRemoveClose;
    /**
     * Request code 0x1000 (4096). onActivityResult treats RESULT_OK for it as a paid package and
     * tells the presenter.
     */
    public final static int REQUEST_CODE_PACKAGE_PURCHASE = 0x1000;
    private USFreeNumberAndRemoveAdsPresenter usFreeNumberAndRemoveAdsPresenter;

    /**
     * Must run after setContentView, because it looks up views in that layout. setMyBalanceText
     * needs myBalanceText to be found already.
     */
    private void initView() {
        backBtn = (LinearLayout) findViewById(R.id.get_credits_back);
        productLayout = (LinearLayout) this.findViewById(R.id.get_credits_product);
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
        listLayout = (LinearLayout) this.findViewById(R.id.list_layout);
        listview = (ListView) this.findViewById(R.id.product_list);
        myBalanceText = (TextView) findViewById(R.id.public_credit_my_balance);
        setMyBalanceText();
    }

    /**
     * Reads the product and coupon before any async step, so the quota callback purchases what was
     * tapped even if the adapter changes later. With no network it only clears the row highlight
     * after 300 ms.
     */
    private void listOnitemClickGooglePlay(int position) {
        TZLog.i(tag, "listOnitemClickGooglePlay, position:" + position);
        DTVirtualProduct productItem = adapter.getItem(position);
        DTCouponType couponType = adapter.getCoupon();
        boolean isNetworkUsable = ToolsForConnect.CheckNetworkStatusForLogined(this);
        if (isNetworkUsable) {
            GaTracker.getInstance().sendEvent("gp_billing", "gp_inapp_click_gp", null, 0L);
            // An expired quota is refreshed before buying. checkAndPurchaseUsingGooglePlay runs
            // only when the refresh reports success; on failure the dialog just closes.
            if (GooglePlayPurchaseQuota.getQuotaInstance().isQuotaExpired()) {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaExpired");
                // The callback is registered before requestIfExpired is called, so a quick reply
                // is not missed. It unregisters itself after the first result, so a later quota
                // refresh cannot start another purchase.
                GooglePlayPurchaseQuota.getQuotaInstance().setCallback(new PurchaseQuota.QuotaCallback() {
                    @Override
                    public void onResult(boolean isSuccessful) {
                        TZLog.d(tag, "onGetQuota isSuccessful = " + isSuccessful);
                        // mActivity is null after onDestroy, so a late quota result does not touch
                        // the dialog of a destroyed activity.
                        if (mActivity != null) mActivity.dismissWaitingDialog();
                        if (isSuccessful) {
                            checkAndPurchaseUsingGooglePlay(productItem, couponType);
                        }
                        GooglePlayPurchaseQuota.getQuotaInstance().setCallback(null);
                    }
                });
                mActivity.showWaitingDialog(Global.TimeOut, R.string.wait, new TimeoutCallback() {
                    @Override
                    public void onTimeout() {

                    }
                });
                GooglePlayPurchaseQuota.getQuotaInstance().requestIfExpired();
            } else {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaNotExpired");
                checkAndPurchaseUsingGooglePlay(productItem, couponType);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(REFRESH_LIST_BG, 300);
        }
    }

    /**
     * Returns without ordering when the product is null or when the billing client has no
     * ProductDetails for its Google Play id. It returns after a dialog when that product has no
     * one-time offer details, which is reported as an outdated Google Play app.
     */
    private void onClickGooglePlay(DTVirtualProduct productItem, DTCouponType couponType) {
        boolean isNetworkUsable = ToolsForConnect.CheckNetworkStatusForLogined(this);
        if (isNetworkUsable) {
            TZLog.i(tag, "listOnItemClickForGooglePlay");
            if (productItem == null)  {
                TZLog.i(tag, "productItem is null");
                return;
            }
            String gpProductId = getGpProductId(productItem);
            ProductDetails skuDetail = gpBillingManager.getSkuDetails(gpProductId);
            if (skuDetail == null) {
                TZLog.i(tag, "skuDetail is null");
                return;
            }
            if (skuDetail.getOneTimePurchaseOfferDetails() == null) {
                GaTracker.getInstance().sendEvent("gp_billing", "gp_inapp_gp_version_low", null, 0L);
                CustomDialog.createOneButtonDialog(mActivity,
                        mActivity.getString(R.string.info),
                        mActivity.getString(R.string.pay_google_play_app_version_low),
                        null,
                        mActivity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                TZLog.i(tag, "google play version too low");
                return;
            }
            // The product is recorded in BillingMgr before the order is created.
            BillingMgr.getInstance().setLastPayedProduct(productItem);
            String couponIdStr = null;
            // Only a usable coupon passes its id into the order. An expired coupon shows a toast,
            // and the purchase still goes ahead with couponIdStr null.
            if (couponType != null) {
                if (couponType.canUse()) {
                    couponId = couponType.getCouponId();
                    couponIdStr = String.valueOf(couponId);
                } else {
                    Toast.makeText(this, DTApplication.getInstance().getString(R.string.purchase_product_coupon_out_of_date), Toast.LENGTH_LONG).show();
                }
            }
            // The one-time offer JSON of the ProductDetails goes into the order parameters
            // together with both product ids and the JSON action picked on the tap.
            String skuOriginalJson = BillingBCUtilKt.getOneTimePurchaseOfferDetailOriginalJson(skuDetail);

            CreateInAppOrderParams params = new CreateInAppOrderParams(getGpProductId(productItem),
                    productItem.getProductId(), skuOriginalJson, couponIdStr, tempJsonAction);
            gpBillingManager.createInAppOrder(params);

            // Buy-order analytics are sent right after createInAppOrder is called, before any
            // purchase result, using the product's USD price and id.
            AFEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.CREDITS, EventPaymentType.GOOGLE_PLAY, productItem.priceUSD, productItem.getProductId());
            FBEventForAdBuy.getInstance().sendBuyOrderEvent(EventProductType.CREDITS, EventPaymentType.GOOGLE_PLAY, productItem.priceUSD, productItem.getProductId());
            PhoneNumberBuyTracker.INSTANCE.trackClickPurchaseCredit(productItem.getProductId());
        } else {
            mHandler.sendEmptyMessageDelayed(REFRESH_LIST_BG, 300);
        }
    }

    /**
     * Sends the same coupon command as resetCouponList, but with flag false.
     */
    private void getCouponList() {
        TZLog.i(tag, "getCouponList...start");
        DTGetCouponListCmd cmd = new DTGetCouponListCmd();
        cmd.flag = false;
        TpClient.getInstance().getCouponList(cmd);
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
    }

    /**
     * Reads DtAppInfo.getFontScale as the balance and raises negatives to 0. For example, -3.5
     * becomes 0 before ToolsForCallRate formats it.
     */
    private void setMyBalanceText() {
        float myBalance = DtAppInfo.getInstance().getFontScale();
        if (myBalance < 0f)
            myBalance = 0;
        TZLog.d(tag, "setMyBalanceText...myBalance=" + myBalance);
        String creStr = ToolsForCallRate.GetCreditStrForCallRate(myBalance);
        myBalanceText.setText(creStr);
    }

    /**
     * Same as launch(Context): opens this activity with no extras.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, PurchaseActivity.class);
        ctx.startActivity(intent);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, PurchaseActivity.class));
    }

    /**
     * Needs a logged-in network state and shows no dialog if it is missing. The ISO code is saved
     * in GooglePlayBillingClient.lastRequestISO before the request. The isRequestProduct guard
     * means that, for example, a location callback arriving 2 s after onCreate's request sends
     * nothing. A call after the 10 s timer fires can request again.
     */
    private void requestElraniaProductList() {
        boolean isNetworkUsable = ToolsForConnect.CheckNetworkStatusForLoginedNoDialog();
        if (isNetworkUsable) {
            TZLog.i(tag, "requestElraniaProductList ");
            if (!isRequestProduct) {
                GooglePlayBillingClient.lastRequestISO = DTSystemContext.getISOCode();
                TpClient.getInstance().getVirtualProductList(1);
                isRequestProduct = true;
                // The timer is null after onDestroy, so the check keeps a late call from crashing.
                if (mRequestProductTimer != null) {
                    mRequestProductTimer.start();
                }
            }
        }
    }

    private void resetCouponList() {
        TZLog.i(tag, "resetCouponList...start");
        DTGetCouponListCmd cmd = new DTGetCouponListCmd();
        cmd.flag = true;
        TpClient.getInstance().getCouponList(cmd);
    }

    /**
     * Selection -1 clears the highlighted row, and notifyDataSetInvalidated redraws it. Tap
     * failure paths post this after 300 ms, and onPause calls it directly.
     */
    private void refreshProductListBg() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Reuses the list cached in BillingMgr, so a later visit skips the server request.
     */
    private void checkProductList() {
        if (BillingMgr.getInstance().getVirtualProductListResponse() == null) {
            TZLog.i(tag, "checkProductList requestElraniaProductList");
            requestElraniaProductList();
        } else {
            TZLog.i(tag, "checkProductList handleGetVirtualProductList");
            handleGetVirtualProductList(BillingMgr.getInstance().getVirtualProductListResponse());
        }
    }

    /**
     * Linear scan of gpInAppProductList. If several entries share the product id, the last one
     * wins; with no match it returns "". It needs mProductListInfo to be loaded.
     */
    private String getGpProductId(DTVirtualProduct product) {
        String gpProductId = "";
        for (DTGPInAppProduct sku : mProductListInfo.gpInAppProductList) {
            if (product.getProductId().equals(sku.getProductId())) {
                gpProductId = sku.gpProductId;
            }
        }
        return gpProductId;
    }

    /**
     * A null response or one with a nonzero error code is ignored, so the loading view stays up. A
     * good response is cached in BillingMgr and drawn through the handler rather than directly.
     */
    private void handleGetVirtualProductList(DTGetVirtualProductListResponse productResponse) {
        if (productResponse != null) {
            TZLog.i(tag, "handleGetVirtualProductList, response:" + productResponse.toString());
            if (productResponse.getErrCode() == 0) {
                BillingMgr.getInstance().setVirtualProductListResponse(productResponse);
                mProductListInfo = productResponse;
                mHandler.sendEmptyMessage(REFRESH_PRODUCT_LIST);
            }
        }
    }

    /**
     * Handler built with no looper argument, so it uses the looper of the thread that builds the
     * activity. All list, balance and toast updates go through it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESPONSE_QUERY_MADE_CALL: {

                }
                break;
                // A user the server marks as having bought credits goes straight to
                // GiftCreditsActivity. Otherwise the not-paid dialog is shown, but only while
                // activityStatus is START.
                case RESPONSE_QUERY_PURCHASED_CREDITS: {
                    if (DtAppInfo.getInstance().isAuthorized()) {
                        Intent intent = new Intent(PurchaseActivity.this, GiftCreditsActivity.class);
                        startActivity(intent);
                    } else if (activityStatus == START) {
                        DialogUtil.ShowDialogForGiftNoPaid(PurchaseActivity.this);
                    }
                }
                break;
                case REFRESH_LIST_BG: {
                    refreshProductListBg();
                }
                break;
                // A list with selfProductList starts the Google Play lookup. A missing list, or
                // one without selfProductList, hides the loading, product and list layouts.
                case REFRESH_PRODUCT_LIST: {
                    if (mProductListInfo != null) {
                        if (mProductListInfo.selfProductList != null) {
                            showProductInfo();
                        } else {
                            if (mProductListInfo.paymentTypes == null) {
                                TZLog.i(tag, "REFRESH_PRODUCT_LIST...productResponse.getPaymentTypes()=null");
                            }
                            if (mProductListInfo.selfProductList == null) {
                                TZLog.i(tag, "REFRESH_PRODUCT_LIST...productResponse.getSelfProductList()=null");
                            }
                            goneLoadingAndProduct();
                        }
                    } else {
                        TZLog.i(tag, "REFRESH_PRODUCT_LIST...productResponse == null");
                        goneLoadingAndProduct();
                    }
                }
                break;
                case REFRESH_MY_BALANCE: {
                    setMyBalanceText();
                }
                break;
                case ERROR_TIMEOUT: {
                    String err = getString(R.string.more_get_credits_error_not_connect);
                    Toast.makeText(PurchaseActivity.this, err, Toast.LENGTH_LONG).show();
                }
                break;
                case ERROR_INVALID_RECEIPT: {
                    String err = getString(R.string.more_get_credits_error_invalid);
                    Toast.makeText(PurchaseActivity.this, err, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    private void goneLoadingAndProduct() {
        TZLog.i(tag, "goneLoadingAndProduct...");
        productLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
    }

    /**
     * Both the credit count and the sender name extras must be present for the received-gift
     * dialog. onNewIntent calls this again after replacing the intent.
     */
    private void promptUserHasReceiveGift() {
        Intent intent = getIntent();
        String creditCount = intent.getStringExtra(INTENT_EXTRA_CREDIT_COUNT);
        String displayName = intent.getStringExtra(INTENT_EXTRA_GIFT_SENDER_NAME);
        TZLog.d(tag, " creditCount=" + creditCount + " displayName=" + displayName);
        if ((creditCount != null) && (displayName != null)) {
            DialogUtil.showReceivedGiftDialog(PurchaseActivity.this, displayName, creditCount);
        }
    }

    /**
     * Shows the product area with its spinner and hides the list until showProductList swaps them.
     */
    private void showLoadingProduct() {
        TZLog.i(tag, "showLoadingProduct...");
        productLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleRefreshUI(int refreshUIType, Object param) {

    }

    /**
     * Events 788 and 1281 are also registered in onCreate, but reach the default branch here.
     */
    @Override
    public void handleEvent(int eventType, Object param) {

        switch (eventType) {
            // response to the "has made call" query
            case 2134:
            {
                TZLog.i(tag, "DTQueryHasMadeCallResponse...");
                DTQueryHasMadeCallResponse queryHasMadeCallResponse = (DTQueryHasMadeCallResponse) param;
                if ((queryHasMadeCallResponse != null) && (queryHasMadeCallResponse.getErrCode() == 0)) {
                    boolean isCall = queryHasMadeCallResponse.hasMadeCall;
                    TZLog.i(tag, "DTQueryHasMadeCallResponse...hasMadeCall=" + isCall);
                    // Saves hasMadeCall both in DtAppInfo and in SharedPreferencesUtil, then
                    // stores the current time as the poll time in both places.
                    DtAppInfo.getInstance().setNotify(isCall);
                    SharedPreferencesUtil.saveServerMadePstnCall(isCall);

                    long dateTime = System.currentTimeMillis();
                    DtAppInfo.getInstance().setLastPollInterval(dateTime);
                    SharedPreferencesUtil.saveQueryLastTimeForPstnCall(dateTime);

                    mHandler.sendEmptyMessage(RESPONSE_QUERY_MADE_CALL);
                }
            }
            break;
            // response to the "has purchased credits" query
            case 2133: {
                TZLog.i(tag, "DTQueryHasPurchasedCreditsResponse...");
                DTQueryHasPurchasedCreditsResponse queryHasPurchasedCreditsResponse = (DTQueryHasPurchasedCreditsResponse) param;
                if ((queryHasPurchasedCreditsResponse != null) && (queryHasPurchasedCreditsResponse.getErrCode() == 0)) {
                    boolean isHasPurchased = queryHasPurchasedCreditsResponse.hasPurchased;
                    TZLog.i(tag, "DTQueryHasPurchasedCreditsResponse...isHasPurchased=" + isHasPurchased);
                    // The authorized flag saved here is what queryPurchaseCreditFromServer and the
                    // gift handler case read later.
                    DtAppInfo.getInstance().setAuthorized(isHasPurchased);
                    SharedPreferencesUtil.saveServerPurchasedCredits(isHasPurchased);

                    long dateTime = System.currentTimeMillis();
                    // This timestamp is the lastRegistrationTime that
                    // queryPurchaseCreditFromServer compares with the current time to skip repeat
                    // queries.
                    DtAppInfo.getInstance().setLastRegistrationTime(dateTime);
                    SharedPreferencesUtil.saveQueryLastTimeForPurchasedCredits(dateTime);

                    if (isQueryPurchaseFromGift) {
                        mHandler.sendEmptyMessage(RESPONSE_QUERY_PURCHASED_CREDITS);
                    }
                }

                // Runs even for a null or failed response, so the waiting dialog opened for a gift
                // query always closes once the 2133 event arrives.
                if (isQueryPurchaseFromGift) {
                    isQueryPurchaseFromGift = false;
                    dismissWaitingDialog();
                }
            }
            break;

            // virtual product list response
            case 1296:
                TZLog.i(tag, "handleEvent, DTGetElraniaProductListResponse");
                // The guard is cleared and the timer stopped before parsing, so a failed response
                // still lets the next requestElraniaProductList send again.
                isRequestProduct = false;
                mRequestProductTimer.stop();
                DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse) param;
                handleGetVirtualProductList(response);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. setContentView comes before initView and showLoadingProduct, which look
     * up views. The timer exists before checkProductList, which may start it. BillingMgr is
     * initialised before its cached list is read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TZLog.i(tag, "onCreate");
        TZLog.i("Performance", "Enter in get credit UI");
        super.onCreate(savedInstanceState);
        mActivity = this;
        String[] permissionList = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_PHONE_STATE"};
        runWithPermission(
                "purchase", false,
                permissionList, null);

        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendEvent("get_credits", "purchase_credits_view", null, 0L);
        setContentView(R.layout.activity_purchase);
        adjustResize(this);

        // Ten actions share one receiver; onDestroy unregisters it with a single call.
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.REFRESH_SUPEROFFERWALL));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.GET_BALANCE_SUCCESS));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_CONNECTED_WITH_SERVER));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_BILLING_DB_FINISH));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_COUPON_DB_INIT));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_COUPON_DB_REREAD));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.INSERT_COUPON_DB_FINISH));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.REFRESH_COUPON_TIMEOUT));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CLEAR_COUPON_DB_FINISH));
        // These five registrations are undone together by unregisterListener in onDestroy.
        UiEventDispatcher.getInstance().registerListener(2134, this);
        UiEventDispatcher.getInstance().registerListener(2133, this);
        UiEventDispatcher.getInstance().registerListener(788, this);
        UiEventDispatcher.getInstance().registerListener(1296, this);
        UiEventDispatcher.getInstance().registerListener(1281, this);


        // A true isLoggedIn flag is reset to false, and SaveIsFirstGoIntoGetCreditView(false) is
        // saved, on the first entry after it is set.
        if (DtAppInfo.getInstance().isLoggedIn()) {
            DtAppInfo.getInstance().setLoggedIn(false);
            SharedPreferencesUtil.SaveIsFirstGoIntoGetCreditView(false);
        }

        Intent mIntent = getIntent();
        // The null check on the extra avoids unboxing a missing value into a NullPointerException.
        if (mIntent.getExtras() != null
                && mIntent.getExtras().get("isShowlittleVirtualGoods") != null) {
            isShowlittleVirtualGoods = (Boolean) mIntent.getExtras().get("isShowlittleVirtualGoods");
        } else {
            isShowlittleVirtualGoods = false;
        }
        intentJsonAction = mIntent.getStringExtra(INTENT_JSON_ACTION);
        intentCredit = mIntent.getIntExtra(INTENT_MIN_CREDIT, 0);

        mSecretaryOper = mIntent.getStringExtra(TAG_SECRETARY);

        isFromPrivateNumberBuy = mIntent.getBooleanExtra(EXTRA_FORM_PRIVATE_NUMBER_BUY, false);

        int formPage = mIntent.getIntExtra(FORM_PAGE, 0);
        if (formPage == FORM_PAGE_CREDITS_LOW_BALANCE_REMINDER_LOCAL_PUSH) {
            GaTracker.getInstance().trackClickEvent("purchase_enhancement", TrackingEvents.creditsLowBalanceReminderLocalPushClick);
        }

        // After 10 seconds with no product-list response, this lets requestElraniaProductList
        // send again.
        mRequestProductTimer = new DTTimer(10 * 1000, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                isRequestProduct = false;
            }
        });

        initView();
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        showLoadingProduct();

        // Loads coupons with argument 1. The INSERT_COUPON_DB_FINISH broadcast later reloads them
        // with 2.
        CouponDb.loadCoupons(1);

        promptUserHasReceiveGift();

        // The static head-image shape is switched to Rectangle here and set back to Circle in
        // onDestroy.
        FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Rectangle);

        BillingMgr.getInstance().initialize();
        // The location callback may ask for the product list a second time. isRequestProduct drops
        // it while checkProductList's request is still pending.
        getGeoCountryCode();
        checkProductList();
        // Refreshes the purchased-credits state quietly; with false, no dialog or screen change
        // follows.
        queryPurchaseCreditFromServer(false);
        // Needed for handleGooglepayResponseEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterPurchase();
        }

        usFreeNumberAndRemoveAdsPresenter = new USFreeNumberAndRemoveAdsPresenter(new USFreeNumberAndRemoveAdsView(findViewById(R.id.ll_us_free_number_and_remove_ads)));
        usFreeNumberAndRemoveAdsPresenter.start();
    }

    /**
     * A user already marked as authorized skips the server. With isFromGift, that user goes
     * straight to the gift screen. Without network nothing happens, and isQueryPurchaseFromGift
     * keeps its old value.
     */
    private void queryPurchaseCreditFromServer(boolean isFromGift) {
        boolean serverPurchased = DtAppInfo.getInstance().isAuthorized();
        TZLog.i(tag, "queryPurchaseCreditFromServer, isFromGift:" + isFromGift + ", serverPurchased:" + serverPurchased);
        if (serverPurchased) {
            if (isFromGift) {
                Intent gift = new Intent(PurchaseActivity.this, GiftCreditsActivity.class);
                startActivity(gift);
            }
        } else {
            boolean isNetworkUsable = ToolsForConnect.CheckNetworkStatusForLoginedNoDialog();
            if (isNetworkUsable) {
                // Set before the request so the 2133 handler knows whether to open the gift flow
                // and close the waiting dialog.
                isQueryPurchaseFromGift = isFromGift;
                long lastRegistrationTime = DtAppInfo.getInstance().getLastRegistrationTimeValue();
                long dateTime = System.currentTimeMillis();
                // The server is not asked when a query time is stored and
                // ToolsForTime.GetDifferedDayFromDay returns true for it and now. In that case a
                // gift request gets the not-paid dialog at once.
                if (lastRegistrationTime != 0 && ToolsForTime.GetDifferedDayFromDay(lastRegistrationTime, dateTime)) {
                    if (isFromGift) {
                        DialogUtil.ShowDialogForGiftNoPaid(PurchaseActivity.this);
                    }
                } else {
                    if (isFromGift) {
                        showWaitingDialog(R.string.wait);
                    }
                    TpClient.getInstance().queryHasPurchasedCredits();
                }
            }
        }
    }

    /**
     * Runs on the main thread. Acts only on an error-free delivery response while lastProductItem
     * is non-null, then applies the product through VirtualProductHandler and sends success
     * analytics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGooglepayResponseEvent(GooglePayResponseEvent event) throws JSONException {
        if (event == null) {
            return;
        }
        DTGPDeliverPurchaseResponse response = event.getResponse();
        if (response != null && response.getErrCode() == 0 && lastProductItem != null) {
            VirtualProductHandler.handleVirtualProduct(lastProductItem);
            AFEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.CREDITS, EventPaymentType.GOOGLE_PLAY, lastProductItem.priceUSD, lastProductItem.getProductId());
            FBEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.CREDITS, EventPaymentType.GOOGLE_PLAY, lastProductItem.priceUSD, lastProductItem.getProductId());
            PhoneNumberBuyTracker.INSTANCE.trackPurchaseSuccess(lastProductItem.getProductId());
        }
    }

    /**
     * setIntent makes later getIntent calls, in promptUserHasReceiveGift and performClickListView,
     * see the new extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        TZLog.i(tag, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        promptUserHasReceiveGift();
    }

    @Override
    public void onRestart() {
        TZLog.i(tag, "onRestart");
        super.onRestart();
    }

    /**
     * Marks the activity active again for the gift dialog check and wires the back button each
     * time it starts.
     */
    @Override
    public void onStart() {
        TZLog.i(tag, "onStart");
        super.onStart();
        activityStatus = START;
        setListener();
    }

    /**
     * A pending refresh flag replays the cached list. The banner is kept alive only for users who
     * are not ad-free.
     */
    @Override
    public void onResume() {
        TZLog.i(tag, "onResume");
        super.onResume();
        TZLog.d(tag, "mSecretaryOper= " + mSecretaryOper);
        TZLog.i(tag, "onResume currentActivity = " + DTApplication.getInstance().getCurrentActivity());
        if (mNeedRefreshProductList) {
            mNeedRefreshProductList = false;
            handleGetVirtualProductList(BillingMgr.getInstance().getVirtualProductListResponse());
        }

        if (mAdBannerView != null && !SharedPreferenceUtilVariousStatus.isADFree()) {
            mAdBannerView.setAlive(true);
        }
    }

    @Override
    public void onPause() {
        TZLog.i(tag, "onPause");
        super.onPause();
        // Clears the tapped-row highlight so it is not still shown when the user comes back.
        refreshProductListBg();
    }

    @Override
    public void onStop() {
        TZLog.i(tag, "onStop");
        super.onStop();

        if (mAdBannerView != null && !SharedPreferenceUtilVariousStatus.isADFree()) {
            mAdBannerView.setAlive(false);
        }
    }

    /**
     * activityStatus and mActivity are reset first, so in-flight quota callbacks and handler cases
     * see a dead activity. The handler queue is cleared, and the timer stopped and nulled, so no
     * posted or timed work touches views after destroy.
     */
    @Override
    public void onDestroy() {
        TZLog.i(tag, "onDestory...");
        activityStatus = DESTROY;
        GoogleApiLocationHelper.getInstance().removeLocationHelpListener(mLocationHelpListener);
        // With the private-number-buy extra, the billing client is left unreleased.
        if (!isFromPrivateNumberBuy) {
            gpBillingManager.release();
        }
        if (usFreeNumberAndRemoveAdsPresenter != null) {
            usFreeNumberAndRemoveAdsPresenter.release();
        }
        mActivity = null;
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        UiEventDispatcher.getInstance().unregisterListener(this);
        FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Circle);
        unbindDrawables(findViewById(R.id.layout_get_credits));
        // The timer is stopped and then nulled, which is why requestElraniaProductList checks it
        // for null.
        mRequestProductTimer.stop();
        mRequestProductTimer = null;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        System.gc();
    }


    /**
     * A login success re-checks the product list, retries failed in-app deliveries and re-queries
     * the purchase state. READ_COUPON_DB_INIT asks the server for coupons. INSERT_COUPON_DB_FINISH
     * reloads local coupons. REFRESH_COUPON_TIMEOUT and GET_BALANCE_SUCCESS only post handler
     * messages. REFRESH_SUPEROFFERWALL is registered but matches no branch.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                checkProductList();
                gpBillingManager.retryDeliverFailedInAppOrder(false);
                queryPurchaseCreditFromServer(false);
            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTED_WITH_SERVER)) {
                TZLog.d(tag, " receive connected with server notiifcaiton");
            } else if (intent.getAction().equals(BroadcastAction.READ_BILLING_DB_FINISH)) {
                TZLog.i(tag, "mBroadcastReceiver...READ_BILLING_DB_FINISH");
            } else if (intent.getAction().equals(BroadcastAction.READ_COUPON_DB_INIT)) {
                TZLog.i(tag, "mBroadcastReceiver...READ_COUPON_DB_INIT");
                requestCouponList();
            } else if (intent.getAction().equals(BroadcastAction.READ_COUPON_DB_REREAD)) {
                TZLog.i(tag, "mBroadcastReceiver...READ_COUPON_DB_REREAD");
            } else if (intent.getAction().equals(BroadcastAction.CLEAR_COUPON_DB_FINISH)) {
                TZLog.i(tag, "mBroadcastReceiver...CLEAR_COUPON_DB_FINISH");
            } else if (intent.getAction().equals(BroadcastAction.INSERT_COUPON_DB_FINISH)) {
                TZLog.i(tag, "mBroadcastReceiver...INSERT_COUPON_DB_FINISH");
                CouponDb.loadCoupons(2);
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_COUPON_TIMEOUT)) {
                TZLog.i(tag, "mBroadcastReceiver...REFRESH_COUPON_TIMEOUT");
                mHandler.sendEmptyMessage(REFRESH_PRODUCT_LIST);
            } else if (intent.getAction().equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
                TZLog.i(tag, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
                mHandler.sendEmptyMessage(REFRESH_MY_BALANCE);
            }
        }
    };

    /**
     * The basic coupon picks the request. A null coupon triggers a reset, a usable one a normal
     * fetch, and a resettable one a reset plus a resetNum increase. A coupon that fits none of
     * these sends nothing.
     */
    private void requestCouponList() {
        boolean isNetworkUsable = ToolsForConnect.CheckNetworkStatusForLoginedNoDialog();// 要求已经登录
        if (isNetworkUsable) {
            TZLog.i(tag, "requestCouponList...start");
            DTCouponType bC = CouponManager.getInstance().getBasicCoupon();
            if (bC == null) {

                resetCouponList();

                return;
            }
            if (bC.canUse()) {
                getCouponList();
            } else if (bC.canReset()) {
                // reset its status
                resetCouponList();
                // For example, resetNum 2 becomes 3. It is saved to CouponDb only when the coupon
                // has a real id, that is, one above -1.
                bC.resetNum = bC.resetNum + 1;

                if (bC.getCouponId() > -1) {
                    CouponDb.updateResetNum(bC.getCouponId(), bC.resetNum);
                }
            }
        }
    }

    /**
     * Posted to the list so it runs after layout, when child views exist. Only positions 0 to 2
     * are clicked, and only once per instance because of hasAutoShowDialog. getChildAt indexes
     * visible children, which matches list positions while the list starts at its first row.
     */
    private void performClickListView() {
        listview.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent.hasExtra(PERFORM_CLICK_POSITION)) {
                    int performClickPosition = intent.getIntExtra(PERFORM_CLICK_POSITION, -1);
                    TZLog.i(tag, "coupon performClickPosition=" + performClickPosition + "hasAutoShowDialog=" + hasAutoShowDialog);
                    if (hasAutoShowDialog == false && (performClickPosition >= 0 && performClickPosition <= 2)) {
                        hasAutoShowDialog = true;
                        TZLog.i(tag, "performItemClick");
                        listview.performItemClick(listview.getChildAt(performClickPosition), performClickPosition, listview.getItemIdAtPosition(performClickPosition));
                    }
                }
            }
        });
    }

    /**
     * Extra key written by launch(Context, int) and read by performClickListView.
     */
    private static final String PERFORM_CLICK_POSITION = "perform_click_position";

    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(PERFORM_CLICK_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Empty Google Play ids are skipped, so only mapped products are asked of Google Play. The
     * callback sets the flow from here on: onGetProductDetails fills the list, failures not caused
     * by the user show a dialog, and a service connection retries failed deliveries.
     */
    private void showProductInfo() {
        List<String> skuList = new ArrayList<>();
        for (DTGPInAppProduct product : mProductListInfo.gpInAppProductList) {
            if (!TextUtils.isEmpty(product.gpProductId)) {
                skuList.add(product.gpProductId);
            }
        }
        TZLog.i(tag, "showProductInfo,skuList = " + skuList);
        gpBillingManager.init(this, "inapp", skuList, new GooglePlayBillingCallBack() {
            @Override
            public void onGetProductDetails(@Nullable Map<String, ProductDetails> inAppProducts, @Nullable List<String> skuList) {
                TZLog.i(tag, "onGetProductDetails = " + inAppProducts);
                showProductList(inAppProducts);
            }

            @Override
            public void onPurchaseFailed(int errorCode, String errorMsg, boolean isUserCancel) {
                // A purchase cancelled by the user fails silently; other failures show the error
                // message in a dialog.
                TZLog.i(tag, "onPurchaseFailed errorMsg = " + errorMsg + ", isUserCancel = " + isUserCancel);
                if (!isUserCancel) {
                    UiHelper.showPurchaseFailedDialog(PurchaseActivity.this, errorMsg);
                }
            }

            @Override
            public void onDeliverFailed(int initErrorCode, int subErrorCode, String errorMsg) {
                // The deliver-failed event is tracked only when lastProductItem is set, under the
                // "purchase_credits" source.
                if (lastProductItem != null) {
                    PaymentTracker.INSTANCE.trackDeliverFailedEvent(lastProductItem.getProductId(), initErrorCode, subErrorCode, errorMsg, "purchase_credits");
                }
            }

            @Override
            public void onDeliverSuccess() {
                TZLog.i(tag, "onDeliverSuccess");
                String productId = "";
                if (lastProductItem != null) productId = lastProductItem.getProductId();
                PaymentTracker.INSTANCE.trackDeliverSuccessEvent(TrackingEvents.googlePay, productId, "purchase_credits");
            }

            @Override
            public void onServiceConnected() {
                gpBillingManager.retryDeliverFailedInAppOrder(true);
            }
        });
    }

    private DTVirtualProduct lastProductItem;
    /**
     * The first call creates the adapter; later calls reload the products and the ProductDetails
     * into the same adapter. Both paths try the one-time auto click. Nothing is drawn unless
     * selfProductList exists.
     */
    private void showProductList(Map<String, ProductDetails> inAppProducts) {
        TZLog.i(tag, "showProductList, inAppProducts:" + inAppProducts);
        if (mProductListInfo != null && mProductListInfo.selfProductList != null) {
            productLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CreditsProductListAdapter(this, mProductListInfo);
                adapter.setSkuDetails(inAppProducts);
                listview.setAdapter(adapter);
                performClickListView();
            } else {
                adapter.loadProducts(mProductListInfo);
                adapter.setSkuDetails(inAppProducts);
                adapter.notifyDataSetChanged();
                performClickListView();
            }

            // Builds the comma-separated id list for ad-buy users. For example, ids "a" and "b"
            // give "a,b,", and substring drops the trailing comma to leave "a,b". The size check
            // ensures there is a comma to drop.
            if (mProductListInfo.selfProductList.size() > 0 && AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
                String copyString = "";
                for (DTVirtualProduct productItem : mProductListInfo.selfProductList) {
                    copyString += (productItem.getProductId() + ",");
                }
                String productIdList = copyString.substring(0, copyString.length() - 1);
                AFEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.CREDITS, productIdList);
                FBEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.CREDITS, productIdList);
            }
            // The list height is recomputed after its data changes, since it is sized to all its
            // children.
            ToolsForListView.SetListViewHeightBasedOnChildren(listview);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {

                    collectAndUploadAntiFraudData();

                    // Defaults to 200 when the tapped position has no product. Otherwise the
                    // amount is cast to int, so 499.9 becomes 499. This value decides whether the
                    // intent's JSON action applies.
                    int productValue = 200;
                    DTVirtualProduct productItem = adapter.getItem(position);
                    if (productItem != null) {
                        productValue = (int) productItem.amount;
                        if (adapter != null) {
                            String productId = productItem.getProductId();
                            int bonusNum = adapter.getValueById(productId);
                            int defaultNum = adapter.getDefaultValue();
                            String productIdActionStr = String.format(TrackingEvents.productIdFormat, productId);
                            // The click label is "[Bonus[n]]" with n from getDefaultValue when the
                            // product's bonus value is above 0, otherwise "[NoBonus]".
                            String bonusActionStr = bonusNum > 0 ? String.format("[Bonus[%s]]", defaultNum) : "[NoBonus]";
                            GaTracker.getInstance().trackClickAction(tag, productIdActionStr, bonusActionStr);
                        }
                    }

                    TZLog.i(tag, "onItemClick...position=" + position);
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetInvalidated();
                    // For example, with intentCredit 500, a 1000-credit product carries
                    // intentJsonAction and a 200-credit one gets null. An intentCredit of 0 always
                    // gives null.
                    if (intentCredit > 0 && intentCredit <= productValue) {
                        tempJsonAction = intentJsonAction;
                    } else {
                        tempJsonAction = null;
                    }
                    String productIdActionStr = TrackingEvents.productIdFormat;
                    listOnitemClickGooglePlay(position);
                }
            });
        }
    }

    /**
     * The product amount, cast to int, must fit the remaining Google Play quota. Otherwise a
     * dialog shows the maximum and the amount already bought, and the row highlight is cleared
     * after 300 ms.
     */
    private void checkAndPurchaseUsingGooglePlay(DTVirtualProduct productItem, DTCouponType couponType) {
        TZLog.i(tag, "checkAndPurchaseUsingGooglePlay");
        if (productItem == null) {
            return;
        }
        int value = (int) productItem.amount;
        if (GooglePlayPurchaseQuota.getQuotaInstance().canPurchase(value)) {
            onClickGooglePlay(productItem, couponType);
        } else {
            GaTracker.getInstance().trackServerResponse(AdTypeNames.paymentDialogTag, TrackingEvents.googlePay, "QuotaNotEnough");
            BillingMgr.getInstance().showQuotaNotEnoughDialog(mActivity, GooglePlayPurchaseQuota.getQuotaInstance().getMaxQuota(), GooglePlayPurchaseQuota.getQuotaInstance().getPurchasedAmount());
            GaTracker.getInstance().sendEvent("gp_billing", "gp_inapp_not_enouht_toast", null, 0L);
            mHandler.sendEmptyMessageDelayed(REFRESH_LIST_BG, 300);
        }
    }
    private void collectAndUploadAntiFraudData() {
        AntiFraudMgr.getInstance().startCollect();
    }

    /**
     * The location update is requested before the listener is added. The listener is built only
     * once, so repeated calls reuse the same object. A non-empty country name leads to a product
     * list request.
     */
    private void getGeoCountryCode() {
        GoogleApiLocationHelper.getInstance().updateLocation();
        if (mLocationHelpListener == null) {
            mLocationHelpListener = new GoogleApiLocationHelper.LocationHelperListener() {
                @Override
                public void onGetGeocountryCode(String coutryName) {
                    TZLog.i(tag, "getGeoCountryCode coutryName = " + coutryName);
                    if (coutryName != null && !coutryName.isEmpty()) {
                        requestElraniaProductList();
                    }
                }
            };
        }
        GoogleApiLocationHelper.getInstance().addLocationHelpListener(mLocationHelpListener);
    }

    /**
     * A help result with RESULT_OK reads the URL extra from data, so that result is expected to
     * carry an intent. A package purchase with RESULT_OK tells the presenter that the US free
     * number was paid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.i(tag, "onActivityResult...start requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == Help_RequestCode) {
            if (resultCode == RESULT_OK) {
                String facebookLink = data.getStringExtra(WebViewHelpActivity.OpenUrlStr);
                ToolsForAll.shouldOverrideUrlLoadingForHelp(this, facebookLink);
            }
        } else if (requestCode == REQUEST_CODE_PACKAGE_PURCHASE) {
            if (resultCode == RESULT_OK) {
                TZLog.d(tag, "purchase package product success");
                if (usFreeNumberAndRemoveAdsPresenter != null) {
                    usFreeNumberAndRemoveAdsPresenter.onPayUSFreeNumberSuccess();
                }
            }
        }
    }

    /**
     * Read from EXTRA_FORM_PRIVATE_NUMBER_BUY in onCreate and checked in onDestroy before
     * releasing billing.
     */
    private boolean isFromPrivateNumberBuy;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.get_credits_back) {
            GaTracker.getInstance().trackClickAction(tag, "Back");
            dispatchBackPressed();
        } else if (id == R.id.get_credits_order_error_btn) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_to_report", null, 0L);
            TZLog.i(tag, "onClick...get_credits_order_error_btn");
            ToolsForEmail.SendEmailForGetCredits(this, BillingMgr.getInstance().getBillingInfoList());
        } else if (id == R.id.gift_layout) {
            GaTracker.getInstance().trackClickAction(tag, "Gift");
            if (DtAppInfo.getInstance().isNewAdFlow()) {
                Intent gift = new Intent(PurchaseActivity.this, GiftCreditsActivity.class);
                startActivity(gift);
            } else {
                queryPurchaseCreditFromServer(true);
            }
        } else if (id == R.id.rl_redeem) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_click_redeem", null, 0L);
            GaTracker.getInstance().trackClickAction(tag, "Redeem");
            Intent redeem = new Intent(PurchaseActivity.this, RedeemCodeActivity.class);
            startActivity(redeem);
        } else if (id == R.id.iv_remove_ad_close || id == R.id.ll_remove_ad) {
            if (PrivatePhoneDataManager.getInstance().getNewFreeNumberItem() != null) {
                PackagePurchaseActivity.start(this, true);
                AdsEventTracker.logBannerRemoveAdClick("package");
            } else {
                AdBuyPhoneNumberInputAreaCodeActivity.start(this, false);
                AdsEventTracker.logBannerRemoveAdClick("number");
            }
        }
    }
}
