/*
 * Handles the auto-delete alarm broadcast by passing the work as a Runnable to
 * DTApplication.executeRunnableAfterLoadCoreInMainThread, which calls doOnReceiver. doOnReceiver
 * is a chain of early returns. Only when every check passes does it delete expired video and voice
 * records through DatabaseHelper and then store the current time in shared preferences under a
 * status key.
 */
package me.core.app.im.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.ToolsForAll;
import me.dt.libbase.mmkv.MMKVManager;
import me.syvovik.app.im.log.TZLog;

import app.callhistory.db.DatabaseHelper;

public class AutoDeleteAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The expected action is the package name with a fixed suffix appended directly, with no
        // separator between them. Any other action is ignored.
        if (intent.getAction().equals(context.getPackageName() + "alalrm_auto_delete_video_expire")) {
            TZLog.d("AutoDeleteAlarmReceiver", "onReceive. alarm");
            DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
                @Override
                public void run() {
                    doOnReceiver(context);
                }
            });
        }
    }

    private void doOnReceiver(Context context) {
        if (!MMKVManager.getInstance().isInitialized()) {
            return;
        }
        // Returns early when ToolsForAll.isAutoClearVideoVoiceToday() is true, before any deletion
        // or timestamp write.
        if (ToolsForAll.isAutoClearVideoVoiceToday()) {
            return;
        }
        DTApplication application = DTApplication.getInstance();
        if (application == null) {
            return;
        }
        // only delete video files when APP is in background.
        if (!application.isAppInBackground()) {
            return;
        }
        // skip while the chat screen is in front.
        Activity activity = application.getCurrentActivity();
        if (activity != null && activity instanceof MessageChatActivity) {
            return;
        }

        DatabaseHelper.getInstance().deleteExpiredVideoAndVoice();
        // The timestamp is written only after deleteExpiredVideoAndVoice returns, so a run stopped
        // by any check above leaves the stored time unchanged.
        SPUtils.put(context, "elrania_various_status", "is_auto_delete_video_voice_done", System.currentTimeMillis());
    }
}
