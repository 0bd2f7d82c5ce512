package me.core.app.im.util;

import org.json.JSONObject;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * The online-status and read-alert settings as they travel: the presence message sent at login,
 * and the read-alert setting shared with the user's other devices (message type 4100).
 */
public class ToolsForVariousStatus {
    private static final int READ_ALERT_SYNC_MSG = 4100;

    /** The presence message: {"hidden":0} when the online status is shared, {"hidden":1} when not. */
    public static String getShareOnlineStatusJasonMessage(boolean share) {
        return "{\"hidden\":" + (share ? 0 : 1) + "}";
    }

    public static boolean bPresenceStatusJsonMessageIsHidden(String message) {
        try {
            return message != null && new JSONObject(message).optInt("hidden") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Tells the user's other devices whether read alerts are sent. */
    public static void SendReadAlertMessageForSyncMultipleDevice(boolean sendReadAlert) {
        String me = DtAppInfo.getInstance().getUserIdValue();
        DTMessage message = new DTMessage();
        message.setMsgType(READ_ALERT_SYNC_MSG);
        message.setContent("{\"readAlert\":" + (sendReadAlert ? 1 : 0) + "}");
        message.setSenderId(me);
        message.setConversationId(me);
        message.setConversationUserId(me);
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(message);
    }

    /** Takes the read-alert setting another of the user's devices sent. */
    public static void handleReadAlertMessageResponse(DTMessage message) {
        try {
            SharedPreferenceUtilVariousStatus.setSendReadAlertStatus(new JSONObject(message.getContent()).optInt("readAlert") == 1);
        } catch (Exception e) {
            me.syvovik.app.im.log.TZLog.e("ToolsForVariousStatus", "read alert message " + e);
        }
    }
}
