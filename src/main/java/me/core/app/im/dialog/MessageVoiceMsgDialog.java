/*
 * Runs a push-to-talk voice popup whose layout, texts and click wiring follow one of eight
 * VoiceMsgDialogType states. changeDialogType is the hub. It records the new state and calls a
 * show method that sets the visibility of every layout and button, fills the title and status
 * text, and attaches listeners only to the buttons that state uses. Outside events come in through
 * public methods that check the current state and message ids before switching state or redrawing
 * the level bars: a message ending, speech starting or stopping, volume and recording time. Clicks
 * arrive through onClick, and actions and lifecycle events are reported to the
 * VoiceMessageDialogCallback, which has to be set before the dialog is shown because onCreate
 * already applies the starting state. The listen animation is started through messages posted to
 * the handler field and stopped either the same way or directly.
 */
package me.core.app.im.dialog;

import app.dialog.VoiceMessageDialogCallback;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForVoice;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import grouptype.GroupTypeUtil;

import app.conversation.ConversationMgr;
import app.conversation.Conversation;
import app.stats.GaTracker;

/**
 * Acts as the click listener for all of its own clickable views, so onClick tells them apart by
 * view id.
 */
public class MessageVoiceMsgDialog extends SuperDialog implements View.OnClickListener {

    private static final String TAG = "PushToTalkMessageVoiceMsgDialog";

    public ImageView listenImage;
    public Button msgListenButton;
    public Button listenTalkButton;
    public Button talkStopButton;
    public ImageView voiceToChatView;
    public TextView titleView;
    public TextView statusText;
    public Button closeButton;
    public ImageView meSpeakImage1;
    public ImageView meSpeakImage2;
    public ImageView meSpeakImage3;
    public ImageView meSpeakImage4;
    public ImageView meSpeakImage5;
    public ImageView taSpeakImage1;
    public ImageView taSpeakImage2;
    public ImageView taSpeakImage3;
    public ImageView taSpeakImage4;
    public ImageView taSpeakImage5;
    public ImageView speakImage;
    public Button recordButton;
    /**
     * Set by startListenAnimation from the listen image's background. The handler's stop message
     * and stopOtherSpeakingAnim reset it to null, while stopListenAnimation only stops it, so
     * every use first checks it for null.
     */
    public AnimationDrawable animationDrawable;
    public Activity activity;
    /**
     * Read by both leave-voice status texts and by the RECORDING branch of handleVoiceStateChange;
     * while it is null both status texts come back empty.
     */
    public String conversationId = null;
    /**
     * Filled in onCreate from the activity, so every method that builds text from resources needs
     * onCreate to have run first.
     */
    public Resources resources;

    public ImageView speakToImage1;
    public ImageView speakToImage2;
    public ImageView speakToImage3;
    public ImageView speakToImage4;
    public ImageView speakToImage5;
    public ImageView speakToImage6;
    public ImageView speakToImage7;
    public ImageView speakToImage8;
    public Button recordingStopButton;
    public TextView recordingTimeView;

    public TextView msgTimeView;
    public TextView msgDateView;

    public LinearLayout listenLayout;
    public LinearLayout talkLayout;
    public LinearLayout speakLayout;
    public LinearLayout recordingLayout;
    public LinearLayout msgLayout;

    /**
     * Used both as Message.what codes and as case labels in the handler's switch. That switch
     * compiles only because these are final fields set to literals, so they must stay constant and
     * distinct.
     */
    public final int startAnimMsg = 11;
    public final int stopAnimMsg = 12;

    /**
     * The current state. After construction only changeDialogType changes it, and nearly every
     * event and click handler branches on it.
     */
    public VoiceMsgDialogType dialogType;
    /**
     * The message on screen. Except LEAVE_VOICE_MESSAGE and RECORDING, which use conversationId,
     * each state's text and title code reads this field without a null check, so those states need
     * it set before they are drawn.
     */
    public DtVoiceMessage voiceMessage;
    /**
     * Receives every reported action. Most methods call it without a null check, so it must be set
     * through setVoiceManager before the dialog is shown.
     */
    public VoiceMessageDialogCallback voiceManager;

    /**
     * Keeps the activity for resources and the time format, and holds the initial type until
     * onCreate applies it through changeDialogType.
     */
    public MessageVoiceMsgDialog(Activity context, VoiceMsgDialogType type) {
        super(context,R.style.dialog_new);
        this.activity = context;
        this.dialogType = type;
        // Neither a touch outside nor the platform cancel closes the dialog; the back key reaches
        // closeDialog through the callback registered in onCreate.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }

    /**
     * Builds the status text for the recording view from conversationId, and returns an empty
     * string when no id is set or the conversation is not found. For a group, the text depends on
     * the owner. A missing owner or another user gives the other-group text with the owner's name.
     * When the current user owns the group, the text is either the group's name or a fixed
     * your-group text, chosen by group type. A one-to-one conversation treats the id itself as the
     * other user's numeric id.
     */
    public final String getLeaveVoiceStatusText() {
        if (this.conversationId == null) {
            return "";
        }
        Conversation conver = ConversationMgr.getInstance().getConversation(this.conversationId);
        if (conver == null) {
            TZLog.d(TAG, "getLeaveVoiceMessageStatusText conversation is null");
            return "";
        }
        String text = "";

        if (conver.isGroup()) {
            String groupOwnerId = conver.getGroupOwnerId();
            // A null or empty owner is treated as someone else's group and named with the unknown
            // string instead of being parsed, since Long.valueOf would throw NumberFormatException
            // on it.
            if (groupOwnerId == null || groupOwnerId.isEmpty() || !groupOwnerId.equals(DtAppInfo.getInstance().getUserIdValue())) {
                String name = groupOwnerId == null || groupOwnerId.isEmpty()
                        ? resources.getString(R.string.unknown)
                        : ToolsForMessage.GetNameForUserId(Long.valueOf(groupOwnerId));
                text = String.format(resources.getString(R.string.messages_leave_voice_dialog_recording_other_group),
                        name);
            } else {
                int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conver.getConversationUserId()));
                // Group types 1 and 6 show the display name of the contact found by the
                // conversation id, or the unknown string if none is found; every other type gets a
                // template without a name.
                if (groupType == 1 || groupType == 6) {
                    DTContact contact = ContactUtil.findInGroupsOrContacts(Long.valueOf(this.conversationId));
                    String name = contact != null ? contact.getDisplayName() : resources.getString(R.string.unknown);

                    text = String.format(
                            resources.getString(R.string.messages_leave_voice_dialog_group_text_recording), name);

                } else {
                    text = String.format(resources.getString(R.string.messages_leave_voice_dialog_recording_your_group));
                }
            }

        } else {
            // The conversation id must parse as a long here, or Long.valueOf throws
            // NumberFormatException.
            String name = ToolsForMessage.GetNameForUserId(Long.valueOf(this.conversationId));
            text = String.format(resources.getString(R.string.messages_leave_voice_dialog_text_recording), name);
        }

        return text;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public VoiceMsgDialogType getDialogType() {
        return this.dialogType;
    }

    /**
     * Stops the listen animation only for the message this dialog shows, matched by both message
     * id and sender id, and only in OTHER_ISSPEAKING; events for other messages or in other states
     * are ignored.
     */
    public void onOtherSpeakingStop(String msgId, String senderId) {
        if (this.voiceMessage != null && this.voiceMessage.getMsgId().equals(msgId) && this.voiceMessage.getSenderId().equals(senderId)
                && this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING) {
            stopOtherSpeakingAnim();
        }
    }

    /**
     * Same matching as onOtherSpeakingStop. startOtherSpeakingAnim returns early if the animation
     * is already running, so repeated start events neither restart it nor report twice.
     */
    public void onOtherSpeakingStart(String msgId, String senderId) {
        if (this.voiceMessage != null && this.voiceMessage.getMsgId().equals(msgId) && this.voiceMessage.getSenderId().equals(senderId)
                && this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING) {
            startOtherSpeakingAnim();
        }
    }

    /**
     * Maps a voice state change for userId onto a state move. The first two branches compare
     * userId with the current message's conversation user id: TALKBACK goes to OTHER_ISSPEAKING
     * and SPEAKING_TO_OTHER goes to SPEAKING_FINISHED. In any other state nothing changes unless
     * the RECORDING branch below matches.
     */
    public void handleVoiceStateChange(String userId) {
        if (this.voiceMessage!=null && this.dialogType==VoiceMsgDialogType.TALKBACK
                && this.voiceMessage.getConversationUserId().equals(userId)) {
            changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING);
        } else if (this.voiceMessage!=null && this.voiceMessage.getConversationUserId().equals(userId)
                && this.dialogType==VoiceMsgDialogType.SPEAKING_TO_OTHER) {
            changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
        } else if (this.dialogType==VoiceMsgDialogType.RECORDING && userId.equals(this.conversationId)) {
            if (this.voiceManager!=null) {
                this.voiceManager.onSeekRequested(this);}
        }
    }

    /**
     * Handles the end of playback for the current message when both ids match. Either
     * other-speaking state moves to the next message the callback offers, or to SPEAKING_FINISHED
     * when there is none. TALKBACK moves to SPEAKING_TO_OTHER. LISTENING keeps its state and only
     * refreshes the status text. voiceManager must be set, since the other-speaking branch calls
     * it unchecked.
     */
    public void onVoiceMessageFinished(String msgId, String senderId) {
        if (this.voiceMessage == null) {
            return;
        }
        TZLog.d(TAG,
                String.format("handleVoiceMessageFinishingSpeaking msgId(%s) senderId(%s) dialogType(%s)",
                        msgId, senderId, this.dialogType.toString()));

        if (this.voiceMessage.getMsgId().equals(msgId)
                && this.voiceMessage.getSenderId().equals(senderId)) {
            if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING
                || this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF) {
                // The next message is stored before changeDialogType runs, because the show and
                // title methods read the sender and group data from voiceMessage.
                DtVoiceMessage nextVoiceMsg = this.voiceManager.getVoiceMessage();
                if (nextVoiceMsg != null) {
                    setVoiceMessage(nextVoiceMsg);
                    // With popups enabled the next message opens in OTHER_ISSPEAKING with the
                    // listen animation. Otherwise it opens in OTHER_ISSPEAKING_WALKIEOFF, which
                    // shows the listen button instead.
                    if (NotificationSettings.getInstance().isPopupEnabled()) {
                        changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING);
                    } else {
                        changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
                    }
                } else {
                    changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
                }
            } else if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
                changeDialogType(VoiceMsgDialogType.SPEAKING_TO_OTHER);
            } else if (this.dialogType == VoiceMsgDialogType.LISTENING) {
                String senderName = getSenderName();
                String text = String.format(
                        this.activity.getString(R.string.messages_walkie_talkie_dialog_text),
                        senderName);
                this.statusText.setText(text);
            }
        }
    }

    /**
     * Acts only in LISTENING and only for the current message. The state check comes first, so
     * voiceMessage is read only in that state, where it is expected to be set. If the callback
     * still reports the same voice message the dialog goes to OTHER_ISSPEAKING_WALKIEOFF,
     * otherwise to SPEAKING_FINISHED.
     */
    public void onListeningMessageEnded(String msgId, String senderId) {
        if (this.dialogType == VoiceMsgDialogType.LISTENING
                && this.voiceMessage.getMsgId().equals(msgId)
                && this.voiceMessage.getSenderId().equals(senderId)) {
            if (this.voiceManager.isSameVoiceMessage(this.voiceMessage)) {
                changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
            } else {
                changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
            }
        }
    }

    /**
     * Looks up all views of the layout set in onCreate, so it must run after setContentView. Only
     * the chat icon and the close button get their listener here. Every other button and the
     * listen image are wired by the show method of the state that displays them, so they do
     * nothing until such a method has run.
     */
    public void initViews() {
        this.voiceToChatView = (ImageView) findViewById(R.id.dialog_voice_to_chat);
        this.titleView = (TextView) findViewById(R.id.dialog_voice_title);
        this.statusText = (TextView) findViewById(R.id.dialog_voice_text);
        this.closeButton = (Button) findViewById(R.id.dialog_voice_close);
        this.closeButton.setVisibility(View.VISIBLE);

        this.voiceToChatView.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        // The sub-initializers fill only their own fields, so they do not depend on each other;
        // all of them run before any show method toggles those views.
        initMsgViews();
        initListenViews();
        initTalkViews();
        initSpeakViews();

        this.msgListenButton = (Button) findViewById(R.id.dialog_voice_msg_listen);
        this.listenTalkButton = (Button) findViewById(R.id.dialog_voice_listen_talk);
        this.talkStopButton = (Button) findViewById(R.id.dialog_voice_talk_stop);

        this.recordButton = (Button) findViewById(R.id.dialog_voice_record);
        this.recordingStopButton = (Button) findViewById(R.id.dialog_voice_recording_stop);
    }

    public void initListenViews() {
        this.listenLayout = (LinearLayout) findViewById(R.id.dialog_voice_listen_layout);
        this.listenImage = (ImageView) findViewById(R.id.dialog_voice_listen_img);
    }

    public void initMsgViews() {
        this.msgLayout = (LinearLayout) findViewById(R.id.dialog_voice_msg_layout);
        this.msgTimeView = (TextView) findViewById(R.id.dialog_voice_msg_time);
        this.msgDateView = (TextView) findViewById(R.id.dialog_voice_msg_date);
        // These start visible; showListenMessageView keeps them so, while
        // showLeaveVoiceMessageLayout hides them.
        this.msgTimeView.setVisibility(View.VISIBLE);
        this.msgDateView.setVisibility(View.VISIBLE);
    }

    public void initSpeakViews() {
        this.speakLayout = (LinearLayout) findViewById(R.id.dialog_voice_speak_layout);
        this.speakToImage1 = (ImageView) findViewById(R.id.dialog_speak_to_1);
        this.speakToImage2 = (ImageView) findViewById(R.id.dialog_speak_to_2);
        this.speakToImage3 = (ImageView) findViewById(R.id.dialog_speak_to_3);
        this.speakToImage4 = (ImageView) findViewById(R.id.dialog_speak_to_4);
        this.speakToImage5 = (ImageView) findViewById(R.id.dialog_speak_to_5);
        this.speakToImage6 = (ImageView) findViewById(R.id.dialog_speak_to_6);
        this.speakToImage7 = (ImageView) findViewById(R.id.dialog_speak_to_7);
        this.speakToImage8 = (ImageView) findViewById(R.id.dialog_speak_to_8);
        this.speakImage = (ImageView) findViewById(R.id.dialog_voice_speak_img);
        this.recordingLayout = (LinearLayout) findViewById(R.id.dialog_voice_recording_layout);
        this.recordingTimeView = (TextView) findViewById(R.id.dialog_voice_recording_time);
        // Defaults: the speak image shows and the recording block is hidden, and showRecordingView
        // reverses both.
        this.speakImage.setVisibility(View.VISIBLE);
        this.recordingLayout.setVisibility(View.GONE);
    }

    public void initTalkViews() {
        this.talkLayout = (LinearLayout) findViewById(R.id.dialog_voice_talk_layout);
        this.meSpeakImage1 = (ImageView) findViewById(R.id.dialog_speak_me_1);
        this.meSpeakImage2 = (ImageView) findViewById(R.id.dialog_speak_me_2);
        this.meSpeakImage3 = (ImageView) findViewById(R.id.dialog_speak_me_3);
        this.meSpeakImage4 = (ImageView) findViewById(R.id.dialog_speak_me_4);
        this.meSpeakImage5 = (ImageView) findViewById(R.id.dialog_speak_me_5);
        this.taSpeakImage1 = (ImageView) findViewById(R.id.dialog_speak_ta_1);
        this.taSpeakImage2 = (ImageView) findViewById(R.id.dialog_speak_ta_2);
        this.taSpeakImage3 = (ImageView) findViewById(R.id.dialog_speak_ta_3);
        this.taSpeakImage4 = (ImageView) findViewById(R.id.dialog_speak_ta_4);
        this.taSpeakImage5 = (ImageView) findViewById(R.id.dialog_speak_ta_5);
    }

    /**
     * Reports how the dialog is being closed, by state, and then always reports onSeekRequested.
     * TALKBACK reports onPlayPaused and, with popups disabled, also onPlayCompleted.
     * SPEAKING_TO_OTHER reports only onPlayPaused and LISTENING only onPlayCompleted.
     * OTHER_ISSPEAKING reports onPlayCompleted only when popups are disabled. Any other state
     * reports just onSeekRequested. Nothing here dismisses the dialog, and voiceManager must be
     * set.
     */
    public final void closeDialog() {
        if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
            this.voiceManager.onPlayPaused(this);
            if (!NotificationSettings.getInstance().isPopupEnabled()) {
                this.voiceManager.onPlayCompleted(this);
            }
        } else if (this.dialogType == VoiceMsgDialogType.SPEAKING_TO_OTHER) {
            this.voiceManager.onPlayPaused(this);
        } else if (this.dialogType == VoiceMsgDialogType.LISTENING) {
            this.voiceManager.onPlayCompleted(this);
        } else if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING
                && !NotificationSettings.getInstance().isPopupEnabled()) {
            this.voiceManager.onPlayCompleted(this);
        }
        this.voiceManager.onSeekRequested(this);
    }

    /**
     * The chat icon forwards to onDeleteRequested on the callback, passing this dialog; nothing
     * else changes here.
     */
    public final void openChat() {
        this.voiceManager.onDeleteRequested(this);
    }

    /**
     * Plays the current message only if the callback says its voice is ready and nothing is
     * playing; otherwise the click is ignored.
     */
    public final void listenToVoiceMessage() {
        if (!this.voiceManager.isVoiceReady(this.voiceMessage)) {
            return;
        }
        if (this.voiceManager.isVoicePlaying()) {
            return;
        }
        // Playback is reported before the state change. Only SPEAKING_FINISHED and
        // OTHER_ISSPEAKING_WALKIEOFF switch to LISTENING; in any other state the callback is told
        // but the view stays as it is.
        this.voiceManager.onPlayProgress(this);
        if (this.dialogType == VoiceMsgDialogType.SPEAKING_FINISHED) {
            changeDialogType(VoiceMsgDialogType.LISTENING);
        } else if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF) {
            changeDialogType(VoiceMsgDialogType.LISTENING);
        }
    }

    /**
     * In LISTENING, a tap reports onPlayCompleted only when the callback no longer treats the
     * current message as its own. In OTHER_ISSPEAKING, a tap toggles the animation: a running one
     * gets a stop message and onDialogShown, otherwise the dialog posts a start message and
     * reports onDialogDismissed. Other states ignore the tap.
     */
    public final void onListenImageClicked() {
        if (this.dialogType == VoiceMsgDialogType.LISTENING) {
            if (this.voiceMessage != null
                    && this.voiceManager != null
                    && !this.voiceManager.isSameVoiceMessage(this.voiceMessage)) {
                if (this.voiceManager != null) {
                    this.voiceManager.onPlayCompleted(this);
                }
            }
        } else if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING) {
            // isRunning is read now, but the stop or start itself happens later, when the handler
            // processes the posted message.
            if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
                Message message = new Message();
                message.what = this.stopAnimMsg;
                this.handler.sendMessage(message);
                this.voiceManager.onDialogShown(this);
            } else {
                Message message = new Message();
                message.what = this.startAnimMsg;
                this.handler.sendMessage(message);
                this.voiceManager.onDialogDismissed(this);
            }
        }
    }

    public final void onRecordClicked() {
        // Moves to RECORDING only when canPlayVoice (which starts the recording) returns true. With no voiceManager, the
        // click does nothing.
        if (this.voiceManager != null && this.voiceManager.canPlayVoice(this)) {
            changeDialogType(VoiceMsgDialogType.RECORDING);
        }
    }

    /**
     * Both talking states report onPlayPaused and keep their state; in any other state the button
     * does nothing.
     */
    public final void onTalkStopClicked() {
        if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
            this.voiceManager.onPlayPaused(this);
        } else if (this.dialogType == VoiceMsgDialogType.SPEAKING_TO_OTHER) {
            this.voiceManager.onPlayPaused(this);
        }
    }

    /**
     * Only while RECORDING, reports onPlayPaused and then onSeekRequested, in that order. A click
     * in any other state is logged as an error and otherwise ignored.
     */
    public final void onRecordingStopClicked() {
        if (this.dialogType == VoiceMsgDialogType.RECORDING) {
            this.voiceManager.onPlayPaused(this);
            this.voiceManager.onSeekRequested(this);
        } else {
            TZLog.e(TAG, String.format("expected recording state actual state(%s)", this.dialogType.toString()));
        }
    }

    /**
     * Switches into a talking state. From OTHER_ISSPEAKING it always becomes TALKBACK. From
     * LISTENING it becomes TALKBACK when the callback still holds this message, and
     * SPEAKING_TO_OTHER when it does not or when there is no message. The state changes first,
     * then onPlayStopped is reported, so the new state is already set when the callback runs.
     */
    public final void onListenTalkClicked() {
        if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING) {
            changeDialogType(VoiceMsgDialogType.TALKBACK);
        } else if (this.dialogType == VoiceMsgDialogType.LISTENING) {
            if (this.voiceMessage == null) {
                changeDialogType(VoiceMsgDialogType.SPEAKING_TO_OTHER);
            } else {
                if (this.voiceManager.isSameVoiceMessage(this.voiceMessage)) {
                    changeDialogType(VoiceMsgDialogType.TALKBACK);
                } else {
                    changeDialogType(VoiceMsgDialogType.SPEAKING_TO_OTHER);
                }
            }
        }

        // Reported in every state, including ones where no switch happened above.
        this.voiceManager.onPlayStopped(this);
    }

    /**
     * Leave-a-message layout: the message block without time and date, with only the record and
     * close buttons visible; its status text comes from getLeaveVoiceStatusTextWithContact.
     */
    public void showLeaveVoiceMessageLayout() {
        String text = getLeaveVoiceStatusTextWithContact();
        this.statusText.setText(text);
        this.titleView.setText(R.string.messages_leave_voice_dialog_title);
        this.msgLayout.setVisibility(View.VISIBLE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.GONE);
        this.msgTimeView.setVisibility(View.GONE);
        this.msgDateView.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.GONE);

        this.msgListenButton.setVisibility(View.GONE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.recordingStopButton.setVisibility(View.GONE);

        // The record button is wired only here, so it responds only after this layout has been
        // shown.
        this.recordButton.setOnClickListener(this);
    }

    /**
     * Every layout and button visibility is set, not just the changed ones, so nothing from the
     * previous state stays visible.
     */
    public void showListeningView() {
        this.msgLayout.setVisibility(View.GONE);
        this.listenLayout.setVisibility(View.VISIBLE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.GONE);
        this.msgListenButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.GONE);
        this.listenTalkButton.setVisibility(View.VISIBLE);
        this.recordButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);

        this.listenImage.setOnClickListener(this);
        this.listenTalkButton.setOnClickListener(this);

        // The animation start is posted with a 200 ms delay rather than run here, so it runs on
        // the handler's looper after this layout change. A state change within those 200 ms does
        // not cancel the posted start.
        Message message = new Message();
        message.what = this.startAnimMsg;
        this.handler.sendMessageDelayed(message, 200);
    }

    /**
     * Prompt for a message the user has not played yet: the status names the sender, and only the
     * listen and close buttons show.
     */
    public void showSpeakingPromptView() {
        String text = String.format(
                resources.getString(R.string.messages_walkie_talkie_dialog_text_speak), getSenderName());
        this.statusText.setText(text);
        this.msgLayout.setVisibility(View.GONE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.GONE);
        this.msgListenButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.talkStopButton.setVisibility(View.GONE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.GONE);

        this.msgListenButton.setOnClickListener(this);

        // Stops any running listen animation directly, without clearing animationDrawable or
        // posting to the handler.
        stopListenAnimation();
    }

    /**
     * Like the prompt view, but with the message block showing the message's duration and send
     * time; voiceMessage must be set.
     */
    public void showListenMessageView() {
        String text = String.format(
                resources.getString(R.string.messages_walkie_talkie_dialog_text), getSenderName());

        this.statusText.setText(text);
        this.msgLayout.setVisibility(View.VISIBLE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.GONE);
        this.msgListenButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.GONE);

        this.msgListenButton.setOnClickListener(this);

        this.msgTimeView.setVisibility(View.VISIBLE);
        this.msgDateView.setVisibility(View.VISIBLE);
        // A duration of 0 is logged as an error, but it is still formatted and shown.
        String time = ToolsForVoice.FormatVoiceTime(this.voiceMessage.getDuration());
        if (this.voiceMessage.getDuration() == 0) {
            TZLog.e(TAG, "Error: voice msg dialog message duraiton is 0");
        }
        this.msgTimeView.setText(time);

        // The date part uses a fixed pattern (two-digit year, unpadded month and day) in the
        // default locale and time zone. The time part follows the device's 12 or 24 hour setting
        // through Android's DateFormat, and the two are joined with a space.
        Date timestamp = new Date();
        timestamp.setTime(this.voiceMessage.getMsgTimestamp());
        SimpleDateFormat format = new SimpleDateFormat("yy-M-d");
        String dateString = format.format(timestamp);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this.activity);
        String timeString = timeFormat.format(timestamp);
        dateString = dateString + " " +timeString;
        this.msgDateView.setText(dateString);
    }

    /**
     * Recording view: the level bars and the timer replace the speak image, and the close button
     * is hidden, so the stop button is the only visible Button while recording.
     */
    public void showRecordingView() {
        String text = getLeaveVoiceStatusText();
        this.statusText.setText(text);
        this.titleView.setText(R.string.messages_leave_voice_dialog_title);
        this.msgLayout.setVisibility(View.GONE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.VISIBLE);
        this.speakImage.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.VISIBLE);

        this.msgListenButton.setVisibility(View.GONE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.VISIBLE);

        this.recordingStopButton.setOnClickListener(this);

        // The timer starts at zero; updateRecordingTime advances it as long as the state stays
        // RECORDING.
        String timeString = DtUtil.secondsToCallTimeFormat(0);
        this.recordingTimeView.setText(timeString);
    }

    /**
     * Shows the eight-step level bars and the talk-stop button while the user speaks to the
     * sender; showSpeakingToOtherState then replaces the status text through
     * setTitleForSpeakingToOther.
     */
    public void showSpeakToOtherView() {
        String text = String.format(resources
                .getString(R.string.messages_walkie_talkie_dialog_text_speak_to), getSenderName());
        this.statusText.setText(text);
        this.msgLayout.setVisibility(View.GONE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.VISIBLE);
        this.recordingLayout.setVisibility(View.GONE);
        this.msgListenButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.VISIBLE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);

        this.talkStopButton.setOnClickListener(this);
    }

    /**
     * Shows the two five-step meters, one for the user and one for the other side, plus the
     * talk-stop button. The status set here is replaced by setTitleForSpeakingToOther in
     * showTalkbackState.
     */
    public void showTalkbackView() {
        String text = String.format(resources
                .getString(R.string.messages_walkie_talkie_dialog_text_speak_to), getSenderName());
        this.statusText.setText(text);
        this.msgLayout.setVisibility(View.GONE);
        this.listenLayout.setVisibility(View.GONE);
        this.talkLayout.setVisibility(View.VISIBLE);
        this.speakLayout.setVisibility(View.GONE);
        this.recordingLayout.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.msgListenButton.setVisibility(View.GONE);
        this.talkStopButton.setVisibility(View.VISIBLE);
        this.listenTalkButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.recordingStopButton.setVisibility(View.GONE);

        this.talkStopButton.setOnClickListener(this);
    }

    /**
     * All five bars are hidden first, then the switch falls through from the given level down to
     * 1, so level 3 shows bars 3, 2 and 1. A level outside 1 to 5, such as 0 or 6, matches no case
     * and leaves every bar hidden.
     */
    public final void updateMeSpeakLevel(int speakingLevel) {
        this.meSpeakImage5.setVisibility(View.GONE);
        this.meSpeakImage4.setVisibility(View.GONE);
        this.meSpeakImage3.setVisibility(View.GONE);
        this.meSpeakImage2.setVisibility(View.GONE);
        this.meSpeakImage1.setVisibility(View.GONE);
        switch (speakingLevel) {
            case 5:
                this.meSpeakImage5.setVisibility(View.VISIBLE);

            case 4:
                this.meSpeakImage4.setVisibility(View.VISIBLE);
            case 3:
                this.meSpeakImage3.setVisibility(View.VISIBLE);
            case 2:
                this.meSpeakImage2.setVisibility(View.VISIBLE);
            case 1:

                this.meSpeakImage1.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Same fall-through scheme over eight bars, but using colors instead of visibility. All bars
     * are reset to the base level color, then the bars from the level down to 1 turn orange. Level
     * 4 colors bars 4 to 1, and levels outside 1 to 8 color none.
     */
    public final void updateSpeakToLevel(int speakingLevel) {
        this.speakToImage8.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage7.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage6.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage5.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage4.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage3.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage2.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        this.speakToImage1.setBackgroundColor(activity.getResources().getColor(R.color.voice_recording_level));
        switch (speakingLevel) {
            case 8:
                this.speakToImage8.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 7:
                this.speakToImage7.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 6:
                this.speakToImage6.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 5:
                this.speakToImage5.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 4:
                this.speakToImage4.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 3:
                this.speakToImage3.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 2:
                this.speakToImage2.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            case 1:

                this.speakToImage1.setBackgroundColor(activity.getResources().getColor(R.color.orange));

                break;
        }
    }

    /**
     * The other side's meter, with the same scheme and range as updateMeSpeakLevel.
     */
    public final void updateTaSpeakLevel(int speakingLevel) {
        this.taSpeakImage5.setVisibility(View.GONE);
        this.taSpeakImage4.setVisibility(View.GONE);
        this.taSpeakImage3.setVisibility(View.GONE);
        this.taSpeakImage2.setVisibility(View.GONE);
        this.taSpeakImage1.setVisibility(View.GONE);
        switch (speakingLevel) {
            case 5:
                this.taSpeakImage5.setVisibility(View.VISIBLE);
            case 4:
                this.taSpeakImage4.setVisibility(View.VISIBLE);
            case 3:
                this.taSpeakImage3.setVisibility(View.VISIBLE);
            case 2:
                this.taSpeakImage2.setVisibility(View.VISIBLE);
            case 1:
                this.taSpeakImage1.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reloads the animation resource on every call and takes the resulting background as an
     * AnimationDrawable, so that resource must be an animation list or the cast fails. Only the
     * handler's start message calls this.
     */
    public void startListenAnimation() {
        TZLog.d(TAG, String.format("setAnimatinRunning"));
        this.listenImage.setBackgroundResource(R.anim.anim_pop_voice_talk);
        this.animationDrawable = (AnimationDrawable) this.listenImage.getBackground();
        this.animationDrawable.start();
        boolean running = this.animationDrawable.isRunning();
        TZLog.d(TAG, String.format("is antimation is running(%b)", running));
    }

    /**
     * Stops a running animation but keeps the reference and leaves the current frame as the
     * background, unlike the handler's stop message, which also restores the idle icon.
     */
    public void stopListenAnimation() {
        TZLog.d(TAG, String.format("setAnimationStop"));
        if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }
    }

    /**
     * Only swaps the message; nothing is redrawn until the next changeDialogType.
     */
    public void setVoiceMessage(DtVoiceMessage message) {
        this.voiceMessage = message;
    }

    public void setVoiceManager(VoiceMessageDialogCallback controller) {
        this.voiceManager = controller;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Sets the title and status for a message someone else sends. Group chats look up the
     * conversation by the message's conversation user id, and that conversation must exist.
     * Someone else's group, or one with a missing owner, names the sender and the owner. In the
     * user's own group, types 1 and 6 name the sender and the group, and other types name only the
     * sender. One-to-one chats use the speak prompt text when the callback holds this message, and
     * the plain text otherwise.
     */
    public final void setTitleForOtherSpeaking() {
        String name = getSenderName();
        String str = "";
        if (this.voiceMessage.isGroupChat()) {
            Conversation conversation = ConversationMgr.getInstance().getConversation(this.voiceMessage.getConversationUserId());
            String groupOwnerId = conversation.getGroupOwnerId();
            if (groupOwnerId == null) {
                TZLog.e(TAG, "setTitleAndStatusMessageWhenOtherIsSpeaking groupOwnerId is null");
            }
            // A null owner is logged above and then handled like another user's group, with the
            // unknown string as the owner name.
            if (groupOwnerId == null || !groupOwnerId.equals(DtAppInfo.getInstance().getUserIdValue())) {
                String groupOwnerName = groupOwnerId == null || groupOwnerId.isEmpty()
                        ? resources.getString(R.string.unknown)
                        : ToolsForMessage.GetNameForUserId(Long.valueOf(groupOwnerId));
                str = String.format(resources
                                .getString(R.string.messages_walkie_talkie_dialog_broadcast_in_others_group),
                        name, groupOwnerName);
            } else {
                int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
                if (groupType == 1 || groupType == 6) {
                    DTContact contact = ContactUtil.findInGroupsOrContacts(Long.valueOf(this.voiceMessage.getConversationUserId()));
                    String groupName = contact != null ? contact.getDisplayName() : resources.getString(R.string.unknown);

                    Object[] arrayOfObject = new Object[2];
                    arrayOfObject[0] = name;
                    arrayOfObject[1] = groupName;
                    str = String.format(resources
                                    .getString(R.string.messages_walkie_talkie_dialog_broadcast_in_name_group),
                            arrayOfObject);

                } else {
                    str = String.format(resources
                            .getString(R.string.messages_walkie_talkie_dialog_broadcast_in_your_group), name);
                }
            }
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title_group);
            this.statusText.setText(str);
        } else {
            boolean isAuto = this.voiceManager.isSameVoiceMessage(this.voiceMessage);
            String text = isAuto
                    ? resources.getString(R.string.messages_walkie_talkie_dialog_text_speak)
                    : resources.getString(R.string.messages_walkie_talkie_dialog_text);
            text = String.format(text, name);

            this.statusText.setText(text);
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title);
        }

    }

    public final void showLeaveVoiceMessage() {
        showLeaveVoiceMessageLayout();
    }

    /**
     * Sets the title and status while the user speaks back. Groups follow the same owner and type
     * rules as setTitleForOtherSpeaking, but with you-broadcast texts: another owner's name, the
     * group's name for types 1 and 6, or the your-group text, which is used without formatting.
     * One-to-one chats name the sender.
     */
    public final void setTitleForSpeakingToOther() {
        String name = getSenderName();
        if (this.voiceMessage.isGroupChat()) {
            String text = "";
            Conversation conversation = ConversationMgr.getInstance().getConversation(this.voiceMessage.getConversationUserId());
            String groupOwnerId = conversation.getGroupOwnerId();
            if (groupOwnerId == null) {
                TZLog.e(TAG, "setTitleAndStatusMessageWhenSpeakingToOther groupOwnerId is null");
            }

            if (groupOwnerId == null || !groupOwnerId.equals(DtAppInfo.getInstance().getUserIdValue())) {
                String groupOwnerName = groupOwnerId == null || groupOwnerId.isEmpty()
                        ? resources.getString(R.string.unknown)
                        : ToolsForMessage.GetNameForUserId(Long.valueOf(groupOwnerId));

                text = String.format(resources
                        .getString(R.string.messages_walkie_talkie_dialog_you_broadcast_in_other_group), groupOwnerName);
            } else {
                int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
                if (groupType == 1 || groupType == 6) {
                    DTContact contact = ContactUtil.findInGroupsOrContacts(Long.valueOf(this.voiceMessage.getConversationUserId()));
                    String groupName = contact != null ? contact.getDisplayName() : resources.getString(R.string.unknown);

                    Object[] arrayOfObject = new Object[1];
                    arrayOfObject[0] = groupName;
                    text = String.format(resources
                                    .getString(R.string.messages_walkie_talkie_dialog_you_broadcast_in_name_group),
                            arrayOfObject);

                } else {
                    text = resources
                            .getString(R.string.messages_walkie_talkie_dialog_broadcast_in_your_group);
                }

            }
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title_group);
            this.statusText.setText(text);
        } else {
            String text = String.format(
                    resources.getString(R.string.messages_walkie_talkie_dialog_text_speak_to), name);
            this.statusText.setText(text);
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title);
        }

    }

    /**
     * Listening view with a title chosen by whether the message is a group chat; the status text
     * is left as it was.
     */
    public final void showListeningWithTitle() {
        showListeningView();
        if (this.voiceMessage.isGroupChat()) {
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title_group);
        } else {
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title);
        }
    }

    /**
     * Drives the other side's meter only in TALKBACK, using integer math volume * 10 / 20. Volume
     * 7 gives 70 / 20 = 3 bars, volume 1 gives 0, and any volume of 12 or more gives 6 or above,
     * which shows no bars.
     */
    public void onTalkbackVolumeChanged(int volume) {
        if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
            int speakingLevel = (int) (volume * 10 / 20);
            updateTaSpeakLevel(speakingLevel);
        }
    }

    /**
     * Acts only on a running animation: it stops it, drops the reference, shows the idle icon and
     * reports onDialogShown. If nothing is running, nothing is reported.
     */
    public final void stopOtherSpeakingAnim() {
        if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
            this.animationDrawable = null;
            listenImage.setBackgroundResource(R.drawable.icon_walkie_pop_voice_no);
            voiceManager.onDialogShown(this);
        }
    }

    /**
     * Updates the timer only in RECORDING; the seconds are cast to int before formatting.
     */
    public void updateRecordingTime(long seconds) {
        if (dialogType == VoiceMsgDialogType.RECORDING) {
            String timeString = DtUtil.secondsToCallTimeFormat((int) seconds);
            recordingTimeView.setText(timeString);
        }
    }

    /**
     * Listening layout with the other-speaking title and status; showListeningView has already
     * posted the animation start.
     */
    public final void showOtherSpeakingState() {
        showListeningView();
        setTitleForOtherSpeaking();
    }

    /**
     * Both speaking states drive the eight-bar meter, TALKBACK drives the user's five-bar meter,
     * and every other state ignores volume.
     */
    public void onSpeakingVolumeChanged(int volume) {
        if (this.dialogType == VoiceMsgDialogType.SPEAKING_TO_OTHER
                || dialogType == VoiceMsgDialogType.RECORDING) {
            // volume * 10 is an int divided by the double 12.5 and then truncated. Volume 5 gives
            // 50 / 12.5 = 4, volume 3 gives 2.4 and thus 2, volume 10 gives 8, and volume 12 gives
            // 9.6, truncated to 9, which colors no bar.
            updateSpeakToLevel((int) (volume * 10 / 12.5));
        } else if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
            // Integer math: volume 9 gives 90 / 20 = 4 bars, and volume 12 or more gives 6 or
            // above, which shows none.
            int speakingLevel = 10 * volume / 20;
            updateMeSpeakLevel(speakingLevel);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the action for that view; an id matching none of the branches
        // is ignored.
        int id = v.getId();
        if (id == R.id.dialog_voice_to_chat) {
            openChat();

        } else if (id == R.id.dialog_voice_close) {
            closeDialog();

        } else if (id == R.id.dialog_voice_msg_listen) {
            listenToVoiceMessage();

        } else if (id == R.id.dialog_voice_listen_img) {
            onListenImageClicked();

        } else if (id == R.id.dialog_voice_listen_talk) {
            onListenTalkClicked();

        } else if (id == R.id.dialog_voice_talk_stop) {
            onTalkStopClicked();

        } else if (id == R.id.dialog_voice_record) {
            onRecordClicked();

        } else if (id == R.id.dialog_voice_recording_stop) {
            onRecordingStopClicked();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before initViews looks up views, and
        // resources must be set before changeDialogType, whose show methods read strings from it.
        // Because the starting state is applied here, the callback and the message or conversation
        // id that this state reads must be set before the dialog is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_dialog_voice_msg);
        this.resources = activity.getResources();
        initViews();
        changeDialogType(this.dialogType);
        // The back key goes to closeDialog, the same path as the close button, instead of
        // dismissing the dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                TZLog.d(TAG, "handleBackPressed");
                closeDialog();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (voiceManager != null) {
            voiceManager.onPlayStarted(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.d(TAG, "onStop");
        if (voiceManager != null) {
            voiceManager.onPlayStarted(this);
        }
    }

    /**
     * Prompt layout with the other-speaking title, used for OTHER_ISSPEAKING_WALKIEOFF; no
     * animation is started.
     */
    public final void showOtherSpeakingWalkieOff() {
        showSpeakingPromptView();
        setTitleForOtherSpeaking();
    }

    /**
     * Checks record permission through the app's current activity rather than the activity field,
     * and returns without changes if there is none. The recording view is shown only when
     * runWithPermission returns true. On a later success the result callback calls this method
     * again, which repeats the check and then shows the view. A failure does nothing, so the state
     * stays RECORDING with the previous layout.
     */
    public final void requestRecordPermission() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        String permissionIntro = "msg_chat";
        PermissionManager.ResultCallback resultCallback = new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                requestRecordPermission();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean explain) {

            }
        };


        boolean granted;
        // From Android 13 only RECORD_AUDIO is requested; earlier versions also request
        // READ_EXTERNAL_STORAGE.
        if (PermissionManager.isAndroid13OrLater()) {
            granted = activity.runWithPermission(permissionIntro, true,
                    new String[]{
                            Manifest.permission.RECORD_AUDIO
                    }, resultCallback);
        } else {
            granted = activity.runWithPermission(permissionIntro, true,
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, resultCallback);
        }

        if (!granted) {
            return;
        }

        showRecordingView();

    }

    /**
     * Listen-message view with a title chosen by chat kind; showListenMessageView has already set
     * a status naming the sender.
     */
    public final void showSpeakingFinishedState() {
        showListenMessageView();
        if (this.voiceMessage.isGroupChat()) {
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title_group);
        } else {
            this.titleView.setText(R.string.messages_walkie_talkie_dialog_title);
        }
    }

    public final void showSpeakingToOtherState() {
        showSpeakToOtherView();
        setTitleForSpeakingToOther();
    }

    /**
     * SPEAKING_TO_OTHER and TALKBACK share the title and status logic, and differ only in which
     * meter layout is shown.
     */
    public final void showTalkbackState() {
        showTalkbackView();
        setTitleForSpeakingToOther();
    }

    /**
     * Returns early if the animation is already running, so neither a second start message nor a
     * second onDialogDismissed is sent. Otherwise it posts the start and reports onDialogDismissed
     * at once, before the handler runs.
     */
    public final void startOtherSpeakingAnim() {
        if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
            return;
        }

        Message message = new Message();
        message.what = this.startAnimMsg;
        this.handler.sendMessage(message);
        this.voiceManager.onDialogDismissed(this);
    }

    /**
     * Bound to the looper of the thread that constructs the dialog. startAnimMsg loads and starts
     * the listen animation, while stopAnimMsg stops it, clears the reference and shows the idle
     * icon. Messages run later on that looper, so a check made before posting may no longer hold
     * when the message runs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startAnimMsg:
                    startListenAnimation();
                    break;
                case stopAnimMsg:
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    listenImage.setBackgroundResource(R.drawable.icon_walkie_pop_voice_no);
                    break;
            }
        }

    };

    /**
     * The only place the state changes after construction, and dialogType must already be non-null
     * because it is logged first. The type is stored before the view switches, so events arriving
     * afterwards are handled under the new state. For example, a user in OTHER_ISSPEAKING taps
     * talk, onListenTalkClicked calls this with TALKBACK, and showTalkbackState shows the meters
     * and speaking-to texts.
     */
    public void changeDialogType(VoiceMsgDialogType type) {
        TZLog.d(TAG,
                String.format("changeVoiceDialogType currentType(%s) to type(%s)",
                        this.dialogType.toString(), type.toString()));
        this.dialogType = type;
        switch (type) {
            case SPEAKING_FINISHED:
                showSpeakingFinishedState();
                break;
            case OTHER_ISSPEAKING:
                showOtherSpeakingState();
                break;
            case LISTENING:
                showListeningWithTitle();
                break;
            case TALKBACK:
                showTalkbackState();
                break;
            case SPEAKING_TO_OTHER:
                showSpeakingToOtherState();
                break;
            case OTHER_ISSPEAKING_WALKIEOFF:
                showOtherSpeakingWalkieOff();
                break;
            case LEAVE_VOICE_MESSAGE:
                showLeaveVoiceMessage();
                break;
            case RECORDING:
                // RECORDING does not draw directly: the view switches only once record permission
                // is granted, although the state is already RECORDING.
                requestRecordPermission();
                break;
            default:
                break;
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * voiceMessage must be set, and its sender id must be a numeric string, or Long.valueOf
     * throws.
     */
    public String getSenderName() {
        return ToolsForMessage.GetNameForUserId(Long.valueOf(this.voiceMessage.getSenderId()));
    }

    public DtVoiceMessage getVoiceMessage() {
        return this.voiceMessage;
    }

    /**
     * Builds the status text for the leave-a-message layout. It follows the same owner and
     * group-type rules as getLeaveVoiceStatusText, but uses the non-recording set of strings. It
     * returns an empty string when no conversationId is set or the conversation is not found.
     */
    public final String getLeaveVoiceStatusTextWithContact() {
        if (this.conversationId == null) {
            return "";
        }

        Conversation conversation = ConversationMgr.getInstance().getConversation(this.conversationId);
        if (conversation == null) {
            TZLog.d(TAG, "getLeaveVoiceMessageStatusText conversation is null");
            return "";
        }

        String text = "";
        if (conversation.isGroup()) {
            String groupOwnerId = conversation.getGroupOwnerId();

            DTContact contact = null;

            if (groupOwnerId == null || groupOwnerId.isEmpty() || !groupOwnerId.equals(DtAppInfo.getInstance().getUserIdValue())) {
                String groupOwnerName = groupOwnerId != null && !groupOwnerId.isEmpty()
                        ? ToolsForMessage.GetNameForUserId(Long.valueOf(groupOwnerId))
                        : resources.getString(R.string.unknown);
                text = String.format(resources
                                .getString(R.string.messages_leave_voice_dialog_group_text_other_group),
                        groupOwnerName);
            } else {
                int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
                if (groupType == 1 || groupType == 6) {
                    contact = ContactUtil.findInGroupsOrContacts(Long.valueOf(this.conversationId));
                    String groupOwnerName ;
                    Preconditions.checkNotNull("groupContact should not be null", contact);
                    // The contact is still checked for null after the precondition call; a missing
                    // contact gives the unknown string and sets a tracker flag.
                    if (contact != null) {
                        groupOwnerName = contact.getDisplayName();
                    } else {
                        groupOwnerName = resources.getString(R.string.unknown);
                        GaTracker.getInstance().setFlag("getLeaveVoiceMessageStatusText Group contact is null at line 1092", false);
                    }

                    text = String.format(
                            resources.getString(R.string.messages_leave_voice_dialog_group_text),
                            groupOwnerName);
                } else {
                    text = String.format(resources.getString(R.string.messages_leave_voice_dialog_group_text_your_group));
                }

            }

        } else {
            String name = ToolsForMessage.GetNameForUserId(Long.valueOf(this.conversationId));
            text = String.format(resources.getString(R.string.messages_leave_voice_dialog_text), name);
        }
        return text;
    }


    /**
     * The states the dialog can be in; each value maps to one branch of changeDialogType, which
     * picks its layout. From LEAVE_VOICE_MESSAGE, the record button leads into RECORDING.
     */
    public enum VoiceMsgDialogType {
        OTHER_ISSPEAKING,
        TALKBACK,
        SPEAKING_FINISHED,
        LISTENING,
        SPEAKING_TO_OTHER,
        OTHER_ISSPEAKING_WALKIEOFF,
        LEAVE_VOICE_MESSAGE,
        RECORDING,
    }

}
