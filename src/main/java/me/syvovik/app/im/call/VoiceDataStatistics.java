package me.syvovik.app.im.call;

/** Voice traces of a call filled by the native core. */
public class VoiceDataStatistics {
	public String senderVoicetrace;
	public String recvVoiceTrace;

	public String getSenderVoicetrace() {
		return senderVoicetrace;
	}

	public String getRecvVoiceTrace() {
		return recvVoiceTrace;
	}
}
