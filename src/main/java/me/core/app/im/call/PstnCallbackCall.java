/*
 * A PSTN call of callback type. It asks a PGS to connect the callee with a callback number built
 * from account data, and guards the wait with a 10-second timeout. On a success reply it marks the
 * account as in call for 20 seconds, tells the listener, and cleans up locally. A balance error
 * shows a dialog and ends the call. Other errors try a backup PGS first, then report the failure
 * and end the call. Every ending runs through onCallStep, which cleans up and fires onEnded.
 */
package me.core.app.im.call;

import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.connect.ConnectPrefs;

public class PstnCallbackCall extends PSTNCallBase {
    private static final String TAG = "PSTNCallbackCall";
    /**
     * Created by startCall once the base call starts, and cancelled by cleanUpCall.
     */
    public DTTimer timeoutTimer2;
    public CallbackListener listener;
    /**
     * Clears the in-call flag 20 s after a success. cleanUpCall does not cancel it, so it outlives
     * the call.
     */
    public DTTimer pgsTimer;
    /**
     * Used only when it equals the pending ad info or the adwords campaign string; see
     * createCallerPhoneNumber.
     */
    public String preferredNumber = null;

    public PstnCallbackCall(ContactListItemModel contact, String target, String preferredNumber) {
        super(contact, target);
        setCallType(PSTNCallType.CALLBACK_CALL);
        this.preferredNumber = preferredNumber;
    }

    /**
     * Replies from any sender other than the current PGS are dropped before the request timer is
     * stopped, so a late reply from an earlier PGS cannot cancel the pending request. Error 0
     * succeeds, and 8196 shows the balance dialog and ends with step 0. Any other code tries a
     * backup PGS and, only if that fails, reports the offset reason, shows the failure dialog and
     * ends with step 3.
     */
    @Override
    public void onRequestResponseMessage(DtPstnCallRequestResponseMessage msg) {
        TZLog.i(TAG, "handlePstnCallRequestMessage" + " errorCode=" + msg.getErrorCode() + " pacUserId=" + msg.getPacUserId() + " transactionId=" + transactionId);

        Preconditions.checkNotNull("currentPgs not null", currentPgs);

        String senderId = msg.getSenderId();
        if (!senderId.equals(currentPgs.agentId)) {
            TZLog.e(TAG, "handlePstnCallRequestMessage" + " receive the msg from pgs=" + senderId + " currentPgsUserId=" + currentPgs.agentId);
            return;
        }

        stopRequestTimer();
        // only in call requested state we handle reply message
        Preconditions.checkState(" current pstn state " + getState() + " != " + PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS, (getState() == PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS));

        if (msg.getErrorCode() == 0) {
            AccountManager2.getInstance().setInCall(true);
            startPgsTimer();
            if (listener != null) {
                listener.onSucceeded();
            }
            // Success ends the local side through cleanUpCall, not onCallStep. The listener
            // therefore receives onSucceeded but not onEnded on this path.
            cleanUpCall(0);
        } else if (msg.getErrorCode() == 8196) {
            showBalanceNotEnoughDialog();
            TZLog.e(TAG, "handlePstnCallRequestMessage" + " balance is not enough");
            onCallStep(0);
        } else {
            if (!tryBackupPgs()) {
                TZLog.e(TAG, "Try next pgs failed");
                onCallResult(offsetReasonCode(msg.getMsgType(), msg.getErrorCode()));
                showCallFailedDialog(continueApply, msg.getErrorCode(), -1);
                onCallStep(3);
            }
        }
    }

    /**
     * Runs the base cleanup, then cancels the timeout timer. pgsTimer is left running.
     */
    @Override
    public void cleanUpCall(int errorCode) {
        TZLog.d(TAG, "cleanUpCall errCode = " + errorCode);
        super.cleanUpCall(errorCode);
        destroyTimeoutTimer();
    }

    /**
     * Fills the request command, including edge ids, call type 5, target and caller numbers.
     * fromCountryCode and pgId are set only when the rate lookup yields a positive PG id;
     * otherwise they keep their defaults.
     */
    @Override
    public DTPstnCallRequestCmd createRequestCmd() {
        DTPstnCallRequestCmd pstnCallRequestCmd = new DTPstnCallRequestCmd();
        pstnCallRequestCmd.setCommandCookie(callId);
        pstnCallRequestCmd.callerId = AccountManager2.getInstance().getUserIdLong();
        pstnCallRequestCmd.preferredPid = preferredId;

        int nodeId = ConnectPrefs.INSTANCE.getConnectedServerEdgeId();
        // The edge id packs two 16-bit halves: 0x00030012 gives callerESId 18 and callerESCloudId
        // 3. The mask also drops sign bits that the right shift keeps.
        pstnCallRequestCmd.callerESId = nodeId & 0x0000FFFF;
        pstnCallRequestCmd.callerESCloudId = (nodeId >> 16) & 0x0000FFFF;

        // call type
        pstnCallRequestCmd.callType = 5;

        // target phone number
        pstnCallRequestCmd.targetPhoneNumber = phoneNumberInfo;

        // caller phone number
        PstnPhoneNumber callerPhoneNumber = createCallerPhoneNumber();
        TZLog.d(TAG, "createPstnCallRequestCmd callerPhoneNumber = " + callerPhoneNumber.toString());
        pstnCallRequestCmd.callerPhoneNumber = callerPhoneNumber;

        ///<get pg id for phone number
        RateManager.setOwnPhoneNumber(callerPhoneNumber.fullNumber);
        // RateManager's own number is set only around this lookup and cleared right after, so the
        // pair must stay together.
        int pgIdFromRate = RateManager.getPgIdForPhoneNumber(phoneNumberInfo.fullNumber);
        RateManager.setOwnPhoneNumber(null);
        TZLog.i(TAG, "createPstnCallRequestCmd pgId = " + pgIdFromRate);
        if (pgIdFromRate > 0) {
            pstnCallRequestCmd.fromCountryCode = 86;
            pstnCallRequestCmd.pgId = pgIdFromRate;
        }
        return pstnCallRequestCmd;
    }

    /**
     * Starts from the base message and adds the callback number, call type 5 and the callee as
     * destCode|remainNum. The target country code is derived from that string, with "" mapped to
     * 0. callbackPGId stays 0 unless the rate lookup returns a positive id.
     */
    @Override
    public DtPstnCallRequestMessage createRequestMessage(PGSInfo pgsInfo) {
        TZLog.d(TAG, "createPstnCallRequestMessage ");
        DtPstnCallRequestMessage msg = super.createRequestMessage(pgsInfo);
        msg.setCallbackPGId(0);
        PstnPhoneNumber callerPhoneNumber = createCallerPhoneNumber();
        String callBackNumber = callerPhoneNumber.fullNumber;
        msg.setCallbackNumber(callBackNumber);
        msg.setCallType(5);
        String calleeNumber = phoneNumberInfo.destCode + "|" + phoneNumberInfo.remainNum;
        msg.setCalleePhoneNumber(calleeNumber);
        String targetContryCode = DtUtil.getCountryCodeByPhoneNumber(calleeNumber);
        if ("".equals(targetContryCode)) {
            msg.setTargetContryCode(0);
        } else {
            // Integer.valueOf throws NumberFormatException if the derived code is not numeric.
            msg.setTargetContryCode(Integer.valueOf(targetContryCode));
        }
        TZLog.d(TAG, "targetCounry code = " + targetContryCode);
        /******** get pg id for phone number **********/
        RateManager.setOwnPhoneNumber(callerPhoneNumber.fullNumber);
        int pgIdFromRate = RateManager.getPgIdForPhoneNumber(phoneNumberInfo.fullNumber);
        RateManager.setOwnPhoneNumber(null);
        TZLog.i(TAG, "createPstnCallRequestMessage pgId = " + pgIdFromRate);
        if (pgIdFromRate > 0) {
            msg.setCallbackPGId(pgIdFromRate);
        }
        return msg;
    }

    /**
     * The timeout timer is armed only after the base call has started successfully.
     */
    @Override
    public boolean startCall() {
        boolean result = super.startCall();
        if (!result)
            return false;

        startTimeoutTimer();
        return result;
    }

    /**
     * Builds the number the callback is placed to, falling back to the account's numbers.
     */
    public final PstnPhoneNumber createCallerPhoneNumber() {
        // preferredNumber wins only when it equals the pending ad info or the adwords campaign.
        // Otherwise the account's caller number is used, and null campaign data is compared as "".
        String wholeNumber = AccountManager2.getInstance().getPendingAdInfo();
        String adWordsString = AccountManager2.getInstance().getAdwordsCampaign();

        if (adWordsString == null) {
            adWordsString = "";
        }

        if (preferredNumber != null) {
            if (preferredNumber.equals(wholeNumber) || preferredNumber.equals(adWordsString)) {
                wholeNumber = preferredNumber;
            } else {
                wholeNumber = AccountManager2.getInstance().getCallerWholeNumber();
            }
        } else {
            wholeNumber = AccountManager2.getInstance().getCallerWholeNumber();
        }

        String countryCode;
        PstnPhoneNumber phoneNumber = new PstnPhoneNumber();
        // A missing caller number falls back to the pending ad info, with ring state as the code
        // when none can be derived.
        if (wholeNumber == null || wholeNumber.isEmpty()) {
            wholeNumber = AccountManager2.getInstance().getPendingAdInfo();
            countryCode = DtUtil.getCountryCodeByPhoneNumber(wholeNumber);
            if ("".equals(countryCode)) {
                countryCode = String.valueOf(AccountManager2.getInstance().getRingState());
            }
        } else {
            countryCode = DtUtil.getCountryCodeByPhoneNumber(wholeNumber);
            // A caller number with no recognizable country code is replaced by the pending ad
            // info, with ring state as the code.
            if ("".equals(countryCode)) {
                wholeNumber = AccountManager2.getInstance().getPendingAdInfo();
                countryCode = String.valueOf(AccountManager2.getInstance().getRingState());
            }
        }
        phoneNumber.countryCode = countryCode;
        phoneNumber.fullNumber = wholeNumber;
        phoneNumber.destCode = countryCode;
        // remainNum is what follows the country code: "15551234567" with code "1" gives
        // "5551234567". wholeNumber must be non-null and at least as long as the code, or this
        // throws.
        phoneNumber.remainNum = wholeNumber.substring(countryCode.length());
        return phoneNumber;
    }

    public final void destroyTimeoutTimer() {
        TZLog.d(TAG, "destroy timer begin mTimer = " + timeoutTimer2);
        if (null != timeoutTimer2) {
            TZLog.d(TAG, "destroy timer");
            timeoutTimer2.cancel();
            timeoutTimer2 = null;
        }
    }

    public void setListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while a timer is pending, so a repeated success does not extend the 20 s
     * window.
     */
    public final void startPgsTimer() {
        if (null != pgsTimer)
            return;

        pgsTimer = new DTTimer(20000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer aTimer) {
                pgsTimer.cancel();
                pgsTimer = null;
                AccountManager2.getInstance().setInCall(false);
            }
        });

        pgsTimer.start();
    }

    /**
     * The check asserts no timer exists, and destroyTimeoutTimer still cancels any leftover one.
     * When the timer fires, the call is ended with step 9997, but only while a listener is set.
     */
    public final void startTimeoutTimer() {
        Preconditions.checkNull("mTimer should be null", timeoutTimer2);
        destroyTimeoutTimer();
        timeoutTimer2 = new DTTimer(10000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer aTimer) {
                TZLog.e(TAG, "callback call timeout pstn call id = " + PstnCallbackCall.this.getCallId());
                if (listener != null) {
                    onCallStep(9997);
                }
            }
        });

        timeoutTimer2.start();
    }

    /**
     * The single exit path: cleanup first, then onEnded, for timeouts, balance errors and failures
     * alike.
     */
    @Override
    public void onCallStep(int errorCode) {
        TZLog.i(TAG, "endPSTNCall" + " errorCode=" + errorCode + " pstnCallState=" + getState());
        cleanUpCall(errorCode);
        if (listener != null) {
            listener.onEnded();
        }
    }

    public interface CallbackListener {
        void onSucceeded();

        void onEnded();
    }
}
