package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.UserInfoManager;
import me.elrania.app.im.core.R;

/** Check-in from the More tab: the server's reward raises the balance the app keeps and shows, once a day. */
@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {

    @Test
    public void checkinRaisesBalanceOnceADay() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        screen = StartHarness.tap(screen, "MoreLayout");
        Activity credits = StartHarness.tap(screen, "more_get_credits");
        assertTrue(credits.getClass().getName(), credits instanceof GetCreditsActivity);
        assertEquals(0f, UserInfoManager.getInstance().getBalance(), 0f);

        Activity checkin = StartHarness.tap(credits, "get_credits_checkin");
        checkin = StartHarness.tap(checkin, "checkin_button");
        assertEquals(checkin.getString(R.string.check_in_ok_text, 2), text(checkin, R.id.checkin_result));
        assertEquals(2f, UserInfoManager.getInstance().getBalance(), 0f);
        assertEquals("Credits: 2.00", text(credits, R.id.get_credits_balance));

        // A second check-in the same day is answered as a duplicate: no reward, the balance stays.
        StartHarness.tap(checkin, "checkin_back");
        checkin = StartHarness.tap(credits, "get_credits_checkin");
        checkin = StartHarness.tap(checkin, "checkin_button");
        assertEquals(checkin.getString(R.string.come_back_check_in), text(checkin, R.id.checkin_result));
        assertEquals(2f, UserInfoManager.getInstance().getBalance(), 0f);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
