package me.core.app.im.layouts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.ad.banner.NativeAdBannerView;

/** The Recents banner stops refreshing while the screen is paused and refreshes again when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryLayoutBannerTest {

    @Test
    public void pauseStopsTheBannerAndResumeRestartsIt() throws Exception {
        MainElrania main = (MainElrania) StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        HistoryLayout history = new HistoryLayout(main, null, (ViewGroup) main.getWindow().getDecorView());
        NativeAdBannerView banner = new NativeAdBannerView(main, null);
        history.callHistoryAdapter.bannerView = banner;

        history.onPause();
        assertFalse("paused, the banner stops", banner.alive);
        history.onResume();
        assertTrue("resumed, the banner runs again", banner.alive);
    }
}
