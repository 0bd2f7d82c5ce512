/*
 * Describes one message for serialization: sender and receiver numbers, id, raw numeric type and
 * error code. Each is filled through a setter that returns this, so calls can be chained.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class MessageSupport extends BaseSupport {
    // 发送者号码 String
    @Expose
    private String senderNumber;

    // 接收者号码 String
    @Expose
    private String receivedNumber;

    // 消息 Id String
    @Expose
    private String msgId;

    // 消息类型 int
    @Expose
    private int msgType;

    // 错误码 int
    @Expose
    private int msgErrorCode;

    public MessageSupport setMsgErrorCode(int msgErrorCode) {
        this.msgErrorCode = msgErrorCode;
        return this;
    }

    public MessageSupport setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    /**
     * Kept as the raw int, unlike CallSupport, which stores the name from describeMsgType.
     */
    public MessageSupport setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public MessageSupport setReceivedNumber(String receivedNumber) {
        this.receivedNumber = receivedNumber;
        return this;
    }

    public MessageSupport setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
        return this;
    }
}
