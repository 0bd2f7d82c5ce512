/*
 * Stores cached images as files named by a FileNameGenerator, in a primary directory or, when that
 * can't be created, a reserve one. Both save methods write to a '.tmp' file beside the target and
 * rename it into place only after a complete write, deleting the temp file otherwise, so the final
 * name appears only for a finished file. get only resolves the path and does not check that the
 * file exists.
 */
package app.diskcache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cache.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

/**
 * Base disk cache. Stores files in the cache directory and falls back to the reserve
 * directory when the primary one can't be created.
 *
 *
 * @see android.graphics.Bitmap.CompressFormat
 * @see DiskCache
 */
public abstract class BaseDiskCache implements DiskCache {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    public final File cacheDir;
    public final File reserveCacheDir;
    public final FileNameGenerator fileNameGenerator;
    /**
     * Size in bytes, 32768, of the output buffer and of the copy chunk passed to copyStream.
     */
    public int bufferSize = 32 * 1024; // 32 Kb
    public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    /**
     * Quality from 0 to 100, passed to Bitmap.compress together with compressFormat.
     */
    public int quality = 100;

    public BaseDiskCache(File cacheDir) {
        this(cacheDir, null);
    }

    public BaseDiskCache(File cacheDir, File reserveCacheDir) {
        this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator());
    }

    /**
     * @param cacheDir          Directory for file caching
     * @param reserveCacheDir   Reserve directory for file caching. It's used when the primary directory isn't available.
     * @param fileNameGenerator Name generator for cached files
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File get(String imageUri) {
        return getFile(imageUri);
    }

    /**
     * The input stream is closed in every case, so the caller hands its ownership to this method.
     * If copyStream throws, loaded stays false, the temp file is deleted and the exception
     * propagates; a false result from copyStream or a failed rename also returns false.
     */
    @Override
    public boolean saveStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = getFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            IoUtils.closeSilently(imageStream);
            // A failed rename counts as a failed save, so the temp file is removed below.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public boolean saveBitmap(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = getFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        // Opened outside the try: if it throws FileNotFoundException, no temp file needs deleting
        // and the method exits before recycle.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            IoUtils.closeSilently(os);
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        // Recycled after every save that reaches this point, successful or not, so callers must
        // not draw the bitmap afterwards.
        bitmap.recycle();
        return savedSuccessfully;
    }

    /**
     * Returns file object (not null) for incoming parameters
     *
     * @param imageUri      Original image URI
     * @return File object (not null)
     */
    public File getFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // The reserve is chosen only when the primary is missing, mkdirs fails, and the reserve
        // exists or can be made; otherwise the path stays under cacheDir even if that directory is
        // unusable.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

}
