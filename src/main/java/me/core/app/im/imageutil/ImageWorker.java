package me.core.app.im.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows images made by processBitmap from a key object (a name, a bitmap, ...) in ImageViews,
 * keeping each made image in an ImageCache under String.valueOf(key).
 */
public abstract class ImageWorker {
    /** When set, images are decoded at full size (no sampling). */
    public static boolean sampleSizeDisabled;

    public final Context context;
    private ImageCache cache;

    public ImageWorker(Context context) {
        this.context = context;
    }

    /** Makes the image for the key; null when it cannot. */
    public abstract Bitmap processBitmap(Object data);

    public void setOptions(ImageCache.Builder builder) {
        cache = new ImageCache(builder);
    }

    public ImageCache getCache() {
        if (cache == null) {
            cache = new ImageCache(new ImageCache.Builder(context, ""));
        }
        return cache;
    }

    public void display(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        String key = String.valueOf(data);
        BitmapDrawable drawable = getCache().get(key);
        if (drawable == null) {
            Bitmap bitmap = processBitmap(data);
            if (bitmap == null) {
                return;
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            getCache().put(key, drawable);
        }
        imageView.setImageDrawable(drawable);
    }
}
