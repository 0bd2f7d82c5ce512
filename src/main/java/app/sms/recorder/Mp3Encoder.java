package app.sms.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import me.elrania.app.im.mp3recorder.LameUtil;

/**
 * Records 16-bit mono PCM from the microphone and hands it to a DataEncodeThread, which encodes
 * it into the file. stop ends the recording; the encoder then flushes and reports completion.
 */
public class Mp3Encoder {
    private static final int SAMPLE_RATE = 44100;
    private static final int FRAME_COUNT = 160;
    private static final int BITRATE = 32;
    private static final int QUALITY = 7;

    private final File file;
    private DataEncodeThread encodeThread;
    private volatile boolean recording;

    public Mp3Encoder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int samples = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
        if (samples <= 0) {
            throw new IOException("no audio input");
        }
        // Whole frames, so each position notification covers complete ones.
        final int bufferSize = (samples + FRAME_COUNT - 1) / FRAME_COUNT * FRAME_COUNT;
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("audio input not ready");
        }
        LameUtil.init(SAMPLE_RATE, 1, SAMPLE_RATE, BITRATE, QUALITY);
        final DataEncodeThread encoder = new DataEncodeThread(file, bufferSize);
        encoder.start();
        record.setRecordPositionUpdateListener(encoder, encoder.getHandler());
        record.setPositionNotificationPeriod(FRAME_COUNT);
        record.startRecording();
        encodeThread = encoder;
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize];
                while (recording) {
                    int read = record.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        encoder.queueBuffer(buffer, read);
                    }
                }
                record.stop();
                record.release();
                // Message 1 makes the encoder drain, flush and report.
                encoder.getHandler().sendEmptyMessage(1);
            }
        }).start();
    }

    public void setRecordInfo(int seconds, String conversationId, String userId) {
        if (encodeThread != null) {
            encodeThread.setRecordInfo(seconds, conversationId, userId);
        }
    }

    public void stop() {
        recording = false;
    }
}
