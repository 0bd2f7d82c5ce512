/*
 * Shows a bottom-anchored post-call rating sheet with four levels, 0 excellent to 3 bad, for a
 * PSTN call (callType 1) or a free call (callType 2), then reports the rating and picks a
 * follow-up screen. Callers hand in call data through setPstnSession or setFreeCallInfo before
 * show(), which binds the views, registers this object as the single click listener and marks the
 * feedback as shown in CallQualityFeedbackManager. Tapping a row stores selectedRating and enables
 * submit. Submit sends analytics and a server report, dismisses the sheet and branches: ratings 0
 * and 1 go through handleCallEnd (US number offer or low-balance top-up), while 2 and 3 may open a
 * rate-failure dialog, a call-test prompt, a switch recommendation or the detailed report dialog.
 * The close icon also runs handleCallEnd.
 */
package me.core.app.im.dialog;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import rating.GooglePlayReviewManager;

import java.util.Date;

import apptype.UrlConstants;

import app.call.quality.CallQualityFeedbackManager;

import app.activation.ActivationUtil;

import app.coupon.CouponDialogManager;

import app.dialog2.DialogManager;
import app.dialog2.DialogShower;

import stats.AnalyticsTracker;

import app.analytics3.PhoneNumberBuyTracker;

import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.CallTestActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PrivatePhoneGetActivity;
import me.core.app.im.call.PSTNCallBase;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.CallNumberInfo;
import me.core.app.im.call.FreeCallConnectionInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PstnCallQualityReport;
import me.core.app.im.datatype.DTPstnCallQualityFeedbackCmd;
import me.core.app.im.dialog.callqualityreport.ReportCallQualityDialogNew;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultiRatesDialogConfig;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class CallQualityFeedbackDialog extends SuperDialog implements View.OnClickListener {
    /**
     * -1 means nothing is chosen yet, and show() keeps submit disabled while it stays -1; onClick
     * maps 0 to 3 onto excellent, good, poor and bad.
     */
    public int selectedRating = -1;
    public ImageView closeImage;
    public LinearLayout excellentLayout;
    public LinearLayout goodLayout;
    public LinearLayout poorLayout;
    public LinearLayout badLayout;
    public Button submitButton;
    public ImageView excellentRadio;
    public ImageView goodRadio;
    public ImageView poorRadio;
    public ImageView badRadio;
    /**
     * Set from the constructor's context and used for strings, dialogs and activity launches;
     * showCreditsTopUpDialog also casts it to FragmentActivity.
     */
    public Activity activity; 
    /**
     * Filled in show() from isRegistered; it decides both whether the close icon is visible and
     * whether back press dismisses.
     */
    public boolean closeAllowed = false;
    public boolean dismissOnBack = false;
    /**
     * 1 selects the PSTN paths and 2 the free-call paths; any other value skips reporting and
     * every rating-specific follow-up.
     */
    public int callType;
    /**
     * pstnCallInfo and phoneNumber are derived from the session in setPstnSession rather than set
     * on their own.
     */
    public PstnCallQualityReport pstnCallInfo;
    public FreeCallConnectionInfo freeCallInfo;
    public InternetPstnCall pstnSession;
    public String phoneNumber;

    /**
     * A null listener is ignored, so any listener already set is kept.
     */
    public void setOnDismissCallback(DialogInterface.OnDismissListener listener) {
        if (listener != null) {
            this.setOnDismissListener(listener);
        }
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public CallQualityFeedbackDialog(Context context, int theme, int type) {
        super(context, theme);
        activity = (Activity) context;
        callType = type;
    }


    /**
     * Returns true only when it opened a follow-up screen; onClick uses a false result to flag the
     * after-call share dialog. The US branch marks PrivatePhoneNumberManager as processing first,
     * so isUsPstnCall returns false for as long as that flag stays set.
     */
    public final boolean handleCallEnd() {
        if (isUsPstnCall()) {
            PrivatePhoneNumberManager.getInstance().setProcessing(true);
            SharedPreferencesUtil.saveShowedPrivatePhoneGetDialogForCallEnd(true);
            PrivatePhoneGetActivity.startEndCallActivity(activity);
            return true;
        }
        return checkLowBalanceCredits();
    }

    /**
     * Clears all four indicators so updateRatingSelection can then mark exactly one.
     */
    public final void clearRatingSelection() {
        excellentRadio.setSelected(false);
        goodRadio.setSelected(false);
        poorRadio.setSelected(false);
        badRadio.setSelected(false);
    }

    /**
     * Picks between a switch recommendation and the detailed report. When isDisabled is true,
     * isDialEnabled decides, and that flag is cleared after recommending. Otherwise the
     * recommendation needs isCallbackRecommended plus pending ad info and a known rate for that
     * number; a missing rate falls back to the report.
     */
    public final void checkShowReportCallQualityDialog(int callType) {
        TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog");
        if (AccountManager2.getInstance().isDisabled()) {
            TZLog.d("CallQualityFeedbackDialog", "dian-in branch");
            if (!AccountManager2.getInstance().isDialEnabled()) {
                showReportCallQualityDialog(callType);
            } else {
                showRecommendDialog();
                AccountManager2.getInstance().setDialEnabled(false);
            }
        } else {
            TZLog.d("CallQualityFeedbackDialog", "callback branch");
            if (!AccountManager2.getInstance().isCallbackRecommended()) {
                showReportCallQualityDialog(callType);
            } else {
                if (AccountManager2.getInstance().hasPendingAdInfo()) {
                    TZLog.d("CallQualityFeedbackDialog", "callback branch=====has activate by phone");
                    String recommendNumber = AccountManager2.getInstance().getPendingAdInfo();
                    CallRateInfo curRateInfo = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(recommendNumber, null);
                    TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog, rate:" + curRateInfo);
                    if (curRateInfo == null) {
                        showReportCallQualityDialog(callType);
                    } else {
                        // The rate is scaled by getDensityValue. For example, a rate of 120 with a
                        // value of 100 gives 1.2, which is under 1.5 and recommends; 200 gives 2.0
                        // and shows the report.
                        float rateX = curRateInfo.getRate() / AccountManager2.getInstance().getDensityValue();
                        TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog, rateX:" + rateX);
                        if (rateX < 1.5) {
                            TZLog.d("CallQualityFeedbackDialog", "callback rate:  " + rateX);
                            showRecommendDialog();
                        } else {
                            showReportCallQualityDialog(callType);
                        }
                    }
                    // Cleared whichever dialog was chosen, so this branch is not taken again until
                    // the flag is set once more.
                    AccountManager2.getInstance().setCallbackRecommended(false);
                } else {
                    TZLog.d("CallQualityFeedbackDialog", "callback branch=====not activate by phone");
                    showReportCallQualityDialog(callType);
                }
            }
        }
    }

    /**
     * Dismisses this sheet first, and uses the same isDisabled test as
     * checkShowReportCallQualityDialog to choose the texts. Cancel only closes the dialog, while
     * confirm broadcasts SWITCH_SWITCHER_STATUS_TO_LOCAL.
     */
    public final void showRecommendDialog() {
        TZLog.d("CallQualityFeedbackDialog", "showRecommendDialog");
        dismiss();
        String title;
        String message;
        String button;
        if (AccountManager2.getInstance().isDisabled()) {
            title = activity.getString(R.string.keypad_guide_third_sub3din);
            message = activity.getString(R.string.call_quality_recommend_din);
            button = activity.getString(R.string.call_quality_recommend_din_choose);
        } else {
            title = activity.getString(R.string.keypad_callback);
            message = activity.getString(R.string.call_quality_recommend_callback);
            button = activity.getString(R.string.call_quality_recommend_callback_choose);
        }

        Dialog dialog = CustomDialog.createTwoButtonDialog(activity, title, message, null, activity.getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss(), button, (dialog12, which) -> {
            Intent intent = new Intent();
            intent.setAction(BroadcastAction.SWITCH_SWITCHER_STATUS_TO_LOCAL);
            activity.sendBroadcast(intent);
        });
        // createTwoButtonDialog may return null, so the outside-touch setting is applied only to a
        // real dialog.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns true only when the top-up dialog was opened. Free calls never prompt, and a
     * non-positive getDensityValue returns early before it is used as a divisor. Example:
     * getFontScale 1234 over 100 gives 12.34, which is not under 10. A rate of 250 gives 2.5,
     * times 5 is 12.5, and with a connect fee of 50 (0.5) the cost is 13.0. Since 13.0 is at least
     * 10 and 12.34 is under 13.0, the dialog shows.
     */
    public final boolean checkLowBalanceCredits() {
        if (callType == 2) {
            return false;
        }

        float mBalance = AccountManager2.getInstance().getDensityValue();
        if (mBalance <= 0) {
            return false;
        }

        // round(x * 100) / 100 keeps two decimals, the same rounding later applied to the rate and
        // the connect fee.
        float myBalance = Math.round(AccountManager2.getInstance().getFontScale() * 100.0f / AccountManager2.getInstance().getDensityValue()) / 100.0f;
        // Without current call info there is no region for the rate lookup, so no prompt is
        // possible.
        CallNumberInfo callInfo = PSTNCallManager.getInstance().getCallInfo();
        if (callInfo == null) {
            return false;
        }

        // Numbers that AdBuyPhoneNumberManager treats as free for this region never trigger a
        // prompt.
        if (AdBuyPhoneNumberManager.getInstance().isFreeCall(this.phoneNumber, callInfo.getRegion())) {
            return false;
        }

        // Below 10 the prompt shows at once, without looking up the call rate.
        if (myBalance < 10.0f) {
            showCreditsTopUpDialog(callInfo);
            return true;
        } else {
            // A missing rate is logged and treated as no prompt instead of guessing a cost.
            CallRateInfo currentCallRate = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(callInfo.getRegion(), null);
            if (currentCallRate == null) {
                TZLog.e("CallQualityFeedbackDialog", "callRate is null");
                return false;
            }

            float callRateValue = Math.round(currentCallRate.getRate() * 100.0f / AccountManager2.getInstance().getDensityValue()) / 100.0f;
            float totalCost = 5 * callRateValue;

            // The connect fee is added only when UrlConstants.includeConnectFee is on.
            if (UrlConstants.includeConnectFee) {
                float connectFee = Math.round(currentCallRate.getConnectFee() * 100.0f / AccountManager2.getInstance().getDensityValue()) / 100.0f;
                totalCost += connectFee;
            }

            // Both tests must pass: the estimated cost reaches 10, and the balance is below it.
            if (totalCost >= 10.0f && myBalance < totalCost) {
                showCreditsTopUpDialog(callInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for null info. The title depends on whether getFontScale is above zero (low
     * balance or out of balance), and the rate, title and formatted text go to CouponDialogManager
     * as a TYPE_GET_FREE coupon dialog.
     */
    public final void showCreditsTopUpDialog(CallNumberInfo callInfo) {
        if (callInfo == null) {
            return;
        }

        String phoneNumber = callInfo.getPhoneNumber();
        String safePhoneNumber = callInfo.getName();
        // When getPhoneNumber is "1", the name is passed through formatUsaPhoneNumber before being
        // joined into the display text.
        if ("1".equals(phoneNumber)) {
            safePhoneNumber = ActivationUtil.formatUsaPhoneNumber(callInfo.getName());
        }
        String allPhoneNumberTxt = String.format("%s %s", phoneNumber, safePhoneNumber);
        CallRateInfo currentCallRate = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(callInfo.getRegion(), null);
        float balanceCredit = AccountManager2.getInstance().getFontScale();
        String balanceStrForCallRate = ToolsForCallRate.GetCreditStrForCallRate(balanceCredit);
        String txt1 = activity.getString(R.string.more_get_credits_dialog_fot_call_out_text1);
        String txt2 = String.format(activity.getString(R.string.more_get_credits_dialog_fot_call_out_text2), allPhoneNumberTxt);
        String dialogText = activity.getString(R.string.iap_low_balance_tips_is_calling_only_five_min_left, ToolsForCallRate.GetCreditStrForCallRate(AccountManager2.getInstance().getFontScale()) + "", activity.getString(R.string.credits));
        String dialogTitle;
        if (AccountManager2.getInstance().getFontScale() > 0) {
            dialogTitle = activity.getString(R.string.iap_low_balance);
        } else {
            dialogTitle = activity.getString(R.string.iap_out_of_balance);
        }
        CouponDialogManager.getInstance().showCouponDialog((FragmentActivity) activity, CouponDialogManager.TYPE_GET_FREE, currentCallRate, dialogTitle, dialogText);
    }


    /**
     * True only when the user has no private numbers, an internet call exists, no private-number
     * flow is processing, and both the call's country code and the device's are 1; each earlier
     * check returns false first.
     */
    public final boolean isUsPstnCall() {
        if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            return false;
        }
        PSTNCallBase curCall = PSTNCallManager.getInstance().getInternetCall();
        if (curCall == null) {
            return false;
        }

        if (PrivatePhoneNumberManager.getInstance().isProcessing()) {
            return false;
        }

        return "1".equals(curCall.getCountryCode()) && 1 == DTSystemContext.getCountryCode();
    }
    /**
     * Skips silently when no free-call info was set or toJson yields null; otherwise passes
     * duration, debug info, the other user id, the JSON and the host flag to TpClient.
     */
    public final void reportFreeCallQualityFeedback() {
        TZLog.d("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback");
        if (freeCallInfo == null) {
            TZLog.d("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback callConnectedInfo is null");
            return;
        }
        String jsonRep = freeCallInfo.toJson();
        TZLog.i("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback, jsonRep:" + jsonRep);
        if (jsonRep != null) {
            TpClient.getInstance().reportCallQualityInfo(freeCallInfo.getDuration(), freeCallInfo.getDebugInfo(), freeCallInfo.getOtherUserId(), jsonRep, freeCallInfo.isHost());
        }
    }

    /**
     * The JSON is built from pstnSession, and nothing is sent when it comes back null.
     */
    public final void reportPstnCallQualityFeedback() {
        if (pstnCallInfo == null) {
            TZLog.e("CallQualityFeedbackDialog", "reportPstnCallQualityFeedback callConnectedInfo is null");
            return;
        }
        String jsonRep = pstnCallInfo.buildQualityReportJson(pstnSession);
        if (jsonRep != null) {
            DTPstnCallQualityFeedbackCmd cmd = new DTPstnCallQualityFeedbackCmd();
            cmd.pstnCallQualityInfo = jsonRep;
            TpClient.getInstance().feedbackPstnCallQuality(cmd);
        }
    }

    /**
     * Row clicks only record and display the choice. Submit turns the rating into an event label
     * and marks 2 and 3 as bad. Submit cannot be reached while selectedRating is -1, because
     * show() disables it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            this.dismiss();
            handleCallEnd();
            return;
        } else if (id == R.id.ll_excellent) {
            selectedRating = 0;
            updateRatingSelection(selectedRating);
            return;
        } else if (id == R.id.ll_good) {
            selectedRating = 1;
            updateRatingSelection(selectedRating);
            return;
        } else if (id == R.id.ll_poor) {
            selectedRating = 2;
            updateRatingSelection(selectedRating);
            return;
        } else if (id == R.id.ll_bad) {
            selectedRating = 3;
            updateRatingSelection(selectedRating);
            return;
        } else if (id == R.id.btn_submit) {
            String bad = "";
            boolean isBad = false;
            switch (selectedRating) {
                case 0:
                    bad = "call_quality_excelent";
                    break;
                case 1:
                    bad = "call_quality_good";
                    break;
                case 2:
                    bad = "call_quality_poor";
                    isBad = true;
                    break;
                case 3:
                    bad = "call_quality_bad";
                    isBad = true;
                    break;
            }
            
            // The rating is stored on the call info before reporting, so it is in place when the
            // report JSON is built; the rtcping bad-quality event also needs a session tag.
            if (callType == 1) {
                AnalyticsTracker.getInstance().sendEvent("pstn_call", bad, null, 0L);
                if (pstnCallInfo != null) {
                    pstnCallInfo.setCallQuality(selectedRating);
                    reportPstnCallQualityFeedback();
                    if (pstnCallInfo.getSessionTag() != null && isBad) {
                        AnalyticsTracker.getInstance().sendRoutedEvent("rtcping", "bad_call_quality", pstnCallInfo.getSessionTag(), 0L);
                    }
                }
            } else if (callType == 2) {
                // The free-call path mirrors the PSTN one, using the device info as the
                // routed-event key.
                AnalyticsTracker.getInstance().sendEvent("free_elrania_call", bad, null, 0L);
                TZLog.d("CallQualityFeedbackDialog", "onClick, click submit, dTCallConnectedInfo:" + bad);
                if (freeCallInfo != null) {
                    freeCallInfo.setCallQuality(selectedRating);
                    reportFreeCallQualityFeedback();
                    if (freeCallInfo.getDeviceInfo() != null && isBad) {
                        AnalyticsTracker.getInstance().sendRoutedEvent("rtcping", "bad_call_quality", freeCallInfo.getDeviceInfo(), 0L);
                    }
                }
            }
            
            // The sheet is dismissed before any follow-up dialog or activity opens.
            dismiss();
            
            GooglePlayReviewManager.INSTANCE.onQualityFeedback(selectedRating);
            
            PhoneNumberBuyTracker.INSTANCE.trackClickQuality(selectedRating);
            
            // For good ratings the share dialog is flagged only when handleCallEnd opened nothing,
            // and the offerwall is notified in either case.
            if (selectedRating == 0 || selectedRating == 1) {
                if (!handleCallEnd()) {
                    SharedPreferencesUtil.saveShowAfterCallShareDialog(true);
                }
                SuperOfferwallMgr.getInstance().handleUserSelectGoodCallQuality();
            } else if (selectedRating >= 2) {
                if (callType == 1) {
                    // Defaults of 0 fail the callStatus >= 2 test, so the block below, which
                    // dereferences pstnCallInfo, is entered only when it is non-null.
                    int callStatus = pstnCallInfo != null ? pstnCallInfo.getCallStatus() : 0;
                    int rateLevelId = pstnCallInfo != null ? pstnCallInfo.getRateLevelId() : 0;
                    if (callStatus >= 2 && rateLevelId == 1001 && MultiRatesDialogConfig.getInstance().shouldShowPoorQualityDialog()) {
                        
                        final CallRateInfo rateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(pstnCallInfo.getPhoneNumber());
                        DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
                        // Shows the dialog at once only when an app activity is in the foreground
                        // and it is not CallActivity; otherwise DialogManager queues it to be
                        // shown later.
                        if (dtActivity != null && !DTApplication.getInstance().isAppInBackground() && !(dtActivity instanceof CallActivity)) {
                            DialogUtil.showStandCallQualityCallFailedDialog(DTApplication.getInstance().getCurrentActivity(), ToolsForCallRate.GetCreditStrForCallRate(rateInfo.getRate()));
                        } else {
                            
                            DialogManager.getInstance().enqueue(new DialogShower() {
                                @Override
                                public void showDialog(Activity activity) {
                                    DialogUtil.showStandCallQualityCallFailedDialog(DTApplication.getInstance().getCurrentActivity(), ToolsForCallRate.GetCreditStrForCallRate(rateInfo.getRate()));
                                }
                            });
                        }
                        
                        // Returning here skips the call-test prompt and the report dialog for this
                        // submit.
                        return;
                    }

                    // The match flag is one-shot: it is cleared in memory and in preferences
                    // before the test prompt shows.
                    if (AccountManager2.getInstance().isMatched()) {
                        AccountManager2.getInstance().setMatched(false);
                        SharedPreferencesUtil.SaveNeedShowPostCallTestDialog(false);
                        showPostCallTestDialog();
                        return;
                    }
                    
                    checkShowReportCallQualityDialog(callType);
                    
                } else if (callType == 2) {
                    // Free calls with a poor rating go straight to the detailed report.
                    showReportCallQualityDialog(callType);
                }
            }
        }
    }

    /**
     * Static accessors used by the back-press callback and the call-test button listener to read
     * this dialog's state.
     */
    public static boolean isCloseAllowed(CallQualityFeedbackDialog callQualityFeedbackDialog) {
        return callQualityFeedbackDialog.closeAllowed;
    }

    public static Activity getActivity(CallQualityFeedbackDialog callQualityFeedbackDialog) {
        return callQualityFeedbackDialog.activity;
    }

    /**
     * Does nothing when the app is in the background or there is no activity. Each button logs its
     * own event, and the test button opens CallTestActivity.
     */
    public void showPostCallTestDialog() {
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        
        AnalyticsTracker.getInstance().sendEvent("pstn_call", "pstn_call_event_post_call_test_dialog", null, 0L);
        CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.post_call_test_dialog_title),
                activity.getString(R.string.post_call_test_dialog_content),
                null, 
                activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().sendEvent("pstn_call", "pstn_call_event_post_call_test_dialog_cancel", null, 0L);
                        dialog.dismiss();
                    }
                },
                activity.getString(R.string.post_call_test_dialog_btn_test),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().sendEvent("pstn_call", "pstn_call_event_post_call_test_dialog_launch", null, 0L);
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(CallQualityFeedbackDialog.this), CallTestActivity.class);
                        getActivity(CallQualityFeedbackDialog.this).startActivity(intent);
                    }
                });
    }


    /**
     * Clears all indicators and then selects the one for the rating. Any rating of 0 or more
     * enables submit at full opacity (alpha 255, against 100 while disabled).
     */
    public final void updateRatingSelection(int selectedRating) {
        clearRatingSelection();
        
        switch (selectedRating) {
            case 0:
                excellentRadio.setSelected(true);
                break;
            case 1:
                goodRadio.setSelected(true);
                break;
            case 2:
                poorRadio.setSelected(true);
                break;
            case 3:
                badRadio.setSelected(true);
                break;
        }
        
        if (selectedRating >= 0) {
            submitButton.setEnabled(true);
            submitButton.getBackground().setAlpha(255);
        }
    }

    /**
     * Lays the sheet full width along the bottom with no decor padding. The back callback is
     * always enabled, so back press is consumed, and it dismisses only when closeAllowed is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_quality_feedback_dialog);
        this.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        PhoneNumberBuyTracker.INSTANCE.trackShowCallQuality();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isCloseAllowed(CallQualityFeedbackDialog.this)) dismiss();
            }
        });
    }

    /**
     * A null session leaves the earlier pstnCallInfo and phoneNumber untouched.
     */
    public void setPstnSession(InternetPstnCall session) {
        this.pstnSession = session;
        if (session != null) {
            this.pstnCallInfo = session.getMediaSession();
            this.phoneNumber = session.getPhoneNumber();
        }
    }

    /**
     * Must be called before submit for free-call reporting and showReportCallQualityDialog to act.
     */
    public void setFreeCallInfo(FreeCallConnectionInfo callInfo) {
        this.freeCallInfo = callInfo;
    }

    /**
     * Views are looked up after super.show() because show() runs onCreate, which sets the content
     * view, on the first call; every later call rebinds the same listeners.
     */
    @Override
    public void show() {
        super.show();
        
        // Initialize UI components
        closeImage = (ImageView) this.findViewById(R.id.iv_close);
        excellentLayout = (LinearLayout) this.findViewById(R.id.ll_excellent);
        goodLayout = (LinearLayout) this.findViewById(R.id.ll_good);
        poorLayout = (LinearLayout) this.findViewById(R.id.ll_poor);
        badLayout = (LinearLayout) this.findViewById(R.id.ll_bad);
        
        // Get radio buttons
        excellentRadio = (ImageView) this.findViewById(R.id.rb_excellent);
        goodRadio = (ImageView) this.findViewById(R.id.rb_good);
        poorRadio = (ImageView) this.findViewById(R.id.rb_poor);
        badRadio = (ImageView) this.findViewById(R.id.rb_bad);
        
        submitButton = (Button) this.findViewById(R.id.btn_submit);

        // Only allow closing if user is registered
        closeAllowed = AccountManager2.getInstance().isRegistered();
        if (closeAllowed) {
            closeImage.setVisibility(View.VISIBLE);
        } else {
            closeImage.setVisibility(View.GONE);
        }

        
        // Default to disabled submit button
        if (selectedRating == -1) {
            // Only the initial state is disabled, so a later show() keeps a choice that was
            // already made.
            submitButton.setEnabled(false);
            submitButton.getBackground().setAlpha(100);
        }

        // Set click listeners
        closeImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        poorLayout.setOnClickListener(this);
        badLayout.setOnClickListener(this);
        
        // Records that the feedback sheet was shown, separately for PSTN and free calls.
        if (callType == 1) {
            CallQualityFeedbackManager.getInstance().markPstnFeedbackShown();
        } else if (callType == 2) {
            CallQualityFeedbackManager.getInstance().markFreecallFeedbackShown();
        }
    }

    
    public void setDismissOnBack(boolean dismiss) {
        this.dismissOnBack = dismiss;
    }

    /**
     * Returns without showing when the call data for the chosen type is missing. Otherwise it
     * stores the show time both in AccountManager2 and in preferences, keeping the free-call and
     * PSTN timestamps separate.
     */
    public final void showReportCallQualityDialog(int callType) {
        TZLog.d("CallQualityFeedbackDialog", "toShowReportCallQualityDialog");
        ReportCallQualityDialogNew reportDialog = ReportCallQualityDialogNew.Companion.create(activity);
        if (callType == 2) {
            if (freeCallInfo == null) {
                return;
            }
            reportDialog.setFreeCall(freeCallInfo);
            long time = new Date().getTime();
            AccountManager2.getInstance().setLastFreeCallReportQualityDialogTime(time);
            SharedPreferencesUtil.SaveLastFreeCallReportQualityDialogTime(time);
        } else if (callType == 1) {
            if (pstnCallInfo == null) {
                return;
            }
            reportDialog.setPstnCall(pstnCallInfo);
            long time = new Date().getTime();
            AccountManager2.getInstance().setLastShowReportCallQualityDialogTime(time);
            SharedPreferencesUtil.SaveLastShowReportCallQualityDialogTime(time);
        }
        reportDialog.setCanceledOnTouchOutside(false);
        reportDialog.show();
    }
}
