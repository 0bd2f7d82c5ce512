package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UserInfoManager;
import me.elrania.app.im.core.R;

/** Check-in from the More tab: the server's reward raises the balance the app keeps and shows, once a day; history and rules come from the server. */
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

        // The history lists the check-in and the star it brought; the rules are the ones the level answer carried.
        Activity history = StartHarness.tap(checkin, "checkin_history");
        assertEquals("Credits earned in the last 7 days: 2", text(history, R.id.earn_sum_credits_sevenday));
        ListView records = history.findViewById(R.id.list_view);
        assertEquals(2, records.getCount());
        assertEquals(history.getString(R.string.checkin_history_credit_record, "2"), text(records.getChildAt(0), R.id.credits));
        history.finish();
        Activity rules = StartHarness.tap(checkin, "checkin_rules");
        assertEquals(rules.getString(R.string.checkin_level_message_one, 2, "3", "6"), text(rules, R.id.tv_one_star_rules));
        assertEquals(rules.getString(R.string.check_in_keeping_rules, "10", "5"), text(rules, R.id.tv_three_star_rules));
        rules.finish();

        // A second check-in the same day is answered as a duplicate: no reward, the balance stays.
        StartHarness.tap(checkin, "checkin_back");
        checkin = StartHarness.tap(credits, "get_credits_checkin");
        checkin = StartHarness.tap(checkin, "checkin_button");
        assertEquals(checkin.getString(R.string.come_back_check_in), text(checkin, R.id.checkin_result));
        assertEquals(2f, UserInfoManager.getInstance().getBalance(), 0f);

        // At the top level (three stars) the screen reads its own title, not the two stars'.
        SharedPreferences server = RuntimeEnvironment.getApplication().getSharedPreferences("tzim_server", 0);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("checkinLevel", 3);
        server.edit().putString("db", db.toString()).commit();
        StartHarness.tap(checkin, "checkin_back");
        checkin = StartHarness.tap(credits, "get_credits_checkin");
        assertEquals(checkin.getString(R.string.checkin_level_title_full), text(checkin, R.id.checkin_level));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
