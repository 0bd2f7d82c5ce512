/*
 * Groups a Glide Engine, BitmapPool and DecodeFormat with a main-thread Handler in one immutable
 * object.
 */
package app.image.config;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.engine.Engine;

public final class ImageLoadOptions2 {
    public final Engine engine;
    public final BitmapPool bitmapPool;
    public final DecodeFormat decodeFormat;
    /**
     * Created at construction and bound to the main looper, so posted work runs on the UI thread
     * whichever thread builds the object.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoadOptions2(Engine engine, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this.engine = engine;
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
    }
}
