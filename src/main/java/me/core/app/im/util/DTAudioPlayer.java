package me.core.app.im.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound resource.
 */
public class DTAudioPlayer {
    private final MediaPlayer player;

    public DTAudioPlayer(Context context, int rawId) {
        player = MediaPlayer.create(context, rawId);
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Plays from the start; fromCurrent keeps the current position instead. */
    public void start(boolean fromCurrent) {
        if (player != null) {
            if (!fromCurrent) {
                player.seekTo(0);
            }
            player.start();
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }
}
