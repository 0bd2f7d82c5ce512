/*
 * Keeps one shared manager that owns at most one in-flight phone call object (`currentCall`) and
 * routes server traffic to it. The callback, internet and standard start methods refuse while a
 * call is held, validate the number, build the call object and stamp it with a counter-based id.
 * They call `startCall` and drop the object again if that fails. Incoming messages enter through
 * `handlePstnCallMessage` or `onApplyPstnCallResponse`, which forward only when the held call's
 * transaction id or call id matches. The listener callbacks clear `currentCall` so the next call
 * can begin, and the helper methods build the failure, anti-spam and blocked dialogs shown around
 * calls.
 */
package me.core.app.im.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Date;
import java.util.regex.Pattern;

import app.callhistory.CallHistoryManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.HandledMessagesTable;
import app.coupon.CouponDialogManager;
import app.dialog.CallFailedDialogHelper;
import app.dialog.CustomDialog;
import app.dialog2.DialogShower;
import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.WebViewHelpActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.support.CallSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.util.DialNotConnectedRecorder;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.core.app.im.util.verify.IdentityVerify;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.message.DTPostCallRecordEndNotifyMessage;
import me.syvovik.app.im.datatype.message.DTPstnCallDurationNotifyMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallBalanceWarningMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallEndMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationMessage;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * The two listener interfaces are how call objects report back; both callback paths set
 * `currentCall` to null, which is what re-opens the manager for a new call.
 */
public class PSTNCallManager implements PstnCallStateListener, PstnCallbackCall.CallbackListener {
    private static final String TAG="PSTNCallManager";

    /**
     * Read by the balance-warning handler, which needs its phone number to look up a call rate; it
     * stays null until `setCallInfo` runs.
     */
    public CallNumberInfo callInfo;
    /**
     * Receives true from `onSucceeded` and false from `onEnded`; it is null until
     * `setCallbackListener` runs, and then no result is delivered.
     */
    public CallBackListener callBackListener;
    /**
     * Post-incremented by every start method, so ids run 1, 2, 3 and so on. An id is used up even
     * when `startCall` then fails. `onApplyPstnCallResponse` matches responses against these ids
     * through the command cookie.
     */
    public int transactionCounter = 1;

    /**
     * Holder idiom: the static field is initialized when the holder class is first initialized,
     * and JVM class initialization runs once. So every `getInstance` call returns the same
     * manager.
     */
    public abstract static class SingletonHolder {
        public static final PSTNCallManager instance = new PSTNCallManager();

        public static PSTNCallManager getInstance() {
            return instance;
        }
    }

    public static PSTNCallManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Writes an outgoing call-history entry whose start and end times are the same instant, so it
     * records the dial attempt rather than a talk time. `friendId` becomes the record's call id.
     * The private number is `toNumber` only when it equals the account's pending-ad value or
     * campaign value; otherwise it is the account's caller whole number.
     */
    public static void saveDialRecord(String friendId, String toNumber) {
        CallRecord cr = new CallRecord();
        cr.setCallType(3);
        cr.setCallMotion(CallMotion.CALL_OUT);
        Date currentTime = new Date();
        cr.setStartTime(currentTime.getTime());
        cr.setEndTime(currentTime.getTime());
        cr.setGroupCall(false);

        cr.setCallId(friendId);
        // Handled before the equality checks because calling `equals` on a null `toNumber` would
        // throw.
        if (toNumber == null) {
            cr.setToPrivatePhoneNumber(AccountManager2.getInstance().getCallerWholeNumber());
        } else if (toNumber.equals(AccountManager2.getInstance().getPendingAdInfo())
                || toNumber.equals(AccountManager2.getInstance().getAdwordsCampaign())) {
            cr.setToPrivatePhoneNumber(toNumber);
        } else {
            cr.setToPrivatePhoneNumber(AccountManager2.getInstance().getCallerWholeNumber());
        }
        // The session id is the current millisecond clock as text, so two records saved in the
        // same millisecond share a session id.
        cr.setCallSessionId(String.valueOf(System.currentTimeMillis()));
        CallHistoryManager.getInstance().addCallRecord(cr);
    }
    /**
     * The single active call. While it is non-null, `startCallbackCall`, `startInternetCall` and
     * `startPstnCall` return false. Every message handler compares incoming ids against this
     * object before forwarding.
     */
    public PSTNCallBase currentCall;
    /**
     * A one-shot caller number: the callback and standard start paths may pass it to the new call,
     * and every start method except `startPostCall` resets it to null.
     */
    public String callerId;
    /**
     * Supplies the label and session data for `startPostCall`; when it is null no post call can
     * start.
     */
    public CallSessionInfo lastCallData;

    public void setCallInfo(CallNumberInfo callInfo) {
        this.callInfo = callInfo;
    }

    /**
     * The dialog is built only when `showDialog` runs, not when this returns. It is skipped when
     * the app is in the background or no activity is given, and its single button only dismisses
     * it.
     */
    public DialogShower createCallFailedDialog(){
        return new DialogShower() {
            @Override
            public void showDialog(Activity ac){
                if(!DTApplication.getInstance().isAppInBackground() && ac != null){
                    CustomDialog.createOneButtonDialog(ac,
                            ac.getResources()
                                    .getString(R.string.keypad_call_failed_dialog_title),
                            ac.getResources()
                                    .getString(R.string.call_failed_tip_461,ac.getResources()
                                            .getString(R.string.app_name_format)),
                            null,
                            ac.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            });
                }
            }
        };
    }

    /**
     * Shows the call-failed dialog for the given number on the current activity; when no activity
     * is current, nothing is shown.
     */
    public void showToast(String phoneNumber){
        DTActivity ac = DTApplication.getInstance().getCurrentActivity();
        if(ac == null){
            return;
        }

        CallFailedDialogHelper.showCallFailedDialog(ac, phoneNumber);
    }
    /**
     * Same deferred pattern as the call-failed dialog, but with the server-busy text; its button
     * only dismisses.
     */
    public DialogShower createServerBusyDialog(){
        return new DialogShower() {
            @Override
            public void showDialog(Activity ac){
                if(!DTApplication.getInstance().isAppInBackground() && ac != null){
                    CustomDialog.createOneButtonDialog(ac,
                            ac.getResources()
                                    .getString(R.string.keypad_call_failed_dialog_title),
                            ac.getResources()
                                    .getString(R.string.pgs_server_busy_hint),
                            null,
                            ac.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            });
                }
            }
        };
    }
    /**
     * Its one button opens the help page at the check-tips address and logs an analytics event
     * before dismissing. The activity is final so the click handler can use it as the context.
     */
    public DialogShower createBlockedDialog(){
        return new DialogShower() {
            @Override
            public void showDialog(final Activity ac) {
                if (!DTApplication.getInstance().isAppInBackground() && ac != null) {
                    CustomDialog.createOneButtonDialog(ac,
                            ac.getResources()
                                    .getString(R.string.user_blocked_call_title),
                            ac.getResources()
                                    .getString(R.string.you_have_called_too_many_calls_in_a_short_period_of_time_check_tips),
                            null,
                            ac.getResources().getString(R.string.check_tips),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Context context = ac;
                                    WebViewHelpActivity.startActivity(context, context.getString(R.string.check_tips), UrlConstants.CHECK_TIPS_URL);
                                    GaTracker.getInstance().sendRoutedEvent("optimize_dial_connect", "blocked_dialog_click_check_tip", null, 0L);
                                    dialog.dismiss();
                                }
                            });
                }
            }
        };
    }


    /**
     * The two second counts are turned into readable durations and shown in a two-button warning.
     * The first button calls `onWait` and the second calls `onContinue`, each after dismissing. A
     * null callback means the buttons only dismiss. When the app is in the background no dialog
     * appears and the callback is never called.
     */
    public void showBalanceNotEnoughDialog(final Activity activity, int waitSecond, int continueSecond, final PSTNCallBase.AntispamDialogCallback callback) {
        if(activity == null) {
            TZLog.e(TAG, "showBalanceNotEnoughBeforeCall activity is null");
            return;
        }

        String stringWait = ToolsForAll.getTimeStringByIntSecond(activity, waitSecond);
        String stringContinue = ToolsForAll.getTimeStringByIntSecond(activity, continueSecond);

        if(!DTApplication.getInstance().isAppInBackground()) {
            String title = activity.getResources().getString(R.string.warning);
            // The template receives the wait duration first and the continue duration second, so
            // its placeholders must appear in that order.
            String message = String.format(activity.getResources().getString(R.string.user_blocked_call_once_more_detail), stringWait, stringContinue);
            String button1String = activity.getResources().getString(R.string.no_access_code_one_minute_wait_btn);
            String button2String = activity.getResources().getString(R.string.continue_boda);

            CustomDialog.createTwoButtonDialog(activity, title, message, null, button1String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null){
                        callback.onWait();
                    }

                }
            }, button2String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null){
                        callback.onContinue();
                    }
                }
            });
        }
    }
    /**
     * Same two-button flow and callback mapping as `showBalanceNotEnoughDialog`. Here the message
     * template receives only the continue duration.
     */
    public void showPhoneNotAroundDialog(final Activity activity, int waitSecond, int continueSecond, final PSTNCallBase.AntispamDialogCallback callback) {
        if(activity == null) {
            TZLog.e(TAG, "showBalanceNotEnoughBeforeCall activity is null");
            return;
        }

        String stringWait = ToolsForAll.getTimeStringByIntSecond(activity, waitSecond);
        String stringContinue = ToolsForAll.getTimeStringByIntSecond(activity, continueSecond);

        if(!DTApplication.getInstance().isAppInBackground()) {
            String title = activity.getResources().getString(R.string.warning);
            String message = String.format(activity.getResources().getString(R.string.his_phone_is_not_around_or_in_a_mute_state_you_can_call_later), stringContinue);
            String button1String = activity.getResources().getString(R.string.no_access_code_one_minute_wait_btn);
            String button2String = activity.getResources().getString(R.string.continue_boda);

            CustomDialog.createTwoButtonDialog(activity, title, message, null, button1String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null){
                        callback.onWait();
                    }
                }
            }, button2String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null){
                        callback.onContinue();
                    }
                }
            });
        }
    }


    /**
     * Two-button variant of the blocked dialog. The first button opens the check-tips help page.
     * The second logs a report event and opens the feedback screen with fixed arguments and an
     * error-code string.
     */
    public DialogShower createBlockedFeedbackDialog(){
        return new DialogShower() {
            @Override
            public void showDialog(final Activity ac) {
                if (!DTApplication.getInstance().isAppInBackground() && ac != null) {
                    CustomDialog.createTwoButtonDialog(ac,
                            ac.getResources()
                                    .getString(R.string.user_blocked_call_title),
                            ac.getResources()
                                    .getString(R.string.you_have_called_too_many_calls_in_a_short_period_of_time_check_tips),
                            null,
                            ac.getResources().getString(R.string.check_tips),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Context context = ac;
                                    WebViewHelpActivity.startActivity(context, context.getString(R.string.check_tips), UrlConstants.CHECK_TIPS_URL);
                                    GaTracker.getInstance().sendRoutedEvent("optimize_dial_connect", "blocked_dialog_click_check_tip", null, 0L);
                                    dialog.dismiss();
                                }
                            },
                            ac.getString(R.string.feedback_report),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GaTracker.getInstance().sendRoutedEvent("optimize_dial_connect", "blocked_dialog_click_report_issue", null, 0L);
                                    Context context = ac;
                                    // Index 3 is the fourth entry of the `more_feedback` array; an
                                    // array with fewer than four entries would throw here.
                                    FeedbackForMoreActivity.launch(context, context.getResources().getStringArray(R.array.more_feedback)[3], "38", "ErrorCode:reason.block");
                                    dialog.dismiss();
                                }
                            });
                }
            }
        };
    }


    /**
     * Records the dialed call, starts a callback call and registers the result listener.
     */
    public void startCallbackAndRecord(ContactListItemModel contact, String wholePhoneNumber, CallBackListener listener, String countryCode) {
        // The dial record is written before the call is tried, so it exists even when
        // `startCallbackCall` refuses. Its boolean result is not checked, and the listener is set
        // after it returns, even on refusal.
        saveDialRecord(wholePhoneNumber, countryCode);
        startCallbackCall(contact, wholePhoneNumber, countryCode);
        setCallbackListener(listener);
    }

    /**
     * Runs its checks in order: contact callability, no call in progress, number format, then
     * restriction. Only when all pass is a callback call created. It returns true only if that
     * call's `startCall` succeeds.
     */
    public boolean startCallbackCall(ContactListItemModel contact, String wholePhoneNumber, String countryCode) {
        TZLog.i(TAG, "startCallbackCall wholePhoneNumber = " + wholePhoneNumber);
        if(!CallManager.getInstance().canCallContact(contact, wholePhoneNumber)) {
            return false;
        }

        if(currentCall != null) {
            TZLog.e(TAG, "The previous pstn call is in progress");
            return false;
        }
        if(!isValidPhoneNumber(wholePhoneNumber)) {
            // The invalid number is shown without its detected country-code prefix. For example,
            // if the helper returns "1" for "1555x", the dialog shows "555x". A failing
            // `substring` is swallowed, and the number is then shown unchanged.
            String countryCodePrifix = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            if( !(countryCodePrifix.isEmpty()) ){
                try{
                    wholePhoneNumber = wholePhoneNumber.substring(countryCodePrifix.length());
                }catch(Exception ec){}
            }
            showToast(wholePhoneNumber);
            return false;
        }

        if(isCallRestricted()) {
            return false;
        }
        if(contact == null)
            TZLog.i(TAG, "startCallbackCall wholePhoneNumber " + wholePhoneNumber);
        else
            TZLog.i(TAG, "startCallbackCall wholePhoneNumber " + wholePhoneNumber + " contact =" + contact.toString());
        // The caller number comes from the one-shot `callerId` field, which is cleared right after
        // so a later call cannot reuse it.
        currentCall = new PstnCallbackCall(contact, wholePhoneNumber, countryCode);
        currentCall.setCallerNumber(callerId);
        setCallerId(null);
        ((PstnCallbackCall) currentCall).setListener(this);
        // Post-increment: with the counter at 5, this call gets id 5 and the counter becomes 6.
        currentCall.setCallId(transactionCounter ++);
        // Dropping the failed call object is what lets the next start pass the in-progress check;
        // the consumed id is not given back.
        if(!currentCall.startCall()){
            currentCall = null;
            return false;
        }
        return true;
    }

    /**
     * When no caller ids are configured, it reads how many times this number failed to connect and
     * logs it. A count of exactly 2 also fetches the top activity. Whatever the count, control
     * then goes on to `startPstnCall`.
     */
    public boolean startPstnCallChecked(ContactListItemModel contact, String wholePhoneNumber) {
            if(ToolsForCallerIdSetting.getCallerIdList().length == 0 ){
                DialNotConnectedRecorder recorder = new DialNotConnectedRecorder();
                int times  = recorder.getCurrentNotConnectedRecordTimes(wholePhoneNumber);
                TZLog.i(TAG,"user no binding phone nubmer and not globale annonymous, current phone number "
                        + wholePhoneNumber + "not connected times is  " + times);
                if(times == 2) {
                    TZLog.i(TAG,"guid user use device sim phone number as caller id ");
                    TZLog.i(TAG, "get device sim phone number\uff1a");
                    // Takes the last entry of the activity list, so an empty list would throw
                    // here.
                    Activity ac = DTActivity.getActivityList().get(DTActivity.getActivityList().size() - 1);
                }
            }
        return startPstnCall(contact, wholePhoneNumber);
    }

    /**
     * Starts a conference-style call with a DTMF pattern and an explicit caller id. It has no
     * contact and no caller number, and skips the `canCallContact` check used by the callback
     * path. The `callerId` parameter shadows the field, so `setCallerId(null)` below clears the
     * field, not the argument.
     */
    public boolean startInternetCall(String dtmf, String number, String callerId) {
        if(currentCall != null) {
            TZLog.e(TAG, "The previous pstn call is in progress");
            return false;
        }
        if(!isValidPhoneNumber(number)) {
            String countryCodePrifix = DtUtil.getCountryCodeByPhoneNumber(number);
            if( !(countryCodePrifix.isEmpty()) ){
                try{
                    number = number.substring(countryCodePrifix.length());
                }catch(Exception ec){}
            }
            showToast(number);
            return false;
        }
        if(isCallRestricted()) {
            return false;
        }
        // Null contact: this call is identified only by its number.
        currentCall = new InternetPstnCall(null, number);
        currentCall.setConferenceCall(true);
        currentCall.setDtmfPattern(dtmf);
        currentCall.setCallerId(callerId);
        currentCall.setCallerNumber(null);
        setCallerId(null);
        ((InternetPstnCall) currentCall).setCallListener(this);
        currentCall.setCallId(transactionCounter ++);
        if(!currentCall.startCall()){
            currentCall = null;
            return false;
        }
        return true;
    }

    /**
     * Standard outgoing call with the same guards as `startInternetCall`. Its caller number
     * prefers the id selected in `CallActionHelper` and falls back to the one-shot field.
     */
    public final boolean startPstnCall(ContactListItemModel contact, String wholePhoneNumber) {
        if(currentCall != null) {
            TZLog.e(TAG, "The previous pstn call is in progress");
            return false;
        }
        if(!isValidPhoneNumber(wholePhoneNumber)) {
            String countryCodePrifix = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            if( !(countryCodePrifix.isEmpty()) ){
                try{
                    wholePhoneNumber = wholePhoneNumber.substring(countryCodePrifix.length());
                }catch(Exception ec){}
            }
            showToast(wholePhoneNumber);
            return false;
        }
        if(isCallRestricted()) {
            return false;
        }
        if(contact == null)
            TZLog.i(TAG, "startPSTNCall wholePhoneNumber " + wholePhoneNumber);
        else
            TZLog.i(TAG, "startPSTNCall wholePhoneNumber " + wholePhoneNumber + " contact =" + contact.toString());
        currentCall = new InternetPstnCall(contact, wholePhoneNumber);

        // This local shadows the field, which is why the fallback reads `this.callerId`
        // explicitly.
        String callerId = CallActionHelper.getSelectedCallerId();
        if( callerId != null){
            currentCall.setCallerNumber(callerId);
        }else{
            currentCall.setCallerNumber(this.callerId);
        }
        setCallerId(null);
        ((InternetPstnCall) currentCall).setCallListener(this);
        currentCall.setCallId(transactionCounter ++);
        if(!currentCall.startCall()){
            currentCall = null;
            return false;
        }
        return true;
    }

    /**
     * Builds a post-call session from `lastCallData` and returns it so the caller can drive
     * playback. Unlike the other start methods, it replaces `currentCall` without checking for an
     * existing call. It returns null when there is no last call data or `startCall` fails.
     */
    public PSTNCallPostCall startPostCall(PSTNCallPostCall.PlaybackListener playbackListener) {
        TZLog.d(TAG, "startPostCall");
        if(lastCallData == null) {
            TZLog.e(TAG, "startPostCall last pstn call data is null");
            return null;
        }
        currentCall = new PSTNCallPostCall(null, lastCallData.getLabel(), lastCallData);
        ((PSTNCallPostCall) currentCall).setPlaybackListener(playbackListener);
        ((PSTNCallPostCall) currentCall).setCallListener(this);
        currentCall.setCallId(transactionCounter ++);
        if(!currentCall.startCall()){
            currentCall = null;
            return null;
        }
        return (PSTNCallPostCall) currentCall;
    }

    /**
     * Any reason code ends the manager's hold on the call; the reason is only logged.
     */
    @Override
    public void onCallStateChanged(int reason) {
        TZLog.i(TAG,"onPSTNCallEnd reasonCode=" + reason);
        currentCall = null;
    }

    /**
     * `currentCall` is cleared before the listener runs, so the listener may start another call at
     * once without hitting the in-progress check.
     */
    @Override
    public void onSucceeded() {
        TZLog.i(TAG, "onCallbackReady ");
        currentCall = null;
        if(callBackListener != null) {
            callBackListener.onResult(true);
        }
    }

    /**
     * Same order as `onSucceeded`, reporting false.
     */
    @Override
    public void onEnded() {
        TZLog.i(TAG, "onCallbackCall Failed ");
        currentCall = null;
        if(callBackListener != null) {
            callBackListener.onResult(false);
        }
    }

    /**
     * Full match of digits, then any number of '#', then digits. For example, "5551234" and
     * "123#45" pass, while "+1555" and "12#3#4" fail. The empty string also passes. A null number
     * makes `matcher` throw, which is caught and reported as false.
     */
    public boolean isValidPhoneNumber(String number) {
        boolean ret = false;
        try {
            String regex = "[0-9]*[#]*[0-9]*";
            Pattern pat = Pattern.compile(regex);
            ret = pat.matcher(number).matches();

        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    // Restriction checks are disabled; calls are never restricted here.
    public boolean isCallRestricted() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if(activity == null)
            return false;

        return false;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }


    /**
     * Returns the held call only when its type is `INTERNET_CALL`, so callers get null rather than
     * a failed cast.
     */
    public InternetPstnCall getInternetCall() {
        if(currentCall == null || currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            return null;
        }
        return (InternetPstnCall) currentCall;
    }

    public CallSessionInfo getLastCallData() {
        return lastCallData;
    }

    public void setLastCallData(CallSessionInfo lastCallData) {
        this.lastCallData = lastCallData;
    }

    public CallNumberInfo getCallInfo() {
        return callInfo;
    }

    /**
     * Forwards the end notice only when the held call is an internet call wrapping this exact
     * `DTCall` object. The match uses reference equality, so an equal but different object is
     * ignored.
     */
    public void handleElraniaCallEnded(DTCall call) {
        TZLog.i(TAG, "handleElraniaCallEnded ");
        if(currentCall == null) {
            return;
        }
        if(currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d(TAG, "Current call type is not internet call " + currentCall.getCallType());
            return;
        }
        if(((InternetPstnCall) currentCall).getDtCall() == call) {
            ((InternetPstnCall) currentCall).handleEndCallNotification(call);
        }
    }

    /**
     * Only the transaction id is checked before the cast, so this handler relies on the held call
     * being a post call. The type codes 587, 581, 580 and 586 select the handler, and only 581 is
     * narrowed to the record-end message class.
     */
    public void handlePostCallMessage(DTPostCallMessage msg) {
        TZLog.i(TAG, "handlePostCallMessage msgType = " + msg.getMsgType() + " transactionId = " + msg.getTransactionId());
        if(currentCall == null) {
            TZLog.e(TAG, "handlePostCallMessage current pstn call object is null");
            return;
        }
        if(currentCall.getTransactionId() != msg.getTransactionId()) {
            TZLog.e(TAG, "handlePostCallMessage transactionId not equal");
            return;
        }
        PSTNCallPostCall pstnPostCall = (PSTNCallPostCall) currentCall;
        if(msg.getMsgType() == 587) {
            pstnPostCall.handleRecordBeginNotify(msg);
        } else if(msg.getMsgType() == 581) {
            pstnPostCall.handleRecordEndNotify((DTPostCallRecordEndNotifyMessage) msg);
        } else if(msg.getMsgType() == 580) {
            pstnPostCall.handleReRecordRequestAck(msg);
        } else if(msg.getMsgType() == 586) {
            pstnPostCall.handlePlayRequestAck(msg);
        } else {
            Preconditions.check("handlePostCallMessage can't go here", true);
            TZLog.e(TAG, "handlePostCallMessage unknow message");
        }
    }

    /**
     * Shows nothing unless both a rate for the current call's number and a current activity are
     * found. The message depends on minutes left: 1 or less uses the one-minute text, 2 to 5 the
     * other text, and above 5 it stays empty. The title depends on whether `AccountManager2`'s
     * `getFontScale` value is positive.
     */
    private void handleBalanceWarningMessage(final DtPstnCallBalanceWarningMessage msg) {
        TZLog.i(TAG,"handlePstnCallBalanceWarningMessage msg=" + msg.toString());
        CallRateInfo callRateInfo = null;
        if(getCallInfo() != null && getCallInfo().getPhoneNumber() != null) {
            callRateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(getCallInfo().getPhoneNumber());
        }
        DTActivity ac = DTApplication.getInstance().getCurrentActivity();
        if(ac != null && callRateInfo != null){
            String title = null;
            String message = "";
            if(msg.getLefttime() <= 1) {
                message = ac.getString(R.string.iap_low_balance_tips_is_calling_only_one_min_left,ac.getString(R.string.credits));
            } else if (msg.getLefttime() <= 5) {
                message = ac.getString(R.string.iap_low_balance_tips_is_calling_new_only_one_min_left,ac.getString(R.string.credits));
            }

            if(AccountManager2.getInstance().getFontScale() > 0.0F) {
                title = ac.getString(R.string.iap_low_balance);
            } else {
                title = ac.getString(R.string.iap_out_of_balance);
            }

            CouponDialogManager.getInstance().showCouponDialog(ac, CouponDialogManager.TYPE_ENHANCEMENT, callRateInfo, title, message);
        }
    }

    private void handleCallDurationNotifyMessage(DTPstnCallDurationNotifyMessage msg) {
        TZLog.i(TAG,"handlePstnCallDurationNotifyMessage transactionId = " + msg.transactionId + " duration = " + msg.duration);
        String transitionId = String.valueOf(msg.transactionId);
        // The server duration is in seconds and stored in milliseconds as text; for example, 42
        // becomes "42000".
        String callDuration = String.valueOf(msg.duration * 1000);
        if (null == transitionId || "".equals(transitionId)) {
            return ;
        } else {
            // The local history row is updated first, then the same transaction id and duration
            // are passed to multi-device sync.
            DatabaseHelper.getInstance().updateCallDurationByTransaction(transitionId,callDuration);
            MultipleDeviceSyncManager.getInstance().syncPstnDurationTime(transitionId, callDuration);
        }
    }
    /**
     * Forwards to any call type once the transaction ids match, unlike the result and ring
     * handlers, which also require an internet call.
     */
    private void handleCallEndMessage(DtPstnCallEndMessage msg) {
        TZLog.d(TAG, "handlePstnCallEndMessage msg " + msg.toString());
        if(currentCall == null) {
            TZLog.e(TAG, "handlePstnCallEndMessage current pstn call object is null");
            return;
        }
        if(currentCall.getTransactionId() != msg.getTransactionId()) {
            TZLog.e(TAG, "handlePstnCallEndMessage transactionId not equal");
            return;
        }
        currentCall.onCallEndMessage(msg);
    }


    private void handleCallInviteResponseMessage(DtPstnCallRequestResponseMessage msg) {
        // The response is counted in analytics before the null and id checks, so stale responses
        // for finished calls are counted too.
        GaTracker.getInstance().trackServerResponseWithLabel("dt_call", "PstnCallInviteRequestResponse", "" + msg.getErrorCode());
        TZLog.i(TAG, "handlePstnCallInviteRequestResponseMessage msg = " + msg.toString());
        if(currentCall == null) {
            TZLog.e(TAG, "handlePstnCallInviteRequestResponseMessage current pstn call object is null");
            return;
        }
        if(currentCall.getTransactionId() != msg.getTransactionId()) {
            TZLog.e(TAG, "handlePstnCallInviteRequestResponseMessage transactionId not equal");
            return;
        }
        currentCall.onRequestResponseMessage(msg);
    }
    /**
     * Central router for call-server messages, chosen by numeric type code. For types 513, 514,
     * 515 and 520, it first appends a trace entry to the most recent `CallSupport` record, which
     * `onApplyPstnCallResponse` creates. Each cast assumes the code matches the message class;
     * codes not listed here are only logged.
     */
    public void handlePstnCallMessage(DTMessage msg) {
        CallSupport callSupport = (CallSupport)(SupportManager.getInstance().getRecentItem(CallSupport.class));

        if(msg.getMsgType() == 513) {
            if (callSupport != null) {
                callSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setMsgErrorCode(((DtPstnCallRequestResponseMessage) msg).getErrorCode()).setTransactionId(((DtPstnCallRequestResponseMessage) msg).getTransactionId()).setPacketId(((DtPstnCallRequestResponseMessage) msg).getPacUserId()));
            }

            handleCallInviteResponseMessage((DtPstnCallRequestResponseMessage) msg);

        } else if(msg.getMsgType() == 514) {
            if (callSupport != null) {
                callSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setMsgErrorCode(((DtPstnCallResultMessage) msg).getErrorCode()).setTransactionId(((DtPstnCallResultMessage) msg).getTransactionId()).setSessionId(((DtPstnCallResultMessage) msg).getSessionId()).setSipErrorCode(((DtPstnCallResultMessage) msg).getSipErrorCode()));
            }

            handleCallResultMessage((DtPstnCallResultMessage) msg);

        } else if(msg.getMsgType() == 515) {

            if (callSupport != null) {
                callSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setMsgErrorCode(((DtPstnCallEndMessage) msg).getSipErrorCode()).setSessionId(((DtPstnCallEndMessage) msg).getSessionId()).setTransactionId(((DtPstnCallEndMessage) msg).getTransactionId()));
            }

            handleCallEndMessage((DtPstnCallEndMessage) msg);

        } else if(msg.getMsgType() == 520) {

            if (callSupport != null) {
                callSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setSessionId(((DtPstnCallRingNotificationMessage) msg).getSessionId()));
            }

            handleCallRingNotificationMessage((DtPstnCallRingNotificationMessage) msg);
        } else if(msg.getMsgType() == 516) {
            handleBalanceWarningMessage((DtPstnCallBalanceWarningMessage) msg);
        } else if(msg.getMsgType() == 584) {
            handleSilenceMissedCallMessage((DtSilenceMissedCallNotifyMessage)msg);
        }else if(msg.getMsgType() == 598) {
            handleCallDurationNotifyMessage((DTPstnCallDurationNotifyMessage)msg);
        } else {
            TZLog.e(TAG, "handlePstnCallMessage unknown type " + msg.getMsgType());
        }
    }

    /**
     * Forwards only to an internet call with a matching transaction id; any other call type is
     * ignored.
     */
    private void handleCallResultMessage(DtPstnCallResultMessage msg) {

        GaTracker.getInstance().trackServerResponseWithLabel("dt_call", "PstnCallResultMessage", "" + msg.getErrorCode());
        TZLog.d(TAG, "handlePstnCallResultMessage msg " + msg.toString());
        if(currentCall == null) {
            TZLog.e(TAG, "handlePstnCallResultMessage current pstn call object is null");
            return;
        }
        if(currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d(TAG, "Current call type is not internet call " + currentCall.getCallType());
            return;
        }
        if(((InternetPstnCall) currentCall).getTransactionId() != msg.getTransactionId()) {
            TZLog.e(TAG, "handlePstnCallResultMessage transactionId not equal");
            return;
        }
        ((InternetPstnCall) currentCall).handlePstnCallResult(msg);
    }
    /**
     * Same guards as the result handler: held call present, internet type and matching transaction
     * id.
     */
    private void handleCallRingNotificationMessage(DtPstnCallRingNotificationMessage msg) {
        TZLog.d(TAG, "handlePstnCallRingNotificaitonMessage msg " + msg.toString());
        if(currentCall == null) {
            TZLog.e(TAG, "handlePstnCallRingNotificaitonMessage current pstn call object is null");
            return;
        }
        if(currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d(TAG, "Current call type is not internet call " + currentCall.getCallType());
            return;
        }
        if(((InternetPstnCall) currentCall).getTransactionId() != msg.getTransactionId()) {
            TZLog.e(TAG, "handlePstnCallRingNotificaitonMessage transactionId not equal");
            return;
        }
        ((InternetPstnCall) currentCall).handleRingNotification(msg);
    }

    /**
     * Matches by call id against the command cookie; these are the ids assigned from
     * `transactionCounter`. A new `CallSupport` record is created here and added to
     * `SupportManager` for each matching response. Later messages find it there through
     * `getRecentItem`.
     */
    public void onApplyPstnCallResponse(final DTPstnCallRequestResponse cmd) {
        if(currentCall == null) {
            TZLog.e(TAG, "onApplyPstnCallResponse pstn call object is null");
            return;
        }
        if(currentCall.getCallId() != cmd.getCommandCookie()) {
            TZLog.e(TAG, "onApplyPstnCallResponse the response's cookie is not equal to current pstn call");
            return;
        }

        CallSupport callSupport =  new CallSupport().setApplyCallErrCode(cmd.getErrCode()).setApplyCallErrReason(cmd.getReason()).setTargetPhoneNumber(currentCall.continueApply);

        SupportManager.getInstance().addItem(callSupport);

        GaTracker.getInstance().trackServerResponseWithLabel("dt_call", "applyPstnCall", "" + cmd.getErrCode());


        // Success triggers a rate-table version check and then falls through to forwarding, like
        // any other unmatched error code.
        if(cmd.getErrCode() == 0) {
            TZLog.i(TAG, "onApplyPstnCallResponse callRateVersion = " + cmd.callRateVer + " smsRateVer = " + cmd.smsRateVer);
            RateManager.getInstance().checkRateInfoVersion(cmd.callRateVer, cmd.smsRateVer);
        }else if(cmd.getErrCode() == -2 && cmd.getCommandTag() == 1) {
            return;
        } else if(cmd.getErrCode() == 505) {
            TZLog.i(TAG, "IdentityVerify, onApplyPstnCallResponse response error code = auth");
            // The response reaches the call only when the verification dialog is cancelled, and
            // only if the call that opened the dialog is still current when onCancel runs.
            final PSTNCallBase call = currentCall;
            new IdentityVerify(call.getCallerIdDigits()).showIdentityVerifyDialog(new IdentityVerify.OnIdentityVerifyListener(){
                @Override
                public void onCancel() {
                    if(currentCall == call) {
                        call.onApplyResponse(cmd);
                    }
                }
            });
            return;
        }

        // Tag 2 responses also log a routed success or failure event, depending on the error code.
        if(cmd.getCommandTag() == 2) {
            if(cmd.getErrCode() == 0) {
                GaTracker.getInstance().sendRoutedEvent("cloud_front", "pstn_request_success", null, 0L);
            } else {
                GaTracker.getInstance().sendRoutedEvent("cloud_front", "pstn_request_failed", null, 0L);
            }
        }
        // Reached for success and for every error code not handled above.
        currentCall.onApplyResponse(cmd);
    }

    /**
     * Replaces any earlier listener; passing null turns off result notifications.
     */
    public void setCallbackListener(CallBackListener listener) {
        callBackListener = listener;
    }

    /**
     * Deduplicates by asking the handled-messages table asynchronously. On a first delivery it
     * marks the message handled and adds a missed-call record with type 4 and equal start and end
     * times. That record uses the caller's number as call id and the message id as session id.
     */
    private void handleSilenceMissedCallMessage(final DtSilenceMissedCallNotifyMessage msg){
        HandledMessagesTable.queryMessageHandledAsync(msg, new HandledMessagesTable.HandledCallback(){
            @Override
            public void onResult(boolean handled) {
                TZLog.d(TAG, "onMessageQueryed handled = " + handled);
                if(handled) {
                    return;
                }
                // The message is marked handled before the record is added, so a later delivery of
                // the same message finds it handled and is skipped.
                HandledMessagesTable.insertMessageAsync(msg);
                CallRecord cr = new CallRecord();
                cr.setCallMotion(CallMotion.CALL_MISSED);

                Date currentTime = new Date();
                cr.setStartTime(currentTime.getTime());
                cr.setEndTime(currentTime.getTime());
                cr.setGroupCall(false);
                cr.setCallType(4);
                TZLog.i(TAG, "handleSilenceMissedCallNotifyMessage caller phoneNumber = " + msg.getCallerPhoneNumber() + " targetPhoneNumber = " + msg.getPrivatePhoneNumber() + " reason = " + msg.getReason() + " msgId = " +msg.getMsgId());
                cr.setCallId(msg.getCallerPhoneNumber());
                cr.setToPrivatePhoneNumber(msg.getPrivatePhoneNumber());
                cr.setCallSessionId(msg.getMsgId());
                CallHistoryManager.getInstance().addCallRecord(cr);

                msg.getReason();
            }
        });
    }

    /**
     * Single result callback for callback calls: `onSucceeded` passes true and `onEnded` passes
     * false.
     */
    public interface CallBackListener {
        void onResult(boolean success);
    }
}
