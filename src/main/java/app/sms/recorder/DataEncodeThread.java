/*
 * Encodes queued 16-bit PCM chunks to MP3 through LameUtil, writes the output to one file and
 * reports the outcome on the EventBus. Callers copy audio into pendingBuffers with queueBuffer.
 * Each AudioRecord periodic notification encodes one chunk. run() starts a Looper whose
 * EncodeHandler, when sent message 1, drains the rest, then flushes and closes everything, while
 * message 2 quits without flushing. getHandler waits on readyLatch, so start() must come first.
 * hasError collects write failures across chunks and decides which final event flushAndRelease
 * posts.
 */
package app.sms.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import app.stats.GaTracker;
import me.core.app.im.event.SMSAudioRecoderStartRecordEvent;
import me.core.app.im.event.SMSAudioRecorderCompleteEncodeEvent;
import me.core.app.im.event.SMSAudioRecorderFailedEvent;
import me.elrania.app.im.mp3recorder.LameUtil;
import me.syvovik.app.im.log.TZLog;

public class DataEncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    public FileOutputStream outputStream;
    public EncodeHandler handler;
    public byte[] encodeBuffer;
    /**
     * Counted down once in run() after handler is assigned; getHandler waits on it so callers do
     * not read handler before the looper thread sets it.
     */
    public CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Set by a failed chunk write, flush write or close; flushAndRelease reads it to choose the
     * final event and then clears it.
     */
    public boolean hasError = false;
    public int durationSeconds = 0;
    public String conversationId = "";
    public String conUserId = "";
    /**
     * Copied PCM chunks, appended by queueBuffer and taken from the front by encodeNextBuffer; the
     * synchronized wrapper lets the recording side and the encoding side call add and remove from
     * different threads.
     */
    public List pendingBuffers = Collections.synchronizedList(new ArrayList());

    /**
     * The size arithmetic below gives, for bufferSize 4096, 4096*2*1.25+7200 = 17440 bytes, and
     * that one array is reused for every encode and for the final flush.
     */
    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {

        outputStream = new FileOutputStream(file);

        // Worst-case MP3 output size for the given input size
        encodeBuffer = new byte[(int) (bufferSize * 2 * 1.25 + 7200)];
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Encodes at most one queued chunk per notification; any backlog left when recording ends
        // is drained by message 1.
        encodeNextBuffer();
    }

    public void queueBuffer(short[] buffer, int readSize) {
        // readSize, not buffer.length, is what encodeNextBuffer passes as the sample count, so
        // only the filled part of the array is encoded.
        pendingBuffers.add(new PcmChunk(buffer, readSize));
    }

    @Override
    public void run() {
        // The looper and handler belong to this thread, so messages sent through getHandler() are
        // processed here in order; Looper.loop() blocks until a handler quits it.
        Looper.prepare();
        handler = new EncodeHandler(this);
        readyLatch.countDown();
        Looper.loop();
    }

    /**
     * Closes the encoder and stream without flushing, then posts a failure event with code 1
     * whether or not the close succeeded.
     */
    public void closeEncoder() {
        LameUtil.close();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(1));
    }

    public final void flushAndRelease() {
        EventBus.getDefault().post(new SMSAudioRecoderStartRecordEvent());

        // Trailing frames are written into encodeBuffer; a result of 0 or less writes nothing but
        // still reaches the cleanup below.
        final int flushResult = LameUtil.flush(encodeBuffer);
        {
            try {
                if (flushResult > 0) {
                    outputStream.write(encodeBuffer, 0, flushResult);
                }
            } catch (IOException e) {
                hasError = true;
                TZLog.i("DataEncodeThread", "flushAndRelease io exception:" + e.toString());
            } finally {
                // Runs whether or not the write failed: stream first, then encoder, then a result
                // event. A close failure posts a failure event here and, because hasError is then
                // true, another one below.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        hasError = true;
                        EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(0));
                    }
                }
                LameUtil.close();
                TZLog.i("DataEncodeThread", "flushAndRelease finally lame close");
                if (hasError) {
                    EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(0));
                    TZLog.i("DataEncodeThread", "flushAndRelease finally send failed event");
                } else {
                    // Reports the values last given to setRecordInfo, so that call has to happen
                    // before message 1 is handled.
                    GaTracker.getInstance().sendRoutedEvent("sms_audio_record", "sms_audio_record_duration", String.valueOf(durationSeconds), 0L);
                    EventBus.getDefault().post(new SMSAudioRecorderCompleteEncodeEvent(conversationId, durationSeconds, conUserId));
                    TZLog.i("DataEncodeThread", "flushAndRelease finally send complete event conUserId:" + conUserId);
                }

                hasError = false;
            }
        }


    }

    // Blocks until the looper thread has created its handler
    public Handler getHandler() {
        // On interrupt a failure event is posted and handler is returned as it stands, which is
        // null if run() has not assigned it yet.
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(0));
        }
        return handler;
    }

    /**
     * Returns the sample count of the chunk it encoded, or 0 when the queue is empty, which is
     * what ends the drain loop in EncodeHandler.
     */
    public final int encodeNextBuffer() {
        if (pendingBuffers.size() > 0) {
            final PcmChunk chunk = (PcmChunk) pendingBuffers.remove(0);
            short[] samples = chunk.getSamples();
            int sampleCount = chunk.getSampleCount();
            // The same mono samples are passed as both the left and the right channel.
            final int encodeSize = LameUtil.encode(samples, samples, sampleCount, encodeBuffer);
            TZLog.d("DataEncodeThread", "encode buffer encodesize:" + encodeSize);
            // A result of 0 or less writes nothing; a write failure sets hasError and posts a
            // failure event at once, and flushAndRelease later posts one more.
            if (encodeSize > 0) {
                try {
                    outputStream.write(encodeBuffer, 0, encodeSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    hasError = true;
                    EventBus.getDefault().post(new SMSAudioRecorderFailedEvent(0));
                }
            }
            return sampleCount;
        }
        return 0;
    }

    public void setRecordInfo(int second, String inConversationId, String userId) {
        durationSeconds = second;
        conversationId = inConversationId;
        conUserId = userId;
    }

    public static class EncodeHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep the encoder reachable; once it is
         * cleared, both messages return without doing anything.
         */
        public WeakReference encoderRef;

        public EncodeHandler(DataEncodeThread encoder) {
            encoderRef = new WeakReference(encoder);
        }

        //子线程接收
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the normal finish: encode every queued chunk, drop other pending
            // messages, flush and close, then quit the looper so run() returns.
            if (msg.what == 1) {
                DataEncodeThread encoder = (DataEncodeThread) encoderRef.get();
                if (encoder == null) {
                    return;
                }

                // The condition does all the work; looping stops at an empty queue, or at a chunk
                // whose sample count is 0 even if more chunks follow.
                do {

                } while (encoder.encodeNextBuffer() > 0);

                removeCallbacksAndMessages(null);
                encoder.flushAndRelease();
                getLooper().quit();
            } else if (msg.what == 2) {
                DataEncodeThread encoder = (DataEncodeThread) encoderRef.get();
                if (encoder == null) {
                    return;
                }

                removeCallbacksAndMessages(null);
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }

    public static class PcmChunk {
        public short[] samples;
        public int sampleCount;

        public PcmChunk(short[] samples, int sampleCount) {
            // clone() copies the array, so later writes to the caller's buffer do not change audio
            // already queued.
            this.samples = samples.clone();
            this.sampleCount = sampleCount;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getSampleCount() {
            return sampleCount;
        }
    }
}
