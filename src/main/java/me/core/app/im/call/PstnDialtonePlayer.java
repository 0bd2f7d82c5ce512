/*
 * Plays a dialtone through a VoicePlayer that lives on its own background thread. The constructor
 * starts the thread and posts player creation to it. If no file exists at filePath, the raw
 * resource resId is first copied there. play, stop and release only post tasks to that thread, so
 * the player is touched only there. Each task does nothing if the player could not be built.
 * release frees the player and then quits the thread from inside its own task.
 */
package me.core.app.im.call;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.media.VoicePlayer;

import org.apache.commons.lang.exception.ExceptionUtils;

public final class PstnDialtonePlayer {
    public DTBackgroundThread thread;
    public VoicePlayer player;
    public String filePath;
    public int resId;
    public int playMode;

    public PstnDialtonePlayer(String filePath, int resId, int playMode) {
        this.filePath = filePath;
        this.resId = resId;
        this.playMode = playMode;
        this.thread = new DTBackgroundThread("PSTNCallDialtonePlayerThread");
        this.thread.start();
        this.thread.post(new Runnable() {

            @Override
            public void run() {
                PstnDialtonePlayer.this.createPlayer();
            }
        });
    }

    /**
     * Runs on the background thread. An exception from extraction or from building the VoicePlayer
     * is swallowed, which leaves player null, so later play, stop and release tasks skip it.
     */
    public final void createPlayer() {
        try {
            // Extraction runs only when the file is missing; an existing file is reused without
            // checking its contents.
            if (!new File(this.filePath).exists()) {
                extractDialtoneResource();
            }
            TZLog.d("PSTNCallDialtonePlayer", "Pstn call ringtone player filePath = " + this.filePath);
            this.player = new VoicePlayer(8, this.filePath, this.playMode);
        } catch (Exception e) {
        }
    }

    /**
     * This streams the raw resource to filePath in 1024-byte chunks. Failures are logged and the
     * partial file is removed.
     */
    public final void extractDialtoneResource() {
        TZLog.d("PSTNCallDialtonePlayer", "Begin extractDialtoneRes");
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(DTApplication.getInstance().getResources().openRawResource(this.resId));
            TZLog.d("PSTNCallDialtonePlayer", "extractDialtone filePath = " + this.filePath);
            outputStream = new BufferedOutputStream(new FileOutputStream(this.filePath));
            byte[] buffer = new byte[1024];
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }
            TZLog.i("PSTNCallDialtonePlayer", "extractDialtoneRes read end of file");
            // The streams are closed here only on success; on failure the catch block closes them.
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            TZLog.e("PSTNCallDialtonePlayer", "extractDialtoneRes exception = " + ExceptionUtils.getStackTrace(e));
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            // Removing the partly written file stops a later existence check from taking a
            // truncated copy for a complete one.
            new File(this.filePath).delete();
        }
        TZLog.d("PSTNCallDialtonePlayer", "End extractDialtoneRes");
    }

    /**
     * Null-tolerant close that swallows errors, so a failure closing one stream cannot skip
     * closing the other.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public void release() {
        this.thread.post(new Runnable() {

            @Override
            public void run() {
                VoicePlayer player = PstnDialtonePlayer.this.player;
                if (player != null) {
                    player.release();
                }
                // Quitting happens inside the same task as the release, after the player has been
                // freed.
                PstnDialtonePlayer.this.thread.quit();
            }
        });
    }

    public void play() {
        this.thread.post(new Runnable() {

            @Override
            public void run() {
                VoicePlayer player = PstnDialtonePlayer.this.player;
                if (player != null) {
                    player.play();
                }
            }
        });
    }

    public void stop() {
        this.thread.post(new Runnable() {

            @Override
            public void run() {
                VoicePlayer player = PstnDialtonePlayer.this.player;
                if (player != null) {
                    player.stop();
                }
            }
        });
    }
}
