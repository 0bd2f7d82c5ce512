/*
 * Screen where the user types a redeem code and submits it for validation. The redeem button stays
 * disabled until the field has text. Tapping it shows a waiting dialog and calls
 * TpClient.validateRewardCode, and the result comes back as a ValidRewadCodeEvent on the main
 * thread. The handler dismisses the dialog, reports the error code to analytics, and shows a
 * warning dialog with text taken from the server reason or chosen by result and error code. An ad
 * banner is started in initUI and destroyed in onStop.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.stats.GaTracker;

import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.event.ValidRewadCodeEvent;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SPUtilRewardInvite;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.ThreadMode;

public class RedeemCodeActivity extends DTActivity implements View.OnClickListener {
    static final String TAG = "RedeemCodeActivity";
    private static final String screenTag = "RedeemCodeActivity";
    /**
     * Server error codes matched in handleValidRewadCodeEvent. 84101, 84001 and 84102 share one
     * message, and 84002 and 84003 share another.
     */
    private final static int ERROR_84101 = 84101;
    private final static int ERROR_84001 = 84001;
    private final static int ERROR_84102 = 84102;
    private final static int ERROR_84003 = 84003;
    private final static int ERROR_84002 = 84002;
    private final static int ERROR_84004 = 84004;
    private TextView tvRedeemBtn;
    private EditText edtCode;
    private TextView tvFeedback;
    private NativeAdBannerView mAdBannerView;
    /**
     * Launches the screen with no extras, from any Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RedeemCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(screenTag);
        GaTracker.getInstance().sendEvent("get_credits", "get_credits_entrance_redeem", null, 0l);
        setContentView(R.layout.activity_redeem_code);
        initUI();
        // The registration lasts until onDestroy, so a validation result that arrives while the
        // screen is stopped is still handled.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);

        }
    }

    private void initUI() {
        findViewById(R.id.view_back).setOnClickListener(this);

        tvRedeemBtn = (TextView) findViewById(R.id.tv_redeem);
        tvRedeemBtn.setOnClickListener(this);
        // Starts disabled; mWatcher enables it once the field holds at least one character.
        tvRedeemBtn.setEnabled(false);

        edtCode = (EditText) findViewById(R.id.edt_invite_code);
        // The cursor stays hidden until the field is tapped, which onClick turns into a visible
        // cursor.
        edtCode.setCursorVisible(false);
        edtCode.setOnClickListener(this);
        edtCode.addTextChangedListener(mWatcher);

        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        String feedback = getString(R.string.code_contact_us_if_any_issues) + ">>";
        tvFeedback.setText(feedback);
        tvFeedback.setOnClickListener(this);
        mAdBannerView = ( NativeAdBannerView) findViewById(R.id.ad_banner_view);
        // The same value, 27, is used both to look up the ad list and as the position passed to
        // the banner.
        mAdBannerView.startShow(AdListManager.getAdListByPosition(27),
                27, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleValidRewadCodeEvent(ValidRewadCodeEvent event) {
        // Dismissed first, so the waiting dialog closes even when the event or its response is
        // null.
        dismissWaitingDialog();
        if (event != null && event.getResponse() != null) {
            int errorCode = event.getResponse().getErrCode();
            // Every error code is tracked. The code type is tracked in addition only on success,
            // error code 0.
            GaTracker.getInstance().trackEvent("and_code","verifyResult",
                    String.format("errorCode[%s]",errorCode));
            if (errorCode == 0) {
                GaTracker.getInstance().trackEvent("and_code","verifyResult",
                        String.format("codeType[%s]",event.getResponse().type));
            }
            // A non-empty server reason overrides every code-specific message. Literal backslash-n
            // sequences in it become real line breaks, so a reason of a\nb shows on two lines.
            String reason = event.getResponse().getReason();
            if (!TextUtils.isEmpty(reason)) {
                DialogUtil.showInviteRewardWarning(this,getResources().getString(R.string.tips),reason.replace("\\n","\n"));
                return;
            }

            // These defaults are used when no branch below matches. In the final call, contentStr
            // fills the first text slot and titleStr the second, the same slots the reason branch
            // fills with the tips title and the reason.
            String titleStr = getResources().getString(R.string.invite_code_verify_failed);
            String contentStr = getResources().getString(R.string.bind_phone_warning_g20_title);
            // A result of 1 wins over every error code check. errorCode and getErrCode() are the
            // same value, so the rest of the chain tests one code.
            if(event.getResponse().getResult() == 1){
                contentStr = getResources().getString(R.string.pay_year_success);
                titleStr = getResources().getString(R.string.redeemed_alert_notice);
            }else if(event.getResponse().getErrCode() == 256){
                titleStr = getResources().getString(R.string.this_version_does_not_support_redemption_please_upgrade_to_the_latest_version);
            }
            else if(event.getResponse().getErrCode() ==101){
                titleStr = getResources().getString(R.string.invite_input_code_by_self_warnning);
            }else if(event.getResponse().getErrCode() ==102){
                contentStr = getResources().getString(R.string.invite_code_invalid);
                titleStr = getResources().getString(R.string.invite_code_already_expired_or_has_been_used);
            }else if(event.getResponse().getErrCode() ==104){
                contentStr = getResources().getString(R.string.invite_reward_delivered);
                titleStr = getResources().getString(R.string.invite_your_friend_received_reward);
            }else if(event.getResponse().getErrCode() == 199){
                contentStr = getResources().getString(R.string.invite_redeem_conditions);
                titleStr = getResources().getString(R.string.invite_get_reward_condition);
                if (!TextUtils.isEmpty(event.getResponse().Code)) {
                    SPUtilRewardInvite.saveInputInviteCode(event.getResponse().Code);
                }
            } else if(errorCode == ERROR_84004) {
                titleStr = getResources().getString(R.string.lottery_each_user_redeem);
            } else if(errorCode == ERROR_84002 || errorCode == ERROR_84003) {
                titleStr = getResources().getString(R.string.lottery_sorry_redeem_used);
            } else if(errorCode == ERROR_84101 || errorCode == ERROR_84001 || errorCode == ERROR_84102) {
                titleStr = getResources().getString(R.string.invite_code_verify_failed);
            }

            DialogUtil.showInviteRewardWarning(this,contentStr,titleStr);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One handler serves all four clickable views and tells them apart by view id: back,
        // redeem, the code field and the feedback link.
        if (id == R.id.view_back) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_click_back", null, 0l);
            finish();
        } else if(id == R.id.tv_redeem) {
            String inputCode = edtCode.getText().toString();
            // trim catches input made only of spaces, which the text watcher lets through because
            // it checks only length. That case gets a warning instead of a request.
            if (TextUtils.isEmpty(inputCode) || inputCode.trim().length() <= 0) {
                GaTracker.getInstance().trackEvent("and_code","verifyCode","");
                String securityCheckStr = getResources().getString(R.string.invite_input_should_not_be_empty);
                DialogUtil.showInviteRewardWarning(this,getResources().getString(R.string.bind_phone_warning_g20_title),securityCheckStr);
            } else {
                GaTracker.getInstance().trackEvent("and_code","exchange","");
                showWaitingDialog(R.string.wait);
                // The untrimmed text is sent, so any surrounding spaces go to the server as typed.
                TpClient.getInstance().validateRewardCode(inputCode);
            }
        } else if (id == R.id.edt_invite_code) {
            edtCode.setCursorVisible(true);
        } else if (id == R.id.tv_feedback) {
            // Opens the feedback screen with the redeem topic string and empty extra text.
            FeedbackForMoreActivity.launch(this, getString(R.string.elrania_code), "");
        }
    }

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, so clearing the field disables the button again.
            if (editable != null && editable.length() > 0) {
                getRedeemButton(RedeemCodeActivity.this).setEnabled(true);
            } else {
                getRedeemButton(RedeemCodeActivity.this).setEnabled(false);
            }
        }
    };

    /**
     * Static accessor the watcher uses to reach the button field of the given activity.
     */
    public static TextView getRedeemButton(RedeemCodeActivity activity) {
        return activity.tvRedeemBtn;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdBannerView != null) {
            mAdBannerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner is destroyed in onStop, while onResume calls onResume on the same view when
        // the screen comes back.
        if (mAdBannerView != null)
            mAdBannerView.onDestroy();
    }
}
