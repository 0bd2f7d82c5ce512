/*
 * Tracks one one-shot timer per sent message, keyed by user id and message id. If
 * removeTimeOutTimer is not called before Global.TimeOutSmall elapses, the timer stops itself,
 * drops its map entry and reports the message to ConversationMgr with a false status.
 */
package me.core.app.im.manager;

import java.util.HashMap;
import java.util.Map;

import app.conversation.ConversationMgr;
import me.core.app.im.util.Global;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public abstract class MessageSendTimeOutMgr {
    /**
     * Shared static map from "userId#msgId" keys to running timers.
     */
    public static Map<String, DTTimer> timerMap = new HashMap<>();

    public static Map<String, DTTimer> getTimerMap() {
        return timerMap;
    }

    public static void addTimeOutTimer(String userId, String msgId) {
        String key = buildTimerKey(userId, msgId);
        final DTTimer timer = new DTTimer(Global.TimeOutSmall, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.d("MessageSendTimeOutMgr", "AddTimeOutList timeout key = " + userId + "#" + msgId + "...Sending");
                timer.stop();
                MessageSendTimeOutMgr.getTimerMap().remove(key);
                // msgId must parse as a long; otherwise Long.valueOf throws NumberFormatException
                // inside the timer callback.
                ConversationMgr.getInstance().handleMessageStatus(userId, Long.valueOf(msgId), false);
            }
        });
        timer.start();
        timerMap.put(key, timer);
        TZLog.d("MessageSendTimeOutMgr", "AddTimeOutList..." + userId + "#" + msgId);
    }

    public static void removeTimeOutTimer(String userId, String msgId) {
        String key = buildTimerKey(userId, msgId);
        // Stops the timer before dropping it so it cannot fire later; an unknown key changes
        // nothing.
        if (timerMap.get(key) != null) {
            ((DTTimer) timerMap.get(key)).stop();
        }
        timerMap.remove(key);
        TZLog.d("MessageSendTimeOutMgr", "RemoveTimeOutList..." + userId + "#" + msgId);
    }

    public static String buildTimerKey(String userId, String msgId) {
        // For example, userId "42" and msgId "7" give the key "42#7".
        return userId + "#" + msgId;
    }
}
