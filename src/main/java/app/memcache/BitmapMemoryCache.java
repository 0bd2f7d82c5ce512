/*
 * Keeps decoded bitmaps in memory keyed by file path or phone number, each wrapped in a
 * SoftBitmapRef registered with one shared ReferenceQueue so the garbage collector may reclaim it
 * under memory pressure. Entries whose bitmap was reclaimed are purged before every put and on
 * clear. The two cached lookups check the table first and, on a miss or a reclaimed bitmap,
 * decode, transform and store a fresh bitmap; getZoomedBitmapForPath neither reads nor writes the
 * table.
 */
package app.memcache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.log.TZLog;

public class BitmapMemoryCache {
    /**
     * Maps key strings to SoftBitmapRef values; put is the only place entries are added.
     */
    public Hashtable cache = new Hashtable();
    public ReferenceQueue refQueue = new ReferenceQueue();
    public static BitmapMemoryCache instance = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public final void put(Bitmap bitmap, String filePath) {
        cleanUp();
        cache.put(filePath, new SoftBitmapRef(bitmap, refQueue, filePath));
    }

	// 清除已被GC回收的软引用
	public final void cleanUp() {
		SoftBitmapRef softBitmapRef = null;
		// A reference lands on refQueue after its bitmap is cleared; its stored key finds and
		// removes the stale table entry.
		while ((softBitmapRef = (SoftBitmapRef) this.refQueue.poll()) != null) {
			cache.remove(softBitmapRef.getKey());
		}
	}

	public void clear() {
		cleanUp();
		cache.clear();
	}

	public void remove(String path) {
		if(path == null ) return;
		if(cache.containsKey(path)){
			cache.remove(path);
		}
	}



	public Bitmap getBitmapForPath(String path, int width, int height, boolean isRound, int roundCorner, boolean type){
		Bitmap bm = null;
		// The key is only the path, so a hit is returned as stored, whatever width, height,
		// isRound, roundCorner or type this call asks for.
		if (cache.containsKey(path)) {
			SoftBitmapRef bitmapRef = (SoftBitmapRef) cache.get(path);
			// Null when the soft reference was cleared, which falls through to a fresh decode
			// below.
			bm = (Bitmap) bitmapRef.get();
		}

		if (bm == null) {
			bm = ToolsForImage.GetPicFromFile(path);
			if (bm == null) {
				TZLog.e("BitmapCache", "getBitmapForPath...GetPicFromFile...bmp == null");
				return null;
			}
			int rc_type = 3;
			try {

				// roundCorner values 3, 93 and 18 select map resizing, any other value the plain
				// resize; it is never used as a radius.
				if(roundCorner == 3 || roundCorner == 93 || roundCorner == 18 ){		//for map
					bm = ToolsForImage.ReSizeMapBitmap(bm,width,height);
                    // For maps, type and whether height equals MapSmallBitmapHeight pick rc_type:
                    // true gives 3 or 4, false gives 5 or 6; the plain path gives 1 or 2.
                    if(type)
                        rc_type = height==GlobalForImage.MapSmallBitmapHeight?3:4;
                    else
                        rc_type = height==GlobalForImage.MapSmallBitmapHeight?5:6;
				}
				else {
                    rc_type = type ? 1 : 2;
					bm = ToolsForImage.ReSizeBitmap(bm,width,height);
				}


				TZLog.i("BitmapCache", "getBitmapForPath...ReSizeBitmap...bmp w=" + bm.getWidth() + ",h=" + bm.getHeight());

				int bitmapDegree = 0;
				// Rotation comes after resizing, using the angle ToolsForImage reads for the file
				// at path.
				bitmapDegree = ToolsForImage.getBitmapDegree(path);
				if( bitmapDegree != 0){
					bm = ToolsForImage.rotateBitmapByDegree(bm, bitmapDegree);
				}

				if (isRound) {
					// Corner radius is 5 times Global.ScaledDensity, e.g. 10 at a density of 2.0,
					// and rc_type is passed along.
					bm = ToolsForImage.getRoundedCornerBitmap(bm, 5 * Global.ScaledDensity,rc_type);    //根據放大倍數再放大
				}
				// Only the fully transformed bitmap is cached; an Exception or OutOfMemoryError
				// returns null and caches nothing.
				put(bm, path);

			} catch (java.lang.Exception e) {
				TZLog.e("BitmapCache", "getBitmapForPath...ReSizeBitmap...Exception");
				return null;
			}catch (OutOfMemoryError ome){
				TZLog.e("BitmapCache", "getBitmapForPath...ReSizeBitmap...OutOfMemoryError...");
				return null;
			}
		}

		return bm;
	}

	/**
	 *根据bytes获取客户图片
	 */
	public  Bitmap getBitmapForContact(String phoneNumber,byte[] bytes){
		Bitmap bm = null;
		// Phone-number keys share the same table as path keys.
		if (cache.containsKey(phoneNumber)) {
			SoftBitmapRef bitmapRef = (SoftBitmapRef) cache.get(phoneNumber);
			bm = (Bitmap) bitmapRef.get();
			TZLog.d("BitmapCache", "getBitmapForPathForContact...hashRefs.containsKey(pathKey)");
		}

		if (bm == null) {
			TZLog.d("BitmapCache", "getBitmapForPathForContact...bmp == null");
			bm = ToolsForImage.GetPicFromBytes(bytes);
			if (bm == null) {
				TZLog.e("BitmapCache", "getBitmapForPathForContact...GetPicFromBytes...bmp == null");
				return null;
			}

			// Applies getRoundedCornerBitmap with a radius of 0.0 before caching under the phone
			// number.
			bm = ToolsForImage.getRoundedCornerBitmap(bm,0.0f);
			put(bm, phoneNumber);

		}
		return bm;
	}

	public Bitmap getZoomedBitmapForPath(String path, int width, int height, boolean isRound){
		Bitmap bm = null;
		// Decodes from the file on every call, so each call pays the full decode, resize and
		// rotation.
		bm = ToolsForImage.GetPicFromFile(path);
		if (bm == null) {
			TZLog.e("BitmapCache", "getBitmapForPath...GetPicFromFile...bmp == null");
			return null;
		}
		try {
			TZLog.i("BitmapCache", "newWidth = " + width + ",minHeight = " + height);
			bm = ToolsForImage.zoomBitmap(bm, width, height);

			int bitmapDegree = 0;
			bitmapDegree = ToolsForImage.getBitmapDegree(path);
			if( bitmapDegree != 0){
				bm = ToolsForImage.rotateBitmapByDegree(bm, bitmapDegree);
			}

			if (isRound) {
				bm = ToolsForImage.getRoundedCornerBitmap(bm, 5 * Global.ScaledDensity);    //根據放大倍數再放大
			}
			TZLog.i("BitmapCache", "bitmapDegree = " + bitmapDegree + " bmp w=" + bm.getWidth() + ",h=" + bm.getHeight());

		}catch (java.lang.Exception e) {
			TZLog.e("BitmapCache", "getBitmapForPath...zoomBitmap...Exception");
			e.printStackTrace();
			return null;
		}catch (OutOfMemoryError ome){
			TZLog.e("BitmapCache", "getBitmapForPath...zoomBitmap...OutOfMemoryError...");
			ome.printStackTrace();
			return null;
		}

		return bm;
	}

}
