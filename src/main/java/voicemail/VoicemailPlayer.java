/*
 * Plays one voicemail recording at a time through a lazily created, reused MediaPlayer and reports
 * progress to the UI. play either resumes the paused recording or prepares a new file. The
 * prepared listener set in initPlayer then starts playback and a once-a-second progress timer,
 * which stores the position in whole seconds on currentMessage and sends a refresh broadcast.
 * pause, stopPlayback and the completion listener stop the timer, update the wave state and
 * broadcast the final progress. currentMessage, paused and mediaPlayer are shared between these
 * calls and the timer thread.
 */
package voicemail;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.HandsetPlugChangedEvent;
import me.core.app.im.event.VoiceMailPlayCompleteEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioUtility;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.log.TZLog;

public class VoicemailPlayer
{
    public final String tag ="ChatVoicemailPlayMgr";

    public MediaPlayer mediaPlayer;

    public Timer progressTimer;
    public TimerTask progressTask;

    public DtSmsVoicemailMessage currentMessage;

    /**
     * Tracks a paused player, since MediaPlayer only reports isPlaying. isPlayerActive and play
     * use it to tell a paused recording from a stopped one.
     */
    public boolean paused;

    public VoicemailPlayer()
    {
        paused = false;
    }

    public static abstract class PlayerInstanceHolder
    {
        public static final VoicemailPlayer instance = new VoicemailPlayer();

        public static VoicemailPlayer getInstance()
        {
            return instance;
        }
    }

    public static VoicemailPlayer getInstance()
    {
        return PlayerInstanceHolder.getInstance();
    }


    /**
     * Stops the timer first, so no further progress broadcasts run while the player is stopped and
     * released.
     */
    public void release()
    {
        stopProgressTimer();
        releasePlayer();
    }

    /**
     * Clears currentMessage and paused before touching the player, so both are reset even if stop
     * throws IllegalStateException.
     */
    public final void releasePlayer()
    {
        paused = false;
        currentMessage = null;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (IllegalStateException e) {
            TZLog.e(tag,"destroyPlayer...IllegalStateException...");
        }
    }

    public DtSmsVoicemailMessage getCurrentMessage()
    {
        return currentMessage;
    }

    /**
     * Posts only while a recording is actually playing, not while paused or stopped.
     */
    public void notifyHandsetPlugChanged()
    {
        if (currentMessage != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            EventBus.getDefault().post(new HandsetPlugChangedEvent(currentMessage.getRecordingId()));
        }
    }

    public void notifyHandsetPlugChangedAlt()
    {
        if (currentMessage != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            EventBus.getDefault().post(new HandsetPlugChangedEvent(currentMessage.getRecordingId()));
        }
    }

    /**
     * True while playing or while paused with a player present, and false once releasePlayer has
     * set the player to null.
     */
    public boolean isPlayerActive()
    {
        if (mediaPlayer == null)
            return false;
        return mediaPlayer.isPlaying() || paused;
    }


    /**
     * Creates the player only when none exists, so later calls keep the existing instance and its
     * listeners.
     */
    public final void initPlayer()
    {
        if (mediaPlayer != null)
            return;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                TZLog.d(tag,"onCompletion...");

                // The natural end of a file goes through the same path as an explicit stop,
                // resetting progress to 0 and broadcasting it.
                stopPlayback();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                TZLog.d(tag,"onPrepared...");

                // Playback starts here, not in prepareToPlay, and the progress timer starts
                // alongside it.
                resumePlayback();
                startProgressTimer();
            }
        });
    }


    /**
     * Acts only while playing. Because the timer is stopped first, the broadcast carries the last
     * progress the timer stored.
     */
    public void pause()
    {
        TZLog.d(tag,"pause");

        if (mediaPlayer != null) {
            TZLog.d(tag,"pause, isPlaying:" + mediaPlayer.isPlaying());
            if (mediaPlayer.isPlaying()) {
                stopProgressTimer();
                pausePlayback();
                broadcastProgress();
            }
        }
    }

    public final void pausePlayback()
    {
        // paused is set even when the player is not playing. ChatMgr's copy changes only if it
        // reports isPlaying.
        paused = true;
        if (currentMessage != null) {
            currentMessage.setWaveState(VoiceMessageWaveState.PAUSE);

            DtSmsVoicemailMessage item = ChatMgr.getInstance().getVoicemailMessage(currentMessage.getRecordingId());
            if (item != null && item.isPlaying()) {
                item.setWaveState(VoiceMessageWaveState.PAUSE);
            }
        }

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

        } catch (IllegalStateException e) {
            TZLog.e(tag,"pausePlayer...IllegalStateException...");
        }


    }

    public final void prepareToPlay(DtSmsVoicemailMessage item)
    {
        try {
            if (item == null || item.getRecordingModel() == null)
                return;

            String filePath = item.getRecordingModel().getFilePath();

            // currentMessage is set before the path check, so the error state and broadcast below
            // refer to this item.
            setCurrentMessage(item);

            TZLog.d(tag,"prepareToPlay path=" + filePath + "  curItem = " + currentMessage);

            if (filePath == null || filePath.isEmpty()) {
                // An empty path marks the item with state 3, the same state set on each caught
                // failure below.
                item.setMsgState(3);
                broadcastProgress();
                return;
            }

            initPlayer();

            // reset returns the reused player to its idle state, which setDataSource requires.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, and the audio mode is set only when it succeeds.
            mediaPlayer.prepare();

            DTAudioUtility.setAudioMode(TpClient.getAudioMode());
        } catch (IllegalArgumentException e) {
            TZLog.e(tag,"prepareToPlay IllegalArgumentException...");
            e.printStackTrace();
            item.setMsgState(3);
        } catch (IllegalStateException e) {
            TZLog.e(tag,"prepareToPlay IllegalStateException...");
            e.printStackTrace();
            item.setMsgState(3);
        } catch (IOException e) {
            TZLog.e(tag,"prepareToPlay IOException...");
            e.printStackTrace();
            item.setMsgState(3);
        }
    }


    public final void broadcastProgress()
    {
        if (currentMessage != null) {
            sendRefreshBroadcast(currentMessage.getProgress(), currentMessage.getConversationId(), currentMessage.getRecordingId());
        }
    }

    /**
     * The string id is built only for the log; the intent carries the numeric recording id.
     */
    public void sendRefreshBroadcast(int progress, String conversationId, long audioMessageId)
    {
        String id;
        id = audioMessageId + "";


        TZLog.d(tag,"sendBroadcastForRefreshItem...id=" + id + "; progress=" + progress);

        Intent intent = new Intent(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS);
        intent.putExtra("Progress", progress);
        intent.putExtra("ConversationId", conversationId);
        intent.putExtra("RecordingId", audioMessageId);

        DTApplication.getInstance().sendBroadcast(intent);
    }


    public void setCurrentMessage(DtSmsVoicemailMessage currentMessage)
    {
        this.currentMessage = currentMessage;
    }

    /*
    * voicemail play
    * */
    public void play(DtSmsVoicemailMessage item)
    {

        if (item == null)
            return;

        // While paused, the paused message resumes only when the argument has the same recording
        // id; any other message is prepared instead.
        if (paused && currentMessage != null
                && (long) item.getRecordingId() == (long) currentMessage.getRecordingId()) {
            resumePlayback();
            startProgressTimer();
        } else {
            // A new item without a recording model is ignored, and no broadcast is sent.
            if(item.getRecordingModel() == null) {
                return;
            }

            prepareToPlay(item);
        }

        broadcastProgress();
    }

    /*
    * resume to play
    *
    * */
    public final void resumePlayback()
    {
        if (currentMessage != null) {
            currentMessage.setWaveState(VoiceMessageWaveState.PLAY);

            DtSmsVoicemailMessage item = ChatMgr.getInstance().getVoicemailMessage(currentMessage.getRecordingId());
            if (item != null && item.isPlaying()) {
                item.setWaveState(VoiceMessageWaveState.PLAY);
            }
        }

        try {
            if (mediaPlayer != null) {
                // Clearing paused here covers both resuming from a pause and the first start after
                // prepare.
                if(paused) {
                    paused = false;
                }

                mediaPlayer.start();

            }

        } catch (IllegalStateException e) {
            TZLog.e(tag,"pausePlayer...IllegalStateException...");
        }
    }

    //stop play
    public void stopPlayback()
    {
        TZLog.d(tag,"stop");

        stopProgressTimer();
        completePlayback();
        // Runs after completePlayback has set progress to 0, so the UI receives 0.
        broadcastProgress();
    }

    public final void completePlayback()
    {

        paused = false;

        if (currentMessage != null) {
            // Resets progress and wave state on both currentMessage and ChatMgr's copy. It then
            // posts VoiceMailPlayCompleteEvent keyed by ChatMgr.getMessageKey.
            currentMessage.setProgress(0);
            currentMessage.setWaveState(VoiceMessageWaveState.STOP);

            DtSmsVoicemailMessage item = ChatMgr.getInstance().getVoicemailMessage(currentMessage.getRecordingId());
            if (item != null) {
                item.setProgress(0);
                item.setWaveState(VoiceMessageWaveState.STOP);
            }

            String key = ChatMgr.getMessageKey(currentMessage);
            EventBus.getDefault().post(new VoiceMailPlayCompleteEvent(key));
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // The audio mode goes back to 0 after stopping; prepareToPlay set it from
                // TpClient.
                DTAudioUtility.setAudioMode(0);
            }

        } catch (IllegalStateException e) {
            TZLog.e(tag,"pausePlayer...IllegalStateException...");
        }
    }

    public final void stopProgressTimer()
    {
        if (progressTimer != null) {
            TZLog.d(tag,"stopTimeTask...mTimer != null...");
            progressTimer.cancel();
            // The field is nulled so that startProgressTimer and the next stop see no timer.
            progressTimer.purge();
            progressTimer = null;
        } else {
            TZLog.d(tag,"stopTimeTask...mTimer == null...");
        }
    }

    public final void startProgressTimer()
    {
        // Cancels any running timer first, so only one progress task runs at a time.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // The fields are copied to locals because the task runs on the Timer thread while
                // other calls may null them. For example, a position of 2500 ms gives progress 2.
                MediaPlayer player = mediaPlayer;
                DtSmsVoicemailMessage msg = currentMessage;
                if (player != null && msg != null) {
                    try {
                        if (player.isPlaying()) {
                            int progress = player.getCurrentPosition() / 1000;
                            TZLog.d(tag,"timeTask...progress=" + progress + "; id=" + msg.getRecordingId());
                            msg.setProgress(progress);
                            sendRefreshBroadcast(progress, msg.getConversationId(), msg.getRecordingId());
                        } else {
                            TZLog.d(tag,"timeTask...!player.isPlaying()...");
                        }
                    } catch (IllegalStateException e) {
                        TZLog.e(tag,"timeTask...IllegalStateException...");
                    }
                }
            }
        };

        // The first run is immediate, then the task repeats every 1000 ms.
        progressTimer.schedule(progressTask, 0, 1000);
    }
}
