package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;

/**
 * Plays the app's short sounds.
 */
public class SoundManager {
    private static final SoundManager INSTANCE = new SoundManager();

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void play(int rawId) {
        DTAudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), rawId);
    }
}
