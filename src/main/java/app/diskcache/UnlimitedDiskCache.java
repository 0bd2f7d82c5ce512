package app.diskcache;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Cache which has no limits for cache size.
 *
 */
public class UnlimitedDiskCache extends BaseDiskCache {

    /** @param cacheDir Directory for file caching */
    public UnlimitedDiskCache(File cacheDir) {
        // No reserve directory is passed, so getFile always resolves into cacheDir with the
        // default name generator.
        super(cacheDir);
    }

    /**
     * @param cacheDir          Directory for file caching
     * @param reserveCacheDir   Reserve directory for file caching. It's used when the primary directory isn't available.
     * @param fileNameGenerator Name generator for cached files
     */
    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // Nothing in this class bounds the size of the cache directory.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
