/*
 * Callbacks a DTVoicePlayer listener receives as playback starts, pauses, stops or completes.
 */
package me.core.app.im.ptt;

public interface VoicePlayerListener {

    public void onPlayStart(DTVoicePlayer player);

    public void onPlayPause(DTVoicePlayer player);

    public void onPlayStop(DTVoicePlayer player);

    public void onPlayComplete(DTVoicePlayer player);
}
