/*
 * Runs on the main thread when the conversation already has a tip. It attaches the updated tip to
 * the conversation, adds the block type 3 companion message, and marks the tip unread unless the
 * user is viewing this chat. It then updates the conversation and posts RefreshConversationTask to
 * MainLooperThread to persist the tip and notify.
 */
package me.core.app.im.manager;

import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import app.conversation.Conversation;
import app.conversation.ConversationUtil;
import app.conversation.ConversationMgr;
import app.callhistory.db.MainLooperThread;

public class UpdateTipMessageTask implements Runnable{
    public final SensitiveInboundSmsTask task;
    public final DTMessage message;
    public final String conversationId;

    public UpdateTipMessageTask(SensitiveInboundSmsTask task, DTMessage message, String conversationId){
        this.task = task;
        this.message = message;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        DTMessage sensitiveMessage;
        boolean isCurrentConversation;
        Conversation con = ConversationMgr.getInstance().getConversation(message.getConversationId());
        // A missing conversation is created from the sender and target numbers.
        if (con == null) {
            con = ConversationUtil.createSmsConversation(task.message.getTargetNumber(), task.message.getFromNumber());
        }

        // Block type 2 attaches the tip as the notice and type 3 as the pending message, as
        // buildInboundSmsMessage does.
        if (task.message.getBlockType() == 2)
            con.setNotice(message);
        else if (task.message.getBlockType() == 3) {
            con.setPendingMessage(message);
        }
        sensitiveMessage = task.manager.buildSensitiveInfoMessage(con, task.message);
        if (sensitiveMessage != null) {
            ConversationMgr.getInstance().handleMessage(sensitiveMessage);
        }
        Conversation currentCon = ChatMgr.getInstance().getCurrentConversation();
        if (currentCon != null) {
            isCurrentConversation = currentCon.getConversationId().equals(con.getConversationId());
        } else {
            isCurrentConversation = false;
        }
        TZLog.d("BlockInboundSMSManager", "isCurrentConversation:" + isCurrentConversation);
        // Only a chat screen showing this conversation keeps the tip's read flag; otherwise a read
        // tip is set back to unread.
        if ((DtUtil.isCurrentActivityChat()) && (isCurrentConversation)) {
            ;
        } else {
            if (message.getIsRead() == 1) {
                message.setIsRead(0);
            }
        }
        con.updateWithMessage(message);

        MainLooperThread.getInstance().post(new RefreshConversationTask(this,con,isCurrentConversation));
    }
}
