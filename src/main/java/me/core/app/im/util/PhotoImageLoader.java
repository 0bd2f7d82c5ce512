package me.core.app.im.util;

import android.widget.ImageView;

/**
 * Loads pictures into image views in the background. The thread count and queue order of the
 * request are served by the app's shared image loader.
 */
public class PhotoImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    private static final PhotoImageLoader INSTANCE = new PhotoImageLoader();

    public static PhotoImageLoader getInstance(int threadCount, Type type) {
        return INSTANCE;
    }

    public void loadImage(String url, ImageView view) {
        ImageLoaderWrapper.displayImage(url, view);
    }
}
