/*
 * Handles the call-recording will-expire alarm. Once the core has loaded, it runs on the main
 * thread and scans the stored recordings. At the first recording that is neither paid nor already
 * pushed, it shows the secretary's expiry notice and marks the alarm's recording id as pushed.
 */
package me.core.app.im.call.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import callrecording.CallRecordingDataManager;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingWillExpireAlarmReceiver extends BroadcastReceiver {
    private void doOnReceiver(Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(BroadcastAction.ALARM_CALL_RECORDING_WILL_EXPIRE)) {
            TZLog.i("CallRecordingWillExpireAlarm", "onReceive...alarm_call_recording_will_expire...");
            // Falls back to 0 when the intent carries no RecordingId extra.
            long recordingId = intent.getLongExtra("RecordingId", 0);
            Iterator it = CallRecordingDataManager.getInstance().getRecordingList().iterator();
            while (it.hasNext()) {
                CallRecordingItem item = (CallRecordingItem) it.next();
                if (!(item.isPaid || item.isSendedLocalPush())) {
                    UtilSecretary.secretaryCallRecordingWillExpire();
                    CallRecordingDataManager.getInstance().markLocalPushSent(recordingId);
                    // Returning at the first match means each alarm produces at most one notice.
                    return;
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // doOnReceiver is handed to the application, which runs it on the main thread after the
        // core has loaded.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                CallRecordingWillExpireAlarmReceiver.this.doOnReceiver(intent);
            }
        });
    }
}
