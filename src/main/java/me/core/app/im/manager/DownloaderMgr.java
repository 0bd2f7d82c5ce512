/*
 * Runs message media downloads through MessageDownloader objects keyed by ChatMgr's message key,
 * with at most four active at once and the rest waiting in arrival order. The manager registers
 * itself as each downloader's listener. The cancel, failure and completion callbacks take a
 * downloader off the active list and call fillActiveQueue to start waiting ones. Progress,
 * completion, failure and clip callbacks notify UiEventDispatcher with the message, and completion
 * can also save images and videos to the gallery.
 */
package me.core.app.im.manager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.memcache.BitmapMemoryCache;
import app.stats.GaTracker;
import me.core.app.im.cdn.MessageDownloader;
import me.core.app.im.datatype.message.DtImageMessage;
import me.core.app.im.datatype.message.DtVideoMessage;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class DownloaderMgr implements MessageDownloader.MessageDownloadListener{
    public static String TAG = "DownloaderMgr";
    /**
     * volatile together with the synchronized second null check in getInstance makes only one
     * instance get created and fully published to every thread.
     */
    public static volatile DownloaderMgr instance;
    /**
     * Upper bound on activeDownloaders, enforced by both startDownload and fillActiveQueue.
     */
    private final static int QUEUE_SIZE = 4;
    
    /**
     * Holds every downloader started for a key, including waiting ones. A later startDownload for
     * the same key replaces the entry. removeDownloader and onDownloadComplete leave it in place,
     * so hasDownloader stays true after a download ends.
     */
    public Map<String, MessageDownloader> downloaders;

    public List<MessageDownloader> activeDownloaders;

    /**
     * Kept in arrival order. New downloaders are appended, and fillActiveQueue takes from index 0.
     */
    public List<MessageDownloader> waitingDownloaders;
    
    public DownloaderMgr() {
        downloaders = new HashMap<String, MessageDownloader>();
        activeDownloaders = new ArrayList<MessageDownloader>();
        waitingDownloaders = new ArrayList<MessageDownloader>();
    }
    
    public static DownloaderMgr getInstance() {
        if (instance == null) {
            synchronized (DownloaderMgr.class) {
                if (instance == null) {
                    instance = new DownloaderMgr();
                }
            }
        }
        return instance;
    }


    /**
     * Only asks the downloader to cancel and reports whether one is registered for the key. Queue
     * cleanup is left to onDownloadCancelled.
     */
    public boolean cancelDownload(DTMessage msg) {
        String key = ChatMgr.getMessageKey(msg);
        MessageDownloader downloader = downloaders.get(key);
        if (downloader != null) {
            downloader.cancelDownload();
            return true;
        }
        return false;
    }
    
    /**
     * If the constructor throws FileNotFoundException, the stack trace is logged and sent to
     * GaTracker, and nothing is queued. Otherwise any earlier downloader for the same key is taken
     * off the queues, cancelled if it was active, and replaced in the map. The new one starts at
     * once if fewer than four are active, or else waits. Example: with three active it starts, and
     * with four it joins waitingDownloaders.
     */
    public void startDownload(final DtSharingContentMessage message) {
     
        MessageDownloader newDownloader = null;
        try {
            newDownloader = new MessageDownloader(message);
        } catch (FileNotFoundException e) {
            String errorInfo = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "downloaderMessage exception="+errorInfo);
            GaTracker.getInstance().setFlag(errorInfo, false);
            return;
        }
        
        newDownloader.setListener2(getInstance());
        String key = ChatMgr.getMessageKey(message);
        removeDownloader(key);
        
        if (downloaders.containsKey(key)) {
            downloaders.remove(key);
        }
        downloaders.put(key, newDownloader);
        if (activeDownloaders.size() < QUEUE_SIZE) {
            activeDownloaders.add(newDownloader);
            newDownloader.startDownload();
        } else {
            waitingDownloaders.add(newDownloader);
        }
        
        // When the downloader reports no download to perform, it leaves the waiting list, its
        // message state is set to 11, and completion runs at once. onDownloadComplete also removes
        // it from the active list if it had been started.
        if (!newDownloader.hasDownloader()) {
            waitingDownloaders.remove(newDownloader);
            message.setMsgState(11);
            onDownloadComplete(newDownloader);
        }
    }
    
    public MessageDownloader getDownloader(String key) {
        return downloaders.get(key);
    }
    
    public boolean hasDownloader(DTMessage message) {
        String key = ChatMgr.getMessageKey(message);
        return downloaders.get(key)!=null;
    }
    
    /**
     * Cancels only an active downloader, and a waiting one is just dropped. The map entry stays,
     * and the result is true whenever the key is in the map, even if the downloader was in neither
     * list.
     */
    public final boolean removeDownloader(String key) {
        MessageDownloader downloader = downloaders.get(key);
        if (downloader != null) {
            if (activeDownloaders.contains(downloader)) {
                activeDownloaders.remove(downloader);
                downloader.cancelDownload();
            }
            if (waitingDownloaders.contains(downloader)) {
                waitingDownloaders.remove(downloader);
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * Promotes waiting downloaders in order until four are active or none are waiting. Example:
     * with four active and two waiting, one finishes and leaves three, so the first waiting one is
     * moved and started and the other keeps waiting.
     */
    public final void fillActiveQueue() {
      
        while (waitingDownloaders.size() > 0 && activeDownloaders.size()<QUEUE_SIZE) {
            MessageDownloader downloader = waitingDownloaders.get(0);
            activeDownloaders.add(downloader);
            waitingDownloaders.remove(0);
            downloader.startDownload();
        }
    }

    @Override
    public void onDownloadCancelled(MessageDownloader downloader) {
        removeDownloader(ChatMgr.getMessageKey(downloader.getMessage()));
        fillActiveQueue();
    }
    
    @Override
    public void onDownloadFailed(MessageDownloader downloader) {
        removeDownloader(ChatMgr.getMessageKey(downloader.getMessage()));
        fillActiveQueue();
        UiEventDispatcher.getInstance().notifyNewMessage(downloader.getMessage().getConversationUserId(), downloader.getMessage());
    }

    @Override
    public void onDownloadProgress(MessageDownloader downloader, int progress) {
        // Progress is stored on the downloader's own message, and only for types 2 and 6 when
        // ChatMgr still holds a message for that key. The UI is notified for every type.
        DtSharingContentMessage message = downloader.getMessage();
        // 2: image, 6: video
        switch (message.getMsgType()) {
        case 2:
            final DtImageMessage msgImg = (DtImageMessage) ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message));
            if (msgImg != null) {
                message.setProgressImg(progress);
            }
            break;
        case 6:
            final DtVideoMessage msgVideo = (DtVideoMessage) ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message));
            if (msgVideo != null) {
                message.setProgressImg(progress);
            }
            break;

        default:
            break;
        }
        UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
        TZLog.i(TAG, TAG + "...onUpdateDownloadingProgress...msgState="+message.getMsgState()+",conId="+message.getConversationUserId());
    }

    @Override
    public void onDownloadComplete(MessageDownloader downloader) {
        // save to gallery
        if (SharedPreferenceUtilVariousStatus.getAutoSaveIncomingMediaStatus()) {
            
            // Types 2 and 17 take the image save path, and 6 and 19 the video path. Each saves the
            // file from the conversation's download folder and then runs a media scan on it.
            switch (downloader.getMessage().getMsgType()) {
            case 2:
            case 17:
                String filePathToSave = ToolsForAll.GetDownloadPathOfMessage(downloader.getMessage().getConversationUserId()) + downloader.getMessage().getBigClipName();
                ToolsForImage.SaveImageToGalleryChangeMeizu(filePathToSave, null);
                ToolsForImage.NotifySystemMeidaScan(filePathToSave);
                break;
            case 6:
            case 19:
                filePathToSave = ToolsForAll.GetDownloadPathOfMessage(downloader.getMessage().getConversationUserId()) + downloader.getMessage().getBigClipName();
                ToolsForImage.SaveFileToGalleryVideoChangeMeizu(filePathToSave, null);
                ToolsForImage.NotifySystemMeidaScan(filePathToSave);
                break;
            }
           
        }

        // Removed from the active list before fillActiveQueue below, so the freed slot can be
        // filled.
        activeDownloaders.remove(downloader);
        
        // For type 3, the cache entry keyed by the download path plus the small clip name is
        // evicted.
        if (downloader.getMessage().getMsgType()==3) {
            String voiceBigClipName = ToolsForAll.GetDownloadPathOfMessage(downloader.getMessage().getConversationUserId())
                    + downloader.getMessage().getSmallClipName();
            BitmapMemoryCache.getInstance().remove(voiceBigClipName);
        }
        fillActiveQueue();
        UiEventDispatcher.getInstance().notifyNewMessage(downloader.getMessage().getConversationUserId(), downloader.getMessage());
    }

    @Override
    public void onClipDownloaded(MessageDownloader downloader) {
        DTMessage message = downloader.getMessage();
        // Marks a received, unread type 2 image as read once its clip arrives, and leaves sent or
        // already-read images unchanged. It acts on ChatMgr's copy of the message, not the
        // downloader's.
        if (2 == message.getMsgType()) {
            DtImageMessage imgMsg = (DtImageMessage) ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message));
            if (imgMsg != null) {
                if (!imgMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                    if (imgMsg.getIsRead() == 0) {
                        ChatMgr.getInstance().setMessageRead(imgMsg);
                    }
                }
            }
        }
        UiEventDispatcher.getInstance().notifyNewMessage(downloader.getMessage().getConversationUserId(), downloader.getMessage());
    }
}
