package wakeup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.userwakeup.UserWakeUpPushReceiver;

/**
 * On a new user's first day, leaving the app sets the daily 10:00 wake-up and the first-day one five minutes on; coming
 * back cancels the first-day one only: the daily one stays set.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpPushManagerTest {

    @Test
    public void comingBackOnTheFirstDayKeepsTheDailyWakeUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's app common config turns the first-day wake-up on.
        app.getSharedPreferences("tzim_server", Context.MODE_PRIVATE).edit().putString("db", new JSONObject()
                .put("config", new JSONObject().put("appCommonConfig", "{\"enableFirstDayUserWakeUp\":1}")).toString()).commit();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");

        StartHarness.away(true);
        List<ShadowAlarmManager.ScheduledAlarm> away = wakeUps(app);
        assertTrue("left: " + away.size(), away.size() == 2);

        StartHarness.away(false);
        List<ShadowAlarmManager.ScheduledAlarm> back = wakeUps(app);
        assertTrue("back: " + back.size(), back.size() == 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(back.get(0).triggerAtTime);
        assertTrue(at.getTime().toString(), at.get(Calendar.HOUR_OF_DAY) == 10 && at.get(Calendar.MINUTE) == 0);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> wakeUps(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && UserWakeUpPushReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
    }
}
