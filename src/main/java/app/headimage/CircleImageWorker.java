/*
 * Renders default circular head bitmaps from CircleImageKey values by handing the key's version,
 * name and size to HeadImgMgr, and reports whether a key is already in this worker's cache.
 * HeadImageManager builds this worker and sends it keys through displayCircle.
 */
package app.headimage;

import android.content.Context;
import android.graphics.Bitmap;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.imageutil.ImageWorker;
import me.syvovik.app.im.log.TZLog;

public class CircleImageWorker extends ImageWorker {

    public CircleImageWorker(Context context) {
        super(context);
    }

    @Override
    public Bitmap processBitmap(Object data) {
        Bitmap bitmap;
        // Any other type of data, including null, is logged and yields no bitmap.
        if (data instanceof CircleImageKey) {
            CircleImageKey key = (CircleImageKey) data;
            // version was set from HeadImgMgr.getDefaultBgColor(userId) when the key was built, so
            // it is read here rather than computed again.
            bitmap = HeadImgMgr.getInstance().createDefaultHeadBitmap(key.version, key.name, key.size);
        } else {
            TZLog.w("CircleImageWorker", "wrong param: " + data);
            return null;
        }

        return bitmap;
    }

    /**
     * Looks up String.valueOf(key), which is the key's toString.
     */
    public boolean isCached(CircleImageKey key) {
        if (getCache().get(String.valueOf(key)) == null) {
            return false;
        } else {
            return true;
        }
    }

}
