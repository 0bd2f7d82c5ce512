/*
 * Process-wide singleton that runs at most one SMS audio recording at a time and times it.
 * startRecording starts a one-second Timer and an SmsAudioRecordTask. Each tick posts the elapsed
 * seconds and ends the recording at five minutes. stopRecording and forceStop pass the elapsed
 * time to the task, stop it and cancel the timer, marking the recording discarded when it is too
 * short, asked for, or forced. recording, discarded and elapsedSeconds are changed under the
 * manager's monitor, which the timer thread also takes.
 */
package app.sms.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.SMSAudioRecoderStartRecordEvent;
import me.core.app.im.event.SMSAudioRecorderTimeUpdateEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class SmsAudioRecorderManager {
    public boolean recording;
    public Timer timer;
    public int elapsedSeconds;
    public SmsAudioRecordTask currentTask;
    public boolean discarded;

    /**
     * Only INCOMING_CALL has an effect: it stops without asking for a discard, while the other
     * registered actions reach empty branches.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
    public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.INCOMING_CALL)) {
                TZLog.d("ChatSMSAudioRecorderMgr", "Receive incoming call notificaiton");
                stopRecording(false);
                return;
            }
            if (intent.getAction().equals(BroadcastAction.APP_ENTER_BACKGROUND)) {
            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
            } else if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
            } else if (intent.getAction().equals(BroadcastAction.CALL_CONNECTED)) {

            }
            if (intent.getAction().equals(BroadcastAction.DECLINE_CALL)) {

            }
        }
    };

    /**
     * Registers the receiver with the application context when the singleton is first built.
     */
    public SmsAudioRecorderManager() {

        recording = false;
        elapsedSeconds = 0;
        discarded = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.INCOMING_CALL);
        filter.addAction(BroadcastAction.APP_ENTER_BACKGROUND);
        filter.addAction(BroadcastAction.APP_DISCONNECTED);
        filter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        filter.addAction(BroadcastAction.CALL_CONNECTED);
        filter.addAction(BroadcastAction.DECLINE_CALL);
        DTApplication.getInstance().registerReceiver(stateReceiver, filter);
    }

    /**
     * The holder class is initialized on the first getInstance() call, which builds INSTANCE and
     * registers the receiver once.
     */
    public static abstract class InstanceHolder {
        public final static SmsAudioRecorderManager INSTANCE = new SmsAudioRecorderManager();
    }

    public static SmsAudioRecorderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Resets elapsedSeconds to 0, so callers must read it beforehand, as both stop methods do
     * through setDuration.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        elapsedSeconds = 0;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isDiscarded() {
        return discarded;
    }

    /**
     * Returns false and changes nothing when a recording is already running, otherwise true; the
     * start event is posted before the task creates the output file.
     */
    public synchronized boolean startRecording(String outputPath, String userId) {
        if (recording) {
            return false;
        }
        recording = true;
        discarded = false;
        startTimer();
        currentTask = new SmsAudioRecordTask(outputPath, userId);
        EventBus.getDefault().post(new SMSAudioRecoderStartRecordEvent());
        TZLog.i("ChatSMSAudioRecorderMgr", "send start record event");
        currentTask.start();
        TZLog.i("ChatSMSAudioRecorderMgr", "start recording");
        return recording;
    }

    public final void startTimer() {
        elapsedSeconds = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                synchronized (SmsAudioRecorderManager.this) {
                    if (!recording) {
                        return;
                    }
                    elapsedSeconds += 1;
                    EventBus.getDefault().post(new SMSAudioRecorderTimeUpdateEvent(elapsedSeconds));
                    // 5 * 60 = 300 ticks. stopRecording re-enters this same monitor, which Java
                    // allows, and cancels the Timer from inside its own task.
                    if (elapsedSeconds >= 5 * 60) {
                        stopRecording(false);
                    }
                }
            }
        };

        // First tick after one second, then every second, so elapsedSeconds counts the whole
        // seconds since start.
        timer.schedule(task, 1000, 1000);
    }

    public synchronized void stopRecording(boolean discardRecord) {
        if (!recording) {
            return;
        }

        // A stop before the second tick is marked discarded; a stop at 1.5 s has seen one tick, so
        // elapsedSeconds is 1 and the clip is discarded.
        if (elapsedSeconds <= 1) {
            discarded = true;
        }
        if (discardRecord) {
            discarded = true;
        }

        recording = false;
        // Duration is set before stop() so the task passes it to its encoder, and before
        // cancelTimer() clears elapsedSeconds.
        currentTask.setDuration(elapsedSeconds);
        currentTask.stop();
        TZLog.i("ChatSMSAudioRecorderMgr", "stop recording");
        cancelTimer();
    }

    public synchronized void forceStop() {
        if (!recording) {
            return;
        }

        // Unlike stopRecording, a forced stop is discarded whatever its length.
        discarded = true;

        recording = false;
        currentTask.setDuration(elapsedSeconds);
        currentTask.stop();
        TZLog.i("ChatSMSAudioRecorderMgr", "stop recording");
        cancelTimer();
    }
}
