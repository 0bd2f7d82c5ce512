package me.core.app.im.call;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callhistory.CallHistoryManager;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.RtcServerListManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * One call of this device: an app-to-app call (one to one or a group), a call to a phone number
 * through a gateway, or an incoming call. It keeps the call's state, tells its listeners about
 * every change, exchanges the call signals (message type 8) with the other side, and writes the
 * call history record when the call ends.
 */
public class DTCall extends CallBase {
	private static final String TAG = "DTCall";
	private static final long NO_ANSWER_TIMEOUT_MS = 60000L;

	public enum CallState {
		CALLING, INCOMING, ANSWERING, CONNECTED, ONHOLD, RECONNECTING, DISCONNECTED, WILL_END, ENDED
	}

	/** The gateway or relay server chosen for the call's media. */
	public static class ServerSelection {
		public String serverIp;
		public String pingAddress;
		public String result;
	}

	/** The participants of a group call, for the group call control screen. */
	public static class ParticipantCallback {
		private final ArrayList<CallParticipant> participants = new ArrayList<>();
		private DataChangeListener dataChangeListener;

		public void setDataChangeListener(DataChangeListener listener) {
			dataChangeListener = listener;
		}

		public CallParticipant getParticipant(int position) {
			return participants.get(position);
		}

		public int getParticipantCount() {
			return participants.size();
		}

		CallParticipant find(long userId) {
			for (CallParticipant p : participants) {
				if (p.getParticipantId() == userId) {
					return p;
				}
			}
			return null;
		}

		void update(long userId, CallParticipant.CallParticipantState state) {
			CallParticipant p = find(userId);
			if (p == null) {
				p = new CallParticipant(userId);
				participants.add(p);
			}
			p.setState(state);
			if (dataChangeListener != null) {
				dataChangeListener.notifyDataHasChanged();
			}
		}
	}

	private final CopyOnWriteArrayList<CallListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Long> joinedUserIds = new ArrayList<>();
	private final ArrayList<Long> invitedUserIds = new ArrayList<>();
	private final HashSet<String> answeredUsers = new HashSet<>();
	private final HashSet<Long> mutedUsers = new HashSet<>();
	private final HashSet<Long> listenerUsers = new HashSet<>();
	private final ArrayList<CallingCommand> callingCommands = new ArrayList<>();
	private final ParticipantCallback participantCallback = new ParticipantCallback();

	private CallState callState = CallState.CALLING;
	private String callId;
	private long sessionId;
	private long groupId;
	private long nodeId;
	private long transactionId;
	private int streamType;
	private int callType;
	private String peerId;
	private String callingPhoneNumber;
	private ContactListItemModel contactModel;
	private DTCallSignalMessage incomingMessage;
	private DTCallSignalMessage callSignalMessage;
	private DtCallStateBubbleMessage callStateMessage;
	private DtPstnCallCommonMessage pstnCommonMessage;
	private CallMotion callMotion = CallMotion.UNDEFINED;
	private final CallRecord callRecord = new CallRecord();
	private long startTime = System.currentTimeMillis();
	private long connectTime;
	private boolean groupOwner;
	private boolean muted;
	private boolean speakerOn;
	private boolean recording;
	private boolean remoteInAnotherCall;
	private boolean voicemailGreeting;
	private boolean speaker = true;
	private boolean busyTimerRunning;
	private boolean joinedCall;
	private boolean switchedBack;
	private boolean forceTcp;
	private Ringtone ringtone;
	private final Runnable noAnswer = () -> {
		if (callState == CallState.CALLING && !isPstnCall()) {
			TZLog.i(TAG, "no answer sessionId=" + sessionId);
			cancelCall(false);
		}
	};
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (callState != CallState.CONNECTED && callState != CallState.ONHOLD) {
				return;
			}
			for (CallListener l : listeners) {
				l.onCallTimeUpdate(DTCall.this, getCallDurationSec());
			}
			handler.postDelayed(this, 1000);
		}
	};

	/** An outgoing call; createCall2 starts it. */
	public DTCall() {
	}

	/** An incoming call from its invite signal. */
	public DTCall(DTCallSignalMessage msg) {
		incomingMessage = msg;
		callSignalMessage = msg;
		callState = CallState.INCOMING;
		sessionId = msg.getSessionId();
		groupId = msg.getGroupId();
		nodeId = msg.getNodeId();
		peerId = msg.getSenderId();
		callingPhoneNumber = msg.getCallerPhoneNumber();
		if (msg.isFromPgs()) {
			callType = 4;
		}
	}

	private String myId() {
		return DtAppInfo.getInstance().getUserIdValue();
	}

	private void sendSignal(int signalType, String toUserId) {
		if (toUserId == null) {
			return;
		}
		DTCallSignalMessage msg = new DTCallSignalMessage();
		msg.setMsgType(8);
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setSenderId(myId());
		msg.setConversationUserId(toUserId);
		msg.setGroupChat(groupId != 0);
		msg.setSignalType(signalType);
		msg.setSessionId(sessionId);
		msg.setGroupId(groupId);
		TpClient.getInstance().sendMessage(msg);
		if (signalType == 1) {
			callSignalMessage = msg;
		}
	}

	/** Sends the signal to everyone in the call (or to the peer of a one-to-one call). */
	private void sendSignalToAll(int signalType) {
		if (isPstnCall()) {
			return;
		}
		if (groupId != 0 && !joinedUserIds.isEmpty()) {
			for (Long userId : joinedUserIds) {
				sendSignal(signalType, String.valueOf(userId));
			}
		} else {
			sendSignal(signalType, peerId);
		}
	}

	// ---- listeners ----

	public void addListener(CallListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(CallListener listener) {
		listeners.remove(listener);
	}

	public void addCallListener(CallListener listener) {
		addListener(listener);
	}

	public void removeCallListener(CallListener listener) {
		removeListener(listener);
	}

	public void notifyCalling() {
		for (CallListener l : listeners) {
			l.onCalling(this);
		}
	}

	public void notifyCallShowBusy() {
		busyTimerRunning = true;
		for (CallListener l : listeners) {
			l.onCallShowBusy(this);
		}
	}

	public void notifySwitchedToConnected() {
		for (CallListener l : listeners) {
			l.onSwitchToCallConnectedState(this);
		}
	}

	private void notifyPropertyChanged() {
		for (CallListener l : listeners) {
			l.onCallPropertyChanged(this);
		}
	}

	// ---- starting ----

	public void markAsPstnCall(boolean isPstnCall) {
		callType = isPstnCall ? 1 : 0;
	}

	/** Starts the outgoing call to friendId (0 for a call to a phone number). */
	public void createCall2(long friendId) {
		sessionId = Math.abs(new Random().nextLong() >> 16) + 1;
		callId = sessionId + "-" + myId();
		callState = CallState.CALLING;
		startTime = System.currentTimeMillis();
		peerId = String.valueOf(friendId);
		if (isPstnCall()) {
			return;
		}
		DTContact contact = ContactUtil.getContactFromCache(friendId);
		if (contact != null && contact.isGroup()) {
			groupId = friendId;
			groupOwner = true;
		}
		sendSignal(1, peerId);
		notifyCalling();
		handler.postDelayed(noAnswer, NO_ANSWER_TIMEOUT_MS);
	}

	public void bindCallService() {
		startTime = System.currentTimeMillis();
	}

	public void handleIncomingRingMode(boolean fromBackground) {
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(DTApplication.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		}
		if (ringtone != null && !ringtone.isPlaying()) {
			ringtone.play();
		}
	}

	public void silenceRinging() {
		if (ringtone != null) {
			ringtone.stop();
		}
	}

	public void stopAudioPlayers() {
		silenceRinging();
	}

	// ---- answering ----

	public void answer() {
		if (callState != CallState.INCOMING) {
			return;
		}
		silenceRinging();
		callState = CallState.ANSWERING;
		joinedUserIds.add(parse(peerId));
		for (CallListener l : listeners) {
			l.onCallAnswering(this);
		}
		sendSignal(4, peerId);
		// The media connects after the answer has gone out.
		handler.post(() -> {
			if (callState == CallState.ANSWERING) {
				connected();
			}
		});
	}

	public void pickup() {
		answer();
	}

	private void connected() {
		handler.removeCallbacks(noAnswer);
		callState = CallState.CONNECTED;
		connectTime = System.currentTimeMillis();
		callMotion = isOutgoingCall() ? CallMotion.CALL_OUT : CallMotion.CALL_IN;
		for (CallListener l : listeners) {
			l.onCallConnected(this, connectTime);
		}
		handler.postDelayed(tick, 1000);
	}

	public void handleAnswerCallMessage(DTCallSignalMessage msg) {
		answeredUsers.add(msg.getSenderId());
		long userId = parse(msg.getSenderId());
		if (!joinedUserIds.contains(userId)) {
			joinedUserIds.add(userId);
			participantCallback.update(userId, CallParticipant.CallParticipantState.INCALL);
			for (CallListener l : listeners) {
				l.onUserJoined(this, userId);
			}
		}
		if (callState == CallState.CALLING) {
			connected();
		}
	}

	public boolean isUserAnswered(String userId) {
		return answeredUsers.contains(userId);
	}

	/** The callee is calling us at the same time: both calls become this one. */
	public void handleIncomingCallWhileCalling(DTCallSignalMessage msg, boolean needNewCall) {
		if (!needNewCall && callState == CallState.CALLING && msg.getSenderId().equals(peerId)) {
			sendSignal(4, peerId);
			handleAnswerCallMessage(msg);
		}
	}

	public void onPickupCall() {
		voicemailGreeting = true;
		notifyPropertyChanged();
	}

	public void handleResumeCall() {
		if (callState == CallState.ONHOLD || callState == CallState.RECONNECTING) {
			callState = CallState.CONNECTED;
			notifyPropertyChanged();
			handler.postDelayed(tick, 1000);
		}
	}

	// ---- ending ----

	public void decline() {
		sendDeclineCall();
		callMotion = CallMotion.CALL_DECLINED;
		for (CallListener l : listeners) {
			l.onCallDeclined(this);
		}
		finish(true);
	}

	public void sendDeclineCall() {
		silenceRinging();
		sendSignal(5, peerId);
	}

	/** Sends an incoming call to the callee's voicemail. */
	public void transferToVoicemail() {
		sendDeclineCall();
		callMotion = CallMotion.CALL_FORWARD;
		finish(true);
	}

	public void dismissIncomingCall() {
		silenceRinging();
		callMotion = CallMotion.CALL_MISSED;
		for (CallListener l : listeners) {
			l.onCallMissed(this);
		}
		finish(true);
	}

	public void sendCancelCallMessage() {
		sendSignalToAll(6);
	}

	public void cancelCall(boolean hasError) {
		sendCancelCallMessage();
		callMotion = CallMotion.CALL_CANCELED;
		for (CallListener l : listeners) {
			l.onCallCanceled(this, hasError);
		}
		finish(true);
	}

	public void cancel(boolean hasError) {
		cancelCall(hasError);
	}

	public void endCall(boolean saveRecord) {
		if (callState == CallState.CONNECTED || callState == CallState.ONHOLD) {
			sendSignalToAll(7);
		} else if (callState == CallState.CALLING) {
			sendCancelCallMessage();
		}
		finish(saveRecord);
	}

	/** The call ended by userId (this user or the other side). */
	public void endCallByUser(long userId) {
		if (String.valueOf(userId).equals(myId())) {
			sendSignalToAll(7);
		}
		for (CallListener l : listeners) {
			l.onCallEndedByUser(this, userId);
		}
		finish(true);
	}

	public void endCallByUser(Long userId) {
		endCallByUser(userId.longValue());
	}

	public void handleCallEndedSignal(DTCallSignalMessage msg, boolean saveRecord) {
		for (CallListener l : listeners) {
			l.onCallEndedByUser(this, parse(msg.getSenderId()));
		}
		finish(saveRecord);
	}

	public void onBusyToneTimeout() {
		busyTimerRunning = false;
		endCall(true);
	}

	public boolean isBusyTimerRunning() {
		return busyTimerRunning;
	}

	/** Leaves the call here because another device of the account took it. */
	public void exitCallWithoutSaving() {
		finish(false);
	}

	public void notifyCallEndedAndCleanup() {
		finish(false);
	}

	public void handlePstnCallEnded(String message) {
		for (CallListener l : listeners) {
			l.onPstnCallEnded(message);
		}
		finish(false);
	}

	private void finish(boolean saveRecord) {
		if (callState == CallState.ENDED) {
			return;
		}
		handler.removeCallbacks(noAnswer);
		handler.removeCallbacks(tick);
		silenceRinging();
		boolean wasConnected = connectTime > 0;
		callState = CallState.ENDED;
		if (isPstnCall()) {
			PSTNCallManager.getInstance().handleElraniaCallEnded(this);
		}
		for (CallListener l : listeners) {
			l.onCallEnded(this);
		}
		if (saveRecord) {
			callRecord.setCallSessionId(String.valueOf(sessionId));
			callRecord.setTransactionId(String.valueOf(transactionId));
			callRecord.setGroupCall(groupId != 0);
			callRecord.setCallId(isPstnCall() || isInboundPstnCall() ? callingPhoneNumber : groupId != 0 ? String.valueOf(groupId) : peerId);
			if (isInboundPstnCall()) {
				callRecord.setToPrivatePhoneNumber(getCalleeNumber());
			}
			callRecord.setCallType(callType);
			callRecord.setCallMotion(callMotion != CallMotion.UNDEFINED ? callMotion : isOutgoingCall() ? CallMotion.CALL_OUT : CallMotion.CALL_IN);
			callRecord.setStartTime(wasConnected ? connectTime : startTime);
			callRecord.setEndTime(System.currentTimeMillis());
			callRecord.setDurationTime(wasConnected ? System.currentTimeMillis() - connectTime : 0L);
			callRecord.setIsRead(callMotion == CallMotion.CALL_MISSED ? 0 : 1);
			CallHistoryManager.getInstance().saveCallRecord(callRecord);
		}
		CallManager.getInstance().removeCall(this);
	}

	// ---- PSTN ----

	public void handlePstnCallRequestSuccessful(long pacUserId) {
		peerId = String.valueOf(pacUserId);
		notifyPropertyChanged();
	}

	public void handlePstnRingCodec(int codec) {
		notifyPropertyChanged();
	}

	public void handlePstnCallConnected(int codec) {
		if (callState == CallState.CALLING) {
			connected();
		}
	}

	public void handleSwitchToBackupPgs() {
		notifyPropertyChanged();
	}

	// ---- group calls ----

	public void handleGroupCreated(long groupId) {
		this.groupId = groupId;
		for (CallListener l : listeners) {
			l.onGroupPrepareed(this);
		}
	}

	private void callUsers(long userId) {
		if (!invitedUserIds.contains(userId)) {
			invitedUserIds.add(userId);
		}
		participantCallback.update(userId, CallParticipant.CallParticipantState.CALLING);
		CallingCommand command = new CallingCommand();
		ArrayList<Long> ids = new ArrayList<>();
		ids.add(userId);
		command.addUsers(ids);
		command.setListener(data -> {
			callingCommands.remove(command);
			for (CallListener l : listeners) {
				l.onCallCanceled(DTCall.this, data);
			}
		});
		callingCommands.add(command);
		sendSignal(1, String.valueOf(userId));
	}

	public void callUser(long userId) {
		callUsers(userId);
	}

	public void inviteUser(long userId) {
		callUsers(userId);
	}

	public void requestCallUser(Long userId) {
		callUsers(userId);
	}

	/** Rings a participant again who asked to be called. */
	public void handleUserAskCall(Long userId) {
		callUsers(userId);
	}

	public void sendCallSignal8(long userId) {
		sendSignal(8, String.valueOf(userId));
		leave(userId);
	}

	public void addUserToCall(String userId) {
		long id = parse(userId);
		if (!joinedUserIds.contains(id)) {
			joinedUserIds.add(id);
			participantCallback.update(id, CallParticipant.CallParticipantState.INCALL);
			for (CallListener l : listeners) {
				l.onUserJoined(this, id);
			}
		}
	}

	/** userId leaves the call: this user hangs up, anyone else is taken off the participants. */
	public void leave(long userId) {
		if (String.valueOf(userId).equals(myId())) {
			endCallByUser(userId);
			return;
		}
		joinedUserIds.remove(userId);
		participantCallback.participants.remove(participantCallback.find(userId));
		for (CallListener l : listeners) {
			l.onUserLeft(this, userId);
		}
	}

	public void handleUserCanceled(long userId) {
		invitedUserIds.remove(userId);
		participantCallback.update(userId, CallParticipant.CallParticipantState.INIT);
		sendSignal(6, String.valueOf(userId));
	}

	public void handleUserDeclined(String userId) {
		participantCallback.update(parse(userId), CallParticipant.CallParticipantState.BUSY);
		for (CallListener l : listeners) {
			l.onCallDeclinedByUser(this, userId);
		}
	}

	public CallingCommand getCallingCommandByUserId(Long userId) {
		for (CallingCommand command : callingCommands) {
			if (command.containsUser(userId)) {
				return command;
			}
		}
		return null;
	}

	public void removeCallingCommand(CallingCommand command) {
		command.stopTimer();
		callingCommands.remove(command);
	}

	public boolean hasCallingCommands() {
		return !callingCommands.isEmpty();
	}

	public ArrayList<Long> getCallingCommandsUsers() {
		ArrayList<Long> users = new ArrayList<>();
		for (CallingCommand command : callingCommands) {
			for (Object id : command.getUserIds()) {
				users.add((Long) id);
			}
		}
		return users;
	}

	public ArrayList<Long> getInvitedUserIds() {
		return invitedUserIds;
	}

	public ArrayList<Long> getJoinedUserIds() {
		return joinedUserIds;
	}

	/** An app user who joined, or a phone call's far end (the dialled number) while the line is up. */
	public boolean isUserInCall(long userId) {
		return joinedUserIds.contains(userId) || isPstnCall() && isCallActive() && userId == parse(callingPhoneNumber);
	}

	public boolean isUserInCallList(Long userId) {
		return joinedUserIds.contains(userId) || invitedUserIds.contains(userId);
	}

	public void muteUser(long userId) {
		mutedUsers.add(userId);
		participantCallback.update(userId, CallParticipant.CallParticipantState.INCALL);
	}

	public void unmuteUser(long userId) {
		mutedUsers.remove(userId);
		participantCallback.update(userId, CallParticipant.CallParticipantState.INCALL);
	}

	public boolean isUserMuted(long userId) {
		return mutedUsers.contains(userId);
	}

	public boolean isListener(long userId) {
		return listenerUsers.contains(userId);
	}

	/** Joins the group call only to listen (on a connected call: turns back to a listener). */
	public void listenOnly() {
		listenerUsers.add(parse(myId()));
		speaker = false;
		joinedCall = true;
		if (callState == CallState.CONNECTED) {
			demoteToListener();
		}
		answer();
	}

	public void demoteToListener() {
		speaker = false;
		listenerUsers.add(parse(myId()));
		for (CallListener l : listeners) {
			l.onDemoteToListener(this);
		}
	}

	public void promoteToSpeaker() {
		speaker = true;
		listenerUsers.remove(parse(myId()));
		for (CallListener l : listeners) {
			l.onPromoteToSpeaker(this, true);
		}
	}

	public void requestToSpeak() {
		sendSignal(14, groupOwner ? null : peerId);
	}

	public void handleActiveSpeakerRequest(Long userId) {
		if (groupOwner) {
			listenerUsers.remove(userId);
			sendSignal(15, String.valueOf(userId));
			for (CallListener l : listeners) {
				l.onPromoteToSpeaker(this, false);
			}
		}
	}

	public void setActiveSpeakerRequestResult(boolean granted) {
		if (granted) {
			promoteToSpeaker();
		}
	}

	public int getActiveSpeakerCount() {
		return getParticipantCount() - listenerUsers.size();
	}

	public boolean isSpeaker() {
		return speaker;
	}

	public boolean isSpeakerRequested() {
		return speakerOn;
	}

	public void handleRemoteInAnotherCall(String userId, boolean inCall) {
		remoteInAnotherCall = inCall;
		for (CallListener l : listeners) {
			l.onRemoteUserInAnotherCall(inCall);
		}
	}

	public boolean isRemoteUserInAnotherCall() {
		return remoteInAnotherCall;
	}

	public void handleFreeCallUserInfoSync(DTMessage msg) {
		notifyPropertyChanged();
	}

	// ---- local controls ----

	public void mute() {
		muted = true;
		for (CallListener l : listeners) {
			l.onCallMuted(this);
		}
	}

	public void unmute() {
		muted = false;
		for (CallListener l : listeners) {
			l.onCallUnmuted(this);
		}
	}

	public boolean isMuted() {
		return muted;
	}

	public boolean isSpeakerEnabled() {
		return speakerOn;
	}

	public void setSpeakerEnabled(boolean on) {
		speakerOn = on;
	}

	public boolean isSpeakerOpen() {
		return speakerOn;
	}

	public void setSpeakerOpen(boolean on) {
		speakerOn = on;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	/** The recording state under the name the recording control and consent dialog use. */
	public boolean isPendingPostCall() {
		return recording;
	}

	public void setPendingPostCall(boolean pendingPostCall) {
		recording = pendingPostCall;
	}

	// ---- state ----

	public CallState getCallState() {
		return callState;
	}

	public boolean isCallConnected() {
		return callState == CallState.CONNECTED;
	}

	public boolean isConnected() {
		return isCallConnected();
	}

	public boolean isCallActive() {
		return callState == CallState.CONNECTED || callState == CallState.ONHOLD || callState == CallState.RECONNECTING;
	}

	public boolean isInProgress() {
		return callState == CallState.CALLING || callState == CallState.ANSWERING || isCallActive();
	}

	public boolean isInviting() {
		return hasCallingCommands();
	}

	public boolean isOutgoingCall() {
		return incomingMessage == null;
	}

	public boolean isCallFromSelf() {
		return isOutgoingCall();
	}

	public boolean isInvitedCall() {
		return incomingMessage != null && incomingMessage.isGroupCallInvitation();
	}

	public boolean isJoinedCall() {
		return joinedCall;
	}

	public boolean isConferenceCall() {
		return false;
	}

	/** 0 app-to-app, 1 to a phone number, 4 from a phone number to the user's private number. */
	public int getCallType() {
		return callType;
	}

	public boolean isPstnCall() {
		return callType == 1;
	}

	public boolean isPstnCallback() {
		return callType == 2;
	}

	public boolean isInboundCall() {
		return incomingMessage != null && (incomingMessage.isFromPgs() || incomingMessage.isPstnChangeToFreecall());
	}

	public boolean isInboundPstnCall() {
		return incomingMessage != null && incomingMessage.isFromPgs();
	}

	/** An app-to-app call the caller placed to a phone number of the callee. */
	public boolean isHybridCall() {
		return incomingMessage != null && incomingMessage.isPstnChangeToFreecall();
	}

	public boolean isFreeCallViaPstn() {
		return isHybridCall();
	}

	public boolean isFreeCall() {
		return !isPstnCall() && !isInboundPstnCall();
	}

	public boolean isGroupCall() {
		return groupId != 0;
	}

	public boolean isGroupCall2() {
		return isGroupCall();
	}

	public boolean isGroupOwner() {
		return groupOwner;
	}

	public boolean hasHost() {
		return isGroupCall();
	}

	public boolean isVoicemailGreeting() {
		return voicemailGreeting;
	}

	public boolean isSwitchedBack() {
		return switchedBack;
	}

	public boolean isForceTcp() {
		return forceTcp;
	}

	public boolean isForceUseTcp() {
		return forceTcp;
	}

	public void setCallMotion2(CallMotion motion) {
		callMotion = motion;
	}

	// ---- data ----

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public long getSessionId2() {
		return sessionId;
	}

	public String getSessionOwnerId() {
		return isOutgoingCall() ? myId() : incomingMessage.getSenderId();
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupCallId() {
		return String.valueOf(groupId);
	}

	public ParticipantCallback getGroupCallInfo() {
		return isGroupCall() ? participantCallback : null;
	}

	public ParticipantCallback getParticipantCallback() {
		return participantCallback;
	}

	public int getParticipantCount() {
		return joinedUserIds.size() + 1;
	}

	public int getUserCount() {
		return isGroupCall() ? getParticipantCount() : 2;
	}

	public long getNodeId() {
		return nodeId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getVadState() {
		return muted ? 0 : 1;
	}

	public String getPeerId() {
		return peerId;
	}

	public String getUserId() {
		return getConversationUserId();
	}

	public String getConversationUserId() {
		if (isGroupCall()) {
			return String.valueOf(groupId);
		}
		return isPstnCall() ? callingPhoneNumber : peerId;
	}

	public String getCallingPhoneNumber() {
		return callingPhoneNumber;
	}

	public void setCallingPhoneNumber(String callingPhoneNumber) {
		this.callingPhoneNumber = callingPhoneNumber;
	}

	public String getCallerNumber() {
		return incomingMessage != null ? incomingMessage.getCallerPhoneNumber() : DtAppInfo.getInstance().getUserIdValue();
	}

	public String getCalleeNumber() {
		return incomingMessage != null ? incomingMessage.getTargetPhoneNumber() : callingPhoneNumber;
	}

	public ContactListItemModel getContactModel() {
		return contactModel;
	}

	public void setContactModel(ContactListItemModel contactModel) {
		this.contactModel = contactModel;
	}

	public DTCallSignalMessage getIncomingMessage() {
		return incomingMessage;
	}

	public DTCallSignalMessage getCallSignalMessage() {
		return callSignalMessage;
	}

	public DtCallStateBubbleMessage getCallStateMessage() {
		return callStateMessage;
	}

	public void setCallStateMessage(DtCallStateBubbleMessage callStateMessage) {
		this.callStateMessage = callStateMessage;
	}

	public DtPstnCallCommonMessage getPstnCommonMessage() {
		return pstnCommonMessage;
	}

	public void setPstnCommonMessage(DtPstnCallCommonMessage pstnCommonMessage) {
		this.pstnCommonMessage = pstnCommonMessage;
	}

	public CallRecord getCallRecord() {
		return callRecord;
	}

	public ServerSelection getBestServerInfo() {
		for (RtcServerListManager.RtcServer server : RtcServerListManager.getInstance().bestServers.values()) {
			ServerSelection selection = new ServerSelection();
			selection.serverIp = server.serverIp;
			selection.pingAddress = server.detailInfo;
			selection.result = server.serverIp + " " + server.detailInfo;
			return selection;
		}
		return null;
	}

	public ServerSelection getSelectedBestServer() {
		return getBestServerInfo();
	}

	/** Where the audio of a connected call is kept for the quality report. */
	public String getConnectedPcmPath() {
		return DTApplication.getInstance().getCacheDir() + "/call_" + sessionId + ".pcm";
	}

	/** Milliseconds since the call connected, or -1 before that. */
	public long getCallDurationMs() {
		return connectTime > 0 ? System.currentTimeMillis() - connectTime : -1;
	}

	public int getCallDurationSec() {
		return connectTime > 0 ? (int) ((System.currentTimeMillis() - connectTime) / 1000) : 0;
	}

	public int getDurationInSeconds() {
		return getCallDurationSec();
	}

	public long getCallDuration() {
		return getCallDurationSec();
	}

	public String getDisplayTitle() {
		if (isPstnCall() || isInboundPstnCall()) {
			if (contactModel != null) {
				return contactModel.getContactNameForUI();
			}
			String number = isPstnCall() ? callingPhoneNumber : getCallerNumber();
			ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(number);
			if (contact != null) {
				return contact.getContactNameForUI();
			}
			return DtUtil.getFormatedPrivatePhoneNumber(number);
		}
		String id = getConversationUserId();
		DTContact contact = id == null ? null : ContactUtil.getContact(parse(id));
		return contact != null ? contact.getContactNameForUI() : id;
	}

	public String getDisplayName() {
		return getDisplayTitle();
	}

	/** The number under the name: the phone number of a phone call, empty otherwise. */
	public String getDisplayLabel() {
		if (isPstnCall()) {
			return DtUtil.getFormatedPrivatePhoneNumber(callingPhoneNumber);
		}
		return isInboundPstnCall() ? DtUtil.getFormatedPrivatePhoneNumber(getCallerNumber()) : "";
	}

	public String getHybridDisplayName() {
		if (isHybridCall() && incomingMessage.getMessageSenderInfo() != null) {
			return DtUtil.getFormatedPrivatePhoneNumber(incomingMessage.getMessageSenderInfo().getPhoneNumber());
		}
		return getDisplayTitle();
	}

	private static long parse(String id) {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			return 0;
		}
	}
}
