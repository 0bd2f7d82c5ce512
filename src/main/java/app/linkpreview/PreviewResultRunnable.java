/*
 * Main-thread half of a preview lookup, built by LoadPreviewTask with the row it read. A found
 * preview is cached in memory under the task's hash and, if the task carries a message, announced
 * with an UrlLinkPreviewPendingEvent. A missing one, given a message and a reachable network,
 * queues the message text as a URL in UrlDownloadManager and records the message in
 * PendingPreviewCacheManager.
 */
package app.linkpreview;

import me.core.app.im.event.UrlLinkPreviewPendingEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForLinkPreview;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class PreviewResultRunnable implements Runnable {

    public final LoadPreviewTask loadTask;
    public final UrlLinkPreviewItem item;

    public PreviewResultRunnable(final LoadPreviewTask loadTask, final UrlLinkPreviewItem item) {
        this.loadTask = loadTask;
        this.item = item;
    }

    @Override
    public void run() {
        // 主线程 缓存 把查询到 未下载成功的消息 再启动下载循环

        if (item != null) {
            // 数据库里有预览: 放入内存缓存并通知界面
            UrlLinkPreviewCacheManager.itemsOf(loadTask.outer).put(loadTask.urlMd5, item);

            // The item was cached just above under the task's hash, so the next getOrFetch for
            // that hash returns it at once instead of posting another LoadPreviewTask.
            if(loadTask.message !=null){
                TZLog.d("MessageChatActivity", "post UrlLinkPreviewPendingEvent senderId:"+loadTask.message.getSenderId()+" msgId:"+loadTask.message.getMsgId() +" msgContent:"+loadTask.message.getContent());

                UrlLinkPreviewPendingEvent event = new UrlLinkPreviewPendingEvent();
                // The event item carries sender, message id and content; its urlMd5 stays unset.
                PendingPreviewItem  pendingItem  = new PendingPreviewItem();
                pendingItem.senderId =loadTask.message.getSenderId();
                pendingItem.msgId = loadTask.message.getMsgId();
                pendingItem.content = loadTask.message.getContent();
                event.setItem(pendingItem);
                EventBus.getDefault().post(event);
            }
        } else {
            // 没有预览: 有网络时加入下载队列并记录待处理消息
            if(loadTask.message !=null && DTApplication.getInstance().getNetworkMonitor().isReachable()) {

                // The whole message content, lower-cased, is hashed as the URL, so case variants
                // of one link give the same hash and one download.
                final String urlMd5 = ToolsForLinkPreview.makeUrlMd5(loadTask.message.getContent().toLowerCase());
                // Skips queuing while the hash is registered in UrlDownloadManager, so several
                // messages with one link cause a single fetch.
                if (!UrlDownloadManager.getInstance().isPending(urlMd5)) {
                    UrlLinkPreviewItem urlItem = new UrlLinkPreviewItem();
                    urlItem.urlLink = loadTask.message.getContent();
                    urlItem.urlMd5 = ToolsForLinkPreview.makeUrlMd5(urlItem.urlLink.toLowerCase());
                    //添加到下载队列里
                    UrlDownloadManager.getInstance().addItem(urlItem);
                    TZLog.d("UrlLinkPreviewCacheManager", "addUrlPreviewItem to UrlDownloadManager url:" + urlItem.urlLink);
                }
                // Recorded even when the download was already queued, so each waiting message is
                // tracked under its own sender#msg key.
                if (!PendingPreviewCacheManager.getInstance().hasPending(loadTask.message.getSenderId(), loadTask.message.getMsgId())) {
                    PendingPreviewItem pendingItem = new PendingPreviewItem();
                    pendingItem.msgId =loadTask.message.getMsgId();
                    pendingItem.senderId=loadTask.message.getSenderId();
                    pendingItem.content = loadTask.message.getContent();
                    pendingItem.urlMd5  =urlMd5;

                    PendingPreviewCacheManager.getInstance().putPending(pendingItem);

                    TZLog.d("UrlLinkPreviewCacheManager", "add  PendingDownloadUrlItemInMemory to UrlLinkPreviewCacheInMemoryManager url:" + pendingItem.content);

                }
            }
        }
    }
}
