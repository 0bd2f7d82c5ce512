/*
 * Abstract base for purchase screens that makes sure the virtual product list is loaded. onCreate
 * registers for UI event 1296 and with EventBus, then checkProductList either reuses the response
 * cached in BillingMgr or requests it from TpClient behind a waiting dialog. A response arriving
 * through handleEvent is cached in BillingMgr only when its error code is 0. EventBus registration
 * is added on resume and removed on stop and destroy.
 */
package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.billing.BillingMgr;

import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public abstract class PurchaseCommonActivity extends DTActivity implements UiEventListener {


    private static final String TAG = "PurchaseCommonActivity";
    /**********************virtual product list start********************/
    private DTGetVirtualProductListResponse mProductListInfo = null;
    private final int ERROR_INVALID_RECEIPT = 8;
    /**
     * Points to this activity between onCreate and onDestroy, and is null afterwards.
     */
    protected DTActivity activity;

    public PurchaseCommonActivity() {
        super();
    }

    public void paySuccess(int payStyle){

    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    public void checkProductList(){
        TZLog.i(TAG, "checkProductList");
        // With a cached response no request is sent; handing it to handleGetVirtualProductList
        // stores the same response again.
        if (BillingMgr.getInstance().getVirtualProductListResponse() == null) {
            requestElraniaProductList();
        }else{
            handleGetVirtualProductList(BillingMgr.getInstance().getVirtualProductListResponse());
        }
    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {
    }

    @Override
    public void handleEvent(int eventType, Object data) {
        // Only event type 1296 is handled, and its payload is cast to
        // DTGetVirtualProductListResponse.
        if (eventType != 1296) {
            return;
        }
        TZLog.i(TAG, "handleEvent, DTGetElraniaProductListResponse");
        handleGetVirtualProductList((DTGetVirtualProductListResponse) data);
    }

    public void handleGetVirtualProductList(DTGetVirtualProductListResponse response) {
        // A null response or a non-zero error code leaves both the BillingMgr cache and
        // mProductListInfo unchanged.
        if (response != null) {
            TZLog.d(TAG, "handleGetVirtualProductList, response:" + response.toString());

            if (response.getErrCode() == 0) {
                BillingMgr.getInstance().setVirtualProductListResponse(response);
                mProductListInfo = response;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        UiEventDispatcher.getInstance().registerListener(1296, this);
        // The guard is needed because EventBus throws when the same subscriber is registered
        // twice, and onResume registers too.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkProductList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UiEventDispatcher.getInstance().unregisterListener(this);
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop and re-registering in onResume limits EventBus delivery to the
        // time the screen is started.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void requestElraniaProductList() {
        // When the network check fails nothing is requested and no dialog is shown. Otherwise a
        // waiting dialog is started whose timeout shows the network exception dialog, the current
        // ISO code is stored in GooglePlayBillingClient.lastRequestISO, and then the list is
        // requested.
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            showWaitingDialog(20000, R.string.wait, new TimeoutCallback() {
                @Override
                public void onTimeout() {
                    DialogUtil.ShowDialogForNetworkException();
                }
            });
            TZLog.i(TAG, "requestElraniaProductList ");
            GooglePlayBillingClient.lastRequestISO = DTSystemContext.getISOCode();
            TpClient.getInstance().getVirtualProductList(1);
        }
    }
}
