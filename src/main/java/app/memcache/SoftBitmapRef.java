/*
 * Soft reference to a cached bitmap that keeps its cache key, letting BitmapMemoryCache purge
 * cleared entries.
 */
package app.memcache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class SoftBitmapRef extends SoftReference {
    public String key;
    public SoftBitmapRef(Bitmap b, ReferenceQueue q, String path) {
        super(b, q);
        key = path;
    }

    public String getKey() {return key; }
}
