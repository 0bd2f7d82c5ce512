package me.core.app.im.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import diskcache.FileDiskCache;
import listener.ImageLoadListener;
import me.core.app.im.manager.DTApplication;

public class ImageLoaderWrapper {

	// Load the image asynchronously into the view
	public static synchronized void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	// Get ImageLoader instance
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
	
	public static synchronized void displayImage(String uri, ImageView imageView, ImageLoadListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, listener);
	}
	
	public static synchronized void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	
	// Init ImageLoader
	static {
		initImageLoader();
	}
	
	private static void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DTApplication.getInstance())
			                .x(40)
			                .y(20 * 1024 * 1024)
			                .w(new FileDiskCache(DTApplication.getInstance().getFilesDir())) // Disk cache
			                .C(4)
			                .v()
			                .B(QueueProcessingType.LIFO)
			                .A(20 * 1024 * 1024)
			                .u(new DisplayImageOptions.Builder().v(true)
			                .u(true).t()).t();
        
        ImageLoader.getInstance().init(config);
	}
	
}
