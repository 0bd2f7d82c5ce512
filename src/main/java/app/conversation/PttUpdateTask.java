/*
 * Main-thread step that passes a MessageSyncTask's message id and sender to
 * PushToTalkManager.recallVoiceMessage.
 */
package app.conversation;

import me.core.app.im.ptt.PushToTalkManager;

class PttUpdateTask implements Runnable {
    final MessageSyncTask task;

    PttUpdateTask(MessageSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PushToTalkManager pushToTalkManager = PushToTalkManager.getInstance();
        pushToTalkManager.recallVoiceMessage(task.msgId, task.senderId);
    }
}
