package me.core.app.im.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Collections;

import app.callhistory.db.DatabaseHelper;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.util.BroadcastAction;

/**
 * The daily alarm, set when the app goes to the background while "Delete played video and voice" is on, deletes voice
 * messages older than 30 days and their files; turned off, no alarm is left to delete anything.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteAlarmReceiverTest {

    @Test
    public void dailyAlarmDeletesExpiredMediaOnlyWhileTurnedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        long now = System.currentTimeMillis();
        File expired = voice("1", now - 31 * 24 * 3600 * 1000L);
        File fresh = voice("2", now);
        // Nothing is deleted while the app is in front.
        new AutoDeleteAlarmReceiver().onReceive(app, new Intent(BroadcastAction.ALARM_AUTO_DELETE_VIDEO_VOICE_EVERYDAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(expired.exists());

        // The user leaves the app.
        leave(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(app);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        alarm.operation.send();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(expired.exists());
        assertTrue(fresh.exists());
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getWritableDatabaseSafe(), "dt_message", "type = 9"));

        // Back in the app, the user turns it off in More > Settings > Chat settings > Advanced, then leaves again.
        leave(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Activity main = StartHarness.boot(new Intent(app, UrlConstants.MAIN_ACTIVITY_CLASS));
        Activity settings = StartHarness.tap(StartHarness.tap(StartHarness.tap(main, "MoreLayout"), "more_settings"), "more_settings_chat_settings");
        StartHarness.tap(StartHarness.tap(settings, "chat_settings_advanced"), "more_settings_clear_auto_delete_toggleButton");
        leave(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertNull(alarm(app));
        assertTrue(fresh.exists());
    }

    /** Sets whether the app's process is in front, closing its screens when it is not. */
    private static void leave(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        if (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            StartHarness.closeAll();
        }
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> BroadcastAction.ALARM_AUTO_DELETE_VIDEO_VOICE_EVERYDAY.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    /** A received voice message with its file, stamped at the given time. */
    private static File voice(String msgId, long stamp) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice" + msgId + ".amr");
        assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put("conversationId", "1999");
        values.put("conversationUserId", "1999");
        values.put("senderId", "1999");
        values.put("msgId", msgId);
        values.put("type", 9);
        values.put("data6", file.getPath());
        values.put("reserved4", String.valueOf(stamp));
        DatabaseHelper.getInstance().getWritableDatabaseSafe().insert("dt_message", null, values);
        return file;
    }
}
