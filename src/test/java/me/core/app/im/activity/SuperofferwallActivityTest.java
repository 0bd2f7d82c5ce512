package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.util.BroadcastAction;

/** The offer wall refreshes its offers while it is open; once the user has left it, it refreshes them no more. */
@RunWith(RobolectricTestRunner.class)
public class SuperofferwallActivityTest {

    @Test
    public void aLeftWallRefreshesItsOffersNoMore() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SuperofferwallActivity.startSuperOfferwall(main);
        long interval = ((SuperofferwallActivity) StartHarness.follow(main)).refreshTimer.getInterval();
        StartHarness.back();
        long done = refreshes();
        // Two of the wall's refresh intervals pass after it closed.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
            StartHarness.follow(main);
        }
        assertEquals(done, refreshes());
    }

    /** The offer list refreshes done so far: each one tells the app its list changed. */
    private static long refreshes() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BroadcastAction.REFRESH_SUPEROFFERWALL.equals(i.getAction())).count();
    }
}
