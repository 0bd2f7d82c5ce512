package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.datatype.DTVerifyAccessCodeCmd;
import me.core.app.im.event.VerifyAccessCodeEvent;
import me.core.app.im.manager.ActivationListener;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.BindPhoneWarningDialogs;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.ItemRecord;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.util.DTTimer;

/**
 * Links a phone number to the account: the number gets an access code, which is then entered.
 * "TypeLinkPhone" 1 binds the primary number later, 2 a second number; "TypeLinkPhone_Replace" with
 * type 1 replaces the primary number (without a type, the replace is of the second number). With
 * "type" recoverPassword the code sent to "phoneNumber" is checked, and a right code opens the
 * password setup.
 */
public class LinkSecondPhoneActivity extends DTActivity implements View.OnClickListener, ActivationListener, DTTimer.TimerListener {
    public static final String TRIGGER_SOURCE = "trigger_source";
    private static final long RESEND_DELAY = 60 * 1000;

    private int mLinkType;
    private boolean mReplace;
    private boolean mRecover;
    private String mPhoneNumber;
    private int mNoCode;
    private DTTimer mResendTimer;
    private EditText mCountryCode;
    private EditText mNumber;
    private EditText mCode;

    public static void putTriggerSource(Bundle bundle, Class<?> source) {
        bundle.putString(TRIGGER_SOURCE, source.getSimpleName());
    }

    public static void putTriggerSource(Intent intent, Class<?> source) {
        intent.putExtra(TRIGGER_SOURCE, source.getSimpleName());
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LinkSecondPhoneActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_second_phone);
        Intent intent = getIntent();
        mReplace = intent.getBooleanExtra("TypeLinkPhone_Replace", false);
        // A replace without a link type is MoreBindSecondPhoneNumActivity's, of the second number it removed.
        mLinkType = intent.getIntExtra("TypeLinkPhone", mReplace ? 2 : 1);
        mRecover = "recoverPassword".equals(intent.getStringExtra("type"));
        mCountryCode = (EditText) findViewById(R.id.link_phone_country_code);
        mNumber = (EditText) findViewById(R.id.link_phone_number);
        mCode = (EditText) findViewById(R.id.link_phone_code);
        mCountryCode.setText(String.valueOf(DTSystemContext.getCountryCode()));
        findViewById(R.id.link_phone_back).setOnClickListener(this);
        findViewById(R.id.link_phone_send).setOnClickListener(this);
        findViewById(R.id.link_phone_verify).setOnClickListener(this);
        findViewById(R.id.link_phone_resend).setOnClickListener(this);
        ActivationManager.getInstance().attachActivity(this);
        ActivationManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        if (mRecover) {
            mNoCode = intent.getIntExtra("noCode", 0);
            showCodePage(intent.getStringExtra("phoneNumber"));
        } else {
            findViewById(R.id.link_phone_code_page).setVisibility(View.GONE);
        }
    }

    private void showCodePage(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        findViewById(R.id.link_phone_input_page).setVisibility(View.GONE);
        findViewById(R.id.link_phone_code_page).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.link_phone_code_tip)).setText("+" + phoneNumber);
        findViewById(R.id.link_phone_resend).setVisibility(View.GONE);
        stopResendTimer();
        mResendTimer = new DTTimer(RESEND_DELAY, false, this);
        mResendTimer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.link_phone_send) {
            sendCode();
        } else if (id == R.id.link_phone_verify) {
            verifyCode();
        } else if (id == R.id.link_phone_resend) {
            v.setVisibility(View.GONE);
            resendCode();
        } else {
            finish();
        }
    }

    private void sendCode() {
        String countryCode = mCountryCode.getText().toString().trim();
        String number = mNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number) || TextUtils.isEmpty(countryCode) || !TextUtils.isDigitsOnly(countryCode)) {
            Toast.makeText(this, R.string.phone_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        int cc = Integer.parseInt(countryCode);
        // The number is checked as the bind screens check it: a dialog tells why it is refused.
        ItemRecord parsed = BindPhoneWarningDialogs.parseAndApplyPhone(this, (short) cc, number, new ItemRecord());
        if (parsed.getState() == BindPhoneWarningDialogs.STATE_INVALID) {
            BindPhoneWarningDialogs.showInvalidPhoneDialog(this, countryCode, BindPhoneWarningDialogs.formatNationalNumber((short) cc, number));
        }
        if (parsed.getState() != BindPhoneWarningDialogs.STATE_VALID) {
            return;
        }
        String whole = countryCode + number;
        int areaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(whole);
        mPhoneNumber = whole;
        if (mReplace && mLinkType == 1) {
            ActivationManager.getInstance().registerPhoneNumberChange(cc, areaCode, number, whole);
        } else if (mLinkType == 2) {
            ActivationManager.getInstance().registerSecondPhoneNumber(cc, areaCode, whole);
        } else {
            ActivationManager.getInstance().registerPhoneNumberLater(cc, areaCode, number, whole);
        }
    }

    private void resendCode() {
        if (mRecover) {
            DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
            cmd.type = 2;
            cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", mPhoneNumber, DTSystemContext.getCountryCode());
            cmd.noCode = mNoCode++;
            TpClient.getInstance().recoverPassword(cmd);
        } else {
            ActivationManager.getInstance().resendAccessCodeForCurrentType(false);
        }
        showCodePage(mPhoneNumber);
    }

    private void verifyCode() {
        String code = mCode.getText().toString().trim();
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code) || code.length() > 9) {
            Toast.makeText(this, R.string.access_code_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        int accessCode = Integer.parseInt(code);
        if (mRecover) {
            DTVerifyAccessCodeCmd cmd = new DTVerifyAccessCodeCmd();
            cmd.type = 2;
            cmd.json = DTVerifyAccessCodeCmd.toJsonRep("phoneNumber", mPhoneNumber, DTSystemContext.getCountryCode());
            cmd.userId = Long.valueOf(DtAppInfo.getInstance().getUserIdValue());
            cmd.accessCode = accessCode;
            showWaitingDialog(R.string.wait);
            TpClient.getInstance().verifyAccessCode(cmd);
        } else if (mReplace && mLinkType == 1) {
            ActivationManager.getInstance().activatePhoneNumberChange(accessCode);
        } else if (mLinkType == 2) {
            ActivationManager.getInstance().activateSecondPhoneNumber(accessCode);
        } else {
            ActivationManager.getInstance().activatePhoneNumberLater(accessCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerifyAccessCodeEvent event) {
        if (!mRecover) {
            return;
        }
        dismissWaitingDialog();
        if (event.getResponse() != null && event.getResponse().getResult() == 1) {
            Intent intent = new Intent(this, MoreSetupPasswordActivity.class);
            intent.putExtra("type", "recover");
            intent.putExtra("password", event.getResponse().password);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.access_code_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void onRegistered(DTRestCallBase response) {
        if (response != null && response.getErrCode() == 0) {
            showCodePage(mPhoneNumber);
        }
    }

    private void onActivated(DTRestCallBase response) {
        if (response != null && response.getErrCode() == 0) {
            Toast.makeText(this, R.string.link_phone_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.access_code_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        findViewById(R.id.link_phone_resend).setVisibility(View.VISIBLE);
    }

    private void stopResendTimer() {
        if (mResendTimer != null) {
            mResendTimer.stop();
            mResendTimer = null;
        }
    }

    @Override
    public void onRegisterPhoneNumberLater(DTRegisterPhoneNumberResponse response) {
        onRegistered(response);
    }

    @Override
    public void onRegisterPhoneNumberChange(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
        onRegistered(response);
    }

    @Override
    public void onActivatePhoneNumberLater(DTRestCallBase response) {
        onActivated(response);
    }

    @Override
    public void onActivatePhoneNumberChange(DTRestCallBase response) {
        onActivated(response);
    }

    @Override
    public void onActivateSecondPhoneNumber(DTRestCallBase response) {
        onActivated(response);
    }

    @Override
    public void onActivateAccountKit(DTActivateAccountKitResponse response) {
    }

    @Override
    public void onActivateDevice(DTActivationResponse response) {
    }

    @Override
    public void onActivateEmail(DTActivationResponse response) {
    }

    @Override
    public void onActivateEmailLater(DTRestCallBase response) {
    }

    @Override
    public void onActivatePhoneNumber(DTActivationResponse response) {
    }

    @Override
    public void onCheckActivatedUserResult(int flag, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> list) {
    }

    @Override
    public void onRegister(boolean value) {
    }

    @Override
    public void onRegisterEmail(boolean value) {
    }

    @Override
    public void onRegisterEmailLater(DTRestCallBase response) {
    }

    @Override
    public void onDestroy() {
        stopResendTimer();
        EventBus.getDefault().unregister(this);
        ActivationManager.getInstance().detachActivity(this);
        ActivationManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
