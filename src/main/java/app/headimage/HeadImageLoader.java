/*
 * Loads local image files through the shared Universal Image Loader instance and keeps them in its
 * memory cache only. Each path is wrapped into a file URI before it is loaded, displayed or
 * evicted, so all three operations use the same key. displayImage tags the ImageView with that
 * URI, and DisplayListener shows the result only if the tag still matches. A CircleImageView
 * receives the bitmap unchanged, while any other view gets it through HeadImageManager's
 * customized circle worker. refreshImage evicts the cached entry and then loads the file again.
 */
package app.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import me.core.app.im.newprofile.view.CircleImageView;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class HeadImageLoader {

    public Context context;

    public DisplayImageOptions displayOptions = null;

    public MemoryCache memoryCache = null;

    public HeadImageLoader(Context context) {
        this.context = context;
        // Field initializers run before the constructor body, so defaultImageRes already holds
        // R.drawable.img_head when initialize builds the options.
        initialize();
    }

    public int defaultImageRes = R.drawable.img_head;

    public void loadFileImage(String uri) {
        uri = ImageDownloader.Scheme.FILE.wrap(uri);

        // No view is attached, so the bitmap only lands in the loader's memory cache; the listener
        // just logs.
        ImageLoaderWrapper.getImageLoader().loadImage(uri, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                TZLog.w("HeaderImageCache", ("failed to load " + imageUri + ", reason: " + failReason) );

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                TZLog.d("HeaderImageCache", ("loading " + imageUri + " complete") );

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void displayImage(String uri, ImageView imageView) {
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        // Setting the tag before the load starts lets the listener tell whether this view still
        // wants this URI.
        imageView.setTag(uri);
        ImageLoaderWrapper.getImageLoader().displayImage(uri, imageView, displayOptions, new DisplayListener());
    }

    public class DisplayListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            TZLog.d("HeaderImageCache", ("loading complete " + imageUri) );

            // If the view was given another URI in the meantime, its tag differs and the stale
            // bitmap is dropped.
            if(view.getTag().equals(imageUri)) {
                // a CircleImageView takes the bitmap as is, other views get the circle worker's output
                if (view instanceof CircleImageView) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                    return;
                }

                HeadImageManager.getInstance().displayCustomized(loadedImage, (ImageView) view);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }

    public final void initialize() {
        initImageCache();
        buildDisplayOptions();
    }

    public final void buildDisplayOptions() {
        // The placeholder, the empty-URI image and the failure image are all the default head;
        // caching is in memory only.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes).cacheInMemory(true)
                .cacheOnDisk(false).build();
    }

    public final void initImageCache() {
        memoryCache = ImageLoaderWrapper.getImageLoader().getMemoryCache();
    }

    public void removeFromCache(String uri) {
        if (uri == null) {
            return;
        }

        // The path is wrapped the same way as in loadFileImage and displayImage, otherwise the
        // cache key would not match.
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        MemoryCacheUtils.removeFromCache(uri, memoryCache);
    }

    public void refreshImage(String uri) {
        if (uri == null) {
            return;
        }

        // Eviction comes first so the following load reads the file again instead of returning the
        // cached bitmap.
        removeFromCache(uri);
        loadFileImage(uri);
    }

}
