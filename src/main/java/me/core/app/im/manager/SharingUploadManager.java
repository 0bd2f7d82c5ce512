/*
 * Runs uploads for sharing-content messages and reacts to their progress, failure and completion.
 * startUpload creates a MessageUploader, registers this singleton as its listener and records it
 * in the static uploadTasks map under the ChatMgr message key, which blocks a second upload of the
 * same message while one is tracked. Each callback pushes the message to the UI. Completion also
 * marks state 4, updates the database, clears the transfer state and sends the message through
 * TpClient. Both failure and completion drop the map entry, so the message can be uploaded again.
 */
package me.core.app.im.manager;

import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.cdn.MessageTransferStateStore;
import me.core.app.im.cdn.MessageUploader;
import me.core.app.im.cdn.UploadCreateFailedException;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class SharingUploadManager implements MessageUploader.MessageUploadListener {
    /**
     * Double-checked locking: volatile makes the instance built inside the synchronized block
     * visible to threads that skip the lock.
     */
    public static volatile SharingUploadManager instance = null;

    /**
     * Keyed by ChatMgr.getMessageKey; an entry lives from a successful start until onUploadFailed
     * or onUploadComplete removes it.
     */
    public static Map uploadTasks = new HashMap();

    public static SharingUploadManager getInstance() {
        if (instance == null) {
            synchronized (SharingUploadManager.class) {
                if (instance == null) {
                    instance = new SharingUploadManager();
                }
            }
        }

        return instance;
    }

    /**
     * For message types 2, 17, 6 and 19, the progress is stored only while ChatMgr still holds the
     * message. Every type is then sent to the UI.
     */
    @Override
    public void onUploadProgress(MessageUploader messageUploader, int i) {
        DtSharingContentMessage message = messageUploader.getMessage();
        switch (message.getMsgType()) {
            case 2:
            case 17:
                if (null != (DtSharingContentMessage) ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message))) {
                    message.setProgressImg(i);
                }
                UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
                break;
            case 6:
            case 19:
                if (null != (DtSharingContentMessage) ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message))) {
                    message.setProgressImg(i);
                }
                UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
                break;
            default:
                UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
        }
    }

    /**
     * The message state is not changed here; removing the key lets a later startUpload try again.
     */
    @Override
    public void onUploadFailed(MessageUploader messageUploader) {
        UiEventDispatcher.getInstance().notifyNewMessage(messageUploader.getMessage().getConversationUserId(), messageUploader.getMessage());
        String key = ChatMgr.getMessageKey(messageUploader.getMessage());
        uploadTasks.remove(key);
    }


    @Override
    public void onUploadComplete(MessageUploader messageUploader) {
        UiEventDispatcher.getInstance().notifyNewMessage(messageUploader.getMessage().getConversationUserId(), messageUploader.getMessage());
        DtSharingContentMessage message = messageUploader.getMessage();
        // State 4 is set before the database update and the send, so both see it.
        message.setMsgState(4);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        MessageTransferStateStore.getInstance().removeUploadState(message);
        TpClient.getInstance().sendMessage(message);
        TZLog.d("UploaderMgr", String.format("sClipSize(%d) bClipSize(%d)", message.getSmallClipSize(), message.getBigClipSize()));
        String key = ChatMgr.getMessageKey(messageUploader.getMessage());
        uploadTasks.remove(key);
    }

    public void startUpload(DtSharingContentMessage dtMessage) {
        if (uploadTasks.containsKey(ChatMgr.getMessageKey(dtMessage))) {
            return;
        }
        MessageUploader uploader = new MessageUploader(dtMessage);
        uploader.setListener(this);
        try {
            uploader.startUpload2();
        } catch (UploadCreateFailedException e) {
            // A creation failure marks state 3 and never enters uploadTasks, so the same message
            // can be started again.
            dtMessage.setMsgState(3);
            UiEventDispatcher.getInstance().notifyNewMessage(uploader.getMessage().getConversationUserId(), uploader.getMessage());
            return;
        }
        String key = ChatMgr.getMessageKey(dtMessage);
        // A key that already has an uploader returns at the top of this method, so no earlier
        // uploader is expected here.
        MessageUploader uploader2Remove = (MessageUploader) uploadTasks.get(key);
        if (uploader2Remove != null) {
            uploadTasks.remove(key);
        }

        uploadTasks.put(key, uploader);
    }
}
