/*
 * Process-wide registry of messages still waiting for a link preview, held in concurrent maps
 * keyed by senderId#msgId. putPending and hasPending work on pendingItems, while putByUrl,
 * getByKey and getByUrlMd5 work on itemsByUrlMd5. PreviewResultRunnable adds entries through
 * putPending after queuing a download.
 */
package app.linkpreview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PendingPreviewCacheManager {

    /**
     * Keys come from makeKey and makeKeyFor, so ids containing # can collide, e.g. (a#b, c) and
     * (a, b#c) both give a#b#c.
     */
    public ConcurrentMap<String, PendingPreviewItem> pendingItems = new ConcurrentHashMap<>();//senderId,msgId
    public ConcurrentMap<String, PendingPreviewItem> itemsByName = new ConcurrentHashMap<>();
    public ConcurrentMap<String, PendingPreviewItem> itemsByUrlMd5 = new ConcurrentHashMap<>();

    public PendingPreviewCacheManager() {
    }

    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.instance , not before.
     */
    public static abstract class InstanceHolder {
        public static final PendingPreviewCacheManager instance = new PendingPreviewCacheManager();
    }

    public static PendingPreviewCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    public void clearAll() {
        pendingItems.clear();
        itemsByName.clear();
        itemsByUrlMd5.clear();
    }

    public ConcurrentMap<String,PendingPreviewItem> getPendingItems(){
        return pendingItems;
    }

    /**
     * putByUrl keys the map by sender#msg, so the items are searched for one with this url md5.
     */
    public PendingPreviewItem getByUrlMd5(final  String urlMd5) {
        // Linear scan; with several matches the first in ConcurrentHashMap iteration order, which
        // is unspecified, is returned; null when none match.
        for (PendingPreviewItem item : itemsByUrlMd5.values()) {
            if (item.urlMd5 != null && item.urlMd5.equals(urlMd5)) {
                return item;
            }
        }
        return null;
    }

    public PendingPreviewItem getByKey(final  String senderId, final String msgId) {
        String key = makeKey(senderId, msgId);
        // Reads itemsByUrlMd5, the map putByUrl fills, not pendingItems.
        PendingPreviewItem  item  = itemsByUrlMd5.get(key);
        return  item;
    }

    public boolean hasPending(final  String senderId, final String msgId) {
        String key = makeKey(senderId, msgId);
        // Only pendingItems is consulted; an item added through putByUrl alone does not count.
        if (pendingItems.containsKey(key)) {
            return true;
        }
        return false;
    }

    public String makeKeyFor(final PendingPreviewItem item) {
        return item.senderId+"#"+item.msgId;
    }

    public String  makeKey(String senderId ,String  msgId){
        return senderId+"#"+msgId;
    }

    public void putByUrl(final PendingPreviewItem item) {
        // A second item for the same sender and message replaces the first.
        itemsByUrlMd5.put(makeKeyFor(item), item);
    }

    public void putPending(final PendingPreviewItem item) {
        pendingItems.put(makeKeyFor(item), item);
    }
}
