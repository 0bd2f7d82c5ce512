package app.image.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import app.imageaware.ImageAware;

/**
 * A bitmap displayer that will simply display the bitmap on the
 * {@link ImageAware image aware}
 */
public final class DefaultBitmapDisplayer implements BitmapDisplayer {
    /**
     * Sets the bitmap directly with no transition. loadedFrom is ignored, so cached and fresh
     * loads look the same.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware,
            LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
    }
}
