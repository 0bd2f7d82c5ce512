package app.lottery.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.StartHarness;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** "Watch a video" on the credits screen when no video network fills: each ad instance fails its load, then all fail. */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoManagerTest {

    @Test
    public void watchVideoWithNoFillEndsInAllFailed() throws Exception {
        List<String> events = new ArrayList<>();
        WatchVideoManager.getInstance().setListener(new WatchVideoListener() {
            @Override public void onAdCached(AdInstanceConfiguration c) { events.add("cached " + c.adProviderType); }
            @Override public void onAdStartLoading(AdInstanceConfiguration c) { events.add("loading " + c.adProviderType); }
            @Override public void onAdShowing(AdInstanceConfiguration c) { events.add("showing " + c.adProviderType); }
            @Override public void onAdClosed(AdInstanceConfiguration c) { events.add("closed " + c.adProviderType); }
            @Override public void onAdClick(AdInstanceConfiguration c) { }
            @Override public void onAdLoadError(AdInstanceConfiguration c) { events.add("load error " + c.adProviderType); }
            @Override public void onAdPlayError(AdInstanceConfiguration c) { events.add("play error " + c.adProviderType); }
            @Override public void onAdComplete(AdInstanceConfiguration c) { events.add("complete " + c.adProviderType); }
            @Override public void onAdAllFailed() { events.add("all failed"); }
            @Override public void onAdAllStartLoading() { events.add("start"); }
        });
        // The server's ad list names the rewarded-video networks: AdMob, AppLovin, Facebook.
        DTGetAdListResponse adList = new DTGetAdListResponse();
        adList.videoExList = "118,36,1237";
        TpClient.getInstance().onGetAdListResponse(adList);
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), GetCreditsActivity.class));
        StartHarness.tap(screen, "get_credits_watch_video");
        // Each network's instance is created, starts its load and reports the no-fill, in list order.
        assertEquals("[start, loading 118, load error 118, loading 36, load error 36, loading 1237, load error 1237, all failed]", events.toString());
        assertFalse(WatchVideoManager.getInstance().hasCachedVideo());
        WatchVideoManager.getInstance().clearListener();
    }
}
