/*
 * Lets the user correct the subscriber name and zip code for a private number's port-out request
 * and send them again. onCreate reads the PrivatePhoneItemOfMine extra and closes at once unless
 * it has a non-empty portoutPurchaseInfo; otherwise it prefills both fields from that item. Both
 * fields share a watcher that offers to strip special characters and re-checks the submit button,
 * and the zip field is capped at 32 characters. On submit, the entries are checked against any
 * stored provider info before ApplyPortoutNumberManager sends them. The screen closes when a
 * DTApplyPortoutNumberResponse event arrives over EventBus.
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
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.stats.GaTracker;
import billing.TelbeZoManager;
import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.dialog.CustomAlertWithTitleMultiLineDialog;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPortoutNumberInfoEditActivity extends DTActivity implements View.OnClickListener {
    public static final String TAG = "ApplyPortoutNumberInfoEditActivity";
    private DTActivity mActivity;
    private LinearLayout viewBack;
    private EditText edtName;
    private EditText edtZipCode;
    private Button btnSubmit;
    /**
     * Item passed in through startActivity; its subscriberName and zipCode prefill the fields, and
     * it goes unchanged to submitPortoutNumberInfo.
     */
    private PrivatePhoneItemOfMine itemOfMine;
    /**
     * Trimmed field values captured on each submit tap; portout() sends these, not the live field
     * text.
     */
    private String portoutName;
    private String portoutZipCode;
    private static final int MSG_WHAT_SHOW_SOFTINPUT = 0;
    private static final int MSG_WHAT_HIDE_SOFTINPUT = 1;
    /**
     * Handles both codes in dispatchMessage itself, so callers only post delayed empty messages: 0
     * shows the soft keyboard and 1 hides it; any other code is ignored.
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
        setContentView(R.layout.activity_portout_edit_info);
        mActivity = this;
        GaTracker.getInstance().trackScreen("ApplyPortoutNumberInfoEditActivity");
        // Registered before the item check, so the unregister in onDestroy matches it on both
        // paths.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
        }
        if (itemOfMine != null && !StringUtils.isEmpty(itemOfMine.portoutPurchaseInfo)) {
            TZLog.i(TAG, "Port Out Step Three - Info Edit, portoutPurchaseInfo: " + itemOfMine.portoutPurchaseInfo + " phone number: " + itemOfMine.phoneNumber);
            initView();
        } else {
            // Without the item or its purchase info, initView never runs and the views stay
            // unbound.
            finish();
        }
    }

    private void initView() {
        viewBack = (LinearLayout) findViewById(R.id.view_back);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtZipCode = (EditText) findViewById(R.id.edt_zip_code);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        viewBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Listeners are attached before the setText calls below, so prefilled values are also
        // checked for special characters and update the button.
        edtName.addTextChangedListener(new SpecialCharTextWatcher(edtName));
        edtZipCode.addTextChangedListener(new SpecialCharTextWatcher(edtZipCode));
        // Starts disabled; the setText calls below fire afterTextChanged, which enables it once
        // both prefilled values are non-blank.
        submitBtnEnable();
        // setFilters replaces the field's filter array, and because it comes before setText, a
        // prefilled zip code longer than 32 characters is cut to 32 with a toast.
        edtZipCode.setFilters(new InputFilter[]{new MaxLengthInputFilter(32)});

        // Set the current info to view.
        edtName.setText(itemOfMine.subscriberName);
        edtZipCode.setText(itemOfMine.zipCode);
        if (!StringUtils.isEmpty(itemOfMine.subscriberName)) {
            // Move the focus to the end of text of edtName
            edtName.requestFocus();
            // Puts the cursor after the last character, e.g. at 5 for a 5-letter name.
            edtName.setSelection(edtName.length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_back) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepInfoEdit", "Back");
            TZLog.i(TAG, "Port Out onClick, back");
            finish();
        } else if (id == R.id.btn_submit) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepInfoEdit", "Submit");
            TZLog.i(TAG, "Port Out onClick, submit");
            portoutName = edtName.getText().toString().trim();
            portoutZipCode = edtZipCode.getText().toString().trim();

            // Either null, meaning there is nothing to check against, or an array read as [name,
            // zip code].
            final String[] providerInfo = ApplyPortoutNumberManager.getProviderSubscribeInfo(itemOfMine.phoneNumber);

            if (providerInfo != null) {  // There is provider info, so we should check it with the info user entered
                // Exact, case-sensitive match on both values; the user's entries are trimmed, but
                // "john" still fails against "John".
                if (providerInfo[0].equals(portoutName) && providerInfo[1].equals(portoutZipCode)) {
                    TZLog.i(TAG, "Port Out onClick, submit - provider info right port out");
                    portout();
                } else {
                    // Provider info is not right, show the error dialog.
                    TZLog.i(TAG, "Port Out onClick, submit - show provider info error dialog");
                    // A mismatch only shows the dialog; nothing is submitted and the user stays
                    // here to edit.
                    showProviderInfoErrorDialog(
                            String.format(getString(R.string.private_phone_number_info_error_edit_tip), getString(R.string.app_name)),
                            ApplyPortoutNumberManager.buildProviderInfoErrorContent(this, providerInfo, portoutName, portoutZipCode));
                }
            } else {
                TZLog.i(TAG, "Port Out onClick, submit - port out");
                portout();
            }
        }
    }

    private void showProviderInfoErrorDialog(String title, String content) {
        new CustomAlertWithTitleMultiLineDialog(this, title, content, getResources().getString(R.string.ok)).show();
    }

    /**
     * Checked again on every text change. Both trimmed fields must pass the StringUtils.isEmpty check for the
     * button to be enabled.
     */
    private void submitBtnEnable() {
        btnSubmit.setEnabled(false);
        if (!StringUtils.isEmpty(edtName.getText().toString().trim()) &&
                !StringUtils.isEmpty(edtZipCode.getText().toString().trim())) {
            btnSubmit.setEnabled(true);
        }
    }

    private void portout() {
        // Returns without sending anything when the connectivity or login check fails.
        if (!ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
            return;
        }

        // The keyboard is hidden through the handler 10 ms later rather than directly.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SOFTINPUT, 10);
        // The timeout callback only shows a poor-network toast; the screen stays open waiting for
        // the response.
        mActivity.showWaitingDialog(20000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                TelbeZoManager.getInstance().showNetworkPoorToast();
            }
        });
        TZLog.i(TAG, "Port Out info edit, start port out");
        // The outcome comes back later as a DTApplyPortoutNumberResponse on EventBus.
        ApplyPortoutNumberManager.getInstance().submitPortoutNumberInfo(itemOfMine, portoutName, portoutZipCode);
    }

    /**
     * Delivered on the main thread; any error code, zero or not, closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTApplyPortoutNumberResponse(DTApplyPortoutNumberResponse response) {
        TZLog.i(TAG, "Port Out info edit, response errorCode = " + response.getErrCode());
        finish();
    }

    /**
     * The item travels as a Serializable extra under the same key onCreate reads.
     */
    public static void startActivity(Activity currentActivity, PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        Intent intent = new Intent(currentActivity, ApplyPortoutNumberInfoEditActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", privatePhoneItemOfMine);
        currentActivity.startActivity(intent);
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
                        // afterTextChanged re-checks the button.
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
            submitBtnEnable();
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

            // Shown whenever input is cut or rejected, including one character typed into a full
            // field (keep 0, count 1).
            if (keep < count) {
                // Show toast
                Toast.makeText(ApplyPortoutNumberInfoEditActivity.this, getString(R.string.ported_out_zip_code_max_length), Toast.LENGTH_SHORT).show();
            }

            // Empty rejects the input, null accepts it unchanged, and the subsequence keeps only
            // the first keep characters; e.g. pasting 5 with keep 2 inserts the first 2. Deletions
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        mActivity = null;
    }
}
