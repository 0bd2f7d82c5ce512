/*
 * Second step of the port-out flow: collects a subscriber name and zip code for a private number,
 * submits them through ApplyPortoutNumberManager, and then moves on to
 * ApplyPortoutNumberPortInActivity whether the request succeeds or not. onCreate needs a
 * PrivatePhoneItemOfMine extra with non-empty portoutPurchaseInfo, or it finishes. Both fields
 * share a watcher that offers to strip special characters and keeps Next enabled only while both
 * are non-blank; the zip field is capped at 32 characters. After Next, either the EventBus
 * response or the waiting-dialog timeout hands the item to the next screen and closes this one.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.stats.GaTracker;
import billing.TelbeZoManager;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.support.PortOutSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPortoutNumberInfoInputActivity extends DTActivity implements View.OnClickListener {
    public static final String TAG = "ApplyPortoutNumberInfoInputActivity";
    private DTActivity mActivity;
    private LinearLayout stepOneViewBack;
    private TextView stepOneTVTip;
    private EditText stepOneEdtName;
    private EditText stepOneEdtZipCode;
    private Button stepOneBtnNext;
    /**
     * Passed to the next screen: after success it carries the response data from
     * copyPortoutResponse, after failure or timeout the typed name and zip code.
     */
    private PrivatePhoneItemOfMine itemOfMine;
    /**
     * Set when Next is tapped, from the trimmed field text; portoutToStepThree copies them into
     * itemOfMine on failure.
     */
    private String portoutName;
    private String portoutZipCode;
    private static final int MSG_WHAT_SHOW_SOFTINPUT = 0;
    private static final int MSG_WHAT_HIDE_SOFTINPUT = 1;
    /**
     * Handles both codes in dispatchMessage: 0 shows the soft keyboard and 1 hides it; callers
     * post delayed empty messages, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SHOW_SOFTINPUT:
                    ToolsForAll.ShowInputMethod(mActivity);
                    break;
                case MSG_WHAT_HIDE_SOFTINPUT:
                    ToolsForAll.hideSoftInputMethod(mActivity);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portout_step_two_info_input);
        mActivity = this;
        GaTracker.getInstance().trackScreen("ApplyPortoutNumberInfoInputActivity");
        // Registered before the item check, so the unregister in onDestroy matches it on both
        // paths.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
        }
        if (itemOfMine != null && !StringUtils.isEmpty(itemOfMine.portoutPurchaseInfo)) {
            TZLog.i(TAG, "Port Out Step Two - Port Out, portoutPurchaseInfo: " + itemOfMine.portoutPurchaseInfo + " phone number: " + itemOfMine.phoneNumber);
            initPortoutStepOnePage();
        } else {
            // Without the item or its purchase info the page is never set up.
            finish();
        }
    }

    private void initPortoutStepOnePage() {
        stepOneViewBack = (LinearLayout) findViewById(R.id.step_one_view_back);
        stepOneBtnNext = (Button) findViewById(R.id.step_one_btn_next);
        stepOneTVTip = (TextView) findViewById(R.id.step_one_tv_tip);
        stepOneEdtName = (EditText) findViewById(R.id.step_one_edt_name);
        stepOneEdtZipCode = (EditText) findViewById(R.id.step_one_edt_zip_code);

        // The formatted number is both inserted into the tip and located again inside it, so the
        // same string is used for both.
        String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(itemOfMine.phoneNumber);
        String tipAll = String.format(getString(R.string.portout_step_guide_hint), phoneNumber);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_theme_base_blue));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        List<ParcelableSpan> recolourSpans = new ArrayList<ParcelableSpan>();
        recolourSpans.add(colorSpan);
        recolourSpans.add(sizeSpan);
        // Colour and 1.2x size spans are applied where the phone number sits in the tip, so the
        // number stands out.
        SpannableString styledText = StrUtils.getSpannableString(phoneNumber, tipAll, recolourSpans, 18);
        stepOneTVTip.setText(styledText);

        stepOneViewBack.setOnClickListener(this);
        stepOneBtnNext.setOnClickListener(this);

        stepOneEdtName.requestFocus();
        stepOneEdtName.addTextChangedListener(new SpecialCharTextWatcher(stepOneEdtName));
        stepOneEdtZipCode.addTextChangedListener(new SpecialCharTextWatcher(stepOneEdtZipCode));
        // The fields start empty here, so this leaves Next disabled until both have non-blank
        // text.
        stepOneNextBtnEnable();
        // setFilters replaces the field's filter array with this single 32-character cap.
        stepOneEdtZipCode.setFilters(new InputFilter[]{new MaxLengthInputFilter(32)});
    }

    public class SpecialCharTextWatcher implements TextWatcher {

        public EditText editText;

        public SpecialCharTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            boolean res = SpecialCharacterUtil.isContainsSpecialCharacters(text.toString());
            if (res) {
                DialogUtil.showContainsSpeicalCharDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        String txt = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(text.toString(), start, count);
                        // setText runs this watcher again on the cleaned text, and
                        // afterTextChanged re-checks Next.
                        editText.setText(txt);
                        editText.setSelection(txt.length());
                        // The keyboard comes back through the handler 200 ms after the dialog
                        // closes.
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_SOFTINPUT, 200);
                    }
                });
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            stepOneNextBtnEnable();
        }
    }

    public class MaxLengthInputFilter implements InputFilter {

        public int maxLength;

        public MaxLengthInputFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Room left for new characters.
            int keep = maxLength - (dest.length() - (dend - dstart));
            int count = end - start;

            // Shown whenever input is cut or rejected, e.g. pasting 3 characters when keep is 1.
            if (keep < count) {
                // Show toast
                Toast.makeText(ApplyPortoutNumberInfoInputActivity.this, getString(R.string.ported_out_zip_code_max_length), Toast.LENGTH_SHORT).show();
            }

            // Empty rejects the input, null accepts it unchanged, and the subsequence keeps the
            // first keep characters; e.g. pasting 3 with keep 1 inserts only the first. Deletions
            // insert nothing, so they are never blocked.
            if (keep <= 0) {
                return "";
            } else if (keep >= count) {
                //If it not reach to max length, do no anything
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }

    }

    private void stepOneNextBtnEnable() {
        // Turned on only when both trimmed fields are non-empty; a name of only spaces keeps it
        // off.
        stepOneBtnNext.setEnabled(false);
        if (!StringUtils.isEmpty(stepOneEdtName.getText().toString().trim()) &&
                !StringUtils.isEmpty(stepOneEdtZipCode.getText().toString().trim())) {
            stepOneBtnNext.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.step_one_view_back) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepInfoInput", "Back");
            TZLog.i(TAG, "Port Out onClick, back");
            finish();
        } else if (id == R.id.step_one_btn_next) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepInfoInput", "Next");
            TZLog.i(TAG, "Port Out onClick, next");
            // Do port out
            stepTwoPortout();
        }
    }

    private void stepTwoPortout() {
        // Returns without submitting when the connectivity or login check fails.
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }
        // Disabled so Next can't be tapped again while waiting; only the failure response enables
        // it again.
        stepOneBtnNext.setEnabled(false);
        // On timeout the flow still advances, as a failure, carrying whatever was typed.
        mActivity.showWaitingDialog(20000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                TelbeZoManager.getInstance().showNetworkPoorToast();
                TZLog.i(TAG, "Port Out port out time out");
                portoutToStepThree(false);
            }
        });
        // Read after the dialog is shown; the submit, the timeout path and the failure path all
        // use these values.
        portoutName = stepOneEdtName.getText().toString().trim();
        portoutZipCode = stepOneEdtZipCode.getText().toString().trim();
        TZLog.i(TAG, "Port Out start port out");
        // The outcome comes back later as a DTApplyPortoutNumberResponse on EventBus.
        ApplyPortoutNumberManager.getInstance().submitPortoutNumberInfo(itemOfMine, portoutName, portoutZipCode);
    }

    /**
     * Delivered on the main thread; both outcomes close this screen and open the next step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTApplyPortoutNumberResponse(DTApplyPortoutNumberResponse response) {
        TZLog.i(TAG, "Port Out port out response errorCode = " + response.getErrCode());
        // Dismissed first, since both outcomes leave this screen.
        mActivity.dismissWaitingDialog();
        // Private numbers are refreshed on both outcomes.
        ApplyPortoutNumberManager.refreshPrivateNumbers();
        // 0 means success; any other code takes the failure branch and is tracked as Fail[code],
        // e.g. Fail[5].
        if (response.getErrCode() == 0) {
            GaTracker.getInstance().trackServerResponse("PortOut", "StepInfoInput", "Success");
            // The PortOutSupport for this number, if there is one, records whether the request
            // succeeded.
            PortOutSupport portOutSupport = SupportManager.getInstance().findPortOutSupport(itemOfMine.phoneNumber);
            if (portOutSupport != null) {
                portOutSupport.setPortOutRequestSuccess(true);
            }
            // Response data is copied into itemOfMine so the next screen receives it.
            ApplyPortoutNumberManager.copyPortoutResponse(itemOfMine, response);
            showSubmitSucceedToast();
            portoutToStepThree(true);
        } else {
            GaTracker.getInstance().trackServerResponse("PortOut", "StepInfoInput", String.format("Fail[%s]", response.getErrCode()));
            PortOutSupport portOutSupport = SupportManager.getInstance().findPortOutSupport(itemOfMine.phoneNumber);
            if (portOutSupport != null) {
                portOutSupport.setPortOutRequestSuccess(false);
            }
            showSubmitFailedToast();
            stepOneBtnNext.setEnabled(true);
            portoutToStepThree(false);
        }
    }

    private void showSubmitSucceedToast() {
        String tip = mActivity.getString(R.string.subbessfully_submit);
        Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
    }

    private void showSubmitFailedToast() {
        String tip = mActivity.getString(R.string.failed_submit);
        Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
    }

    private void portoutToStepThree(boolean submitSucceedFlag) {
        // Only failure overwrites the item with the typed values; success keeps what
        // copyPortoutResponse wrote.
        if (!submitSucceedFlag) {
            // If the submit failed, keep the entered info in itemOfMine for the next step.
            itemOfMine.subscriberName = portoutName;
            itemOfMine.zipCode = portoutZipCode;
        }
        // Starts the next step and finishes this one, so going back from there does not return
        // here.
        ApplyPortoutNumberPortInActivity.startActivity(this, itemOfMine);
        finish();
    }

    public static void startActivity(Activity currentActivity, PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        // The item travels as a Serializable extra under the same key onCreate reads.
        Intent intent = new Intent(currentActivity, ApplyPortoutNumberInfoInputActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", privatePhoneItemOfMine);
        currentActivity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
