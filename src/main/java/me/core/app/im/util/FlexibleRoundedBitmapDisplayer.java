package me.core.app.im.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded chat picture with rounded corners; style tells the two bubble shapes apart.
 */
public class FlexibleRoundedBitmapDisplayer implements BitmapDisplayer {
    private final int radius;
    private final int style;

    public FlexibleRoundedBitmapDisplayer(int radius, int style) {
        this.radius = radius;
        this.style = style;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(ToolsForImage.getRoundedCornerBitmap(bitmap, radius, style));
    }
}
