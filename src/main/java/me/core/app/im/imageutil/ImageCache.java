package me.core.app.im.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Memory cache of decoded images (by key), sized as a share of the app's memory. Bitmaps pushed
 * out of it are kept softly so a later decode can reuse their memory (inBitmap).
 */
public class ImageCache {
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final Set<SoftReference<Bitmap>> reusableBitmaps = new HashSet<>();

    /** Cache settings: memory size in KB (or as a share of the app's memory), disk use, format. */
    public static class Builder {
        public final String uniqueName;
        public int memCacheSize = 5 * 1024;
        public boolean diskCacheEnabled = true;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public Builder(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /** The memory cache takes this share (0.01 to 0.8) of the largest heap the app may use. */
        public void setMemoryRatio(float ratio) {
            ratio = Math.max(0.01f, Math.min(ratio, 0.8f));
            memCacheSize = Math.round(ratio * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(Builder builder) {
        memoryCache = new LruCache<String, BitmapDrawable>(builder.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                Bitmap bitmap = oldValue.getBitmap();
                if (bitmap != null && bitmap.isMutable()) {
                    synchronized (reusableBitmaps) {
                        reusableBitmaps.add(new SoftReference<>(bitmap));
                    }
                }
            }
        };
    }

    public BitmapDrawable get(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void put(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            memoryCache.put(key, drawable);
        }
    }

    /** A kept bitmap large enough to decode the image the options describe into, or null. */
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap candidate = it.next().get();
                if (candidate == null || !candidate.isMutable()) {
                    it.remove();
                    continue;
                }
                int sample = Math.max(1, options.inSampleSize);
                long needed = (long) (options.outWidth / sample) * (options.outHeight / sample) * 4;
                if (needed <= candidate.getAllocationByteCount()) {
                    it.remove();
                    return candidate;
                }
            }
        }
        return null;
    }
}
