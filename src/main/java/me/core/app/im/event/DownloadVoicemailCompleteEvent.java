package me.core.app.im.event;

import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;

public class DownloadVoicemailCompleteEvent {
	private DtSmsVoicemailMessage mVoicemailMsg;

	public DownloadVoicemailCompleteEvent(DtSmsVoicemailMessage voicemailMsg) {
		mVoicemailMsg = voicemailMsg;
	}

	public DtSmsVoicemailMessage getVoicemailMsg() {
		return mVoicemailMsg;
	}
}
