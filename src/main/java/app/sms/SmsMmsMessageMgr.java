/*
 * Tracks content uploads and downloads for SMS/MMS messages in two maps keyed by "msgId-senderId".
 * Each upload or download object gets this manager as its listener, so its callbacks come back
 * here. Those callbacks set the message state, write it through DatabaseHelper, notify the UI, and
 * remove the map entry. Downloads are capped at maxConcurrentDownloads; any extra messages wait in
 * pendingDownloads and start one at a time as slots free up. Finished uploads are forwarded to
 * completionListener.
 */
package app.sms;

import java.util.ArrayList;
import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class SmsMmsMessageMgr implements SmsContentUploader.UploadListener, SmsContentDownloader.DownloadListener {
    /**
     * Raw map from taskKey to SmsContentUploader. An entry exists from the start of an upload
     * until onComplete or onCanceled removes it.
     */
    public HashMap uploadTasks = new HashMap<>();
    /**
     * Raw map from taskKey to SmsContentDownloader. Its size is what downloadContent compares
     * against maxConcurrentDownloads.
     */
    public HashMap downloadTasks = new HashMap<>();
    /**
     * Static and mutable, so the value is shared by every instance. With the default of 4 and four
     * downloads active, a fifth message is queued in pendingDownloads instead of started.
     */
    public static int maxConcurrentDownloads = 4;


    /**
     * Called when a message's content is already on the server: either at once, when every
     * required URL is set, or later from onComplete.
     */
    public interface CompletionListener {
        void onComplete(DTSmsMmsMessage message);
    }

    public CompletionListener completionListener;

    public void sendSmsMessage(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "sendSmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " +
        message.getMsgType());
        // Type 18 uses SmsMapUploader and type 336 uses SmsMapContentUploader; every other type
        // falls through to the generic uploader below.
        if (message.getMsgType() == 18) {
            uploadMapWithThumbnail(message);
            return;
        }

        if (message.getMsgType() == 336) {
            uploadMapContent(message);
            return;
        }

        String thumbnailUrl = message.getThumbnailUrl();
        String contentUrl = message.getContentUrl();
        String htmlFileUrl = message.getHtmlfileUrl();
        TZLog.d("SMSMmsMessageMgr", "sendSmsMmsMessage thumbnail Url = " + thumbnailUrl + " contentUrl = " + contentUrl + " htmlFileUrl = " + htmlFileUrl);
        // An upload starts if any one of the three URLs is empty. When all three are set,
        // completion is reported immediately, with no state change and no database write. Calling
        // isEmpty on a null URL would throw NullPointerException, so each getter must return a
        // non-null value.
        if (thumbnailUrl.isEmpty() || contentUrl.isEmpty() || htmlFileUrl.isEmpty()) {
            // need upload content
            SmsContentUploader uploader = new SmsContentUploader((DTSmsMmsMessage) message);
            uploader.setListener(this);
            uploader.startUpload();
            // The uploader is registered under taskKey only after startUpload returns. onComplete
            // acts only when it finds this entry.
            uploadTasks.put(taskKey(message),uploader);
        } else {
            TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if (completionListener != null) {
                completionListener.onComplete(message);
            }
        }
    }

    public final void uploadMapWithThumbnail(DTSmsMmsMessage message) {
        String thumbnailUrl = message.getThumbnailUrl();
        String htmlFileUrl = message.getHtmlfileUrl();
        TZLog.d("SMSMmsMessageMgr", "sendSmsMapMessage thumbnail Url = " + thumbnailUrl  + " htmlFileUrl = " + htmlFileUrl);
        // This path checks only the thumbnail and HTML file URLs; the content URL is not required.
        if (thumbnailUrl.isEmpty() || htmlFileUrl.isEmpty()) {
            // need upload content
            SmsContentUploader uploader = new SmsMapUploader((DTSmsMmsMessage) message);
            uploader.setListener(this);
            uploader.startUpload();
            uploadTasks.put(taskKey(message),uploader);
        } else {
            TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if (completionListener != null) {
                completionListener.onComplete(message);
            }
        }
    }

    public final void uploadMapContent(DTSmsMmsMessage message) {
        String contentUrl = message.getContentUrl();
        String htmlFileUrl = message.getHtmlfileUrl();
        TZLog.d("SMSMmsMessageMgr", "sendSmsMapMessage contentUrl Url = " + contentUrl  + " htmlFileUrl = " + htmlFileUrl);
        // This path checks only the content and HTML file URLs; the thumbnail is not required.
        if (contentUrl.isEmpty() || htmlFileUrl.isEmpty()) {
            // need upload content
            SmsContentUploader uploader = new SmsMapContentUploader((DTSmsMmsMessage) message);
            uploader.setListener(this);
            uploader.startUpload();
            uploadTasks.put(taskKey(message),uploader);
        } else {
            TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if (completionListener != null) {
                completionListener.onComplete(message);
            }
        }
    }

    public void downloadContent(DTSmsMmsMessage msg) {

        // Only active downloads count as duplicates here. A message that is already queued is
        // handled by the scan below instead.
        if (isDownloading(msg)) {
            TZLog.d("SMSMmsMessageMgr", "The downloader object already exist of this message + msgId = " + msg.getMsgId() +" conversationId = " + msg.getConversationId() + " type = " +
                    msg.getMsgType());
            return;
        }

        TZLog.i("SMSMmsMessageMgr", "downloadCotnentOfSmsMmsMessage msgId = " + msg.getMsgId() + " conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
        // remove this message from the pending download list if it is already there
        DTMessage duplicatedMsg = null;
        // Linear scan that casts every element to DTSmsMmsMessage, so the list must hold only that
        // type. A match needs the same msgId, msgType and senderId, which is stricter than taskKey
        // because taskKey ignores the type.
        for (Object temp: this.pendingDownloads) {
            DTSmsMmsMessage tempMsg = (DTSmsMmsMessage)temp;
            if (tempMsg.getMsgId().equals(msg.getMsgId()) && tempMsg.getMsgType() == msg.getMsgType() && tempMsg.getSenderId().equals(msg.getSenderId())) {
                TZLog.i("SMSMmsMessageMgr", "found the duplicate msg in pending download message list");
                duplicatedMsg = tempMsg;
                break;
            }
        }
        // Removing the duplicate first keeps a message from being queued twice. For example, when
        // startPendingDownload passes the head of the queue here, that same object is found and
        // removed, and then it starts because a slot was just freed.
        if (duplicatedMsg != null) {
            this.pendingDownloads.remove(duplicatedMsg);
        }
        // At the cap, the message goes to the end of the list; startPendingDownload always takes
        // index 0, so the queue is first-in, first-out.
        if (downloadTasks.size() >= maxConcurrentDownloads) {
            TZLog.i("SMSMmsMessageMgr", "downloadCotnentOfSmsMmsMessage reaches the max download message count");
            pendingDownloads.add(msg);
        } else {
            SmsContentDownloader downloader = new SmsContentDownloader(msg);
            downloader.setListener(this);
            downloader.startDownload();
            // The downloader is added to the map after startDownload returns. Download callbacks
            // look it up by this same key.
            downloadTasks.put(taskKey(msg),downloader);
        }
    }

    /**
     * True only while a downloader is registered; a message waiting in pendingDownloads returns
     * false.
     */
    public final boolean isDownloading(DTSmsMmsMessage msg) {
        SmsContentDownloader downloader = (SmsContentDownloader) downloadTasks.get(taskKey(msg));
        if (downloader == null) {
            return false;
        }
        return true;
    }

    public boolean isUploading(DTSmsMmsMessage msg) {
        SmsContentUploader uploader = (SmsContentUploader) uploadTasks.get(taskKey(msg));
        if (uploader == null) {
            return false;
        }
        return true;
    }

    /**
     * Only an active downloader is signalled; a queued message stays in pendingDownloads. The map
     * entry is removed later, in onDownloadComplete, onAutoDownloadBlocked or onDownloadFailed.
     */
    public void cancelDownload(DTSmsMmsMessage msg) {
        TZLog.i("SMSMmsMessageMgr", "cancelDownloadSmsMmsMessageContent msgId = " + msg.getMsgId() + " conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
        SmsContentDownloader downloader = (SmsContentDownloader) downloadTasks.get(taskKey(msg));
        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    /**
     * Only signals the uploader. The map entry stays until onComplete or onCanceled removes it.
     */
    public void cancelSend(DTSmsMmsMessage msg) {
        TZLog.i("SMSMmsMessageMgr", "cancelSendSmsMmsMessage msgId = " + msg.getMsgId() + " conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
        SmsContentUploader uploader = (SmsContentUploader) uploadTasks.get(taskKey(msg));
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }

    /**
     * For example, msgId 42 and sender 7 give "42-7". The type is not part of the key, so two
     * messages with the same id and sender share one entry.
     */
    public final String taskKey(DTSmsMmsMessage message) {
        return message.getMsgId() +"-" + message.getSenderId();
    }

    @Override
    public void onComplete(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onComplete msgId = " + message.getMsgId());
        SmsContentUploader uploader = (SmsContentUploader) uploadTasks.get(taskKey(message));
        if (uploader != null) {
            // The state is set on the object first because the database call reads it back through
            // getMsgState.
            message.setMsgState(4);
            DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
            if (completionListener != null) {
                completionListener.onComplete(message);
            }
            //notify UI
            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
            uploadTasks.remove(taskKey(message));
        }
    }

    @Override
    public void onProgress(DTSmsMmsMessage message, int progress) {
        TZLog.d("SMSMmsMessageMgr", "onProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        //notify UI
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onCanceled(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onCanceled msgId = " + message.getMsgId());
        //update db
        message.setMsgState(2);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());

        //notify UI
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);

        uploadTasks.remove(taskKey(message));
    }

    @Override
    public void onDownloadProgress(DTSmsMmsMessage message, int progress) {
        TZLog.d("SMSMmsMessageMgr", "onSMSContentDownloadProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        //notify UI
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onDownloadComplete(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onSMSContentDownloadComplete msgId = " + message.getMsgId());
        // Acts only on a tracked download; an untracked message is left completely unchanged.
        SmsContentDownloader downloader = (SmsContentDownloader) downloadTasks.get(taskKey(message));
        if (downloader != null) {
            message.setMsgState(11);
            DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
            //notify UI
            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
            // The entry is removed before startPendingDownload runs, so the map size falls below
            // the cap and the next queued message can start.
            downloadTasks.remove(taskKey(message));
            startPendingDownload();

            // process incoming message
            if (!message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                if (message.getIsRead() == 0) {
                    int msgType = message.getMsgType();
                    switch (msgType) {
                        case 17:
                            ChatMgr.getInstance().notifyIncomingMessage(message);
                            break;
                    }
                }
            }

            // auto-save the downloaded media to the gallery
            if (SharedPreferenceUtilVariousStatus.getAutoSaveIncomingMediaStatus()) {
                switch (message.getMsgType()) {
                    case 2:
                    case 17:
                        ToolsForImage.SaveImageToGalleryChangeMeizu(message.getBigClipPath(), null);
                        break;
                    case 6:
                    case 19:
                        ToolsForImage.SaveFileToGalleryVideoChangeMeizu(message.getBigClipPath(), null);
                        break;
                }
            }
        }
    }

    @Override
    public void onAutoDownloadBlocked(DTSmsMmsMessage message) {
        // Removes the key without checking it, saves state 12, and then frees the slot for the
        // next queued message.
        TZLog.i("SMSMmsMessageMgr", "onSMSContentDownloadForbiddenBy3G msgId = " + message.getMsgId());
        downloadTasks.remove(taskKey(message));
        message.setMsgState(12);
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        //notify UI
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
        startPendingDownload();
    }

    @Override
    public void onDownloadFailed(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onSMSContentCanceled msgId = " + message.getMsgId());

        // State 9 is saved and the UI is notified before the slot is freed and the next queued
        // download starts.
        message.setMsgState(9);
        //update the message to databasse
        DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
        //Notify UI
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);

        downloadTasks.remove(taskKey(message));
        startPendingDownload();
    }


    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Raw list of DTSmsMmsMessage objects waiting for a download slot.
     */
    public ArrayList pendingDownloads = new ArrayList();
    public final void startPendingDownload() {
        TZLog.i("SMSMmsMessageMgr", "startDownloadPendingMmsMessageContent msg count = " + pendingDownloads.size());
        if (this.pendingDownloads.size() <= 0) {
            return;
        }
        // When the app is not logged in, the whole queue is discarded rather than kept for later.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i("SMSMmsMessageMgr", "startDownloadPendingMmsMessageContent app is not logined");
            this.pendingDownloads.clear();
            return;
        }
        // The head is read but not removed here; downloadContent's duplicate scan removes it. If
        // that message is already downloading, downloadContent returns early and it stays at the
        // head.
        DTSmsMmsMessage msg = (DTSmsMmsMessage) this.pendingDownloads.get(0);
        downloadContent(msg);
    }
}
