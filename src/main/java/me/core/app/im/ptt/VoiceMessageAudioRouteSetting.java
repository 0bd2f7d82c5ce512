package me.core.app.im.ptt;

import android.content.Context;

import me.core.app.im.manager.DTApplication;

/** Whether voice messages play through the speaker or the earpiece; kept across restarts. */
public class VoiceMessageAudioRouteSetting {
	private static final VoiceMessageAudioRouteSetting INSTANCE = new VoiceMessageAudioRouteSetting();
	private static final String PREFS = "voice_message_audio_route";

	public enum VoiceMessageAudioRoute {
		SPEAKER, EARPHONE
	}

	private VoiceMessageAudioRoute route;

	public static VoiceMessageAudioRouteSetting getInstance() {
		return INSTANCE;
	}

	public synchronized VoiceMessageAudioRoute getAudioRoute() {
		if (route == null) {
			String name = DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.getString("route", VoiceMessageAudioRoute.SPEAKER.name());
			route = VoiceMessageAudioRoute.valueOf(name);
		}
		return route;
	}

	public synchronized void setAudioRoute(VoiceMessageAudioRoute newRoute) {
		route = newRoute;
		DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("route", newRoute.name()).apply();
	}

	public VoiceMessageAudioRoute getRoute() {
		return getAudioRoute();
	}

	public void setRoute(VoiceMessageAudioRoute newRoute) {
		setAudioRoute(newRoute);
	}
}
