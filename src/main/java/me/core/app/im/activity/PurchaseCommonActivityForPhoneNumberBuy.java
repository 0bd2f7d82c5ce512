/*
 * Base activity for phone-number purchase screens. It loads the virtual product list from the copy
 * cached in BillingMgr, or asks TpClient for it and gets the answer back through handleEvent for
 * dispatcher event 1296. A successful list is stored and control passes to the subclass's
 * connectGpServiceAndGetProductDetail. Subclasses call setDataForParentActivity before
 * gotoPrivatePhoneMgrGetView, which refreshes the private number list, broadcasts a finish signal,
 * may record the phone type and opens the post-purchase guide screen. Receivers and listeners
 * registered in onCreate are released in onDestroy.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.billing.BillingMgr;
import org.greenrobot.eventbus.EventBus;
import app.stats.GaTracker;

import java.util.ArrayList;

import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.buy.model.GooglePlayPayInitListener;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public abstract class PurchaseCommonActivityForPhoneNumberBuy extends DTActivity implements UiEventListener {
    private static final String TAG = "PurchaseCommonActivity";
    /**
     * Last successful product list response seen by this activity. It stays null until
     * handleGetVirtualProductList gets one with error code 0, and while it is null
     * isCashPayTypeEmptyParentActivity reports true.
     */
    private DTGetVirtualProductListResponse mProductListInfo = null;
    protected ArrayList<DTGPInAppProduct> productList;
    protected DTActivity activity;
    private PrivatePhoneInfoCanApply itemApply;
    protected GooglePlayPayInitListener googlePlayPayInitListener;
    protected GooglePlayBillingClient gpBillingManager = new GooglePlayBillingClient();
    private PrivatePhonePurchaseInfo purchaseInfo;
    /**
     * On login success it retries delivery of subscription orders that failed earlier, passing
     * false as the second argument. An intent without an action is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                gpBillingManager.retryDeliverFailedSubsOrder(PurchaseCommonActivityForPhoneNumberBuy.this, false);
            } else if (action.equals(BroadcastAction.READ_BILLING_DB_FINISH)){
            }
        }
    };
    private final int ERROR_INVALID_RECEIPT = 8;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    String tag = TAG;


    protected DTVirtualProduct lastProductItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // The same receiver is registered twice, once for each action, so the single
        // unregisterReceiver in onDestroy removes both filters.
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_BILLING_DB_FINISH));
        // All five events are delivered to this listener, but handleEvent only acts on 1296; the
        // others fall through its switch.
        UiEventDispatcher.getInstance().registerListener(1296, this);
        UiEventDispatcher.getInstance().registerListener(1281, this);
        UiEventDispatcher.getInstance().registerListener(1299, this);
        UiEventDispatcher.getInstance().registerListener(1300, this);
        UiEventDispatcher.getInstance().registerListener(1301, this);

        // Guarded because onResume registers too, and EventBus throws when an already registered
        // subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BillingMgr.getInstance().initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        UiEventDispatcher.getInstance().unregisterListener(this);
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop drops the EventBus subscription, so it is restored each time the screen returns
        // to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Reuses the product list cached in BillingMgr when there is one, which skips the network
     * round trip. Otherwise the list is requested and the answer comes later through handleEvent.
     */
    public void checkProductList() {
        TZLog.i(TAG, "checkProductList");
        if(BillingMgr.getInstance().getVirtualProductListResponse() == null) {
            requestElraniaProductList();
        } else {
            DTGetVirtualProductListResponse vpResp = BillingMgr.getInstance().getVirtualProductListResponse();
            handleGetVirtualProductList(vpResp);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void requestElraniaProductList() {
        // If the network check fails, nothing happens: no dialog, no request, and
        // handleGetVirtualProductList is never reached.
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            // The waiting dialog has a 20000 ms timeout. When it runs out, the network exception
            // dialog is shown.
            showWaitingDialog(20000, R.string.wait, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    DialogUtil.ShowDialogForNetworkException();
                }
            });

            TZLog.i(TAG, "requestElraniaProductList " );
            // Keeps the ISO code this request was made for in a static field of
            // GooglePlayBillingClient.
            GooglePlayBillingClient.lastRequestISO = DTSystemContext.getISOCode();
            TpClient.getInstance().getVirtualProductList(1);
        }
    }

    /**
     * Null responses and responses with a non-zero error code are dropped without notice. A
     * successful one is cached in BillingMgr so later checkProductList calls reuse it, kept
     * locally, and then the subclass hook runs.
     */
    public void handleGetVirtualProductList(DTGetVirtualProductListResponse resp) {

        if(resp != null)
        {
            TZLog.d(TAG, "handleGetVirtualProductList, response:" + resp.toString());
            if (resp.getErrCode() == 0) {
                BillingMgr.getInstance().setVirtualProductListResponse(resp);
                this.mProductListInfo = resp;
                connectGpServiceAndGetProductDetail();

            }
        }
    }


    @Override
    public void handleEvent(int event, Object data) {
        switch (event) {
            case 1296:
                TZLog.i(TAG, "handleEvent, DTGetElraniaProductListResponse");
                // The cast assumes event 1296 carries a DTGetVirtualProductListResponse. A null
                // payload reaches handleGetVirtualProductList and is ignored there.
                DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse)data;
                handleGetVirtualProductList(response);
                break;
        }
    }

    @Override
    public void handleRefreshUI(int event, Object data) {
    }

    /**
     * Returns true when no response is stored yet, or when its paymentTypes is null or empty. For
     * example, paymentTypes [1] gives false.
     */
    public boolean isCashPayTypeEmptyParentActivity()
    {
        if(mProductListInfo != null)
        {
            ArrayList<Integer> types = mProductListInfo.paymentTypes;
            if(types != null && !types.isEmpty())
            {
                return false;
            }
        }

        return true;
    }

    public abstract void connectGpServiceAndGetProductDetail();


    /**
     * Must run before the no-argument gotoPrivatePhoneMgrGetView, which reads itemApply.
     * purchaseInfo is only stored here.
     */
    public void setDataForParentActivity(PrivatePhonePurchaseInfo purchaseInfo, PrivatePhoneInfoCanApply itemApply)
    {
        this.itemApply = itemApply;
        this.purchaseInfo = purchaseInfo;
    }

    public void gotoPrivatePhoneMgrGetView()
    {
        // Passes no owned item, and uses an empty phone number when no apply item has been set.
        gotoPrivatePhoneMgrGetView(null, itemApply, itemApply != null ? itemApply.phoneNumber : "");
    }


    /**
     * Side effects happen in this order: an analytics event, a request to refresh the private
     * number list, a broadcast telling other screens to finish, optional phone type recording,
     * then the guide activity starts and this one finishes.
     */
    public void gotoPrivatePhoneMgrGetView(PrivatePhoneItemOfMine itemOfMine, PrivatePhoneInfoCanApply apply, String phoneNum)
    {
        if (apply != null && apply.packageServiceId != null) {
            String name = PrivatePhoneNumberManager.getInstance().getPackageNameByServiceId(apply.packageServiceId);
            GaTracker.getInstance().sendEvent("private_phone",
                    "apply_private_phone_completed", name, 0l);
        }

        Intent intent = new Intent(this, PrivatePhoneNumberGuideAfterPurchasedActivity.class);


        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));

        {
            if (apply != null && apply.packageServiceId != null) {
                // The phone type is recorded only if canUseNumber accepts itemOfMine. Through the
                // no-argument overload, itemOfMine is null.
                boolean canuse = PrivatePhoneNumberManager.getInstance().canUseNumber(itemOfMine);
                if(canuse) {
                    int p = PrivatePhoneNumberManager.getInstance().getPhoneTypeByServiceId(apply.packageServiceId);
                    // Phone types 2, 3, 5, 9, 10 and 13 are skipped
                    if(p != 2 && p != 3 && p != 10 && p != 5 && p != 9 && p != 13) {
                        PrivatePhoneNumberManager.recordPhoneType(p);
                    }
                }
            }

        }


        // From this path, from_phone_expired_dialog is always false.
        intent.putExtra("PrivatePhoneInfoCanApply", apply);
        intent.putExtra("PrivatePhoneItemOfMine", itemOfMine);
        intent.putExtra("PrivatePhoneNum", phoneNum);
        intent.putExtra("from_phone_expired_dialog", false);
        startActivity(intent);
        finish();

    }
}
