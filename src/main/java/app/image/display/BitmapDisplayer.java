package app.image.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import app.imageaware.ImageAware;

/**
 * Responsible for display received {@linkplain Bitmap bitmap} in {@link ImageAware} (e.g. fade-in, rounded).
 */
public interface BitmapDisplayer {
	/**
	 * Displays bitmap in {@link ImageAware image aware view}.
	 * 
	 * @param bitmap
	 *            {@linkplain Bitmap Bitmap} to display
	 * @param imageAware
	 *            {@linkplain ImageAware Image aware view} which should display image
	 * @param loadedFrom
	 *            {@linkplain LoadedFrom Load source} of bitmap
	 */
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
