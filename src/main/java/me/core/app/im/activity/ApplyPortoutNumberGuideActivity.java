/*
 * Shows the port-out guide for one private phone number passed in the launching intent, with a
 * terms-of-service link and an agree button. The activity closes at once when no item or no
 * portoutPurchaseInfo arrives. Agree opens the feedback screen prefilled with the formatted
 * number. A credits payment path is also wired: when isLaunchPurchasePage is true, onResume checks
 * the balance and calls payPortoutCredits, whose result arrives as event 4096 in handleEvent;
 * success marks the item purchased, refreshes numbers and balance, and moves on to the info-input
 * screen. The listener registered in onCreate is removed in onDestroy.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.ParcelableSpan;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.datatype.DTPayPortoutCreditsResponse;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class ApplyPortoutNumberGuideActivity extends DTActivity implements View.OnClickListener, EventListener {

    public static final String TAG = "ApplyPortoutNumberGuideActivity";
    /**
     * Checked and cleared in onResume; only while it is true does a resume try to pay with
     * credits.
     */
    private boolean isLaunchPurchasePage;
    /**
     * The number being ported out; handleEvent sets its isPurchased field on a successful payment.
     */
    private PrivatePhoneItemOfMine itemOfMine;

    /**
     * Formatted in initView and reused in the feedback text when agree is tapped.
     */
    private String phoneNumberStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portout_guide);
        GaTracker.getInstance().trackScreen(TAG);
        Intent intent = getIntent();
        if (intent != null) {
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
        }
        // Returns before the listener is registered and the views are built, since initView reads
        // itemOfMine.phoneNumber.
        if (itemOfMine == null || org.apache.commons.lang.StringUtils.isEmpty(itemOfMine.portoutPurchaseInfo)) {
            finish();
            return;
        } else {
            TZLog.i(TAG, "Port Out Step Guide, portoutPurchaseInfo: "+itemOfMine.portoutPurchaseInfo + " phone number: "+itemOfMine.phoneNumber);
        }
        // 4096: port out fallback purchase by credits result
        UiEventDispatcher.getInstance().registerListener(4096, this);
        initView();
        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterPortoutCard();
        }
    }

    /**
     * Fills the two tips with the formatted number and the app name, then colors the term text in
     * the theme blue and makes it clickable within the terms tip.
     */
    private void initView() {
        findViewById(R.id.portout_view_back).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);

        TextView tvTip1 = (TextView) findViewById(R.id.tv_guide_tip_service);
        TextView tvTip2 = (TextView) findViewById(R.id.tv_guide_tip_get_port_out);
        String appName = getString(R.string.app_name);
        String term = getString(R.string.portout_step_guide_term_of_service);
        phoneNumberStr = DtUtil.getFormatedPrivatePhoneNumber(itemOfMine.phoneNumber);
        String tipTermsOfService = getString(R.string.private_phone_number_get_terms_of_service);
        tvTip2.setText(String.format(getString(R.string.private_phone_number_get_port_out_pay), appName, appName));
        tipTermsOfService = String.format(tipTermsOfService, phoneNumberStr, appName);
        ForegroundColorSpan trm1 = new ForegroundColorSpan(ContextCompat.getColor(ApplyPortoutNumberGuideActivity.this, R.color.app_theme_base_blue));
        List<ParcelableSpan> trmList = new ArrayList<>();
        trmList.add(trm1);
        CharSequence spanText = StrUtils.getClickableSpannableString(term, tipTermsOfService, trmList, termsOfServiceClickableSpan, 18);
        tvTip1.setText(spanText);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tvTip1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the terms-of-service page in WebViewActivity with a title resource and URL passed as
     * extras.
     */
    ClickableSpan termsOfServiceClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putInt("Title", R.string.welcome_first_by_terms);
            bundle.putString("URL", UrlConstants.TERMS_OF_SERVICE_URL);
            Intent webViewIntent = new Intent(ApplyPortoutNumberGuideActivity.this, WebViewActivity.class);
            webViewIntent.putExtras(bundle);
            startActivity(webViewIntent);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.portout_view_back) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepGuide", "Back");
            TZLog.i(TAG, "Port Out onClick, back");
            finish();
        } else if (v.getId() == R.id.btn_agree) {
            GaTracker.getInstance().trackClickAction("PortOut", "StepGuide", "Agree");
            TZLog.i(TAG, "Port Out onClick, agree");
            TZLog.i(TAG, "Port Out onClick, openViaFeedback");
            FeedbackForMoreActivity.launchWithPreFillContent(this, "Phone Number",
                    getString(R.string.port_out_feedback_content,phoneNumberStr));
            return;
        }
    }

    /**
     * Finishes this guide so back from the info screen does not return here.
     */
    private void gotoPortoutInfoPage() {
        ApplyPortoutNumberInfoInputActivity.startActivity(ApplyPortoutNumberGuideActivity.this, itemOfMine);
        finish();
    }

    /**
     * The item goes in under the same key onCreate reads; without it the guide closes at once.
     */
    public static void startActivity(Activity activity, PrivatePhoneItemOfMine itemOfMine) {
        Intent intent = new Intent(activity, ApplyPortoutNumberGuideActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", itemOfMine);
        activity.startActivity(intent);
    }

    @Override
    public void handleEvent(int type, Object object) {
        if (type == 4096) {
            TZLog.i(TAG, "Port Out fallback DTPayPortoutCreditsResponse");
            // The waiting dialog is dismissed before the null check, so a null response still
            // clears it.
            dismissWaitingDialog();
            DTPayPortoutCreditsResponse restCallBase = (DTPayPortoutCreditsResponse) object;
            if (restCallBase == null) {
                return;
            }
            int errCode = restCallBase.getErrCode();
            TZLog.i(TAG, "Port Out fallback errorCode:"+errCode);
            // Error code 0 means the credits payment succeeded; any other code is only reported to
            // analytics.
            if (errCode == 0) {
                TZLog.i(TAG, "Port Out fallback pay credits success");
                GaTracker.getInstance().trackServerResponse("PortOut", "StepGuide", "PayCredits", "Success");
                // isPurchased is set locally before the item is passed to the secretary notice and
                // the info page.
                itemOfMine.isPurchased = 1;
                UtilSecretary.secretaryPortoutFallbackCredits(itemOfMine);
                ApplyPortoutNumberManager.refreshPrivateNumbers();
                TpClient.getInstance().getMyBalance();
                gotoPortoutInfoPage();
            } else {
                GaTracker.getInstance().trackServerResponse("PortOut", "StepGuide", "PayCredits", String.format("Fail[%s]", errCode));
            }
        }
    }

    @Override
    public void handleRefreshUI(int type, Object object) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared whether or not the balance suffices, so each purchase-page launch
        // leads to at most one payment attempt.
        if (isLaunchPurchasePage) {
            boolean isBalanceEnough = ApplyPortoutNumberManager.isCreditsFallbackAvailable(itemOfMine);
            TZLog.i(TAG, "Port Out fallback onResume isBalanceEnough:"+isBalanceEnough);
            if (isBalanceEnough) {
                GaTracker.getInstance().trackClickAction("PortOut", "StepGuide", "FallbackPurchaseByCreditsLaunchBack");
                payPortoutCredits();
            }
            isLaunchPurchasePage = false;
        }
    }

    public void payPortoutCredits() {
        TZLog.i(TAG, "Port Out fallback payPortoutCredits");
        if (itemOfMine != null) {
            // The timeout only logs; the payment result arrives through event 4096.
            showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    TZLog.i(TAG, "Port Out fallback payPortoutCredits time out");
                }
            });
            ApplyPortoutNumberManager.getInstance().payPortoutWithCredits(itemOfMine);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher from delivering events to this finished activity.
        UiEventDispatcher.getInstance().unregisterListener(this);
    }
}
