/*
 * Drives one outgoing phone call placed over the internet through the current pgs, and mirrors its
 * progress onto a DTCall. startCall creates the DTCall. A successful reply to the request moves
 * the state to waiting and arms a ringtone timer. A ring notification swaps that timer for a
 * two-minute result timer, and the call result then either connects the call, shows a wrong-number
 * or duplicate-country-code dialog, or falls back to a backup pgs. Each outcome is sent to the
 * server through onCallResult, and onCallStep hands an end message to the DTCall. The handlers
 * share the timers, the state and the quality report, and cleanUpCall sets the end state so that
 * later end notifications return early.
 */
package me.core.app.im.call;

import android.widget.Toast;

import app.stats.GaTracker;
import callrecording.CallRecordingControl;
import app.dialog.CallFailDialogUtil;
import me.core.app.im.datatype.DTPSTNEndCallReportCmd;
import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.support.CallSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultAckMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationAckMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.connect.ConnectPrefs;

/**
 * Fields and helpers used here but not declared, such as the state, transactionId, currentPgs,
 * phoneNumberInfo, ringTimer and notConnectedRecorder, are inherited from PSTNCallBase.
 */
public class InternetPstnCall extends PSTNCallBase {

    /**
     * The call type is tagged right after the base constructor runs, so it is set before any other
     * method sees the object.
     */
    public InternetPstnCall(ContactListItemModel peerInfo, String number) {
        super(peerInfo, number);
        setCallType(PSTNCallType.INTERNET_CALL);
    }

    /**
     * Created in startCall. Most handlers call it without a null check, so startCall must run
     * before ring or result messages arrive; only onRequestResponseMessage and onCallStep check it
     * for null.
     */
    public DTCall dtCall;
    /**
     * Taken from a successful request reply and passed on to
     * DTCall.handlePstnCallRequestSuccessful.
     */
    public long pacUserId;
    /**
     * Receives the reason code from cleanUpCall; it may stay null, and cleanUpCall then skips it.
     */
    public PstnCallStateListener callListener;
    /**
     * Armed after a successful request reply and cancelled by the ring notification or the result.
     * Firing means that neither arrived in time.
     */
    public DTTimer ringtoneTimer;
    /**
     * Built only when a call result reports success, which lets isConnected tell a connected
     * result apart from an exhausted failure.
     */
    public PstnCallQualityReport mediaSession;
    /**
     * Armed by the ring notification; firing reports status 9997 and ends the call with step 0.
     */
    public DTTimer callResultTimer;
    /**
     * Wall-clock milliseconds set by markStartTime. While it is still 0, the elapsed check in
     * handleEndCallNotification is always over 10 seconds.
     */
    public long startTime = 0L;

    public DTCall getDtCall() {
        return dtCall;
    }

    public long getPacUserId() {
        return pacUserId;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Handles an end notification for the given DTCall. It stops the 20-second ring timer, reports
     * an end status unless the call has already ended, tries a failure dialog for calls that never
     * connected, and finishes with cleanUpCall.
     */
    public void handleEndCallNotification(DTCall postCall) {
        if (ringTimer !=null) {
            ringTimer.stop();
        }
        // Ringing followed by an end with no result counts as one not-connected attempt for this
        // number.
        if (getState() == PSTNCallState.PSTN_CALL_GET_RINGTONE) {
            recordNotConnectedTimes();
        }
        TZLog.i("PSTNCall", "handleEndCallNotificaiton pstnCallState=" + getState());
        // An ended call has already been reported and cleaned up, so returning here keeps the
        // report and the listener callback from repeating.
        if (getState() == PSTNCallState.PSTN_CALL_END) {
            return;
        }
        // Still waiting or ringing means no result came in, which is reported as 9996. In any
        // other state, 9995 is sent only when eventIds has entries.
        if (getState() == PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE
                || getState() == PSTNCallState.PSTN_CALL_GET_RINGTONE) {
            onCallResult(9996);
        } else {
            if (eventIds.size() > 0) {
                onCallResult(9995);
            }
        }
        if (!isConnected()) {
            // Example: startTime 1000 and a current time of 16000 give 15000 ms, which is over
            // 10000, so the dialog is tried. An end after 4000 ms shows nothing.
            if (System.currentTimeMillis() - getStartTime() > 10000L) {
                // onRinging runs only when showCallFailDialog returns false for the calling
                // number.
                if (!CallFailDialogUtil.showCallFailDialog(postCall.getCallingPhoneNumber())) {
                    onRinging();
                }
            }
        } else {
            // The first-success analytics event is sent only while the saved flag is unset, and
            // the flag is saved first.
            if (!SharedPreferencesUtil.isRecordedFirstStartPstnCall()) {
                SharedPreferencesUtil.saveRecordedFirstStartPstnCall();
                GaTracker.getInstance().sendRoutedEvent("user_first_login",
                        "first_pstn_call_success", null, 0L);
            }
        }
        // Reason 0 goes to the listener. cleanUpCall also cancels the ringtone and result timers.
        cleanUpCall(0);
        TZLog.i("PSTNCall", "stop dial ring counter timer");
    }

    /**
     * 获取通话结果超时，需要提示用户通话失败
     */
    public final void handleCallResultTimeout() {
        TZLog.e("PSTNCall", "handleGetCallResultTimeout transactionId=" + transactionId
                + " callingPhoneNumber=" + continueApply
                + " pgsUserId=" + currentPgs.agentId
                + " reamianPgsCount=" + applyCallerIdFor.pgsList.size()
                + " callState=" + getState());
        GaTracker.getInstance().sendEvent("pstn_call",
                "pstn_call_result_timeout", null, 0L);
        // The timer that just fired is stopped and dropped, then 9997 is reported, and step 0
        // gives the DTCall the generic end message.
        cancelCallResultTimer();
        onCallResult(9997);
        onCallStep(0);
    }

    /**
     * Static entry used by the result timer's listener; it only forwards to the instance method.
     */
    public static void onCallResultTimeout(InternetPstnCall pstnCall) {
        pstnCall.handleCallResultTimeout();
    }

    /**
     * Processes the pgs's final result. A result from another pgs is dropped with both timers
     * still running. A result in an unexpected state is dropped only after both timers are
     * cancelled.
     */
    public void handlePstnCallResult(DtPstnCallResultMessage pstnCallResultMessage) {
        if (ringTimer !=null) {
            ringTimer.stop();
        }
        TZLog.i("PSTNCall", "handlePstnCallResultMessage " + pstnCallResultMessage.toString() + " currentState=" + getState());
        Preconditions.checkNotNull("currentPgs not null", currentPgs);
        if (currentPgs == null) {
            TZLog.e("PSTNCall", "handlePstnCallResultMessage currentPgs is null");
            return;
        }

        // agentId is a string while the message holds a number, so the number is compared as its
        // decimal text: 1001 matches "1001" but not "01001".
        if (!currentPgs.agentId.equals(String.valueOf(pstnCallResultMessage.getPgsUserId()))) {
            TZLog.e("PSTNCall", "current pgsUserId=" + currentPgs.agentId
                    + " is not equal pgsUserId of msg=" + pstnCallResultMessage.getPgsUserId());
            return;
        }

        // Both timers are cancelled before the state check, so even a rejected late result stops
        // the timeouts.
        cancelRingtoneTimer();
        cancelCallResultTimer();

        if (getState() != PSTNCallState.PSTN_CALL_GET_RINGTONE
                && getState() != PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE) {
            TZLog.e("PSTNCall", "handlePstnCallResultMessage currentState=" + getState() + " is not correct");
            return;
        }

        Preconditions.checkNotNull("mCurrentPgs is null", currentPgs);
        if (currentPgs == null) {
            TZLog.e("PSTNCall", "handlePstnCallResultMessage currentPgs object is null");
            return;
        }

        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_result",
                pstnCallResultMessage.getErrorCode() + "-" + pstnCallResultMessage.getSipErrorCode(), 0L);

        // Error code 0 means success. Any other code counts a not-connected attempt and goes
        // through the dialog and backup logic.
        if (pstnCallResultMessage.getErrorCode() == 0) {
            setState(PSTNCallState.PSTN_CALL_GET_RESULT);
            //通话成功
            mediaSession = new PstnCallQualityReport();
            mediaSession.setEdge(pstnCallResultMessage.getEdgeServerAddress());
            mediaSession.setMediaAddress(pstnCallResultMessage.getMediaServerAddress());
            mediaSession.setPgs(pstnCallResultMessage.getPgsName());
            mediaSession.setCodec(pstnCallResultMessage.getSipCodecName());
            mediaSession.setProviderId((int) pstnCallResultMessage.getVoipProviderId());
            mediaSession.setTransactionId(transactionId);
            mediaSession.setPhoneNumber(continueApply);
            mediaSession.setAudioMethodMode(TpClient.getAudioMethodMode());

            // Without an earlier ring the ring codec was never applied, so the expected codec is
            // set here before the connection is handled.
            if (!pstnCallResultMessage.isHasRingtone()) {
                dtCall.handlePstnRingCodec( pstnCallResultMessage.getExpectedCodec());
            }

            mediaSession.setForceUseTcp(dtCall.isForceTcp());
            mediaSession.setCallStatus(rateLevelCount);
            mediaSession.setRateLevelId(rateLevelId);

            // Recording is started before the DTCall is told about the connection, and the ack
            // goes back to the result's sender after both.
            CallRecordingControl.sendStartRecordMessageOnConnect(dtCall);
            dtCall.handlePstnCallConnected(pstnCallResultMessage.getExpectedCodec());
            sendCallResultAck(pstnCallResultMessage.getSenderId(), pstnCallResultMessage.getSessionId());

            CallSessionInfo sessionInfo = new CallSessionInfo(currentPgs,
                    pstnCallResultMessage.getSipCodec(), continueApply, mediaSession);
            PSTNCallManager.getInstance().setLastCallData(sessionInfo);

            GaTracker.getInstance().sendEvent("pstn_call",
                    "connected", null, 0L);

            TZLog.i("PSTNCall", "current phone number：" + phoneNumberInfo.fullNumber + " has been connected，invalid un connected records of this phone number");
            // Once connected, both kinds of not-connected records for this full number are marked
            // invalid; the log then prints the counts that remain.
            notConnectedRecorder.makeNotConnectedAfterRing20SecondsTimesRecordInvalid(phoneNumberInfo.fullNumber);
            notConnectedRecorder.makeNotConnectedTimesRecordInvalid(phoneNumberInfo.fullNumber);
            TZLog.i("PSTNCall", "current phone number：" + phoneNumberInfo.fullNumber + " connected，after invalid record，now the not connected record is： " + (notConnectedRecorder.getCurrentNotConnectedRecordTimes(phoneNumberInfo.fullNumber)) + " ring for 20 seconds without connected： " + notConnectedRecorder.getCurrentNotConnectedAfterRing20SecondsRecordTimes(phoneNumberInfo.fullNumber));
        } else {
            recordNotConnectedTimes();
            String errorReason = "errorCode_" + pstnCallResultMessage.getErrorCode() +
                    "#sipErrorCode_" +pstnCallResultMessage.getSipErrorCode();
            GaTracker.getInstance().sendEvent("pstn_call",
                    "connected_failed",
                    errorReason, 0L);
            TZLog.e("PSTNCall", "Get pstn call result errorCode=" + pstnCallResultMessage.getErrorCode() +
                    " sipStatusCode=" + pstnCallResultMessage.getSipStatusCode() +
                    " sipErrorCode " + pstnCallResultMessage.getSipErrorCode());
            boolean needShowDuplicateCC = false;
            // The dialogs apply only to SIP errors that SipErrorCodes calls transient. Example: a
            // 500 on the primary pgs gives needShowDuplicateCC false, while a 500 on a backup
            // gives true.
            if (SipErrorCodes.isTransientSipError(pstnCallResultMessage.getSipErrorCode())) {
                needShowDuplicateCC = (pstnCallResultMessage.getSipErrorCode() == 404
                        || pstnCallResultMessage.getSipErrorCode() == 484
                        || (pstnCallResultMessage.getSipErrorCode() == 500
                        && !isPrimaryPgs()));
                TZLog.i("PSTNCall", "handlePstnCallResultMessage sipErrorCode = " + pstnCallResultMessage.getSipErrorCode() +
                        " isPrimaryPgs " + isPrimaryPgs() +
                        " needShowDuplicateCC = " + needShowDuplicateCC);
                // With a duplicated country code, a 404, a 484 or a backup-pgs 500 shows that
                // dialog and stops; other codes fall to the backup path. Without one, only 404 and
                // 484 show the wrong-number dialog, and a 500 falls through.
                if (hasDuplicateCountryCode()) {
                    if (needShowDuplicateCC) {
                        setState(PSTNCallState.PSTN_CALL_GET_RESULT);
                        onCallResult(offsetReasonCode(pstnCallResultMessage.getMsgType(), pstnCallResultMessage.getErrorCode()));
                        showDuplicateCountryCodeDialog();
                        onCallStep(0);
                        return;
                    }
                } else {
                    if (pstnCallResultMessage.getSipErrorCode() == 404 ||
                            pstnCallResultMessage.getSipErrorCode() == 484) {
                        setState(PSTNCallState.PSTN_CALL_GET_RESULT);
                        onCallResult(offsetReasonCode(pstnCallResultMessage.getMsgType(), pstnCallResultMessage.getErrorCode()));
                        showWrongNumberDialog();
                        onCallStep(0);
                        return;
                    }
                }
            }

            // When tryBackupPgs returns true, the DTCall is told to switch and nothing is reported
            // or ended yet.
            if (tryBackupPgs()) {
                //通话失败，尝试备份pgs成功
                if (dtCall != null) {
                    dtCall.handleSwitchToBackupPgs();
                }
            } else {
                //通话失败，备份pgs已经全部尝试完毕
                setState(PSTNCallState.PSTN_CALL_GET_RESULT);
                // With session id 0 the result is reported and the call ends with step 0.
                if (pstnCallResultMessage.getSessionId() > 0) {
                    // A zero SIP status reports the result, ends with step 0 and calls onRinging.
                    // A non-zero status passes the status, reason and SIP error codes to
                    // endCallAndShowDialog instead.
                    if (pstnCallResultMessage.getSipStatusCode() == 0) {
                        onCallResult(offsetReasonCode(pstnCallResultMessage.getMsgType(), pstnCallResultMessage.getErrorCode()));
                        onCallStep(0);
                        onRinging();
                    } else {

                        int reasonCode = pstnCallResultMessage.getErrorCode();
                        int sipErrCode = pstnCallResultMessage.getSipErrorCode();
                        TZLog.i("PSTNCall", " handlePstnCallEndMessage reasonCode:" + reasonCode + " sipErrorCode" + sipErrCode);

                        onCallResult(offsetReasonCode(pstnCallResultMessage.getMsgType(), pstnCallResultMessage.getErrorCode()));
                        endCallAndShowDialog(continueApply, pstnCallResultMessage.getSipStatusCode(), reasonCode, sipErrCode);
                    }

                } else {
                    TZLog.e("PSTNCall", "pgs session id is 0");
                    onCallResult(offsetReasonCode(pstnCallResultMessage.getMsgType(), pstnCallResultMessage.getErrorCode()));
                    onCallStep(0);
                }
            }
        }
        TZLog.i("PSTNCall", "stop dial ring counter timer");
    }

    /**
     * Adds one to the not-connected count for the full number. It is called on failed results and
     * when a ringing call ends.
     */
    public final void recordNotConnectedTimes() {
        notConnectedRecorder.recordNotConnectedTimesPlusOne(phoneNumberInfo.fullNumber);
    }

    /**
     * Handles the pgs's ring notification. With a session id above 0, it applies the ring codec,
     * acks the message, moves to ringing and replaces the ringtone timeout with the result
     * timeout; a session id of 0 ends the call with step 0. The 20-second ring timer starts in
     * both cases.
     */
    public void handleRingNotification(DtPstnCallRingNotificationMessage pstnCallRingNotification) {
        TZLog.i("PSTNCall", "handlePstnCallRingNotificaitonMessage " + pstnCallRingNotification.toString());
        Preconditions.checkNotNull("currentPgs not null", currentPgs);
        if (currentPgs == null) {
            TZLog.e("PSTNCall", "handlePstnCallRingNotificaitonMessage currentPgs is null");
            return;
        }

        GaTracker.getInstance().sendEvent("pstn_call",
                "pstn_receive_ringtone", null, 0L);

        // The ringtone timeout is cancelled even for a session id of 0, so that path leaves no
        // timer running except the ring timer.
        cancelRingtoneTimer();
        if (pstnCallRingNotification.getSessionId() > 0) {

            dtCall.handlePstnRingCodec(pstnCallRingNotification.getExpectedCodec());
            sendRingNotificationAck(pstnCallRingNotification.getSenderId(), pstnCallRingNotification.getSessionId());
            setState(PSTNCallState.PSTN_CALL_GET_RINGTONE);

            startCallResultTimer();
        } else {
            TZLog.e("PSTNCall", "handlePstnCallRingNotificaitonMessage pac sessionId = 0  transactionId=" + transactionId);
            onCallStep(0);
        }

        TZLog.i("PSTNCall", "start ring for 20s timer");
        // onTimer acts only while the state is still ringing, and the result and end handlers stop
        // this timer, so an answer within 20 seconds records nothing.
        ringTimer = new DTTimer(20 * 1000, false, new DTTimer.TimerListener() {

            @Override
            public void onTimer(DTTimer timer) {

                if (getState() == PSTNCallState.PSTN_CALL_GET_RINGTONE) {

                    //ring for 20s and not be connect
                    notConnectedRecorder.recordNotConnectedAfterRing20SecondsTimesPlusOne(phoneNumberInfo.fullNumber);
                    TZLog.i("PSTNCall", "Now the number of times that the ring has not been turned on after 20 seconds：" + (notConnectedRecorder.getCurrentNotConnectedAfterRing20SecondsRecordTimes(phoneNumberInfo.fullNumber)));
                    // Example: the first 20-second miss for a number makes the count 1 and shows
                    // the toast, the second makes it 2 and shows the same toast, and from the
                    // third on only a log line is written.
                    if (notConnectedRecorder.getCurrentNotConnectedAfterRing20SecondsRecordTimes(phoneNumberInfo.fullNumber) == 1) {
                        TZLog.i("PSTNCall", "first ring for 20 seconds and not connected");
                        Toast.makeText(DTApplication.getInstance(), R.string.he_may_not_be_near_the_phone_or_the_phone_is_muted, Toast.LENGTH_LONG).show();
                        return;
                    } else if (notConnectedRecorder.getCurrentNotConnectedAfterRing20SecondsRecordTimes(phoneNumberInfo.fullNumber) == 2) {
                        TZLog.i("PSTNCall", "second ring for 20 seconds and not connected");
                        Toast.makeText(DTApplication.getInstance(), R.string.he_may_not_be_near_the_phone_or_the_phone_is_muted,Toast.LENGTH_LONG).show();
                        return;
                    } else if (notConnectedRecorder.getCurrentNotConnectedAfterRing20SecondsRecordTimes(phoneNumberInfo.fullNumber) >= 3) {
                        TZLog.i("PSTNCall", "third and later ring for 20 seconds and not connected");
                    }
                }
            }
        });
        ringTimer.start();
    }

    /**
     * 响铃超时，需要提示用户无法接通
     */
    public final void handleRingtoneTimeout() {
        // Runs when neither ring nor result arrived within the timeout set after the request
        // success. It shows the failure dialog with code 9998 and SIP code -1, reports 9998, and
        // ends with step 0.
        GaTracker.getInstance().sendEvent("pstn_call",
                "pstn_ringtone_timeout", null, 0L);
        cancelRingtoneTimer();
        TZLog.e("PSTNCall", "handlePstnCallRingtoneTimeout transactionId=" + transactionId);
        showCallFailedDialog(continueApply, 9998, -1);
        onCallResult(9998);
        onCallStep(0);
    }

    /**
     * Static entry used by the ringtone timer's listener; it only forwards to the instance method.
     */
    public static void onRingtoneTimeout(InternetPstnCall pstnCall) {
        pstnCall.handleRingtoneTimeout();
    }

    /**
     * Connected means a successful result was received. A failure that exhausted all backups also
     * sets this state, so the quality report, created only on success, is checked too.
     */
    public boolean isConnected() {
        return getState() == PSTNCallState.PSTN_CALL_GET_RESULT && mediaSession != null;
    }

    /**
     * Plays the bundled busy tone; onCallStep calls it for step 7.
     */
    public final void playCallBusySound() {
        TZLog.d("PSTNCall", "PstnCall playCallBusySound create MediaPlayer");
        DTAudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), R.raw.ctbusy);
    }

    /**
     * Resets the state to init and reruns only the base start. The existing DTCall and startTime
     * are therefore kept, and no new DTCall is created.
     */
    public boolean redial() {
        setState(PSTNCallState.PSTN_CALL_INIT);
        boolean started = super.startCall();
        if (!started) {
            return false;
        }
        TZLog.i("PSTNCall", "redial started = " + started);
        return true;
    }

    /**
     * Acknowledges a call result. The sender is the own user id, and the conversation user is the
     * id passed in, which handlePstnCallResult takes from the result's sender; the ack also
     * carries a fresh message id plus the session and transaction ids. The sent message is
     * appended to the most recent CallSupport item when one exists.
     */
    public final void sendCallResultAck(String mPacUserId, long sessionId) {
        DtPstnCallResultAckMessage msg = new DtPstnCallResultAckMessage();
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(mPacUserId);
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setGroupChat(false);
        msg.setSessionId(sessionId);
        msg.setTransactionId(transactionId);
        TpClient.getInstance().sendMessage(msg);

        TZLog.i("PSTNCall", "sendCallResultAckMessage " + msg.toString());

        CallSupport recentSupport = (CallSupport) SupportManager.getInstance().getRecentItem(CallSupport.class);
        if (null != recentSupport) {
            recentSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setSessionId(sessionId).setTransactionId(this.transactionId));
        }
    }

    /**
     * Handles the pgs's reply to the call request. A reply from any sender other than currentPgs
     * is ignored without stopping the request timer. Otherwise the timer is stopped and, only in
     * the request state, the error code decides the next step.
     */
    @Override
    public void onRequestResponseMessage(DtPstnCallRequestResponseMessage msg) {
        TZLog.i("PSTNCall", "handlePstnCallRequestMessage errorCode=" + msg.getErrorCode() + " pacUserId=" + msg.getPacUserId() + " transactionId=" + transactionId);

        Preconditions.checkNotNull("currentPgs not null", currentPgs);
        if (!msg.getSenderId().equals(currentPgs.agentId)) {
            TZLog.e("PSTNCall", "handlePstnCallRequestMessage receive the msg from pgs=" + msg.getSenderId()
                    + " currentPgsUserId=" + currentPgs.agentId);
            return;
        }

        // The analytics event name separates replies from the primary pgs and from a backup pgs.
        if (isPrimaryPgs()) {
            GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_request_message_primary_result",
                    msg.getErrorCode() + "", 0L);
        } else {
            GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_request_message_backup_result",
                    msg.getErrorCode() + "", 0L);
        }
        stopRequestTimer();
        if (getState() == PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS) {

            Preconditions.checkState(" current pstn state " + getState() + " != " + PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS,
                    getState() == PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);

            if (msg.getErrorCode() == 0) {

                long pacUserId = msg.getPacUserId();
                setPacUserId(pacUserId);

                if (dtCall != null) {
                    // The ringtone timeout depends on the sip provider count: one provider waits
                    // 90000 ms, two or more wait 100000 ms, and an empty list ends the call with
                    // step 0.
                    if (currentPgs.sipProviderList.size() == 1) {
                        dtCall.setTransactionId(transactionId);
                        dtCall.handlePstnCallRequestSuccessful(pacUserId);
                        startRingtoneTimer(90 * 1000);
                        setState(PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE);
                    } else if (currentPgs.sipProviderList.size() >= 2) {
                        dtCall.setTransactionId(transactionId);
                        dtCall.handlePstnCallRequestSuccessful(pacUserId);
                        startRingtoneTimer(100 * 1000);
                        setState(PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE);
                    } else {
                        TZLog.e("PSTNCall", "handlePstnCallRequestMessage empty pgs list");
                        TZLog.e("PSTNCall", "handlePstnCallRequestMessage session not started");
                        onCallStep(0);
                    }
                } else {
                    TZLog.e("PSTNCall", "handlePstnCallRequestMessage dtCall object is null");
                    TZLog.e("PSTNCall", "handlePstnCallRequestMessage session not started");
                    onCallStep(0);
                }
            } else if (msg.getErrorCode() == 8197) {

                // Code 8197 is only logged: the state stays in the request state, and the request
                // timer was already stopped above.
                TZLog.i("PSTNCall", "handlePstnCallRequestMessage duplicate request client ignore it");
            } else if (msg.getErrorCode() == 8196) {
                // Code 8196 shows the balance dialog and ends with step 0, without trying a backup
                // pgs.
                showBalanceNotEnoughDialog();
                TZLog.e("PSTNCall", "handlePstnCallRequestMessage balance is not enough");
                onCallStep(0);
            } else {
                // Other codes try a backup pgs first. When none is left, the result is reported;
                // 9999 or -2 show the no-balance dialog and other codes the failure dialog, and
                // step 3 gives the call-failed message.
                if (!tryBackupPgs()) {
                    onCallResult(offsetReasonCode(msg.getMsgType(), msg.getErrorCode()));
                    if (msg.getErrorCode() == 9999
                            || msg.getErrorCode() == -2) {
                        showNoBalanceDialog();
                    } else {
                        showCallFailedDialog(continueApply, msg.getErrorCode(), -1);
                    }
                    onCallStep(3);
                }
            }
        }
    }

    /**
     * Built the same way as sendCallResultAck, but the CallSupport entry takes only the
     * transaction id read back from the message, with no session id.
     */
    public final void sendRingNotificationAck(String mPacUserId, long sessionId) {
        DtPstnCallRingNotificationAckMessage msg = new DtPstnCallRingNotificationAckMessage();
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setConversationUserId(mPacUserId);
        msg.setGroupChat(false);
        msg.setSessionId(sessionId);
        msg.setTransactionId(transactionId);

        TpClient.getInstance().sendMessage(msg);
        TZLog.i("PSTNCall", "sendRingNotificationAckMessage msg=" + msg.toString());

        CallSupport recentSupport = (CallSupport) SupportManager.getInstance().getRecentItem(CallSupport.class);
        if (null != recentSupport) {
            recentSupport.addArrayMsgSequence(new CallSupport.ArrayMsgSequence(msg).setTransactionId(msg.getTransactionId()));
        }
    }

    public void setDtCall(DTCall dtCall) {
        this.dtCall = dtCall;
    }

    public void setCallListener(PstnCallStateListener callListener) {
        this.callListener = callListener;
    }

    public void setPacUserId(long pacUserId) {
        this.pacUserId = pacUserId;
    }

    /**
     * Called by startCall after notifyCalling; startTime feeds the 10-second check in
     * handleEndCallNotification.
     */
    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Sends the end status to the server, keyed by the call id as the command cookie, along with
     * the transaction id, continueApply as the target number and the event JSON from toEventJson.
     */
    @Override
    public void onCallResult(int endStatusCode) {
        DTPSTNEndCallReportCmd cmd = new DTPSTNEndCallReportCmd();
        cmd.setCommandCookie(getCallId());
        cmd.transactionId = transactionId;
        cmd.statusCode = endStatusCode;
        cmd.targetPhoneNumber = continueApply;
        cmd.clientReportDetail = toEventJson();

        TpClient.getInstance().reportPstnCallEndStatusCode(cmd);
        TZLog.d("PSTNCall", "reportEndCallStatusCode " + cmd.toString());
    }

    /**
     * Base cleanup runs first, then the end state is set, both timers are cancelled and the
     * listener is told. The end state makes later end notifications return early.
     */
    @Override
    public void cleanUpCall(int reason) {
        super.cleanUpCall(reason);
        setState(PSTNCallState.PSTN_CALL_END);
        cancelRingtoneTimer();
        cancelCallResultTimer();
        if (callListener != null) {
            callListener.onCallStateChanged(reason);
        }
    }

    /**
     * Builds the request sent to the pgs from the caller id, the preferred id, the connected edge
     * server, the target number, the caller number and a pgId from RateManager.
     */
    @Override
    public DTPstnCallRequestCmd createRequestCmd() {
        DTPstnCallRequestCmd cmd = new DTPstnCallRequestCmd();
        cmd.setCommandCookie(callId);
        cmd.callerId = DtAppInfo.getInstance().getUserIdLong();
        cmd.preferredPid = preferredId;
        int connectedESId = ConnectPrefs.INSTANCE.getConnectedServerEdgeId();
        // The low 16 bits give the edge id and the next 16 give the cloud id. Example: 0x00030005
        // gives callerESId 5 and callerESCloudId 3.
        cmd.callerESId = connectedESId & 0xFFFF;
        cmd.callerESCloudId = (connectedESId >> 16) & 0xFFFF;
        cmd.callType = 2;
        cmd.targetPhoneNumber = phoneNumberInfo;
        TZLog.i("PSTNCall", "createPstnCallRequestCmd is " + phoneNumberInfo.fullNumber + " getcallerid is  " + getCallerIdDigits());

        cmd.isAnonymousCall = 0;
        TZLog.i("PSTNCall", "isAnonymousCall value:" + cmd.isAnonymousCall);

        // The caller number is set only when the formatted digits parse; otherwise the field keeps
        // its default.
        String callerIdDigits = createFormattedCallerNumber();
        PstnPhoneNumber phoneNumber = parsePhoneNumber(callerIdDigits);
        if (null != phoneNumber){
            cmd.callerPhoneNumber = phoneNumber;
        }

        // The own number is set only around the pgId lookup and cleared to null right after it.
        RateManager.setOwnPhoneNumber(callerIdDigits);
        int pgId = RateManager.getPgIdForPhoneNumber(phoneNumberInfo.fullNumber);
        RateManager.setOwnPhoneNumber(null);

        // pgId and fromCountryCode 86 are written only for a positive pgId; for 0 or less both
        // keep their defaults.
        if (pgId > 0) {
            cmd.pgId = pgId;
            cmd.fromCountryCode = 86;
        }

        TZLog.i("PSTNCall", "createPstnCallRequestCmd pgId = " + pgId);
        return cmd;
    }

    /**
     * Runs the base start first; when it returns false, no DTCall is created and the start time
     * stays unset.
     */
    @Override
    public boolean startCall() {
        TZLog.i("PSTNCall", "start internet call " + callId);
        boolean isStarted = super.startCall();
        if (!isStarted) {
            return false;
        }

        // The DTCall must exist before its number, contact and caller id are set and notifyCalling
        // runs; markStartTime comes last.
        setDtCall(createDTCall());

        dtCall.setCallingPhoneNumber(continueApply);
        dtCall.setContactModel(contactItem);
        dtCall.getCallRecord().setToPrivatePhoneNumber(getCallerIdDigits());
        dtCall.notifyCalling();
        markStartTime();
        return true;
    }

    /**
     * Conference calls pass the DTMF pattern and caller id to the CallManager; other calls use the
     * plain PSTN start.
     */
    public DTCall createDTCall() {
        TZLog.i("PSTNCall", "PSTNCall::createDTCallObject");
        if (isConferenceCall()) {
            return CallManager.getInstance().startPstnCallForConference(getDtmfPattern(), getCallerId());
        } else {
            return CallManager.getInstance().startPstnCall();
        }
    }

    public PstnCallQualityReport getMediaSession() {
        return mediaSession;
    }

    /**
     * Cancelling first leaves at most one pending result timer. 2 * 60 * 1000 = 120000 ms, and
     * firing calls handleCallResultTimeout once.
     */
    public final void startCallResultTimer() {
        cancelCallResultTimer();
        callResultTimer = new DTTimer(2 * 60 * 1000, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                onCallResultTimeout(InternetPstnCall.this);
            }
        });
        callResultTimer.start();
    }

    public final void cancelCallResultTimer() {
        if (callResultTimer != null) {
            callResultTimer.stop();
            callResultTimer = null;
        }
    }

    /**
     * 3 maps to call_failed, 4 to call_busy, and every other step, including 0 and 7, to
     * call_msg_end.
     */
    public final String getEndCallMessage(int callResult) {
        String endCallMsg = null;
        if (callResult == 3) {
            endCallMsg = DTApplication.getInstance().getResources().getString(R.string.call_failed);
        } else if (callResult == 4) {
            endCallMsg = DTApplication.getInstance().getResources().getString(R.string.call_busy);
        } else {
            endCallMsg = DTApplication.getInstance().getResources().getString(R.string.call_msg_end);
        }
        return endCallMsg;
    }

    /**
     * Stops the timer and drops the reference, so repeated calls from the handlers and cleanUpCall
     * do nothing once it is gone.
     */
    public final void cancelRingtoneTimer() {
        if (ringtoneTimer != null) {
            ringtoneTimer.stop();
            ringtoneTimer = null;
        }
    }

    /**
     * Replaces any pending ringtone timer with a single-shot one that calls onRingtoneTimeout.
     */
    public final void startRingtoneTimer(long timeInterval) {
        cancelRingtoneTimer();
        TZLog.i("PSTNCall", "createPstnCallRingtoneTimer timeInterval=" + timeInterval + " transactionId=" + transactionId);
        ringtoneTimer = new DTTimer(timeInterval, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                onRingtoneTimeout(InternetPstnCall.this);
            }
        });
        ringtoneTimer.start();
    }

    /**
     * Step 7 plays the busy tone before the message. With a null dtCall, only the log and the
     * sound happen.
     */
    @Override
    public void onCallStep(int step) {
        TZLog.i("PSTNCall", "endPSTNCall errorCode=" + step + " pstnCallState=" + getState());
        if (step == 7) {
            playCallBusySound();
        }
        if (dtCall != null) {
            String msg = getEndCallMessage(step);
            dtCall.handlePstnCallEnded(msg);
        }
    }
}
