package me.core.app.im.util;

import java.util.HashMap;
import java.util.Map;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Keeps the messages sent and not yet acknowledged, by message id, until the acknowledgement
 * comes.
 */
public class MessageDeliveringMonitor {
    private final Map<String, DTMessage> delivering = new HashMap<>();

    public synchronized void addIntoDeliveringMessageMap(DTMessage message) {
        delivering.put(message.getMsgId(), message);
    }

    public synchronized DTMessage getDeliveringMessage(String msgId) {
        return delivering.get(msgId);
    }

    public synchronized void removeMessageFromDeliveringMessageMap(String msgId) {
        delivering.remove(msgId);
    }
}
