package me.syvovik.app.im.datatype.message;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;

/**
 * Push-to-talk voice message. voiceMessageState: 0 waiting, 1 receiving, 2 data ready.
 */
public class DtVoiceMessage extends DTMessage {
	private long sessionId;
	private long streamId;
	private long voiceObjectId;
	private String voiceFilePath;
	private int duration;
	private int voiceMessageState;
	private int remainPlayingTime;
	private boolean isForwarded;
	private transient VoiceMessageWaveState voiceMessageWaveState;

	public long getSessionId() { return sessionId; }
	public void setSessionId(long sessionId) { this.sessionId = sessionId; }
	public long getStreamId() { return streamId; }
	public void setStreamId(long streamId) { this.streamId = streamId; }
	public long getVoiceObjectId() { return voiceObjectId; }
	public void setVoiceObjectId(long voiceObjectId) { this.voiceObjectId = voiceObjectId; }
	public String getVoiceFilePath() { return voiceFilePath; }
	public void setVoiceFilePath(String voiceFilePath) { this.voiceFilePath = voiceFilePath; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getVoiceMessageState() { return voiceMessageState; }
	public void setVoiceMessageState(int voiceMessageState) { this.voiceMessageState = voiceMessageState; }
	public boolean isVoiceMessageDataReady() { return voiceMessageState == 2; }
	public int getRemainPlayingTime() { return remainPlayingTime; }
	public void setRemainPlayingTime(int remainPlayingTime) { this.remainPlayingTime = remainPlayingTime; }
	public boolean getIsForwarded() { return isForwarded; }
	public VoiceMessageWaveState getVoiceMessageWaveState() { return voiceMessageWaveState; }
	public void setVoiceMessageWaveState(VoiceMessageWaveState state) { voiceMessageWaveState = state; }

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("sessionId", sessionId);
		json.put("voiceObjectId", voiceObjectId);
		json.put("voiceFilePath", voiceFilePath);
		json.put("duration", duration);
		json.put("voiceMessageState", voiceMessageState);
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		sessionId = json.optLong("sessionId");
		voiceObjectId = json.optLong("voiceObjectId");
		voiceFilePath = json.optString("voiceFilePath");
		duration = json.optInt("duration");
		voiceMessageState = json.optInt("voiceMessageState");
	}
}
