package app.lottery.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.activity.GetCreditsActivity;
import me.elrania.app.im.core.R;

/** "Watch a video" on the credits screen, with the server's video networks, when none fills: the user is told there is no video. */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoManagerTest {

    @Test
    public void watchVideoWithNoFillTellsThereIsNoVideo() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        Activity credits = StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_get_credits");
        assertTrue(credits.getClass().getName(), credits instanceof GetCreditsActivity);
        // The app took the video networks from the ad list the server gave at login, so it tries them (none fills).
        assertFalse(AdConfig.getInstance().isVideoListExEmpty());

        StartHarness.tap(credits, "get_credits_watch_video");
        assertEquals(credits.getString(R.string.video_offer_no_video_ads), ShadowToast.getTextOfLatestToast());
        assertFalse(WatchVideoManager.getInstance().hasCachedVideo());
    }
}
