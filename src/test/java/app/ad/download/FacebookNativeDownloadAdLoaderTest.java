package app.ad.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.core.app.im.manager.DTApplication;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeDownloadAdLoaderTest {

    @Test
    public void aPrefetchBeforeTheDelayedLoadRunsStartsNoSecondLoad() {
        FacebookNativeDownloadAdLoader loader = FacebookNativeDownloadAdLoader.getInstance();
        loader.init(DTApplication.getInstance());
        loader.prefetchAd();
        loader.prefetchAd();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int most = 0;
        while (!looper.isIdle()) {
            looper.runOneTask();
            most = Math.max(most, FacebookNativeDownloadAdLoader.loadingCount);
        }
        assertEquals(1, most);
    }
}
