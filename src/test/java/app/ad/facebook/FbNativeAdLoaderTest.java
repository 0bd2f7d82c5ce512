package app.ad.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.core.app.im.manager.DTApplication;

@RunWith(RobolectricTestRunner.class)
public class FbNativeAdLoaderTest {

    @Test
    public void callsBeforeTheDelayedLoadRunsSendAtMostTwoRequestsAtOnce() throws Exception {
        // The core's own thread marks the app as in background as it starts loading; a screen on top clears that.
        for (long end = System.currentTimeMillis() + 60000; !DTApplication.getInstance().isAppInBackground() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        DTApplication.getInstance().setAppInBackground(false);
        FbNativeAdLoader loader = new FbNativeAdLoader("placement");
        loader.start(DTApplication.getInstance());
        loader.getNextAd();
        loader.getNextAd();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int most = 0;
        while (!looper.isIdle()) {
            looper.runOneTask();
            most = Math.max(most, loader.pendingRequests.size());
        }
        assertEquals(2, most);
    }
}
