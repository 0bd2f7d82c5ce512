/*
 * Plays one SMS voice message at a time through a single shared MediaPlayer and reports its state
 * over EventBus. A caller sets the message ids with setMessage, calls initPlayer, then calls
 * prepareToPlay with a file path. The prepared listener then starts playback, zeroes the progress
 * counter and starts a one-second Timer whose ticks post SMSAudioPlayEvent with the elapsed
 * seconds. Pause, resume, stop, completion and destroy each cancel or restart that Timer and
 * rewrite the paused/started/stopped flags. The player, flags, ids and counter are shared between
 * caller threads, the Timer thread and two broadcast receivers: one destroys playback on an
 * incoming call, the other switches between earphone and speaker routes when a Bluetooth device
 * connects or disconnects.
 */
package app.sms.recorder;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.event.SMSAudioPlayEvent;
import me.core.app.im.event.SMSAudioPlayHandsetPlugChangedEvent;
import me.core.app.im.event.SMSAudioPlayStopEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.ptt.DtPttUtil;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioUtility;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class SmsVoicePlayManager {
    private static final String TAG = "SMSVoicePlayManager";
    public MediaPlayer player;
    public boolean paused = false;
    public boolean started = false;
    /**
     * Starts true because nothing has played yet. pausePlayback, startPlayback, stopPlayback,
     * destroyPlayer and the player listeners each set all three flags together, so after any of
     * them exactly one flag is true.
     */
    public boolean stopped = true;
    /**
     * Counts Timer ticks. onPrepared, completion and stopPlayback reset it to 0, while pause keeps
     * it so a resumed message continues counting from where it stopped.
     */
    public int progressSeconds = 0;// unit seconds
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Empty rather than null, so isPlayingMessage can call equals on these fields before any
     * setMessage call.
     */
    public String msgId = "";
    public String senderId = "";

    /**
     * The JVM initializes this holder, and so creates the singleton, on first access. Class
     * initialization runs once even with concurrent callers.
     */
    public static abstract class InstanceHolder {
        public static final SmsVoicePlayManager instance = new SmsVoicePlayManager();

        public static SmsVoicePlayManager getInstance() {
            return instance;
        }
    }

    public static SmsVoicePlayManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Both receivers are registered on the application object, not on an activity. Every instance
     * made with this public constructor registers its own pair.
     */
    public SmsVoicePlayManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.INCOMING_CALL);
        intentFilter.addAction(BroadcastAction.APP_ENTER_BACKGROUND);
        intentFilter.addAction(BroadcastAction.APP_DISCONNECTED);
        intentFilter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        intentFilter.addAction(BroadcastAction.CALL_CONNECTED);
        intentFilter.addAction(BroadcastAction.DECLINE_CALL);
        DTApplication.getInstance().registerReceiver(callReceiver, intentFilter);

        IntentFilter bluetooth = new IntentFilter();
        bluetooth.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        DTApplication.getInstance().registerReceiver(bluetoothReceiver, bluetooth);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and startTimerTask
     * builds a new one each time. timerTask is left set but belongs to the cancelled Timer.
     */
    public void stopTimerTask() {
        if (timer != null) {
            TZLog.d(TAG, "stopTimerTask");
            timer.cancel();
            timer.purge();
            timer = null;
        } else {
            TZLog.d(TAG, "stopTimerTask timer is null");
        }
    }

    /**
     * The first tick runs at once (delay 0), then every 1000 ms on the Timer's own thread. Each
     * tick posts the count before adding one: after onPrepared zeroes it, events carry 0, 1, 2 and
     * so on; after resuming at 5 they carry 5, 6 and so on.
     */
    public void startTimerTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // destroyPlayer may null the player while a tick is already running; such a tick
                // posts nothing.
                if (readPlayer(SmsVoicePlayManager.this) == null) {
                    return;
                }
                EventBus.getDefault().post(new SMSAudioPlayEvent(readProgress(SmsVoicePlayManager.this), readSenderId(SmsVoicePlayManager.this), readMsgId(SmsVoicePlayManager.this)));
                writeProgress(SmsVoicePlayManager.this, readProgress(SmsVoicePlayManager.this) + 1);
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Flags are reset before the player is touched, so they read stopped even if stop() throws. In
     * that case the player is still released and dropped.
     */
    public void destroyPlayer() {
        stopTimerTask();
        paused = false;
        started = false;
        stopped = true;

        try {
            if (player != null) {
                player.stop();
                player.release();
                // Audio mode returns to normal only after the player is released, as in completion
                // and stopPlayback.
                DTAudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
                player = null;
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "destroyPlayer...IllegalStateException...");
            if (player != null) {
                player.release();
                DTAudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
                player = null;
            }
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * True only when both ids match and started is set, so a paused or stopped match is false.
     * Example: playing sender "a", message "1" gives true for ("a","1") and false for ("a","2").
     */
    public boolean isPlayingMessage(String senderId, String msgId) {
        if (this.senderId.equals(senderId) && this.msgId.equals(msgId)) {
            return started;
        } else {
            return false;
        }
    }

    public MediaPlayer getPlayer() {
        return this.player;
    }

    /**
     * A connected wired headset takes priority: Bluetooth events then leave routing alone, but the
     * Bluetooth flag in DTAudioUtility is still updated. A disconnect request is handled the same
     * as a completed disconnect.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                if (!DTAudioUtility.isWiredHeadsetOn()) {
                    onHandsetPlugIn();
                }
                DTAudioUtility.setIsBTConnected(true);
                TZLog.d(TAG, String.format("bluetooth phone plug in"));
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                if (!DTAudioUtility.isWiredHeadsetOn()) {
                    onHandsetPlugOut();
                }
                DTAudioUtility.setIsBTConnected(false);
                TZLog.d(TAG, String.format("bluetooth phone plug out"));
            }
        }
    };

    /**
     * Acts only while the player is actually playing, so a paused or stopped message keeps its
     * route. It records the earphone route, turns the speaker off and tells listeners which
     * message changed route.
     */
    public void onHandsetPlugIn() {
        if (player != null && player.isPlaying()) {
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
            if (DTAudioUtility.isSpeakerOpened()) {
                TZLog.i(TAG, "handleHandsetPlugIn closeSpeaker");
                DTAudioUtility.closeSpeaker();
            }

            EventBus.getDefault().post(new SMSAudioPlayHandsetPlugChangedEvent(senderId, msgId));
        }
    }

    /**
     * Mirror of onHandsetPlugIn. While playing, it turns the speaker on if needed and records the
     * speaker route, then posts the same change event.
     */
    public void onHandsetPlugOut() {
        if (player != null && player.isPlaying()) {
            if (!DTAudioUtility.isSpeakerOpened()) {
                TZLog.i(TAG, "handleHandsetPlugOut openSpeaker");
                DTAudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
            EventBus.getDefault().post(new SMSAudioPlayHandsetPlugChangedEvent(senderId, msgId));
        }
    }

    /**
     * A null message never matches. Otherwise both ids must equal those from setMessage, whether
     * or not the message is playing.
     */
    public boolean isMessage(DTMessage dtMessage) {
        if(dtMessage != null) {
            return dtMessage.getSenderId().equals(senderId) && dtMessage.getMsgId().equals(msgId);
        } else {
            return false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Returns early if a player exists, so the listeners are attached once per player. After
     * destroyPlayer drops the player, this must be called again before prepareToPlay.
     */
    public void initPlayer() {
        if (player != null) return;

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop then reset leaves the player idle and ready for a new data source. The stop
                // event carries the ids of the message that just finished.
                readPlayer(SmsVoicePlayManager.this).stop();
                readPlayer(SmsVoicePlayManager.this).reset();
                writeStarted(SmsVoicePlayManager.this, false);
                writePaused(SmsVoicePlayManager.this, false);
                writeStopped(SmsVoicePlayManager.this, true);
                writeProgress(SmsVoicePlayManager.this, 0);
                stopTimerTask();
                EventBus.getDefault().post(new SMSAudioPlayStopEvent(readSenderId(SmsVoicePlayManager.this), readMsgId(SmsVoicePlayManager.this)));
                DTAudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // start runs first, so if it throws, the timer and flags stay as they were. The
                // old Timer is cancelled before the count restarts at 0 under a new Timer.
                try {
                    readPlayer(SmsVoicePlayManager.this).start();
                    stopTimerTask();
                    writeProgress(SmsVoicePlayManager.this, 0);
                    startTimerTask();

                    writeStarted(SmsVoicePlayManager.this, true);
                    writePaused(SmsVoicePlayManager.this, false);
                    writeStopped(SmsVoicePlayManager.this, false);
                } catch (IllegalStateException e) {
                    TZLog.e(TAG, "onPrepared...IllegalStateException...");
                }
            }
        });
    }

    /**
     * Flags and timer change whenever a player exists, even if it was not playing. progressSeconds
     * is kept so startPlayback resumes the count. An IllegalStateException from the player leaves
     * the flags unchanged.
     */
    public void pausePlayback() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }

                stopTimerTask();
                setPaused(true);
                started = false;
                paused = true;
                stopped = false;
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "playerPause...IllegalStateException...");
        }
    }

    /**
     * Resumes without touching the data source or progressSeconds. player.start runs first, so if
     * it throws, no timer starts and the flags keep their earlier values.
     */
    public void startPlayback() {
        try {
            if (player != null) {
                if (paused) {
                    paused = false;
                }
                player.start();
                startTimerTask();
                started = true;
                paused = false;
                stopped = false;
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "playerStart...IllegalStateException...");
        }
    }

    /**
     * Unlike destroyPlayer, this keeps the player object so a later prepareToPlay can reuse it
     * after its reset. Flags, timer and counter are reset even when no player exists, but if stop
     * throws they are left as they were.
     */
    public void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
                DTAudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
            }
            stopTimerTask();
            started = false;
            paused = false;
            stopped = true;
            progressSeconds = 0;
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "playerStop...IllegalStateException...");
        }
    }

    /**
     * prepare() is synchronous, so this blocks the calling thread until the file is ready. The
     * audio mode is then aligned with TpClient's. started picks the route helper: if playback was
     * running, the speaker is synced with the setting; otherwise the device route is applied.
     * Failures are only logged and leave the player in whatever state the failing call left it.
     */
    public void prepareToPlay(String path) {
        Preconditions.checkNotNull("player should not be null", player);
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(path);
                player.prepare();

                if (DTAudioUtility.getAudioMode() != TpClient.getAudioMode()) {
                    DTAudioUtility.setAudioMode(TpClient.getAudioMode());
                }

                if (started) {
                    DtPttUtil.syncSpeakerWithSetting();
                } else {
                    DtPttUtil.applyDeviceAudioRoute();
                }
                TZLog.i(TAG, "setAudioMode:" + TpClient.getAudioMode());
            }
        } catch (IOException e) {
            TZLog.e(TAG, "prepareToPlay ioException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * A null message is ignored and the previous ids stay in place.
     */
    public void setMessage(DTMessage dtMessage) {
        if (dtMessage == null) return;

        this.senderId = dtMessage.getSenderId();
        this.msgId = dtMessage.getMsgId();
    }

    /**
     * The Timer task and the player listeners read and write the manager's fields through these
     * static accessors.
     */
    public static int readProgress(SmsVoicePlayManager m) {
        return m.progressSeconds;
    }

    public static String readMsgId(SmsVoicePlayManager m) {
        return m.msgId;
    }

    public static MediaPlayer readPlayer(SmsVoicePlayManager m) {
        return m.player;
    }

    public static String readSenderId(SmsVoicePlayManager m) {
        return m.senderId;
    }

    public static void writeProgress(SmsVoicePlayManager m, int progress) {
        m.progressSeconds = progress;
    }

    public static void writePaused(SmsVoicePlayManager m, boolean paused) {
        m.paused = paused;
    }

    public static void writeStarted(SmsVoicePlayManager m, boolean started) {
        m.started = started;
    }

    public static void writeStopped(SmsVoicePlayManager m, boolean stopped) {
        m.stopped = stopped;
    }

    /**
     * Only an incoming call has an effect. The player is destroyed first, then a stop event with
     * the current ids is posted, so listeners see the stopped state.
     */
    public BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastAction.INCOMING_CALL)) {
                TZLog.d(TAG, "Receive incoming call notificaiton");
                destroyPlayer();
                EventBus.getDefault().post(new SMSAudioPlayStopEvent(readSenderId(SmsVoicePlayManager.this), readMsgId(SmsVoicePlayManager.this)));
            } else if (intent.getAction().equals(BroadcastAction.APP_ENTER_BACKGROUND) ||
                    intent.getAction().equals(BroadcastAction.APP_DISCONNECTED) ||
                    intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS) ||
                    intent.getAction().equals(BroadcastAction.CALL_CONNECTED) ||
                    intent.getAction().equals(BroadcastAction.DECLINE_CALL)) {
                // 这些情况下不用停止播放声音
            }
        }
    };
}
