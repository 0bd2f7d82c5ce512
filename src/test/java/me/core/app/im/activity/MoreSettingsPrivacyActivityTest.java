package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** Privacy settings: the read-alert toggle is stored, synced to the user's other devices and shown on the next open. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsPrivacyActivityTest {

    @Test
    public void readAlertToggleIsStoredSyncedAndShownOnNextOpen() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity settings = StartHarness.tap(main, "more_settings");
        Activity privacy = StartHarness.tap(settings, "more_settings_privacy");
        assertTrue(privacy.getClass().getName(), privacy instanceof MoreSettingsPrivacyActivity);
        boolean was = ((ToggleButton) privacy.findViewById(R.id.more_sendreadalert_toggleButton)).isChecked();

        // The flip goes to the user's other devices as a read-alert sync message.
        int before = ServerStandIn.received.size();
        StartHarness.tap(privacy, "more_sendreadalert_toggleButton");
        String sync = "{\"readAlert\":" + (was ? 0 : 1) + "}";
        List<String> sent = new ArrayList<>(ServerStandIn.received.subList(before, ServerStandIn.received.size()));
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("message ") && s.contains(sync)));

        // Stored: the screen opened again reads the new state back from the preferences.
        StartHarness.tap(privacy, "more_settings_chat_settings_back");
        assertTrue(privacy.isFinishing());
        privacy = StartHarness.tap(settings, "more_settings_privacy");
        assertEquals(!was, ((ToggleButton) privacy.findViewById(R.id.more_sendreadalert_toggleButton)).isChecked());
    }
}
