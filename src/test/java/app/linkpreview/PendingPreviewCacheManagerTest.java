package app.linkpreview;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Items waiting for a link preview are found again by their url's md5. */
public class PendingPreviewCacheManagerTest {

    @Test
    public void itemPutByUrlIsFoundByItsUrlMd5() {
        PendingPreviewItem item = new PendingPreviewItem();
        item.senderId = "u1";
        item.msgId = "42";
        item.urlMd5 = "0c2b2a5e0ad5c5e0e8e2c3a1f6b7d9e4";
        item.content = "https://example.com/a";
        PendingPreviewCacheManager manager = new PendingPreviewCacheManager();
        manager.putByUrl(item);

        assertSame(item, manager.getByUrlMd5(item.urlMd5));
    }
}
