package me.core.app.im.ptt;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import me.core.app.im.cdn.DTContentUploader;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.log.TZLog;

/**
 * A push-to-talk voice session: records what the user says into a file for the voice message.
 * Listener events come on the main thread.
 */
public class DTPttSession {
	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis() / 1000);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long sessionId;
	private final long sessionOwnerId;
	private long streamId;
	private PttSessionListener listener;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;
	private long stopTime;
	private long cdnObjectId;

	public DTPttSession() {
		this(sNextId.getAndIncrement(), 0);
	}

	public DTPttSession(long sessionId, long sessionOwnerId) {
		this.sessionId = sessionId;
		this.sessionOwnerId = sessionOwnerId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public long getSessionOwnerId() {
		return sessionOwnerId;
	}

	public long getStreamId() {
		return streamId;
	}

	public void setListener(PttSessionListener listener) {
		this.listener = listener;
	}

	public void startRecordStreamToFile(String filePath) {
		this.filePath = filePath;
	}

	public void startSpeaking(String filePath) {
		this.filePath = filePath;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			TZLog.e("PushToTalk", "startSpeaking failed " + e);
			releaseRecorder();
			handler.post(() -> {
				if (listener != null) {
					listener.onPttSessionFailedToCreateSession();
				}
			});
			return;
		}
		startTime = System.currentTimeMillis();
		stopTime = 0;
		streamId = sNextId.getAndIncrement();
		handler.post(() -> {
			if (listener != null) {
				listener.onPttSessionRecordStart(sessionId, streamId);
				listener.onPttSesionRecordingDataArrived();
			}
		});
	}

	/** The recording is the voice object's content: the file goes to the object once the recorder has finished it. */
	public void startRecordStreamToCdn(long voiceObjectId) {
		TZLog.d("PushToTalk", "record stream of object " + voiceObjectId);
		cdnObjectId = voiceObjectId;
	}

	public void stopRecordStreamToCdn(long voiceObjectId) {
		TZLog.d("PushToTalk", "stop stream of object " + voiceObjectId);
	}

	/** Volume of the voice being recorded, 0 to 100. */
	public int getVolume() {
		try {
			return recorder == null ? 0 : recorder.getMaxAmplitude() * 100 / 32767;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Recorded time in milliseconds. */
	public int getRecordedDuration() {
		if (startTime == 0) {
			return 0;
		}
		return (int) ((stopTime != 0 ? stopTime : System.currentTimeMillis()) - startTime);
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		stopTime = System.currentTimeMillis();
		releaseRecorder();
		final int length = filePath == null ? 0 : (int) new File(filePath).length();
		if (cdnObjectId != 0) {
			uploadRecording(cdnObjectId);
			cdnObjectId = 0;
		}
		handler.post(() -> {
			if (listener != null) {
				listener.onPttSessionDataSaved(length);
			}
		});
	}

	/** Keeps the recorded file under the voice object on the content server (empty when the recorder wrote none). */
	private void uploadRecording(long objectId) {
		byte[] data = new byte[0];
		try (FileInputStream in = new FileInputStream(filePath)) {
			data = ToolsForImage.ReadStream(in);
		} catch (IOException e) {
			TZLog.e("PushToTalk", "read recording " + e);
		}
		new DTContentUploader(data, objectId).startUpload();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				TZLog.e("PushToTalk", "stop recorder " + e);
			}
			recorder.release();
			recorder = null;
		}
	}

	public void release() {
		stop();
		PttSessionListener closed = listener;
		listener = null;
		if (closed != null) {
			closed.onPttSessionClosed(this);
		}
	}
}
