package me.core.app.im.call;

import android.os.Handler;
import android.os.Looper;

import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.message.DTPostCallRecordEndNotifyMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The call test after a PSTN call: the gateway of the last call records what the user says and
 * plays it back, so the user can judge the line. Each request is answered by the gateway with the
 * message type one above the request's.
 */
public class PSTNCallPostCall extends PSTNCallBase {
	private static final String TAG = "PSTNPostCall";
	private static final int MSG_RERECORD_REQUEST = 579;
	private static final int MSG_STOP_RECORD_REQUEST = 582;
	private static final int MSG_PLAY_REQUEST = 585;
	private static final int MSG_END_REQUEST = 588;

	public interface PlaybackListener {
		void onRecordBeginNotify();

		void onRecordEndNotify();

		void onPlayBegin();

		void onPlayTimeChanged(int ms);

		void onPlayStop();
	}

	private final CallSessionInfo sessionInfo;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlaybackListener playbackListener;
	private PstnCallStateListener callListener;
	private long recordBeginTime;
	private int recordDuration;
	private long playBeginTime;
	private final Runnable playTick = new Runnable() {
		@Override
		public void run() {
			int ms = (int) (System.currentTimeMillis() - playBeginTime);
			if (ms >= recordDuration) {
				if (playbackListener != null) {
					playbackListener.onPlayStop();
				}
				return;
			}
			if (playbackListener != null) {
				playbackListener.onPlayTimeChanged(ms);
			}
			handler.postDelayed(this, 100);
		}
	};

	public PSTNCallPostCall(ContactListItemModel contact, String label, CallSessionInfo sessionInfo) {
		super(contact, label);
		this.sessionInfo = sessionInfo;
		setCallType(PSTNCallType.POST_CALL);
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	public void setCallListener(PstnCallStateListener callListener) {
		this.callListener = callListener;
	}

	public PstnCallQualityReport getFeedbackInfo() {
		return sessionInfo.getCallback();
	}

	/** Length of the recording in milliseconds (at least 1). */
	public int getRecordDuration() {
		return Math.max(recordDuration, 1);
	}

	@Override
	public DTPstnCallRequestCmd createRequestCmd() {
		DTPstnCallRequestCmd cmd = new DTPstnCallRequestCmd();
		cmd.setCommandCookie(callId);
		cmd.callerId = DtAppInfo.getInstance().getUserIdLong();
		cmd.callType = 3;
		cmd.targetPhoneNumber = phoneNumberInfo;
		return cmd;
	}

	/** Goes straight to the gateway of the last call. */
	@Override
	public boolean startCall() {
		if (sessionInfo == null || sessionInfo.getPgsInfo() == null) {
			return false;
		}
		transactionId = TpClient.getInstance().allocMessageId();
		currentPgs = sessionInfo.getPgsInfo();
		TpClient.getInstance().sendMessage(createRequestMessage(currentPgs));
		setState(PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);
		return true;
	}

	@Override
	public void onRequestResponseMessage(DtPstnCallRequestResponseMessage msg) {
		TZLog.i(TAG, "onRequestResponseMessage errorCode=" + msg.getErrorCode());
		if (msg.getErrorCode() == 0) {
			setState(PSTNCallState.PSTN_CALL_GET_RESULT);
		} else {
			onCallStep(3);
		}
	}

	private void send(int msgType) {
		DTPostCallMessage msg = new DTPostCallMessage();
		msg.setMsgType(msgType);
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
		msg.setConversationUserId(currentPgs.agentId);
		msg.setGroupChat(false);
		msg.setTransactionId(transactionId);
		TpClient.getInstance().sendMessage(msg);
	}

	public void handleRecordBeginNotify(DTPostCallMessage msg) {
		recordBeginTime = System.currentTimeMillis();
		if (playbackListener != null) {
			playbackListener.onRecordBeginNotify();
		}
	}

	public void handleRecordEndNotify(DTPostCallRecordEndNotifyMessage msg) {
		if (recordBeginTime > 0) {
			recordDuration = (int) (System.currentTimeMillis() - recordBeginTime);
		}
		if (playbackListener != null) {
			playbackListener.onRecordEndNotify();
		}
	}

	public void handleReRecordRequestAck(DTPostCallMessage msg) {
		handleRecordBeginNotify(msg);
	}

	public void handlePlayRequestAck(DTPostCallMessage msg) {
		handler.removeCallbacks(playTick);
		playBeginTime = System.currentTimeMillis();
		if (playbackListener != null) {
			playbackListener.onPlayBegin();
		}
		handler.post(playTick);
	}

	public void reRecord() {
		handler.removeCallbacks(playTick);
		send(MSG_RERECORD_REQUEST);
	}

	public void stopRecord() {
		send(MSG_STOP_RECORD_REQUEST);
	}

	public void playRecord() {
		send(MSG_PLAY_REQUEST);
	}

	public void end() {
		handler.removeCallbacks(playTick);
		if (currentPgs != null) {
			send(MSG_END_REQUEST);
		}
		cleanUpCall(0);
	}

	@Override
	public void onCallStep(int step) {
		cleanUpCall(step);
	}

	@Override
	public void cleanUpCall(int reason) {
		super.cleanUpCall(reason);
		setState(PSTNCallState.PSTN_CALL_END);
		if (callListener != null) {
			callListener.onCallStateChanged(reason);
			callListener = null;
		}
	}
}
