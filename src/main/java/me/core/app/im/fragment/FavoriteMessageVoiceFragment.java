/*
 * Shows one favorited audio message, found through the "message" argument, with a play area, a
 * remaining-time label and a speaker/earpiece toggle, and drives playback for three message kinds
 * through separate players. The type seen in onCreateView decides which message field is set and
 * which source updates the label: a ChatMgr listener for voice messages, a broadcast receiver for
 * SMS voicemail, and EventBus events for SMS voice. The show*State methods share the wave image
 * and the toggle; the toggle is visible only while playing and then mirrors the stored audio
 * route. onStop halts playback and onDestroyView undoes the registrations made in onCreateView.
 */
package me.core.app.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.sms.recorder.SmsVoicePlayManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.event.HandsetPlugChangedEvent;
import me.core.app.im.event.SMSAudioPlayEvent;
import me.core.app.im.event.SMSAudioPlayHandsetPlugChangedEvent;
import me.core.app.im.event.SMSAudioPlayStopEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.ptt.DtPttUtil;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForVoice;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import voicemail.VoicemailPlayer;
import voicemail.VoicemailUtil;

import org.greenrobot.eventbus.ThreadMode;

public class FavoriteMessageVoiceFragment extends Fragment implements View.OnClickListener {
    /**
     * Looked up by key in onCreateView; its msg type (9, 592 or 336) selects both the setup there
     * and the play action in onClick.
     */
    public FavoriteMessage favoriteMessage;

    public ToggleButton routeToggle;
    public ImageView waveView;
    public TextView timeView;
    public AnimationDrawable waveAnimation;

    /**
     * At most one of these three is set, matching the message type. The others stay null, and the
     * null checks in onStop, onDestroyView and the event handlers rely on that to pick their
     * branch.
     */
    public DtVoiceMessage voiceMessage;
    public DtSmsVoicemailMessage voicemailMessage;
    public DTSmsMmsMessage smsMessage;

    /**
     * Created only for voice messages (type 9); onDestroyView checks it to decide between removing
     * the ChatMgr listener and unregistering the receiver.
     */
    public VoiceListener voiceListener;

    /**
     * Registered only for SMS voicemail. Broadcasts for other recording ids are ignored. For this
     * recording the label shows duration minus progress; for example, duration 30 and progress 12
     * show 18. Once the message's wave state is STOP, the view resets to the stopped look and the
     * full duration.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS.equals(intent.getAction())) {
                intent.getStringExtra("ConversationId");
                if (intent.getLongExtra("RecordingId", 0) != voicemailMessage.getRecordingId()) {
                    return;
                }
                int progress = intent.getIntExtra("Progress", 0);
                String ret = VoicemailUtil.formatDuration(voicemailMessage.getDuration()-progress);
                timeView.setText(ret);
                if (voicemailMessage.getWaveState() == VoiceMessageWaveState.STOP) {
                    showStoppedState();
                    timeView.setText(VoicemailUtil.formatDuration(voicemailMessage.getDuration()));
                }
            }
        }
    };

    public FavoriteMessageVoiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A key with no matching favorite is logged and falls back to the base view, leaving the
        // view fields unset.
        Bundle bundleArguments = getArguments();
        String messageKey = bundleArguments.getString("message");
        favoriteMessage = FavoriteMessageManager.getInstance().findFavorite(messageKey);

        if (null == favoriteMessage) {
            TZLog.e("FavoriteMessageVoiceFragment", "can not find favorite message by key: " + messageKey);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View voiceLayout = inflater.inflate(R.layout.fragment_favorite_message_voice, container, false);

        View rl_voice = voiceLayout.findViewById(R.id.rl_voice);

        waveView = (ImageView)voiceLayout.findViewById(R.id.iv_wave);
        timeView = (TextView)voiceLayout.findViewById(R.id.tv_time);
        LinearLayout ll_toggle = (LinearLayout)voiceLayout.findViewById(R.id.ll_toggle);
        // The toggle is inflated from its own layout and added into ll_toggle rather than found in
        // the fragment layout.
        routeToggle = (ToggleButton) Tools.AddViewToLayout(getActivity(), R.layout.chatting_item_toggle_button, ll_toggle);

        // 9: voice message, 592: SMS voicemail, 336: SMS voice
        if (favoriteMessage.msg.getMsgType() == 9) {
            voiceMessage = (DtVoiceMessage) favoriteMessage.msg;
            voiceListener = new VoiceListener();
            String time = ToolsForVoice.FormatVoiceTime(voiceMessage.getDuration());
            timeView.setText(time);
            ChatMgr.getInstance().addListener(voiceListener);
        }else if(favoriteMessage.msg.getMsgType()==592){
            voicemailMessage = (DtSmsVoicemailMessage) favoriteMessage.msg;
            String time= VoicemailUtil.formatDuration(voicemailMessage.getDuration());
            timeView.setText(time);
            if(getActivity() != null) {
                Android13ToolsKt.registerReceiver(getActivity(), progressReceiver, new IntentFilter(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS));
            }
        }else if (favoriteMessage.msg.getMsgType() == 336) {
            smsMessage = (DTSmsMmsMessage) favoriteMessage.msg;
            // SMS voice durations are multiplied by 1000 before formatting, as in the SMS event
            // handlers; for example, 5 becomes 5000.
            String time = ToolsForVoice.FormatVoiceTime(smsMessage.getDurationTime() * 1000);
            timeView.setText(time);
        }
        rl_voice.setOnClickListener(this);
        routeToggle.setOnClickListener(this);

        // Registered for every message type, matching the unconditional unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);

        return voiceLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Because of the else-if, the receiver is unregistered only when no voice listener exists.
        // This matches onCreateView, which creates the two for different types.
        if (voiceListener != null) {
            ChatMgr.getInstance().removeListener(voiceListener);
        }else if(voicemailMessage!=null){
            getActivity().unregisterReceiver(progressReceiver);
        }
        if(voicemailMessage!=null){
            VoicemailPlayer.getInstance().release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen halts whichever kind is shown: voice players for the conversation
        // user are stopped, voicemail is paused then stopped, and SMS voice is only paused.
        if (voiceMessage != null) {
            PushToTalkManager.getInstance().stopUserPlayers(voiceMessage.getConversationUserId());
        }else if(voicemailMessage!=null){
            VoicemailPlayer.getInstance().pause();
            VoicemailPlayer.getInstance().stopPlayback();
        }else if(smsMessage!=null){
            SmsVoicePlayManager.getInstance().pausePlayback();
        }
    }

    /**
     * Receives ChatMgr voice callbacks for all messages, so each handler that touches the UI first
     * checks that the ids match voiceMessage. The callbacks with empty bodies change nothing on
     * this screen.
     */
    public class VoiceListener implements VoiceMessageListener {

        public VoiceListener() {
        }

        @Override
        public void onVoicePlayerRemainPlayTimeChanged(int leftPlayTime, final String msgId, final String senderId) {
            if (voiceMessage == null) {
                return;
            }

            // Same check as isCurrentMessage, written out inline.
            if (!(msgId + ":" + senderId).equals(voiceMessage.getMsgId() + ":" + voiceMessage.getSenderId())) {
                return;
            }

            // update UI
            String time = ToolsForVoice.FormatVoiceTime(leftPlayTime);
            timeView.setText(time);

        }

        @Override
        public void onPttVoiceMessageDataPrepared(DtVoiceMessage voiceMessage) {

        }

        @Override
        public void onVoiceMessageEnded(String senderId, String msgId, int endReason) {

        }

        @Override
        public void onVociePlayerUnmuted(String conversationId, String msgId) {

        }

        @Override
        public void onVoicePlayerMuted(String conversationId, String msgId) {

        }

        @Override
        public void onChatDataSetChanged() {

        }

        @Override
        public void onMultipleUsersStartListeing(int count) {

        }

        @Override
        public void onUserStartListeing(String userName) {

        }

        @Override
        public void onUserEndListeing() {

        }

        @Override
        public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount()
        {

        }

        @Override
        public void onSwitchToPushToTalkMode() {

        }

        @Override
        public void onPttVoiceMessageCreate(DtVoiceMessage voiceMessage) {

        }

        @Override
        public void onCallConnected() {

        }

        @Override
        public void onCallEnded() {

        }

        @Override
        public void onCallTimeUpdate(int usedSeconds) {

        }

        @Override
        public void onPttRecrodingVolumeUpdate(int volume) {

        }

        @Override
        public void onPttRecordingTimeUpdate(int seconds) {

        }

        @Override
        public void onPttRecordingStop(boolean isCancel) {

        }

        @Override
        public void onPttRecordingStart() {

        }

        @Override
        public void onVoicePlayerPaused(String msgId, String senderId) {
            if (!isCurrentMessage(msgId, senderId)) {
                return;
            }

            showIdleState();
        }

        @Override
        public void onVoicePlayerResumed(String msgId, String senderId) {
            if (!isCurrentMessage(msgId, senderId)) {
                return;
            }

            showPlayingState();
        }

        @Override
        public void onVoicePlayerStarted(String msgId, String senderId) {
            if (!isCurrentMessage(msgId, senderId)) {
                return;
            }

            showPlayingState();
        }

        @Override
        public void onVoicePlayerStoped(String msgId, String senderId) {
            if (!isCurrentMessage(msgId, senderId)) {
                return;
            }

            // After a stop the label returns to the full duration instead of the last remaining
            // time.
            showStoppedState();
            timeView.setText(ToolsForVoice.FormatVoiceTime(voiceMessage.getDuration()));
        }

        @Override
        public void onVoiceMessageAudioRouteChanged(String conversationId, String msgId) {
            // Route changes from any conversation resync the toggle; syncRouteToggle does nothing
            // unless the toggle is visible.
            syncRouteToggle();
        }
    }

    /**
     * Returns false when no voice message is held; otherwise true only when the joined
     * msgId:senderId string equals the same join for the held message.
     */
    public final boolean isCurrentMessage(String msgId, String senderId) {
        if (voiceMessage == null) {
            return false;
        }

        return (msgId + ":" + senderId).equals(voiceMessage.getMsgId() + ":" + voiceMessage.getSenderId());
    }

    /**
     * Paused look: it keeps the play icon, unlike showStoppedState which restores icon_voice_send,
     * and hides the toggle. Both methods stop and drop waveAnimation when it is set.
     */
    public final void showIdleState() {

        if (waveAnimation != null) {
            waveAnimation.stop();
            waveAnimation = null;
        }
        waveView.setImageResource(R.drawable.icon_voice_send_play);
        routeToggle.setVisibility(View.GONE);
    }

    public final void showStoppedState()
    {
        if (waveAnimation != null)
        {
            waveAnimation.stop();
            waveAnimation = null;
        }
        waveView.setImageResource(R.drawable.icon_voice_send);
        routeToggle.setVisibility(View.GONE);
    }

    /**
     * Makes the toggle visible first, so that syncRouteToggle, which acts only on a visible
     * toggle, sets its checked state from the stored route.
     */
    public final void showPlayingState() {
        waveView.setImageResource(R.drawable.icon_voice_send_play);
        routeToggle.setVisibility(View.VISIBLE);

        syncRouteToggle();
    }

    /**
     * Checked means SPEAKER and unchecked means EARPHONE; any other route leaves the checked state
     * as it is.
     */
    public final void syncRouteToggle() {

        if(routeToggle.getVisibility()== View.VISIBLE){
            VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute hideVoiceMessageAudioRoute = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
            TZLog.d("FavoriteMessageVoiceFragment", String.format("setToggleState audio route(%s)", hideVoiceMessageAudioRoute.toString()));
            if (hideVoiceMessageAudioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
                routeToggle.setChecked(true);
            } else if (hideVoiceMessageAudioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
                routeToggle.setChecked(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_voice) {
            // Play is dispatched by message type. A voice message goes to PushToTalkManager, whose
            // callbacks through VoiceListener then update the icon and label.
            if (favoriteMessage.msg.getMsgType() == 9) {
                PushToTalkManager.getInstance().playVoiceMessage(voiceMessage);
            }else if(favoriteMessage.msg.getMsgType()==592){
                playVoicemail();
            }else if(favoriteMessage.msg.getMsgType()==336){
                playSmsVoice();
            }
        } else if (viewId == R.id.voice_toggleButton) {
            toggleAudioRoute();
        }
    }

    /**
     * Flips the stored route between SPEAKER and EARPHONE, opening or closing the speaker only
     * when its current state differs; any other route changes nothing.
     */
    public final void toggleAudioRoute()
    {
        VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute hideVoiceMessageAudioRoute = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
        TZLog.d("FavoriteMessageVoiceFragment", String.format("onClickForVoiceToggleButton audio route(%s)", hideVoiceMessageAudioRoute.toString()));
        if (hideVoiceMessageAudioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            if (DTAudioUtility.isSpeakerOpened()) {
                TZLog.i("FavoriteMessageVoiceFragment", "onToggleClick closeSpeaker");
                DTAudioUtility.closeSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
        } else if (hideVoiceMessageAudioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
            if (!DTAudioUtility.isSpeakerOpened()) {
                TZLog.i("FavoriteMessageVoiceFragment", "onToggleClick openSpeaker");
                DTAudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
        }
    }

    /**
     * If the player holds a different recording, that recording is stopped first and whether it
     * was playing is remembered. This message is then paused if it is already playing. Otherwise,
     * playback starts after setting the audio route: the speaker follows the saved setting when
     * switching away from a playing message, or the device route is applied when starting fresh.
     */
    public final void playVoicemail(){
        boolean wasPlayingBeforeSwitch = false;
        DtSmsVoicemailMessage currentPlayer = VoicemailPlayer.getInstance().getCurrentMessage();
        if(currentPlayer!=null && currentPlayer.getRecordingId() != voicemailMessage.getRecordingId()) {
            wasPlayingBeforeSwitch = currentPlayer.isPlaying();
            VoicemailPlayer.getInstance().stopPlayback();
        }
        if (voicemailMessage.isPlaying()) {
            VoicemailPlayer.getInstance().pause();
            showIdleState();
        } else {
            if (wasPlayingBeforeSwitch) {
                DtPttUtil.syncSpeakerWithSetting();
            } else {
                DtPttUtil.applyDeviceAudioRoute();
            }

            VoicemailPlayer.getInstance().play(voicemailMessage);
            showPlayingState();
        }
    }

    /**
     * Creates the shared player on first use. For the message it already holds: stopped restarts
     * from the voice file, playing pauses, paused resumes, and any other state does nothing. A
     * different message replaces the held one, stops the old playback and prepares this file.
     */
    public final void playSmsVoice(){

        if(SmsVoicePlayManager.getInstance().getPlayer() == null) {
            SmsVoicePlayManager.getInstance().initPlayer();
        }
        boolean isCurrentPlayer = SmsVoicePlayManager.getInstance().isMessage(smsMessage);
        if (isCurrentPlayer) {
            if (SmsVoicePlayManager.getInstance().isStopped()) {
                SmsVoicePlayManager.getInstance().stopPlayback();
                SmsVoicePlayManager.getInstance().prepareToPlay(smsMessage.getVoicePath());
                showPlayingState();
            } else if (SmsVoicePlayManager.getInstance().isPlayingMessage(smsMessage.getSenderId(),smsMessage.getMsgId())) {
                SmsVoicePlayManager.getInstance().pausePlayback();
                showIdleState();
            } else if (SmsVoicePlayManager.getInstance().isPaused()) {
                SmsVoicePlayManager.getInstance().startPlayback();
                showPlayingState();
            }
        } else {
            SmsVoicePlayManager.getInstance().setMessage(smsMessage);
            SmsVoicePlayManager.getInstance().stopPlayback();
            SmsVoicePlayManager.getInstance().prepareToPlay(smsMessage.getVoicePath());
            showPlayingState();
        }
    }

    /**
     * 接受到耳机似乎变化的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandsetPlugChangedEvent(HandsetPlugChangedEvent event) {

        // Headset changes matter here only for a shown voicemail whose recording id matches the
        // event.
        if(voicemailMessage==null || (voicemailMessage.getRecordingId() != event.getRecordingId())) {
            return;
        }
        syncRouteToggle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSMSAudioPlayEvent(SMSAudioPlayEvent event) {

        int elapsedTime = event.getEllapseTime();
        String senderId = event.getSenderId();
        String messageId = event.getMsgId();
        if(smsMessage==null || !senderId.equals(smsMessage.getSenderId()) || !messageId.equals(smsMessage.getMsgId())) {
            return;
        }
        TZLog.d("FavoriteMessageVoiceFragment", "SMSAudioPlayEvent ");
        // Remaining seconds are duration minus elapsed, floored at 0. For example, duration 12 and
        // elapsed 15 give -3, which is shown as 0; the result is then scaled by 1000 for
        // formatting.
        int leftPlayTime = smsMessage.getDurationTime() - elapsedTime;
        if(leftPlayTime < 0) {
            leftPlayTime  = 0;
        }
        String time = ToolsForVoice.FormatVoiceTime(leftPlayTime * 1000);
        timeView.setText(time);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSMSAudioPlayHandsetPlugChangedEvent(SMSAudioPlayHandsetPlugChangedEvent event) {

        String senderId = event.getSenderId();
        String messageId = event.getMsgId();
        if(smsMessage!=null && senderId.equals(smsMessage.getSenderId())&&messageId.equals(smsMessage.getMsgId())) {
            syncRouteToggle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSMSAudioPlayStopEvent(SMSAudioPlayStopEvent event) {

        event.getSenderId();
        event.getMsgId();
        // The event's ids are read but not compared, so any SMS stop event resets this view to the
        // stopped look and full duration while an SMS voice message is held.
        if(smsMessage==null) {
            return;
        }
        showStoppedState();
        timeView.setText(ToolsForVoice.FormatVoiceTime(smsMessage.getDurationTime() * 1000));
    }
}
