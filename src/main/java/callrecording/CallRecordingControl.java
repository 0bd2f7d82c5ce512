/*
 * Starts and stops server-side recording of a call by building a record request message and
 * sending it through TpClient. It also reacts to the server's recording notices by broadcasting
 * intents. A start request made before the call connects is parked on the DTCall with
 * setPstnCommonMessage. sendStartRecordMessageOnConnect must then be called once the call connects
 * to send it. Calling stopRecording while a request is still parked cancels it by clearing the
 * message, without sending a stop request.
 */
package callrecording;

import android.content.Intent;

import app.stats.GaTracker;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.PSTNCallBase;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.CallManager;
import me.core.app.im.datatype.message.DTMessageFactory;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;

public abstract class CallRecordingControl {

    private static final String LogTag = "CallRecoring";

    /**
     * Proceeds only for a non-null call that reports isPendingPostCall and is either PSTN or
     * inbound; in any other case it logs and returns without sending anything. Long.parseLong
     * throws NumberFormatException if the peer id is not numeric.
     */
    public static void startRecording(DTCall dtCall) {
        if (dtCall == null) {
            TZLog.i(LogTag, "clickToStartRecord...dtCall == null");
            return;
        }

        if (!dtCall.isPendingPostCall()) {
            TZLog.i(LogTag, "clickToStartRecord...dtCall.isRecording() = false");
            return;
        }

        if (!(dtCall.isPstnCall() || dtCall.isInboundCall())) {
            TZLog.i(LogTag, "clickToStartRecord...dtCall not pstnCall and inboundCall");
            return;
        }

        //GA
        String category = "pstn_call";
        String action = "calling_start_recording";
        GaTracker.getInstance().sendRoutedEvent(category, action, null, 0L);

        DtPstnCallCommonMessage msg = DTMessageFactory.createPstnCallStartRecordRequestMessage(Long.parseLong(dtCall.getPeerId()));
        msg.setSessionId(dtCall.getSessionId2());

        // Inbound calls always carry transaction id 0. Outbound calls take it from the current
        // internet PSTN call and fall back to 0 when there is none.
        if (dtCall.isInboundCall()) {
            msg.setTransactionId(0L);

        } else {
            PSTNCallBase call = PSTNCallManager.getInstance().getInternetCall();
            if (call != null) {
                msg.setTransactionId(call.getTransactionId());

            } else {
                TZLog.i(LogTag, "clickToStartRecord...pstnCall == null");
                msg.setTransactionId(0L);
            }
        }

        TZLog.i(LogTag, "msgId = " + msg.getMsgId());

        // A connected call gets the request at once. Otherwise the request is stored on the call
        // and sent later by sendStartRecordMessageOnConnect, with fresh session and transaction
        // ids.
        if (dtCall.isCallConnected()) {
            TZLog.i(LogTag, "clickToStartRecord...isCallConnected = true");
            TpClient.getInstance().sendMessage(msg);
        } else {
            TZLog.i(LogTag, "clickToStartRecord...isCallConnected = false");
            dtCall.setPstnCommonMessage(msg);
        }
    }

    /**
     * Uses the same guards as startRecording, except that it returns when isPendingPostCall is
     * true.
     */
    public static void stopRecording(DTCall dtCall) {
        if (dtCall == null) {
            TZLog.i(LogTag, "clickToStopRecord...dtCall == null");
            return;
        }

        if (dtCall.isPendingPostCall()) {
            TZLog.i(LogTag, "clickToStopRecord...dtCall.isRecording() = true");
            return;
        }

        if (!(dtCall.isPstnCall() || dtCall.isInboundCall())) {
            TZLog.i(LogTag, "clickToStopRecord...dtCall not pstnCall and inboundCall");
            return;
        }

        // A stored message here is a start request that was never sent, so clearing it is enough
        // to cancel. That branch sends no stop request and leaves the recording count unchanged.
        DtPstnCallCommonMessage msg = dtCall.getPstnCommonMessage();

        if (msg == null) {
            TZLog.i(LogTag, "clickToStopRecord...msg == null");
            msg = DTMessageFactory.createPstnCallStopRecordRequestMessage(Long.parseLong(dtCall.getPeerId()));
            msg.setSessionId(dtCall.getSessionId2());

            if (dtCall.isInboundCall()) {
                msg.setTransactionId(0L);

            } else {
                PSTNCallBase call = PSTNCallManager.getInstance().getInternetCall();
                if (call != null) {
                    msg.setTransactionId(call.getTransactionId());

                } else {
                    TZLog.i(LogTag, "clickToStopRecord...pstnCall == null");
                    msg.setTransactionId(0L);
                }
            }

            // The recording count on the call record grows only when a stop request is actually
            // sent.
            CallRecord cr = dtCall.getCallRecord();
            if (cr != null) {
                int recCount = cr.getRecordingCount();
                recCount++;
                cr.setRecordingCount(recCount);
                TZLog.d(LogTag, "add recording count: " + recCount);
            }

            TpClient.getInstance().sendMessage(msg);

            AccountManager.getInstance().setLastInviteTime(0L);

        } else {
            TZLog.i(LogTag, "clickToStopRecord...msg != null");
            dtCall.setPstnCommonMessage(null);
        }
    }

    /**
     * The cast assumes that any message of type 525 is a DtPstnCallCommonMessage; all other types
     * are ignored.
     */
    public static void onRecordingMessage(DTMessage message) {
        int type = message.getMsgType();
        switch (type) {
            // recording started
            case 525:
                DtPstnCallCommonMessage msg = (DtPstnCallCommonMessage) message;
                DTCall dtCall = CallManager.getInstance().getCurrentCall();

                if (dtCall != null) {
                    // Stores the server's transaction id on the current call;
                    // sendStartRecordMessageOnConnect later copies this value into a parked
                    // request.
                    dtCall.setTransactionId(msg.getTransactionId());
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CALL_RECORDING_START));
                break;

            // recording stopped
            case 527:
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CALL_RECORDING_STOP));
                break;

            default:
                break;
        }
    }

    /**
     * Expects a non-null call. The parked message is cleared after sending so that a later connect
     * callback cannot send it twice.
     */
    public static void sendStartRecordMessageOnConnect(DTCall dtCall) {
        DtPstnCallCommonMessage msg = dtCall.getPstnCommonMessage();

        if (msg != null) {
            TZLog.i(LogTag, "sendStartRecordMessageForConnect...msg != null");
            msg.setSessionId(dtCall.getSessionId2());
            msg.setTransactionId(dtCall.getTransactionId());
            msg.setConversationUserId(String.valueOf(dtCall.getPeerId()));
            msg.setConversationId(String.valueOf(dtCall.getPeerId()));
            TpClient.getInstance().sendMessage(msg);

            dtCall.setPstnCommonMessage(null);

        } else {
            TZLog.i(LogTag, "sendStartRecordMessageForConnect...msg == null");
        }
    }
}
