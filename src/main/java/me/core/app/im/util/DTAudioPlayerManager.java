package me.core.app.im.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short raw sounds, one player per sound, so a sound can be stopped by its resource id.
 */
public class DTAudioPlayerManager {
    private static final DTAudioPlayerManager INSTANCE = new DTAudioPlayerManager();
    private final Map<Integer, MediaPlayer> players = new HashMap<>();

    public static DTAudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public void playSound(Context context, int rawId) {
        playSoundWithLooptimes(context, rawId, 1);
    }

    /** Plays the sound times times in a row. */
    public synchronized void playSoundWithLooptimes(Context context, final int rawId, final int times) {
        stop(rawId);
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        players.put(rawId, player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private int played = 1;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (played++ < times) {
                    mp.start();
                } else {
                    stop(rawId);
                }
            }
        });
        player.start();
    }

    public synchronized void stop(int rawId) {
        MediaPlayer player = players.remove(rawId);
        if (player != null) {
            player.release();
        }
    }

    public synchronized void stopAll() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }
}
