/*
 * Runs on the main thread when SensitiveInboundSmsTask finds no tip for the conversation. It
 * builds the tip with the capped count and, for block type 3, the companion sensitive message,
 * hands both to ConversationMgr, and then shows the dialog.
 */
package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;

public class InsertTipMessageTask implements Runnable{
    public final SensitiveInboundSmsTask task;
    public final String conversationId;
    public final int count;

    public InsertTipMessageTask(SensitiveInboundSmsTask task, String conversationId, int count){
        this.task = task;
        this.conversationId = conversationId;
        this.count = count;
    }

    @Override
    public void run() {
        DTMessage inboundMessage;
        DTMessage sensitiveMessage;
        TZLog.i("BlockInboundSMSManager", "this is first inbound sms for conversation: " + conversationId);
        Conversation con = ConversationMgr.getInstance().getConversation(conversationId);
        inboundMessage = task.manager.buildInboundSmsMessage(con, task.message);
        inboundMessage.setContent(String.valueOf(count));
        // The sensitive message is handled before the tip; for block types other than 3 it is null
        // and skipped.
        sensitiveMessage = task.manager.buildSensitiveInfoMessage(con, task.message);
        if (sensitiveMessage != null)
            ConversationMgr.getInstance().handleMessage(sensitiveMessage);
        ConversationMgr.getInstance().handleMessage(inboundMessage);

        if (task.message.getBlockType() == 3)
            task.manager.showSmsDialog(conversationId);
    }
}
