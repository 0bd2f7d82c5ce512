/*
 * Starts a one-shot three-minute timer for each recording id. If it fires before removeTimeout is
 * called, it marks the in-memory recording as timed out and broadcasts
 * CALL_RECORDING_PROCESSING_TIMEOUT with the id. The static map holds running timers by key, and
 * each timer removes its own entry when it fires.
 */
package callrecording;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public abstract class ProcessingTimeoutTracker {
    /**
     * That is 180000 ms. The value is read when each timer is created, so a change affects only
     * timers added afterwards.
     */
    public static long timeoutMillis = 60 * 3 * 1000;//三分钟

    public static Map timers = new HashMap();

    public static Map getTimers() {
        return timers;
    }

    /**
     * Adding a key that already has a timer stops the older timer and replaces its map entry.
     * After that, removeTimeout can stop only the newer one.
     */
    public static void addTimeout(final String key) {
        if (timers.get(key) != null) {
            ((DTTimer)timers.get(key)).stopTimer();
        }

        DTTimer timer = new DTTimer(timeoutMillis, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                // The entry is removed as the timer fires, so a later removeTimeout for this key
                // finds nothing to stop.
                timer.stopTimer();
                getTimers().remove(key);
                CallRecordingDataManager dataManager = CallRecordingDataManager.getInstance();
                // The key must be the recording id as a string for this lookup to find the item;
                // with no item, nothing is marked and no broadcast is sent.
                CallRecordingItem item = dataManager.getRecordingById(key);
                if (item != null) {
                    TZLog.d("TimeOut", "AddTimeOutList..." + "key=" + key);
                    item.setProcessingTimeOut(true);
                    Intent intent = new Intent(BroadcastAction.CALL_RECORDING_PROCESSING_TIMEOUT);
                    intent.putExtra("ItemId", item.recordingId);
                    DTApplication.getInstance().sendBroadcast(intent);
                } else {
                    TZLog.d("TimeOut", "AddTimeOutList...item == null" + "...key=" + key);
                }
            }
        });
        timer.startTimer();
        timers.put(key, timer);
        TZLog.d("TimeOut", "AddTimeOutList..." + "key=" + key);
    }

    /**
     * A key with no timer is harmless: nothing is stopped, and the remove changes nothing.
     */
    public static void removeTimeout(final String key) {
        if (timers.get(key) != null) {
            ((DTTimer)timers.get(key)).stopTimer();
        }
        timers.remove(key);
        TZLog.d("TimeOut", "RemoveTimeOutList..." + "key=" + key);
    }
}
