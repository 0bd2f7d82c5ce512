package me.core.app.im.util;

import java.util.HashMap;
import java.util.Map;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Rings once per conversation: a new message sounds only if the conversation was read since the
 * last sound.
 */
public class NotificationSoundControler {
    private static final Map<String, Boolean> readState = new HashMap<>();

    public static synchronized void setConversationReadState(String conversationId, boolean read) {
        readState.put(conversationId, read);
    }

    public static synchronized boolean checkIfNeedToNotifyShound(DTMessage message) {
        String id = message.getConversationId();
        Boolean read = readState.get(id);
        readState.put(id, false);
        return read == null || read;
    }
}
