/*
 * Stores notification settings and the three chosen ringtones in the "local_more_settings"
 * preferences file, and copies them to and from the NotificationSettings singleton.
 * ReadLocalPropties and readProptiesForRingtone load stored values into the singleton.
 * SaveLocalProptiesForMore, SavePasswordWrongTimeInfo, savePushChoosed and saveRingtonePropties
 * write its current values back. Every writer stages puts on one static editor, and each apply
 * writes whatever that editor holds, including puts staged by another method. Stored key names do
 * not match the settings they carry, so a read and its matching write must keep using the same key
 * for each setting.
 */
package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;

public class SharedPreferenceUtilMoreSettings {
	private final static String tag = "SharedPreferenceUtilMore";

	/**
	 * Name of the preferences file behind localInfo; ToDeactive empties this whole file.
	 */
	public static final String SHAREPREFERENCE_LOCAL_SETTINGS = "local_more_settings";
	private static final String showMessagePreview = "showMesssagePreview";
	private static final String oneAlertNotification = "oneAlertNotification";
	private static final String oneAlertSound = "oneAlertSound";
	private static final String oneAlertInAppSound = "oneAlertInAppSound";
	private static final String groupAlertSound = "groupAlertSound";
	private static final String groupAlertNotification = "groupAlertNotification";
	private static final String groupAlertInAppSound = "groupAlertInAppSound";
	private static final String isWalkieTalkieMode = "walkieTalkieMode";
	private static final String Pushtype = "Pushtype";
	private static final String PushToken = "PushToken";
	private static final String PUSH_CHOOSED = "pushChoosed";
	private static final String incomingCallRingtone = "incomingCallRingtone";
	private static final String isRegeditSucceed = "isRegeditSucceed";
	private static final String localPassword = "localPassword";
	private static final String protection = "protection";
	private static final String passwordWrongTimes = "passwordWrongTimes";
	private static final String passwordWrongTimerRemainingTime = "passwordWrongTimerRemainingTime";
	private static final String test_config_enable_log = "test_config_enable_log";
	private static final String test_config_enable_uae = "test_config_enable_uae";

	/**
	 * Ringtone keys come in pairs. The ...Selected key holds a system ringtone position, or -1 for
	 * a custom sound, and the ...SelectedPath key holds the custom file path or an empty string.
	 */
	private static final String oneToOneRingtoneSelected = "oneToOneRingtoneSelected";
	private static final String oneToOneRingtoneSelectedPath = "oneToOneRingtoneSelectedPath";
	private static final String groupRingtoneSelected = "groupRingtoneSelected";
	private static final String groupRingtoneSelectedPath = "groupRingtoneSelectedPath";
	private static final String incomingCallRingtoneSelected = "incomingCallRingtoneSelected";
	private static final String incomingCallRingtoneSelectedPath = "incomingCallRingtoneSelectedPath";

	/**
	 * Read local properties from preference
	 */
	private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(
					SHAREPREFERENCE_LOCAL_SETTINGS);
	
	/**
	 * Single editor shared by every static writer here; puts accumulate on it until the next
	 * apply.
	 */
	private static final SharedPreferences.Editor editor = localInfo.edit();
   
	/**
	 * Loads each stored value into the NotificationSettings singleton, using the given default
	 * when a key is absent, as on first run or after ToDeactive. Keys map by role, not by name:
	 * showMessagePreview holds the shortcut flag, PushToken the ringtone name, Pushtype the
	 * ringtone path, localPassword the last sound key and passwordWrongTimes the volume.
	 */
	public static void ReadLocalPropties() {
		NotificationSettings.getInstance().setShortcutEnabled(
				localInfo.getBoolean(showMessagePreview, true));

		NotificationSettings.getInstance().setBannerEnabled(
				localInfo.getBoolean(oneAlertInAppSound, true));

		NotificationSettings.getInstance().setOngoingEnabled(
				localInfo.getBoolean(oneAlertNotification, true));

		NotificationSettings.getInstance().setSilentEnabled(
				localInfo.getBoolean(oneAlertSound, true));

		NotificationSettings.getInstance().setBadgeEnabled(
				localInfo.getBoolean(groupAlertInAppSound, false));

		NotificationSettings.getInstance().setScreenOnEnabled(
				localInfo.getBoolean(groupAlertNotification, true));

		NotificationSettings.getInstance().setLightEnabled(
				localInfo.getBoolean(groupAlertSound, true));

		NotificationSettings.getInstance().setPopupEnabled(
				localInfo.getBoolean(isWalkieTalkieMode, false));

		// A missing ringtone name or path comes back as the four-letter string "null", not a Java
		// null.
		NotificationSettings.getInstance().setRingtoneName(
				localInfo.getString(PushToken, "null"));

		NotificationSettings.getInstance().setRingtonePath(
				localInfo.getString(Pushtype, "null"));

		NotificationSettings.getInstance().setPreviewEnabled(
				localInfo.getBoolean(isRegeditSucceed, false));

		// The flash flag under PUSH_CHOOSED is written only by savePushChoosed;
		// SaveLocalProptiesForMore does not store it.
		NotificationSettings.getInstance().setFlashEnabled(
				localInfo.getBoolean(PUSH_CHOOSED, false));

		NotificationSettings.getInstance().setVibrateEnabled(
				localInfo.getBoolean(incomingCallRingtone, true));

		// Unlike the other strings, the last sound key defaults to a real null when absent.
		NotificationSettings.getInstance().setLastSoundKey(
				localInfo.getString(localPassword, null));

		NotificationSettings.getInstance().setHasUnreadMark(
				localInfo.getBoolean(protection, false));

		NotificationSettings.getInstance().setVolume(
				localInfo.getInt(passwordWrongTimes, 0));

		NotificationSettings.getInstance().setLastUpdateTime(
				localInfo.getLong(passwordWrongTimerRemainingTime, 0L));

	}

	/**
	 * Writes every setting that ReadLocalPropties loads except the flash flag, each under the same
	 * key it is read from, then applies them all in one batch.
	 */
	public static void SaveLocalProptiesForMore(Context context) {
		editor.putBoolean(showMessagePreview,
				NotificationSettings.getInstance().isShortcutEnabled());
		editor.putBoolean(oneAlertNotification, NotificationSettings
				.getInstance().isOngoingEnabled());
		editor.putBoolean(oneAlertSound, NotificationSettings.getInstance()
				.isSilentEnabled());
		editor.putBoolean(oneAlertInAppSound, NotificationSettings
				.getInstance().isBannerEnabled());

		editor.putBoolean(groupAlertSound, NotificationSettings.getInstance()
				.isLightEnabled());
		editor.putBoolean(groupAlertNotification, NotificationSettings
				.getInstance().isScreenOnEnabled());
		editor.putBoolean(groupAlertInAppSound, NotificationSettings
				.getInstance().isBadgeEnabled());
		editor.putBoolean(isWalkieTalkieMode, NotificationSettings
				.getInstance().isPopupEnabled());

		editor.putString(Pushtype, NotificationSettings.getInstance()
				.getRingtonePath());

		editor.putString(PushToken, NotificationSettings.getInstance()
				.getRingtoneName());
		
		editor.putBoolean(isRegeditSucceed, NotificationSettings.getInstance()
				.isPreviewEnabled());

		editor.putBoolean(incomingCallRingtone, NotificationSettings
				.getInstance().isVibrateEnabled());

		editor.putString(localPassword, NotificationSettings.getInstance()
				.getLastSoundKey());

		editor.putBoolean(protection, NotificationSettings.getInstance()
				.isHasUnreadMark());

		editor.putInt(passwordWrongTimes, NotificationSettings.getInstance()
				.getVolume());

		editor.putLong(passwordWrongTimerRemainingTime, NotificationSettings
				.getInstance().getLastUpdateTime());

		// apply writes to disk asynchronously, but a read right after it already sees the new
		// values in memory.
		editor.apply();

	}

	/**
	 * Writes only the volume and last update time, the two values kept under the password-wrong
	 * keys, and leaves the other settings as stored.
	 */
	public static void SavePasswordWrongTimeInfo(Context context) {

		editor.putInt(passwordWrongTimes, NotificationSettings.getInstance()
				.getVolume());

		editor.putLong(passwordWrongTimerRemainingTime, NotificationSettings
				.getInstance().getLastUpdateTime());

		editor.apply();
	}

	/**
	 * Removes every key in this file, including the ringtone and test flags, so later reads return
	 * their defaults. On commit the clear runs before any puts already staged on the shared
	 * editor, so those puts are still written.
	 */
	public static void ToDeactive() {
		editor.clear().apply();
	}

	public static boolean forceEnableLog() {
		return localInfo.getBoolean(test_config_enable_log, false);
	}

	public static void setForceEnableLog(boolean e) {
		editor.putBoolean(test_config_enable_log, e).apply();
	}

	public static boolean forceEnableUae() {
		return localInfo.getBoolean(test_config_enable_uae, false);
	}

	public static void setForceEnableUae(boolean e) {
		editor.putBoolean(test_config_enable_uae, e).apply();
	}

	/**
	 * Each call sets a different audio on the singleton: chat, then group chat, then custom.
	 */
	public static void readProptiesForRingtone() {
		SharedPreferenceUtilMoreSettings.readOneToOneRingtonePropties();
		SharedPreferenceUtilMoreSettings.readGroupRingtonePropties();
		SharedPreferenceUtilMoreSettings.readIncomingCallRingtonePropties();
	}

	/**
	 * For the chat, group chat and custom items, a CustomMusic or CustomRingtone sound is stored
	 * as its file path with position -1. Any other type is stored as its system ringtone position
	 * with an empty path. Example: a custom ringtone at path P saves (-1, P), and a system
	 * ringtone at position 4 saves (4, "").
	 */
	public static void saveRingtonePropties() {
		AudioResourceForNotification oneToOneAudio = NotificationSettings.getInstance().getChatItem().audioResourceForNotification;
		AudioResourceForNotification groupRingtoneAudio = NotificationSettings.getInstance().getGroupChatItem().audioResourceForNotification;
		AudioResourceForNotification incomingCallRingtoneAudio = NotificationSettings.getInstance().getCustomItem().audioResourceForNotification;
		
		if(oneToOneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic
				|| oneToOneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
			editor.putString(oneToOneRingtoneSelectedPath, oneToOneAudio.mCustomAudioMetaData.path);
			editor.putInt(oneToOneRingtoneSelected, -1);
		}else {
			editor.putInt(oneToOneRingtoneSelected, oneToOneAudio.mSystemAudioMetaData.position);
			editor.putString(oneToOneRingtoneSelectedPath, "");
		}
		
		if(groupRingtoneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic
				|| groupRingtoneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
			editor.putString(groupRingtoneSelectedPath, groupRingtoneAudio.mCustomAudioMetaData.path);
			editor.putInt(groupRingtoneSelected, -1);
		}else {
			editor.putInt(groupRingtoneSelected, groupRingtoneAudio.mSystemAudioMetaData.position);
			editor.putString(groupRingtoneSelectedPath, "");
		}
		
		if(incomingCallRingtoneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic
				|| incomingCallRingtoneAudio.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
			editor.putString(incomingCallRingtoneSelectedPath, incomingCallRingtoneAudio.mCustomAudioMetaData.path);
			editor.putInt(incomingCallRingtoneSelected, -1);
		}else {
			editor.putInt(incomingCallRingtoneSelected, incomingCallRingtoneAudio.mSystemAudioMetaData.position);
			editor.putString(incomingCallRingtoneSelectedPath, "");
		}
		
		// One apply writes all six keys together.
		editor.apply();
	}

	
	/**
	 * A position of -1, whether saved for a custom sound or simply absent, triggers a lookup of
	 * the custom sound by the stored path, which is empty if none was saved. If the lookup returns
	 * null, the audio of item index 1 is used instead. Any other position is passed to
	 * getSystemRingtone.
	 */
	public static void readOneToOneRingtonePropties() {
		int position = localInfo.getInt(oneToOneRingtoneSelected, -1);
		if(position == -1) {
			String path = localInfo.getString(oneToOneRingtoneSelectedPath, "");
			AudioResourceForNotification customAudio = MoreNotificationRingtoneMgr.findCustomAudioByPath(DTApplication.getInstance(),
					path);
			if(customAudio == null) {
				customAudio = NotificationSettings.getInstance().getItemByIndex(1).audioResourceForNotification;
			}
			NotificationSettings.getInstance().setChatAudio(customAudio);
		}else {
			AudioResourceForNotification systemAudio = MoreNotificationRingtoneMgr.getSystemRingtone(position);
			NotificationSettings.getInstance().setChatAudio(systemAudio);
		}
	}
	
	/**
	 * Same scheme as readOneToOneRingtonePropties, but with the group keys and a fallback to item
	 * index 2.
	 */
	public static void readGroupRingtonePropties() {
		int position = localInfo.getInt(groupRingtoneSelected, -1);
		if(position == -1) {
			String path = localInfo.getString(groupRingtoneSelectedPath, "");
			AudioResourceForNotification customAudio = MoreNotificationRingtoneMgr.findCustomAudioByPath(DTApplication.getInstance(),
					path);
			if(customAudio == null) {
				customAudio = NotificationSettings.getInstance().getItemByIndex(2).audioResourceForNotification;
			}
			NotificationSettings.getInstance().setGroupChatAudio(customAudio);
		}else {
			AudioResourceForNotification systemAudio = MoreNotificationRingtoneMgr.getSystemRingtone(position);
			NotificationSettings.getInstance().setGroupChatAudio(systemAudio);
		}
	}
	
	/**
	 * Same scheme with the incoming-call keys; it falls back to item index 3 and sets the custom
	 * audio.
	 */
	public static void readIncomingCallRingtonePropties() {
		int position = localInfo.getInt(incomingCallRingtoneSelected, -1);
		if(position == -1) {
			String path = localInfo.getString(incomingCallRingtoneSelectedPath, "");
			AudioResourceForNotification customAudio = MoreNotificationRingtoneMgr.findCustomAudioByPath(DTApplication.getInstance(),
					path);
			if(customAudio == null) {
				customAudio = NotificationSettings.getInstance().getItemByIndex(3).audioResourceForNotification;
			}
			NotificationSettings.getInstance().setCustomAudio(customAudio);
		}else {
			AudioResourceForNotification systemAudio = MoreNotificationRingtoneMgr.getSystemRingtone(position);
			NotificationSettings.getInstance().setCustomAudio(systemAudio);
		}
	}

	/**
	 * Stores the flash flag under PUSH_CHOOSED by itself and applies at once, along with anything
	 * else staged on the shared editor.
	 */
	public static void savePushChoosed() {
		editor.putBoolean(PUSH_CHOOSED,
				NotificationSettings.getInstance().isFlashEnabled()).apply();
	}
}
