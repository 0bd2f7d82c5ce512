/*
 * Callbacks through which DtPttSender reports recording progress, the outcome of a clip and
 * session closure to its owner.
 */
package me.core.app.im.ptt;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

public interface PttSenderListener {

	void onRecordingStarted();
	
	void onVolumeChanged(int i);
	
	void onSecondElapsed(int i);
	
	void onMaxDurationReached(DtPttSender dtPttSender);
	
	void onSenderStopped(DtPttSender dtPttSender);
	
	void onSenderCanceled(DtPttSender dtPttSender);
	
	void onVoiceMessageReady(DtVoiceMessage voiceMessage);
	
	void onSessionClosed(DTPttSession pttSession);
	
	void onSenderFailed(DtPttSender dtPttSender);
}
