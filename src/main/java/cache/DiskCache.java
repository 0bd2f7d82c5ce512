package cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

/** Files cached by image uri. */
public interface DiskCache {
    /** The cache file of the uri, whether or not it exists yet. */
    File get(String imageUri);

    boolean saveStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException;
}
