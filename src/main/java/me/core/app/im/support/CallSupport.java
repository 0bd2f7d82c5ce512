/*
 * Builds a call-diagnostics record with the caller, the target number, an apply-call error and an
 * ordered list of per-message entries; fields marked @Expose are the ones Gson includes when
 * configured to require that mark. Each ArrayMsgSequence is built from a DTMessage, whose numeric
 * type describeMsgType turns into a readable name. It is then filled through chained setters and
 * appended to the outer record with addArrayMsgSequence. Numeric ids of zero are not stored, so
 * unset ids stay null rather than becoming "0".
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * <p><b>CALL_INVITE(0x200)</b></p>
 * <p><b>CALL_INVITE_RESPONSE(0x201)</b></p>
 * <p><b>CALL_RESULT(0x202)</b></p>
 * <p><b>CALL_END(0x203)</b></p>
 * <p><b>CALL_RINGTONE(0x208)</b></p>
 * <p><b>CALL_RINGTONEACK(0x209)</b></p>
 * <p><b>CALL_RESULTACK(0x20a)</b></p>
 */
public class CallSupport extends BaseSupport {
    @Expose
    private ArrayList<ArrayMsgSequence> arrayMsgSequence;

    @Expose
    private int applyCallErrCode;

    @Expose
    private String applyCallErrReason;

    @Expose
    private String callerId;

    @Expose
    private String targetPhoneNumber;

    /**
     * Maps the call codes listed in the class comment to names; any other code falls back to its
     * decimal text, so 0x204 yields "516".
     */
    public static String describeMsgType(int msgType) {
        switch (msgType) {
            case 0x200:
                return "callInvite";
            case 0x201:
                return "callInviteResponse";
            case 0x202:
                return "callResult";
            case 0x203:
                return "callEnd";
            case 0x208:
                return "ringtone";
            case 0x209:
                return "ringtoneAck";
            case 0x20A:
                return "callResultAck";
            default:
                return msgType + "";
        }
    }

    public void addArrayMsgSequence(ArrayMsgSequence sequence) {
        if (arrayMsgSequence == null) {
            arrayMsgSequence = new ArrayList<>();
        }
        arrayMsgSequence.add(sequence);
    }

    /**
     * Setters return this so a caller can chain them in one expression.
     */
    public CallSupport setApplyCallErrCode(int applyCallErrCode) {
        this.applyCallErrCode = applyCallErrCode;
        return this;
    }

    public CallSupport setApplyCallErrReason(String applyCallErrReason) {
        this.applyCallErrReason = applyCallErrReason;
        return this;
    }

    public CallSupport setCallerId(String callerId) {
        this.callerId = callerId;
        return this;
    }

    public CallSupport setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
        return this;
    }

    public static class ArrayMsgSequence extends BaseSupport {
        @Expose
        private String msgId;

        @Expose
        private String msgType;

        @Expose
        private int msgErrorCode;

        @Expose
        private String pac;

        @Expose
        private String pgs;

        @Expose
        private String sessionId;

        @Expose
        private String sipErrorCode;

        @Expose
        private String transactionId;

        /**
         * A null message leaves msgId and msgType null; otherwise the type is stored as
         * describeMsgType's name, e.g. 0x203 becomes "callEnd", not the number.
         */
        public ArrayMsgSequence(DTMessage msg) {
            if (msg != null) {
                msgId = msg.getMsgId();
                msgType = describeMsgType(msg.getMsgType());
            }
        }

        public ArrayMsgSequence setMsgErrorCode(int msgErrorCode) {
            this.msgErrorCode = msgErrorCode;
            return this;
        }

        /**
         * Zero counts as no value and leaves the field as it was (null unless set before); any
         * other id is kept as its decimal string, e.g. 12345 becomes "12345". The session, SIP
         * error and transaction setters below follow the same rule.
         */
        public ArrayMsgSequence setPacketId(long packetId) {
            if (packetId != 0) {
                this.pac = String.valueOf(packetId);
            }
            return this;
        }

        /**
         * Unlike the numeric setters, the page group id is stored exactly as given, null included.
         */
        public ArrayMsgSequence setPageGroupId(String pageGroupId) {
            this.pgs = pageGroupId;
            return this;
        }

        public ArrayMsgSequence setSessionId(long sessionId) {
            if (sessionId != 0) {
                this.sessionId = String.valueOf(sessionId);
            }
            return this;
        }

        public ArrayMsgSequence setSipErrorCode(long sipErrorCode) {
            if (sipErrorCode != 0) {
                this.sipErrorCode = String.valueOf(sipErrorCode);
            }
            return this;
        }

        public ArrayMsgSequence setTransactionId(long transactionId) {
            if (transactionId != 0) {
                this.transactionId = String.valueOf(transactionId);
            }
            return this;
        }
    }
}
