/*
 * Applies a recall to one stored message, as posted by ConversationMgr.recallMessage onto
 * MainLooperThread. The message is loaded from the database by sender and id, and voice messages
 * also go to PushToTalkManager through PttUpdateTask on the main thread. An unread received
 * message lowers the conversation's unread counts. The type becomes 1048602, the conversation
 * preview follows if it showed this message, and the change is written back before receivers
 * refresh unread counts.
 */
package app.conversation;

import android.content.Intent;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.message.DTMessage;

class MessageSyncTask implements Runnable {
    /**
     * Sender and id of the recalled message; PttUpdateTask reads them too.
     */
    final String senderId;
    final String msgId;
    final ConversationMgr conversationMgr;

    public MessageSyncTask(ConversationMgr conversationMgr, String senderId, String msgId) {
        this.conversationMgr = conversationMgr;
        this.senderId = senderId;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        DTMessage message = MessageDbQuery.getMessageBySenderIdAndMessageId(senderId, msgId);
        if (message != null) {
            // Voice messages (type 9) are also recalled in PushToTalkManager, on the main thread.
            if (message.getMsgType() == 9) {
                DTApplication.getInstance().executeInMainthread(
                        new PttUpdateTask(this));
            }

            String conliacationUserid = message.getConversationUserId();
            String msgIdMessage = message.getMsgId();

            Conversation con = conversationMgr.getConversation(conliacationUserid);

            // Only a received message that was still unread lowers the unread count by one; type
            // 592 also lowers the pending unread count.
            if (!message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                if (message.getIsRead() == 0) {
                    UnreadManager.getInstance().deleteUnreadMsgNum(message.getConversationId(), 1);
                    if (message.getMsgType() == 592) {
                        UnreadManager.getInstance().deletePendingUnreadNum(message.getConversationId(), 1);
                    }
                }
            }

            message.setMsgType(1048602);

            // The conversation's last message is replaced only when it is this same message,
            // matched by sender and id.
            DTMessage lastMessage = con.getLastMessage();
            if (lastMessage != null && lastMessage.getSenderId().equals(senderId) && lastMessage.getMsgId().equals(msgId)) {
                con.setLastMessage(message);
            }

            DatabaseHelper.getInstance().updateMessageState(message);

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
        }
    }
}
