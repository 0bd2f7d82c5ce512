/*
 * Shows the port-in stage of a number port-out request for one PrivatePhoneItemOfMine passed in
 * the intent. It lays out the item's subscriber name, zip code, account number and PIN, and picks
 * banners, button text and editable rows from the status ApplyPortoutNumberManager derives for the
 * item. The OK button acts on that stored status: it opens the info editor, resubmits the request
 * or closes the screen. A resubmit shows a waiting dialog, and the reply comes back as a
 * DTApplyPortoutNumberResponse on the EventBus, which the activity listens to from onCreate until
 * onDestroy. A successful reply is copied into the item and the page is drawn again.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.GaTracker;
import billing.TelbeZoManager;
import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.support.PortOutSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.portouthead.ItemNormalLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPortoutNumberPortInActivity extends DTActivity implements View.OnClickListener {
    public static final String TAG = "ApplyPortoutNumberPortInActivity";

    /**
     * Points at this activity itself; the waiting dialog and the toasts go through it.
     */
    private DTActivity mActivity;
    /**
     * Set only from the launching intent; every later step reads it, so onCreate finishes the
     * screen when it is missing.
     */
    private PrivatePhoneItemOfMine itemOfMine;

    private LinearLayout stepThreeViewBack;
    private LinearLayout stepThreeLLEdt;
    private TextView stepThreeTvPortoutFailed;
    private TextView stepThreeTvTip;
    private TextView stepThreeTvInfoErrorContentTip;
    private ItemNormalLayout stepThreeViewInlPhoneNumber;
    private ItemNormalLayout stepThreeViewInlName;
    private ItemNormalLayout stepThreeViewInlZipCode;
    private ItemNormalLayout stepThreeViewInlAccountNumber;
    private ItemNormalLayout stepThreeViewInlPinCode;
    private Button stepThreeBtnOK;
    private TextView stepThreeTvReportIssue;

    /**
     * Status found by the most recent switchPortinStatus call; onClick reads it so the OK button
     * acts on the state that is on screen.
     */
    private int currentStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portout_step_three);
        mActivity = this;
        GaTracker.getInstance().trackScreen(TAG);
        // Registration comes before the early finish() check, so onDestroy's unregister always
        // pairs with it, even on the finish path.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The key must match the one startActivity puts the item under.
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
        }
        // Finish when there is no item or when StringUtils.isEmpty holds for portoutPurchaseInfo. Setup and the
        // back callback are then skipped, so every view field stays null.
        if (itemOfMine == null || StringUtils.isEmpty(itemOfMine.portoutPurchaseInfo)) {
            finish();
        } else {
            TZLog.i(TAG, "Port Out Step Three - Port In, portoutPurchaseInfo: " + itemOfMine.portoutPurchaseInfo + " phone number: " + itemOfMine.phoneNumber);
            initPortoutStepThreePage();
            // The runnable calls goBack, which records the Back click and then finishes.
            registerBackPressedCallback(true, new Runnable() {
                @Override
                public void run() {
                    goBack(ApplyPortoutNumberPortInActivity.this);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after setContentView and only with a non-null itemOfMine. It binds the views,
     * routes the four clickable views to onClick, fills the phone row once, and then lets
     * switchPortinStatus set everything that depends on the status.
     */
    private void initPortoutStepThreePage() {
        stepThreeViewBack = findViewById(R.id.step_three_view_back);
        stepThreeLLEdt = findViewById(R.id.step_three_ll_edt);
        stepThreeTvPortoutFailed = findViewById(R.id.step_three_tv_portout_failed);
        stepThreeTvTip = findViewById(R.id.step_three_tv_tip);
        stepThreeTvInfoErrorContentTip = findViewById(R.id.step_three_tv_info_error_content_tip);
        stepThreeViewInlPhoneNumber = findViewById(R.id.step_three_view_inl_phone_number);
        stepThreeViewInlName = findViewById(R.id.step_three_view_inl_name);
        stepThreeViewInlZipCode = findViewById(R.id.step_three_view_inl_zip_code);
        stepThreeViewInlAccountNumber = findViewById(R.id.step_three_view_inl_account_number);
        stepThreeViewInlPinCode = findViewById(R.id.step_three_view_inl_pin_code);
        stepThreeBtnOK = findViewById(R.id.step_three_btn_ok);
        stepThreeTvReportIssue = findViewById(R.id.step_three_tv_report_issue);

        stepThreeViewBack.setOnClickListener(this);
        stepThreeLLEdt.setOnClickListener(this);
        stepThreeBtnOK.setOnClickListener(this);
        stepThreeTvReportIssue.setOnClickListener(this);

        String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(itemOfMine.phoneNumber);
        stepThreeViewInlPhoneNumber.setRightText(phoneNumber);

        switchPortinStatus();
    }


    /**
     * Stores the item under the key onCreate reads back with getSerializableExtra.
     */
    public static void startActivity(Activity ctx, PrivatePhoneItemOfMine item) {
        Intent intent = new Intent(ctx, ApplyPortoutNumberPortInActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", item);
        ctx.startActivity(intent);
    }

    /**
     * Resets the shared views to the default look before applying the status, because this runs
     * again after each successful response. Without the reset, banners or button text from the
     * earlier status would stay. The account and PIN rows are not reset here: only the failed and
     * in-progress branches change them, so other statuses keep whatever visibility they had
     * before.
     */
    private void switchPortinStatus() {
        stepThreeViewInlName.setRightText(itemOfMine.subscriberName);
        stepThreeViewInlName.setRightTextColor(R.color.hint_text_color);
        stepThreeViewInlZipCode.setRightText(itemOfMine.zipCode);
        stepThreeViewInlZipCode.setRightTextColor(R.color.hint_text_color);
        stepThreeViewInlAccountNumber.setRightText(itemOfMine.accountNumber);
        stepThreeViewInlPinCode.setRightText(itemOfMine.pin);
        stepThreeTvTip.setVisibility(View.VISIBLE);
        stepThreeTvPortoutFailed.setVisibility(View.GONE);
        stepThreeTvInfoErrorContentTip.setVisibility(View.GONE);
        stepThreeTvReportIssue.setVisibility(View.GONE);
        stepThreeLLEdt.setVisibility(View.VISIBLE);
        stepThreeBtnOK.setText(getString(R.string.ok));

        currentStatus = ApplyPortoutNumberManager.getStepThreeStatus(itemOfMine);

        if (currentStatus == ApplyPortoutNumberManager.STATUS_PROVIDER_ERROR) {
            TZLog.i(TAG, "Port Out port in, switchPortinStatus: port out check information fail");

            stepThreeTvTip.setVisibility(View.GONE);
            stepThreeTvPortoutFailed.setVisibility(View.VISIBLE);
            stepThreeTvInfoErrorContentTip.setVisibility(View.VISIBLE);
            stepThreeTvPortoutFailed.setText(getString(R.string.private_phone_number_info_error_title));

            // Element 0 is compared with the subscriber name and element 1 with the zip code, and
            // each row that differs is drawn in red. A null result skips the colouring, but it is
            // still passed to buildProviderInfoErrorContent.
            String[] arrays = ApplyPortoutNumberManager.getProviderSubscribeInfo(itemOfMine.phoneNumber);
            if (arrays != null) {
                if (!arrays[0].equals(itemOfMine.subscriberName)) {
                    stepThreeViewInlName.setRightTextColor(R.color.red);
                }

                if (!arrays[1].equals(itemOfMine.zipCode)) {
                    stepThreeViewInlZipCode.setRightTextColor(R.color.red);
                }
            }

            String errorContent = ApplyPortoutNumberManager.buildProviderInfoErrorContent(this, arrays, itemOfMine.subscriberName, itemOfMine.zipCode);
            stepThreeTvInfoErrorContentTip.setText(errorContent);

            // The edit row is hidden here because the OK button, relabelled as retry, already
            // opens the editor in this status.
            stepThreeLLEdt.setVisibility(View.GONE);

            stepThreeBtnOK.setText(getString(R.string.porting_gv_fail_retry));

        } else if (currentStatus == ApplyPortoutNumberManager.STATUS_REFUND_PROCESSING) {
            TZLog.i(TAG, "Port Out port in, switchPortinStatus: refund processing");

            stepThreeTvPortoutFailed.setVisibility(View.VISIBLE);
            stepThreeTvPortoutFailed.setText(getString(R.string.portout_refund_tip));
            // The currency string goes in front of the amount, so a "$" symbol and an amount of 5
            // give "$5". That text fills the format string and is also passed on its own so
            // StrUtils can style it inside the sentence.
            String priceStr = ToolsForAll.getCurrencyPriceStr(itemOfMine.currency) + itemOfMine.amount;
            SpannableString spannableString = StrUtils.getPriceSpannableString(this, priceStr,
                    String.format(getString(R.string.port_out_credit_returned_date), priceStr));
            stepThreeTvTip.setText(spannableString);
            stepThreeLLEdt.setVisibility(View.GONE);

        } else if (currentStatus == ApplyPortoutNumberManager.STATUS_PORTOUT_FAILED) {
            TZLog.i(TAG, "Port Out port in, switchPortinStatus: re port out");

            stepThreeTvPortoutFailed.setVisibility(View.VISIBLE);
            stepThreeTvPortoutFailed.setText(getString(R.string.port_out_failed));
            stepThreeTvReportIssue.setVisibility(View.VISIBLE);
            stepThreeTvTip.setText(getString(R.string.video_server_is_busy));
            // A failed port-out hides the account and PIN rows, and only the in-progress branch
            // shows them again.
            stepThreeViewInlAccountNumber.setVisibility(View.GONE);
            stepThreeViewInlPinCode.setVisibility(View.GONE);
            stepThreeLLEdt.setVisibility(View.GONE);

            stepThreeBtnOK.setText(getString(R.string.porting_gv_fail_retry));
        } else if (currentStatus == ApplyPortoutNumberManager.STATUS_IN_PROGRESS) {
            TZLog.i(TAG, "Port Out port in, switchPortinStatus: port out success");

            // Shown explicitly because an earlier failed status on this same page may have hidden
            // them.
            stepThreeViewInlAccountNumber.setVisibility(View.VISIBLE);
            stepThreeViewInlPinCode.setVisibility(View.VISIBLE);
            stepThreeTvTip.setText(getString(R.string.portout_success_info_tip));
            stepThreeTvPortoutFailed.setVisibility(View.GONE);

        } else {
            // An unrecognised status keeps the default layout that was set above.
            TZLog.e(TAG, "Port Out port in, switchPortinStatus: port out error");
        }
    }

    /**
     * Shared end point for the header back, the system back and the OK button when no retry
     * applies.
     */
    private void backView() {
        GaTracker.getInstance().trackClickAction("PortOut", "StepPortIn", "Back");

        TZLog.i(TAG, "Port Out onClick, back");
        finish();
    }

    public static void goBack(ApplyPortoutNumberPortInActivity activity) {
        activity.backView();
    }

    /**
     * Without a network connection it returns before any dialog appears. Otherwise it waits up to
     * 20000 ms, showing a poor-network toast on timeout, and resubmits with the name and zip code
     * already stored on the item. The outcome arrives in handleDTApplyPortoutNumberResponse.
     */
    private void rePortout() {
        if (!ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
            return;
        }

        mActivity.showWaitingDialog(20000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                TelbeZoManager.getInstance().showNetworkPoorToast();
            }
        });

        TZLog.i(TAG, "Port Out port in,, start rePort out");
        ApplyPortoutNumberManager.getInstance().submitPortoutNumberInfo(itemOfMine, itemOfMine.subscriberName, itemOfMine.zipCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.step_three_view_back) {
            // Sent through dispatchBackPressed so the header arrow takes the same path as the
            // system back key.
            dispatchBackPressed();
        } else if (id == R.id.step_three_btn_ok) {
            TZLog.i(TAG, "Port Out onClick, ok");
            if (currentStatus == ApplyPortoutNumberManager.STATUS_PROVIDER_ERROR) {
                GaTracker.getInstance().trackClickAction("PortOut", "StepPortIn", "RetryFromProviderInfo");

                TZLog.i(TAG, "Port Out onClick, check info fail");
                ApplyPortoutNumberInfoEditActivity.startActivity(this, itemOfMine);
            } else if (currentStatus == ApplyPortoutNumberManager.STATUS_PORTOUT_FAILED) {
                GaTracker.getInstance().trackClickAction("PortOut", "StepPortIn", "RetryFromPortout");

                // A resubmit needs both values, so an empty name or zip code sends the user to the
                // editor instead.
                if (StringUtils.isEmpty(itemOfMine.subscriberName) || StringUtils.isEmpty(itemOfMine.zipCode)) {
                    TZLog.i(TAG, "Port Out onClick, subscriber name or zip code empty");
                    ApplyPortoutNumberInfoEditActivity.startActivity(this, itemOfMine);
                } else {
                    TZLog.i(TAG, "Port Out onClick, re port out");
                    rePortout();
                }
            } else {
                backView();
            }
        } else if (id == R.id.step_three_ll_edt) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepPortIn", "Edit");

            TZLog.i(TAG, "Port Out onClick, edit");
            ApplyPortoutNumberInfoEditActivity.startActivity(this, itemOfMine);
        } else if (id == R.id.step_three_tv_report_issue) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepPortIn", "ReportIssue");

            TZLog.i(TAG, "Port Out onClick, report issue");
            FeedbackForMoreActivity.launch(this, getString(R.string.port_out_number), "");
        }
    }

    /**
     * Runs on the main thread because it changes views. While registered, it receives every posted
     * DTApplyPortoutNumberResponse, not only replies to this screen's own resubmit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTApplyPortoutNumberResponse(DTApplyPortoutNumberResponse event) {
        TZLog.i(TAG, "Port Out port in, response errorCode = " + event.getErrCode());
        // Dismissed before the error code is checked, so the dialog closes on success and on
        // failure alike.
        mActivity.dismissWaitingDialog();

        ApplyPortoutNumberManager.refreshPrivateNumbers();

        // An error code of 0 means success; any other value is treated as failure.
        if (event.getErrCode() == 0) {
            GaTracker.getInstance().trackServerResponse("PortOut", "StepPortIn", "Success");

            PortOutSupport support = SupportManager.getInstance().findPortOutSupport(itemOfMine.phoneNumber);
            if (support != null) {
                support.setPortOutRequestSuccess(true);
            }

            showSubmitSucceedToast();

            // Overwrites the stored provider-info error for this number with an empty value after
            // a successful submit.
            SharedPreferencesUtil.savePortoutNumberProviderInfoError(itemOfMine.phoneNumber, "");

            updatePortinInfo(event);
        } else {
            GaTracker.getInstance().trackServerResponse("PortOut", "StepPortIn", String.format("Fail[%s]", event.getErrCode()));

            PortOutSupport support = SupportManager.getInstance().findPortOutSupport(itemOfMine.phoneNumber);
            if (support != null) {
                support.setPortOutRequestSuccess(false);
            }

            // On failure the item and the page are left unchanged, so currentStatus keeps its
            // earlier value.
            showSubmitFailedToast();
        }
    }

    /**
     * The response has to be copied first, because switchPortinStatus recomputes the status from
     * the item.
     */
    private void updatePortinInfo(DTApplyPortoutNumberResponse event) {
        ApplyPortoutNumberManager.copyPortoutResponse(itemOfMine, event);
        switchPortinStatus();
    }

    private void showSubmitSucceedToast() {
        Toast.makeText(mActivity, mActivity.getString(R.string.subbessfully_submit), Toast.LENGTH_SHORT).show();
    }

    private void showSubmitFailedToast() {
        Toast.makeText(mActivity, mActivity.getString(R.string.failed_submit), Toast.LENGTH_SHORT).show();
    }
}
