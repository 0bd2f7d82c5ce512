/*
 * Main-thread step that passes its ReadNotifyTask's receipt list and read time, plus the
 * conversation found, to ConversationMgr.syncReadMessageState.
 */
package app.conversation;

class SyncReadStateTask implements Runnable {
    private final String  conversationUserId;
    final ReadNotifyTask task;

    SyncReadStateTask(ReadNotifyTask task, String conversationUserId) {
        this.task = task;
        this.conversationUserId = conversationUserId;
    }

    @Override
    public void run() {
        task.conversationMgr.syncReadMessageState(
                task.list,
                task.readNotify.getMsgTime(),
                this.conversationUserId);
    }
}
