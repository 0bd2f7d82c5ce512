/*
 * Shared singleton that asks the call history database how many messages are unread for a given
 * message.
 */
package app.callhistory;

import app.callhistory.db.CallHistoryDbUtil;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageHelper {
    /**
     * Created eagerly at class load; the field is public and not final, so callers can replace it.
     */
    public  static  MessageHelper instance = new MessageHelper();

    public static  MessageHelper getInstance(){
        return instance;
    }

    /**
     * Passes the message's conversation user id, timestamp and flag to CallHistoryDbUtil; a null
     * message returns 0 without a query.
     */
    public int getMessageStatus(DTMessage message, boolean flag){
        if (message != null) {
            return CallHistoryDbUtil.countUnreadMessages(message.getConversationUserId(), message.getMsgTimestamp(), flag);
        }else{
            return 0;
        }
    }
}
