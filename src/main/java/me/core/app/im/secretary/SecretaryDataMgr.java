package me.core.app.im.secretary;

import java.util.HashMap;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Secretary notes about deducted credits, made when a paid request is sent and kept under a key
 * until the server confirms it.
 */
public class SecretaryDataMgr {
	private static final SecretaryDataMgr sInstance = new SecretaryDataMgr();
	private final HashMap<String, DTMessage> pendingDeductedCredits = new HashMap<>();

	public static SecretaryDataMgr getInstance() {
		return sInstance;
	}

	public String getMapKeyForDeductedCreditsEnableVoicemail(String phoneNumber) {
		return "voicemail_" + phoneNumber;
	}

	public synchronized void putDeductedCredits(String key, DTMessage message) {
		pendingDeductedCredits.put(key, message);
	}

	public synchronized DTMessage removeDeductedCredits(String key) {
		return pendingDeductedCredits.remove(key);
	}
}
