/*
 * Holds one shared set of three ImageWorkers for head images: circle heads built from
 * CircleImageKey, default heads built from DefaultHeadImageKey, and circle versions of loaded
 * bitmaps. Each worker gets a memory-only PNG cache set up the same way. Callers reach the workers
 * through display and cache-check methods that pass keys or bitmaps straight to the matching
 * worker.
 */
package app.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import me.core.app.im.imageutil.ImageCache;
import me.core.app.im.imageutil.ImageWorker;
import me.core.app.im.manager.DTApplication;

public class HeadImageManager {

    public Context context;

    public static HeadImageManager instance;

    public CircleImageWorker circleWorker = null;

    public DefaultHeadImageWorker defaultWorker = null;

    public CustomizedCircleImageWorker customizedWorker = null;

    /**
     * Created on the first call and reused afterwards, so all callers share the same workers and
     * caches.
     */
    public static HeadImageManager getInstance() {
        if (instance == null) {
            instance = new HeadImageManager();
        }
        return instance;
    }

    public HeadImageManager() {
        // The application context is used, so the workers do not depend on any single Activity.
        context = DTApplication.getInstance().getApplicationContext();
        circleWorker = new CircleImageWorker(context);
        setupWorker(circleWorker, 0.06f);

        defaultWorker = new DefaultHeadImageWorker(context);
        setupWorker(defaultWorker, 0.06f);

        customizedWorker = new CustomizedCircleImageWorker(context);
        setupWorker(customizedWorker, 0.06f);
    }

    /**
     * Each worker gets its own ImageCache.Builder with an empty name, the disk cache turned off
     * and the given memory ratio. All three workers are given 0.06.
     */
    public final void setupWorker(ImageWorker worker, float memory) {
        ImageCache.Builder builder = new ImageCache.Builder(context, "");
        builder.compressFormat = Bitmap.CompressFormat.PNG;
        builder.diskCacheEnabled = false;
        builder.setMemoryRatio(memory);
        worker.setOptions(builder);
    }

    public boolean isCircleCached(CircleImageKey key) {
        boolean cached = circleWorker.isCached(key);
        return cached;
    }

    public boolean isDefaultCached(DefaultHeadImageKey key) {
        boolean cached = defaultWorker.isCached(key);
        return cached;
    }

    public BitmapDrawable getDefaultDrawable(DefaultHeadImageKey key) {
        return defaultWorker.getDrawable(key);
    }

    public void displayCircle(CircleImageKey key, ImageView image) {
        circleWorker.display(key, image);
    }

    public void displayCustomized(Bitmap bitmap, ImageView image) {
        // The bitmap itself is the work item; CustomizedCircleImageWorker turns it into a circle
        // image.
        customizedWorker.display(bitmap, image);
    }

    public void displayDefault(DefaultHeadImageKey key, ImageView image) {
        defaultWorker.display(key, image);
    }

}
