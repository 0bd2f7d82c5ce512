package me.core.app.im.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.AppConnectionManager;

/** An upload of an existing object that the core refuses to start, while connected, is started again and completes. */
@RunWith(RobolectricTestRunner.class)
public class DTContentUploaderTest {

    @Test
    public void uploadWhoseStartFailsIsStartedAgainAndCompletes() {
        AppConnectionManager.getInstance().onConnected();
        List<String> outcome = new ArrayList<>();
        DTContentUploader uploader = new DTContentUploader(new byte[20 * 4096], 424242L);
        uploader.setUploaderListener(recordInto(outcome));
        uploader.startUpload();
        // The core answers the start with a failure.
        uploader.onStartUpload(1, 0, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(outcome.toString(), outcome.contains("complete"));
        assertFalse(outcome.toString(), outcome.contains("failed"));
    }

    @Test
    public void cancelledUploadIsNotStartedAgainByItsStallTimer() {
        AppConnectionManager.getInstance().onConnected();
        List<String> outcome = new ArrayList<>();
        DTContentUploader uploader = new DTContentUploader(new byte[20 * 4096], 434343L);
        uploader.setUploaderListener(recordInto(outcome));
        shadowOf(Looper.getMainLooper()).idle();
        uploader.startUpload();
        // The start is answered and the first blocks go out; then the caller cancels.
        shadowOf(Looper.getMainLooper()).runOneTask();
        uploader.cancelUpload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        assertTrue(outcome.toString(), outcome.isEmpty());
    }

    @Test
    public void pausedUploadWaitsForStartUploadAndThenCompletes() {
        AppConnectionManager.getInstance().onConnected();
        List<String> outcome = new ArrayList<>();
        DTContentUploader uploader = new DTContentUploader(new byte[20 * 4096], 454545L);
        uploader.setUploaderListener(recordInto(outcome));
        shadowOf(Looper.getMainLooper()).idle();
        uploader.startUpload();
        shadowOf(Looper.getMainLooper()).runOneTask();
        uploader.pauseUpload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(outcome.toString(), outcome.isEmpty());

        uploader.startUpload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[complete]", outcome.toString());
    }

    private static DTContentUploader.ContentUploaderListener recordInto(List<String> outcome) {
        return new DTContentUploader.ContentUploaderListener() {
            public void onObjectCreated(long objectId) {}
            public void onUploadStarted(long objectId, long uploadSize) {}
            public void onUploadComplete(long objectId) {
                outcome.add("complete");
            }
            public void onUploadFailed(long objectId) {
                outcome.add("failed");
            }
            public void onUploadConfirm(long objectId, long ackedSize) {}
        };
    }
}
