/*
 * Contract for a cache keyed by strings: it stores a Bitmap or copies an input stream under a key,
 * and returns the stored File for a key.
 */
package app.imagecache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

public interface ImageCache2 {

    boolean putBitmap(String key, Bitmap bitmap) throws IOException;

    boolean writeStream(String key, InputStream inputStream, IoUtils.CopyListener listener) throws IOException;

    public File get(String key);
}
