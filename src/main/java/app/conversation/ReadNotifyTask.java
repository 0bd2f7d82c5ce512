/*
 * Finds the conversation for a list of read receipts from this user's own account and hands the
 * sync to SyncReadStateTask on the main thread. The first entry whose message is found in the
 * database decides the conversation for the whole list. If none is found, nothing happens.
 */
package app.conversation;

import java.util.ArrayList;

import app.callhistory.db.MessageDbQuery;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.log.TZLog;

class ReadNotifyTask implements Runnable {
    final ArrayList list;
    final DTReadNotifyMessage readNotify;
    final ConversationMgr conversationMgr;

    ReadNotifyTask(ConversationMgr conversationMgr, ArrayList list, DTReadNotifyMessage readNotify) {
        this.conversationMgr = conversationMgr;

        this.list = list;
        this.readNotify = readNotify;
    }

    @Override
    public void run() {
        DTMessage message = null;
        // The loop stops at the first entry whose message is found by sender and id.
        for (DTReadNotifyMessage.MsgReadNotifyInfo readNotifyInfo : (Iterable<DTReadNotifyMessage.MsgReadNotifyInfo>) list) {
            message = MessageDbQuery.findMessageBySenderAndMsgId(readNotifyInfo.getSenderId(), readNotifyInfo.getMsgId());
            if (message != null) {
                break;
            }
        }
        if (message != null) {
            String conversationUserId = message.getConversationUserId();
            TZLog.d(ConversationMgr.TAG, "updateMessagesToReadState found conversation Id = " + conversationUserId);
            DTApplication.getInstance().executeInMainthread(
                    new SyncReadStateTask(this,conversationUserId));
        }
    }
}
