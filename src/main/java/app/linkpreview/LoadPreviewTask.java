/*
 * Background half of a preview lookup: it reads the stored preview for one URL hash from
 * LinkPreviewDao and hands the result, found or null, to PreviewResultRunnable through
 * DTApplication.executeInMainthread.
 */
package app.linkpreview;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;

import app.callhistory.db.LinkPreviewDao;

public class LoadPreviewTask implements Runnable {
     public final UrlLinkPreviewCacheManager outer;
     public final String urlMd5;
     public final DTMessage message;

    public LoadPreviewTask(UrlLinkPreviewCacheManager outer,String urlMd5, DTMessage message) {
        this.outer =outer;

        this.urlMd5 = urlMd5;
        this.message = message;
    }

    @Override
    public void run() {
        // A null item sends PreviewResultRunnable into its download branch.
        UrlLinkPreviewItem item = LinkPreviewDao.getInstance().getByUrlMd5(urlMd5);
        Runnable previewResultRunnable = new PreviewResultRunnable(this,item);
        DTApplication.getInstance().executeInMainthread(previewResultRunnable);
    }
}
