package me.core.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.activity.MainElrania;
import me.elrania.app.im.core.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunActivatesThenSecondStartGoesStraightToMain() throws Exception {
        // A fresh install starts on the terms screen the splash sends new users to.
        Activity screen = StartHarness.boot(null);
        assertEquals("me.core.app.im.phonenumberadbuy.registerguide.GuideTermsOfServiceActivity", screen.getClass().getName());

        // The app's activation screen activates this device and goes on to the main screen.
        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        assertMainWithTabs(screen);
        assertTrue(screen.findViewById(R.id.message_layout).isShown());
        screen = StartHarness.tap(screen, "KeypadLayout");
        assertTrue(screen.findViewById(R.id.keypad_first).isShown());
        assertFalse(screen.findViewById(R.id.message_layout).isShown());

        // The next start from the launcher goes straight to the main screen.
        StartHarness.closeAll();
        assertMainWithTabs(StartHarness.boot(null));
    }

    private static void assertMainWithTabs(Activity screen) {
        assertTrue(screen.getClass().getName(), screen instanceof MainElrania);
        for (int id : new int[]{R.id.MessagesLayout, R.id.KeypadLayout, R.id.FindLayout, R.id.MoreLayout}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }
}
