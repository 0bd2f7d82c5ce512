/*
 * Runs one MP3 recording to outputPath. start() deletes and recreates the file and starts an
 * Mp3Encoder on it. stop() hands the duration, path and user id to that encoder and stops it. A
 * file that cannot be created is only logged, while an IOException from starting the encoder is
 * posted as a failure event with code 1.
 */
package app.sms.recorder;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.SMSAudioRecorderFailedEvent;
import me.core.app.im.mp3recorder.PCMFormat;
import me.syvovik.app.im.log.TZLog;

public class SmsAudioRecordTask {

    public boolean stopRequested = false;
    public static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    public static int mp3Quality = 80;
    public static String logTag = "ChatSMSAudioRecorder";
    public Mp3Encoder encoder = null;
    public String outputPath;
    public String userId;
    public int duration;

    public SmsAudioRecordTask(String outputPath, String userId) {
        this.outputPath = outputPath;
        this.userId = userId;
    }

    public final void startEncoding() {
        File outfile = new File(outputPath);
        if (outfile.exists()) {
            outfile.delete();
        }

        try {
            outfile.createNewFile();
        } catch (IOException e) {
            TZLog.i(logTag, "RecordAsyncTask...Failed to create " + outputPath);
            return;
        }

        // A previous encoder reference is replaced without being stopped.
        if (encoder != null) {
            encoder = null;
        }
        encoder = new Mp3Encoder(outfile);
        try {
            encoder.start();
        } catch (IOException e) {
            EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(1));
            return;
        }

    }

    public final void finishEncoding() {
        if (encoder != null) {
            // outputPath goes in the second argument; duration is whatever setDuration stored
            // last, or 0 if it was never called.
            encoder.setRecordInfo(duration, outputPath, userId);
            encoder.stop();
            TZLog.d(logTag, "stopRecordMp3");


        }
    }

    public void setDuration(int duration) {
        this.duration = duration;

    }

    public void start() {
        startEncoding();

    }

    public void stop() {
        stopRequested = false;
        finishEncoding();

    }
}
