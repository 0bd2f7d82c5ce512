package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.linkpreview.UrlLinkPreviewItem;

/**
 * Link previews in url_link_preview_cache, one row per url md5. reserved1 holds the og image url
 * and reserved2 the favicon url.
 */
public class LinkPreviewDao {
    private static final String TABLE = "url_link_preview_cache";
    private static final LinkPreviewDao INSTANCE = new LinkPreviewDao();

    public static LinkPreviewDao getInstance() {
        return INSTANCE;
    }

    public UrlLinkPreviewItem getByUrlMd5(String urlMd5) {
        Cursor c = DatabaseHelper.getInstance().getWritableDatabaseSafe().query(TABLE, null, "urlMD5=?", new String[]{urlMd5}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UrlLinkPreviewItem item = new UrlLinkPreviewItem();
            item.urlMd5 = urlMd5;
            item.title = text(c, "title");
            item.description = text(c, "description");
            item.urlLink = text(c, "urlLink");
            item.imgPath = text(c, "imgPath");
            item.imgLinkPath = text(c, "imgLinkPath");
            item.imgDownloadFailedTime = c.getInt(c.getColumnIndex("imgDownloadFailedCount"));
            item.imgDownLoadStatus = c.getInt(c.getColumnIndex("imgDownloadStatus"));
            item.ogImageUrl = text(c, "reserved1");
            item.faviconURl = text(c, "reserved2");
            return item;
        } finally {
            c.close();
        }
    }

    public void saveLinkPreview(UrlLinkPreviewItem item) {
        DatabaseHelper.getInstance().getWritableDatabaseSafe().insert(TABLE, null, values(item));
    }

    public void updateLinkPreview(UrlLinkPreviewItem item) {
        DatabaseHelper.getInstance().getWritableDatabaseSafe().update(TABLE, values(item), "urlMD5=?", new String[]{item.urlMd5});
    }

    private static String text(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private static ContentValues values(UrlLinkPreviewItem item) {
        ContentValues values = new ContentValues();
        values.put("urlMD5", item.urlMd5);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("urlLink", item.urlLink);
        values.put("imgPath", item.imgPath);
        values.put("imgLinkPath", item.imgLinkPath);
        values.put("imgDownloadFailedCount", item.imgDownloadFailedTime);
        values.put("imgDownloadStatus", item.imgDownLoadStatus);
        values.put("reserved1", item.ogImageUrl);
        values.put("reserved2", item.faviconURl);
        return values;
    }
}
