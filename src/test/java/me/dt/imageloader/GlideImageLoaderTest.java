package me.dt.imageloader;

import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The source disk cache keeps the original data (Glide's DATA), the result one the transformed image (RESOURCE). */
@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    @Test
    public void sourceCachesTheDataAndResultTheResource() throws Exception {
        assertSame(DiskCacheStrategy.DATA, strategyFor(ImageLoadOptions.DiskCacheStrategy.SOURCE));
        assertSame(DiskCacheStrategy.RESOURCE, strategyFor(ImageLoadOptions.DiskCacheStrategy.RESULT));
    }

    private static DiskCacheStrategy strategyFor(ImageLoadOptions.DiskCacheStrategy strategy) throws Exception {
        ImageLoadOptions options = new ImageLoadOptions();
        options.diskCacheStrategy = strategy;
        Method requestOptions = GlideImageLoader.class.getDeclaredMethod("getRequestOptions", ImageLoadOptions.class);
        requestOptions.setAccessible(true);
        return ((RequestOptions) requestOptions.invoke(new GlideImageLoader(), options)).getDiskCacheStrategy();
    }
}
