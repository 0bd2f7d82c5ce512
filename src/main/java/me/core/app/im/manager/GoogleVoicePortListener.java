package me.core.app.im.manager;

/** Told how the steps of moving a Google Voice number into the app went. */
public interface GoogleVoicePortListener {
	void onCheckGoogleVoiceNumber(boolean transferable);

	void onPortGoogleVoiceNumber(boolean success);

	void onCancelPortGoogleVoiceNumber(boolean canceled);
}
