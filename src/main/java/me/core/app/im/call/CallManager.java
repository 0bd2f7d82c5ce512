/*
 * Tracks the app's own calls and routes call signalling to them. Calls are kept in callList, whose
 * last entry counts as the current call, while incomingCall parks a second incoming call that
 * arrives during another one. dispatchCallMessage picks a handler by message type and, for call
 * signals, by signal type; most handlers look the call up by session id and then accept, decline,
 * merge, cancel or end it, save call history records and open call screens. A phone-state listener
 * registered in the constructor cancels, declines or resumes the current call as device telephony
 * calls start and stop.
 */
package me.core.app.im.call;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.dialog.CustomDialog;
import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.NewIncomingCallActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.nodisturb.helper.DoNotDisturbHelper;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTAskMeCallMessage;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailPickupCallMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.connect.NetworkStatus;
import app.conversation.RecentMessageCache;
import app.callhistory.db.HandledMessagesTable;

import org.json.JSONObject;

public class CallManager {
    public static String TAG = "DTCallManager";
    /**
     * Written only by setPendingPhoneNumber and read only by getPendingPhoneNumber; nothing else
     * in this class consults it.
     */
    public String pendingPhoneNumber;
    /**
     * Raw list whose elements are cast to DTCall on every read. createCall and handleIncomingCall
     * append through addCall, and removeCall takes entries out. Order matters: getCurrentCall
     * returns the last element, while findCallById, findCallBySessionId, findCallByNumber and
     * getRingingCall return the first match from the front.
     */
    public ArrayList callList = new ArrayList();
    /**
     * Set only when onReceiveIncomingCallMessage sees a new call while the current one is
     * connected or calling. It is not added to callList, so findCallBySessionId cannot see it.
     * Handlers match it separately by session id. declineIncomingCall, mergeIncomingCall,
     * acceptIncomingCallWhileInCall and removeCurrentCallFromList clear it again.
     */
    public DTCall incomingCall = null;//hold the incoming call, when user already in another call

    /**
     * Only stored and returned by the setter and getter here; no call path in this class reads it
     * to block dialling.
     */
    public boolean dialingInProgress = false;

    /**
     * Runs for each device call-state change once the constructor has registered it. Unknown
     * states are ignored.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            TZLog.i(TAG, String.format("onCall state change state(%d) incomingNumber(%s)", state, incomingNumber));
            switch (state) {
                // When the device line goes idle the current app call is asked to resume and all
                // push-to-talk streams are paused.
                case TelephonyManager.CALL_STATE_IDLE:
                    onPhoneIdle(CallManager.this);
                    PushToTalkManager.getInstance().pauseRealtimeAll();
                    break;
                // Ringing and off-hook are treated alike: the current app call is cancelled,
                // declined or left alone by state in handleCurrentCallAction, and push-to-talk
                // voice is interrupted.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    onPhoneStateBusy(CallManager.this);
                    PushToTalkManager.getInstance().interruptAllVoice();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only for the off-hook and ringing states; idle and any other value both give
     * false.
     */
    public static boolean isTelephonyCallActive() {
        int state = TelephonyUtil.getCallState();
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
            return true;
        }
        return false;
    }

    /**
     * Static bridge used by the fallback dialog's dial button; it hands the contact to
     * startSystemCall on the given manager.
     */
    public static void dialRegularCall(CallManager dtCallMgr, DTContact contact) {
        dtCallMgr.startSystemCall(contact);
    }

    /**
     * Static entry from the phone-state listener; forwards to handleCurrentCallAction on the given
     * manager.
     */
    public static void onPhoneStateBusy(CallManager dtCallMgr) {
        dtCallMgr.handleCurrentCallAction();
    }

    /**
     * Static entry from the phone-state listener; forwards to endCurrentCall on the given manager.
     */
    public static void onPhoneIdle(CallManager dtCallMgr) {
        dtCallMgr.endCurrentCall();
    }

    /**
     * Like the other one-button warning helpers here, it shows nothing when the app is in the
     * background or the current activity is null or finishing, so callers cannot rely on the user
     * having seen it. The OK button only dismisses the dialog.
     */
    public static void showNewCallNotAllowedDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                String title = activity.getString(R.string.warning);
                String message = activity.getString(R.string.call_new_call_not_allowed_when_have_incoming_call);
                String oKText = activity.getString(R.string.ok);
                CustomDialog.createOneButtonDialog(activity, title, message, null, oKText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Shown by canCallUser and canCallContact when a call that is not incoming is already current
     * and the target differs from its peer.
     */
    public static void showCallInProgressDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                String title = activity.getString(R.string.warning);
                String message = activity.getString(R.string.call_call_inprogress_alert_when_new_call);
                String oKText = activity.getString(R.string.ok);

                CustomDialog.createOneButtonDialog(activity, title, message, null, oKText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Shown by both canCall checks when TelephonyUtil reports an ongoing device call; same
     * foreground and activity guards as the other warning dialogs.
     */
    public static void showTelephonyCallOngoingDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                String title = activity.getString(R.string.warning);
                String message = activity.getString(R.string.call_telephonycall_ongoing_alert);
                String oKText = activity.getString(R.string.ok);

                CustomDialog.createOneButtonDialog(activity, title, message, null, oKText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Holder for the single manager. INSTANCE is built when this nested class is first
     * initialised, which the JVM does once and under its class-initialisation lock, so the
     * constructor and its listener registration run once however many threads call getInstance.
     */
    public abstract static class InstanceHolder {
        public static final CallManager INSTANCE = new CallManager();

        public static CallManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Handlers call getInstance() rather than using this even when they are already inside the
     * instance; with the holder both refer to the same object.
     */
    public static final CallManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Registration needs DTApplication to be available, because the telephony service is fetched
     * from it. A null service skips registration, and any Throwable from listen is swallowed; in
     * both cases the manager runs without phone-state callbacks.
     */
    public CallManager() {
        TelephonyManager telMan = (TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan != null) {
            try {
                telMan.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Throwable e) {
                // do nothing
            }
        }
    }

    /**
     * Acts only when the current call's peer id equals senderId. A call still in CALLING is
     * cancelled with cancelCall(false); any other state is ended as if the local user, identified
     * by the account's long id, had ended it.
     */
    public void handleAnsweredOnOtherDevice(String senderId) {
        DTCall dtCall = getCurrentCall();
        if (dtCall != null && dtCall.getPeerId().equals(senderId)) {
            if (dtCall.getCallState() == DTCall.CallState.CALLING) {
                dtCall.cancelCall(false);
            } else {
                dtCall.endCallByUser(AccountManager2.getInstance().getUserIdLong());
            }
        }
    }

    /**
     * Declines using the parked call's original signal message, so the decline record and reply
     * carry that message's session and sender, and then clears the parked slot. Does nothing when
     * no call is parked.
     */
    public void declineIncomingCall() {
        DTCall incomingCall = getIncomingCall();
        if (incomingCall != null) {
            declineCall(incomingCall.getIncomingMessage());
            setIncomingCall(null);
        }
    }

    public boolean isDialingInProgress() {
        return dialingInProgress;
    }

    /**
     * Only calls in callList can receive the answer; a message whose session matches nothing is
     * dropped after logging.
     */
    public final void onReceiveAnswerCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveAnswerCallMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleAnswerCallMessage(msg);
        }

    }

    /**
     * Handles a cancel for a call that never connected. Self-sent copies are dropped first, and
     * each sender and message id pair is processed once via RecentMessageCache. A cancel for an
     * unknown session still produces a missed-call notification.
     */
    public final void onReceiveCancelCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveCancelCallMessage senterUserId(%s) msgId(%s) callSessionId(%d) flag(%d)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId(), msg.getFlag()));
        //check if the message is broadcasted by other devices, if so we should ignore it
        if (msg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
            return;
        }
        // The message is added to the cache right after the check, so a second delivery of the
        // same sender and msgId pair returns here; onReceiveEndCallMessage's rerouted clone goes
        // through this same check.
        if (RecentMessageCache.getInstance().containsKey(msg.getSenderId(), msg.getMsgId())) {
            TZLog.e(TAG, "onReceiveCancelCallMessage cancel call msg is received ever");
            return;
        }
        RecentMessageCache.getInstance().addMessage(msg);

        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall == null) {
            TZLog.i(TAG, "onReceiveCancelCallMessage can't find call object");

            //Receive the cancel call message when not in call
            DTCall incomingCall = getRingingCall();
            // With no matching call in the list, the only ringing call that can match is usually
            // the parked one. When session and sender both match, it is dismissed and the slot
            // cleared. Otherwise, for example if nothing is ringing, a missed-call record is
            // written instead; the notification below follows either way.
            if (incomingCall != null && incomingCall.getIncomingMessage().getSessionId() == msg.getSessionId() &&
                    incomingCall.getIncomingMessage().getSenderId().equals(msg.getSenderId())) {
                incomingCall.dismissIncomingCall();
                setIncomingCall(null);
            } else {
                saveMissedCallRecord(msg);
            }
            ToolsForNotification.showMissedCallNotification(msg);
            return;
        }
        // A call still ringing in the list is dismissed and reported as missed; a call in any
        // later state is ended with endCall(true), and no notification is shown.
        if (dtCall.getCallState() == DTCall.CallState.INCOMING) {
            TZLog.i(TAG, "onReceiveCancelCallMessage dtcall state is incoming");
            dtCall.dismissIncomingCall();
            ToolsForNotification.showMissedCallNotification(msg);
        } else {
            dtCall.endCall(true);
        }

    }

    /**
     * Two paths. A decline sent by this account from another device closes a ringing copy here. A
     * decline from a callee counts down that callee's pending invitations and, once no invitations
     * remain, plays the busy tone and moves the call to its busy outcome.
     */
    public final void onReceiveDeclineCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDeclineCallMessage senterUserId(%s) msgId(%s) callSessionId(%d)", msg.getSenderId(), msg.getMsgId(), msg.getSessionId()));
        final DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());

        // Unlike the cancel handler, self-sent declines are not ignored: the ringing call in
        // callList is cleaned up first, or else a parked call with the same session. When neither
        // matches, nothing happens.
        if (msg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
            if (dtCall != null && dtCall.getCallState() == DTCall.CallState.INCOMING) {
                TZLog.d(TAG, String.format("onReceiveDeclineCallMessage receive decline message of myself dismiss incomng call"));
                dtCall.notifyCallEndedAndCleanup();
            } else if(getIncomingCall() != null && getIncomingCall().getSessionId2() == msg.getSessionId()){
                TZLog.d(TAG, String.format("onReceiveDeclineCallMessage receive decline message of myself dismiss new incoming call"));
                DTCall parkedCall = getIncomingCall();
                if(parkedCall != null) {
                    parkedCall.notifyCallEndedAndCleanup();
                } else {
                    TZLog.e(TAG, "onReceiveDeclineCallMessage dtCall is null new IncomingCall is not null");
                }
                setIncomingCall(null);
            }
        } else {
            // From here on the sender is a remote user, so a call must exist for the session;
            // otherwise the message is dropped.
            if (dtCall == null) {
                TZLog.i(TAG, "Can\'t find dt call");
                return;
            }

            // If the sender has already answered the call, for example on another of their
            // devices, a later decline from them is ignored.
            if (dtCall.isUserAnswered(msg.getSenderId())) {
                TZLog.d(TAG, String.format("onReceiveDeclineCallMessage other device has answered the call first"));
                return;
            }

            // getSenderId must parse as a long here or Long.valueOf throws. Without a pending
            // invitation for the sender, a one-to-one call is ended by the local user, while a
            // group call stays up.
            CallingCommand callCmd = dtCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCmd == null) {
                TZLog.i(TAG, "onReceiveDeclineCallMessage callCmd is null");
                if (!dtCall.isGroupCall2()) {
                    dtCall.endCallByUser(AccountManager2.getInstance().getUserIdLong());
                }
                return;
            }

            // Example: a command with a no-response count of 1 drops to 0 and is removed from the
            // call; with a count of 2 it drops to 1 and stays, and the busy state below is
            // skipped.
            callCmd.decrementNoResponseCount();

            if (callCmd.getNoResponseCount() <= 0) {
                dtCall.removeCallingCommand(callCmd);
            }

            dtCall.handleUserDeclined(msg.getSenderId());
            // Busy handling runs only when this decline used up the sender's command and no other
            // commands remain, so a group call with other invitations still outstanding carries on
            // ringing them.
            if (callCmd.getNoResponseCount() <= 0 && !dtCall.hasCallingCommands()) {
                TZLog.i(TAG, "Show call busy state");

                dtCall.stopAudioPlayers();
                dtCall.notifyCallShowBusy();

        		/* Play Busy Tone Sound */
                TZLog.d(TAG, "onReceiveDeclineCallMessage create MediaPlayer");
                DTAudioPlayerManager.getInstance().playSoundWithLooptimes(DTApplication.getInstance(), R.raw.ctbusy, 2);
                // A connected call keeps running while the busy tone plays twice and gets
                // onBusyToneTimeout after 3000 ms on the main thread. A call that never connected
                // is marked CALLEE_BUSY at once, any parked incoming call is dismissed, and a
                // DECLINE_CALL broadcast goes out.
                if (dtCall.isCallConnected()) {
                    DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                        @Override
                        public void run() {
                            dtCall.onBusyToneTimeout();
                        }
                    }, 3000);
                } else {
                    dtCall.setCallMotion2(CallMotion.CALLEE_BUSY);
                    removeCurrentCallFromList();
                    dtCall.notifySwitchedToConnected();

                    Intent decline_call_intent = new Intent(BroadcastAction.DECLINE_CALL);
                    DTApplication.getInstance().sendBroadcast(decline_call_intent);
                }
            }
        }

    }


    /**
     * Like the other speaker-role handlers, this acts only on a call in callList with the
     * message's session and does nothing otherwise.
     */
    public final void onReceiveDemoteToListenerMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDemoteToListenerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.demoteToListener();
        }
    }

    /**
     * Sent by someone other than this account. A matching call still ringing here is ended, a
     * joined call on a different node id is left without saving, and a parked call with this
     * session is ended and unparked. This handler exits on a node mismatch, while the not-allowed
     * handler below exits on a match.
     */
    public final void onReceiveDeviceJoinAllowedMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage senderId(%s) sessionId(%d) nodeId(%d) deviceId(%s)",
                msg.getSenderId(), msg.getSessionId(), msg.getNodeId(), msg.getDeviceId()));

        if(msg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
            return;
        }
        DTCall currentCall = findCallBySessionId(msg.getSessionId());
        if(currentCall != null) {
            if(currentCall.getCallState() == DTCall.CallState.INCOMING) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage dismiss incoming call"));

                currentCall.notifyCallEndedAndCleanup();
            } else if(currentCall.getNodeId() != msg.getNodeId()) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage exit current call"));
                currentCall.exitCallWithoutSaving();
            }
        } else {
            DTCall incomingCall = getIncomingCall();
            if(incomingCall != null && incomingCall.getSessionId2() == msg.getSessionId()) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage dismiss second incoming call"));
                incomingCall.notifyCallEndedAndCleanup();

                setIncomingCall(null);
            }
        }
    }

    /**
     * Ignores self-sent messages and ringing calls; a joined call whose node id equals the
     * message's is left without saving a record.
     */
    public final void onReceiveDeviceJoinNotAllowedMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallNotAllowedMessage senderId(%s) sessionId(%d) nodeId(%d) deviceId(%s)",
                msg.getSenderId(), msg.getSessionId(), msg.getNodeId(), msg.getDeviceId()));

        if(msg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
            return;
        }
        DTCall currentCall = findCallBySessionId(msg.getSessionId());
        if(currentCall != null && currentCall.getCallState() != DTCall.CallState.INCOMING){
            if(currentCall.getNodeId() == msg.getNodeId()) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallNotAllowedMessage exit current call"));
                currentCall.exitCallWithoutSaving();
            }
        }
    }

    /**
     * Ends the matching call for the remote sender. PSTN calls ignore this signal. A call that has
     * not been answered yet is treated as cancelled rather than ended.
     */
    public final void onReceiveEndCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveEndCallMessage senterUserId(%s) msgId(%s) callSessionId(%d)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId()));
        final DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall == null) {
            TZLog.i(TAG, "onReceiveEndCallMessage Can't find elrania call object");
            return;
        }

        if (dtCall.isPstnCall()) {
            return;
        }

        // The message is cloned and retagged with the signal type that dispatchCallMessage routes
        // to onReceiveCancelCallMessage, then passed there. The ringing call is therefore
        // dismissed with a missed-call notification, and the clone also passes the self-sent and
        // duplicate checks.
        if (dtCall.getCallState() == DTCall.CallState.INCOMING) {
            TZLog.i(TAG, String.format("onReceiveEndCallMessage receive end call message when in incoming call state"));
            DTCallSignalMessage msgClone = (DTCallSignalMessage) msg.clone();
            msgClone.setSignalType(6);
            onReceiveCancelCallMessage(msgClone);
            return;
        }

        // getSenderId must parse as a long. After the call is ended, removeCurrentCallFromList
        // dismisses and clears any parked incoming call; callList itself is not changed here.
        dtCall.endCallByUser(Long.valueOf(msg.getSenderId()));

        removeCurrentCallFromList();

    }

    /**
     * The content must be JSON holding "currentSessionId" as a string of digits; for example
     * {"currentSessionId":"42"} looks up session 42. Bad JSON, a missing key or a non-numeric
     * value is caught, and Preconditions.checkState is called with false and the error text.
     */
    public final void onReceiveFreeCallUserInfoSyncMessage(DTMessage msg) {
        TZLog.i(TAG, "onReceiveFreeCallUserInfoSyncMessage " + msg.getContent());
        try {
            final JSONObject msgJson = new JSONObject(msg.getContent());
            long currentSessionId = Long.valueOf(msgJson.getString("currentSessionId"));
            final DTCall call = findCallBySessionId(currentSessionId);
            if (call != null) {
                call.handleFreeCallUserInfoSync(msg);
            } else {
                TZLog.i(TAG, "onReceiveFreeCallUserInfoSyncMessage can't find the call");
            }
        } catch (Throwable throwable) {
            Preconditions.checkState("onReceiveFreeCalluserInfo e " + throwable.getMessage(), false);
        }

    }

    /**
     * Passes the group id from the message to the call with the same session, if one exists in
     * callList.
     */
    public final void onReceiveGroupCreateMessage(DTCallSignalMessage msg) {

        TZLog.i(TAG, String.format("onReceiveGroupCreateMessage groupId(%d) sessionId(%d)", msg.getGroupId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleGroupCreated(msg.getGroupId());
        }
    }

    /**
     * Decides what to do with a new incoming call. Offline and own-account messages are dropped. A
     * second caller while one call is ringing is declined. A repeat for a known session is ignored
     * unless the sender differs. Otherwise the current call may absorb it, do-not-disturb may
     * silence it, or a new DTCall is either parked beside the active call or made current and
     * rung.
     */
    public final void onReceiveIncomingCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveIncomingCallMessage senterUserId(%s) msgId(%s) callSessionId(%d) flag(%d) fromPgs(%b)",
                msg.getSenderId(), msg.getMsgId(),
                msg.getSessionId(), msg.getFlag(),
                msg.isFromPgs()));
        // Offline copies are dropped silently: no decline is sent and no record is written.
        if(msg.isOffline()) {
            TZLog.i(TAG, String.format("receive offline call message"));
            return;
        }

        /**
         * The message is sent from the myself on other device with the same account
         */
        if(msg.getSenderId().equals(AccountManager2.getInstance().getUserIdValue())) {
            TZLog.i(TAG, "Receive incoming call message from other device with same user id");
            return;
        }

        // The flag is stored on the message and read later by handleIncomingCall when it picks the
        // ring mode.
        if(DTApplication.getInstance().isAppInBackground()) {
            msg.setComeFromBackground(true);
        } else {
            msg.setComeFromBackground(false);
        }

        // At most one ringing call is kept. A repeat call from the same caller is ignored, and a
        // call from anyone else is declined, which also writes a declined record.
        DTCall incomingCall = getRingingCall();
        DTCallSignalMessage incomingCallMsg;
        if (incomingCall != null) {
            TZLog.i(TAG, String.format("onReceiveIncomingCallMessage there have incoming call msgId(%s) callSessionId(%d) need to handle",
                    incomingCall.getIncomingMessage().getMsgId(), incomingCall.getIncomingMessage().getSessionId()));
            incomingCallMsg = incomingCall.getIncomingMessage();
            if(incomingCallMsg.getSenderId().equals(msg.getSenderId())) {
                TZLog.w(TAG, String.format("Receive a call from same user(%s) before join call", msg.getSenderId()));
                return;
            }

            declineCall(msg);
            return;
        }

        // The same session may already be known, for example when this device placed or joined
        // that call. A message from a different sender than the call's own incoming message is
        // declined; otherwise the method ends here and nothing new is created.
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            TZLog.i(TAG, String.format("Receive the call from the save session "));

            if (dtCall.getIncomingMessage() != null) {
                incomingCallMsg = dtCall.getIncomingMessage();
                if (!incomingCallMsg.getSenderId().equals(msg.getSenderId())) {
                    declineCall(msg);
                    return;
                }
            }
        } else {
            // An ongoing PSTN call always makes new incoming calls get declined. A current call
            // whose busy timer is running is ended first and then treated as absent, so the new
            // call rings normally.
            DTCall currentCall = getCurrentCall();
            if (currentCall != null && currentCall.isPstnCall()) {
                declineCall(msg);
                return;
            }

            if (currentCall != null && currentCall.isBusyTimerRunning()) {
                currentCall.endCall(true);
                currentCall = null;
            }

            /* If there is an existing call in place */
            boolean isHandledByExistingCall = false;
            // A call still ringing out is checked by handleIncomingCallWhileCalling and a
            // connected call by handleCallWithSameUser; either may merge the sender or resolve a
            // conflict, and a true result means nothing more is done.
            if (currentCall != null) {
                if (currentCall.getCallState() == DTCall.CallState.CALLING) {
                    isHandledByExistingCall = handleIncomingCallWhileCalling(currentCall, msg);
                } else if (currentCall.isCallConnected()) {
                    isHandledByExistingCall = handleCallWithSameUser(currentCall, msg);
                }
            }

            if (isHandledByExistingCall) {
                return;
            }

            // With do-not-disturb on for the dialled number the method returns without declining,
            // ringing or saving any record, so the caller gets no reply from this device.
            String targetPhoneNumber = msg.getTargetPhoneNumber();
            if (DoNotDisturbHelper.INSTANCE.isDoNotDisturbOpen(targetPhoneNumber)) {
                TZLog.i(TAG, "handleIncomingCallMessage isDuringDoNotDisturb targetPhoneNumber=" + targetPhoneNumber);
                return;
            }

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.INCOMING_CALL));
            DTCall incomingDtCall = new DTCall(msg);
            incomingDtCall.addListener(ChatMgr.getInstance());
            // The call id joins session and sender with a dash, for example session 42 from sender
            // "1001" gives "42-1001"; findCallById later matches on this string.
            String callId = String.valueOf(msg.getSessionId()) + "-" + msg.getSenderId();
            incomingDtCall.setCallId(callId);
            // When a call is connected or still calling, the new DTCall is parked in incomingCall
            // rather than added to callList, and the user is given the choice screen or an
            // automatic merge or decline. In any other case it becomes the current call below.
            if (currentCall != null && (currentCall.isCallConnected() || currentCall.getCallState() == DTCall.CallState.CALLING)) {
                setIncomingCall(incomingDtCall);
                handleIncomingCallWhileInCall(msg);
                return;
            } else {

                // Only analytics differ by branch: the event name depends on whether the call is
                // inbound and whether the message arrived through push.
                if(incomingDtCall.isInboundCall()) {
                    if(msg.fromPush) {
                        GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_pstn_call_offline", null, 0L);
                    } else {
                        GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_pstn_call_online", null, 0L);
                    }
                    AppSeeUtil.addInboundCallEvent();
                } else {
                    if(msg.fromPush) {
                        GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_free_call_offline", null, 0L);
                    } else {
                        GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_free_call_online", null, 0L);
                    }
                    AppSeeUtil.addIncomingFreeCallEvent();
                }

                // The call service is bound before handleIncomingCall adds the call to callList
                // and opens the call screen.
                incomingDtCall.bindCallService();
                handleIncomingCall(incomingDtCall);
            }
        }
    }

    /**
     * Ignores own-account messages and messages for the current call's own session. For a
     * different session, a current call that is not CALLING receives handleCallEndedSignal. An
     * outgoing call still CALLING is cancelled toward its callee before resolveCallConflict runs.
     * An incoming call in CALLING is left as is.
     */
    public final void onReceiveJoinCallAutomaticallyMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveJoinCallAutomaticallyMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        if (msg.getSenderId().equals(AccountManager2.getInstance().getUserIdValue())) {
            return;
        }

        DTCall dtCall = getCurrentCall();
        if(dtCall != null) {
            if(dtCall.getSessionId2() == msg.getSessionId()) {
                TZLog.i(TAG, String.format("Receive from call from the same call"));
                return;
            } else {
                if(dtCall.getCallState() != DTCall.CallState.CALLING) {
                    dtCall.handleCallEndedSignal(msg, true);
                } else if(dtCall.getCallState() == DTCall.CallState.CALLING && dtCall.isOutgoingCall()) {
                    dtCall.sendCancelCallMessage();
                    resolveCallConflict(dtCall, msg);
                }
            }
        }
    }

    /**
     * Routes by message type, and for signal messages by signal type, to the handlers in this
     * class. The numeric values are matched exactly. Unlisted types are ignored without logging.
     * Each cast assumes the sender built the matching message subclass for that type.
     */
    public void dispatchCallMessage(DTMessage msg) {
        if (msg.getMsgType() == 264) {
            //receive on call message, handle current call action according to friend is on call or free.
            DTCall dtCall = getCurrentCall();
            if (dtCall != null) {
                dtCall.handleRemoteInAnotherCall(msg.getSenderId(), true);
            }
        } else if (msg.getMsgType() == 265) {
            DTCall dtCall = getCurrentCall();
            if (dtCall != null) {
                dtCall.handleRemoteInAnotherCall(msg.getSenderId(), false);
            }
        } else if (msg.getMsgType() == 594) {
            DTVoiceMailPickupCallMessage pcMsg = (DTVoiceMailPickupCallMessage) msg;
            DTCall dtCall = getCurrentCall();

            if (dtCall == null) {
                TZLog.i(TAG, "receive voice mail pickup call  message curCall is null");
                return;
            }

            TZLog.i(TAG, "receive voice mail pickup call message current call sessionId = " + dtCall.getSessionId2() + " session id of message = " + pcMsg.getCallSessionId());
            // A pickup only affects the current call, and only when its session matches the
            // message's call session id.
            if (dtCall.getSessionId2() == pcMsg.getCallSessionId()) {
                dtCall.onPickupCall();
            }

        } else if(msg.getMsgType() == 566) {
            onReceiveAskMeCallMessage((DTAskMeCallMessage)msg);
        } else if (msg.getMsgType() == 4101){
            onReceiveFreeCallUserInfoSyncMessage(msg);
        }else if (msg.getMsgType() == 8) {
            // Signal types not listed below fall through without any action.
            DTCallSignalMessage csMsg = (DTCallSignalMessage) msg;
            int signalType = csMsg.getSignalType();

            if (signalType == 1) {
                onReceiveIncomingCallMessage(csMsg);
            } else if (signalType == 6) {
                onReceiveCancelCallMessage(csMsg);
            } else if (signalType == 7) {
                onReceiveEndCallMessage(csMsg);
            } else if (signalType == 5) {
                onReceiveDeclineCallMessage(csMsg);
            } else if (signalType == 18) {
                onReceiveGroupCreateMessage(csMsg);
            } else if (signalType == 3) {
                onReceiveJoinCallAutomaticallyMessage(csMsg);
            } else if (signalType == 8) {
                onReceiveRemoveFromCallMessage(csMsg);
            } else if(signalType == 14) {
                onReceiveRequestActiveSpeakerMessage(csMsg);
            } else if(signalType == 15) {
                onReceiveRequestActiveSpeakerSuccessMessage(csMsg);
            } else if(signalType == 16) {
                // For this signal type the listener alert dialog is shown before the call's
                // active-speaker request is marked as failed.
                showListenerAlertDialog();
                onReceiveRequestActiveSpeakerFailedMessage(csMsg);
            } else if(signalType == 25) {
                onReceivePromoteToSpeakerMessage(csMsg);
            } else if(signalType == 26) {
                onReceiveDemoteToListenerMessage(csMsg);
            } else if(signalType == 19) {
                onReceiveDeviceJoinAllowedMessage(csMsg);
            } else if(signalType == 22) {
                onReceiveDeviceJoinNotAllowedMessage(csMsg);
            } else if(signalType == 21) {
                onReceiveStartJoiningCallMessage(csMsg);
            } else if(signalType == 4) {
                onReceiveAnswerCallMessage(csMsg);
            } else if(signalType == 2) {
                onReceiveRequestJoinGroupMessage(csMsg);
            }
        }
    }

    /**
     * Acts only on a call in callList with the message's session.
     */
    public final void onReceivePromoteToSpeakerMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceivePromoteToSpeakerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.promoteToSpeaker();
        }
    }

    /**
     * Ends the call with the same session on behalf of the sender; the sender id must parse as a
     * long.
     */
    public final void onReceiveRemoveFromCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRemoveFromCallMessage sessionId(%d) sender(%s)", msg.getSessionId(), msg.getSenderId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.endCallByUser(Long.valueOf(msg.getSenderId()));
        }
    }

    /**
     * Records a failed active-speaker request on the matching call; the listener alert itself is
     * shown by dispatchCallMessage.
     */
    public final void onReceiveRequestActiveSpeakerFailedMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerFailedMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.setActiveSpeakerRequestResult(false);
        }
    }

    /**
     * Passes the requesting user's numeric id to the matching call.
     */
    public final void onReceiveRequestActiveSpeakerMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleActiveSpeakerRequest(Long.valueOf(msg.getSenderId()));
        }
    }

    public final void onReceiveRequestActiveSpeakerSuccessMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerSucessMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.setActiveSpeakerRequestResult(true);
        }
    }

    /**
     * Matches the current call rather than a session. The sender is added only when that call is a
     * group call not still ringing here and the message's positive group id equals the call's. A
     * group id of 0 or a mismatch is ignored.
     */
    public final void onReceiveRequestJoinGroupMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestJoinGroupMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getCurrentCall();

        if (dtCall != null && dtCall.getCallState() != DTCall.CallState.INCOMING) {
            if(dtCall.isGroupCall2() && msg.getGroupId() > 0 && msg.getGroupId() == dtCall.getGroupId()) {
                TZLog.i(TAG, String.format("onReceiveRequestJoinGroupMessage add user(%s) into call", msg.getSenderId()));
                dtCall.requestCallUser(Long.valueOf(msg.getSenderId()));
            }
        }
    }

    /**
     * For a self-sent message, a ringing copy of the call on this device is ended. For a remote
     * sender, the sender is added to the call only while a pending invitation exists for them;
     * uninvited senders are ignored.
     */
    public final void onReceiveStartJoiningCallMessage(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveStartJoiningCallMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if(dtCall == null) {
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage dtCall null");
            return;
        }

        if(msg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage callState = " + dtCall.getCallState());
            if(dtCall.getCallState() == DTCall.CallState.INCOMING) {
                dtCall.notifyCallEndedAndCleanup();
            }
        } else {
            CallingCommand callCmd = dtCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage cmd  null");
            if (callCmd != null) {
                dtCall.addUserToCall(msg.getSenderId());
            }

        }
    }

    /**
     * Sender ids that are not numeric are reported through Preconditions.checkState instead of
     * throwing out of the dispatcher.
     */
    public final void onReceiveAskMeCallMessage(DTAskMeCallMessage msg) {
        TZLog.i(TAG, "onReceveAskMeCallMessage sessionId = " + msg.getSessionId());
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if(dtCall != null) {
            try {
                dtCall.handleUserAskCall(Long.valueOf(msg.getSenderId()));
            }  catch (NumberFormatException ex) {
                Preconditions.checkState("should not occured number format exception  sendId = " + msg.getSenderId(), false);
            }
        }
    }

    /**
     * The UI type decides which choices the second-call screen offers. NEW_TASK is required
     * because the activity is started from the application context.
     */
    public final void startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType type) {
        Intent intent = new Intent(DTApplication.getInstance(), NewIncomingCallActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DTApplication.getInstance().startActivity(intent);
    }

    public void removeCall(DTCall dtCall) {
        callList.remove(dtCall);
    }

    /**
     * Writes a missed-call record stamped with the current time as both start and end. The caller
     * fields come from the phone numbers for PGS and PSTN-to-free calls, from the group id for
     * group invitations, and from the sender id otherwise. isRead is left at the record's default.
     */
    public void saveMissedCallRecord(DTCallSignalMessage msg) {
        TZLog.i(TAG, "saveMissedCallRecord msgId = " + msg.getMsgId());
        CallRecord record = new CallRecord();
        record.setCallMotion(CallMotion.CALL_MISSED);
        Date date = new Date();
        record.setStartTime(date.getTime());
        record.setEndTime(date.getTime());

        record.setGroupCall(false);
        // The PGS and PSTN-to-free branches fill the record the same way. When the message has a
        // caller number, it becomes the call id and the target number the private number.
        // Otherwise the sender info supplies its elrania id and phone number, and with no sender
        // info both fields stay unset.
        if (msg.isFromPgs()) {
            TZLog.i(TAG, "saveMissedCallRecord caller number = " + msg.getCallerPhoneNumber());
            record.setCallType(4);

            if (msg.getCallerPhoneNumber() != null) {
                TZLog.i(TAG, "caller phoneNumber = " + msg.getCallerPhoneNumber() + " targetPhoneNumber = " + msg.getTargetPhoneNumber());
                record.setCallId(msg.getCallerPhoneNumber());
                record.setToPrivatePhoneNumber(msg.getTargetPhoneNumber());
            } else {
                Preconditions.checkNotNull("senderInfo should not be null", msg.getMessageSenderInfo());
                if (msg.getMessageSenderInfo() != null) {
                    record.setToPrivatePhoneNumber(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
                    record.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
                }
            }
        } else if(msg.isPstnChangeToFreecall()) {
            TZLog.i(TAG, "from pstn change to free call phone number = " + (msg.getMessageSenderInfo() != null ? msg.getMessageSenderInfo().getPhoneNumber() : null));
            record.setCallType(4);
            if (msg.getCallerPhoneNumber() != null) {
                TZLog.d(TAG, "caller phoneNumber = " + msg.getCallerPhoneNumber() + " targetPhoneNumber = " + msg.getTargetPhoneNumber());
                record.setCallId(msg.getCallerPhoneNumber());
                record.setToPrivatePhoneNumber(msg.getTargetPhoneNumber());
            } else {
                Preconditions.checkNotNull("senderInfo should not be null", msg.getMessageSenderInfo());
                if (msg.getMessageSenderInfo() != null) {
                    record.setToPrivatePhoneNumber(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
                    record.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
                }
            }
        } else if (msg.isGroupCallInvitation()) {
            // A group invitation without a group id, that is 0, falls back to a one-to-one record
            // keyed by sender id.
            if (msg.getGroupId() == 0) {
                TZLog.e(TAG, String.format("saveMissedCallRecord groupId is 0"));
                record.setCallId(msg.getSenderId());
            } else {
                record.setCallId(String.valueOf(msg.getGroupId()));
                record.setGroupCall(true);
            }
        } else {
            record.setCallId(msg.getSenderId());
        }


        record.setCallSessionId(String.valueOf(msg.getSessionId()));
        CallHistoryManager.getInstance().saveCallRecord(record);
    }

    public void setPendingPhoneNumber(String pendingPhoneNumber) {
        this.pendingPhoneNumber = pendingPhoneNumber;
    }



    /**
     * Clearing with null does not dismiss the parked call; callers dismiss or end it first where
     * needed.
     */
    public void setIncomingCall(DTCall incomingCall) {
        this.incomingCall = incomingCall;
    }

    public void addCall(DTCall dtCall) {
        callList.add(dtCall);
    }

    public void setDialingInProgress(boolean dialingInProgress) {
        this.dialingInProgress = dialingInProgress;
    }


    /**
     * Adds the parked caller to the current call through requestCallUser, using the sender of the
     * parked call's message. The slot is cleared even when there is no current call to merge into.
     */
    public void mergeIncomingCall() {
        DTCall incomingCall = getIncomingCall();
        if(incomingCall != null) {
            DTCall currentCall = CallManager.getInstance().getCurrentCall();
            if(currentCall != null) {
                currentCall.requestCallUser(Long.valueOf(incomingCall.getIncomingMessage().getSenderId()));
            }
            setIncomingCall(null);
        } else {
            TZLog.e(TAG, "Incoming call object is null");
        }
    }

    /**
     * Reopens the call screen only for a current call that is still ringing; other states are left
     * alone.
     */
    public void showIncomingCallIfRinging() {
        DTCall dtCall = getCurrentCall();
        if(dtCall != null) {
            if(dtCall.getCallState() == DTCall.CallState.INCOMING) {
                startCallActivity();
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its dialog and returns false:
     * login, device call, known contact, network reachability, then any existing call. On no
     * network, a contact with a device phone that is not a group gets the regular-call fallback
     * dialog. A current call to the same user while active or calling reopens the call screen
     * instead of starting a second call.
     */
    public boolean canCallUser(long userId) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            if (!DTApplication.getInstance().isAppInBackground()) {
                if (DTApplication.getInstance().getCurrentActivity() != null) {
                    DialogUtil.ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
                }
            }
            return false;
        }

        if (TelephonyUtil.isTelephonyCallOnGoing()) {
            showTelephonyCallOngoingDialog();
            return false;
        }

        DTContact contact = ContactUtil.getContact(userId);
        if (contact == null) {
            TZLog.e(TAG, String.format("canCallUser can't find the user(%d)", userId));
            return false;
        }

        if (DTApplication.getInstance().getNetworkMonitor().getNetworkStatus() == NetworkStatus.NotReachable) {
            if (TelephonyUtil.hasPhone() && !contact.isGroup()) {
                showPhoneCallFallbackDialog(contact);
            } else {
                showFreeCallUnavailableDialog();
            }
            return false;
        }

        DTCall currentCall = getCurrentCall();
        if (currentCall != null) {
            // The peer id must parse as a long; the boxed value is unboxed and compared
            // numerically with userId.
            if ((currentCall.isCallActive() || currentCall.getCallState() == DTCall.CallState.CALLING) && (Long.valueOf(currentCall.getPeerId()) == userId)) {
                startCallActivity();
            } else {
                if(currentCall.getCallState() == DTCall.CallState.INCOMING) {
                    showNewCallNotAllowedDialog();
                } else {
                    showCallInProgressDialog();
                }
            }
            return false;
        }

        return true;
    }

    public final void showFreeCallUnavailableDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activty = DTApplication.getInstance().getCurrentActivity();
            if (activty != null && !activty.isFinishing()) {
                String title = activty.getString(R.string.warning);
                String message = activty.getString(R.string.call_freecall_unavailable);
                String okText = activty.getString(R.string.ok);
                CustomDialog.createOneButtonDialog(activty, title, message, null, okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Unlike canCallUser, the device-call check comes before the login check, and there are no
     * contact or network checks. The number argument must be non-null, because equals is called on
     * it to compare with the current call's number.
     */
    public boolean canCallContact(ContactListItemModel contact, String contactPhoneOrExtensionNumber) {
        if (TelephonyUtil.isTelephonyCallOnGoing()) {
            showTelephonyCallOngoingDialog();
            return false;
        }

        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            if (!DTApplication.getInstance().isAppInBackground()) {
                if (DTApplication.getInstance().getCurrentActivity() != null) {
                    DialogUtil.ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
                }
            }
            return false;
        }

        DTCall currentCall = getCurrentCall();
        if (currentCall != null) {
            if ((currentCall.isCallActive() || currentCall.getCallState() == DTCall.CallState.CALLING) &&
                    (contactPhoneOrExtensionNumber.equals(currentCall.getCallingPhoneNumber()))) {
                startCallActivity();
            } else {
                if(currentCall.getCallState() == DTCall.CallState.INCOMING) {
                    showNewCallNotAllowedDialog();
                } else {
                    showCallInProgressDialog();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Two-button dialog: cancel only dismisses, while the dial button dismisses and then starts a
     * device call to the contact's phone number. Same foreground and activity guards as the other
     * dialogs.
     */
    public final void showPhoneCallFallbackDialog(final DTContact contact) {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activty = DTApplication.getInstance().getCurrentActivity();
            if (activty != null && !activty.isFinishing()) {
                String title = activty.getString(R.string.warning);
                String message = activty.getString(R.string.call_freecall_unavailable_using_phone_call);
                String cancelText = activty.getString(R.string.cancel);
                String dailText = activty.getString(R.string.call_regular_call);
                CustomDialog.createTwoButtonDialog(activty, title, message, null, cancelText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        dailText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialRegularCall(CallManager.this, contact);
                            }
                        });
            }
        }
    }

    /**
     * The new call is appended to callList, and so becomes the current call, before createCall2
     * runs with the friend id. PSTN calls are created with friend id 0 by startPstnCall and
     * startPstnCallForConference.
     */
    public DTCall createCall(long friendId, boolean isPstnCall) {
        DTCall dtCall = new DTCall();
        dtCall.markAsPstnCall(isPstnCall);

        dtCall.addListener(ChatMgr.getInstance());
        CallManager.getInstance().addCall(dtCall);
        dtCall.createCall2(friendId);
        TZLog.i(TAG, "call process End createCall with user " + friendId + " isPstnCall " + isPstnCall);
        if(isPstnCall) {
            GaTracker.getInstance().sendRoutedEvent("pstn_call_process", "create_pstn_call", null, 0L);
        } else {
            GaTracker.getInstance().sendRoutedEvent("free_call_process", "create_free_call", null, 0L);
        }
        return dtCall;
    }

    /**
     * Sends a decline signal back to the caller and writes a declined record marked read. The
     * reply uses the message and signal type pair that dispatchCallMessage here routes to
     * onReceiveDeclineCallMessage. A null message is logged and ignored.
     */
    public void declineCall(DTCallSignalMessage msg) {
        if (msg == null) {
            TZLog.e(TAG, "msg object is Null");
            return;
        }
        TZLog.i(TAG, String.format("declineCall msgId(%s) senderId(%s) sessionId(%d)", msg.getMsgId(), msg.getSenderId(), msg.getSessionId()));
        // The reply is addressed to the original sender as a non-group message and keeps the
        // original session and group ids, so the caller can match it to its call.
        DTCallSignalMessage rsp_msg = new DTCallSignalMessage();
        rsp_msg.setMsgType(8);
        rsp_msg.setConversationUserId(msg.getSenderId());
        rsp_msg.setSenderId(AccountManager2.getInstance().getUserIdValue());
        rsp_msg.setGroupChat(false);
        rsp_msg.setSignalType(5);
        rsp_msg.setSessionId(msg.getSessionId());
        rsp_msg.setGroupId(msg.getGroupId());

        TpClient.getInstance().sendMessage(rsp_msg);
        CallRecord callRecord = new CallRecord();
        callRecord.setCallSessionId(String.valueOf(msg.getSessionId()));
        callRecord.setCallMotion(CallMotion.CALL_DECLINED);

        long time = new Date().getTime();
        callRecord.setStartTime(time);
        callRecord.setEndTime(time);
        callRecord.setIsRead(1);
        // Unlike saveMissedCallRecord, PGS and PSTN-to-free records here always read the message's
        // sender info, and group status comes from a non-zero group id rather than from
        // isGroupCallInvitation.
        if (msg.isFromPgs()) {
            callRecord.setCallType(4);
            callRecord.setToPrivatePhoneNumber(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
            callRecord.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
        } else if(msg.isPstnChangeToFreecall()){
            callRecord.setCallType(4);
            callRecord.setToPrivatePhoneNumber(msg.getTargetPhoneNumber());
            callRecord.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
        } else {
            if (msg.getGroupId() != 0) {
                callRecord.setGroupCall(true);
                callRecord.setCallId(String.valueOf(msg.getGroupId()));
            } else {
                callRecord.setGroupCall(false);
                callRecord.setCallId(msg.getSenderId());
            }
        }

        CallHistoryManager.getInstance().saveCallRecord(callRecord);
    }

    /**
     * Despite what callers might expect, callList is not touched: only a parked incoming call is
     * dismissed and the slot cleared, and nothing happens when none is parked.
     */
    public final void removeCurrentCallFromList() {
        if(getIncomingCall() != null) {
            getIncomingCall().dismissIncomingCall();
            setIncomingCall(null);
        }
    }

    public final void showListenerAlertDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                String title = activity.getString(R.string.info);
                String message = activity.getString(R.string.call_as_a_listener_alert);
                String oKText = activity.getString(R.string.ok);

                CustomDialog.createOneButtonDialog(activity, title, message, null, oKText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Builds a tel: URI from the contact's phone number, so "5551234" becomes "tel:5551234", and
     * hands the ACTION_CALL intent to TelephonyUtil.
     */
    public final void startSystemCall(DTContact contact) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
        TelephonyUtil.startSystemCall(intent);
    }

    /**
     * Sends the parked call's signal message to the current call as an ended signal, then clears
     * the slot. The parked call is not added to callList here.
     */
    public void acceptIncomingCallWhileInCall() {
        DTCall incomingCall = getIncomingCall();
        if (incomingCall != null) {
            DTCall currentCall = getInstance().getCurrentCall();
            if (currentCall != null) {
                currentCall.handleCallEndedSignal(incomingCall.getIncomingMessage(), true);
            }
            setIncomingCall(null);
        }
    }

    /**
     * Opens the call screen for the current call and does nothing without one. When an activity
     * exists and the call is not ringing, the microphone permission must be granted first. The
     * success callback re-enters this method, so the screen opens once permission arrives. When no
     * activity exists, the screen opens without any permission check.
     */
    public void startCallActivity() {
        TZLog.d("", "startcallactivity================");
        DTCall dtCall = getCurrentCall();
        if(dtCall == null) {
            GaTracker.getInstance().setFlag("startCallActivity current call is null", false);
            return;
        }
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if(activity != null) {
            String caller = "comm_dail";
            // The main-dial flag is consumed before the permission request, so a re-entry through
            // the success callback reports "comm_dail" as the caller.
            if (mainDialPending) {
                mainDialPending = false;
                caller = "main_dail";
            }
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            // an incoming call is shown without asking for the audio permission first
            if(dtCall.getCallState() != DTCall.CallState.INCOMING && !activity.runWithPermission(caller, true, perms,
                    new PermissionManager.ResultCallback() {
                @Override
                public void onSuccess(PermissionManager.PermissionResult permResult) {
                    startCallActivity();
                }

                @Override
                public void onFail(PermissionManager.PermissionResult permResult, boolean isRationaleShownBefore) {
                }
            })) {
                return;
            }
        }
        // A conference internet call takes the conference screen path, which runs its own
        // permission check and adds the access code and conference id to the intent.
        if (PSTNCallManager.getInstance().getInternetCall() != null && PSTNCallManager.getInstance().getInternetCall().isConferenceCall()) {
            startConferenceCallActivity(PSTNCallManager.getInstance().getInternetCall().getDtmfPattern(), PSTNCallManager.getInstance().getInternetCall().getCallerId());
        } else {
            TZLog.d(TAG, "Begin startCallActivity");
            Intent callIntent = new Intent(DTApplication.getInstance(), CallActivity.class);
            callIntent.putExtra("CallId", dtCall.getCallId());
            callIntent.putExtra("CallType", CallActivity.CallType.OUT);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            DTApplication.getInstance().startActivity(callIntent);
            TZLog.d(TAG, "End startCallActivity");
        }

    }

    /**
     * Decides whether the incoming invitation means a different call and passes the answer to the
     * current call. Example: while calling peer "1001" one-to-one, a one-to-one invite from "1001"
     * gives false, but one from "2002" or any group invitation gives true. A group call needs a
     * new call unless its peer id equals the message's group id. Any state other than CALLING
     * always gives true.
     */
    public final void resolveCallConflict(DTCall dtCall, DTCallSignalMessage msg) {
        boolean needNewCall;
        if(dtCall.getCallState() == DTCall.CallState.CALLING) {
            if(dtCall.isGroupCall2()) {
                needNewCall = !(Long.valueOf(dtCall.getPeerId()) == msg.getGroupId());
            } else {
                if(msg.isGroupCallInvitation() || !dtCall.getPeerId().equals(msg.getSenderId())) {
                    needNewCall = true;
                } else {
                    needNewCall = false;
                }
            }
        } else {
            needNewCall = true;
        }

        dtCall.handleIncomingCallWhileCalling(msg, needNewCall);
    }
    /**
     * Unlike startCallActivity, a null activity stops here, and a ringing call gets no permission
     * exemption. The success callback re-enters with the same access code and conference id.
     */
    public void startConferenceCallActivity(final String accessCode, final String conferenceId) {

        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        String caller = "comm_dail";
        String[] perms = new String[]{Manifest.permission.RECORD_AUDIO};
        if (activity == null || !activity.runWithPermission(caller, true, perms,
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult permResult) {
                        startConferenceCallActivity(accessCode, conferenceId);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult permResult, boolean isRationaleShownBefore) {
                    }
                })) {
            return;
        }
        TZLog.d(TAG, "Begin startCallActivity");
        DTCall dtCall = getCurrentCall();
        Preconditions.checkNotNull("startCallActivity current call should not be null", dtCall);
        if(dtCall == null) {
            GaTracker.getInstance().setFlag("startCallActivity current call is null", false);
            return;
        }
        Intent callIntent = new Intent(DTApplication.getInstance(), CallActivity.class);
        callIntent.putExtra("CallId", dtCall.getCallId());
        callIntent.putExtra("CallType", CallActivity.CallType.OUT);
        callIntent.putExtra("conference", true);
        callIntent.putExtra("access_code", accessCode);
        callIntent.putExtra("conference_id", conferenceId);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        DTApplication.getInstance().startActivity(callIntent);
        TZLog.d(TAG, "End startCallActivity");
    }

    /**
     * Entries with a null call id are reported through Preconditions but skipped rather than
     * matched; a null callId argument therefore matches nothing.
     */
    public DTCall findCallById(String callId) {
        for(int index = 0; index < callList.size(); ++index) {
            DTCall dtCall = (DTCall)callList.get(index);

            Preconditions.checkNotNull("call id should not be null", dtCall.getCallId());
            if(dtCall.getCallId() != null && dtCall.getCallId().equals(callId)) {
                return dtCall;
            }
        }

        return null;
    }

    /**
     * Sets the flag consumed by startCallActivity, so that launch reports "main_dail" as its
     * caller.
     */
    public void resumeCallActivityFromMainDial() {
        mainDialPending = true;
        startCallActivity();
    }

    /**
     * Reset to false by the first startCallActivity that gets past the null-call check and finds
     * an activity.
     */
    public boolean mainDialPending = false;

    /**
     * The most recently added call is the current one; an empty list gives null.
     */
    public DTCall getCurrentCall() {
        if (callList.size() > 0)
            return (DTCall)callList.get(callList.size() - 1);
        else
            return null;
    }

    /**
     * An unknown user id stops the call before anything is created. Otherwise the call is created
     * and made current, the call screen is opened, and START_CALL is broadcast.
     */
    public void startElraniaCall(long userId) {
        TZLog.i(TAG, "Begin startElraniaCall userId = " + userId);

        DTContact dtContact = ContactUtil.getContact(userId);
        if(dtContact == null) {
            TZLog.e(TAG, String.format("startElraniaCall userId(%d) can't found the user", userId));
            return;
        }

        createCall(userId, false);
        startCallActivity();
        Intent intent = new Intent(BroadcastAction.START_CALL);
        DTApplication.getInstance().sendBroadcast(intent);
        TZLog.i(TAG, "End startElraniaCall userId = " + userId);
    }


    /**
     * Compares against getSessionId2 of each listed call in order; the parked incomingCall is not
     * searched.
     */
    public DTCall findCallBySessionId(long sessionId) {
        for(int index = 0; index < callList.size(); ++index) {
            DTCall dtCall = (DTCall)callList.get(index);
            if(dtCall.getSessionId2() == sessionId) {
                return dtCall;
            }
        }

        return null;
    }

    public void createOutgoingCall(long userId) {
        getInstance().createCall(userId, false);
    }

    /**
     * Matches the number exactly against each call's peer id; the first listed match wins.
     */
    public DTCall findCallByNumber(String number) {
        for(int index = 0; index < callList.size(); ++index) {
            DTCall dtCall = (DTCall)callList.get(index);
            if(dtCall.getPeerId().equals(number)) {
                return dtCall;
            }
        }

        return null;
    }

    /**
     * Creates a PSTN call with friend id 0 and opens the call screen unless a chat activity is in
     * front; START_CALL is broadcast either way.
     */
    public DTCall startPstnCall() {
        TZLog.i(TAG, String.format("startPstnCall"));

        DTCall dtCall;
        dtCall = createCall(0, true);

        if(!DtUtil.isCurrentActivityChat()) {
            startCallActivity();
        }

        Intent intent = new Intent(BroadcastAction.START_CALL);
        DTApplication.getInstance().sendBroadcast(intent);

        return dtCall;
    }

    /**
     * A parked call always wins. Otherwise the first listed call that is INCOMING or ANSWERING is
     * returned, so a call already being answered still counts as ringing.
     */
    public DTCall getRingingCall() {
        if (incomingCall != null) {
            return incomingCall;
        }
        for(int index = 0; index < callList.size(); ++index) {
            DTCall dtCall = (DTCall)callList.get(index);
            if(dtCall.getCallState() == DTCall.CallState.INCOMING || dtCall.getCallState() == DTCall.CallState.ANSWERING) {
                return dtCall;
            }
        }

        return null;
    }

    /**
     * Same as startPstnCall but opens the conference screen with the given access code and
     * conference id.
     */
    public DTCall startPstnCallForConference(String accessCode, final String conferenceId) {
        TZLog.i(TAG, String.format("startPstnCallForConference"));

        DTCall dtCall;
        dtCall = createCall(0, true);

        if(!DtUtil.isCurrentActivityChat()) {
            startConferenceCallActivity(accessCode, conferenceId);
        }

        Intent intent = new Intent(BroadcastAction.START_CALL);
        DTApplication.getInstance().sendBroadcast(intent);

        return dtCall;
    }

    /**
     * Runs when the device starts ringing or goes off-hook. A current call still ringing out is
     * cancelled, an incoming one is declined, and a connected one only has getConnectedPcmPath
     * called on it. Other states are left unchanged.
     */
    public final void handleCurrentCallAction() {
        DTCall currentCall = CallManager.getInstance().getCurrentCall();

        if (currentCall != null) {
            if (currentCall.getCallState() == DTCall.CallState.CONNECTED)
                currentCall.getConnectedPcmPath();
            else if (currentCall.getCallState() == DTCall.CallState.CALLING)
                currentCall.cancelCall(false);
            else if (currentCall.getCallState() == DTCall.CallState.INCOMING)
                currentCall.sendDeclineCall();
        }

    }

    public String getPendingPhoneNumber() {
        return pendingPhoneNumber;
    }

    /**
     * Runs when the device line goes idle; the current call, if any, gets handleResumeCall.
     */
    public final void endCurrentCall() {
        DTCall dtCall = getCurrentCall();
        if (dtCall == null) {
            return;
        }

        dtCall.handleResumeCall();
    }

    public DTCall getIncomingCall() {
        return incomingCall;
    }

    /**
     * Records a forwarded inbound call once per message. The handled-table query runs
     * asynchronously, and an already handled message is skipped. Otherwise the message is marked
     * handled before the unread call-forward record is saved, the unread count refresh is
     * broadcast and the notification is shown.
     */
    public void handleCallForwardNotification(final DTInboundCallForwardNotificationMessage message) {
        HandledMessagesTable.queryMessageHandledAsync(message, new HandledMessagesTable.HandledCallback() {
            @Override
            public void onResult(boolean handled) {
                TZLog.d(TAG, "onMessageQueryed handled = " + handled);
                if (handled) {
                    return;
                }
                HandledMessagesTable.insertMessageAsync(message);
                TZLog.i(TAG, "handleInBoundCallForwardMessage transaction:" + message.getTransactionId() + " sessionId:" + message.getSessionId() + " callerNumber:" + message.getCallerNumber() + " privateNumber:" + message.getPrivateNumber() + " forwardNumber:" + message.getForwardNumber());
                CallRecord record = new CallRecord();
                record.setCallMotion(CallMotion.CALL_FORWARD);
                record.setTransactionId(String.valueOf(message.getTransactionId()));
                record.setCallSessionId(String.valueOf(message.getSessionId()));
                record.setStartTime(new Date().getTime());
                record.setEndTime(new Date().getTime());
                record.setCallType(6);
                record.setCallId(message.getCallerNumber());
                record.setToPrivatePhoneNumber(message.getPrivateNumber());
                record.setForwardCallToNumber(message.getForwardNumber());
                record.setIsRead(0);
                CallHistoryManager.getInstance().saveCallRecord(record);
                Intent intent = new Intent(BroadcastAction.REFRESH_UNREAD_NUM);
                DTApplication.getInstance().sendBroadcast(intent);
                ToolsForNotification.showCallForwardNotiyNotification(message);
            }
        });
    }


    /**
     * Sets the audio route for ringing before the call becomes current. With a wired or Bluetooth
     * headset an open speaker is closed, and a Bluetooth headset without a wired one also gets
     * TpClient's audio mode. Without a headset the speaker is opened. The call is then added to
     * callList, ringtone mode is set, the ring mode follows the background flag, and the screen
     * opens without a permission prompt because the call is INCOMING.
     */
    public final void handleIncomingCall(DTCall dtCall){

        if (DTAudioUtility.isWiredHeadsetOn() || DTAudioUtility.isBTHeadsetConnected01()) {
            if (DTAudioUtility.isSpeakerOpened()) {
                TZLog.i(TAG,"handleIncomingCall closeSpeaker");
                DTAudioUtility.closeSpeaker();
                if (DTAudioUtility.isBTHeadsetConnected01() && !DTAudioUtility.isWiredHeadsetOn()) {
                    DTAudioUtility.setAudioMode(TpClient.getAudioMode());
                }
            }
        } else if (!DTAudioUtility.isSpeakerOpened()) {
            TZLog.i(TAG,"handleIncomingCall openSpeaker");
            DTAudioUtility.openSpeaker();
        }

        addCall(dtCall);
        ChatMgr.getInstance().updateIncomingCallMessage(dtCall);
        DTCallSignalMessage incomingCallMsg = dtCall.getIncomingMessage();

        DTAudioUtility.setAudioMode(AudioManager.MODE_RINGTONE);

        dtCall.handleIncomingRingMode(incomingCallMsg.isComeFromBackground());

        startCallActivity();
    }

    /**
     * Returns true when the current connected call absorbs the invitation. For a one-to-one call
     * with the sender as peer and a pending command, ids decide: with own id 100 and sender 200,
     * 100 < 200, so resolveCallConflict runs; with own id 300 the sender is requested into the
     * call instead. Without a command, a sender already in the call is ignored and others cause a
     * conflict resolution. In other calls only a sender already present returns true.
     */
    public final boolean handleCallWithSameUser(DTCall currentCall, DTCallSignalMessage msg) {
        CallingCommand callCmd;
        if (!currentCall.isGroupCall2() && currentCall.getPeerId().equals(msg.getSenderId())) {
            callCmd = currentCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCmd != null) {
                if (Long.valueOf(AccountManager2.getInstance().getUserIdValue()).compareTo(Long.valueOf(msg.getSenderId())) < 0) {
                    TZLog.i(TAG, "callCmd is not null and user will exit from current call and jon new call");
                    resolveCallConflict(currentCall, msg);
                } else {
                    TZLog.i(TAG, String.format("Will add user(%s) into current call", msg.getSenderId()));
                    currentCall.requestCallUser(Long.valueOf(msg.getSenderId()));
                }
            } else {
                if(currentCall.isUserInCallList(Long.valueOf(msg.getSenderId()))) {
                    TZLog.i(TAG, String.format("The user(%s) is in the call already", msg.getSenderId()));
                } else {
                    resolveCallConflict(currentCall, msg);
                }
            }
            return true;
        } else {
            if (currentCall.isUserInCallList(Long.valueOf(msg.getSenderId()))) {
                TZLog.i(TAG, String.format("User(%s) alerady in the call", msg.getSenderId()));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the call that is still ringing out absorbs the invitation. One-to-one
     * meets one-to-one: with a pending command the smaller id yields, so sender 100 against own id
     * 200 resolves the conflict, while sender 300 is requested into the call. Without a command,
     * only the same peer resolves the conflict. A group call absorbs invited one-to-one callers,
     * and a one-to-one call absorbs a group invitation from an invited user or its peer. A group
     * call meeting a group invitation returns false.
     */
    public final boolean handleIncomingCallWhileCalling(DTCall currentCall,
                                                    DTCallSignalMessage msg) {
        CallingCommand callCmd;
        TZLog.i(TAG, String.format("DTCallManager: receive another incoming call when calling user(%s)", currentCall.getPeerId()));
        if (!currentCall.isGroupCall2() && !msg.isGroupCallInvitation()) {
            TZLog.i(TAG, String.format("DTCallManager: current call is 1-1 call, receive 1-1 call form user(%s)", msg.getSenderId()));
            callCmd = currentCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCmd != null) {
                if (Long.valueOf(msg.getSenderId()) < Long.valueOf(AccountManager2.getInstance().getUserIdValue())) {
                    resolveCallConflict(currentCall, msg);
                } else {
                    currentCall.requestCallUser(Long.valueOf(msg.getSenderId()));
                }
                return true;
            } else {
                TZLog.e(TAG, "Calling command is null");
                if (currentCall.getPeerId().equals(msg.getSenderId())) {
                    resolveCallConflict(currentCall, msg);
                    return true;
                }
            }
        } else if (currentCall.isGroupCall2() && !msg.isGroupCallInvitation()) {
            callCmd = currentCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCmd != null) {
                currentCall.requestCallUser(Long.valueOf(msg.getSenderId()));
                return true;
            } else {
                TZLog.e(TAG, "Call command is null");
            }
        } else if (!currentCall.isGroupCall2() && msg.isGroupCallInvitation()) {
            callCmd = currentCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCmd != null) {
                return true;
            }

            if (currentCall.getPeerId().equals(msg.getSenderId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks how a parked second call is offered. A current call still CALLING gets the ignore or
     * end-and-answer screen. For a connected call, PGS, inbound and PSTN-related cases get the
     * same choice, and group invitations to the same group merge or decline by size and owner.
     * One-to-one callers merge, get an add-to-call option or get the basic choice. In any other
     * state nothing is shown and the call stays parked.
     */
    public final void handleIncomingCallWhileInCall(DTCallSignalMessage incomingMsg) {
        TZLog.d(TAG, "handleIncomingCallWhileInCall senderId = " + incomingMsg.getSenderId() + " sessionId = " + incomingMsg.getSessionId() + " fromPgs = " + incomingMsg.isFromPgs());
        DTCall curCall = getCurrentCall();
        if (curCall.getCallState() == DTCall.CallState.CALLING) {
            startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER_CALLING);
        } else if (curCall.isCallConnected()) {
            if (incomingMsg.isFromPgs()) {
                startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
            } else if (curCall.isInboundCall()) {
                startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
            } else if (curCall.isFreeCallViaPstn() || incomingMsg.isPstnChangeToFreecall()) {
                //freecall via pstn and there's a new incoming pstn freecall. let user to choose.
                startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
            } else if(incomingMsg.isGroupCallInvitation()) {
                if(Long.valueOf(curCall.getPeerId()).longValue() == incomingMsg.getGroupId()) {
                    // The limit is checked as fewer than 8 participants: 7 merges at once, while 8
                    // or more declines unless the current call is incoming and the sender is its
                    // session owner.
                    if(curCall.getParticipantCount() < 8) {
                        mergeIncomingCall();
                    } else {
                        if(curCall.isOutgoingCall() || !curCall.getSessionOwnerId().equals(incomingMsg.getSenderId())){
                            declineCall(incomingMsg);
                            setIncomingCall(null);
                        } else {
                            mergeIncomingCall();
                        }
                    }
                } else {
                    startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                }
            } else {
                TZLog.d(TAG, String.format("Receive a 1-1 call"));
                if(curCall.isGroupCall2()) {
                    TZLog.d(TAG, "Current call is a group call");
                    // A group call below the limit merges its session owner directly. Other
                    // callers who belong to the group are offered add-to-group-call, and
                    // non-members get the basic choice. At 8 or more participants everyone gets
                    // the basic choice.
                    if(curCall.getParticipantCount() < 8) {
                        if(curCall.getSessionOwnerId().equals(incomingMsg.getSenderId())) {
                            mergeIncomingCall();
                        } else {
                            long groudId = curCall.getGroupId();
                            boolean isInGroup = ContactUtil.isMemberOf(Long.valueOf(incomingMsg.getSenderId()), groudId);
                            if(isInGroup) {
                                startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ADDTOGROUPCALL_ENDANDANSWER);
                            } else {
                                startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                            }
                        }
                    } else {
                        startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                    }
                } else {
                    if (curCall.getPeerId().equals(incomingMsg.getSenderId())) {
                        mergeIncomingCall();
                    } else {
                        startNewIncomingCallActivity(NewIncomingCallActivity.NewIncomingCallUIType.IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER);
                    }
                }
            }
        }
    }
}
