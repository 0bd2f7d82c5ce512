package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.syvovik.app.im.tp.ServerStandIn;

/** A common rest call (user settings, 653 then 654) goes out through TpClient and comes back through its decoder. */
@RunWith(RobolectricTestRunner.class)
public class StandardCallQualityActivityTest {

    @Test
    public void settingIsStoredByServerAndReadBackThroughDecoder() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");
        assertTrue("DTApplication connected and logged in", AppConnectionManager.getInstance().isLoggedIn());

        // The user turns the switch off and leaves: the screen waits for the server's answer, then saves and closes.
        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), StandardCallQualityActivity.class));
        assertTrue(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        screen = StartHarness.tap(screen, "standard_call_quality_button");
        int before = ServerStandIn.received.size();
        StartHarness.tap(screen, "standard_call_quality_back");
        assertTrue(screen.isFinishing());
        assertFalse(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        assertTrue(ServerStandIn.received.toString(), ServerStandIn.received.stream().skip(before).anyMatch(r -> r.contains("apiName=pstn/setUserSetting") && r.contains("\"enable\":false")));

        // Reading the settings back gives what the server kept, and its version.
        SharedPreferenceUtilVariousStatus.setStandardCallQualityButtonStatus(true);
        UserSettingManager.getInstance().requestUserSetting();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        assertEquals(1, SharedPreferenceUtilVariousStatus.GetUserSettingVersionId());
    }
}
