/*
 * Handles alarm broadcasts for campaign events and turns a matching one into a local notification.
 * The work waits until the application core has loaded and then runs on the main thread.
 * doOnReceiver rebuilds the expected action from the campaign and alarm ids in the extras and
 * drops the broadcast if the action differs. For a matching alarm it first clears the stored
 * campaign-to-alarm record, then posts a notification from the content and link extras if content
 * is present.
 */
package me.core.app.im.mvp.modules.webactivity.event.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.webactivity.event.util.SharedPreferencesUtilForEvent;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.log.TZLog;

public class EventAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "EventAlarmReceiver";

    @Override
    public void onReceive(Context context, final Intent intent) {
        TZLog.i(TAG, "Alarm, EventAlarmReceiver action=" + intent.getAction());

        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                doOnReceiver(intent);
            }
        });
    }

    /**
     * The record is removed before the content check, so a matching alarm with empty content still
     * clears its stored entry.
     */
    private void doOnReceiver(Intent intent) {
        int alarmId = intent.getIntExtra("KEY_ALARM_ID", 0);
        int campaignId = intent.getIntExtra("KEY_CAMPAIGN_ID", 0);
        // The campaign id and the alarm id are part of the expected action. For example, campaign
        // 3 with alarmId 7 must arrive with an action ending in TIMER_ACTION3_7. A missing id
        // reads as 0.
        String actionWithAlarmId = "me.core.app.im.mvp.modules.webactivity.event.alarm.TIMER_ACTION" + campaignId + "_" + alarmId;
        TZLog.i(TAG, "Alarm, EventAlarmReceiver actionWithAlarmId=" + actionWithAlarmId + " alarmId=" + alarmId);
        if (!actionWithAlarmId.equals(intent.getAction())) {
            TZLog.i(TAG, "Alarm, EventAlarmReceiver action not match and return");
            return;
        }
        SharedPreferencesUtilForEvent.deleteAlarmInfo(campaignId, alarmId);

        String content = intent.getStringExtra("KEY_ALARM_CONTENT");
        String link = intent.getStringExtra("KEY_ALARM_LINK");
        TZLog.i(TAG, "Alarm, EventAlarmReceiver campaignId=" + campaignId + " content=" + content + " link=" + link);
        if (TextUtils.isEmpty(content)){
            TZLog.i(TAG, "Alarm, EventAlarmReceiver campaignId is empty and return");
            return;
        }
        ToolsForNotification.generateEventLocalPush(content, link);
    }
}
