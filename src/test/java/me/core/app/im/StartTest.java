package me.core.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.activity.MainElrania;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.elrania.app.im.core.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunTapsThroughTheGuideThenSecondStartGoesStraightToMain() throws Exception {
        // A fresh install starts on the terms screen the splash sends new users to.
        Activity screen = StartHarness.boot(null);
        assertEquals("me.core.app.im.phonenumberadbuy.registerguide.GuideTermsOfServiceActivity", screen.getClass().getName());

        // Agree, then the guide's start registers this device and asks for an area code.
        screen = StartHarness.tap(screen, "agree_and_continue");
        screen = StartHarness.tap(screen, "get_start_btn");
        assertEquals("AdBuyPhoneNumberInputAreaCodeActivity", screen.getClass().getSimpleName());
        screen = StartHarness.tap(screen, "verify_code_view=21");
        assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());

        // A full area code lists numbers; the one chosen leads to the plans, which the user skips
        // unpaid, and the free number the code offers instead is taken with Done.
        screen = StartHarness.tap(screen, "verify_code_view=212");
        screen = StartHarness.tap(screen, "btn_submit");
        screen = StartHarness.tap(screen, "tv_number");
        screen = StartHarness.tap(screen, "tv_skip");
        screen = StartHarness.tap(screen, "private_us_finish");
        assertMainWithTabs(screen);
        assertTrue(AdBuyPhoneNumberSPUtil.isAdBuyFinished());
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
