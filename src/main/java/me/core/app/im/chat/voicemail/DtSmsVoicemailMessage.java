package me.core.app.im.chat.voicemail;

import me.core.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * A voicemail left on a private number (message type 592): who called which number in which call
 * session, the recording, and where its playback stands. Duration and progress are in seconds.
 */
public class DtSmsVoicemailMessage extends DTMessage {
	public static final int MSG_TYPE = 592;

	private String callerNumber;
	private String privateNumber;
	private String callSessionId;
	private String url;
	private long recordingId;
	private RecordingModel recordingModel;
	private boolean fromUserWakeUp;
	private transient int progress;
	private transient VoiceMessageWaveState waveState = VoiceMessageWaveState.STOP;

	public DtSmsVoicemailMessage() {
		setMsgType(MSG_TYPE);
	}

	public String getCallerNumber() { return callerNumber; }
	public void setCallerNumber(String number) { callerNumber = number; }
	public String getPrivateNumber() { return privateNumber; }
	public void setPrivateNumber(String number) { privateNumber = number; }
	public String getCallSessionId() { return callSessionId; }
	public void setCallSessionId(String id) { callSessionId = id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public long getRecordingId() { return recordingId; }
	public void setRecordingId(long id) { recordingId = id; }
	public RecordingModel getRecordingModel() { return recordingModel; }
	public void setRecordingModel(RecordingModel model) { recordingModel = model; }
	public boolean isFromUserWakeUp() { return fromUserWakeUp; }
	public void setFromUserWakeUp(boolean fromUserWakeUp) { this.fromUserWakeUp = fromUserWakeUp; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public VoiceMessageWaveState getWaveState() { return waveState; }
	public void setWaveState(VoiceMessageWaveState state) { waveState = state; }

	public boolean isPlaying() {
		return waveState == VoiceMessageWaveState.PLAY || waveState == VoiceMessageWaveState.MUTE;
	}

	public int getDuration() {
		return recordingModel == null ? 0 : recordingModel.getDuration();
	}
}
