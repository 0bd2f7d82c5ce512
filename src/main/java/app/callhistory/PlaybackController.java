/*
 * Starts, pauses and stops playback of voicemail messages and call recordings from the history
 * list, holding one target at a time. setTarget is the entry point: it stops the previous target
 * when the object or type changes, records the new one in currentTarget and mediaType, then
 * toggles play or pause through the shared VoicemailPlayer or CallRecordingPlayMgr. Starting is
 * refused with a toast while a phone call or an in-app call is active. Stopping posts a
 * HistoryMediaStopEvent on the default EventBus so listeners can reset their views.
 */
package app.callhistory;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

import callrecording.CallRecordingPlayMgr;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.HistoryMediaStopEvent;
import me.core.app.im.ptt.DtPttUtil;
import me.elrania.app.im.core.R;
import voicemail.VoicemailPlayer;

public class PlaybackController {
    public Object currentTarget;
    public int mediaType;
    public Context context;

    public PlaybackController(Context context){
        this.context = context;
    }

    /**
     * Toggles the item: a playing item is paused and marked not playing; otherwise, when no call
     * is active, the player resumes or prepares the item and marks it playing. stopOtherRecording
     * runs first so a different recording left in the manager is reset before this one is handled.
     */
    public final void playRecording(CallRecordingItem item) {
        stopOtherRecording(item.recordingId);
        if (item.isPlaying()) {
            CallRecordingPlayMgr.getRecordingMgr().setPaused(true);
            CallRecordingPlayMgr.getRecordingMgr().pausePlayer();
            item.setPlaying(false);
        } else {
            if (CallManager.isTelephonyCallActive()) {
                Toast.makeText(context, R.string.call_recording_cant_play_in_regularcall, Toast.LENGTH_SHORT).show();
            } else if (CallManager.getInstance().getCurrentCall() != null) {
                Toast.makeText(context, R.string.call_recording_cant_play_in_call, Toast.LENGTH_SHORT).show();
            } else {
                int lastPlayIndex;
                // A paused player resumes with startPlayer and keeps its position; otherwise the
                // item's segments are prepared starting at the manager's current index, which
                // stopOtherRecording resets to 0 when switching items.
                if (CallRecordingPlayMgr.getRecordingMgr().isPaused()) {
                    CallRecordingPlayMgr.getRecordingMgr().startPlayer();
                } else {
                    List<RecordingModel> modelList = item.getModelList();
                    // A null or empty segment list skips preparation.
                    if (modelList != null && modelList.size() > 0) {
                        lastPlayIndex = CallRecordingPlayMgr.getRecordingMgr().getCurrentIndex();
                        CallRecordingPlayMgr.getRecordingMgr().prepareToPlay(item, lastPlayIndex);
                    }
                }

                item.setPlaying(true);
            }
        }
    }

    /**
     * If the player holds a different voicemail, it is stopped first and whether it was playing is
     * remembered. A message already playing is paused instead of restarted. Before playing, the
     * speaker is synced with the setting when the previous voicemail was playing, otherwise the
     * device audio route is applied.
     */
    public final void playVoicemail(DtSmsVoicemailMessage message) {
        DtSmsVoicemailMessage currentMessage = VoicemailPlayer.getInstance().getCurrentMessage();
        boolean reuseRouteDetection = false;
        if (currentMessage != null && currentMessage.getRecordingId() != message.getRecordingId()) {
            reuseRouteDetection = currentMessage.isPlaying();
            VoicemailPlayer.getInstance().stopPlayback();
        }

        if (message.isPlaying()) {
            VoicemailPlayer.getInstance().pause();
        } else if (CallManager.isTelephonyCallActive()) {
            Toast.makeText(this.context, R.string.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_SHORT).show();
        } else if (CallManager.getInstance().getCurrentCall() != null) {
            Toast.makeText(this.context, R.string.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_SHORT).show();
        } else {
            if (reuseRouteDetection) {
                DtPttUtil.syncSpeakerWithSetting();
            }else{
                DtPttUtil.applyDeviceAudioRoute();
            }
            VoicemailPlayer.getInstance().play(message);
        }
    }

    /**
     * Acts only when the manager's current item is a different recording: it sets the index back
     * to 0, then pauses the player if that item was playing or clears the paused flag if not. With
     * no current item or the same recording, nothing changes.
     */
    public final void stopOtherRecording(long recordingId) {
        CallRecordingItem lastPlayItem = CallRecordingPlayMgr.getRecordingMgr().getCurrentItem();
        if (lastPlayItem != null && lastPlayItem.recordingId != recordingId) {
            CallRecordingPlayMgr.getRecordingMgr().setCurrentIndex(0);
            if (lastPlayItem.isPlaying()) {
                CallRecordingPlayMgr.getRecordingMgr().pausePlayer();
            } else {
                CallRecordingPlayMgr.getRecordingMgr().setPaused(false);
            }
        }
    }

    // type 1 is a voicemail message, type 2 a call recording
    public void setTarget(Object object, int type){
        // A null target only stops the current one; currentTarget and mediaType keep their old
        // values.
        if(object == null){
            stopCurrent();
            return;
        }

        // Compares by identity: passing the same object and type again skips the stop, so the play
        // methods below toggle it between play and pause.
        if(mediaType != type || currentTarget != object){
            stopCurrent();
        }

        mediaType = type;
        currentTarget = object;

        if(type == 1){
            playVoicemail((DtSmsVoicemailMessage)object);
        }else if(type == 2){
            playRecording((CallRecordingItem)object);
        }
    }

    /**
     * Dispatches on mediaType; any type other than 1 or 2 does nothing, and currentTarget is not
     * cleared here.
     */
    public void stopCurrent(){
        if(currentTarget != null){
            if(mediaType == 1){
                stopVoicemailPlayback();
            }else if(mediaType == 2){
                stopRecordingPlayback();
            }
        }
    }

    /**
     * Acts only when the target is a recording. stopOtherRecording changes nothing when the
     * manager holds this same item; the player is then paused and reset, the item marked stopped,
     * and an event posted with type 2 and the recording id.
     */
    public final void stopRecordingPlayback() {
        if(currentTarget instanceof CallRecordingItem){
            CallRecordingItem item = (CallRecordingItem)currentTarget;
            stopOtherRecording(item.recordingId);
            CallRecordingPlayMgr.getRecordingMgr().setPaused(true);
            CallRecordingPlayMgr.getRecordingMgr().pausePlayer();
            CallRecordingPlayMgr.getRecordingMgr().resetPlayer();
            item.setPlaying(false);
            Object event = new HistoryMediaStopEvent(2, null, item.recordingId);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }

    /**
     * Acts only when the target is a voicemail message; the stop event carries type 1, its call
     * session id and 0 in place of a recording id.
     */
    public final void stopVoicemailPlayback() {
        DtSmsVoicemailMessage currentMessage = null;
        if(currentTarget instanceof DtSmsVoicemailMessage){
            currentMessage = (DtSmsVoicemailMessage)currentTarget;
        }

        if(currentMessage != null){
            VoicemailPlayer.getInstance().stopPlayback();
            Object event = new HistoryMediaStopEvent(1, currentMessage.getCallSessionId(), 0L);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
