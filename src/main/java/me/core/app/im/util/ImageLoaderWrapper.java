/*
 * Configures the shared ImageLoader once, in a static initializer that runs when this class first
 * loads, and then forwards display calls to it. Memory and disk caches are 20 MB each, with at
 * most 40 disk files in a folder under the app's files directory. Queued loads run newest first.
 */
package me.core.app.im.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import me.core.app.im.manager.DTApplication;

import java.io.File;
import java.io.IOException;

public class ImageLoaderWrapper {

	// Load the image asynchronously into the view
	public static synchronized void displayImage(String uri, ImageView imageView) {
		// These methods are synchronized on the class, so display calls from several threads reach
		// the loader one at a time.
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	// Get ImageLoader instance
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
	
	public static synchronized void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, listener);
	}
	
	public static synchronized void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	
	// Init ImageLoader
	static {
		// Runs before any method here can reach the loader, so getImageLoader and displayImage
		// always find it initialised.
		initImageLoader();
	}
	
	private static void initImageLoader() {
        // 20 * 1024 * 1024 is 20971520 bytes, the limit for the memory cache here and for the disk
        // cache in createDiskCache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DTApplication.getInstance())
			                .diskCacheFileCount(40)
			                .diskCacheSize(20 * 1024 * 1024)
			                .diskCache(createDiskCache()) // Disk cache
			                .threadPoolSize(4)
			                .denyCacheImageMultipleSizesInMemory()
			                .tasksProcessingOrder(QueueProcessingType.LIFO)
			                .memoryCacheSize(20 * 1024 * 1024)
			                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true)
			                .cacheInMemory(true).build()).build();
        
        ImageLoader.getInstance().init(config);
	}

	private static DiskCache createDiskCache() {
		File dir = new File(DTApplication.getInstance().getFilesDir(), "uil-images");
		try {
			// The null means there is no reserve directory; the last two arguments cap the cache
			// at 20 MB and 40 files.
			return new LruDiskCache(dir, null, new HashCodeFileNameGenerator(), 20 * 1024 * 1024, 40);
		} catch (IOException e) {
			// If the LRU cache throws IOException, the same folder is used with no size or count
			// limit.
			return new UnlimitedDiskCache(dir);
		}
	}
	
}
