/*
 * Places outgoing calls: free calls to other app users by user id, and paid PSTN (cheap) calls to
 * phone numbers with a caller ID. The main entry points first ask DTActivity.runWithPermission for
 * RECORD_AUDIO, and its callback re-enters the same or a retry method after a grant. They then
 * apply number, block, VPN and balance checks before the network-quality gate in
 * checkNetworkQualityBeforeCall. That gate either lets the caller dial at once or calls
 * showPoorNetworkDialog with a Runnable that later dials through the retry methods, skipping the
 * earlier checks. Daily show counts for the weak-wifi and bad pre-test dialogs live in
 * CallQualityFeedbackManager, and every call start stops a running PreCallNetworkTest. The static
 * flag creditPopupPending, shared across calls, can replace dialing with the credit-call popup.
 */
package me.core.app.im.call;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import apptype.UrlConstants;
import app.call.quality.CallQualityFeedbackManager;
import app.call.quality2.CallQualityStatisticMgr;
import app.coupon.CouponDialogManager;
import app.dialog.CallFailDialogUtil;
import app.dialog.CustomDialog;
import app.dialog.DialogCallback;
import app.sms.SmsUtil;
import app.stats.GaTracker;
import app.voip.DeviceConfigManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.WebViewHelpActivity;
import me.core.app.im.dialog.CallTestForPlaceCallDialog;
import me.core.app.im.dialog.CreditCallPopupWindow;
import me.core.app.im.dialog.DialogTitleTextButtonNew;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;

/**
 * Entry points for placing free and PSTN calls after permission, VPN,
 * balance and network quality checks.
 */
public abstract class CallStarter {

    /**
     * Log tag passed to every TZLog call in this class.
     */
    private static final String TAG = "PreCallTestMgr";

    /**
     * Global flag exposed through getCallSuppressed and setCallSuppressed; no other code in this
     * class reads or changes it.
     */
    public static boolean callSuppressed = false;
    /**
     * When true and the rate lookup in startCheapCallProcess returns no CallRateInfo, a paid call
     * to a number that is not free shows showCreditCallPopup instead of dialing.
     * startCheapCallProcess clears it when it shows the popup or dials without a callback, and the
     * popup's call actions clear it through setCreditPopupPending.
     */
    public static boolean creditPopupPending = false;

    /**
     * Dials a PSTN call using the caller ID PSTNCallManager currently holds. It continues only
     * when runWithPermission returns true; otherwise the permission callback calls this method
     * again after a grant, and a refusal does nothing. A null activity or one that is not a
     * DTActivity does nothing. After a call starts it broadcasts REFRESH_CHAT_CALL_STATE.
     */
    public static void dialWithPermission(final Activity activity,
                                          final String wholePhoneNumber,
                                          final ContactListItemModel contact) {
        if (null != activity && activity instanceof DTActivity) {
            DTActivity dtActivity = (DTActivity) activity;

            if (dtActivity.runWithPermission("comm_dail", true,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                        @Override
                        public void onSuccess(PermissionManager.PermissionResult result) {
                            dialWithPermission(activity, wholePhoneNumber, contact);
                        }

                        @Override
                        public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                        }
                    })) {
                // Handed to the VPN dialog; when that dialog runs it, the same quality check and
                // broadcast happen as on the direct path below.
                Runnable onSuccessRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (checkAndStartPstnCall(activity, wholePhoneNumber, contact)) {
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CHAT_CALL_STATE));
                        }
                    }
                };
                // When showDiableVPN returns true, dialing is left to onSuccessRunnable and this
                // method returns.
                if (VPNChecker.getInsance().showDiableVPN(activity, onSuccessRunnable)) {
                    return;
                }

                // True only when the quality gate let the call start at once and
                // startPstnCallWithModel reported success; if a poor-network dialog was shown, the
                // result is false and no broadcast is sent here.
                if (checkNetworkQualityForPstnCall(activity, wholePhoneNumber, contact)) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CHAT_CALL_STATE));
                }
            }
        }
    }

    /**
     * Validates a cheap call to wholePhoneNumber with an explicit caller ID and places it through
     * checkNetworkQualityForCheapCall. It returns true only when that final step starts the call
     * at once; every rejection, dialog or deferred start returns false. The checks run in order:
     * permission, length at least 5, CallManager.canCallContact with no contact, the keypad check,
     * length at most 25, self number, then rate and balance, so an earlier failure hides later
     * dialogs.
     */
    public static boolean callWithBalanceCheck(final Activity activity,
                                               final String wholePhoneNumber, final String callerId, final String extraInfo) {
        if (null != activity && activity instanceof DTActivity) {
            DTActivity dtActivity = (DTActivity) activity;

            // If permission is not yet held, the callback re-enters this method after a grant, and
            // the boolean that later call returns is discarded.
            if (!dtActivity.runWithPermission("comm_dail", true,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                        @Override
                        public void onSuccess(PermissionManager.PermissionResult result) {
                            callWithBalanceCheck(activity, wholePhoneNumber, callerId, extraInfo);
                        }

                        @Override
                        public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                        }
                    })) {
                return false;
            }

            // Numbers shorter than five characters stop silently: "1234" returns false with no
            // dialog, while "12345" goes on. A null number also stops here, before length() is
            // used on it.
            if (wholePhoneNumber == null || wholePhoneNumber.length() < 5) {
                return false;
            }

            if (!CallManager.getInstance().canCallContact(null, wholePhoneNumber)) {
                return false;
            }

            if(DialogUtil.isShowDialogForKeyPadWhenNotBind(activity, wholePhoneNumber)) {
                return false;
            }

            // check number length valid
            if (wholePhoneNumber.length() > 25) {
                // A 26-character number shows the wrong-number dialog with the number formatted;
                // 25 characters pass.
                CallFailDialogUtil.showWrongNumberDialog(activity, PhoneNumberUtils.formatPhoneNumber(wholePhoneNumber));
                return false;
            }

            // Calling one's own number is refused outright here with an error dialog, whereas
            // dialCheapCallWithCallback lets the user continue.
            if (CallActionHelper.isSelfNumber(wholePhoneNumber, 0)) {
                CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.error),
                        activity.getString(R.string.dialog_call_myself_content), null, activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                return false;
            }

            CallRateInfo callInfo = null;

            // The null callback means no later result is delivered to this method; when the
            // returned CallRateInfo is null the balance check below is skipped and the flow goes
            // on to the VPN and quality checks.
            callInfo = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(wholePhoneNumber, null);

            // Connected: balance and quality checks. Otherwise a disabled account is offered local
            // dial-in, and any other case shows the generic network error.
            if (AppConnectionManager.getInstance().isNotDisconnected()) {

                if (callInfo != null) {
                    // The value from getFontScale is compared as the current balance here and in
                    // startCheapCallProcess.
                    float currentBalance = AccountManager2.getInstance().getFontScale();
                    float rateBalance = callInfo.getRate();
                    float connectFee = 0;
                    if (UrlConstants.connectFeeEnabled) {
                        connectFee = callInfo.getConnectFee();
                    }
                    // Strictly greater: balance 1.0 with rate 0.5 and connect fee 0.3 gives 1.0 >
                    // 0.8 and proceeds, but a balance of exactly 0.8 is refused, while
                    // startCheapCallProcess uses >= and allows it. The connect fee counts only
                    // when UrlConstants.connectFeeEnabled is set; otherwise 0.8 becomes 0.5.
                    boolean canCall = currentBalance > (rateBalance+connectFee);
                    TZLog.i(TAG, "ClickedCheapCall check balance balance:" + currentBalance + " connectFee:" + connectFee + " rateFee:" + rateBalance);
                    if (!canCall) {
                        // The title formats the current balance with
                        // ToolsForCallRate.GetCreditStrForCallRate; the body text differs between
                        // a positive balance and a balance of zero or less.
                        String title = activity.getString(R.string.private_phone_buy_low_balance_text1, ToolsForCallRate.GetCreditStrForCallRate(
                                AccountManager2.getInstance().getFontScale()));
                        String balString;
                        if (AccountManager2.getInstance().getFontScale() > 0) {
                            balString = activity.getString(R.string.iap_low_balance);
                        } else {
                            balString = activity.getString(R.string.iap_out_of_balance);
                        }
                        // The cast requires the DTActivity to also be a FragmentActivity;
                        // otherwise a ClassCastException is thrown here.
                        CouponDialogManager.getInstance().showCouponDialog((FragmentActivity) activity, CouponDialogManager.TYPE_NORMAL, callInfo, balString, title);
                        return false;
                    }
                }

                // Handed to the VPN dialog; when run it goes straight to the quality check,
                // skipping the number and balance checks already done.
                Runnable onSuccessRunnable = new Runnable() {
                    @Override
                    public void run() {
                        checkAndStartCheapCall(activity, wholePhoneNumber, callerId, extraInfo);
                    }
                };
                if (VPNChecker.getInsance().showDiableVPN(activity, onSuccessRunnable)) {
                    return false;
                }

                // The final answer of this method: true only when the quality gate passed and
                // startPstnCallWithCallerId reported a started call.
                return checkNetworkQualityForCheapCall(activity, wholePhoneNumber, callerId,extraInfo);
            } else if (AccountManager2.getInstance().isDisabled()) {
                // Default button text when no rate is known; with a rate, the button shows the
                // rate divided by getDensityValue, so rate 0.6 with a divisor of 2 formats 0.3.
                String localSwitchText = activity.getString(R.string.more_call_type_local_dialin);
                if (callInfo != null) {
                    float penaltyBalance = callInfo.getRate();

                    localSwitchText = activity.getString(R.string.network_error_text_local_button, penaltyBalance/AccountManager2.getInstance().getDensityValue());
                }

                // 断网状态下，cheap call失败时提示开启本地网络
                CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.info),
                        activity.getString(R.string.network_error_text_local_detail), null,
                        localSwitchText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closing the dialog broadcasts SWITCH_SWITCHER_STATUS_TO_LOCAL;
                                // this method has already returned false by then.
                                Intent intent = new Intent();
                                intent.setAction(BroadcastAction.SWITCH_SWITCHER_STATUS_TO_LOCAL);
                                activity.sendBroadcast(intent);
                            }
                        });
            } else {
                // No connection and the account is not disabled: only the generic network error
                // dialog is shown.
                DialogUtil.ShowDialogForNetworkError(activity);
            }

        }
        // Reached after every dialog branch of the disconnected case and for a null or
        // non-DTActivity activity.
        return false;
    }

    /**
     * Starts a free app-to-app call to callingUserId. After permission it requires
     * CallManager.canCallUser, then for a non-group contact lets BlockListManager and
     * ContactManager stop the call with their own prompts, and finally gates on network quality.
     * isCallFromChat selects the chat start path, which also refreshes chat call state and opens
     * the call screen.
     */
    public static void startFreeCall(final Activity activity, final long callingUserId, final boolean isCallFromChat) {
        if (null != activity && activity instanceof DTActivity) {
            DTActivity dtActivity = (DTActivity) activity;

            if (!dtActivity.runWithPermission("comm_dail", true,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                        @Override
                        public void onSuccess(PermissionManager.PermissionResult result) {
                            // After a later grant the whole flow repeats from the top, including
                            // analytics and the block checks.
                            retryFreeCall(activity, callingUserId, isCallFromChat);
                        }

                        @Override
                        public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                        }
                    })) {
                return;
            }

            GaTracker.getInstance().sendRoutedEvent("free_call_process", "start_free_call", null, 0);

            // A user that canCallUser rejects ends the flow here with no dialog from this method.
            if (CallManager.getInstance().canCallUser(callingUserId)) {
                // since it is audio calling, let's check if user is blocked first
                ContactListItemModel contact = ContactUtil.getContact(callingUserId);
                // Group contacts skip both warnings; when either warning method returns true the
                // call stops and this method does not resume it.
                if (!contact.isGroup()) {
                    if (BlockListManager.showUnblockConfirm(activity, callingUserId)) {
                        return;
                    }
                    if (ContactManager.showUnknownTlakWarning(activity, callingUserId)) {
                        return;
                    }
                }

                TZLog.i(TAG, "call process start Free Elrania Call");
                // If the poor-network dialog appears, the Runnable retries through the
                // startElraniaCallingOut methods, which skip the block and network checks.
                if (checkNetworkQualityBeforeCall(new Runnable() {
                    @Override
                    public void run() {
                        if(isCallFromChat) {
                            retryElraniaCallingOutForChat(callingUserId);
                        }else {
                            retryElraniaCallingOut(callingUserId);
                        }
                    }
                }, activity, false, null)) {
                    // Reached only when the gate returned true, meaning no dialog was shown;
                    // isPstnCall was passed as false, so a Continue tap in a shown dialog runs the
                    // Runnable directly instead of opening the place-call test dialog.
                    if(isCallFromChat) {
                        startElraniaCallingOutForChat(callingUserId);
                    }else {
                        startElraniaCallingOut(callingUserId);
                    }
                }
            }
        }
    }

    /**
     * Places a PSTN call for a contact with no network-quality check; wholePhoneNumber must be
     * non-null, since isEmpty is called on it. It returns false for an empty number or when
     * CallActionHelper.checkDialable rejects it, and otherwise the result of
     * PSTNCallManager.startPstnCallChecked.
     */
    public static boolean startPstnCallWithModel(String wholePhoneNumber, ContactListItemModel contact) {
        boolean started = false;

        if (!wholePhoneNumber.isEmpty()) {
            TZLog.i(TAG, "call process call out phone num:(in startPstnCall) " + wholePhoneNumber);
            if (!CallActionHelper.checkDialable(wholePhoneNumber, 0, null)) {
                return started;
            }

            GaTracker.getInstance().sendRoutedEvent("pstn_call_process", "start_pstn_call", null, 0);

            started = PSTNCallManager.getInstance().startPstnCallChecked(contact, wholePhoneNumber);
            TZLog.d(TAG, "startPstnCall...started="+started);
            // A running pre-call test is stopped and then reset once a call starts; every
            // call-start path in this class keeps this stop-then-reset order.
            if( started ) {
                boolean isPrecallTestRunning = PreCallNetworkTest.getInstance().isPrecallTestRunning();

                TZLog.d(TAG, "startPstnCall...isPrecallTestRunning="+isPrecallTestRunning);
                if( isPrecallTestRunning ) {
                    //stop pre-call test
                    PreCallNetworkTest.getInstance().stopPreCallTest();
                    PreCallNetworkTest.getInstance().resetPreCallTest();
                }
            }

        } else {
            TZLog.d(TAG, "call out phone num is empty ");
        }

        return started;
    }

    /**
     * Starts an internet call to wholePhoneNumber from the given caller ID, passing extraNumber
     * through; unlike startPstnCallWithModel it makes no checkDialable call. An empty number
     * returns false and a null one throws at isEmpty.
     */
    public static boolean startPstnCallWithCallerId(String wholePhoneNumber, String callerid, String extraNumber) {
        boolean started = false;
        if (!wholePhoneNumber.isEmpty()) {
            TZLog.i(TAG, "call out phone num:(in startPstnCall) " + wholePhoneNumber);

            started = PSTNCallManager.getInstance().startInternetCall(callerid, wholePhoneNumber, extraNumber);
            TZLog.d(TAG, "startPstnCall...started="+started);
            if( started ) {
                boolean isPrecallTestRunning = PreCallNetworkTest.getInstance().isPrecallTestRunning();

                TZLog.d(TAG, "startPstnCall...isPrecallTestRunning="+isPrecallTestRunning);
                if( isPrecallTestRunning ) {
                    //stop pre-call test
                    PreCallNetworkTest.getInstance().stopPreCallTest();
                    PreCallNetworkTest.getInstance().resetPreCallTest();
                }
            }

        } else {
            TZLog.d(TAG, "call out phone num is empty ");
        }

        return started;
    }

    /**
     * Used as the deferred action of the VPN dialog in dialWithPermission, so the quality gate
     * still runs after that dialog.
     */
    public static boolean checkAndStartPstnCall(Activity activity, String wholePhoneNumber, ContactListItemModel contact) {
        return checkNetworkQualityForPstnCall(activity, wholePhoneNumber, contact);
    }

    /**
     * Used as the deferred action of the VPN dialog in callWithBalanceCheck, so the quality gate
     * still runs after that dialog.
     */
    public static boolean checkAndStartCheapCall(final Activity activity,
            final String wholePhoneNumber, final String callerId, final String extraInfo){
        return checkNetworkQualityForCheapCall(activity, wholePhoneNumber, callerId, extraInfo);
    }

    /**
     * Used by the help button of the poor-network dialog.
     */
    public static void showHelpPage(Activity activity) {
        openHelpWebPage(activity);
    }

    /**
     * The retryElraniaCallingOut methods skip the block and network checks. retryFreeCall repeats
     * the whole free-call flow.
     */
    public static void retryElraniaCallingOut(long callingUserId) {
        startElraniaCallingOut(callingUserId);
    }

    public static void retryElraniaCallingOutForChat(long callingUserId) {
        startElraniaCallingOutForChat(callingUserId);
    }

    /**
     * Used after permission grants and VPN dialogs, so the repeat asks for permission again and
     * redoes every check.
     */
    public static void retryFreeCall(Activity activity, long callingUserId, boolean isCallFromChat) {
        startFreeCall(activity, callingUserId, isCallFromChat);
    }

    /**
     * Dials with no quality check; used as the deferred action once the poor-network dialog is
     * accepted for a PSTN call.
     */
    public static boolean retryPstnCall(String wholePhoneNumber, ContactListItemModel contact) {
        return startPstnCallWithModel(wholePhoneNumber, contact);
    }

    /**
     * Dials with no quality check; used as the deferred action once the poor-network dialog is
     * accepted for a cheap call.
     */
    public static boolean retryPstnCallWithCallerId(String wholePhoneNumber, String callerid, String extraNumber) {
        return startPstnCallWithCallerId(wholePhoneNumber, callerid, extraNumber);
    }

    /**
     * Decides whether a call may start now: true means dial immediately, false means
     * showPoorNetworkDialog was called and onSuccess is left to it. On weak wifi it always starts
     * a pre-call test and may pick the wifi message; otherwise it asks isPreCallTestBad, which may
     * itself start a test, and may pick the generic message. Each message is limited per day by
     * counts in CallQualityFeedbackManager, reset when the last show was not today.
     */
    public static boolean checkNetworkQualityBeforeCall(final Runnable onSuccess,
                                                        final Activity activity,
                                                        final boolean isPstnCall,
                                                        final String wholePhoneNumber) {
        // 1 means no dialog; any path that leaves it at 1, such as the weak-wifi dialog being
        // turned off in DeviceConfigManager, lets the call start now.
        int notShowDialogFlag = 1;
        // Selects the message: 1 for the wifi text, 0 for the generic poor-network text. It starts
        // at 1 and only the bad pre-test branch sets 0.
        int isWeakWifiFlag = 1;

        boolean isWifiNetwork = DTApplication.getInstance().getNetworkMonitor().isReachableViaWifi();
        int rssiLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
        TZLog.d(TAG, "isWifiNetwork:"+isWifiNetwork+"; signalLevel:"+rssiLevel);
        // Weak wifi means on wifi with a signal level of 1 or lower; with isWifiNetwork false the
        // whole condition is false, so any non-wifi network takes the else branch.
        if( isWifiNetwork && (!isWifiNetwork || rssiLevel<=1) ) {
            //wifi-network: weak
            TZLog.d(TAG, "Weak Wifi...");
            isWeakWifiFlag = 1;

            boolean isWeakWifiDialogEnabled = DeviceConfigManager.getInstance().isWifiBadIndicateStatus();
            TZLog.d(TAG, "Weak Wifi, enableInWeakWifi:"+isWeakWifiDialogEnabled);
            if( isWeakWifiDialogEnabled ) {
                long lastWeakWifiDialogTime = CallQualityFeedbackManager.getInstance().getLastWeakWifiShowTime();
                // The stored show count; it is compared with the daily maximum only when the last
                // show was today.
                int hasShowedToday = CallQualityFeedbackManager.getInstance().getWeakWifiShowCount();
                TZLog.d(TAG, "Weak Wifi, lastWeakWifiDialogTime:"+ToolsForTime.getTimeAsString(lastWeakWifiDialogTime));
                long currentTime = System.currentTimeMillis();
                TZLog.d(TAG, "Weak Wifi, currentTime:"+ToolsForTime.getTimeAsString(currentTime));
                boolean areSameDay = TimeUtil.isToday(lastWeakWifiDialogTime);
                if( areSameDay ) {
                    //same day
                    TZLog.d(TAG, "Weak Wifi, areSameDay");
                    int maxEnableCount = DeviceConfigManager.getInstance().getWeakWifiMaxPerDay();
                    TZLog.d(TAG, "Weak Wifi, maxEnableCount:"+maxEnableCount+"; hasShowedToday:"+hasShowedToday);
                    // Example: a maximum of 3 with 2 shows today allows the dialog and marks
                    // another show; with 3 shows today the flag stays 1 and the call starts
                    // without a dialog.
                    if( hasShowedToday<maxEnableCount ) {
                        notShowDialogFlag = 0;
                    }else {
                        notShowDialogFlag = 1;
                    }

                }else {
                    //not same day
                    TZLog.d(TAG, "Weak Wifi, not SameDay");
                    //reset count
                    CallQualityFeedbackManager.getInstance().setWeakWifiShowCount(0);
                    // Persists the zeroed count, so the first check on a new day qualifies for the
                    // dialog whenever the dialog is turned on.
                    CallQualityFeedbackManager.getInstance().saveState();
                    notShowDialogFlag = 0;
                }

                // Marked here, before showPoorNetworkDialog runs, so the mark happens even when
                // that method returns early for a backgrounded app or null activity.
                if( notShowDialogFlag!=1 ) {
                    CallQualityFeedbackManager.getInstance().markWeakWifiShown();
                }

            }

            //start pre-call test
            PreCallNetworkTest.getInstance().startPreCallTest();
        }else {
            //Not Wifi or Good Wifi, pre-call test run previously?
            TZLog.d(TAG, "Not Wifi Or Good Wifi...");
            // Called for its result and its side effect: it starts a new pre-call test unless the
            // stored result has a quality other than 1 or 2.
            boolean preCallTestBad = isPreCallTestBad();
            boolean isBadPretestDialogEnable = DeviceConfigManager.getInstance().isPretestBadEnabled();
            TZLog.d(TAG, "preCallTestBad:"+preCallTestBad+"; isPretestBadDialogEnable:"+isBadPretestDialogEnable);
            // Both the bad result and the DeviceConfigManager switch are needed; otherwise
            // notShowDialogFlag stays 1 and the call proceeds.
            if( preCallTestBad && isBadPretestDialogEnable ) {
                long lastBadPretestDialogTime = CallQualityFeedbackManager.getInstance().getLastBadPretestShowTime();
                int hasShowedToday = CallQualityFeedbackManager.getInstance().getBadPretestShowCount();
                TZLog.d(TAG, "lastBadPretestDialogTime:"+ToolsForTime.getTimeAsString(lastBadPretestDialogTime));
                long currentTime = System.currentTimeMillis();
                TZLog.d(TAG, "currentTime:"+ToolsForTime.getTimeAsString(currentTime));
                boolean areSameDay = TimeUtil.isToday(lastBadPretestDialogTime);
                if( areSameDay ) {
                    //same day
                    TZLog.d(TAG, "areSameDay");
                    int maxEnableCount = DeviceConfigManager.getInstance().getPretestBadMaxPerDay();
                    TZLog.d(TAG, "maxEnableCount:"+maxEnableCount+"; hasShowedToday:"+hasShowedToday);
                    // Same daily cap as the wifi branch with its own count and maximum: a maximum
                    // of 1 allows one bad pre-test dialog per day, and a maximum of 0 allows it
                    // only on the first check of a new day, when the reset branch runs.
                    if( hasShowedToday<maxEnableCount ) {
                        notShowDialogFlag = 0;
                    }else {
                        notShowDialogFlag = 1;
                    }

                }else {
                    //not same day
                    TZLog.d(TAG, "not SameDay");
                    //reset count
                    CallQualityFeedbackManager.getInstance().setBadPretestShowCount(0);
                    // Persists the zeroed bad pre-test count before the new show is marked.
                    CallQualityFeedbackManager.getInstance().saveState();
                    notShowDialogFlag = 0;
                }

                if( notShowDialogFlag!=1 ) {
                    CallQualityFeedbackManager.getInstance().markBadPretestShown();
                }

                // Switches to the generic message; set whenever the bad pre-test case is
                // considered, even if the daily cap then suppresses the dialog.
                isWeakWifiFlag = 0;
            }
        }

        boolean result = true;
        // onSuccess is not run here; it runs only from the dialog, so a false result tells the
        // caller not to dial itself.
        if( notShowDialogFlag!=1 ) {
            //show dialog
            showPoorNetworkDialog(onSuccess, activity, isPstnCall, wholePhoneNumber, isWeakWifiFlag);
            result = false;
        }

        return result;
    }

    /**
     * Free-call entry outside chat: logs analytics, offers the VPN dialog whose Runnable reruns
     * the whole flow through retryFreeCall, and otherwise calls startFreeCall with isCallFromChat
     * false.
     */
    public static void startFreeCallAfterCheck(final Activity activity, final long calleeId) {
        AppSeeUtil.addStartFreeCallEvent();
        TZLog.i(TAG, "call process...CheckNetworkQualityBeforeStartFreeElraniaCall "+calleeId);

        GaTracker.getInstance().sendRoutedEvent("free_call_process", "click_free_call", null, 0);

        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                retryFreeCall(activity, calleeId, false);
            }
        };
        if (VPNChecker.getInsance().showDiableVPN(activity, onSuccess)) {
            return;
        }

        startFreeCall(activity, calleeId, false);
    }

    /**
     * Chat variant of startFreeCallAfterCheck; it also stops when showOpenVPNForUAE returns true,
     * before the VPN check, and passes isCallFromChat true so startElraniaCallingOutForChat is
     * used.
     */
    public static void startFreeCallForChat(final Activity activity, final long callingUserId) {
        TZLog.d(TAG, "CheckNetworkQualityBeforeStartFreeElraniaCallForChat...callingUserId ="+callingUserId);
        AppSeeUtil.addStartFreeCallEvent();

        if (VPNChecker.getInsance().showOpenVPNForUAE(activity)) {
            return;
        }

        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                retryFreeCall(activity, callingUserId, true);
            }
        };
        if (VPNChecker.getInsance().showDiableVPN(activity, onSuccess)) {
            return;
        }

        startFreeCall(activity, callingUserId, true);

    }

    /**
     * Runs the quality gate for a PSTN call and dials at once when it passes. With no stored
     * pre-call test result it first asks CallQualityStatisticMgr about the processed number; a
     * positive answer shows the generic poor-network dialog and returns false. In a
     * MessageChatActivity a started call also opens the call screen, both on the direct path and
     * in the deferred Runnable.
     */
    public static boolean checkNetworkQualityForPstnCall(final Activity activity,
                                                         final String wholePhoneNumber,
                                                         final ContactListItemModel contact) {
        TZLog.i(TAG, "CheckNetworkQualityBeforeStartFreeElraniaCall...wholePhoneNumber ="+wholePhoneNumber);

        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                // The call screen opens only when the retry started a call and the host is a chat
                // screen.
                if ( retryPstnCall(wholePhoneNumber, contact) && activity instanceof MessageChatActivity) {
                    CallManager.getInstance().startCallActivity();
                }
            }
        };

        // Check the quality of previous call firstly, if it is bad then popup the bad quality dialog
        PreCallNetworkTest.NetworkQuality qualityParams = PreCallNetworkTest.getInstance().getLatestQuality();
        // The per-number history is used only when no pre-call test result exists; with a result,
        // checkNetworkQualityBeforeCall alone decides.
        if (qualityParams == null) {
            TZLog.i(TAG, "Quality param is null");
            String processedPhoneNumber = PhoneNumberUtils.processPhoneNumber(wholePhoneNumber);
            boolean useBadNetwork = CallQualityStatisticMgr.getInstance().needPromptUserBadQuality(processedPhoneNumber);
            if (useBadNetwork) {
                TZLog.i(TAG, "CheckNetworkQualityBeforeStartPstnCall need prompt user bad quality wholePhoneNumber = " + wholePhoneNumber);
                GaTracker.getInstance().sendEvent("pstn_call", "prompt_bad_call_quality_according_last_call", null, 0);
                // Flag 0 picks the generic message, and isPreTest true lets Continue open
                // CallTestForPlaceCallDialog when AccountManager2.isGetInviteConfig returns true.
                showPoorNetworkDialog(onSuccess, activity, true, wholePhoneNumber, 0);
                return false;
            }
        }

        // A false result here means a dialog holds onSuccess, so nothing is dialed now.
        if (checkNetworkQualityBeforeCall(onSuccess, activity, true, wholePhoneNumber)) {
            boolean success = startPstnCallWithModel(wholePhoneNumber, contact);
            if (success && activity instanceof MessageChatActivity) {
                CallManager.getInstance().startCallActivity();
            }

            return success;
        }
        return false;
    }

    /**
     * Cheap-call counterpart of checkNetworkQualityForPstnCall: same history and quality checks,
     * but it dials with startPstnCallWithCallerId and does not open the call screen itself.
     */
    public static boolean checkNetworkQualityForCheapCall(final Activity activity,
                                                          final String wholePhoneNumber, final String callerId, final String extraInfo) {
        TZLog.d(TAG, "CheckNetworkQualityBeforeStartFreeElraniaCall...wholePhoneNumber ="+wholePhoneNumber);

        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                retryPstnCallWithCallerId(wholePhoneNumber,callerId,extraInfo);
            }
        };

        // Check the quality of previous call firstly, if it is bad then popup the bad quality dialog
        PreCallNetworkTest.NetworkQuality qualityParams = PreCallNetworkTest.getInstance().getLatestQuality();
        if (qualityParams == null) {
            TZLog.i(TAG, "Quality param is null");
            String processedPhoneNumber = PhoneNumberUtils.processPhoneNumber(wholePhoneNumber);
            boolean useBadNetwork = CallQualityStatisticMgr.getInstance().needPromptUserBadQuality(processedPhoneNumber);
            if (useBadNetwork) {
                TZLog.i(TAG, "CheckNetworkQualityBeforeStartPstnCall need prompt user bad quality wholePhoneNumber = " + wholePhoneNumber);
                GaTracker.getInstance().sendEvent("pstn_call", "prompt_bad_call_quality_according_last_call", null, 0);
                showPoorNetworkDialog(onSuccess, activity, true, wholePhoneNumber, 0);
                return false;
            }
        }

        if( checkNetworkQualityBeforeCall(onSuccess, activity, true, wholePhoneNumber) ) {
            boolean success = startPstnCallWithCallerId(wholePhoneNumber, callerId, extraInfo);
            return success;
        }

        return false;
    }

    /**
     * Starts the cheap-call flow with no completion callback, so a passing flow ends in
     * dialWithPermission.
     */
    public static void startCheapCall(Activity activity, String wholePhoneNumber,
                                      ContactListItemModel contact) {
        dialCheapCallWithCallback(activity, wholePhoneNumber, contact, null);
    }

    /**
     * Validates a number before startCheapCallProcess: permission, length 5 to 25,
     * CallManager.canCallContact with the contact, and a self-number warning. When a callback is
     * given, a passing flow ends by calling it instead of dialing. A host that is not a
     * DTActivity, null included, returns at once.
     */
    public static void dialCheapCallWithCallback(final Activity activity,
                                                 final String wholePhoneNumber, final ContactListItemModel contact, final CallCompletionCallback callback) {
        if (!(activity instanceof DTActivity)) {
            return;
        }
        DTActivity dtActivity = (DTActivity) activity;

        // After a later grant the callback restarts through startCheapCall, which drops any
        // callback given to this call.
        if (!dtActivity.runWithPermission("comm_dail", true,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        startCheapCall(activity, wholePhoneNumber, contact);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                    }
                })) {
            return;
        }

        AppSeeUtil.addStartCheapCallEvent();

        GaTracker.getInstance().sendRoutedEvent("pstn_call_process", "click_pstn_call", null, 0);

        // Too short or null returns silently, after the analytics events above were already sent;
        // a 4-digit code stops here with no feedback.
        if (null == wholePhoneNumber || wholePhoneNumber.length() < 5) {
            return;
        }

        if (!CallManager.getInstance().canCallContact(contact, wholePhoneNumber)) {
            return;
        }

        if (wholePhoneNumber.length() > 25) {
            CallFailDialogUtil.showWrongNumberDialog(activity, PhoneNumberUtils.formatPhoneNumber(wholePhoneNumber));
            return;
        }

        // Here the user may continue to their own number; Continue goes straight to
        // startCheapCallProcess with no callback, and the empty third argument is passed as the
        // dialog's message slot.
        if (CallActionHelper.isSelfNumber(wholePhoneNumber, 0)) {
            CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.warning),
                    activity.getString(R.string.dialog_call_myself_content),
                    "",
                    activity.getString(R.string.continue_boda),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startCheapCallWithoutCallback(activity, wholePhoneNumber, contact);
                        }
                    },
                    activity.getString(R.string.abort),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            return;
        }

        TZLog.i(TAG, "call process start cheap call");
        // All number checks passed; caller ID, rate and balance are handled next.
        startCheapCallProcess(activity, wholePhoneNumber, contact, callback);

    }

    public static void startCheapCallWithoutCallback(Activity activity, String wholePhoneNumber, ContactListItemModel contact) {
        startCheapCallProcess(activity, wholePhoneNumber, contact, null);
    }

    /**
     * Resolves the caller ID, checks rate, balance and free-call rules, then either hands control
     * to the callback or dials through dialWithPermission. The caller ID comes from
     * CallActionHelper.resolveCallerId, then the value PSTNCallManager holds; if both are empty a
     * caller ID picker opens with the callback and this flow ends. Without a connection it shows
     * the local dial-in or the network error dialog.
     */
    public static void startCheapCallProcess(Activity activity, String wholePhoneNumber, ContactListItemModel contact, CallCompletionCallback callback) {
        String callerId = CallActionHelper.resolveCallerId(wholePhoneNumber, contact);
        if (TextUtils.isEmpty(callerId)) {
            callerId = PSTNCallManager.getInstance().getCallerId(); // current callerId
        }

        TZLog.i(TAG, "call process startCall callerId: "+ callerId);

        if (TextUtils.isEmpty(callerId)) {
            // The picker gets the number, contact and callback; this method does not continue
            // after it.
            DialogUtil.showCallerIdSelectDialog(activity, ToolsForCallerIdSetting.getCallerIdList(), wholePhoneNumber, contact, null, 0, true, callback);
            return;
        }

        CallRateInfo callInfo = null;

        // A null result skips the rate and balance checks and leads to the credit-popup branch
        // below.
        callInfo = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(wholePhoneNumber, null);

        if (AppConnectionManager.getInstance().isNotDisconnected()) {
            String title = "";
            if (callInfo != null) {
                float currentBalance = AccountManager2.getInstance().getFontScale();
                float rateBalance = callInfo.getRate();
                // A rate of 10 or more ends the flow with an unsupported-number tip before any
                // balance check, private numbers included.
                if (rateBalance >= 10) {
                    CustomDialog.createNoteDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.target_phone_unsupport),
                            Gravity.START, null, activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    return;
                }

                float connectFee = 0;
                if (UrlConstants.connectFeeEnabled) {
                    connectFee = callInfo.getConnectFee();
                }
                // Balance equal to cost is enough here: balance 0.8, rate 0.5 and connect fee 0.3
                // give 0.8 >= 0.8 and pass.
                boolean canCall = currentBalance >= (rateBalance+connectFee);
                // 私有号码允许余额不足时拨打
                if (callInfo.isPrivateNumber()) {
                    // A private number is always allowed to dial regardless of balance, which also
                    // skips the free-call checks below.
                    canCall = true;
                }
                TZLog.i(TAG, "ClickedCheapCall check balance balance:" + currentBalance + " connectFee:" + connectFee + " rateFee:" + rateBalance);
                TZLog.i(TAG, "CountryCode: " + DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber));
                TZLog.i(TAG, "callerId: " + callerId);
                TZLog.i(TAG, "isPackageNumber: " + PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(callerId));

                // A low balance is still allowed when FreeCallPolicyManager says the number is
                // free, AdBuyPhoneNumberManager says this caller ID calls it free, or the caller
                // ID is a package number and the destination country code is "1".
                if (!canCall) {
                    if (FreeCallPolicyManager.getInstance().isFreeCallSupported(wholePhoneNumber)
                            || AdBuyPhoneNumberManager.getInstance().isFreeCall(callerId, wholePhoneNumber)
                            || (PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(callerId) && DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber).equals("1"))

                    ) {
                        //DO NOTHING.
                    } else {
                        TZLog.i(TAG, "start showBalanceNotEnoughDialog");
                        title = activity.getString(R.string.private_phone_buy_low_balance_text1, ToolsForCallRate.GetCreditStrForCallRate(
                                AccountManager2.getInstance().getFontScale()));
                        String balString;
                        if (AccountManager2.getInstance().getFontScale() > 0) {
                            balString = activity.getString(R.string.iap_low_balance);
                        } else {
                            balString = activity.getString(R.string.iap_out_of_balance);
                        }
                        // Same coupon dialog and texts as in callWithBalanceCheck; the flow ends
                        // and nothing is dialed.
                        CouponDialogManager.getInstance().showCouponDialog((FragmentActivity) activity, CouponDialogManager.TYPE_NORMAL, callInfo, balString, title);
                        return;
                    }
                }

                // When it returns true, the payment guide replaces the call and the flow ends.
                if (FreeTrialPeriodGuidePaymentManager.INSTANCE.showPaymentGuideBeforeCall((DTActivity) activity, callerId, wholePhoneNumber)) return;
            } else {
                // popup login invite
                if (creditPopupPending && (false == FreeCallPolicyManager.getInstance().isFreeCallSupported
                        (wholePhoneNumber)) && !AdBuyPhoneNumberManager.getInstance().isFreeCall(callerId, wholePhoneNumber)) {
                    // Reached with no known rate: when creditPopupPending is set and neither
                    // free-call check applies, the flag is cleared first so the popup appears
                    // once, and the popup replaces dialing.
                    creditPopupPending = false;
                    showCreditCallPopup(activity, wholePhoneNumber, contact);
                    return;
                }

                // The payment guide check runs here too, so it applies whether or not a rate was
                // found.
                if (FreeTrialPeriodGuidePaymentManager.INSTANCE.showPaymentGuideBeforeCall((DTActivity) activity, callerId, wholePhoneNumber)) return;
            }

            // The pending number and a false pending flag are set before updateFreeCallSupport
            // runs, and set again when it returns true.
            FreeCallPolicyManager.getInstance().setPendingNumber(wholePhoneNumber);
            FreeCallPolicyManager.getInstance().setFreeCallPending(false);

            if (FreeCallPolicyManager.getInstance().updateFreeCallSupport(wholePhoneNumber)) {
                FreeCallPolicyManager.getInstance().setPendingNumber(wholePhoneNumber);
                FreeCallPolicyManager.getInstance().setFreeCallPending(false);
            }

           if (null != callback) {
               // With a callback the caller decides what happens next: it receives an empty
               // CallCompletionResult, and this path neither stores the caller ID nor clears
               // creditPopupPending.
               callback.onCallAction(new CallCompletionResult() {
               });
           } else {
               // dialWithPermission passes no caller ID of its own, so the value stored here is
               // the one PSTNCallManager holds when the call is placed.
               PSTNCallManager.getInstance().setCallerId(callerId);
               dialWithPermission(activity, wholePhoneNumber, contact);
               // Cleared after the dial attempt whatever its outcome, including when a permission
               // request or dialog deferred the call.
               creditPopupPending = false;
           }
        } else {
            // Both dialogs need the activity, so a null one ends the flow without feedback.
            if (null != activity) {
                if (AccountManager2.getInstance().isDisabled()) {
                    String localSwitchText = activity.getString(R.string.more_call_type_local_dialin);
                    if (callInfo != null) {
                        float penaltyBalance = callInfo.getRate();

                        // Same button text rule as in callWithBalanceCheck: rate 0.6 divided by a
                        // getDensityValue of 2 shows 0.3.
                        localSwitchText = activity.getString(R.string.network_error_text_local_button, penaltyBalance/AccountManager2.getInstance().getDensityValue());
                    }

                    // 断网状态下，cheap call失败时提示开启本地网络
                    CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.info),
                            activity.getString(R.string.network_error_text_local_detail), null,
                            localSwitchText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(BroadcastAction.SWITCH_SWITCHER_STATUS_TO_LOCAL);
                                    // Broadcast after dismissal; the flow has already ended, so
                                    // any later call starts from scratch.
                                    activity.sendBroadcast(intent);
                                }
                            });
                } else {
                    DialogUtil.ShowDialogForNetworkError(activity);
                }
            }
        }
    }

    /**
     * Opens the help page. It uses the host from DtUtil.getWebHost when StringUtils.isEmpty returns false for
     * it, otherwise the configured helpUrl.
     */
    public static void openHelpWebPage(Activity activity) {
        if (activity != null) {
            String host = UrlConstants.helpUrl;
            Bundle bundle = new Bundle();
            // Title carries a string resource id, not text.
            bundle.putInt("Title", R.string.help);
            String webHost = DtUtil.getWebHost(host);
            if (!org.apache.commons.lang.StringUtils.isEmpty(webHost)) {
                bundle.putString("URL", webHost);
            } else {
                bundle.putString("URL", host);
            }
            Intent intent = new Intent(activity, WebViewHelpActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows the poor-network dialog with continue, cancel and help actions. isWeakWifiFlag 1
     * selects the wifi message and any other value the generic one. Continue runs onSuccess
     * directly unless isPreTest is true and AccountManager2.isGetInviteConfig returns true, in
     * which case CallTestForPlaceCallDialog receives onSuccess instead. Cancel and help only
     * dismiss, help also opening the help page, so onSuccess does not run from them.
     */
    public static void showPoorNetworkDialog(final Runnable onSuccess,
                                             final Activity activity,
                                             final boolean isPreTest,
                                             final String wholePhoneNumber,
                                             final int isWeakWifiFlag) {
        // Nothing is shown for a backgrounded app or a null activity; callers have already
        // returned false, so this attempt places no call.
        if( DTApplication.getInstance().isAppInBackground() ) {
            //do not show dialog
            return;
        }

        if( activity==null ) {
            return;
        }

        GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_poor_network_dialog", null, 0);

        Resources res = activity.getResources();

        String title = res.getString(R.string.call_test_poor_network_condition_title);
        String message;
        if(isWeakWifiFlag == 1){
            message = res.getString(R.string.signal_bad_warning_during_call_wifi);
        }else{
            message = res.getString(R.string.call_test_poor_network_condition_content);
        }

        String leftButtonTitle = res.getString(R.string.call_test_poor_network_condition_btn_call);
        String rightButtonTitle = res.getString(R.string.cancel);
        // The left button is Continue and the right button is Cancel; the close button is reused
        // as a help button below.
        final DialogTitleTextButtonNew dialogTitleTextButton = new DialogTitleTextButtonNew(activity, title, message, leftButtonTitle, rightButtonTitle);
        dialogTitleTextButton.show();
        dialogTitleTextButton.setCloseImageResource(R.drawable.icon_calltest_help);

        dialogTitleTextButton.getTitleView().setTextColor(res.getColor(R.color.red));
        dialogTitleTextButton.closeButton.setBackgroundResource(R.drawable.bg_ellipse_red);

        dialogTitleTextButton.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_poor_network_dialog_click_continue", null, 0);
                dialogTitleTextButton.dismiss();

                // isPreTest is true for every PSTN and cheap call path and false for free calls.
                if (isPreTest && AccountManager2.getInstance().isGetInviteConfig()) {
                    GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_bad_pretest_dialog", null, 0);
                    // Not closed by touching outside; the back key still cancels it and only logs
                    // an event, leaving onSuccess with the dialog.
                    CallTestForPlaceCallDialog dialog = new CallTestForPlaceCallDialog(activity, R.style.dialog_new, onSuccess, wholePhoneNumber);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_bad_pretest_dialog_click_back", null, 0);
                        }
                    });
                    dialog.show();
                } else {
                    GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_poor_network_dialog_continue_call", null, 0);
                    // Runs on the main thread inside the click handler, so the deferred dial
                    // starts right after the dismissal.
                    onSuccess.run();
                }
            }
        });
        dialogTitleTextButton.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_poor_network_dialog_click_cancel", null, 0);
                dialogTitleTextButton.dismiss();
            }
        });

        dialogTitleTextButton.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.getInstance().sendEvent("pstn_call","pstn_call_event_poor_network_dialog_click_help", null, 0);
                dialogTitleTextButton.dismiss();
                // The call is abandoned on this path; the user must start it again after reading
                // help.
                showHelpPage(activity);
            }
        });
    }

    /**
     * Starts a free call to callingUserId with no block or quality checks. It needs RECORD_AUDIO,
     * a positive id and CallManager.canCallUser; an id of 0 or below is only logged. After
     * startElraniaCall it stops and resets a running pre-call test.
     */
    public static void startElraniaCallingOut(final long callingUserId) {
        // No activity parameter: the permission request uses the application's current DTActivity,
        // and a null one ends the method silently.
        DTActivity mActivity = DTApplication.getInstance().getCurrentActivity();
        if (null == mActivity) {
            return;
        }
        if (!mActivity.runWithPermission("comm_dail", true,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        // After a grant the retry re-enters this method, so the id and canCallUser
                        // checks run again.
                        retryElraniaCallingOut(callingUserId);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                    }
                })) {
            return;
        }

        // A negative id also takes the else branch, although the log text names only 0.
        if (callingUserId > 0) {
            if (CallManager.getInstance().canCallUser(callingUserId)) {
                CallManager.getInstance().startElraniaCall(callingUserId);
                boolean isPrecallTestRunning = PreCallNetworkTest.getInstance().isPrecallTestRunning();
                TZLog.i(TAG, "StartElraniaCallingOut...isPrecallTestRunning="+isPrecallTestRunning);
                if( isPrecallTestRunning ) {
                    //stop pre-call test
                    PreCallNetworkTest.getInstance().stopPreCallTest();
                    PreCallNetworkTest.getInstance().resetPreCallTest();
                }
            }
        } else {
            TZLog.e(TAG, "startElraniaCallingOut callingUserId == 0");
        }
    }

    /**
     * Chat variant: after permission and the same id and canCallUser checks, it creates the call
     * with createOutgoingCall, broadcasts REFRESH_CHAT_CALL_STATE, stops a running pre-call test,
     * and only then opens the call screen with startCallActivity.
     */
    public static void startElraniaCallingOutForChat(final long callingUserId) {
        DTActivity mActivity = DTApplication.getInstance().getCurrentActivity();
        if (null == mActivity) {
            return;
        }
        if (!mActivity.runWithPermission("comm_dail", true,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        retryElraniaCallingOutForChat(callingUserId);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {

                    }
                })) {
            return;
        }

        if (callingUserId > 0) {
            if (CallManager.getInstance().canCallUser(callingUserId)) {
                CallManager.getInstance().createOutgoingCall(callingUserId);
                //send call message
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CHAT_CALL_STATE));
                boolean isPrecallTestRunning = PreCallNetworkTest.getInstance().isPrecallTestRunning();
                TZLog.d(TAG, "StartElraniaCallingOutForChat...isPrecallTestRunning="+isPrecallTestRunning);
                if( isPrecallTestRunning ) {
                    //stop pre-call test
                    PreCallNetworkTest.getInstance().stopPreCallTest();
                    PreCallNetworkTest.getInstance().resetPreCallTest();
                }

                CallManager.getInstance().startCallActivity();
            }
        } else {
            TZLog.e(TAG, "startElraniaCallingOut callingUserId == 0");
        }
    }

    /**
     * Shows CreditCallPopupWindow over the activity's decor view with invite, paid-call and
     * free-call options. The listener maps onPause to an SMS chat with the number, onResume to a
     * direct call, onStop to a free call to the contact's user id when a contact exists, and
     * onStart to a cancel event. Both call actions clear creditPopupPending before starting.
     */
    public static void showCreditCallPopup(final Activity activity, final String phoneNumber, final ContactListItemModel contact) {
        GaTracker.getInstance().sendRoutedEvent("user_first_login", "pop_window_for_call_invite_show", null, 0);
        CreditCallPopupWindow popupWindow = new CreditCallPopupWindow(activity);
        popupWindow.setCallActionListener(new DialogCallback() {
            @Override
            public void onStart() {
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "pop_window_for_call_invite_cancel", null, 0);
            }

            @Override
            public void onPause() {
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "pop_window_for_invite_click", null, 0);
                SmsUtil.startSmsChatWithPhoneNumber(activity, phoneNumber);
            }

            @Override
            public void onResume() {
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "pop_window_for_call_click", null, 0);
                setCreditPopupPending(false);
                // The last argument false is passed through to CallActionHelper.startDirectCall
                // unchanged.
                CallActionHelper.startDirectCall(activity, phoneNumber, contact, false);
            }

            @Override
            public void onStop() { //free call
                // A null contact makes the free-call option do nothing, not even the analytics
                // event.
                if (contact != null) {
                    GaTracker.getInstance().sendRoutedEvent("user_first_login", "pop_window_for_call_click", null, 0);
                    setCreditPopupPending(false);
                    // Goes through startFreeCallAfterCheck, so the VPN, permission, block and
                    // quality checks all apply.
                    startFreeCallAfterCheck(activity, contact.getUserId());
                }
            }
        });

        // Same caller ID resolution as startCheapCallProcess, without the fallback to
        // PSTNCallManager's current value.
        String callerId = CallActionHelper.resolveCallerId(phoneNumber, contact);
        String[] callerIdList = ToolsForCallerIdSetting.getCallerIdList();

        boolean showUser = false;
        // Private-call pending is set false only when StringUtils.isEmpty is true for the caller ID and at least
        // two caller IDs exist. An empty or single-entry list sets it true.
        if (org.apache.commons.lang.StringUtils.isEmpty(callerId)
                && callerIdList.length != 0 && callerIdList.length != 1) {
            popupWindow.setPrivateCallPending(false);
        } else {
            popupWindow.setPrivateCallPending(true);
        }

        // The user option is shown only for a contact with a positive user id; a null contact or
        // id 0 hides it.
        if (null != contact && contact.getUserId() > 0) {
            showUser = true;
        }

        popupWindow.showCallOptions(showUser, phoneNumber);
        popupWindow.show(activity.getWindow().getDecorView());
    }

    /**
     * Empty marker type; startCheapCallProcess passes an anonymous instance that carries no data.
     */
    public static interface CallCompletionResult {

    }
    /**
     * Receives control instead of dialing when startCheapCallProcess passes its checks, and is
     * handed to the caller ID picker when no caller ID is known.
     */
    public static interface CallCompletionCallback {
        public void onCallAction(CallCompletionResult result);
    }

    public static boolean getCallSuppressed() {
        return callSuppressed;
    }

    /**
     * Reports whether the latest pre-call test result has quality 1 or 2, and manages retesting:
     * those values restart the test and return true, any other stored value returns false with no
     * new test, and no result starts a test and returns false. So a check with no stored result
     * never leads to the bad pre-test dialog.
     */
    public static boolean isPreCallTestBad() {
        PreCallNetworkTest.NetworkQuality param = PreCallNetworkTest.getInstance().getLatestQuality();
        if( param != null ) {
            TZLog.d(TAG, "param.quality:" + param.quality);
            if( param.quality != 2 && param.quality != 1 ) {
                return false;
            }
            //bad network, start pre-call test again
            PreCallNetworkTest.getInstance().startPreCallTest();
            return true;
        }

        // Logs the text null for the missing result; the cast only fixes the type of the
        // concatenated value.
        TZLog.d(TAG, "param.quality:" + (String)null);
        //start pre-call test
        PreCallNetworkTest.getInstance().startPreCallTest();
        return false;
    }

    public static void setCallSuppressed(boolean flag) {
        callSuppressed = flag;
    }

    /**
     * Public flag written through setFromKeypad.
     */
    public static boolean fromKeypad = false;

    public static void setFromKeypad(boolean flag) {
        fromKeypad = flag;
    }

    /**
     * Called with false by the credit popup's call actions before they start a call.
     */
    public static void setCreditPopupPending(boolean flag) {
        creditPopupPending = flag;
    }
}
