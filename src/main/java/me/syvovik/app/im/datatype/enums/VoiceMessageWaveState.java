package me.syvovik.app.im.datatype.enums;

/**
 * Playback state of a voice message's wave animation.
 */
public enum VoiceMessageWaveState {
	PLAY, PAUSE, MUTE, STOP
}
