/*
 * Tracks media uploads and downloads for sharing-content messages and moves each message through
 * its send or receive states. Uploads and downloads sit in two maps keyed by "msgId-senderId". The
 * uploader and downloader report back through the listener callbacks, which store the new message
 * state in the database, notify the UI and remove the map entry. Downloads are capped at
 * MAX_CONCURRENT_DOWNLOADS; extra requests wait in pendingDownloads, and each finished, failed or
 * blocked download pulls the head of that list back through downloadContent. Once an upload is
 * done, or a message already carries its URLs, conversation type 7 goes to the registered
 * MessageSendListener if one is set, and every other message goes to TpClient.sendMessage.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForImage;
import message.DtMessageContentDownloader;
import message.DtMessageContentUploader;
import message.DtMessageThumbnailUploader;
import message.DtSharingThumbnailUploader;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class NewDtMessageManager implements DtMessageContentUploader.UploadListener, DtMessageContentDownloader.DownloadListener{

    /**
     * Compared with downloadTasks.size(), so at most this many downloads are started before new
     * requests are queued.
     */
    public static int MAX_CONCURRENT_DOWNLOADS = 4;

    /**
     * Keyed by buildTaskKey. An entry stays until onUploadComplete or onCanceled removes it, and
     * while it is present sendMessage skips a repeat send.
     */
    public HashMap uploadTasks = new HashMap();
    /**
     * Keyed by buildTaskKey; its size is the count of active downloads that downloadContent checks
     * against MAX_CONCURRENT_DOWNLOADS.
     */
    public HashMap downloadTasks = new HashMap();

    /**
     * Messages waiting for a download slot, served in order: startDownloadPendingMessages always
     * takes index 0.
     */
    public ArrayList pendingDownloads = new ArrayList();

    public MessageSendListener listener;


    /**
     * When set, receives messages of conversation type 7 instead of having them sent through
     * TpClient.
     */
    public interface MessageSendListener {
        void onReadyToSend(DtSharingContentMessage smsMessage);
    }

    /**
     * Holder class whose INSTANCE is created when getInstance first touches it.
     */
    public static abstract class NewDtMessageManagerHolder {
        public static NewDtMessageManager INSTANCE = new NewDtMessageManager();

        public static NewDtMessageManager getInstance() {
            return INSTANCE;
        }
    }

    public static NewDtMessageManager getInstance() {
        return NewDtMessageManagerHolder.getInstance();
    }

    public boolean hasUploader(DtSharingContentMessage message) {
        String key = buildTaskKey(message);
        DtMessageContentUploader uploader = (DtMessageContentUploader)uploadTasks.get(key);
        return uploader != null?true:false;
    }

    public final boolean hasDownloader(DtSharingContentMessage message) {
        String key = buildTaskKey(message);
        DtMessageContentDownloader downloader = (DtMessageContentDownloader)downloadTasks.get(key);
        return downloader != null ? true:false;
    }

    /**
     * Message type is not part of the key, so two messages with the same id and sender share one
     * upload or download slot. Example: msgId "12" and senderId "34" give "12-34".
     */
    public String buildTaskKey(DtSharingContentMessage message) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(message.getMsgId()).append("-").append(message.getSenderId());
        return keyBuilder.toString();
    }

    /**
     * If the user is not logged in, the whole pending list is dropped rather than kept for later.
     * Only one message is pulled per call, but each terminal download callback calls this again,
     * so the queue drains one slot at a time.
     */
    public final void startDownloadPendingMessages() {
        TZLog.i("NewDtMessageMgr", "startDownloadPendingMmsMessageContent msg count = " + pendingDownloads.size());
        if (pendingDownloads.size() <= 0 ) {
            return;
        }

        boolean isLoggedIn = AppConnectionManager.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            TZLog.i("NewDtMessageMgr", "startDownloadPendingMmsMessageContent app is not logined");
            pendingDownloads.clear();
            return;
        }

        // The head stays in the list here. downloadContent finds it as a duplicate of itself,
        // removes it, and then either starts it or appends it again if no slot is free.
        DtSharingContentMessage message = (DtSharingContentMessage)pendingDownloads.get(0);
        downloadContent(message);
    }

    /**
     * Checks the content URL, not the thumbnail URL. When it is empty, a
     * DtSharingThumbnailUploader is started and sending continues in onUploadComplete.
     */
    public final void sendContactMessage(DtSharingContentMessage message){
        String thumbnailUrl = message.getS3ContentUrl();
        TZLog.d("NewDtMessageMgr", "sendSmsMapMessage thumbnail Url = " + thumbnailUrl);
        if (thumbnailUrl.isEmpty()){
            DtMessageContentUploader  uploader = new DtSharingThumbnailUploader(message);
            uploader.setListener(this);
            uploader.startUpload();
            // Registering the uploader lets hasUploader block a second send of the same message,
            // and lets onUploadComplete recognise the callback as one it should act on.
            uploadTasks.put(buildTaskKey(message), uploader);
        } else {
            TZLog.i("NewDtMessageMgr", "sendContactMessage upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());

            if(this.listener != null && message.getConversationType() == 7) {
                this.listener.onReadyToSend(message);
            } else {
                TpClient.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * Only the thumbnail URL decides this path; the content URL is not checked.
     */
    public final void uploadThumbnailThenSend(DtSharingContentMessage message) {
        String thumbnailUrl = message.getS3ThumbnailUrl();
        TZLog.d("NewDtMessageMgr", "sendSmsMapMessage thumbnail Url = " + thumbnailUrl);
        if (thumbnailUrl.isEmpty()) {
            DtMessageContentUploader newDTMessageUploader = new DtMessageThumbnailUploader(message);
            newDTMessageUploader.setListener(this);
            newDTMessageUploader.startUpload();
            uploadTasks.put(buildTaskKey(message), newDTMessageUploader);
        }else {
            TZLog.i("NewDtMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if(this.listener != null && message.getConversationType() == 7) {
                this.listener.onReadyToSend(message);
            } else {
                TpClient.getInstance().sendMessage(message);
            }
        }
    }

    public void setListener(MessageSendListener listener) {
        TZLog.d("NewDtMessageMgr", "setListener listener:"+listener);
        this.listener = listener;
    }

    /**
     * Marks the message with state 2, persists that state and refreshes the UI, then drops the
     * upload entry.
     */
    @Override
    public void onCanceled(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "onCanceled msgId = " + message.getMsgId());
        message.setMsgState(2);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
        uploadTasks.remove(buildTaskKey(message));
    }

    @Override
    public void onDownloadComplete(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "onSMSContentDownloadComplete msgId = " + message.getMsgId());

        String key = buildTaskKey(message);
        DtMessageContentDownloader downloader = (DtMessageContentDownloader)downloadTasks.get(key);
        if(downloader != null) {
            message.setMsgState(11);
            DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());

            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
            downloadTasks.remove(buildTaskKey(message));
            startDownloadPendingMessages();

            // With auto-save on, types 91 and 92 each go to their own ToolsForImage save call with
            // the local big clip path; other types are not saved.
            if(SharedPreferenceUtilVariousStatus.getAutoSaveIncomingMediaStatus()) {
                switch(message.getMsgType()) {
                    case 91:
                        ToolsForImage.SaveImageToGalleryChangeMeizu(message.getBigClipPath(), null);
                        break;
                    case 92:
                        ToolsForImage.SaveFileToGalleryVideoChangeMeizu(message.getBigClipPath(), null);
                }
            }
        }
    }

    @Override
    public void onUploadProgress(DtSharingContentMessage message, int progress) {
        TZLog.d("NewDtMessageMgr", "onProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onDownloadProgress(DtSharingContentMessage message, int progress) {
        TZLog.d("NewDtMessageMgr", "onSMSContentDownloadProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onDownloadFailed(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "onSMSContentCanceled msgId = " + message.getMsgId());
        message.setMsgState(9);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);

        downloadTasks.remove(buildTaskKey(message));
        startDownloadPendingMessages();
    }

    @Override
    public void onUploadComplete(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "onComplete msgId = " + message.getMsgId());

        String key = buildTaskKey(message);
        DtMessageContentUploader uploader = (DtMessageContentUploader)uploadTasks.get(key);
        if(uploader != null) {
            message.setMsgState(4);
            DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());

            if(this.listener != null && message.getConversationType() == 7) {
                TZLog.d("NewDtMessageMgr", "onComplete mListener not null");
                this.listener.onReadyToSend(message);
            } else {
                TZLog.d("NewDtMessageMgr", "onComplete mListener is null");
                TpClient.getInstance().sendMessage(message);
            }
            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
            uploadTasks.remove(buildTaskKey(message));

            TZLog.d("NewDtMessageMgr", "send msg thumbnail url:"+message.getS3ThumbnailUrl()+" contenturl:"+message.getS3ContentUrl());
        }
    }

    @Override
    public void onDownloadBlocked(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "onSMSContentDownloadForbiddenBy3G msgId = " + message.getMsgId());

        downloadTasks.remove(buildTaskKey(message));

        message.setMsgState(12);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);

        startDownloadPendingMessages();
    }

    /**
     * A message that is already downloading is skipped. Otherwise any pending entry with the same
     * id, type and sender is removed first, so re-requesting a queued message moves it instead of
     * duplicating it. The message then starts at once if fewer than MAX_CONCURRENT_DOWNLOADS tasks
     * are active, and otherwise goes to the end of pendingDownloads. Example: with 4 active tasks,
     * a fifth request is queued and starts only after one of the four reports completion, failure
     * or a block.
     */
    public void downloadContent(DtSharingContentMessage message) {
        if (hasDownloader(message)) {
            TZLog.d("NewDtMessageMgr", "The downloader object already exist of this message + msgId = "+message.getMsgId()
            +" conversationId = "+message.getConversationId()+" type = "+message.getMsgType());
            return;
        }
        TZLog.i("NewDtMessageMgr", "downloadCotnentOfNewDtMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        TZLog.d("NewDtMessageMgr", "download msg thumbnail url:"+message.getS3ThumbnailUrl()+" contenturl:"+message.getS3ContentUrl());

        boolean duplicateFound = false;
        DtSharingContentMessage duplicateMessage = null;
        ArrayList messageList = pendingDownloads;
        int size = messageList.size();
        for (int index = 0; index < size; index++) {
            DtSharingContentMessage duplicate = (DtSharingContentMessage) messageList.get(index);
            if(duplicate.getMsgId().equals(message.getMsgId()) && duplicate.getMsgType() == message.getMsgType() && duplicate.getSenderId().equals(message.getSenderId())) {
                TZLog.i("NewDtMessageMgr", "found the duplicate msg in pending download message list");
                duplicateFound = true;
                duplicateMessage = duplicate;
                break;
            }
        }

        if(duplicateFound && duplicateMessage != null) {
            pendingDownloads.remove(duplicateMessage);
        }

        int activeDownloadCount = downloadTasks.size();
        boolean isReachedMaxDownloadCount = activeDownloadCount >= MAX_CONCURRENT_DOWNLOADS;
        if(isReachedMaxDownloadCount) {
            TZLog.i("NewDtMessageMgr", "downloadCotnentOfSmsMmsMessage reaches the max download message count");
            pendingDownloads.add(message);
        } else {
            DtMessageContentDownloader newDownloader = new DtMessageContentDownloader(message);
            newDownloader.setListener(this);
            newDownloader.startDownload();
            downloadTasks.put(buildTaskKey(message), newDownloader);
        }
    }

    /**
     * Skips messages that already have an upload running. Type 93 goes through
     * uploadThumbnailThenSend and type 94 through sendContactMessage. Every other type uploads
     * content when either the thumbnail or the content URL is empty, and is sent directly once
     * both are present.
     */
    public void sendMessage(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "sendSmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        if(hasUploader(message)) {
            TZLog.i("NewDtMessageMgr", "sendSmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType() + " has exist");
        } else if (message.getMsgType() == 93){
            uploadThumbnailThenSend(message);
        } else if(message.getMsgType() == 94) {
            sendContactMessage(message);
        }else {
            String thumbnailUrl = message.getS3ThumbnailUrl();
            String imageUrl = message.getS3ContentUrl();
            TZLog.d("NewDtMessageMgr", "sendNewDtMessage thumbnail Url = " + thumbnailUrl + " contentUrl = " + imageUrl);
            if (thumbnailUrl.isEmpty() || imageUrl.isEmpty()) {
                DtMessageContentUploader newDTMessageUploader = new DtMessageContentUploader(message);
                newDTMessageUploader.setListener(this);
                newDTMessageUploader.startUpload();
                uploadTasks.put(buildTaskKey(message), newDTMessageUploader);
            } else {
                TZLog.i("NewDtMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());

                if(this.listener != null && message.getConversationType() == 7) {
                    this.listener.onReadyToSend(message);
                } else {
                    TpClient.getInstance().sendMessage(message);
                }
            }
        }
    }

    /**
     * Only asks the uploader to cancel; the map entry is removed in onCanceled, not here. Nothing
     * happens if no upload is registered for the key.
     */
    public void cancelSend(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "cancelSendSmsMmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        String key = buildTaskKey(message);
        DtMessageContentUploader uploader = (DtMessageContentUploader)uploadTasks.get(key);
        if(uploader != null) {
            uploader.cancelUpload();
        }
    }

    /**
     * The downloader entry is left in downloadTasks here; only the download callbacks in this
     * class remove it and free its slot.
     */
    public void cancelDownload(DtSharingContentMessage message) {
        TZLog.i("NewDtMessageMgr", "cancelDownloadSmsMmsMessageContent msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        String key = buildTaskKey(message);
        DtMessageContentDownloader downloader = (DtMessageContentDownloader)downloadTasks.get(key);
        if (downloader != null) {
            downloader.cancelDownload();
        }
    }
}
