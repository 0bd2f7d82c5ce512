/*
 * Records one push-to-talk voice clip for a conversation and turns it into either a sent voice
 * message or a cancellation. startRecording asks ContentObjectManager for a content object and
 * starts a 200 ms tick timer and a 15 s start timeout. Once the object exists, onObjectCreated
 * starts recording to a local file. The session's record-start callback then streams to the CDN
 * under that object id, and the first recording data cancels the timeout and starts the duration
 * counter. Ticks report volume and elapsed seconds and mark when the minimum length is reached.
 * stopTalk ends the session and, depending on that mark, sends start and end messages or a cancel,
 * then drops the session, the timers and the callback registration.
 */
package me.core.app.im.ptt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import me.core.app.im.datatype.message.DTMessageFactory;
import me.core.app.im.manager.ContentObjectCallback;
import me.core.app.im.manager.ContentObjectManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.DTTimer;

import app.callhistory.db.DatabaseHelper;

public class DtPttSender implements PttSessionListener, DTTimer.TimerListener, ContentObjectCallback {

    public long conversationId;
    public boolean isGroupChat;
    public DTPttSession session;
    public PttSenderListener listener;
    public DTTimer tickTimer;
    public DTTimer timeoutTimer;
    public long sessionId;
    public long streamId;
    public boolean recordingStarted = false;
    /**
     * Milliseconds counted by the tick timer while recording; stopTalk replaces it with the
     * counter's measured duration before sending.
     */
    public long durationMs = 0L;
    /**
     * Set once the session's recorded duration reaches minRecordMs; stopTalk uses it to decide
     * whether the clip is sent or cancelled.
     */
    public boolean durationReached = false;
    public BatchTimer durationCounter;
    public String filePath;
    public DtVoiceMessage voiceMessage;
    public long voiceObjectId;
	/**
	 * Maps a file path to the number of retainPath calls for it minus releasePath calls; created
	 * on the first retain.
	 */
	public HashMap pathRefCounts;
	/**
	 * Set by every failure path so that stopTalk does not also report onSenderCanceled.
	 */
	public boolean failed = false;
	public int minRecordMs = 2000;
	
    public DtPttSender(long conversationId, boolean isGroupChat, DTPttSession session) {
		
    	this.conversationId = conversationId;
    	this.isGroupChat = isGroupChat;
    	this.session = session;
    	// Registers this sender as the session's listener; stopTalk clears this registration.
    	this.session.setListener(this);
    	durationCounter = new BatchTimer();
    	
	}

	@Override
	public void onObjectCreated(long objectId) {
    	TZLog.i("PushToTalk", "onContentObjectCreate objectId: " + objectId);
		// An id of 0 means no object was created, so the attempt fails at once instead of waiting
		// for the timeout.
		if (objectId == 0) {
			TZLog.e("PushToTalk", "onContentObjectCreate object id is 0");
			cancelTimeoutTimer();
			failed = true;
			if(listener != null) {
		        listener.onSenderFailed(this);
		    }
		    return;
		}
		
		this.voiceObjectId = objectId;
		
		if(session == null) {
			TZLog.e("PushToTalk", "onConntentObjectCreate pttSession is null");
			return;
		}
		
		// Uses the filePath built in startRecording, so startRecording must run first.
		this.session.startRecordStreamToFile(filePath);
		this.session.startSpeaking(filePath);
	}

	public final void cancelTimeoutTimer() {

    	if(timeoutTimer != null) {
    		timeoutTimer.stop();
    		timeoutTimer = null;
    	}
		
	}
	
	public void retainPath(String filePath) {

    	if(filePath == null) {
    		return;
    	}
    	
		if(pathRefCounts == null) {
			pathRefCounts = new HashMap();
		}
		
		Integer count = (Integer) pathRefCounts.get(filePath);
		
		// The first retain stores 1 and later ones add 1, so two calls leave a count of 2.
		if(count == null) {
			pathRefCounts.put(filePath, 1);
			return;
		}
		
		count = count + 1;
		
		pathRefCounts.put(filePath, count);
		
	}
	
    public final void stopTickTimer() {
    	if(tickTimer != null) {
    		tickTimer.stop();
    		tickTimer = null;
    	}
	}

	public int getPathCount() {
		
		// Counts distinct paths, not the total number of retains.
		if(pathRefCounts != null) {
			return pathRefCounts.size();
		}
		
		return 0;
	}

	public String getFirstPath() {
		
		// Requires that retainPath has already created the map; HashMap order is unspecified, so
		// the returned key is whichever one iteration yields first.
		Set keys = pathRefCounts.keySet();
		Iterator iterator = keys.iterator();
		if(iterator.hasNext()) {
			return (String) iterator.next();
		}
		return null;
	}

	public long getConversationId() {
		return conversationId;
	}

	public DtVoiceMessage getVoiceMessage() {
		return voiceMessage;
	}

	/** True once stopTalk has sent the recording as a voice message (state 2). */
	public boolean getRecordingResult() {
		return voiceMessage != null && voiceMessage.getVoiceMessageState() == 2;
	}

	public boolean isDurationReached() {
		return durationReached;
	}

	public void releasePath(String filePath) {
		
		if(filePath == null) {
    		return;
    	}
    	
		if(pathRefCounts == null) {
			return;
		}
		
		Integer count = (Integer) pathRefCounts.get(filePath);
		
		if(count == null) {
			return;
		}
		
		count = count - 1;
		
		// A count of 2 becomes 1 and is stored; a count of 1 becomes 0 and the path is removed,
		// which lowers getPathCount.
		if(count <= 0) {
			pathRefCounts.remove(filePath);
			return;
		}
		
		pathRefCounts.put(filePath, count);
		
	}

	public final void _sendVoiceCancel() {
		
		// Reads ids from the session and the message id from voiceMessage, so both must be
		// non-null here.
		DtVoiceCancelMessage voiceCancelMsg = (DtVoiceCancelMessage) DTMessageFactory.createMessage(278, conversationId, isGroupChat);
		voiceCancelMsg.setSessionId(session.getSessionId());
		voiceCancelMsg.setStreamId(session.getStreamId());
		voiceCancelMsg.setVoiceMessageId(Long.valueOf(voiceMessage.getMsgId()));
		TpClient.getInstance().sendMessage(voiceCancelMsg);
		TZLog.i("PushToTalk", String.format("send voice cancel message sessoinId(%d) voeMsgId(%d)", voiceCancelMsg.getSessionId(), voiceCancelMsg.getVoiceMessageId()));
		
	}

	public final void _sendVoiceEnd() {

		DtVoiceEndMessage endMsg = (DtVoiceEndMessage) DTMessageFactory.createMessage(279, conversationId, isGroupChat);
		endMsg.setVoiceMessageId(Long.valueOf(voiceMessage.getMsgId()));
		// Sends the clamped durationMs that stopTalk computed.
		endMsg.setVoiceDuration((int)durationMs);
		TpClient.getInstance().sendMessage(endMsg);
		TZLog.i("PushToTalk", String.format("send voice end message duration(%d) voeMsgId(%d)", endMsg.getDuration(), endMsg.getVoiceMessageId()));
		
	}

	public final void _sendVoiceStart(long sessionId, long streamId) {
		// A zero object id is only logged; the message is still built and sent with it.
		if (voiceObjectId == 0) {
			TZLog.e("PushToTalk", "onPttSessionRecordStart object is 0");
		}
		
		TZLog.i("PushToTalk", String.format("onPttSessionRecordStart sessionId(%d) streamId(%d)", sessionId, streamId));
		
		// create the voice message to send in the conversation
		voiceMessage = (DtVoiceMessage) DTMessageFactory.createMessage(9, conversationId, isGroupChat);
		voiceMessage.setSessionId(sessionId);
		voiceMessage.setStreamId(streamId);
		voiceMessage.setVoiceObjectId(voiceObjectId);
		voiceMessage.setVoiceFilePath(filePath);
		TpClient.getInstance().sendMessage(voiceMessage);
	}

	public void setCallback(PttSenderListener listener) {
		this.listener = listener;
		return;
	}

	public void setMinRecordMs(int minRecordMs) {
		this.minRecordMs = minRecordMs;
	}

	@Override
	public void onPttSesionRecordingDataArrived() {
		TZLog.d("PushToTalk", "onPttSesionRecordingDataArrived");
		// The first audio data shows that recording works, so the start timeout is no longer
		// needed; durationCounter times the clip from this point.
		cancelTimeoutTimer();
		if(listener != null) {
			listener.onRecordingStarted();
		}
		recordingStarted = true;
		durationCounter.start();
		return;
	}
	
	@Override
	public void onPttSessionClosed(DTPttSession pttSession) {
		if(listener != null) {
			listener.onSessionClosed(pttSession);
		}
		// Resetting to -1 makes stopTalk skip creating and sending the voice message.
		sessionId = -1L;
		streamId = -1L;
		return;
	}
	
	@Override
	public void onPttSessionDataSaved(int length) {}
	
	@Override
	public void onPttSessionFailedToCreateSession() {
		// Handled like the start timeout: mark the sender failed and notify the listener.
		cancelTimeoutTimer();
		failed = true;
		if(listener != null) {
			listener.onSenderFailed(this);
		}
		
		sessionId = -1L;
		streamId = -1L;
		return;
	}
	
	@Override
	public void onPttSessionFailedToJoinSession() {

	}
	
	@Override
	public void onPttSessionRecordStart(long sessionId, long streamId) {
		TZLog.i("PushToTalk", "onPttSessionRecordStart sessionId = " + sessionId + " streamId = " + streamId);
		
		this.sessionId = sessionId;
		this.streamId = streamId;

		// Streams under the content object id stored in onObjectCreated.
		session.startRecordStreamToCdn(voiceObjectId);
	}
	
	@Override
	public void onTimer(DTTimer timer) {
		// One listener serves both timers, so the timer instance chooses the branch.
		if(timer.equals(tickTimer)) {

			if(recordingStarted) {
				int volume = session.getVolume();
				if(listener != null) {
					listener.onVolumeChanged(volume);
				}
				
				long lastSecond = durationMs;
				durationMs += 200L;
				// Fires when durationMs crosses a whole second: going from 800 to 1000 gives 0 + 1
				// == 1 and reports second 1, while going from 1000 to 1200 gives 2 != 1 and
				// reports nothing.
				if(((int)(lastSecond)) / 1000 + 1 == durationMs / 1000L && listener != null) {
					listener.onSecondElapsed((int) (durationMs / 1000L));
				}
				
				// At 300000 ms the ticks stop and the listener is told; stopping the recording is
				// left to the listener.
				if(durationMs >= 300000L) {
					TZLog.i("PushToTalk", String.format("Voice reach the maximum duration"));
					stopTickTimer();
					if(listener != null) {
						listener.onMaxDurationReached(this);
					}
				}

				// Once the minimum is reached, the session is not polled again.
				if(durationReached) {
					return;
				}
				
				int recordedDuration = 0;
				if(session != null) {
					recordedDuration = session.getRecordedDuration();
				} else {
					TZLog.e("PushToTalk", "DTPttSender mPttSession is null");
				}
				
				// With the default minRecordMs of 2000, a clip with under 2 s of recorded audio is
				// cancelled when it stops.
				if(recordedDuration >= minRecordMs) {
					TZLog.i("PushToTalk", String.format("recorded duration(%d) > %d ms", recordedDuration, minRecordMs));
					durationReached = true;
				}

			}
			
			return;
		}
		
		// The one-shot timeout fired because no recording data arrived within 15 s of
		// startRecording.
		if(timer.equals(timeoutTimer)) {
			TZLog.d("PushToTalk", String.format("recording start timeout"));
			failed = true;
			if(listener != null) {
				listener.onSenderFailed(this);
			}
			cancelTimeoutTimer();
			return;
		}
		
		return;
	}
	
	public void startRecording() {

		// The path is the conversation's download folder plus the current time and a temporary
		// suffix.
		filePath = ToolsForAll.GetDownloadPathOfMessage(String.valueOf(conversationId)) + ToolsForTime.getCurrentTimeAsString() + "-voe-msg.tmp";
		
		TZLog.d("PushToTalk", String.format("Start record file name(%s)", filePath));
		
		// The object request completes in onObjectCreated, which is what starts the session
		// recording.
		registerPttListener();
		
		// Repeats every 200 ms; onTimer adds exactly this step to durationMs.
		tickTimer = new DTTimer(200L, true, this);
		tickTimer.start();
		
		timeoutTimer = new DTTimer(15000L, false, this);
		timeoutTimer.start();
	}
	
	public final void registerPttListener() {
		ContentObjectManager.getInstance().createContentObject(this);	
	}

	public void stopTalk(boolean needCancel) {
		TZLog.i("PushToTalk", "stop talk");
		// CDN streaming is stopped only if a content object was created.
		if (voiceObjectId != 0) {
			session.stopRecordStreamToCdn(voiceObjectId);
		}
		session.stop();
		
		recordingStarted = false;
		int recorded = session.getRecordedDuration();
		TZLog.i("PushToTalk", String.format("Recorded duration %d", recorded));
		
		// Cancels when the minimum length was never reached or when the caller asks; a cancel
		// message is sent only if a voice message exists.
		if(!durationReached || needCancel) {
			if(voiceMessage != null) {
				_sendVoiceCancel();
			}
			
			// Explicit cancels and failed senders have already reported their outcome, so
			// onSenderCanceled is only for clips that were too short.
			if(listener != null && !failed && !needCancel) {
				listener.onSenderCanceled(this);
			}
			
		} else {
			
			// Example: if the counter reports 0 and the session recorded 640 ms, durationMs takes
			// 640 and is then raised to 1000 by the floor below.
			durationMs = durationCounter.getDuration();
			if(durationMs < recorded) {
				TZLog.e("PushToTalk", String.format("voice msg duration(%d) is less than recorded duration(%d)", durationMs, recorded));
				if(durationMs == 0) {
					durationMs = recorded;
				}
			}
			
			if(durationMs < 1000L) {
				durationMs = 1000L;
			}
			
			if(durationMs > 300000L){
				durationMs = 300000L;
			}
			
			// The ids are -1 after the session closed or failed; in that case no voice message is
			// created and the steps below are skipped.
			if(sessionId != -1L && streamId != -1L) {
				_sendVoiceStart(sessionId, streamId);
			}
			
			if(listener != null && voiceMessage != null) {
				listener.onVoiceMessageReady(voiceMessage);
			}
			
			if(voiceMessage != null) {
				// Duration, path and state are set before the database update so that the stored
				// message has the final values.
				voiceMessage.setDuration((int) durationMs);
				voiceMessage.setVoiceFilePath(filePath);
				voiceMessage.setVoiceMessageState(2);
				
				DatabaseHelper.getInstance().updateVoiceMessage(voiceMessage);
				
				_sendVoiceEnd();
			}
		}
		
		// The session is detached only after all sending, because the cancel path reads its ids;
		// the sender holds no session afterwards.
		session.setListener(null);
		session = null;
		
		stopTickTimer();
		
		if(listener != null) {
			listener.onSenderStopped(this);
		}

		cancelTimeoutTimer();
		
		ContentObjectManager.getInstance().removeCallback(this);

		sessionId = -1L;
		streamId = -1L;
	}

}
