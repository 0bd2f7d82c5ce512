/*
 * Coordinates push-to-talk voice messaging through a singleton: one DtPttSender records outgoing
 * voice, DTPttReceiver objects keyed by message and sender id track incoming voice, and file and
 * per-message players replay finished messages. Incoming protocol messages arrive through
 * handleVoiceMessage, which dispatches by type to handlers that create, end or cancel receivers
 * and attach them to one DTPttSession per sender. The receiver map is written to a file after most
 * changes and reloaded at construction. Broadcasts about calls, app state, headsets and Bluetooth
 * stop or reroute audio, and state is reported to one listener and the current voice dialog.
 */
package me.core.app.im.ptt;

import app.stats.GaTracker;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
import app.dialog.VoiceMessageDialogCallback;
import app.callhistory.db.MessageDbQuery;
import app.talk.TalkManager;
import voicemail.VoicemailPlayer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.datatype.message.DTMessageFactory;
import me.core.app.im.dialog.MessageVoiceMsgDialog;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.talk.TalkSoundType;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.DTSystemContext;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTAssert;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Implements the sender, session, player, status and dialog callback interfaces so that every
 * event from recording, streaming, playback and the voice dialog comes back to this single
 * instance, which owns all the maps and the dialog reference.
 */
public class PushToTalkManager implements PttSenderListener, PttSessionCallback, VoicePlayerListener, PttStatusCallback, VoiceMessageDialogCallback {
    /**
     * Outgoing recording in progress; non-null exactly while talking, which is what isTalking
     * tests. startTalk replaces it and stopTalkInternal sets it back to null after stopping it.
     */
    public DtPttSender talkSession = null;
    /**
     * Outgoing session handed to each new DtPttSender; created lazily in startTalk and reused
     * across talks until released on a sender failure, a session close or an app disconnect.
     */
    public DTPttSession pttSession = null;
    /**
     * Single UI listener; every notification path checks it for null first, so events are silently
     * dropped while none is set.
     */
    public PushToTalkListener listener = null;
    /**
     * Maps receiverKey(messageId, senderId) to DTPttReceiver. Null only until initReceiverMap runs
     * in the constructor; most methods iterate it without a null check, so it must stay non-null
     * afterwards. Its contents are serialized to receiverMapFile.
     */
    public HashMap receiverMap = null;
    /**
     * Maps a sender id string to that sender's incoming DTPttSession; joinOrCreateSession keeps at
     * most one entry per sender and replaces it when the session id changes.
     */
    public HashMap sessionMap = new HashMap();
    /**
     * Player for a message that has no receiver and is played from its local file;
     * playVoiceMessage stops and releases the old one before creating a new one, so only one
     * exists at a time.
     */
    public DTVoiceFilePlayer voiceFilePlayer;
    /**
     * Bound to the thread that constructs the singleton; onSenderStopped posts the stop result
     * through it.
     */
    public Handler handler = new Handler();
    /**
     * Generation counter bumped on every startTalk call, even a refused one; onSenderStopped
     * compares it to drop results from a talk that a newer talk has superseded.
     */
    public int talkIndex = 0;
    /**
     * The one voice dialog this manager tracks; methods that show a new dialog dismiss the old one
     * first.
     */
    public MessageVoiceMsgDialog voiceDialog;
    /**
     * Treats a Bluetooth link as a headset: audio is rerouted on connect and disconnect only when
     * no wired headset is plugged in, so a wired headset keeps priority, while the Bluetooth flag
     * in DTAudioUtility is updated either way.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                if (!DTAudioUtility.isWiredHeadsetOn()) {
                    onHeadsetConnected();
                }
                DTAudioUtility.setIsBTConnected(true);
                TZLog.d("PushToTalk", String.format("bluetooth phone plug in"));
            }
            // A connect event also reaches this check and returns here, because it is neither
            // disconnect action; both disconnect actions fall through to the same handling.
            if (!action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    && !action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                return;
            }
            if (!DTAudioUtility.isWiredHeadsetOn()) {
                onHeadsetDisconnected();
            }
            DTAudioUtility.setIsBTConnected(false);
            TZLog.d("PushToTalk", String.format("bluetooth phone plug out"));
        }
    };
    /**
     * Headset plug events reroute audio; the app's own broadcasts about calls, background,
     * connection and login are mapped to the matching handle methods. Other actions are ignored.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // The default of 4 is only used when the extra is missing; since only 0
                // (unplugged) and 1 (plugged) are handled, a missing or other state changes
                // nothing.
                int state = intent.getIntExtra("state", 4);
                if (state == 0) {
                    TZLog.d("PushToTalk", String.format("headset plug out"));
                    onHeadsetDisconnected();
                    return;
                }
                if (state == 1) {
                    TZLog.d("PushToTalk", String.format("headset plug in"));
                    onHeadsetConnected();
                    return;
                }
            } else {
                if (intent.getAction().equals(BroadcastAction.INCOMING_CALL)) {
                    TZLog.d("PushToTalk", "Receive incoming call notificaiton");
                    handleIncomingCallEvent();
                    return;
                }
                if (intent.getAction().equals(BroadcastAction.APP_ENTER_BACKGROUND)) {
                    handleEnterBackgroundEvent();
                    return;
                }
                if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                    handleAppDisconnected();
                    return;
                }
                if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                    handleAppConnected();
                    return;
                }
                if (intent.getAction().equals(BroadcastAction.CALL_CONNECTED)) {
                    handleCallConnectedEvent();
                    return;
                }
                if (intent.getAction().equals(BroadcastAction.DECLINE_CALL)) {
                    handleDeclineCallEvent();
                }
            }
        }
    };
    /**
     * File that saveReceiverMap overwrites and loadReceiverMap reads, under the app's document
     * folder.
     */
    public String receiverMapFile = DTSystemContext.getDocumentHomeFolder() + "/pttreceivermap.out";
    /**
     * Maps receiverKey to a player created from a receiver that is not realtime playing;
     * onPlayPause releases and removes entries.
     */
    public HashMap cdnPlayerMap;
    /**
     * Holds the current call's getSessionId2 value when a headset connection closed the speaker,
     * or 0 when it did not; onHeadsetDisconnected reopens the speaker only if the same call is
     * still current.
     */
    public long callPausedTime;

    /**
     * Builds the key for receiverMap and cdnPlayerMap by joining message id and user id with a
     * hyphen, e.g. message "123" from user "456" gives "123-456".
     */
    public static String receiverKey(String voiceMsgId, String userId) {
        String key = voiceMsgId + "-" + userId;
        return key;
    }

    /**
     * Order matters here: the receiver map is loaded first because handleAppConnected iterates it.
     * Both broadcast receivers are registered on the application context for the lifetime of the
     * singleton. If the app is already online, handleAppConnected runs at once so that persisted
     * receivers resume downloading.
     */
    public PushToTalkManager() {
        initReceiverMap();
        cdnPlayerMap = new HashMap();

        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(BroadcastAction.INCOMING_CALL);
        eventFilter.addAction(BroadcastAction.APP_ENTER_BACKGROUND);
        eventFilter.addAction(BroadcastAction.APP_DISCONNECTED);
        eventFilter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        eventFilter.addAction(BroadcastAction.CALL_CONNECTED);
        eventFilter.addAction(BroadcastAction.DECLINE_CALL);
        DTApplication.getInstance().registerReceiver(eventReceiver, eventFilter);

        IntentFilter bluetoothIntentFilter = new IntentFilter();
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        DTApplication.getInstance().registerReceiver(bluetoothReceiver, bluetoothIntentFilter);

        if (AppConnectionManager.getInstance().isOnline()) {
            handleAppConnected();
        }
    }

    /**
     * Refuses incoming voice during a telephony call or an in-app call. While recording it accepts
     * only the conversation being talked to, e.g. talking to 1001 and receiving from conversation
     * 1002 returns false. A non-numeric conversation id makes Long.valueOf throw.
     */
    public boolean canReceiveVoiceMessage(DtVoiceMessage voiceMessage) {
        if (CallManager.isTelephonyCallActive()) {
            return false;
        }

        if (CallManager.getInstance().getCurrentCall() != null) {
            return false;
        }
        //is talking, don't receive other group ptt message

        if (isTalking()) {
            // getCurrentUserIdLong returns a primitive long, so the Long is unboxed and the ids
            // are compared by value, not by reference.
            if (getCurrentUserIdLong() != Long.valueOf(voiceMessage.getConversationUserId())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isVoiceReady(DtVoiceMessage voiceMessage) {
        return canReceiveVoiceMessage(voiceMessage);
    }

    /**
     * The holder class is initialized on the first call, so the constructor, with its file load
     * and broadcast registrations, runs then and only once.
     */
    public static PushToTalkManager getInstance() {
        return PushToTalkManager.InstanceHolder.instance;
    }

    public void setListener(PushToTalkListener listener) {
        this.listener = listener;
    }

    /**
     * An incoming call ends recording, stops every receiver and the file player, and drops the
     * dialog so no voice audio competes with the call.
     */
    public final void handleIncomingCallEvent() {
        if (isTalking()) {
            stopTalk();
        }
        stopAllPlayback();
        dismissVoiceDialog();
    }

    /**
     * Only a leave-message or recording dialog is closed (and any talk stopped); dialogs showing
     * someone else speaking stay.
     */
    public final void handleCallConnectedEvent() {
        dismissVoiceDialogIfNeeded();
    }

    public final void handleDeclineCallEvent() {
        dismissVoiceDialogIfNeeded();
    }

    /**
     * Runs only while the screen is on; with the screen off the method returns without stopping
     * players or saving the receiver map.
     */
    public final void handleEnterBackgroundEvent() {
        PowerManager powerManager = (PowerManager) DTApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            return;
        }
        stopAllPlayers();
        saveReceiverMap();

    }

    /**
     * On disconnect, recording stops and every receiver's voice session and download stop, but
     * receivers stay in the map so handleAppConnected can restart their downloads. Incoming
     * sessions and the outgoing session are released because they cannot survive the lost
     * connection.
     */
    public final void handleAppDisconnected() {
        TZLog.d("PushToTalk", "handleAppDisconnected");
        if (isTalking()) {
            stopTalk();
        }

        Iterator it = receiverMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            receiver.stopVoiceSession();
            receiver.stopDownload();
        }
        it = sessionMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DTPttSession session = (DTPttSession) entry.getValue();
            session.release();
        }
        sessionMap.clear();

        if (pttSession != null) {
            pttSession.release();
            pttSession = null;
        }

        dismissVoiceDialog();

    }

    /**
     * Runs only while receiverMap is null. Each loaded receiver gets this manager as its listener
     * again, its voice message from the database when the stored message has type 9, and its
     * speaking-finished timer rescheduled. If the file is absent or cannot be read, an empty map
     * is used instead.
     */
    public final void initReceiverMap() {
        if (receiverMap == null) {
            File receiveMapFile = new File(receiverMapFile);
            if (receiveMapFile.exists()) {
                loadReceiverMap();
                if (receiverMap != null) {
                    Iterator it = receiverMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        DTPttReceiver receiver = (DTPttReceiver) entry.getValue();

                        receiver.setListener(this);
                        DTMessage message = MessageDbQuery.findMessageBySenderAndMsgId(receiver.getSenderId(), receiver.getMessageId());
                        if (message != null) {
                            // Only a type 9 message is cast to DtVoiceMessage; any other stored
                            // type leaves the receiver's voice message as it was loaded.
                            if (message.getMsgType() == 9) {
                                receiver.setVoiceMessage((DtVoiceMessage) message);
                            }
                        } else {
                            TZLog.w("PushToTalk", "initPttReceiverMap cannot found voice message");
                        }
                        receiver.scheduleSpeakingFinishedTimer();

                    }
                }
            }

            if (receiverMap == null) {
                receiverMap = new HashMap();
            }
        }
    }

    /**
     * Overwrites the file with the whole map each time. Every value must be Serializable, or
     * writeObject throws NotSerializableException; all failures are logged and swallowed, so
     * callers carry on with the in-memory map.
     */
    public final void saveReceiverMap() {
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(receiverMapFile));
            objectOutputStream.writeObject(receiverMap);
        }catch (Throwable e){
            TZLog.e("PushToTalk", "savePttReceiverMapToFile excepttion = " + ExceptionUtils.getFullStackTrace(e));
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Replaces receiverMap with the deserialized map; on any failure the field keeps its previous
     * value (null during startup) and the error is only logged.
     */
    public final void loadReceiverMap() {
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new FileInputStream(receiverMapFile));
            receiverMap = (HashMap) objectInputStream.readObject();
        }catch (Throwable e){
            TZLog.e("PushToTalk", "XXX excepttion = " + ExceptionUtils.getFullStackTrace(e));

        }finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Refused talks still bump talkIndex. On success it runs in three steps: same-conversation
     * receivers that are playing the recorded copy of a message the sender is still speaking
     * switch to realtime playback, file and CDN players stop, and a new sender starts recording on
     * the shared session. A second pass then adjusts every receiver's mute state and listening
     * notices.
     */
    public void startTalk(long userId, boolean isGroup) {
        TZLog.i("PushToTalk", String.format("startTalk userId(%d) isGroup(%b)", userId, isGroup));
        talkIndex++;
        if (canStartTalk(userId, isGroup)) {
            Iterator iter = receiverMap.entrySet().iterator();
            DTPttReceiver receiver = null;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                receiver = (DTPttReceiver) entry.getValue();
                // All four conditions must hold: same conversation, sender still speaking, audio
                // playing, and not already in realtime mode.
                if (receiver.getConversationUserId().equals(String.valueOf(userId)) && receiver.isSenderSpeaking()&& receiver.isPlaying() && !receiver.isRealtimePlaying()) {
                    TZLog.d("PushToTalk", String.format("switch to realtime palying"));
                    receiver.switchToRealtimePlaying();
                }
            }

            stopAllPlayers();

            // Reuses the previous outgoing session when one is still open; it is only released by
            // failure, close or disconnect handlers.
            if (pttSession == null) {
                pttSession = new DTPttSession();
            }
            talkSession = new DtPttSender(userId, isGroup, pttSession);
            talkSession.setCallback(this);
            talkSession.startRecording();


            // Receivers from other conversations go through unmuteReceiver and, if their sender is
            // still speaking, an end-listening message is sent to that sender. A same-conversation
            // receiver that is realtime and muted is unmuted and its sender, if still speaking,
            // gets a start-listening message.
            iter = receiverMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                receiver = (DTPttReceiver) entry.getValue();
                if (!receiver.getConversationUserId().equals(String.valueOf(userId))) {
                    unmuteReceiver(receiver);
                    if (receiver.isSenderSpeaking()) {
                        sendEndListeningMessage(receiver.getVoiceMessage());
                    }
                } else {
                    if (receiver.isRealtimePlaying() && receiver.isRealtimePlayerMuted()) {
                        receiver.unmuteRealtimePlay();
                        if (receiver.isSenderSpeaking()) {
                            sendStartListeningMessage(receiver.getVoiceMessage());
                        }
                    }
                }
            }
        }
    }


    /**
     * Stops without forcing the recording to be sent; whether it is sent is then up to the sender.
     */
    public void stopTalk() {
        stopTalkInternal(false);
    }

    /**
     * The dialog is told about the state change before the sender stops, using the conversation id
     * that is still available. Clearing talkSession afterwards makes isTalking false, and a later
     * call does nothing.
     */
    public void stopTalkInternal(boolean forceSend) {
        TZLog.d("PushToTalk", "Stop talk");
        if (talkSession != null) {
            if (voiceDialog != null) {
                voiceDialog.handleVoiceStateChange(String.valueOf(talkSession.getConversationId()));
            }
            talkSession.stopTalk(forceSend);
            talkSession = null;
        }
    }

    /**
     * Checks three sources in order: the receiver for this key, the file player when its ids
     * match, and the CDN player for this key; only the PLAY state counts for the players, so a
     * paused one returns false.
     */
    public boolean isMessagePlaying(String voiceMsgId, String suerId) {
        String pathKey = receiverKey(voiceMsgId, suerId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        if (receiver != null) {
            if (receiver.isPlaying()) {
                return true;
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(voiceMsgId)
                && voiceFilePlayer.getVoiceSenderId().equals(suerId)) {
            if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                return true;
            }
        }

        DTVoicePlayer player = (DTVoicePlayer) cdnPlayerMap.get(pathKey);
        if (player != null) {
            if (player.getVoiceMessageId().equals(voiceMsgId)
                    && player.getVoiceSenderId().equals(suerId)) {
                if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false when no receiver exists for the pair, such as after its data was downloaded
     * and the receiver removed.
     */
    public boolean isRealTimePlaying(String voiceMsgId, String senderId) {
        DTPttReceiver receiver = getReceiver(voiceMsgId, senderId);
        if (receiver != null) {
            return receiver.isRealtimePlaying();
        } else {
            return false;
        }
    }

    /**
     * A receiver, if one exists, decides the answer. Otherwise it is true only when the outgoing
     * recording's message has the same sender and message id, which covers the user's own message
     * while being recorded.
     */
    public boolean isSenderSpeaking(String voiceMsgId, String senderId) {
        String pathKey = receiverKey(voiceMsgId, senderId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        if (receiver != null) {
            return receiver.isSenderSpeaking();
        }

        if (talkSession != null) {
            if (talkSession.getVoiceMessage() != null) {
                if (talkSession.getVoiceMessage().getSenderId().equals(senderId)
                        && talkSession.getVoiceMessage().getMsgId().equals(voiceMsgId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isSameVoiceMessage(DtVoiceMessage voiceMessage) {
        return isSenderSpeaking(voiceMessage.getMsgId(), voiceMessage.getSenderId());
    }

    @Override
    public boolean isVoicePlaying() {
        return hasRealtimePlaying();
    }

    /**
     * True only while recording and while the current dialog is the recording type.
     */
    public boolean isRecordingDialogShowing() {
        if (isTalking()) {
            if (voiceDialog != null) {
                if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only group talks are limited: it counts receivers in that conversation that are realtime
     * playing, and with 4 or more a toast is shown and false is returned. E.g. three members
     * streaming lets the talk start; a fourth blocks it. A one-to-one talk is never refused here.
     */
    public boolean canStartTalk(long userId, boolean isGroup) {
        if (isGroup) {
            Iterator iter = receiverMap.entrySet().iterator();
            int count = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
                if (receiver.getConversationUserId().equals(String.valueOf(userId))) {
                    if (receiver.isRealtimePlaying()) {
                        count++;
                    }
                }
            }

            if (count >= 4) {
                Toast.makeText(DTApplication.getInstance(), R.string.messages_walkie_talkie_cant_start_talk, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when logged out or in the background; otherwise any existing dialog is replaced
     * by a leave-message dialog bound to this manager.
     */
    public void showLeaveVoiceMessageDialog(Activity activity, String conversationId) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            return;
        }

        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }

        dismissVoiceDialog();
        TZLog.d("PushToTalk", "leaveVoiceMessageToUser");

        voiceDialog = new MessageVoiceMsgDialog(activity, MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE);
        voiceDialog.setConversationId(conversationId);
        voiceDialog.setVoiceManager(this);
        voiceDialog.show();
    }

    /**
     * Returns 0 when not talking, so comparisons against a real conversation id fail while idle.
     */
    public long getCurrentUserIdLong() {
        if (talkSession != null) {
            return talkSession.getConversationId();
        } else {
            return 0;
        }
    }

    public boolean isTalking() {
        return talkSession != null;
    }

    /**
     * Moves a recording or leave-message dialog from another activity to the main activity by
     * dismissing it and recreating one of the same type with the same conversation id. If there is
     * no main activity, the dialog is dismissed and not recreated. Other dialog types are left
     * where they are.
     */
    public void switchDialogToMainActivity() {
        if (voiceDialog != null) {
            if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                if (voiceDialog.getActivity() == DTApplication.getInstance().getMainActivity()) {
                    return;
                }

                String conversationId = voiceDialog.getConversationId();
                dismissVoiceDialog();

                if (DTApplication.getInstance().getMainActivity() == null) {
                    return;
                }
                voiceDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getMainActivity(), MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING);
                voiceDialog.setConversationId(conversationId);
                voiceDialog.setVoiceManager(this);
                voiceDialog.show();
                return;
            }
        }

        // Reached only when the first block did not return, i.e. the dialog is not a recording
        // dialog that was handled above.
        if (voiceDialog != null) {
            if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE) {
                if (voiceDialog.getActivity() == DTApplication.getInstance().getMainActivity()) {
                    return;
                }

                String conversationId = voiceDialog.getConversationId();
                dismissVoiceDialog();

                if (DTApplication.getInstance().getMainActivity() == null) {
                    return;
                }
                voiceDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getMainActivity(), MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE);
                voiceDialog.setConversationId(conversationId);
                voiceDialog.setVoiceManager(this);
                voiceDialog.show();
            }
        }

    }

    /**
     * Routes voice messages to the earpiece, tells the listener about each playing receiver and
     * the playing file player, then closes the speaker if any voice or voicemail audio is active.
     * During a call, a speaker closed here is remembered through callPausedTime so it can be
     * reopened on unplug.
     */
    public void onHeadsetConnected() {
        VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isPlaying()) {
                if (listener != null) {
                    listener.onVoiceMessageAudioRouteChanged(receiver.getMessageId(), receiver.getSenderId());
                }
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
            if (listener != null) {
                listener.onVoiceMessageAudioRouteChanged(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
            }
        }

        if ((isAnyPlaying() || VoicemailPlayer.getInstance().isPlayerActive()) && DTAudioUtility.isSpeakerOpened()) {
            TZLog.i("PushToTalk", "handleHeadsetPlugout closeSpeaker");
            DTAudioUtility.closeSpeaker();
        }

        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            if (DTAudioUtility.isSpeakerOpened()) {
                DTAudioUtility.closeSpeaker();
                // Storing the call's own value ties the remembered state to this call, so a later
                // call with a different value is not affected.
                callPausedTime = call.getSessionId2();
            }else {
                callPausedTime = 0;
            }
        }
    }

    /**
     * During a call the speaker is reopened only when callPausedTime matches this call, i.e. the
     * headset connection had closed it. Without a call, active playback is moved to the speaker,
     * the route setting becomes SPEAKER and the listener is told for each playing receiver and
     * file player; any exception here is swallowed.
     */
    public void onHeadsetDisconnected() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            if (callPausedTime == call.getSessionId2() && !DTAudioUtility.isSpeakerOpened()) {
                TZLog.i("PushToTalk", "handleHeadsetPlugout openSpeaker");
                DTAudioUtility.openSpeaker();
            }
        } else {
            try{
                if (isAnyPlaying() || VoicemailPlayer.getInstance().isPlayerActive()) {
                    if (!DTAudioUtility.isSpeakerOpened()) {
                        TZLog.i("PushToTalk", "handleHeadsetPlugout PlayingVoiceMessage openSpeaker");
                        DTAudioUtility.openSpeaker();
                    }
                }

                VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
                Iterator iter = receiverMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
                    if (receiver.isPlaying()) {
                        if (listener != null) {
                            listener.onVoicePlayerAudioRouteChanged(receiver.getMessageId(), receiver.getSenderId());
                        }
                    }
                }
                if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                    if (listener != null) {
                        listener.onVoicePlayerAudioRouteChanged(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
                    }
                }            
            }catch (Throwable t) {

            }
        }
    }

    /**
     * True at 4 or more realtime-playing receivers across all conversations.
     */
    public boolean isRealtimeLimitReached() {
        int count = countRealtimePlaying();
        if (count < 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True at 4 or more playing items, counting receivers and the file player but not CDN players.
     */
    public boolean isPlayLimitReached() {
        int count = countPlayingReceivers();
        if (count < 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts receivers in realtime playback across all conversations.
     */
    public int countRealtimePlaying() {
        Iterator iter = receiverMap.entrySet().iterator();
        int count = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isRealtimePlaying()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts playing receivers plus one for the file player when it is in PLAY; used by
     * isPlayLimitReached.
     */
    public int countPlayingReceivers() {
        Iterator iter = receiverMap.entrySet().iterator();
        int count = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isPlaying()) {
                count++;
            }
        }
        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                count++;
            }
        }
        return count;
    }

    public boolean isUserPlaying(String conversationUserId) {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isPlaying() && receiver.getConversationUserId().equals(conversationUserId)) {
                return true;
            }
        }
        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at realtime playback; recorded-copy playback of the same user does not count.
     */
    public boolean isRealtimePlayingForUser(String conversationUserId) {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isRealtimePlaying() && receiver.getConversationUserId().equals(conversationUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current dialog is recording for exactly this conversation id.
     */
    public boolean isRecordingForUser(String conversationUserId) {
        return voiceDialog != null && voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING
                && voiceDialog.getConversationId() != null && voiceDialog.getConversationId().equals(conversationUserId);
    }

    /**
     * Any receiver that is playing counts, as does any CDN player not in STOP, so a paused CDN
     * player still counts; the file player counts only in PLAY. Used to decide audio routing and
     * whether to reset the audio mode.
     */
    public final boolean isAnyPlaying() {

        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isPlaying()) {
                return true;
            }
        }

        iter = cdnPlayerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTVoicePlayer voicePlayer = (DTVoicePlayer) entry.getValue();
            if (voicePlayer.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP) {
                return true;
            }
        }

        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                return true;
            }
        }

        return false;

    }

    /**
     * Stops only the file player and CDN players; realtime receivers keep playing. For each CDN
     * player stopped while its sender is still speaking, the sender gets an end-listening message
     * so it no longer counts this user as listening.
     */
    public void stopAllPlayers() {
        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP) {
                voiceFilePlayer.stop();
                if (voiceDialog != null) {
                    voiceDialog.onListeningMessageEnded(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
                }
            }
        }

        Iterator iter = cdnPlayerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTVoicePlayer player = (DTVoicePlayer) entry.getValue();
            if (player.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP) {
                player.stop();
                if (voiceDialog != null) {
                    voiceDialog.onListeningMessageEnded(player.getVoiceMessageId(), player.getVoiceSenderId());
                }

                DTPttReceiver receiver = getReceiver(player.getVoiceMessageId(), player.getVoiceSenderId());
                if (receiver != null) {
                    //stop cdn playing
                    if (receiver.isSenderSpeaking()) {
                        sendEndListeningMessage(receiver.getVoiceMessage());
                    }
                }
            }
        }

    }

    /**
     * Acts on receivers rather than CDN players: every sender still speaking gets an end-listening
     * message, realtime receivers are reported stopped, and each receiver and the file player
     * stop.
     */
    public final void stopAllPlayback() {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
            if (receiver.isRealtimePlaying()) {
                if (listener != null) {
                    listener.onVoicePlayerStoped(receiver.getMessageId(), receiver.getSenderId());
                }
            }
            receiver.stopPlay();
        }
        if (voiceFilePlayer != null) {
            voiceFilePlayer.stop();
        }
    }

    /**
     * Builds a receiver before its voice message record is known, subscribes it to this manager
     * and stores it, which also persists the map.
     */
    public final DTPttReceiver createPttReceiver(String voeMsgId, String senderId, String conversationUserId, boolean isGroup) {
        TZLog.i("PushToTalk", String.format("createPttReceiver voeMsgId(%s) senderId(%s) convUserId(%s) isGroup(%b)", voeMsgId, senderId, conversationUserId, isGroup));
        DTPttReceiver receiver = new DTPttReceiver(voeMsgId, senderId, conversationUserId, isGroup);
        String pathKey = receiverKey(voeMsgId, senderId);
        receiver.setListener(this);
        putReceiver(pathKey, receiver);
        return receiver;
    }

    /**
     * The arrival sound plays first, for online, non-forwarded messages from others: the generic
     * walkie sound, or the talk sound when the message belongs to the current talk. Storage is
     * then checked for permission; the success callback re-enters this method with the same
     * message, repeating every step including the sound.
     */
    public final void receiveVoiceMessageRecord(DtVoiceMessage voiceMessage) {
        TZLog.i("PushToTalk", String.format("receive a voice message sessionId(%d) streamId(%d) msgId(%s) objectId(%d) timestamp(%d)",
                voiceMessage.getSessionId(), voiceMessage.getStreamId(), voiceMessage.getMsgId(), voiceMessage.getVoiceObjectId(), voiceMessage.getMsgTimestamp()));
        if (!voiceMessage.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            if (voiceMessage.isOnlineMessage() && !voiceMessage.getIsForwarded()) {
                TZLog.d("PushToTalk", "onReceiveVoiceMessage create MediaPlayer");
                if (!TalkManager.getInstance().isVoiceFromCurrentTalk(voiceMessage)) {
                    DTAudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), R.raw.walkie);
                } else {
                    TalkManager.getInstance().playTalkSound(TalkSoundType.TALK_SOUND_VOICE_MESSAGE);
                }
            }
        }

        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            TZLog.i("PushToTalk", "start download message but activity ==null");
            return;
        }
        // Android 13 and later ask only for audio recording; earlier versions also ask for
        // external storage read and write.
        boolean granted = activity.runWithPermission(
                "voicemsg_receive",
                true,
                PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        receiveVoiceMessageRecord(voiceMessage);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean userInteracted) {
                    }
                });
        if (!granted) {
            String permissionPrompt = DTApplication.getInstance().getResources().getString(R.string.permission_msg_notifycation);
            CommonUtil.showToask(DTApplication.getInstance(), permissionPrompt);
            return;
        }

        // A new receiver handles both online and offline messages; an existing one is expected
        // only for an offline message, and any other case is just logged.
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(receiverKey(voiceMessage.getMsgId(), voiceMessage.getSenderId()));
        if (receiver == null) {
            TZLog.i("PushToTalk", String.format("Create a new ptt receiver object msgId(%s) senderId(%s)", voiceMessage.getMsgId(), voiceMessage.getSenderId()));

            receiver = new DTPttReceiver(voiceMessage);
            receiver.setListener(this);
            putReceiver(receiverKey(voiceMessage.getMsgId(), voiceMessage.getSenderId()), receiver);
            // Forwarded online messages are downloaded instead of streamed; other online messages
            // join the sender's session and may be unmuted.
            if (voiceMessage.isOnlineMessage()) {
                TZLog.d("PushToTalk", String.format("Receive a online voice message msgId(%s) senderid(%s)", voiceMessage.getMsgId(), voiceMessage.getSenderId()));
                if (voiceMessage.getIsForwarded()) {
                    TZLog.d("PushToTalk", String.format("Playing voice message reach the limit. isForwarded(%b)", voiceMessage.getIsForwarded()));
                    receiver.startDownload();
                } else {
                    TZLog.i("PushToTalk", "Receive online message");
                    joinOrCreateSession(receiver, voiceMessage.getSessionId());
                    boolean isConversationCurrent = ChatMgr.getInstance().isChattingWith(voiceMessage.getConversationUserId());
                    // An open chat counts as current only while the app is in the foreground.
                    isConversationCurrent = isConversationCurrent && !(DTApplication.getInstance().isAppInBackground());

                    boolean bVoiceMessage = TalkManager.getInstance().isVoiceFromCurrentTalk(voiceMessage);
                    // Realtime audio is unmuted only when the user is looking at the chat, the
                    // voice belongs to the current talk, or a recording dialog is open for the
                    // conversation; then calls, own messages and the limit of four realtime
                    // streams can still block it.
                    if (isConversationCurrent || bVoiceMessage || isRecordingForUser(voiceMessage.getConversationUserId())) {
                        TZLog.i("PushToTalk", String.format("unmute the realtime play sessionId(%d)", receiver.getPttSession().getSessionId()));
                        if (canReceiveVoiceMessage(voiceMessage) && !voiceMessage.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                            if (!isRealtimeLimitReached()) {
                                // Other file and CDN players stop before the stream is unmuted so
                                // only live voice is heard, and the sender is told this user is
                                // listening.
                                stopAllPlayers();
                                unmuteReceiver(receiver);
                                if (listener != null) {
                                    listener.onVoicePlayerStarted(voiceMessage.getMsgId(), voiceMessage.getSenderId());
                                }
                                sendStartListeningMessage(voiceMessage);
                                TalkManager.getInstance().setPendingNotificationMessage(voiceMessage);
                            }
                        }
                    }
                    // Runs whether or not the stream was unmuted, so the dialog and invite state
                    // still reflect the incoming message.
                    presentVoiceMessageView(voiceMessage);
                }
            } else if (voiceMessage.isOffline()) {
                TZLog.i("PushToTalk", String.format("Receive offline message msgId(%s) senderId(%s)", voiceMessage.getMsgId(), voiceMessage.getSenderId()));
                receiver.startDownload();
                TalkManager.getInstance().onPlayRemindRecord(voiceMessage);
            }
        } else {
            // An existing receiver gets the offline copy of the record before its download starts.
            if (voiceMessage.isOffline()) {
                TZLog.i("PushToTalk", String.format("Receive offline message msgId(%s) senderId(%s)", voiceMessage.getMsgId(), voiceMessage.getSenderId()));
                receiver.handleReceiveVoiceMessage(voiceMessage);
                receiver.startDownload();
                TalkManager.getInstance().onPlayRemindRecord(voiceMessage);
            } else {
                TZLog.e("PushToTalk", String.format("Can't go here"));
            }
        }
    }

    /**
     * The voice message id arrives as a number and is turned into a string to build the same key
     * the receiver was stored under. The map is saved even when no receiver matches.
     */
    public final void handleVoiceObject(DtVoiceObjectMessage voiceObjectMessage) {
        TZLog.i("PushToTalk", String.format("onReceiveVoiceObjectMessage msgId(%s) senderId(%s) voiceMsgId(%d) objectId(%d)",
                voiceObjectMessage.getMsgId(), voiceObjectMessage.getSenderId(), voiceObjectMessage.getVoiceMessageId(), voiceObjectMessage.getVoiceObjectId()));
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(receiverKey(String.valueOf(voiceObjectMessage.getVoiceMessageId()), voiceObjectMessage.getSenderId()));
        if (receiver != null) {
            receiver.handleReceiveVoiceObject(voiceObjectMessage.getVoiceObjectId());
        }
        saveReceiverMap();
    }

    /**
     * Only logged; the object count in this message is not used.
     */
    public final void handleVoiceObjectEnd(DtVoiceObjectEndMessage voiceObjectEndMessage) {
        TZLog.i("PushToTalk", String.format("onReceiveVoiceObjectEndMessage msgId(%s) senderId(%s) voiceMsgId(%d) count(%d)",
                voiceObjectEndMessage.getMsgId(), voiceObjectEndMessage.getSenderId(), voiceObjectEndMessage.getVoiceMessageId(), voiceObjectEndMessage.getVoiceObjectCount()));
    }

    /**
     * Ends a message whose sender finished speaking: records the duration, stops the session,
     * saves the map and tells TalkManager.
     */
    public final void handleVoiceEnd(DtVoiceEndMessage voiceEndMessage) {
        TZLog.i("PushToTalk", String.format("onReceiveVoiceEndMessage msgId(%s) senderId(%s) voiceMsgId(%d) duration(%d)",
                voiceEndMessage.getMsgId(), voiceEndMessage.getSenderId(), voiceEndMessage.getVoiceMessageId(), voiceEndMessage.getDuration()));
        String pathKey = receiverKey(String.valueOf(voiceEndMessage.getVoiceMessageId()), voiceEndMessage.getSenderId());
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        // With no receiver, the stored record decides: if its data is already complete nothing is
        // needed. An online end arriving before its record gets a new receiver so the data can
        // still be fetched; an offline end leaves receiver null and returns below.
        if (receiver == null) {
            TZLog.e("PushToTalk", "onReceiveVoiceEndMessage There's no ptt receiver object");
            DtVoiceMessage voiceMessage = (DtVoiceMessage) MessageDbQuery.findMessageBySenderAndMsgId(voiceEndMessage.getSenderId(), String.valueOf(voiceEndMessage.getVoiceMessageId()));
            if (voiceMessage != null && voiceMessage.isVoiceMessageDataReady()) {
                TZLog.e("PushToTalk", String.format("onReceiveVoiceEndMessage voice message data is ready"));
                return;
            }

            if (voiceEndMessage.isOnlineMessage()) {
                TZLog.i(pathKey, "onReceiveVoiceEndMessage Receive online voice end message first. should request the previous voice message ");
                receiver = createPttReceiver(String.valueOf(voiceEndMessage.getVoiceMessageId()), voiceEndMessage.getSenderId(),
                        voiceEndMessage.getConversationUserId(), voiceEndMessage.isGroupChat());
            }
        } else {
            // A repeated end message for the same receiver is ignored so the duration and session
            // stop are applied once.
            if (receiver.isVoiceEndMessageReceived()) {
                TZLog.i("PushToTalk", "voice end message is duplicated msgId = " + voiceEndMessage.getMsgId() + " senderId= " + voiceEndMessage.getSenderId());
                return;
            }
        }

        if (receiver == null) {
            TZLog.d("PushToTalk", "onReceiveVoiceEndMessage pptReceiver is null");
            return;
        }


        receiver.handleSenderFinishedSpeakering(voiceEndMessage.getDuration());
        // stop playing
        if (receiver.getPttSession() != null) {
            if (receiver.isRealtimePlaying()) {
                if (listener != null) {
                    listener.onVoicePlayerStoped(receiver.getMessageId(), receiver.getSenderId());
                }
            }
            receiver.stopVoiceSession();
        }
        saveReceiverMap();

        DtVoiceMessage voiceMessage = receiver.getVoiceMessage();
        if (voiceMessage != null) {
            TalkManager.getInstance().handleVoiceMessageEnd(voiceMessage, voiceEndMessage.isOffline());
        }
    }

    /**
     * The message content carries the voice message id; a listener is added only for the message
     * currently being recorded, and the listener then gets the new listener count.
     */
    public final void handleStartListening(DTMessage message) {
        TZLog.d("PushToTalk", String.format("onReceiveStartListeningMessage voiceMsgId(%s)", message.getContent()));
        if (talkSession != null && talkSession.getVoiceMessage() != null && talkSession.getVoiceMessage().getMsgId() != null && talkSession.getVoiceMessage().getMsgId().equals(message.getContent())) {
            talkSession.retainPath(message.getSenderId());
            notifyListeners();
        } else {
            TZLog.d("PushToTalk", String.format("The user listening the voice message is not current speaking msg"));
        }
    }

    /**
     * Mirror of handleStartListening: removes the listener path for the sender of this message and
     * reports the new count.
     */
    public final void handleEndListening(DTMessage message) {
        TZLog.d("PushToTalk", String.format("onReceiveEndListeningMessage voiceMsgId(%s)", message.getContent()));
        if (talkSession != null && talkSession.getVoiceMessage() != null && talkSession.getVoiceMessage().getMsgId() != null && talkSession.getVoiceMessage().getMsgId().equals(message.getContent())) {
            talkSession.releasePath(message.getSenderId());
            notifyListeners();
        } else {
            TZLog.d("PushToTalk", String.format("The user listening the voice message is not current speaking msg"));
        }
    }

    /**
     * The receiver is cancelled, its download and playback stop, and it is removed (persisting the
     * map) before the listener is told. If the dialog shows this message it is told the message
     * finished, and dismissed when no other speaking message remains. The player check at the end
     * runs even with no receiver, but not when the dialog holds no message.
     */
    public void recallVoiceMessage(String voiceMessageId, String senderId) {
        TZLog.i("PushToTalk", String.format("recallVoiceMessage msgId(%s) senderId(%s)", voiceMessageId, senderId));
        String key = receiverKey(voiceMessageId, senderId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(key);
        if (receiver != null) {
            receiver.cancel();
            receiver.stopDownload();
            receiver.stopPlay();
            removeReceiver(key);

            if (listener != null) {
                listener.onVoiceMessageDeleted(receiver.getVoiceMessage());// notify the voice message is canceled.
            }
            // if playing the voice message, stop it
            if (voiceDialog != null) {
                DTMessage voiceMsg = voiceDialog.getVoiceMessage();
                DTAssert.assertNotNull("recallVoiceMessage voiceMsg should not be null", voiceMsg);
                if (voiceMsg != null) {
                    DTAssert.assertNotNull("recallVoiceMessage voiceMsg.senderId should not be null", voiceMsg.getSenderId());
                    DTAssert.assertNotNull("recallVoiceMessage voiceMsg.msgId should not be null", voiceMsg.getMsgId());
                }

                // The dialog has no message to compare, so the method returns here and the player
                // check at the end is skipped.
                if (voiceMsg == null) {
                    return;
                }

                try {
                    if (voiceMsg.getMsgId().equals(receiver.getMessageId()) && voiceMsg.getSenderId().equals(receiver.getSenderId())) {
                        voiceDialog.onVoiceMessageFinished(voiceMsg.getMsgId(), voiceMsg.getSenderId());
                        if (getVoiceMessage() == null) {
                            dismissVoiceDialog();// no other speaking voice message to show, dismiss the dialog.
                        }
                    }
                } catch (Exception ex) {
                    TZLog.e("PushToTalk", "recallVoiceMessage exception=" + ExceptionUtils.getStackTrace(ex));
                }
            }
        } else {
            TZLog.e("PushToTalk", String.format("recallVoiceMessage Can't find the ptt receiver object voiceMsgId=", voiceMessageId));
        }

        //check the player if playing the voice message, if so, stop it.
        stopPlayerOfMessage(voiceMessageId, senderId);
    }

    /**
     * Stops the file player when it plays this message. A dialog showing this message is told
     * listening ended and is dismissed unless a recording is in progress.
     */
    public final void stopPlayerOfMessage(String voiceMsgId, String senderId) {
        TZLog.i("PushToTalk", "stopVoicePlayerOfMessage msgId = " + voiceMsgId + " senderId = " + senderId);
        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(voiceMsgId) && voiceFilePlayer.getVoiceSenderId().equals(senderId)) {
            TZLog.i("PushToTalk", "stopVoicePlayerOfMessage found the player");
            voiceFilePlayer.stop();
        }
        if (voiceDialog != null) {
            DTMessage voiceMsg = voiceDialog.getVoiceMessage();
            if (voiceMsg != null) {
                TZLog.i("PushToTalk", "stopVoicePlayerOfMessage dialog incoming message msgId:" + voiceMsg.getMsgId() + " senderId:" + voiceMsg.getSenderId());
                if (voiceMsg.getMsgId().equals(voiceMsgId) && voiceMsg.getSenderId().equals(senderId)) {
                    voiceDialog.onListeningMessageEnded(voiceMsgId, senderId);
                    if (!isTalking()) {
                        dismissVoiceDialog();
                    }
                }
            } else {
                TZLog.i("PushToTalk", "stopVoicePlayerOfMessage dialog incoming message is null");
            }
        }
    }

    /**
     * Lookup only; returns null when the pair has no receiver.
     */
    public final DTPttReceiver getReceiver(String voiceMsgId, String senderId) {
        String key = receiverKey(voiceMsgId, senderId);
        return (DTPttReceiver) receiverMap.get(key);
    }

    /**
     * Every removal rewrites the whole file so a restart does not revive the receiver.
     */
    public final void removeReceiver(String pathKey) {
        receiverMap.remove(pathKey);

        saveReceiverMap();
    }

    /**
     * Every insertion rewrites the whole file; a key already present is replaced.
     */
    public final void putReceiver(String pathKey, DTPttReceiver receiver) {
        receiverMap.put(pathKey, receiver);
        saveReceiverMap();
    }

    /**
     * Cancels and removes the receiver, then tells the listener and, if the dialog shows this
     * message, finishes it and dismisses it when no other speaking message remains. Exceptions in
     * the dialog handling are logged and recorded with GaTracker together with the dialog message.
     */
    public final void handleVoiceCancel(DtVoiceCancelMessage voiceCancelMessage) {
        TZLog.i("PushToTalk", String.format("onReceiveVoiceCancelMessage msgId(%s) senderId(%s)", voiceCancelMessage.getMsgId(), voiceCancelMessage.getSenderId()));
        String key = receiverKey(String.valueOf(voiceCancelMessage.getVoiceMessageId()), voiceCancelMessage.getSenderId());
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(key);
        if (receiver != null) {
            receiver.cancel();
            removeReceiver(key);

            if (listener != null) {
                listener.onVoiceMessageDeleted(receiver.getVoiceMessage());// notify the voice message is canceled.
            }

            // if playing the voice message, stop it
            if (voiceDialog != null) {
                DTMessage voiceMsg = voiceDialog.getVoiceMessage();
                DTAssert.assertNotNull("voiceMsg should not be null", voiceMsg);
                if (voiceMsg != null) {
                    DTAssert.assertNotNull("voiceMsg.senderId should not be null", voiceMsg.getSenderId());
                    DTAssert.assertNotNull("voiceMsg.msgId should not be null", voiceMsg.getMsgId());
                }

                try {
                    if (voiceMsg != null) {
                        if (voiceMsg.getMsgId().equals(receiver.getMessageId()) && voiceMsg.getSenderId().equals(receiver.getSenderId())) {
                            voiceDialog.onVoiceMessageFinished(voiceMsg.getMsgId(), voiceMsg.getSenderId());

                            if (getVoiceMessage() == null) {
                                dismissVoiceDialog();// no other speaking voice message to show, dismiss the dialog.
                            }
                        }
                    }
                } catch (Exception ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    TZLog.e("PushToTalk", "onReceiveVoiceCancelMessage exception=" + stacktrace);
                    GaTracker.getInstance().setFlag(stacktrace + "voiceMsg=" + voiceMsg, false);
                }
            }
        } else {
            TZLog.e("PushToTalk", String.format("Can't find the ptt receiver object voiceMsgId(%d)", voiceCancelMessage.getVoiceMessageId()));
        }
    }

    /**
     * Returns false when no receiver exists for the pair.
     */
    public boolean isReceiverMuted(String voiceMsgId, String senderId) {
        String pathKey = receiverKey(voiceMsgId, senderId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        if (receiver != null) {
            return receiver.isMuted();
        }

        return false;
    }

    /**
     * Requires talkSession to be non-null; both callers check it first. More than one path reports
     * a count, exactly one reports that path, and zero or fewer reports that listening ended.
     */
    public void notifyListeners() {
        if (talkSession.getPathCount() > 1) {
            if (listener != null) {
                listener.onMultipleUsersStartListeing(talkSession.getPathCount());
            }
        } else if (talkSession.getPathCount() == 1) {
            if (listener != null) {
                listener.onUserStartListeing(talkSession.getFirstPath());
            }
        } else if (talkSession.getPathCount() <= 0) {
            if (listener != null) {
                listener.onUserEndListeing();
            }
        }
    }

    /**
     * Skips the user's own messages, background state and a missing activity. A leave-message
     * dialog is either closed (user in the chat) or turned into an "other is speaking" dialog when
     * no call is active, with the popup setting choosing its variant. Inside the chat, an open
     * recording dialog for this conversation is closed and the listener switches to push-to-talk
     * mode.
     */
    public final void presentVoiceMessageView(DtVoiceMessage voiceMessage) {
        if (voiceMessage.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            return;
        }

        if (DTApplication.getInstance().isAppInBackground()) {
            TZLog.d("PushToTalk", String.format("presentWalkieTalkieViewByVoiceMessage app in background"));
            return;
        }

        if (DTApplication.getInstance().getCurrentActivity() == null) {
            TZLog.e("PushToTalk", "current Activity is null");
            return;
        }

        boolean isInChat = ChatMgr.getInstance().isChattingWith(voiceMessage.getConversationUserId());

        // before that, leave message dialog is shown.
        // and other are talking.
        if (voiceDialog != null && voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE) {
            if (isInChat) {
                dismissVoiceDialog();
            } else if (CallManager.getInstance().getCurrentCall() == null) {
                voiceDialog.setVoiceMessage(voiceMessage);

                if (NotificationSettings.getInstance().isPopupEnabled()) {
                    voiceDialog.changeDialogType(MessageVoiceMsgDialog.VoiceMsgDialogType.OTHER_ISSPEAKING);

                } else {
                    voiceDialog.changeDialogType(MessageVoiceMsgDialog.VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
                }
                return;
            }
        }

        if (isInChat) {
            TZLog.d("PushToTalk", "presentVoiceMsgDialogByVoiceMessage in chat ui return");
            //check now this user talking to me
            if (isRecordingForUser(voiceMessage.getConversationUserId())) {
                dismissVoiceDialog();
                if (listener != null) {
                    listener.onSwitchToPushToTalkMode();
                }
            }
            return;
        }

        // not in chat ui.
        if (canReceiveVoiceMessage(voiceMessage)) {
            boolean isVoiceFromCurrentTalk = TalkManager.getInstance().isVoiceFromCurrentTalk(voiceMessage);
            // For voice of the current talk, the realtime limit applies unless this message is
            // already realtime playing; for other voice, the play limit applies. E.g. a non-talk
            // message with four items already playing skips the invite update.
            if (!isVoiceFromCurrentTalk || !isRealtimeLimitReached() || isRealTimePlaying(voiceMessage.getMsgId(), voiceMessage.getSenderId())) {
                if (isVoiceFromCurrentTalk || !isPlayLimitReached()) {
                    if (TalkManager.getInstance().isInvitePendingFor(voiceMessage.getSenderId())) {
                        TalkManager.getInstance().updateInviteDialogVoice(voiceMessage);
                    }
                }
            }
        }
    }

    /**
     * Picks the oldest speaking message that is not from the chat on screen. With popups disabled
     * any such message qualifies; with popups enabled only realtime-playing ones do. Sorting
     * ascending by timestamp puts the oldest at index 0; with no candidates it returns null.
     */
    @Override
    public DtVoiceMessage getVoiceMessage() {
        ArrayList<DtVoiceMessage> voiceMessages = new ArrayList<DtVoiceMessage>();

        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isSenderSpeaking()) {
                DtVoiceMessage voiceMessage = receiver.getVoiceMessage();
                if (voiceMessage != null) {
                    if (!ChatMgr.getInstance().isChattingWith(voiceMessage.getConversationUserId())) {
                        if (!NotificationSettings.getInstance().isPopupEnabled() || (NotificationSettings.getInstance().isPopupEnabled() && receiver.isRealtimePlaying())) {
                            voiceMessages.add(voiceMessage);
                        }
                    }
                } else {
                    TZLog.d("PushToTalk", String.format("Voice message is null"));
                }
            }
        }

        Collections.sort(voiceMessages, new Comparator() {
            @Override
            public int compare(Object voiceMsg1, Object voiceMsg2) {
                return Long.compare(((DtVoiceMessage) voiceMsg1).getMsgTimestamp(), ((DtVoiceMessage) voiceMsg2).getMsgTimestamp());
            }
        });

        if (voiceMessages.size() > 0) {
            return voiceMessages.get(0);
        } else {
            return null;
        }
    }

    /**
     * Mutes realtime streams first, then stops file and CDN players of the same conversation.
     */
    public void muteAndStopUser(String conversationUserId) {
        muteUserRealtime(conversationUserId);
        stopUserPlayers(conversationUserId);
    }

    /**
     * Mutes instead of stopping, so the stream keeps receiving; senders still speaking are told
     * this user stopped listening.
     */
    public void muteUserRealtime(String conversationUserId) {
        Iterator iter = receiverMap.entrySet().iterator();
        DTPttReceiver receiver = null;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            receiver = (DTPttReceiver) entry.getValue();
            if (receiver.getConversationUserId().equals(conversationUserId) && receiver.isRealtimePlaying()) {
                receiver.muteRealtimePlay();
                if (receiver.isSenderSpeaking()) {
                    sendEndListeningMessage(receiver.getVoiceMessage());
                }
            }
        }

    }

    /**
     * The dialog is told listening ended for the file player of this conversation even when it was
     * already stopped; a CDN player is only handled while not stopped, and its sender gets an
     * end-listening message if still speaking.
     */
    public void stopUserPlayers(String conversationUserId) {
        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getConversaitonUsreId().equals(conversationUserId)) {
                if (voiceFilePlayer.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP){
                    voiceFilePlayer.stop();
                }

                if (voiceDialog != null) {
                    voiceDialog.onListeningMessageEnded(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
                }
            }
        }

        Iterator iter = cdnPlayerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTVoicePlayer player = (DTVoicePlayer) entry.getValue();
            if (player.getConversaitonUsreId().equals(conversationUserId)) {
                if (player.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP) {
                    player.stop();
                    if (voiceDialog != null) {
                        voiceDialog.onListeningMessageEnded(player.getVoiceMessageId(), player.getVoiceSenderId());
                    }
                    DTPttReceiver receiver = getReceiver(player.getVoiceMessageId(), player.getVoiceSenderId());
                    if (receiver != null) {
                        //stop cdn playing
                        if (receiver.isSenderSpeaking()) {
                            sendEndListeningMessage(receiver.getVoiceMessage());
                        }
                    }
                }

            }
        }
    }

    /**
     * Sends a type 275 message to the voice sender with the voice message id as content; on the
     * receiving side handleVoiceMessage routes type 275 to handleStartListening. Null messages and
     * the user's own messages are skipped, and a non-numeric sender id makes Long.valueOf throw.
     */
    public final void sendStartListeningMessage(DtVoiceMessage voiceMessage) {
        if (voiceMessage == null) {
            TZLog.e("PushToTalk", "sendStartListeningMessageToSenderOfVoiceMessage param is null");
            return;
        }
        if (voiceMessage.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            return;
        }
        DTMessage msg = DTMessageFactory.createMessage(275, Long.valueOf(voiceMessage.getSenderId()), false);
        msg.setContent(voiceMessage.getMsgId());
        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Counterpart of sendStartListeningMessage using type 276, which handleVoiceMessage routes to
     * handleEndListening.
     */
    public final void sendEndListeningMessage(DtVoiceMessage voiceMessage) {
        if (voiceMessage == null) {
            TZLog.e("PushToTalk", "sendStartListeningMessageToSenderOfVoiceMessage param is null");
            return;
        }
        if (voiceMessage.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            return;
        }
        DTMessage msg = DTMessageFactory.createMessage(276, Long.valueOf(voiceMessage.getSenderId()), false);
        msg.setContent(voiceMessage.getMsgId());
        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Restarts the download for every receiver. A receiver that belongs to the current talk and
     * has not yet seen its end message also rejoins its sender's session and switches to realtime
     * playback; the others skip that step.
     */
    public final void handleAppConnected() {
        TZLog.d("PushToTalk", "handleAppConnected");
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            receiver.startDownload();
            if (receiver.getVoiceMessage() != null) {
                if (TalkManager.getInstance() == null || !TalkManager.getInstance().isVoiceFromCurrentTalk(receiver.getVoiceMessage()) || receiver.isVoiceEndMessageReceived()) {
                    continue;
                }
                TZLog.i("PushToTalk", "handleAppConnected join session " + receiver.getVoiceMessage().getSessionId() + " in talk " + TalkManager.getInstance().getCurrentSession().getTalkId());
                joinOrCreateSession(receiver, receiver.getVoiceMessage().getSessionId());
                receiver.switchToRealtimePlaying();
            }
        }
    }

    /**
     * Does nothing when the message has no receiver.
     */
    public void joinReceiverSession(DtVoiceMessage voiceMessage) {
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(receiverKey(voiceMessage.getMsgId(), voiceMessage.getSenderId()));
        if (receiver != null) {
            joinOrCreateSession(receiver, voiceMessage.getSessionId());
        }
    }

    /**
     * Keeps one incoming session per sender. If none exists one is created; if the stored one has
     * the same id, the first receiver attached to it leaves before this receiver joins; if the id
     * differs, the old session is released and replaced. E.g. sender 77 stored with session 5:
     * message with session 5 reuses it, session 6 replaces it.
     */
    public final void joinOrCreateSession(DTPttReceiver receiver, long sessionId) {
        DTPttSession session = (DTPttSession) sessionMap.get(receiver.getSenderId());
        if (session == null) {
            session = new DTPttSession(sessionId, Long.valueOf(receiver.getSenderId()));
            sessionMap.put(receiver.getSenderId(), session);
        } else {
            TZLog.d("PushToTalk", String.format("Find the exist voice session(%d)", sessionId));
            if (session.getSessionId() == sessionId) {
                Iterator iter = receiverMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DTPttReceiver entryReceiver = (DTPttReceiver) entry.getValue();
                    if (entryReceiver.getPttSession() == session) {
                        TZLog.d("PushToTalk", String.format("Stop the previous ptt session senderId(%s)", receiver.getSenderId()));
                        entryReceiver.stopVoiceSession();
                        break;
                    }
                }

                receiver.joinVoiceSession(session);

                return;
            } else {
                TZLog.i("PushToTalk", String.format("The session of user(%s) changed from sessionId(%d) to sessionId(%d)", receiver.getSenderId(), session.getSessionId(), sessionId));
                sessionMap.remove(receiver.getSenderId());
                session.release();

                session = new DTPttSession(sessionId, Long.valueOf(receiver.getSenderId()));

                sessionMap.put(receiver.getSenderId(), session);
            }
        }

        receiver.joinVoiceSession(session);
    }

    /**
     * Acts as a play/pause toggle for the three ways a message can be played: the file player, a
     * receiver's realtime stream, or a CDN player built from a receiver.
     */
    public void playVoiceMessage(DtVoiceMessage message) {
        TZLog.d("PushToTalk", String.format("PlayVoiceMessage path(%s) msgId(%s) senderId(%s)", message.getVoiceFilePath(), message.getMsgId(), message.getSenderId()));
        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(message.getMsgId()) && voiceFilePlayer.getVoiceSenderId().equals(message.getSenderId())) {
            TZLog.d("PushToTalk", String.format("The voice message player is exist"));
            // A file player that is already stopped falls through, so the message is played again
            // from the start below.
            if (voiceFilePlayer.getVoicePlayerState() != DTVoicePlayer.VoicePlayerState.STOP) {
                if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PAUSE) {
                    voiceFilePlayer.resume();
                    return;
                }

                if (voiceFilePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                    voiceFilePlayer.pause();
                    return;
                }
            }
        }

        String pathKey = receiverKey(message.getMsgId(), message.getSenderId());
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        // While a receiver exists the message is still being received, so the file player stops
        // and the receiver's own audio is used.
        if (receiver != null) {
            TZLog.d("PushToTalk", String.format("The voice message is still in receiveing voice data"));
            if (voiceFilePlayer != null) {
                voiceFilePlayer.stop();
            }
            // For realtime playback the toggle is mute and unmute, and the sender is told whether
            // this user is listening.
            if (receiver.isRealtimePlaying()) {
                TZLog.d("PushToTalk", String.format("voice message is realtime playing"));
                if (receiver.isRealtimePlayerMuted()) {
                    unmuteReceiver(receiver);
                    if (listener != null) {
                        listener.onVociePlayerUnmuted(message.getMsgId(), message.getSenderId());
                    }
                    sendStartListeningMessage(message);
                } else {
                    receiver.muteRealtimePlay();
                    if (listener != null) {
                        listener.onVoicePlayerMuted(message.getMsgId(), message.getSenderId());
                    }
                    sendEndListeningMessage(message);
                }
            } else {
                String key = receiverKey(message.getMsgId(), message.getSenderId());
                DTVoicePlayer player = (DTVoicePlayer) cdnPlayerMap.get(key);
                if (player == null) {

                    // The limit applies only when a new player has to be created; toggling an
                    // existing one is always allowed.
                    if (isPlayLimitReached()) {
                        if (listener != null) {
                            listener.onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
                        }
                        return;
                    }
                    // Reuses the receiver's existing player; otherwise a file player is created
                    // and this manager subscribes to its file events.
                    player = receiver.getVoicePlayer();
                    if (player == null) {
                        DTVoiceFilePlayer filePlayer = receiver.createVoicePlayer();
                        player = filePlayer;
                        filePlayer.setDTVoiceFilePlayerListener(this);
                    }
                    cdnPlayerMap.put(key, player);
                }
                player.setListener(this);

                if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                    if (receiver.isSenderSpeaking()) {
                        sendEndListeningMessage(receiver.getVoiceMessage());
                    }
                    player.pause();
                } else if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PAUSE) {
                    if (receiver.isSenderSpeaking()) {
                        sendStartListeningMessage(receiver.getVoiceMessage());
                    }
                    player.resume();
                } else if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.STOP) {
                    // Before a stopped player starts, every other CDN player is paused so only
                    // this one is heard.
                    Iterator iter = cdnPlayerMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String playerKey = (String) entry.getKey();
                        DTVoicePlayer playerEntry = (DTVoicePlayer) entry.getValue();
                        if (!playerKey.equals(key)) {
                            playerEntry.pause();
                        }
                    }

                    if (receiver.isSenderSpeaking()) {
                        sendStartListeningMessage(receiver.getVoiceMessage());
                    }
                    startPlayerAudio(player);
                }
            }
        } else {
            // Without a receiver the message is finished and played from its local file; an
            // existing CDN player for the key is toggled instead.
            String key = receiverKey(message.getMsgId(), message.getSenderId());
            DTVoicePlayer player = (DTVoicePlayer) cdnPlayerMap.get(key);
            if (player != null) {
                TZLog.d("PushToTalk", String.format("The cdn player is exist"));
                if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PAUSE) {
                    player.resume();
                    return;
                } else if (player.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY) {
                    player.pause();
                    return;
                }
            }

            // Starting a new file message stops every CDN player and releases the old file player
            // before replacing it.
            Iterator iterator = cdnPlayerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry2 = (Map.Entry) iterator.next();
                DTVoicePlayer targetPlayer = (DTVoicePlayer) entry2.getValue();
                targetPlayer.stop();
            }

            if (voiceFilePlayer != null) {
                voiceFilePlayer.stop();
                voiceFilePlayer.release();
            }
            voiceFilePlayer = new DTVoiceFilePlayer(message.getVoiceFilePath(), message.getDuration(), message.getMsgId(), message.getSenderId(), message.getConversationUserId());
            voiceFilePlayer.setListener(this);
            voiceFilePlayer.setDTVoiceFilePlayerListener(this);

            startPlayerAudio(voiceFilePlayer);
        }
    }

    /**
     * Aligns the audio mode with TpClient first. isAnyPlaying is checked before play, so the new
     * player is not counted: when something else already plays, the speaker follows the stored
     * setting; otherwise the device's current route is applied.
     */
    public final void startPlayerAudio(DTVoicePlayer player) {
        if (DTAudioUtility.getAudioMode() != TpClient.getAudioMode()) {
            DTAudioUtility.setAudioMode(TpClient.getAudioMode());
        }

        if (isAnyPlaying()) {
            DtPttUtil.syncSpeakerWithSetting();
        } else {
            DtPttUtil.applyDeviceAudioRoute();
        }

        player.play();
    }

    /**
     * Same routing rule as startPlayerAudio, except voice from the current talk also follows the
     * speaker setting even when nothing else plays.
     */
    public final void unmuteReceiver(DTPttReceiver receiver) {
        if (DTAudioUtility.getAudioMode() != TpClient.getAudioMode()) {
            DTAudioUtility.setAudioMode(TpClient.getAudioMode());
        }

        boolean anyOtherPlaying = isAnyPlaying();
        boolean isVoiceOfTalk = TalkManager.getInstance().isVoiceFromCurrentTalk(receiver.getVoiceMessage());

        if (anyOtherPlaying || isVoiceOfTalk) {
            DtPttUtil.syncSpeakerWithSetting();
        } else {
            DtPttUtil.applyDeviceAudioRoute();
        }

        receiver.unmuteRealtimePlay();
    }

    /**
     * Returns false when no receiver exists for the pair.
     */
    public boolean isVoiceFromCdn(String voiceMsgId, String senderId) {
        DTPttReceiver receiver = getReceiver(voiceMsgId, senderId);
        if (receiver != null) {
            return receiver.isGetVoiceDataFromCdn();
        }

        return false;
    }

    /**
     * A realtime stream is muted rather than stopped, so data keeps arriving and the listener
     * reports it muted. Otherwise the CDN player for the key stops, and the file player stops only
     * when its ids match.
     */
    public final void stopPlayVoiceMessage(String voiceMsgId, String senderId) {
        TZLog.d("PushToTalk", String.format("stop play voice message msgId(%s) senderId(%s)", voiceMsgId, senderId));
        String pathKey = receiverKey(voiceMsgId, senderId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        if (receiver != null && receiver.isRealtimePlaying()) {
            receiver.muteRealtimePlay();
            if (listener != null) {
                listener.onVoicePlayerMuted(voiceMsgId, senderId);
            }
        } else {
            DTVoicePlayer player = (DTVoicePlayer) cdnPlayerMap.get(pathKey);
            if (player != null) {
                player.stop();
            }

            if (voiceFilePlayer != null) {
                if (voiceFilePlayer.getVoiceMessageId().equals(voiceMsgId) && voiceFilePlayer.getVoiceSenderId().equals(senderId)) {
                    voiceFilePlayer.stop();
                }
            }
        }
    }

    /**
     * Passes the value to the active sender's setMinRecordMs; does nothing when not talking.
     */
    public void setTalkVolume(int volume) {
        if (talkSession != null) {
            talkSession.setMinRecordMs(volume);
        }
    }

    /**
     * Stops and releases the file player and clears the field so the next play creates a fresh
     * one.
     */
    public void releaseVoiceFilePlayer() {
        if (voiceFilePlayer != null) {
            voiceFilePlayer.stop();
            voiceFilePlayer.release();
            voiceFilePlayer = null;
        }
    }

    /**
     * Needs a current activity; any earlier dialog is dismissed before the recording dialog for
     * the conversation is shown.
     */
    public void showRecordingDialog(String conversationId) {
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        dismissVoiceDialog();
        voiceDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getCurrentActivity(), MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING);
        voiceDialog.setConversationId(conversationId);
        voiceDialog.setVoiceManager(this);
        voiceDialog.show();
    }

    /**
     * Shown only in the foreground with a current activity; the single button just closes the
     * dialog.
     */
    public final void showInterruptDialog() {
        if (!DTApplication.getInstance().isAppInBackground()) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                CustomDialog.createOneButtonDialog(
                        activity,
                        DTApplication.getInstance().getString(R.string.error),
                        DTApplication.getInstance().getString(R.string.messages_walkie_talkie_push_to_talk_interrupt),
                        null,
                        DTApplication.getInstance().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }

    /**
     * Starts a walkie-talkie with the message's conversation only when idle, in the foreground and
     * with an activity to attach to.
     */
    public final void handleSwitchToWalkieTalkie(DTMessage message) {
        TZLog.d("PushToTalk", "onReceiveSwithToWalkieTalkieMessage");
        if (!isTalking() && !DTApplication.getInstance().isAppInBackground()) {
            if (DTApplication.getInstance().getCurrentActivity() != null) {
                WalkieTalkieManager.getInstance().startWalkieTalkie(Long.valueOf(message.getConversationUserId()), false, DTApplication.getInstance().getCurrentActivity());
            }
        }
    }

    /**
     * Entry point for voice protocol messages: each listed type is cast to its message class and
     * handed to its handler; any other type is ignored.
     */
    public void handleVoiceMessage(DTMessage message) {
        if (message.getMsgType() == 9) {
            receiveVoiceMessageRecord((DtVoiceMessage) message);
        } else if (message.getMsgType() == 278) {
            handleVoiceCancel((DtVoiceCancelMessage) message);
        } else if (message.getMsgType() == 279) {
            handleVoiceEnd((DtVoiceEndMessage) message);
        } else if (message.getMsgType() == 273) {
            handleVoiceObject((DtVoiceObjectMessage) message);
        } else if (message.getMsgType() == 274) {
            handleVoiceObjectEnd((DtVoiceObjectEndMessage) message);
        } else if (message.getMsgType() == 275) {
            handleStartListening(message);
        } else if (message.getMsgType() == 276) {
            handleEndListening(message);
        } else if (message.getMsgType() == 293) {
            handleSwitchToWalkieTalkie(message);
        }
    }

    /**
     * Only a leave-message or recording dialog is closed, stopping any talk first so recording
     * does not continue without its dialog.
     */
    public final void dismissVoiceDialogIfNeeded() {
        if (voiceDialog != null) {
            if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE || voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                if (isTalking()) {
                    stopTalk();
                }
                dismissVoiceDialog();
            }
        }
    }

    /**
     * The reference is cleared even when dismiss throws; the stack trace is recorded with
     * GaTracker.
     */
    public final void dismissVoiceDialog() {
        try {
            if (voiceDialog != null && voiceDialog.isShowing()) {
                voiceDialog.dismiss();
            }
            voiceDialog = null;
        } catch (Exception ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            TZLog.e("PushToTalk", "dismissVocieMsgDialog exception");
            GaTracker.getInstance().setFlag(stacktrace, false);
        }
        voiceDialog = null;
    }

    /**
     * Returns -1 when not talking or when the sender has not produced a message yet.
     */
    public int getCurrentDuration() {
        if (talkSession != null) {
            if (talkSession.getVoiceMessage() != null) {
                return talkSession.getVoiceMessage().getDuration();
            }
        }
        return -1;
    }

    /**
     * Every sender still speaking gets an end-listening message; realtime streams are muted and
     * other receivers' players stopped, and the dialog is told each sender stopped. If recording,
     * the interrupt dialog is shown and the talk ends.
     */
    public void interruptAllVoice() {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
            if (receiver.isRealtimePlaying()) {
                receiver.muteRealtimePlay();
                if (listener != null) {
                    listener.onVoicePlayerMuted(receiver.getMessageId(), receiver.getSenderId());
                }
            } else {
                receiver.stopVoicePlayer();
            }
            if (voiceDialog != null) {
                voiceDialog.onOtherSpeakingStop(receiver.getMessageId(), receiver.getSenderId());
            }
        }
        if (isTalking()) {
            showInterruptDialog();
            stopTalk();
        }
    }

    /**
     * For every realtime-playing receiver it sends a start-listening message, unmutes it through
     * unmuteReceiver and tells the dialog that the other side started speaking.
     */
    public void pauseRealtimeAll() {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isRealtimePlaying()) {
                sendStartListeningMessage(receiver.getVoiceMessage());
                unmuteReceiver(receiver);
                if (voiceDialog != null) {
                    voiceDialog.onOtherSpeakingStart(receiver.getMessageId(), receiver.getSenderId());
                }
            }
        }
    }

    /**
     * Stops a talk to this conversation, mutes and stops its playback when it has a realtime
     * stream, and closes a dialog tied to it: recording and leave-message dialogs by conversation
     * id, other dialogs by the sender of their message.
     */
    public void handleUserDeactivation(String conversationId) {
        TZLog.i("PushToTalk", String.format("handleUserDeactivation %s", conversationId));
        // getCurrentUserIdLong returns a primitive, so the Long from Long.valueOf is unboxed and
        // compared by value.
        if (talkSession != null && getCurrentUserIdLong() == Long.valueOf(conversationId)) {
            stopTalk();
        }

        if (hasRealtimePlayingForUser(conversationId)) {
            this.muteUserRealtime(conversationId);
            stopUserPlayers(conversationId);
        }

        if (voiceDialog != null) {
            if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE || voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                if (voiceDialog.getConversationId().equals(conversationId)) {
                    dismissVoiceDialog();
                }
            } else {
                DtVoiceMessage incomingVoice  = voiceDialog.getVoiceMessage();
                if (incomingVoice != null ) {
                    if (incomingVoice.getSenderId().equals(conversationId)) {
                        dismissVoiceDialog();
                    }
                }
            }
        }
    }

    /**
     * True when any receiver of this conversation is realtime playing.
     */
    public final boolean hasRealtimePlayingForUser(String conversationId) {
        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.getConversationUserId().equals(conversationId)) {
                if (receiver.isRealtimePlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasRealtimePlaying() {

        Iterator iter = receiverMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DTPttReceiver receiver = (DTPttReceiver) entry.getValue();
            if (receiver.isRealtimePlaying()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSenderCanceled(DtPttSender sender) {
    }

    /**
     * The talk index is captured when the sender stops and compared when the posted task runs.
     * E.g. stop captured at index 3, then the user starts again before the task runs, raising
     * talkIndex to 4, so the stale result is not delivered.
     */
    @Override
    public void onSenderStopped(DtPttSender sender) {
        TZLog.d("PushToTalk", "onPttSpeakerRecordingStop");

        if (listener != null) {
            final int index = talkIndex;
            handler.post(new Runnable() {
                @Override
                public void run() {

                    TZLog.d("PushToTalk", "onPttSpeakerRecordingStop... index = " + index + ", voiceIndex = " + talkIndex);
                    if (index == talkIndex) {
                        listener.onPttRecordingStop(sender.getRecordingResult());
                        if (sender.getVoiceMessage() != null) {
                            listener.onPttVoiceMessageDataPrepared(sender.getVoiceMessage());
                        }
                    }

                }
            });
        }
    }

    /**
     * Order matters: the talk is stopped first so isTalking is false when the listener hears of
     * the failure; a recording dialog for the same conversation closes, and the shared outgoing
     * session is released so the next talk gets a new one.
     */
    @Override
    public void onSenderFailed(DtPttSender sender) {
        TZLog.d("PushToTalk", "onPttSpeakerFailedToStartRecording");

        stopTalk();

        if (listener != null) {
            listener.onFailToStartTalk();
        }

        if (voiceDialog != null) {
            if (voiceDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING && voiceDialog.getConversationId() != null) {
                // Long.valueOf is unboxed here, so the long ids are compared by value; a
                // non-numeric conversation id makes it throw.
                if (sender.getConversationId() == Long.valueOf(voiceDialog.getConversationId())) {
                    dismissVoiceDialog();
                }
            }
        }

        // release the ptt talk session
        if (pttSession != null) {
            pttSession.release();
            pttSession = null;
        }
    }

    @Override
    public void onRecordingStarted() {
        TZLog.d("PushToTalk", String.format("onPttSpeakerRecordingStart"));
        if (listener != null) {
            listener.onPttRecordingStart();
        }
    }

    @Override
    public void onSecondElapsed(int duration) {
        if (listener != null) {
            listener.onPttRecordingTimeUpdate(duration);
        }

        if (voiceDialog != null) {
            voiceDialog.updateRecordingTime(duration);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (listener != null) {
            listener.onPttRecrodingVolumeUpdate(volume);
        }

        if (voiceDialog != null) {
            voiceDialog.onSpeakingVolumeChanged(volume);
        }
    }

    /**
     * Writes the remaining time into the same dialog field that onSecondElapsed fills with elapsed
     * time.
     */
    @Override
    public void onRemainingTimeUpdate(int remainingTime) {
        if (voiceDialog != null) {
            voiceDialog.updateRecordingTime(remainingTime);
        }
    }

    /**
     * Hitting the maximum duration ends the talk in the same way as a user stop.
     */
    @Override
    public void onMaxDurationReached(DtPttSender sender) {
        stopTalk();
    }

    /**
     * The talk always stops, but the shared outgoing session is released only when the closed
     * session is that one.
     */
    @Override
    public void onSessionClosed(DTPttSession pttSession) {
        TZLog.d("PushToTalk", String.format("onPttSpeakerRecordingSessionClosed sessionId(%d)", pttSession.getSessionId()));
        stopTalk();
        if (this.pttSession == pttSession) {
            this.pttSession.release();
            this.pttSession = null;
        }
    }

    public boolean hasSession(String senderId) {
        return sessionMap.containsKey(senderId);
    }

    /**
     * Removes and releases the sender's incoming session; unknown senders are ignored.
     */
    public void closeSession(String senderId) {
        DTPttSession session = (DTPttSession) sessionMap.remove(senderId);
        if (session != null) {
            session.release();
        }
    }

    /**
     * Releases every incoming session before clearing the map.
     */
    public void clearSessions() {
        for (Object session : sessionMap.values()) {
            ((DTPttSession) session).release();
        }
        sessionMap.clear();
    }

    /**
     * sessionMap is keyed by sender id string, so the owner id is converted to find the entry to
     * remove.
     */
    @Override
    public void onReceiverSessionClosed(DTPttSession pttSession) {
        TZLog.w("PushToTalk", String.format("onPttReceiverSessionClosed sessionId(%d)", pttSession.getSessionId()));
        pttSession.release();
        long senderId = pttSession.getSessionOwnerId();
        sessionMap.remove(String.valueOf(senderId));
    }

    /**
     * Once a receiver's data is fully downloaded it is no longer needed: the dialog is told the
     * message finished, the receiver is removed (persisting the map), and the listener gets the
     * finished message.
     */
    @Override
    public void onReceiverDataDownloaded(String filePath, int duration, String messageId, String senderId) {
        TZLog.i("PushToTalk", String.format("onPttReceiverVoiceDataDownloaded msgId(%s) senderId(%s)", messageId, senderId));
        String pathKey = receiverKey(messageId, senderId);
        DTPttReceiver receiver = (DTPttReceiver) receiverMap.get(pathKey);
        DTAssert.assertNotNull("pttReceiver should not be null", receiver);
        if (receiver != null) {
            if (voiceDialog != null) {
                voiceDialog.onVoiceMessageFinished(messageId, senderId);
            }
            removeReceiver(pathKey);
            if (listener != null) {
                listener.onPttVoiceMessageDataPrepared(receiver.getVoiceMessage());
            }
        }
    }

    @Override
    public void onPlayComplete(DTVoicePlayer player) {
        if (listener != null) {
            listener.onVoicePlayerStarted(player.getVoiceMessageId(), player.getVoiceSenderId());
        }
    }

    /**
     * Besides notifying the listener and dialog, it releases and removes the CDN player for this
     * key and tells its receiver the player is gone, so a later play creates a new one. The audio
     * mode is reset to 0 only when no other voice audio is active.
     */
    @Override
    public void onPlayPause(DTVoicePlayer player) {
        if (listener != null) {
            listener.onVoicePlayerStoped(player.getVoiceMessageId(), player.getVoiceSenderId());
        }

        if (voiceDialog != null) {
            voiceDialog.onListeningMessageEnded(player.getVoiceMessageId(), player.getVoiceSenderId());
        }

        String pathKey = receiverKey(player.getVoiceMessageId(), player.getVoiceSenderId());
        DTVoicePlayer removePlayer = (DTVoicePlayer) cdnPlayerMap.get(pathKey);
        if (removePlayer != null) {
            TZLog.d("PushToTalk", "Find player in voice player map");
            removePlayer.release();
            cdnPlayerMap.remove(pathKey);

            DTPttReceiver receiver = getReceiver(player.getVoiceMessageId(), player.getVoiceSenderId());
            if (receiver != null) {
                receiver.onVoicePlayerDestroyed(removePlayer);
            }
        }

        int mode = DTAudioUtility.getAudioMode();
        boolean isOtherPlaying = isAnyPlaying();
        TZLog.i("PushToTalk", "voice player stop set mode : " + mode + "isPlaying voice: " + isOtherPlaying);
        if (mode != 0) {
            if (!isOtherPlaying) {
                DTAudioUtility.setAudioMode(0);
            }
        }
    }

    @Override
    public void onPlayerStarted(String voiceMsgId, String senderId) {
        if (listener != null) {
            listener.onVoicePlayerStarted(voiceMsgId, senderId);
        }
    }

    @Override
    public void onPlayerStopped(String voiceMsgId, String senderId) {
        if (listener != null) {
            listener.onVoicePlayerStoped(voiceMsgId, senderId);
        }
    }

    @Override
    public void onPlayerProgressChanged(String voiceMsgId, String senderId, int progress) {
        if (listener != null) {
            listener.onVoicePlayerProgressChanged(voiceMsgId, senderId, progress);
        }
    }

    @Override
    public void onStatusChanged(int status, String voiceMsgId, String senderId) {
        if (listener != null) {
            listener.onVoicePlayerRemainPlayTimeChanged(status, voiceMsgId, senderId);
        }
    }

    @Override
    public void onPlayStart(DTVoicePlayer player) {
        if (listener != null) {
            listener.onVoicePlayerPaused(player.getVoiceMessageId(), player.getVoiceSenderId());
        }
    }

    @Override
    public void onPlayStop(DTVoicePlayer player) {
        if (listener != null) {
            listener.onVoicePlayerResumed(player.getVoiceMessageId(), player.getVoiceSenderId());
        }
    }

    @Override
    public void onVoiceMessageReady(DtVoiceMessage message) {
        if (listener != null) {
            listener.onPttVoiceMessageCreate(message);
        }
    }

    /**
     * Drops the reference only when the given dialog is the tracked one, so a stale dialog cannot
     * clear a newer one; the dialog itself is not dismissed here.
     */
    @Override
    public void onPlayStarted(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        if (voiceDialog != null) {
            if (messageVoiceMsgDialog == voiceDialog) {
                voiceDialog = null;
            }
        }
    }

    /**
     * While the dialog is shown, its message's realtime stream is muted and the sender, if still
     * speaking, is told this user stopped listening.
     */
    @Override
    public void onDialogShown(MessageVoiceMsgDialog dialog) {
        DTMessage voiceMsg = dialog.getVoiceMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogMute voiceMsg is null");
            return;
        }

        DTPttReceiver receiver = getReceiver(voiceMsg.getMsgId(), voiceMsg.getSenderId());
        if (receiver != null) {
            receiver.muteRealtimePlay();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
        }
    }

    /**
     * Reverse of onDialogShown: the stream is unmuted and a still-speaking sender is told this
     * user listens again.
     */
    @Override
    public void onDialogDismissed(MessageVoiceMsgDialog dialog) {
        DTMessage voiceMsg = dialog.getVoiceMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogUnmute voiceMsg is null");
            return;
        }

        DTPttReceiver receiver = getReceiver(voiceMsg.getMsgId(), voiceMsg.getSenderId());
        if (receiver != null) {
            unmuteReceiver(receiver);
            if (receiver.isSenderSpeaking()) {
                sendStartListeningMessage(receiver.getVoiceMessage());
            }
        }
    }

    @Override
    public void onPlayPaused(MessageVoiceMsgDialog dialog) {
        // if in talking, stop talking.
        if (isTalking()) {
            stopTalk();
        }
    }

    /**
     * Hands the dialog's message to playVoiceMessage, which toggles its playback.
     */
    @Override
    public void onPlayProgress(MessageVoiceMsgDialog dialog) {
        DtVoiceMessage voiceMsg = dialog.getVoiceMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogListen voiceMsg is null");
            return;
        }
        playVoiceMessage(voiceMsg);
    }

    /**
     * Starts a talk back to the conversation of the dialog's message; the message is not checked
     * for null here.
     */
    @Override
    public void onPlayStopped(MessageVoiceMsgDialog dialog) {
        DtVoiceMessage voiceMsg = dialog.getVoiceMessage();
        startTalk(Long.valueOf(voiceMsg.getConversationUserId()), voiceMsg.isGroupChat());

    }

    /**
     * Stops playback of the dialog's message and, when its sender is still speaking, tells the
     * sender this user stopped listening.
     */
    @Override
    public void onPlayCompleted(MessageVoiceMsgDialog dialog) {
        DtVoiceMessage voiceMsg = dialog.getVoiceMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogStopListening voice object is null");
            return;
        }

        stopPlayVoiceMessage(voiceMsg.getMsgId(), voiceMsg.getSenderId());

        if (isSenderSpeaking(voiceMsg.getMsgId(), voiceMsg.getSenderId())) {
            sendEndListeningMessage(voiceMsg);
        }
    }

    /**
     * Closes the dialog if it is showing and clears the tracked reference, whichever dialog was
     * passed in.
     */
    @Override
    public void onSeekRequested(MessageVoiceMsgDialog dialog) {
        TZLog.d("PushToTalk", String.format("onVoiceMessageDialogClose is showing(%b)", dialog.isShowing()));
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        TZLog.d("PushToTalk", String.format("onVoiceMessageDialogClose is showing(%b)", dialog.isShowing()));
        voiceDialog = null;
    }

    /**
     * Navigates to the chat for the dialog's conversation. A recording dialog for the conversation
     * already on screen is left to the chat and nothing else happens; other dialogs are dismissed.
     * If the chat screen shows and the talk goes to the message's conversation, the listener
     * switches to push-to-talk mode.
     */
    @Override
    public void onDeleteRequested(MessageVoiceMsgDialog dialog) {
        if (dialog == null || voiceDialog == null) {
            return;
        }

        DTMessage voiceMsg = dialog.getVoiceMessage();
        boolean isRecording = dialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING;

        if (isRecording) {
            if (ChatMgr.getInstance().isChattingWith(dialog.getConversationId())) {
                return; //we just let it transfer to chat
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }



        if (DtUtil.isCurrentActivityChat()) {
            if (voiceMsg != null) {
                if (isTalking()) {
                    if (talkSession.getConversationId() == Long.valueOf(voiceMsg.getConversationUserId())) {
                        if (listener != null) {
                            listener.onSwitchToPushToTalkMode();
                        }
                    }
                }
            }
        }
        String conversationId;

        // Recording and leave-message dialogs carry the conversation id; other dialogs take it
        // from their voice message.
        if (dialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE || dialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
            conversationId = dialog.getConversationId();
        } else {
            conversationId = voiceMsg.getConversationUserId();
        }

        // A recording dialog stays tracked so the recording continues; other dialogs were
        // dismissed above, so their reference is dropped.
        if (!isRecording) {
            voiceDialog = null;
        }

        ChatMgr.getInstance().changeViewToChat(conversationId, DTApplication.getInstance().getMainActivity());
    }

    /**
     * An outgoing call to the same peer that is still in CALLING state is cancelled first. A
     * missing conversation is flagged with GaTracker and returns false, as does a refused
     * push-to-talk check; otherwise the talk starts and true is returned even if canStartTalk
     * later refuses it.
     */
    @Override
    public boolean canPlayVoice(MessageVoiceMsgDialog messageVoiceMsgDialog) {

        if (messageVoiceMsgDialog.getConversationId() != null) {
            DTCall call = CallManager.getInstance().getCurrentCall();
            if (call != null && call.getPeerId().equals(messageVoiceMsgDialog.getConversationId())) {
                if (call.getCallState() == DTCall.CallState.CALLING) {
                    call.cancelCall(false);
                }
            }
            Conversation conversation = ConversationMgr.getInstance().getConversation(messageVoiceMsgDialog.getConversationId());
            DTAssert.assertNotNull("onVoiceMessageDialogRecord conversation should not be null", conversation);
            if (conversation == null) {
                GaTracker.getInstance().setFlag("onVoiceMessageDialogRecord conversation object is null", false);
                return false;
            }
            boolean isGroupChat = conversation.isGroup();

            if (!DtPttUtil.canPushToTalk()) {
                return false;
            }
            startTalk(Long.valueOf(messageVoiceMsgDialog.getConversationId()), isGroupChat);
            return true;
        } else {
            TZLog.e("PushToTalk", "recording user is is null");
        }

        return false;
    }

    /**
     * Static holder for the lazily created singleton; the JVM initializes it once, on first access
     * from getInstance.
     */
    public abstract static class InstanceHolder {
        public static final PushToTalkManager instance = new PushToTalkManager();
    }

}
