package me.core.app.im.util;

import android.content.Context;
import android.media.AudioManager;

import me.core.app.im.manager.DTApplication;

/**
 * The phone's audio routing: mode, speaker, headsets and stream volume.
 */
public class DTAudioUtility {
    private static boolean btConnected;

    private static AudioManager am() {
        return (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getAudioMode() {
        return am().getMode();
    }

    public static void setAudioMode(int mode) {
        am().setMode(mode);
    }

    public static boolean isSpeakerOpened() {
        return am().isSpeakerphoneOn();
    }

    public static void openSpeaker() {
        am().setSpeakerphoneOn(true);
    }

    public static void closeSpeaker() {
        am().setSpeakerphoneOn(false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWiredHeadsetOn() {
        return am().isWiredHeadsetOn();
    }

    /** Set by the headset receivers when a Bluetooth headset comes and goes. */
    public static void setIsBTConnected(boolean connected) {
        btConnected = connected;
    }

    public static boolean isBTHeadsetConnected01() {
        return btConnected;
    }

    public static void adjustStreamVolume(int stream, int direction, int flags) {
        am().adjustStreamVolume(stream, direction, flags);
    }
}
