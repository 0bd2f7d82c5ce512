/*
 * Lets the user retry a credit card purchase on a card that was already verified, by re-entering
 * only its CVV. onCreate parses the card and product from an intent extra, registers for EventBus
 * and UI events, and starts loading. Loading runs a 10-second timer while the product list is
 * taken from ProductCache or requested from TpClient. handleProductList then shows either the
 * price and masked card number or a failure panel with a retry button. A BillingKeyInfoResponse
 * event creates the Braintree plugin and starts its device collector. collectorState and
 * needSubmitPurchase hold back a submit pressed during collection until the collector reports
 * success or error; CreditCardManager then answers through onPurchaseResponse.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.util.CreditCardUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.AppSettings;
import app.client.im.core.util.OptimizeHelper;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.DialogUtil;
import app.client.im.core.data.DataManager;
import me.core.app.im.manager.CreditCardManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import app.client.im.core.listener.PaySuccessCloseListener;
import app.client.im.core.listener.TimerTimeoutCallback;
import app.client.im.core.listener.CvvLengthWatcher;
import app.client.im.core.listener.WaitDialogListener;
import app.client.im.core.product.ProductCache;
import app.client.im.core.product.BraintreeConfig;
import app.client.im.core.R;
import app.analytics.core.base.tracker.EventTracker;
import app.analytics.core.base.tracker.TrackerKeys;
import app.analytics.core.base.tracker.TrackerConstants;

import me.core.app.im.braintree.IBraintree;
import me.core.app.im.braintree.ICollectListener;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.datatype.DTBrainTreePurchaseCmd;
import me.core.app.im.plugin.PluginManager;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayByCreditCardContinueActivity extends DTActivity implements View.OnClickListener, CreditCardManager.PurchaseCallback, ICollectListener, UiEventListener {
    /**
     * Set to this activity in onCreate and cleared in onDestroy. The static getHostActivity
     * accessor reads it, and the success dialog is built on it.
     */
    public DTActivity activity;
    public IBraintree braintree;
    public EditText cvvEdit;
    public CreditCardInfo creditCardInfo;
    public TextView priceText;
    public TextView cardNumberText;
    public LinearLayout loadingLayout;
    public LinearLayout loadFailedLayout;
    public LinearLayout loadSucceedLayout;
    public Button resubmitButton;
    public DTTimer timer;
    /**
     * Raw intent extra that is parsed into creditCardInfo; after a successful purchase it is
     * passed to CreditCardManager.removeVerifiedInfo.
     */
    public String verifiedInfo;

    public String cardNumber;
    public DTVirtualProduct virtualProduct;
    public DTGetVirtualProductListResponse productListResponse;

    /**
     * INIT means collection has not started, and initBraintree resets to it. RUNNING is set only
     * by startDeviceCollector, FINISHED by onCollectorSuccess and FAILED by onCollectorError.
     * handleSubmit sends the purchase at once in every state except RUNNING.
     */
    private enum DeviceCollectorState {
        INIT,
        RUNNING,
        FINISHED,
        FAILED
    }

    public DeviceCollectorState collectorState;

    /**
     * Set only by handleSubmit while the collector is RUNNING. Either collector callback clears it
     * before calling submitPurchase, so the deferred purchase is sent once.
     */
    public boolean needSubmitPurchase = false;

    /**
     * Read from the plugin right after startCollect and sent as the command's deviceData. It stays
     * null if collection never started; handleSubmit logs that but still submits.
     */
    public String deviceSessionId = null;

    public PayByCreditCardContinueActivity() {
        this.collectorState = DeviceCollectorState.INIT;
    }

    // Accessors used by the listener classes created for this activity.
    public static void deliverProductList(PayByCreditCardContinueActivity activity, DTGetVirtualProductListResponse response) {
        activity.handleProductList(response);
    }

    public static Button getResubmitButton(PayByCreditCardContinueActivity activity) {
        return activity.resubmitButton;
    }

    public static DTActivity getHostActivity(PayByCreditCardContinueActivity activity) {
        return activity.activity;
    }

    public static void notifyLoadFailed(PayByCreditCardContinueActivity activity) {
        activity.showLoadFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBillingKeyInfoResponse(BillingKeyInfoResponse response) {
        initBraintree();
        startDeviceCollector();
    }

    @Override
    public void handleEvent(int eid, Object data) {
        // The data is cast without a type check; handleProductList treats a null response as a
        // load failure.
        if (eid == 1296) {
            TZLog.i("PayByCreditCardContinueActivity", "handleEvent, DTGetElraniaProductListResponse");
            handleProductList((DTGetVirtualProductListResponse) data);
        }
    }

    @Override
    public void handleRefreshUI(int eid, Object data) {
    }

    /**
     * A cached list skips the network round trip. Either path ends in handleProductList, which
     * stops the loading timer.
     */
    public final void checkProductList() {
        TZLog.i("PayByCreditCardContinueActivity", "checkProductList");
        if (ProductCache.getInstance().getProductList() == null) {
            requestProductList();
        } else {
            handleProductList(ProductCache.getInstance().getProductList());
        }
    }

    public final void initBraintree() {
        // The state is reset before the config check, so with no config the collector stays INIT
        // and braintree keeps whatever value it had.
        this.collectorState = DeviceCollectorState.INIT;
        BraintreeConfig config = ProductCache.getInstance().getBraintreeConfig();
        if (config == null) {
            return;
        }
        this.braintree = PluginManager.getInstance().createBraintree();
        IBraintree iBraintree = this.braintree;
        if (iBraintree != null) {
            // In sandbox mode a fixed collect URL is used; otherwise the URL comes from the cached
            // config.
            String url = CreditCardManager.isSandbox() ? "https://assets.braintreegateway.com/sandbox/data/logo.htm" : config.getCollectUrl();
            TZLog.d("PayByCreditCardContinueActivity", "Port Out collect url = " + url);
            this.braintree.initizlie(this, config.getMerchantId(), url, CreditCardManager.isSandbox());
            this.braintree.setCollectListener(this);
        }
    }

    public final void stopTimer() {
        // Nulling the field makes repeated calls harmless, since both handleProductList and the
        // timer path may reach here.
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    public final String getClientToken() {
        // Dereferences the config without a null check; encryptField checks the config before
        // calling this.
        return ProductCache.getInstance().getBraintreeConfig().getClientToken();
    }

    public final DTBrainTreePurchaseCmd buildPurchaseCmd() {
        // Returns null when the card info, its product or its expiration is missing, and
        // submitPurchase then stops with only a log line.
        if (this.creditCardInfo == null || this.creditCardInfo.productItem == null || this.creditCardInfo.mExpiration == null) {
            TZLog.e("PayByCreditCardContinueActivity", "getRestCallCmd param empty");
            return null;
        }
        DTBrainTreePurchaseCmd cmd = new DTBrainTreePurchaseCmd();
        cmd.productId = this.creditCardInfo.productItem.getProductId();
        cmd.productType = 1;
        cmd.isoCountryCode = this.creditCardInfo.productItem.isoCountryCode;
        cmd.amount = this.creditCardInfo.productItem.price;
        cmd.currency = this.creditCardInfo.productItem.currency;
        // The card number, CVV, month, year and cardholder name go through encryptField, which
        // yields null if the plugin or config is absent. Post code and country are copied
        // unchanged.
        cmd.number = encryptField(this.creditCardInfo.mCardNumber);
        cmd.cvv = encryptField(this.creditCardInfo.mCvvCvc);
        // mExpiration must hold at least two entries: index 0 is sent as the month and index 1 as
        // the year.
        cmd.month = encryptField(this.creditCardInfo.mExpiration[0]);
        cmd.year = encryptField(this.creditCardInfo.mExpiration[1]);
        cmd.cardholderName = encryptField(this.creditCardInfo.mCardholderName);
        cmd.cardPostCode = this.creditCardInfo.mPostCode;
        cmd.cardCountry = this.creditCardInfo.mCountry;
        cmd.deviceData = this.deviceSessionId;
        cmd.apiVersion = 4;
        cmd.makeBuyInfo();
        TZLog.d("PayByCreditCardContinueActivity", "braintree purchase cmd: " + cmd.toString());
        return cmd;
    }

    public final String encryptField(String srcString) {
        // Returns the plugin's getEncryptString result for the value, keyed by the client token
        // from the cached Braintree config.
        if (srcString == null || this.braintree == null) {
            return null;
        }
        BraintreeConfig config = ProductCache.getInstance().getBraintreeConfig();
        if (config == null) {
            return null;
        }
        return this.braintree.getEncryptString(getClientToken(), srcString);
    }

    public final void initViews() {
        ((LinearLayout) findViewById(R.id.ll_close)).setOnClickListener(this);

        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        ImageView rotateImage = (ImageView) findViewById(R.id.iv_loading);
        // Pivot type 1 with 0.5 on both axes spins the image about its own centre. A repeat count
        // of -1 makes it spin forever, at 2000 ms per turn.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(2000);
        rotateImage.setAnimation(rotateAnimation);
        rotateImage.startAnimation(rotateAnimation);

        this.loadFailedLayout = (LinearLayout) findViewById(R.id.ll_load_failed);
        ((Button) findViewById(R.id.btn_retry)).setOnClickListener(this);

        this.loadSucceedLayout = (LinearLayout) findViewById(R.id.ll_load_succeed);
        this.resubmitButton = (Button) findViewById(R.id.btn_resubmit);
        this.resubmitButton.setOnClickListener(this);
        this.priceText = (TextView) findViewById(R.id.tv_product_price);
        this.cardNumberText = (TextView) findViewById(R.id.tv_card_number);
        cvvEdit = (EditText) findViewById(R.id.edt_cvv);
        // The limit is 4 digits when cardNumber is judged American Express and 3 otherwise. The
        // LengthFilter caps typing at that length, and the watcher receives the same value.
        final int cvvLength = CreditCardUtil.isAmericanExpress(cardNumber) ? 4 : 3;
        cvvEdit.requestFocus();
        cvvEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cvvLength)});
        cvvEdit.addTextChangedListener(new CvvLengthWatcher(this, cvvLength));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_close) {
            EventTracker.getInstance().trackEvent(TrackerConstants.CREDIT_CARD_CONTINUE, new String[]{TrackerKeys.CONTINUE_PAY, "Back"});
            finish();
        } else if (id == R.id.btn_retry) {
            EventTracker.getInstance().trackEvent(TrackerConstants.CREDIT_CARD_CONTINUE, new String[]{TrackerKeys.CONTINUE_PAY, TrackerKeys.RETRY});
            this.startLoading();
        } else if (id == R.id.btn_resubmit) {
            EventTracker.getInstance().trackEvent(TrackerConstants.CREDIT_CARD_CONTINUE, new String[]{TrackerKeys.CONTINUE_PAY, TrackerKeys.RESUBMIT});
            String cvv = cvvEdit.getText().toString().trim();
            if (!StringUtils.isEmpty(cvv) && creditCardInfo != null) {
                // The new CVV is written into the shared card info, and buildPurchaseCmd reads it
                // from there.
                creditCardInfo.mCvvCvc = cvv;
                handleSubmit();
            }
        }
    }

    @Override
    public void onCollectorError(Exception e) {
        // A collector failure does not block payment: the state becomes FAILED and any pending
        // submit is sent anyway.
        if (e != null) {
            TZLog.i("PayByCreditCardContinueActivity", "Port Out onCollectorError  exception e = " + e.getMessage() + " mNeedSubmitPurchaseRequest =" + this.needSubmitPurchase);
            EventTracker.getInstance().sendEvent("PortOut", "StepCreditCardPay", "brain_tree_device_collector_failed");
        }
        this.collectorState = DeviceCollectorState.FAILED;
        if (this.needSubmitPurchase) {
            this.needSubmitPurchase = false;
            this.submitPurchase();
        }
    }

    @Override
    public void onCollectorStart() {
        TZLog.d("PayByCreditCardContinueActivity", "Port Out onCollectorStart");
    }

    @Override
    public void onCollectorSuccess() {
        TZLog.d("PayByCreditCardContinueActivity", "Port Out onCollectorSuccess device collector state = " + this.collectorState + " mNeedSubmitPurchaseRequest = " + this.needSubmitPurchase);

        this.collectorState = DeviceCollectorState.FINISHED;

        // A purchase deferred by handleSubmit while collection ran is sent here, once, after the
        // state is set to FINISHED.
        if (this.needSubmitPurchase) {
            this.needSubmitPurchase = false;
            this.submitPurchase();
        }

        EventTracker.getInstance().sendEvent("PortOut", "StepCreditCardPay", "brain_tree_device_collector_success");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_by_credit_card_continue);

        activity = this;

        EventTracker.getInstance().trackScreen("PayByCreditCardContinueActivity");

        // Card number and product are taken only when the verified info parses into a non-null
        // CreditCardInfo.
        Intent intent = getIntent();
        if (intent != null) {
            this.verifiedInfo = intent.getStringExtra("credit_card_verified_info");
            this.creditCardInfo = CreditCardManager.parseCreditCardInfo(this.verifiedInfo);
            if (this.creditCardInfo != null) {
                this.cardNumber = this.creditCardInfo.mCardNumber;
                this.virtualProduct = this.creditCardInfo.productItem;
            }
        }
        // finish() does not return from onCreate, so the registration and view setup below still
        // run, and onDestroy undoes them.
        if (this.creditCardInfo == null ||
                this.virtualProduct == null ||
                StringUtils.isEmpty(this.cardNumber)) {
            TZLog.i("PayByCreditCardContinueActivity", "Credit Card Optimize, empty");
            finish();
        }

        // Needed for handleBillingKeyInfoResponse to be delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        DataManager.getInstance().reset();
        // 1296 is the virtual product list response handled in handleEvent
        UiEventDispatcher.getInstance().registerListener(Integer.valueOf(1296), this);

        // Views must exist before startLoading changes their visibility.
        initViews();
        startLoading();

        if (OptimizeHelper.isEnabled()) {
            OptimizeHelper.start();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from both event sources and detaches this activity as CreditCardManager's
        // purchase callback. The collector is stopped only if it is still RUNNING.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UiEventDispatcher.getInstance().unregisterListener(this);
        CreditCardManager.getInstance().setPurchaseCallback((CreditCardManager.PurchaseCallback) null);

        if (this.collectorState.equals(DeviceCollectorState.RUNNING)) {
            TZLog.d("PayByCreditCardContinueActivity", "Port Out onDestroy begin stop device collector");
            if (this.braintree != null) {
                this.braintree.stopCollect();
            }

            TZLog.d("PayByCreditCardContinueActivity", "Port Out onDestroy end stop device collector");
        }
        activity = null;
    }

    public final void startLoading() {
        // Shows the spinner and hides the failure panel, so a retry looks the same as the first
        // load.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadFailedLayout.setVisibility(View.GONE);

        // With a network, a 10,000 ms timer with TimerTimeoutCallback guards the product-list load
        // until handleProductList stops it. Without one, the failure panel shows at once and no
        // timer starts.
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            this.timer = new DTTimer(10000L, false, new TimerTimeoutCallback(this));
            this.timer.start();
            checkProductList();
        } else {
            this.showLoadFailed();
        }
    }

    public final void handleSubmit() {
        // The network check comes before the button is disabled, so an offline tap leaves the
        // button usable.
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }

        // onPurchaseResponse re-enables the button, which blocks a double submit while the request
        // is in flight.
        resubmitButton.setEnabled(false);

        showWaitingDialog(R.string.wait, new WaitDialogListener(this));
        TZLog.i("PayByCreditCardContinueActivity", "Port Out handleClickSubmit is collector collector state " + this.collectorState);
        if (StringUtils.isEmpty(this.deviceSessionId)) {
            TZLog.e("PayByCreditCardContinueActivity", "Port Out device session id is null!");
        }

        // FINISHED, FAILED and INIT submit immediately, so INIT sends the purchase without device
        // data. RUNNING only sets the flag, and the collector callback submits later.
        if(collectorState.equals(DeviceCollectorState.FINISHED)) {
            submitPurchase();
        } else if (collectorState.equals(DeviceCollectorState.RUNNING)) {
            needSubmitPurchase = true;
        } else if (collectorState.equals(DeviceCollectorState.FAILED) || collectorState.equals(DeviceCollectorState.INIT)) {
            submitPurchase();
        }
    }

    public final void requestProductList() {
        // The reply arrives asynchronously through handleEvent as event 1296.
        TZLog.i("PayByCreditCardContinueActivity", "requestProductList ");
        TpClient.getInstance().getVirtualProductList(1);
    }

    public final void showLoadFailed() {
        // Hides both the spinner and the product panel, leaving only the retry panel.
        EventTracker.getInstance().postEvent(TrackerConstants.CREDIT_CARD_CONTINUE, TrackerKeys.CONTINUE_PAY, TrackerKeys.LOAD_FAILED);
        this.loadingLayout.setVisibility(View.GONE);
        this.loadSucceedLayout.setVisibility(View.GONE);
        this.loadFailedLayout.setVisibility(View.VISIBLE);
    }

    public final void showProductInfo() {
        // Shows nothing unless a product and card number were parsed in onCreate.
        if (this.virtualProduct != null && !StringUtils.isEmpty(cardNumber)) {
            this.loadingLayout.setVisibility(View.GONE);
            this.loadFailedLayout.setVisibility(View.GONE);
            this.loadSucceedLayout.setVisibility(View.VISIBLE);
            long amount = virtualProduct.amount;
            float price = virtualProduct.priceUSD;
            String credit = getString(R.string.format_upcase_credit_name);
            // For example, amount 500 and priceUSD 4.99 give "500 <credit name> / $4.99", with the
            // credit name taken from resources.
            priceText.setText(String.format("%s %s / $%s", amount, credit, price));
            String maskedCardNumber = CreditCardManager.maskCardNumber(this.cardNumber, "*");
            if (!StringUtils.isEmpty(maskedCardNumber)) {
                ForegroundColorSpan resubmitCvvColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_yellow_f5a623));
                List<ParcelableSpan> spans = new ArrayList<>();
                spans.add(resubmitCvvColorSpan);
                // The masked number is placed into the resubmit prompt, and the "CVV" text in it
                // gets the yellow span.
                SpannableString resubmitCvvString = StrUtils.getSpannableString("CVV", getString(R.string.credit_card_optimize_resubmit_cvv, maskedCardNumber), spans, 18);
                cardNumberText.setText(resubmitCvvString);
            }
        }
    }

    public final void startDeviceCollector() {
        TZLog.d("PayByCreditCardContinueActivity", "Port Out start collect collector state " + this.collectorState);
        // Does nothing without a plugin, and starts collection only from INIT. Calls made while
        // RUNNING, FINISHED or FAILED are ignored.
        if (this.braintree == null) {
            return;
        }

        if(this.collectorState == DeviceCollectorState.INIT) {
            this.collectorState = DeviceCollectorState.RUNNING;
            this.braintree.startCollect();
            // The session id is read right after startCollect, so it is available before the
            // collector reports back.
            this.deviceSessionId = this.braintree.getSessionId();
            TZLog.d("PayByCreditCardContinueActivity", "Port Out enter start collect device session id = " + deviceSessionId);
            EventTracker.getInstance().trackEvent("PortOut", new String[]{"StepCreditCardPay", "brain_tree_start_device_collector"});
            TZLog.d("PayByCreditCardContinueActivity", "Port Out leave start collect device seesion id");
        }
    }

    public final void submitPurchase() {
        TZLog.i("PayByCreditCardContinueActivity", "Port Out start credit card pay");
        // A null command ends the attempt here; the waiting dialog and disabled button remain
        // until a response arrives.
        DTBrainTreePurchaseCmd cmd = this.buildPurchaseCmd();
        if (cmd == null) {
            TZLog.i("PayByCreditCardContinueActivity", "Port Out credit card pay cmd is null");
            return;
        }

        CreditCardManager.getInstance().purchase(cmd, this);
    }

    public static void launch(Activity context, String creditCardInfo) {
        // The card info string travels under the same extra key that onCreate reads.
        Intent intent = new Intent(context, PayByCreditCardContinueActivity.class);
        intent.putExtra("credit_card_verified_info", creditCardInfo);
        context.startActivity(intent);
    }

    @Override
    public void onPurchaseResponse(DTBrainTreePurchaseResponse response) {
        // The button is re-enabled before the null check. A null response returns without
        // dismissing the waiting dialog.
        resubmitButton.setEnabled(true);

        //check if valid response
        if (response == null) {
            return;
        }
        TZLog.i("PayByCreditCardContinueActivity", "braintree buy response-errorcode = " + response.getErrCode());
        TZLog.d("PayByCreditCardContinueActivity", "onResponse, detail:" + response.toString());
        dismissWaitingDialog();

        //success
        if (response.getErrCode() == 0) {
            EventTracker.getInstance().sendEvent(TrackerConstants.CREDIT_CARD_CONTINUE, TrackerKeys.CONTINUE_PAY, TrackerKeys.PAY_SUCCESS);
            // Purchase flag 8 is recorded, and the card is saved only when card info was parsed.
            AppSettings.setPurchaseFlag(8);

            if (creditCardInfo != null) {
                CreditCardManager.getInstance().saveCreditCard(creditCardInfo);
            }

            // The credited total is the product amount plus the coupon bonus, with a negative
            // bonus clamped to 0. If the coupon is null, the exception leaves gotVc at the product
            // amount and bonusVc at 0. For example, amount 500 with bonus 50 shows 550; with no
            // coupon it shows 500.
            int gotVc = 0;
            int bonusVc = 0;
            try {
                gotVc = response.purchase.product.amount;
                bonusVc = (int) response.coupon.bonus;
                if (bonusVc < 0) {
                    bonusVc = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CreditCardManager.removeVerifiedInfo(verifiedInfo);

            showPaySuccessDialog(activity, gotVc + bonusVc);
        } else {
            // The error code is formatted into the failure tracking key, and the user sees a
            // generic failure toast.
            EventTracker.getInstance().sendEvent(TrackerConstants.CREDIT_CARD_CONTINUE, TrackerKeys.CONTINUE_PAY, String.format(TrackerKeys.PAY_FAILED_FORMAT, "" + response.getErrCode()));
            ToastUtil.show(this, getString(R.string.private_number_pay_result_failed));
        }
    }

    public final void showPaySuccessDialog(DTActivity activity, int vc) {
        String message = activity.getString(R.string.pay_creditcard_result_text_success,
                "" + vc);

        // No positive button is passed; only the close button, handled by PaySuccessCloseListener,
        // leaves the dialog.
        Dialog dialog = DialogUtil.showDialog(activity,
                activity.getResources().getString(R.string.pay_creditcard_result_title_success),
                message, null,
                activity.getResources().getString(R.string.close),
                new PaySuccessCloseListener(this, activity));
        // Back presses and outside touches cannot dismiss it, so the close button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        CreditCardManager.notifyPaySuccess(activity);
    }

    public final void handleProductList(DTGetVirtualProductListResponse response) {
        TZLog.i("PayByCreditCardContinueActivity", "handleProductList");
        // Stopping the timer first keeps the timeout from firing after a response has arrived.
        stopTimer();

        // Success requires error code 0, payment type 8 in paymentTypes, a non-empty
        // selfProductList and an entry whose product id equals the card's product id. Every other
        // path falls through to showLoadFailed.
        if (response != null && response.getErrCode() == 0) {
            TZLog.d("PayByCreditCardContinueActivity", "handleProductList, response:" + response.toString());
            ArrayList<Integer> paymentTypes = response.paymentTypes;
            if (paymentTypes != null && paymentTypes.contains(8)) {
                List<DTVirtualProduct> virtualProducts = response.selfProductList;
                if (StrUtils.size(virtualProducts) > 0) {
                    if (this.virtualProduct != null && !StringUtils.isEmpty(this.virtualProduct.getProductId())) {
                        for (DTVirtualProduct product : virtualProducts) {
                            if (product != null && this.virtualProduct.getProductId().equals(product.getProductId())) {
                                // The list is cached only on a match, so checkProductList can use
                                // it next time.
                                ProductCache.getInstance().saveProductList(response);
                                this.productListResponse = response;

                                // A null or empty braintreeInfo leaves the cached Braintree data
                                // untouched by this response.
                                if (!(response.braintreeInfo == null || response.braintreeInfo.isEmpty())) {
                                    ProductCache.getInstance().saveBraintreeInfo(response.braintreeInfo);
                                }
                                showProductInfo();
                                return;
                            }
                        }
                    } else {
                        TZLog.i("PayByCreditCardContinueActivity", "handleGetVirtualProductList, product not exist");
                    }
                } else {
                    TZLog.i("PayByCreditCardContinueActivity", "handleGetVirtualProductList, product not exist");
                }
            } else {
                TZLog.i("PayByCreditCardContinueActivity", "handleGetVirtualProductList, payment not exist");
            }
        }
        // Reached on any error code, on a missing payment type or product, and when the loop finds
        // no matching id.
        showLoadFailed();
    }
}
