/*
 * Shows a pending walkie-talkie invite from TalkManager, with accept, ignore and dismiss actions.
 * It can also play a queue of invitation voice messages. addInvitation appends messages and
 * recomputes the total length shown. togglePlayback starts or toggles playback, and ChatMgr
 * listener callbacks advance progress and the queue. The listener is registered in onCreate and
 * removed when the dialog is dismissed. messages, currentIndex, playedCount and totalDuration are
 * the state those steps share.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

import app.talk.TalkContactInfo;
import app.talk.TalkManager;

public class TalkInviteMsgDialog extends SuperDialog implements View.OnClickListener,VoiceMessageListener {
    public TextView userRecordingText;
    public View voiceLayout;
    public NumberProgressBar progressBar;//进度显示
    public TextView voiceTimeText;//语音时长显示
    public TextView listenTipText;//收听提示
    public ImageView playButton;

    public ArrayList messages = new ArrayList();
    public int totalDuration;
    public int currentIndex = 0;
    public int playedCount;
    public Activity activity;
    public DtVoiceMessage currentMessage;
    public boolean playing = false;

    public TalkInviteMsgDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so any other context throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_talk_invite_msg_dialog);
        ImageView remind = (ImageView) findViewById(R.id.iv_msg);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        Button btnCancel = (Button) findViewById(R.id.btn_ignore);
        Button btnAccept = (Button) findViewById(R.id.btn_accept);
        userRecordingText = (TextView) findViewById(R.id.tv_user_recording);
        voiceLayout = (View) findViewById(R.id.rl_voice);
        progressBar = (NumberProgressBar) findViewById(R.id.progress);
        voiceTimeText = (TextView) findViewById(R.id.tv_voice_time);
        playButton = (ImageView) findViewById(R.id.iv_voice_play);
        listenTipText = (TextView) findViewById(R.id.tv_listen_tip);
        TextView title = (TextView) findViewById(R.id.tv_title);
        // Hides the percentage text, leaving only the bar.
        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

        TalkContactInfo talkContactInfo = TalkManager.getInstance().getPendingInvite();
        if (talkContactInfo != null) {
            // The photo URL string is parsed as the inviting user's id, so it must be numeric or
            // parseLong throws. With no pending invite, the title and content keep their layout
            // text.
            long fromUserId = Long.parseLong(talkContactInfo.getPhotoUrl());
            String name = ToolsForMessage.GetNameForUserId(fromUserId);
            // A muted invite gets the group wording and title; otherwise the one-to-one
            // walkie-talkie wording is used.
            if (talkContactInfo.isMuted()) {
                tvContent.setText(getContext().getString(R.string.talk_invitation_group, name));
                title.setText(R.string.talk_group_dialog_title);
            } else {
                tvContent.setText(getContext().getString(R.string.talk_invite_msg, name));
                title.setText(R.string.walkie_talkie);
            }
        }

        remind.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Registration makes this dialog receive the voice player callbacks below until the
        // dismiss listener removes it.
        ChatMgr.getInstance().addListener(this);
        setVolumeControlStream(TpClient.getVolumeMode());
        // Back and outside taps cannot close the dialog; it closes only through the accept, ignore
        // and message-icon actions.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // onCreate runs on the first show, so this replaces any dismiss listener set before that,
        // including one passed to show(OnDismissListener).
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChatMgr.getInstance().removeListener(TalkInviteMsgDialog.this);
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public void showRecordingUser(DtVoiceMessage voiceMessage) {
        // The recording notice appears only while the voice layout is hidden, meaning no
        // invitation message has been queued yet.
        if (voiceLayout.getVisibility() != View.VISIBLE) {
            userRecordingText.setVisibility(View.VISIBLE);
            // The sender id must be a numeric string, or parseLong throws.
            long userId = Long.parseLong(voiceMessage.getSenderId());
            userRecordingText.setText(getContext().getString(R.string.talk_user_recording,
                    ToolsForMessage.GetNameForUserId(userId)));
        }
    }

    public void addInvitation(DtVoiceMessage voiceMessage) {
        voiceLayout.setVisibility(View.VISIBLE);
        userRecordingText.setVisibility(View.GONE);
        messages.add(voiceMessage);
        listenTipText.setText(Html.fromHtml(getContext().getString(R.string.talk_listen_invitation_tip, messages.size())));
        // The total is rebuilt from every queued message on each add, then divided by 1000 with
        // truncation. For example, durations 1500 and 2700 sum to 4200, which shows as 4 and sets
        // the bar maximum to 4.
        totalDuration = 0;
        for(Object obj : messages) {
            DtVoiceMessage msg = (DtVoiceMessage) obj;
            totalDuration += msg.getDuration();
        }
        totalDuration = totalDuration/ 1000;

        voiceTimeText.setText(String.format("%d''", totalDuration));
        progressBar.setMax(totalDuration);
    }

    /**
     * currentMessage is left set. Once the list is empty, the contains check in togglePlayback
     * fails, so the next tap restarts from the first message.
     */
    public final void clearMessages() {
        messages.clear();
        totalDuration = 0;
        currentIndex = 0;
        playedCount = 0;
    }

    @Override
    public void onVoicePlayerRemainPlayTimeChanged(int remainTime, String messageId, String senderId) {
        if (currentMessage != null && currentMessage.getMsgId().equals(messageId)
                && currentMessage.getSenderId().equals(senderId)) {
            // Each matching callback adds one tick, whatever remainTime was passed. playedCount is
            // not reset between messages, so the bar runs across the whole queue. The passed
            // remainTime is replaced by the queue total minus ticks, clamped at 0. For example, a
            // total of 4 after 5 ticks shows 0.
            int progress = ++playedCount;
            progressBar.setProgress(progress);
            remainTime = totalDuration - playedCount;
            if (remainTime < 0) {
                remainTime = 0;
            }
            voiceTimeText.setText(String.format("%d''", remainTime));
        }

    }

    @Override
    public void onVoicePlayerStoped(String messageId, String senderId) {
        // The queue advances only on stop events whose ids match the current message.
        if (currentMessage == null || !currentMessage.getMsgId().equals(messageId)
                || !currentMessage.getSenderId().equals(senderId)) {
            return;
        }
        currentIndex++;
        // After the last message, the queue and counters are cleared, the voice area is hidden,
        // and the icon and flag return to the stopped state.
        if (currentIndex >= messages.size()) {
            clearMessages();
            voiceLayout.setVisibility(View.GONE);
            playing = false;
            progressBar.setProgress(0);
            playButton.setImageResource(R.drawable.talk_invitaion_voice_play_bg);
        } else {
            currentMessage = (DtVoiceMessage) messages.get(currentIndex);
            // The next message starts at once, and the tip shows how many remain counting this
            // one. With 3 queued and the index now 1, it shows 2.
            ToolsForMessage.playVoiceMessage(getContext(), currentMessage);

            listenTipText.setText(Html.fromHtml(getContext().getString(R.string.talk_listen_invitation_tip,
                    messages.size() - currentIndex)));
        }
    }

    @Override
    public void onVoiceMessageEnded(String messageId, String senderId, int result) {

    }

    @Override
    public void onVoiceMessageAudioRouteChanged(String messageId, String senderId) {

    }

    @Override
    public void onChatDataSetChanged() {

    }

    @Override
    public void onVoicePlayerStarted(String messageId, String senderId) {

    }

    @Override
    public void onVoicePlayerResumed(String messageId, String senderId) {

    }

    @Override
    public void onVoicePlayerPaused(String messageId, String senderId) {

    }

    @Override
    public void onVoicePlayerMuted(String messageId, String senderId) {

    }

    @Override
    public void onVociePlayerUnmuted(String messageId, String senderId) {

    }

    @Override
    public void onPttVoiceMessageDataPrepared(DtVoiceMessage voiceMessage) {

    }

    @Override
    public void onPttRecordingStart() {

    }

    @Override
    public void onPttRecordingStop(boolean isCanceled) {

    }

    @Override
    public void onPttVoiceMessageCreate(DtVoiceMessage voiceMessage) {

    }

    @Override
    public void onPttRecordingTimeUpdate(int curTimeInMillisecond) {

    }

    @Override
    public void onPttRecrodingVolumeUpdate(int curVolumeInByte) {

    }

    @Override
    public void onUserStartListeing(String userId) {

    }

    @Override
    public void onMultipleUsersStartListeing(final int count) {

    }

    @Override
    public void onUserEndListeing() {

    }

    @Override
    public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount() {

    }

    @Override
    public void onSwitchToPushToTalkMode() {

    }

    @Override
    public void onCallTimeUpdate(int cur) {

    }

    @Override
    public void onCallConnected() {

    }

    @Override
    public void onCallEnded() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_msg) {
            // The message icon drops the pending invite without accepting or ignoring it, then
            // closes.
            TalkManager.getInstance().dismissPendingInvite();
            dismiss();
        } else if (id == R.id.btn_accept) {
            // If the network check fails, the invite is not accepted and the dialog stays open.
            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                TalkManager.getInstance().acceptTalkInvite();
                dismiss();
            }
        } else if (id == R.id.btn_ignore) {
            TalkManager.getInstance().ignoreInvite();
            dismiss();
        } else if (id == R.id.iv_voice_play) {
            togglePlayback();
        }
    }

    /**
     * The first tap on a queue resets the counters and plays from the first message; later taps
     * pause or resume the current one. The playing flag only chooses the icon.
     */
    public final void togglePlayback() {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // On the first tap, or after the queue has been cleared and refilled, currentMessage is
        // not in the list, so counters restart at message 0.
        if (!messages.contains(currentMessage)) {
            playedCount = 0;
            currentIndex = 0;
            currentMessage = (DtVoiceMessage) messages.get(0);
        }
        // The same call is used to start, pause and resume, so its effect depends on the player's
        // state for this message.
        ToolsForMessage.playVoiceMessage(getContext(), currentMessage);
        playing = !playing;
        if (playing) {
            playButton.setImageResource(R.drawable.talk_invitaion_voice_pause_bg);
        } else {
            playButton.setImageResource(R.drawable.talk_invitaion_voice_play_bg);
        }
    }
}
