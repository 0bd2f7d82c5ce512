/*
 * Last main-thread step after a tip update. It syncs in-memory sensitive tips with the stored row,
 * shows a local notification and, for block type 3, the dialog, and raises the unread count unless
 * the chat is open on this conversation. It then posts ReceiveInboundSMSEvent.
 */
package me.core.app.im.manager;

import android.content.Intent;

import java.util.ArrayList;

import me.core.app.im.event.ReceiveInboundSMSEvent;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.datatype.message.DTMessage;

public class ShowInboundNotificationTask implements Runnable{
    public final RefreshConversationTask task;
    public final DTMessage tipMessage;

    public ShowInboundNotificationTask(RefreshConversationTask task,DTMessage tipMessage){
        this.task = task;
        this.tipMessage = tipMessage;
    }

    @Override
    public void run() {
        // Every in-memory 1048626 message of the conversation takes the stored row's sql id and
        // count. tipMessage is null when findExistingMessage found no tip.
        if ((tipMessage != null) && (tipMessage.getMsgType() == 1048626)){
            ArrayList messages = ChatMgr.getInstance().getMessages();
            for (Object item : messages) {
                DTMessage message = (DTMessage) item;
                if ((message.getMsgType() == 1048626) && (message.getConversationId().equals(tipMessage.getConversationId())))
                {
                    message.setMsgSqlId(tipMessage.getMsgSqlId());
                    message.setContent(tipMessage.getContent());
                }
            }
        }
        String chatName = ToolsForMessage.GetTitleNameForChat(task.conversation);
        ToolsForNotification.showLocalNotification(DTApplication.getInstance().getBaseContext(), chatName, task.updateTask.message);
        if (task.updateTask.task.message.getBlockType() == 3) {
            task.updateTask.task.manager.showSmsDialog(task.updateTask.conversationId);
        }
        // Unread is raised unless a chat screen is showing and it is this conversation.
        if ((!DtUtil.isCurrentActivityChat()) || (!task.sameConversation)) {
            UnreadManager.getInstance().addUnreadNumByType(task.conversation.getConversationId(), 1, task.updateTask.message.getMsgType());
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
        }
        // The event is posted when the conversation's last message is one of the two tip types or
        // the conversation is the current one; otherwise the task stops here.
        if ((task.conversation.getLastMessage().getMsgType() != 1048608) && (task.conversation.getLastMessage().getMsgType() != 1048626) && (!task.sameConversation)){
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new ReceiveInboundSMSEvent(tipMessage));
    }

}
