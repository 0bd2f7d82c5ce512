/*
 * Shows a confirmation screen for paying a number's port-out fee by card, filled from the launch
 * extras, and moves on to the info input screen once payment is confirmed. A tap on Pay goes
 * through a repeat-payment guard: per-number preference records decide whether to submit at once
 * or first re-fetch the private number list, whose success broadcast then checks isPurchased.
 * Submission is gated by the device collector state, and a RUNNING collector defers it through
 * needSubmitPurchase until a collector callback arrives. A credits fallback can run on resume, and
 * its reply arrives as UI event 4096. Everything registered in onCreate is unregistered in
 * onDestroy.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.braintree.IBraintree;
import me.core.app.im.braintree.ICollectListener;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTPayPortoutCreditsResponse;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import stats.AnalyticsTracker;
import shared.app.core.im.billing.BillingManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.EventListener;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.elrania.app.im.core.R;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.StrUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang.StringUtils;

/**
 * Implements ICollectListener to receive device collector callbacks and EventListener to receive
 * the 4096 credits payment reply from UiEventDispatcher.
 */
public class ApplyPortoutNumberCreditCardPayActivity extends DTActivity implements View.OnClickListener, ICollectListener, EventListener {
    /**
     * Serves as both the log tag and the screen name passed to trackScreen.
     */
    private static final String     TAG                   = "ApplyPortoutNumberCreditCardPayActivity";

    public DTActivity              activity;
    /**
     * Read from the launch intent in initViews; its phoneNumber keys the pay record and response
     * flags in SharedPreferencesUtil, and its isPurchased decides whether a pending submission
     * goes ahead.
     */
    public PrivatePhoneItemOfMine privateNumberItem;

    /* 货币种类 */
    public String                  currency;
    /* 金额 */
    public String                  amount;
    /* 信用卡号 */
    public String                  cardNumber;
    /* CVV */
    public String                  cvv;
    /* 信用卡有效期（MM） */
    public String                  expiryMonth;
    /* 信用卡有效期（YY） */
    public String                  expiryYear;
    /* 持卡人姓名 */
    public String                  cardHolderName;
    /* 邮政编码 */
    public String                  postCode;
    /* 国家 */
    public String                  country;

    /**
     * Disabled by submitPurchase and fetchPrivateNumberList, and enabled again only in their
     * waiting dialog timeout callbacks.
     */
    public Button                  payButton;
    public TextView                payFailedView;

    // 标识是否需要在得到设备检查结果后发起支付请求
    public boolean                 needSubmitPurchase    = false;

    //设备识别
    public DeviceCollectorState    collectorState        = DeviceCollectorState.INIT;
    /**
     * Taken from the collector right after startCollect; submitPurchase logs an error when it is
     * empty but still goes on to submit.
     */
    public String                  deviceSessionId       = null;
    /**
     * While this is null, startDeviceCollect returns early, collectorState stays INIT, and
     * submitPurchase submits straight away.
     */
    public IBraintree              braintree;

    //防重复支付
    public boolean                 waitingPrivateNumberList;

    /**
     * Moves INIT to RUNNING in startDeviceCollect, then to FINISHED on collector success or FAILED
     * on collector error.
     */
    public enum DeviceCollectorState {
        INIT, RUNNING, FINISHED, FAILED
    }

    // pay with credits on the next resume
    public boolean needFallbackPay;

    //Create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portout_step_one_credit_card_pay);

        activity = this;

        AnalyticsTracker.getInstance().trackScreen(TAG);
        // Registration comes before the billing key request so that handleBillingKeyInfoResponse
        // is subscribed when the reply is posted.
        EventBus.getDefault().register(this);
        BillingManager.getInstance().requestBillingKeyInfo();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS);
        // Registered before initViews, so it is in place even when initViews finishes early, and
        // onDestroy can unregister it in every case.
        registerReceiver(privateNumberListReceiver, intentFilter);

        // 4096: pay portout credits response
        UiEventDispatcher.getInstance().registerListener(4096, this);

        // Must run after setContentView so its findViewById calls resolve against the port-out
        // layout.
        initViews();
    }

    //Start
    public static void launch(Activity activity, int requestCode, String currency, String amount, String cardNumber, String cvv, String expiryMonth
            , String expiryYear, String cardHolderName, String postCode, String country, String countryISOCode, PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        // The extra keys must match those read in initViews, including the short "mm" and "yy"
        // keys for the expiry fields; the caller gets RESULT_OK through startActivityForResult
        // when openInfoInputActivity runs.
        Intent intent = new Intent(activity, ApplyPortoutNumberCreditCardPayActivity.class);
        intent.putExtra("currency", currency);
        intent.putExtra("amount", amount);
        intent.putExtra("cardNumber", cardNumber);
        intent.putExtra("cvv", cvv);
        intent.putExtra("mm", expiryMonth);
        intent.putExtra("yy", expiryYear);
        intent.putExtra("cardHolderName", cardHolderName);
        intent.putExtra("postCode", postCode);
        intent.putExtra("country", country);
        intent.putExtra("countryISOCode", countryISOCode);
        intent.putExtra("PrivatePhoneItemOfMine", privatePhoneItemOfMine);
        activity.startActivityForResult(intent, requestCode);
    }

    //Resume
    @Override
    public void onResume() {
        super.onResume();
        // One-shot flag: it is cleared after the check whether or not the balance was enough, so a
        // later resume does not retry the credits payment.
        if (needFallbackPay) {
            boolean isBalanceEnough = ApplyPortoutNumberManager.isCreditsFallbackAvailable(privateNumberItem);
            TZLog.i(TAG , "Port Out fallback onResume isBalanceEnough:" + isBalanceEnough);
            if (isBalanceEnough) {
                AnalyticsTracker.getInstance().trackEvent("PortOut" , "StepCreditCardPay" , "FallbackPurchaseByCreditsLaunchBack");
                // The outcome is not returned here; it arrives later through handleEvent with
                // event type 4096.
                payWithCredits();
            }
            needFallbackPay = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBillingKeyInfoResponse(BillingKeyInfoResponse billingKeyInfoResponse) {
        // The collector starts only after the billing key reply, so a Pay tap made before then
        // finds collectorState INIT and submits without waiting.
        onBillingKeyInfoReady();
        startDeviceCollect();
    }


    @Override
    public void handleRefreshUI(int command, Object object) {

    }

    @Override
    public void handleEvent(int eventType, Object object) {
        if (eventType == 4096) {
            TZLog.i(TAG , "Port Out fallback DTPayPortoutCreditsResponse");

            // Dismissed before the null check, so the waiting dialog from payWithCredits closes
            // even when the response object is null.
            dismissWaitingDialog();

            DTPayPortoutCreditsResponse response = (DTPayPortoutCreditsResponse)object;
            if (response != null) {
                int errorCode = response.getErrCode();
                TZLog.i(TAG , "Port Out fallback errorCode:" + errorCode);
                if (errorCode == 0) {
                    TZLog.i(TAG , "Port Out fallback pay credits success");

                    AnalyticsTracker.getInstance().trackResultEvent("PortOut" , "StepCreditCardPay" , "PayCredits" , "Success");
                    //Update local data
                    privateNumberItem.isPurchased = 1;
                    UtilSecretary.secretaryPortoutFallbackCredits(privateNumberItem);
                    ApplyPortoutNumberManager.refreshPrivateNumbers();

                    TpClient.getInstance().getMyBalance();

                    TZLog.i(TAG , "Port Out begin, after pay credit card");
                    // Only errCode 0 leads on; any other code is just tracked, for example errCode
                    // 5 is reported as "Fail[5]", and the user stays on this screen.
                    openInfoInputActivity();
                } else {
                    AnalyticsTracker.getInstance().trackResultEvent("PortOut" , "StepCreditCardPay" , "PayCredits" , String.format("Fail[%s]" , errorCode));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.step_two_view_back) {
            AnalyticsTracker.getInstance().trackEvent("PortOut" , "StepCreditCardPay" , "Back");
            TZLog.i(TAG , "Port Out onClick, back");
            finish();
        } else if (viewId == R.id.step_two_btn_pay) {
            AnalyticsTracker.getInstance().trackEvent("PortOut" , "StepCreditCardPay" , "Pay");

            // Without a network connection the tap does nothing further: no record is written and
            // no request is sent.
            if (!ToolsForConnect.CheckNetworkStatus(this)) {
                return;
            }

            // Three cases: no pay record means a first attempt, so submit; a record with a stored
            // response means the earlier attempt was answered, so submit again; a record without a
            // response means the outcome is unknown, so the server list is checked first.
            if (SharedPreferencesUtil.hasPortoutPayRecord(privateNumberItem.phoneNumber)) {
                if (SharedPreferencesUtil.hasPortoutPayResponse(privateNumberItem.phoneNumber)) {
                    TZLog.i(TAG , "Port Out onClick, has response before, go to pay");
                    submitPurchase();
                } else {
                    TZLog.i(TAG , "Port Out onClick, no response before, go to pay protection");
                    //Get private number list for double check payment or response.
                    fetchPrivateNumberList();
                }
            } else {
                TZLog.i(TAG , "Port Out onClick, first coming to pay, go to pay");
                // Stores a false response flag for this number before the first submission.
                SharedPreferencesUtil.setPortoutPayResponse(false, privateNumberItem.phoneNumber);
                submitPurchase();
            }
        }
    }

    // keep checking payment
    public BroadcastReceiver privateNumberListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action =  intent.getAction();
            if (BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS.equals(action)) {
                TZLog.i(TAG , "Port Out GET_PRIVATE_NUMBER_LIST_SUCCESS");

                // Runs on every list broadcast so privateNumberItem.isPurchased reflects the
                // latest list before the check below reads it.
                ApplyPortoutNumberManager.refreshPurchaseInfo(privateNumberItem);

                if (waitingPrivateNumberList) {
                    // Cleared first so a second broadcast cannot trigger a second submission for
                    // the same tap.
                    waitingPrivateNumberList = false;

                    if (SharedPreferencesUtil.hasPortoutPayResponse(privateNumberItem.phoneNumber)) {
                        // A response that arrived while the list was being fetched settles the
                        // attempt, so nothing further happens here.
                        return;
                    } else {
                        TZLog.i(TAG , "Port Out onReceive pay no response check purchase back");
                        dismissWaitingDialog();

                        // isPurchased 0 means the earlier attempt did not charge, so submit again;
                        // any other value means it did, so the already-paid dialog leads on
                        // instead.
                        if (privateNumberItem.isPurchased == 0) {
                            submitPurchase();
                        } else {
                            payFailedView.setVisibility(View.GONE);
                            showAlreadyPaidDialog();
                        }
                    }
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(privateNumberListReceiver);
        UiEventDispatcher.getInstance().unregisterListener(this);

        // Stops the collector only while it is RUNNING; a finished, failed or unstarted collector
        // needs no stop.
        if (collectorState.equals(DeviceCollectorState.RUNNING)) {
            TZLog.d(TAG, "Port Out onDestroy begin stop device collector");
            if (braintree != null) {
                braintree.stopCollect();
            }
            TZLog.d(TAG, "Port Out onDestroy end stop device collector");
        }
    }

    public final void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Item and card details come only from the intent extras written by launch.
            privateNumberItem = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
            // Finishes when no item was passed or StringUtils.isEmpty holds for its portoutPurchaseInfo. The
            // return leaves every other field and view unset.
            if (privateNumberItem == null || StringUtils.isEmpty(privateNumberItem.portoutPurchaseInfo)) {
                finish();
                return;
            } else {
                TZLog.i(TAG , "Port Out Step One - Credit Card Pay, portoutPurchaseInfo: " + privateNumberItem.portoutPurchaseInfo + " phone number: " + privateNumberItem.phoneNumber);
            }

            currency = intent.getStringExtra("currency");
            amount = intent.getStringExtra("amount");
            cardNumber = intent.getStringExtra("cardNumber");
            cvv = intent.getStringExtra("cvv");
            expiryMonth = intent.getStringExtra("mm");
            expiryYear = intent.getStringExtra("yy");
            cardHolderName = intent.getStringExtra("cardHolderName");
            postCode = intent.getStringExtra("postCode");
            country = intent.getStringExtra("country");
            String countryISOCode = intent.getStringExtra("countryISOCode");

            LinearLayout backLayout = (LinearLayout)findViewById(R.id.step_two_view_back);
            payFailedView = (TextView)findViewById(R.id.step_two_tv_pay_failed);
            TextView tipInfo = (TextView)findViewById(R.id.step_two_tv_tip);
            String appName = getString(R.string.app_name);

            // The local amount shadows the field and holds the display string: if
            // getCurrencyPriceStr returns "$" and the field is "9.99", this is "$9.99".
            String amount = ToolsForAll.getCurrencyPriceStr(currency) + this.amount;
            String tipFirst = String.format(getString(R.string.portout_credit_card_pay_tip_part_one) , amount, appName);
            // Builds the tip text with the price part styled by getPriceSpannableString.
            CharSequence tipBuilder = StrUtils.getPriceSpannableString(this, amount, tipFirst);
            tipInfo.setText(tipBuilder);
            TextView cardNumberTextView = (TextView)findViewById(R.id.step_two_tv_card_number);
            cardNumberTextView.setText(cardNumber);
            TextView cvvTV = (TextView)findViewById(R.id.step_two_tv_cvv);
            cvvTV.setText(cvv);
            TextView expiryMonthTV = (TextView)findViewById(R.id.step_two_tv_mm);
            expiryMonthTV.setText(expiryMonth);
            TextView expiryYearTV = (TextView)findViewById(R.id.step_two_tv_yy);
            expiryYearTV.setText(expiryYear);
            TextView cardHolderNameTV = (TextView)findViewById(R.id.step_two_tv_card_holder_name);
            cardHolderNameTV.setText(cardHolderName);
            TextView postCodeTV = (TextView)findViewById(R.id.step_two_tv_post_code);
            postCodeTV.setText(postCode);
            TextView countryTV = (TextView)findViewById(R.id.step_two_tv_country);
            countryTV.setText(country);
            payButton = (Button)findViewById(R.id.step_two_btn_pay);
            // Both listeners route to onClick, which tells the back area and the Pay button apart
            // by view id.
            backLayout.setOnClickListener(this);
            payButton.setOnClickListener(this);
        }
    }

    public final void onBillingKeyInfoReady() {
    }

    public final void submitPurchaseRequest() {
    }

    public final void startDeviceCollect() {
        TZLog.d(TAG, "Port Out start collect collector state " + collectorState);
        // Without a collector the state stays INIT.
        if (braintree == null) {
            return;
        }
        // Only an INIT collector starts, so a repeated billing key reply cannot restart a running
        // or finished collection.
        if (collectorState == DeviceCollectorState.INIT) {
            collectorState = DeviceCollectorState.RUNNING;
            braintree.startCollect();
            deviceSessionId = braintree.getSessionId();
            TZLog.d(TAG, "Port Out enter start collect device session id = " + deviceSessionId);
            AnalyticsTracker.getInstance().trackEvent("PortOut", "StepCreditCardPay", "brain_tree_start_device_collector");
            TZLog.d(TAG, "Port Out leave start collect device seesion id");
        }
    }

    @Override
    public void onCollectorStart() {
        TZLog.d(TAG, "Port Out onCollectorStart");
    }

    @Override
    public void onCollectorError(final Exception exception) {
        if (exception != null) {
            TZLog.i(TAG, "Port Out onCollectorError  exception e = " + exception.getMessage() + " mNeedSubmitPurchaseRequest =" + needSubmitPurchase);
            AnalyticsTracker.getInstance().trackResultEvent("PortOut", "StepCreditCardPay", "brain_tree_device_collector_failed");
        }

        // Set on every error; submitPurchase treats FAILED like INIT and submits without device
        // data.
        collectorState = DeviceCollectorState.FAILED;
        // A submission deferred by submitPurchase while the collector was RUNNING is released
        // here, once, and the flag is cleared so the success path cannot submit it again.
        if (needSubmitPurchase) {
            needSubmitPurchase = false;
            submitPurchaseRequest();
        }
    }

    @Override
    public void onCollectorSuccess() {
        TZLog.d(TAG, "Port Out onCollectorSuccess device collector state = " + collectorState + " mNeedSubmitPurchaseRequest = " + needSubmitPurchase);
        collectorState = DeviceCollectorState.FINISHED;
        if (needSubmitPurchase) {
            needSubmitPurchase = false;
            submitPurchaseRequest();
        }
        AnalyticsTracker.getInstance().trackResultEvent("PortOut", "StepCreditCardPay", "brain_tree_device_collector_success");
    }

    /**
     * Relies on initViews having assigned payButton; the button stays disabled until the waiting
     * dialog times out.
     */
    public final void submitPurchase() {
        payButton.setEnabled(false);
        showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout()
            {
                TZLog.i(TAG, "Port Out credit card pay time out");
                payButton.setEnabled(true);
            }
        });

        TZLog.i(TAG, "Port Out handleClickSubmit is collector collector state " + collectorState);
        if (StringUtils.isEmpty(deviceSessionId)) {
            TZLog.e(TAG, "Port Out device session id is null!");
        }
        // FINISHED, FAILED and INIT submit immediately, while RUNNING only sets needSubmitPurchase
        // and waits for onCollectorSuccess or onCollectorError to submit.
        if (collectorState.equals(DeviceCollectorState.FINISHED)) {
            submitPurchaseRequest();

        } else if (collectorState.equals(DeviceCollectorState.RUNNING)) {
            needSubmitPurchase = true;

        } else if (collectorState.equals(DeviceCollectorState.FAILED) ||
                collectorState.equals(DeviceCollectorState.INIT)) {

            submitPurchaseRequest();
        }
    }

    public final void fetchPrivateNumberList() {
        // Set before the command is sent so the receiver treats the next list broadcast as the
        // answer to this check.
        waitingPrivateNumberList = true;

        payButton.setEnabled(false);
        showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                TZLog.i(TAG , "Port Out pay protection time out");
                payButton.setEnabled(true);
            }
        });

        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
        TpClient.getInstance().GetPrivateNumberList(cmd);
    }

    /**
     * Unlike submitPurchase it leaves payButton unchanged and does nothing when privateNumberItem
     * is null.
     */
    public void payWithCredits() {
        TZLog.i(TAG , "Port Out fallback payPortoutCredits");
        if (privateNumberItem != null) {
            showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout()
                {
                    TZLog.i(TAG, "Port Out fallback payPortoutCredits time out");
                }
            });
            ApplyPortoutNumberManager.getInstance().payPortoutWithCredits(privateNumberItem);
        }
    }

    /**
     * Starts the info input screen, then returns RESULT_OK to the caller of launch and closes this
     * screen.
     */
    public final void openInfoInputActivity() {
        ApplyPortoutNumberInfoInputActivity.startActivity(this, privateNumberItem);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shown when the list shows the number already purchased though no pay response was stored;
     * the dialog cannot be cancelled, so Continue, which opens the info input screen, is the only
     * way on.
     */
    public final void showAlreadyPaidDialog(){
        String tip = getString(R.string.portout_had_pay_tip);
        Dialog payResultDialog = DialogUtil.showDialog(this, getString(R.string.conference_call_notify), tip, null,
                getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TZLog.i(TAG , "Port Out begin, after already pay with no response before");
                openInfoInputActivity();
            }
        });
        payResultDialog.setCancelable(false);
        payResultDialog.setCanceledOnTouchOutside(false);
    }
}
