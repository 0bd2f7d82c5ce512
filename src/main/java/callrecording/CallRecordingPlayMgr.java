/*
 * Plays a downloaded recording as a sequence of part files through one shared MediaPlayer, with
 * currentItem and currentIndex naming the item and part in play. initPlayer must run before
 * prepareToPlay. The listeners it installs start playback once a part is prepared, advance to the
 * next part on completion, and drop the player on error. A Timer broadcasts overall progress every
 * second while the item is flagged as playing, and the pause, start, stop, reset and release
 * methods each change a different mix of player, timer and flags.
 */
package callrecording;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.event.CallRecordingPlayCompleteEvent;
import me.core.app.im.event.HistoryMediaStopEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class CallRecordingPlayMgr {

    public final String TAG = "CallRecordingPlayMgr";
    public CallRecordingItem currentItem;
    public MediaPlayer player;
    /**
     * Set by pausePlaying and cleared by startPlayer, resetPlayer and release; it is only a flag
     * and does not pause the player by itself.
     */
    public boolean paused = false;
    /**
     * Index into currentItem's model list of the part loaded in player; the timer also uses it to
     * sum the durations of earlier parts.
     */
    public int currentIndex = 0;
    /**
     * Created by startProgressTimer and cancelled by cancelTimer; at most one timer is live
     * because startProgressTimer cancels the old one first.
     */
    public Timer progressTimer;
    public TimerTask progressTask;

    /**
     * Tears down the timer, the state fields and the player. release runs in finally, so the
     * player is freed and the field nulled even when stop throws; that exception then lands in the
     * outer catch. initPlayer must run again before the next prepareToPlay.
     */
    public void release(){
        cancelTimer();
        paused = false;
        currentItem = null;
        currentIndex = 0;

        try{
            if(player!=null){
                try {
                    player.stop();
                } finally {
                    player.release();
                    player = null;
                }
            }

        }catch(IllegalStateException e){
            TZLog.e(TAG, "destroyPlayer...IllegalStateException...");
        }
    }
    public CallRecordingItem getCurrentItem() {
        return currentItem;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPaused(){
        return paused;
    }

    public void setCurrentItem(CallRecordingItem currentItem) {
        this.currentItem = currentItem;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void initPlayer() {
        player = new MediaPlayer();
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int position, int what) {
                mp.stop();
                mp.release();
                if (player == mp) {
                    player = null;
                }
                if (currentItem != null) {
                    EventBus.getDefault().post(new HistoryMediaStopEvent(2, null, currentItem.recordingId));
                }
                // Returning true keeps MediaPlayer from also calling the completion listener.
                return true;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop then reset leaves the finished player ready to take the next part's data
                // source.
                mp.stop();
                mp.reset();
                if (currentItem != null && currentItem.getModelList() != null && currentItem.getModelList().size() > 0) {
                    int size = currentItem.getModelList().size();
                    // Move on to the next part of the recording, or finish after the last one
                    int nextIndex = currentIndex + 1;
                    // Example: with three parts and currentIndex 1, part 2 is played next; with
                    // currentIndex 2, nextIndex 3 equals the size, so the timer stops and the end
                    // broadcast and complete event go out. A currentIndex already past the end
                    // does neither.
                    if(size > nextIndex){
                        currentIndex = nextIndex;
                        prepareToPlay(currentItem, nextIndex);
                        broadcastPrepareNext(currentItem);
                    } else if (size == nextIndex) {
                        cancelTimer();
                        Intent i = new Intent(BroadcastAction.CALL_RECORDING_REFRESH_PLAY_END);
                        i.putExtra("ItemId", currentItem.recordingId);
                        DTApplication.getInstance().sendBroadcast(i);
                        EventBus.getDefault().post(new CallRecordingPlayCompleteEvent(currentItem.recordingId));
                    }
                }
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback and the progress timer start only here, so each prepared part restarts
                // the one-second timer.
                player.start();
                startProgressTimer();
            }
        });
    }

    /**
     * Clears the playing flag on both currentItem and the data manager's copy, which makes the
     * still-running timer skip its broadcasts; the timer itself is kept. paused is set only when
     * the item was flagged as playing.
     */
    public void pausePlaying() {
        if (currentItem != null) {
            if (currentItem.isPlaying()) {
                paused = true;
                currentItem.setPlaying(false);
            }
            CallRecordingItem item = CallRecordingDataManager.getInstance().getRecordingById(String.valueOf(currentItem.recordingId));
            if (item != null){
                item.setPlaying(false);
            }
        }
        try{
            if(player!=null){
               if(player.isPlaying()){
                   player.pause();
               }
            }
        }catch(IllegalStateException e){
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }

    /**
     * Pauses and cancels the timer but leaves paused and the playing flags untouched.
     */
    public void pausePlayer(){
        try{
            if(player!=null){
                if(player.isPlaying()){
                    player.pause();
                }
                cancelTimer();
            }
        }catch(IllegalStateException e){
            TZLog.e(TAG, "playerPause...IllegalStateException...");
        }

    }

    /**
     * Resumes from the current position without restarting the timer. If start throws, paused is
     * set back to true.
     */
    public void startPlayer(){
        try{
            if(player!=null){
                if(paused){
                    paused = false;
                }
                player.start();
            }
        }catch(IllegalStateException e){
            paused = true;
            TZLog.e(TAG, "playerStart...IllegalStateException...");
        }
    }

    public void stopPlayer(){
        try{
            if(player!=null){
                player.stop();
            }
        }catch(IllegalStateException e){
            TZLog.e(TAG, "playerStop...IllegalStateException...");
        }
    }

    /**
     * Loads the part at position into the player and prepares it synchronously. An out-of-range
     * position returns with nothing changed; a part with a null file path updates currentItem and
     * currentIndex but loads nothing.
     */
    public void prepareToPlay(CallRecordingItem item, int position){
        Preconditions.checkNotNull("player should not be null", player);
        if(item!=null && item.getModelList()!=null && player!=null){
            try{
                if(position >= item.getModelList().size() ){
                    TZLog.i(TAG, "prepareToPlay position=" + position+"; list size="+item.getModelList().size());
                    return;
                }
                // Sets the item on the singleton, which may differ from this instance.
                CallRecordingPlayMgr.getRecordingMgr().setCurrentItem(item);
                this.currentIndex = position;
                RecordingModel m = item.getModelList().get(position);
                String path = m.getFilePath();
                if(path!=null){
                    player.reset();
                    player.setDataSource(path);
                    player.prepare();
                    broadcastPrepareNext(item);
                }
            }catch(IllegalArgumentException e){
                TZLog.e(TAG, "prepareToPlay IllegalArgumentException...");
                e.printStackTrace();
            }catch(IllegalStateException e){
                TZLog.e(TAG, "prepareToPlay IllegalStateException...");
                e.printStackTrace();
            }catch(IOException e){
                TZLog.e(TAG, "prepareToPlay IOException...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the item's stored progress, not the player position, so listeners keep a value while
     * the next part loads.
     */
    public void broadcastPrepareNext(CallRecordingItem item) {
        long itemId = item.recordingId;
        int progress = item.getProgress();
        Intent i = new Intent(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS_PREPARE_NEXT);
        i.putExtra("Progress", progress);
        i.putExtra("ItemId", item.recordingId);
        DTApplication.getInstance().sendBroadcast(i);
    }

    /**
     * Returns to the start: index 0, stored progress 0 on the data manager's copy, playing flags
     * cleared and player stopped. The timer is not cancelled, and the stopped player needs
     * prepareToPlay, whose reset makes it usable again.
     */
    public void resetPlayer(){
        paused = false;
        if (currentItem != null) {
            currentItem.setPlaying(false);
            CallRecordingPlayMgr.getRecordingMgr().setCurrentIndex(0);
            CallRecordingItem item = CallRecordingDataManager.getInstance().getRecordingById(String.valueOf(currentItem.recordingId));
            if (item != null) {
                item.setProgress(0);
                item.setPlaying(false);
            }
        }
        try{
            if(player!=null){
                player.stop();
            }
        }catch(IllegalStateException e){
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }

    public void cancelTimer() {
        if(progressTimer!=null){
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * The task runs on the Timer's own thread, first with no delay and then every 1000 ms.
     */
    public void startProgressTimer() {
        cancelTimer();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // player and currentItem are read once into locals because other methods may null
                // the fields while this runs.
                MediaPlayer p = player;
                if (p != null) {
                    CallRecordingItem item = currentItem;
                    if(item!=null && item.isPlaying()){
                        try{
                            if(p.isPlaying()){
                                // Overall progress: durations of the finished parts plus the position in the current one
                                List<RecordingModel> tmpList = item.getModelList();
                                // Example: finished parts with durations 30 and 45, currentIndex 2
                                // and a position of 12500 ms give 30 + 45 + 12 = 87.
                                int prepareTime = 0;
                                for (int i = 0; i < currentIndex; i++) {
                                    prepareTime +=  tmpList.get(i).getDuration();
                                }
                                prepareTime +=  p.getCurrentPosition()/1000;
                                Intent i = new Intent(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS);
                                i.putExtra("Progress", prepareTime);
                                i.putExtra("ItemId", item.recordingId);
                                DTApplication.getInstance().sendBroadcast(i);
                            }else{
                                // When the item is flagged as playing but the player is not, the
                                // stored progress is sent instead.
                                broadcastPrepareNext(item);
                            }
                        }catch(IllegalStateException e){
                            TZLog.e(TAG, "timeTask...IllegalStateException...");
                        }
                    }
                }
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
    }

    public static CallRecordingPlayMgr getRecordingMgr() {
        return PlayMgrInstanceHolder.getInstance();
    }

    /**
     * The JVM initializes the holder class once, so getRecordingMgr always returns the same
     * instance.
     */
    public static abstract class PlayMgrInstanceHolder {
        public static final CallRecordingPlayMgr instance = new CallRecordingPlayMgr();
        public static CallRecordingPlayMgr getInstance(){
            return instance; 
        } 
    }
}
