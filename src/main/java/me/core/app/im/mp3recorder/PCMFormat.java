package me.core.app.im.mp3recorder;

public enum PCMFormat {
	PCM_16BIT
}
