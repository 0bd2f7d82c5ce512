package me.core.app.im.layouts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.event.LayoutNumberRefreshView;

/** The numbers tab listens on the bus while its main screen lives, and leaves the bus when the screen is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberLayoutTest {

    @Test
    public void aDestroyedMainScreenLeavesTheBus() throws Exception {
        StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(LayoutNumberRefreshView.class));
        StartHarness.closeAll();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(LayoutNumberRefreshView.class));
    }
}
