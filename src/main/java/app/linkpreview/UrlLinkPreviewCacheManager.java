/*
 * Two-level store of link previews keyed by URL hash: an in-memory map in front of LinkPreviewDao.
 * getOrFetch answers from memory and, on a miss, returns null while a LoadPreviewTask reads the
 * database and PreviewResultRunnable fills the map; save writes both levels.
 */
package app.linkpreview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.syvovik.app.im.datatype.message.DTMessage;

import app.callhistory.db.LinkPreviewDao;
import app.callhistory.db.MainLooperThread;

public class UrlLinkPreviewCacheManager {

    public ConcurrentMap<String, UrlLinkPreviewItem> itemsByUrl = new ConcurrentHashMap<>();


    public UrlLinkPreviewCacheManager() {


    }

    /**
     * Static accessor PreviewResultRunnable uses to fill the map.
     */
    public static ConcurrentMap<String, UrlLinkPreviewItem> itemsOf(UrlLinkPreviewCacheManager manager) {
        return manager.itemsByUrl;
    }

    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.instance , not before.
     */
    public static abstract class InstanceHolder {
        public static final UrlLinkPreviewCacheManager instance = new UrlLinkPreviewCacheManager();
    }

    public static UrlLinkPreviewCacheManager getInstance() {
        return InstanceHolder.instance;
    }



    public void save(final UrlLinkPreviewItem item) {
        itemsByUrl.put(item.urlMd5, item);
        // Updates the row for this hash if one exists, inserts otherwise; the memory copy is
        // replaced either way.
        if(LinkPreviewDao.getInstance().getByUrlMd5(item.urlMd5)!=null){
            LinkPreviewDao.getInstance().updateLinkPreview(item);
        }else{
            LinkPreviewDao.getInstance().saveLinkPreview(item);

        }

    }


    public UrlLinkPreviewItem getOrFetch(final String urlMd5, final DTMessage mMessage) {

        UrlLinkPreviewItem  item  = itemsByUrl.get(urlMd5);
        // Each miss posts a new task, so repeated calls before the load finishes cause repeated
        // database reads.
        if(item==null){
            //从数据库读取
            MainLooperThread.getInstance().post(new LoadPreviewTask(this,urlMd5, mMessage));
        }
        return item;
    }





}
