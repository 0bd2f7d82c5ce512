/*
 * Confirms deactivation of the user's own account: the submit button is enabled only after the
 * user types the highlighted confirmation phrase exactly. Submitting checks the network, shows a
 * 30-second waiting dialog and sends a DTDeactiveSelf request through TpClient. The reply arrives
 * as UI event 512 from UiEventDispatcher into handleEvent. handleDeactiveResponse then dismisses
 * the waiting dialog and either runs DeactivateManager.deactivateMyself or shows the failure
 * dialog. If the wait times out, a dialog's positive button sends the request again.
 */
package me.core.app.im.activity;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.analytics.core.base.tracker.EventTracker;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.datatype.DTDeactiveSelf;
import me.core.app.im.manager.DeactivateDeviceListener;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.log.TZLog;

public class MoreDeactivateConfirmActivity extends DTActivity implements View.OnClickListener, UiEventListener, DeactivateDeviceListener {

    /**
     * Used both as the tracked screen name and as the log tag.
     */
    private static String tag = "MoreDeactivateConfirmActivity";

    private LinearLayout mBackLayout;
    TextView deactivate_account_tip_tv;
    TextView account_cancel_subs_tip_tv;
    EditText input_delete_et;
    TextView btn_submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(tag);
        setContentView(R.layout.more_deactivate_confirm_activity);

        initView();
        // Subscribes to UI event 512, the only event handleEvent acts on. onDestroy removes the
        // subscription again.
        UiEventDispatcher.getInstance().registerListener(512, this);
        DeactivateManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        EventTracker.INSTANCE.trackNonEmptyEvent("deactiveteNotePage");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiEventDispatcher.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.more_deactivate_confirm_back);
        mBackLayout.setOnClickListener(this);

        deactivate_account_tip_tv = (TextView) findViewById(R.id.deactivate_account_tip_tv);
        initTipView();

        account_cancel_subs_tip_tv = (TextView) findViewById(R.id.account_cancel_subs_tip_tv);
        account_cancel_subs_tip_tv.setOnClickListener(this);
        // Underlines the tip text so it reads as a link; tapping it opens the cancel-subscription
        // dialog.
        account_cancel_subs_tip_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btn_submit = (TextView) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        input_delete_et = (EditText) findViewById(R.id.input_delete_et);
        // Focuses the input on open, so the user can start typing the phrase right away.
        input_delete_et.requestFocus();
        input_delete_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only when the text equals the string
                // more_deactivate_account_input_2 exactly, case and surrounding spaces included.
                // Any other non-empty text or empty text disables it. The activated state is
                // cleared only for non-empty input.
                if (editable != null ) {
                    if (!editable.toString().isEmpty()) {
                        String inputStr = editable.toString();
                        if (getString(R.string.more_deactivate_account_input_2).equals(inputStr)) {
                            btn_submit.setEnabled(true);

                        } else {
                            btn_submit.setEnabled(false);
                        }
                        input_delete_et.setActivated(false);
                    } else {
                        btn_submit.setEnabled(false);
                    }
                }
            }
        });
    }

    private void initTipView() {
        // Builds the instruction as input_1, a space, input_2 in bold colour, a space, then
        // input_3. The highlighted part is the same string the text watcher compares the input
        // against.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.more_deactivate_account_input_1));
        spannableStringBuilder.append(" ").append(textColorAAA(getString(R.string.more_deactivate_account_input_2), R.color.color_gray_333333)).append(" ");
        spannableStringBuilder.append(getString(R.string.more_deactivate_account_input_3));
        deactivate_account_tip_tv.setText(spannableStringBuilder);
    }

    /**
     * Applies the colour from resId and bold style to the whole string. The exclusive-exclusive
     * flags keep text later inserted at either edge unstyled.
     */
    private SpannableString textColorAAA(String color_aaa, int resId) {
        SpannableString ss = new SpannableString(color_aaa);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(resId)), 0, color_aaa.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, color_aaa.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    @Override
    public void handleRefreshUI(int uiEventId, Object data) {

    }

    @Override
    public void handleEvent(int uiEventId, Object data) {
        // Event 512's data is cast to DTDeactivResponse, so senders of that event must pass that
        // type.
        switch (uiEventId) {
            case 512:
                handleDeactiveResponse((DTDeactivResponse) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeactivateSpecifiedDeviceResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.more_deactivate_confirm_back) {
            this.finish();
        } else if (viewId == R.id.account_cancel_subs_tip_tv) {
            showCancelTip();
        } else if (viewId == R.id.btn_submit) {
            deactiveDevice();
        }
    }

    private void deactiveDevice() {
        // The submit button stays enabled here, so the user can tap again once connected.
        if (ToolsForConnect.CheckNetworkStatus(this) == false) {
            // do nothing if network is not available
            return;
        }
        TZLog.i(tag, "Deactive device");
        // The waiting dialog is shown before the request goes out, so a fast reply still finds a
        // dialog to dismiss.
        showWaitingDeactiveProgressDialog();

        DTDeactiveSelf deactiveReq = new DTDeactiveSelf();
        TpClient.getInstance().deactiveSelf(deactiveReq);
        EventTracker.INSTANCE.trackNonEmptyEvent("deleteSubmit");
    }

    private void showWaitingDeactiveProgressDialog() {
        // Waits 30000 ms. On timeout it builds DeactivateManager's timeout dialog; if one is
        // returned, its positive button dismisses it and reruns the whole submit path, network
        // check and new waiting dialog included.
        showWaitingDialog(30000, R.string.deactivating, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                //Show timeout dialog
                final CustomDialog timeoutDialog = DeactivateManager.buildDeactivateTimeoutDialog();
                if (timeoutDialog != null) {
                    timeoutDialog.getBuilder().getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timeoutDialog.dismiss();
                            retryDeactivate(MoreDeactivateConfirmActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Error code 0 means success and triggers the local deactivation. Any other code is logged and
     * shows DeactivateManager's failure dialog.
     */
    private void handleDeactiveResponse(DTDeactivResponse data) {
        TZLog.i(tag, "handleDeactiveResponse errorCode " + data.getErrCode());
        dismissWaitingDialog();
        if (data.getErrCode() == 0) {
            DeactivateManager.deactivateMyself();
            EventTracker.INSTANCE.trackNonEmptyEvent("deactiveteSuccess");
        } else {
            TZLog.e(tag, String.format("deactive failed!, errorCode=%d", data.getErrCode()));
            DeactivateManager.showDeactivateFailedDialog();
        }
    }

    /**
     * Informational only: its single button just dismisses the dialog.
     */
    private void showCancelTip() {
        final CancelSubscriptionTipDialog tipDialog = new CancelSubscriptionTipDialog(this);
        tipDialog.setTitleResId(R.string.tips);
        tipDialog.setMessageResId(R.string.more_deactivate_cancel_sub_tip);
        tipDialog.setConfirmResId(R.string.ok);
        tipDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Reruns deactiveDevice on the given activity; the timeout dialog's retry button uses this.
     */
    public static void retryDeactivate(MoreDeactivateConfirmActivity act){
        act.deactiveDevice();
    }
}
