/*
 * Shows a screen that asks the user to photograph a credit card, then hands the card info and pay
 * type on to PayByCreditCardCameraActivity once camera and storage permissions are in place. start
 * packs both values into the launching intent, and onCreate reads them back and finishes at once
 * if either is missing. A tap on the image container runs takePhoto, which either continues
 * directly or leaves it to PermissionCallback to resume through callTakePhotoContinue.
 */
package me.core.app.im.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import client.im.app.main.listener.PermissionCallback;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;
import app.analytics.core.base.tracker.TrackerConstants;
import app.analytics.core.base.tracker.TrackerKeys;

import me.core.app.im.datatype.CreditCardInfo;
import me.syvovik.app.im.log.TZLog;

public class PayByCreditCardTakePhotoActivity extends DTActivity implements View.OnClickListener {

    private static final String TAG = "PayByCreditCardTakePhotoActivity";

    /**
     * Read from the intent in onCreate. Views are bound only when this and its productItem are
     * non-null, so the click handlers can rely on both.
     */
    public CreditCardInfo creditCardInfo;
    public String cardPayType;

    public static void start(DTActivity activity, CreditCardInfo creditCardInfo, String cardPayType) {
        Intent intent = new Intent(activity, PayByCreditCardTakePhotoActivity.class);
        // The extra keys here must match the ones read in onCreate; CreditCardInfo travels as a
        // Serializable extra.
        intent.putExtra("credit_card_info", creditCardInfo);
        intent.putExtra("card_pay_type", cardPayType);
        activity.startActivity(intent);
    }

    // Used by PermissionCallback once the permissions are granted
    public static void callTakePhotoContinue(PayByCreditCardTakePhotoActivity activity) {
        activity.takePhotoContinue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_credit_card_take_photo);
        EventTracker.getInstance().trackPageView(TAG);

        Intent intent = getIntent();

        if(intent != null) {
            creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("credit_card_info");
            cardPayType = intent.getStringExtra("card_pay_type");
        }

        // Any missing piece ends the screen before views are bound, so takePhotoContinue cannot be
        // reached from a click with a null card or an empty pay type.
        if(creditCardInfo == null || creditCardInfo.productItem == null || org.apache.commons.lang.StringUtils.isEmpty(cardPayType)) {
            TZLog.i(TAG, "Credit Card Optimize, empty, finish");
            finish();
        } else {
            bindViews();
        }
    }

    public final void bindViews() {
        ((LinearLayout) findViewById(R.id.layout_verify_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.ll_img_container)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_verify_back) {
            finish();
        } else if (id == R.id.ll_img_container) {
            TZLog.i(TAG, "Credit Card Optimize, takePhoto");
            takePhoto();
        }
    }

    public final void takePhoto() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        // A false return means the permission request is still pending; the callback, not this
        // method, then resumes the flow.
        if(!runWithPermission("credit_card_verify", true, permissions, new PermissionCallback(this))) {
            return;
        }
        takePhotoContinue();
    }

    public final void takePhotoContinue() {
        TZLog.i(TAG, "Credit Card Optimize, takePhotoContinue");
        EventTracker.getInstance().trackEvent(TrackerConstants.CATEGORY_CREDIT_CARD,
                new String[]{TrackerKeys.ACTION_TAKE_PHOTO, TrackerKeys.LABEL_TAKE_PHOTO_CONTINUE});
        PayByCreditCardCameraActivity.start(this, creditCardInfo, cardPayType);
    }
}
