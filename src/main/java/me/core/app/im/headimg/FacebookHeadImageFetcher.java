package me.core.app.im.headimg;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import me.core.app.im.util.ImageLoaderWrapper;

/** Shows web images (social photos, offer icons) in image views, round or square. */
public class FacebookHeadImageFetcher {
	public enum Shape {
		Circle, Rectangle
	}

	private static Shape sShape = Shape.Circle;

	/** Shape of the images shown without an explicit shape from now on. */
	public static void setHeadImageShape(Shape shape) {
		sShape = shape;
	}

	public static void displayImage(String url, ImageView view, Shape shape) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(shape == Shape.Circle ? new CircleBitmapDisplayer() : new SimpleBitmapDisplayer()).build();
		ImageLoaderWrapper.displayImage(url, view, options, null);
	}

	public static void displayImage(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void displayHeadImage(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void loadHeadImage(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void loadImage(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void fetchImage(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void load(String url, ImageView view) {
		displayImage(url, view, sShape);
	}

	public static void load(String url, ImageView view, Shape shape) {
		displayImage(url, view, shape);
	}
}
