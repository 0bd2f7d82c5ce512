/*
 * Runs on MainLooperThread after UpdateTipMessageTask. It saves the tip with the upsert in
 * saveMessageRecord, reads it back through findExistingMessage, which also reconciles its count,
 * and passes the result to ShowInboundNotificationTask on the main thread.
 */
package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;

import app.conversation.Conversation;

public class RefreshConversationTask implements Runnable{

    public final UpdateTipMessageTask updateTask;
    public final Conversation conversation;
    /**
     * True when ChatMgr's current conversation was this one at the time the task was built.
     */
    public final boolean sameConversation;

    public RefreshConversationTask(UpdateTipMessageTask updateTask,Conversation conversation,boolean sameConversation){
        this.updateTask = updateTask;
        this.conversation = conversation;
        this.sameConversation = sameConversation;
    }

    @Override
    public void run() {
        updateTask.task.manager.saveMessageRecord(updateTask.message);
        final DTMessage tipMessage = updateTask.task.manager.findExistingMessage(updateTask.task.message);
        DTApplication.getInstance().executeInMainthread(new ShowInboundNotificationTask(this,tipMessage));
    }
}
