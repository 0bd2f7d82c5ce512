/*
 * Creates default head bitmaps from DefaultHeadImageKey values through HeadImgMgr and lets callers
 * read or test this worker's cache. Cached bitmaps are stored and looked up under the key's
 * toString.
 */
package app.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.imageutil.ImageWorker;
import me.syvovik.app.im.log.TZLog;

public class DefaultHeadImageWorker extends ImageWorker {

	public DefaultHeadImageWorker(Context context) {
		super(context);
	}

	@Override
	public Bitmap processBitmap(Object data) {
		Bitmap bitmap;
		if (data instanceof DefaultHeadImageKey) {
		    DefaultHeadImageKey key = (DefaultHeadImageKey) data;
		    // The whole key is passed, so HeadImgMgr receives both flag and version.
		    bitmap = HeadImgMgr.getInstance().createDefaultHead(key);
		} else {
		    TZLog.w("DefaultHeadImageWorker", "wrong param: " + data);
		    return null;
		}

		return bitmap;
	}

	public BitmapDrawable getDrawable(DefaultHeadImageKey key) {
		// Reads the cache only: an absent entry returns null and no bitmap is created.
		return getCache().get(String.valueOf(key));
	}

	public boolean isCached(DefaultHeadImageKey key) {
		if (getCache().get(String.valueOf(key)) == null) {
			return false;
		} else {
			return true;
		}
	}

}
