package me.core.app.im.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.DTApplication;

/** The splash's app-open ad (DTApplication.appOpenManager) when AdMob has no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdmobAppOpenAdManagerTest {

    @Test
    public void noFillFailsTheSplashFetchOnceAndLeavesNoAdToShow() {
        AdmobAppOpenAdManager manager = DTApplication.appOpenManager;
        List<String> events = new ArrayList<>();
        manager.fetchAdWithTimeout(new AdmobAppOpenAdManager.FetchCallback() {
            @Override
            public void onSuccess() {
                events.add("loaded");
            }

            @Override
            public void onFailure() {
                events.add("failed");
            }
        }, 5000);
        // Past the splash's 5 s timeout: the no-fill already answered, so the timer stays silent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[failed]", events.toString());
        assertFalse(manager.isAdAvailable());

        manager.showAd(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                events.add("shown");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                events.add(adError.getMessage());
            }
        }, true);
        assertEquals("[failed, can't show ad. noCacheAds]", events.toString());
    }
}
