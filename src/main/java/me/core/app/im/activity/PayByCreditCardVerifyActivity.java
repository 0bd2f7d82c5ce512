/*
 * Runs the credit card verification step. It checks the card info, card number and pay type from
 * the intent; on the verify tap it shows optional scan tips, asks for camera and storage
 * permissions, and starts a card scan through CreditCardManager with a timeout timer running.
 * Callbacks created here re-enter the activity through the static call methods and setVerifying.
 * Purchase responses arrive through PurchaseListener and are tracked, then handed to
 * CreditCardManager. Upload photo results arrive as UI event 4352 from UiEventDispatcher, whose
 * registration from onCreate is removed in onDestroy along with the timer.
 */
package me.core.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import me.core.app.im.util.AppSettings;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.CreditCardManager;
import client.im.app.main.listener.ScanTipsCallback;
import client.im.app.main.listener.VerifyPermissionCallback;
import client.im.app.main.listener.VerifyTimeoutCallback;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;
import app.analytics.core.base.tracker.TrackerConstants;
import app.analytics.core.base.tracker.TrackerKeys;

import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.datatype.DTUploadCreditCardPhotoResponse;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class PayByCreditCardVerifyActivity extends DTActivity implements View.OnClickListener, CreditCardManager.PurchaseListener, UiEventListener {

    private static final String TAG = "PayByCreditCardVerifyActivity";

    /**
     * Reset to false whenever a scan starts; otherwise it changes only through setVerifying.
     */
    public boolean verifying;
    public boolean fromTakePhoto;
    public CreditCardInfo creditCardInfo;
    public String cardPayType;
    public String cardNumber;
    public DTTimer verifyTimer;

    // Entry points for the callbacks created by this activity
    public static void callRequestPermissionsAndVerify(PayByCreditCardVerifyActivity activity) {
        activity.requestPermissionsAndVerify();
    }

    public static void callStartVerify(PayByCreditCardVerifyActivity activity) {
        activity.startVerify();
    }

    public static void callStopTimer(PayByCreditCardVerifyActivity activity) {
        activity.stopTimer();
    }

    /**
     * Returns the value it stored, so a caller can assign and test in one expression.
     */
    public static boolean setVerifying(PayByCreditCardVerifyActivity activity, boolean verifying) {
        activity.verifying = verifying;
        return verifying;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_credit_card_verify);
        EventTracker.getInstance().trackPageView(TAG);

        Intent intent = getIntent();

        if(intent != null) {
            fromTakePhoto = intent.getBooleanExtra("extra_credit_card_take_photo", false);
            cardPayType = intent.getStringExtra("card_pay_type");
            creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("credit_card_info");
            if(creditCardInfo != null) {
                String cardNumberTemp = creditCardInfo.getCardNumber();
                if(!org.apache.commons.lang.StringUtils.isEmpty(cardNumberTemp)) {
                    // Spaces are stripped, so "1234 5678" becomes "12345678". A number made only
                    // of spaces ends up empty and fails the check below.
                    cardNumber = cardNumberTemp.replace(" ", "");
                }
            }
        }

        if(creditCardInfo == null || org.apache.commons.lang.StringUtils.isEmpty(cardNumber) || org.apache.commons.lang.StringUtils.isEmpty(cardPayType)) {
            TZLog.i(TAG, "Credit Card Optimize, creditCardInfo info or param is empty, finish");
            finish();
        } else {
            // Registered only when the screen stays open; onDestroy unregisters it whether or not
            // this ran.
            UiEventDispatcher.getInstance().registerListener(Integer.valueOf(4352), this);
            // Recorded only after the intent data passed the checks, so a screen that finishes at
            // once is not marked as shown.
            AppSettings.setCreditCardVerifyPageShown(true);
            bindViews();
        }
    }

    public final void bindViews() {
        ((LinearLayout) findViewById(R.id.layout_verify_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_verify)).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_verify_back) {
            finish();
        } else if(id == R.id.btn_verify) {
            TZLog.i(TAG, "Credit Card Optimize, verify click");
            EventTracker.getInstance().trackEvent(TrackerConstants.CATEGORY_CREDIT_CARD,
                    new String[]{TrackerKeys.ACTION_VERIFY, TrackerKeys.LABEL_VERIFY_CLICK});
            // When the tips are due, this branch stops at the dialog and leaves any next step to
            // ScanTipsCallback; otherwise the permission request starts at once.
            if(AppSettings.isShowCreditCardScanTips()) {
                DialogUtil.showDialog(this, getString(R.string.tips), getString(R.string.credit_card_optimize_scan_tips), null, getString(R.string.ok), new ScanTipsCallback(this));
            } else {
                requestPermissionsAndVerify();
            }
        }
    }

    public final void requestPermissionsAndVerify() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        // A false return hands the flow to VerifyPermissionCallback. startVerify runs directly
        // only when runWithPermission returns true.
        if(!runWithPermission("credit_card_verify", true, permissions, new VerifyPermissionCallback(this))) {
            return;
        }
        startVerify();
    }

    public final void startVerify() {
        verifying = false;
        // The timer starts before the scan is launched. startTimer first stops any earlier timer,
        // so repeated taps leave only one running.
        startTimer();
        CreditCardManager.getInstance().startCardScan((Activity) this);
    }

    @Override
    public void onPurchaseResponse(DTBrainTreePurchaseResponse response) {
        // A null response is ignored entirely, with no tracking and no hand-off to the manager.
        if(response != null) {
            int errCode = response.getErrCode();
            if(errCode == 0) {
                EventTracker.getInstance().trackEventResult(TrackerConstants.CATEGORY_CREDIT_CARD, TrackerKeys.ACTION_VERIFY, TrackerKeys.LABEL_PURCHASE_SUCCESS);
            } else {
                // Failures are tracked with the error code put into the label; for example,
                // errCode 5 fills LABEL_PURCHASE_FAILED with "5".
                EventTracker.getInstance().trackEventResult(TrackerConstants.CATEGORY_CREDIT_CARD, TrackerKeys.ACTION_VERIFY, String.format(TrackerKeys.LABEL_PURCHASE_FAILED, errCode + ""));
            }
            CreditCardManager.getInstance().handlePurchaseResponse(TAG, this, response, creditCardInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the timer and the dispatcher registration together, since both hold this
        // activity, one through VerifyTimeoutCallback and one as the listener.
        stopTimer();
        UiEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void handleRefreshUI(int eventType, Object object) {
    }

    @Override
    public void handleEvent(int eventType, Object object) {
        if(eventType == 4352) {
            TZLog.i(TAG, "Credit Card Optimize, onUploadCreditCardPhotoResponse");
            DTUploadCreditCardPhotoResponse dtUploadCreditCardPhotoResponse = (DTUploadCreditCardPhotoResponse) object;
            if(dtUploadCreditCardPhotoResponse != null) {
                int errCode = dtUploadCreditCardPhotoResponse.getErrCode();
                TZLog.i(TAG, "Credit Card Optimize, onUploadCreditCardPhotoResponse error code:" + errCode);
                // Success only tracks and returns. A failure code and a null response both reach
                // the failure toast below.
                if(errCode == 0) {
                    EventTracker.getInstance().trackEventResult(TrackerConstants.CATEGORY_CREDIT_CARD, TrackerKeys.ACTION_VERIFY, TrackerKeys.LABEL_UPLOAD_PHOTO_SUCCESS);
                    return;
                }
                EventTracker.getInstance().trackEventResult(TrackerConstants.CATEGORY_CREDIT_CARD, TrackerKeys.ACTION_VERIFY, String.format(TrackerKeys.LABEL_UPLOAD_PHOTO_FAILED, errCode + ""));
            }
            ToastUtil.show(PayByCreditCardVerifyActivity.this, getString(R.string.private_number_pay_result_failed));
        }
    }

    public final void startTimer() {
        // Stops and drops any running timer first, so at most one timer is held at a time.
        stopTimer();
        // Each call builds a new timer with a new VerifyTimeoutCallback bound to this activity.
        verifyTimer = new DTTimer(15000L, false, new VerifyTimeoutCallback(PayByCreditCardVerifyActivity.this));
        verifyTimer.start();
    }

    public final void stopTimer() {
        if (verifyTimer != null) {
            // Clearing the field after stop lets stopTimer be called repeatedly, as startTimer and
            // onDestroy both do.
            verifyTimer.stop();
            verifyTimer = null;
        }
    }
}
