/*
 * Keeps per-group alert switches for custom groups (enabled, offline notify, in-app sound and
 * offline sound) in SharedPreferences, under the switch name joined to the group id; for example
 * "ENABLE" plus "42" gives "ENABLE42". Reads go through getStatus, which loads a key from
 * preferences once and then serves it from isOnMap, while writes update both. Changing the enable
 * or offline-notify switch also adds the group to, or removes it from, the unread badge through
 * UnreadManager. The holder class creates the single instance lazily on the first getInstance
 * call.
 */
package me.core.app.im.util;

import java.util.HashMap;
import java.util.Map;

import me.core.app.im.manager.UnreadManager;

public class CustomGroupAlertManager {
	
	private static final String ENABLE = "ENABLE";
	private static final String OFFLINE_NOTIFY = "OFFLINE_NOTIFY";
	private static final String INAPP_SOUND = "INAPP_SOUND";
	private static final String OFFLINE_SOUND = "OFFLINE_SOUND";
	private static final String RINGTONE_SELECTED = "RINGTONE_SELECTED";
	
	private Map<String, Boolean> isOnMap = new HashMap<String, Boolean>();
	
	private Map<String, Integer> ringtoneSelectedMap = new HashMap<String, Integer>();
	
	public static final CustomGroupAlertManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * On a cache miss the value is loaded from preferences and stored in the map, so later
	 * preference changes made outside setStatus are not seen.
	 */
	private boolean getStatus(String customGroupAlertType, String customGroupId) {
		if (isOnMap.containsKey(customGroupAlertType + customGroupId)) {
			return isOnMap.get(customGroupAlertType + customGroupId);
		} else {
			boolean status = SharedPreferencesUtil.getBooleanByName(customGroupAlertType + customGroupId);
			isOnMap.put(customGroupAlertType + customGroupId, status);
			return status;
		}
	}
	
	private void setStatus(String customGroupAlertType, String customGroupId, boolean status) {
		SharedPreferencesUtil.saveNameValuePair(customGroupAlertType + customGroupId, status);
		isOnMap.put(customGroupAlertType + customGroupId, status);
	}
	
	public boolean isEnable(String customGroupId) {
		return getStatus(ENABLE, customGroupId);
	}
	
	public boolean isInAppSound(String customGroupId) {
		return getStatus(INAPP_SOUND, customGroupId);
	}
	
	public boolean isOfflineNotify(String customGroupId) {
		return getStatus(OFFLINE_NOTIFY, customGroupId);
	}
	
	public boolean isOfflineSound(String customGroupId) {
		return getStatus(OFFLINE_SOUND, customGroupId);
	}
	
	/**
	 * Badge membership changes only when the value actually changes. Disabling defers to
	 * ToolsForNotification.shouldPresentGroupNotification, while enabling follows the group's
	 * offline-notify switch.
	 */
	public void setEnable(String customGroupId, boolean enable) {
		boolean old = getStatus(ENABLE, customGroupId);
		setStatus(ENABLE, customGroupId, enable);
		if (old != enable) {
			if (!enable) {
				if (ToolsForNotification.shouldPresentGroupNotification(String.valueOf(customGroupId))) {
					UnreadManager.getInstance().addToBadge(customGroupId);
				} else {
					UnreadManager.getInstance().removeFromBadge(customGroupId);
				}
			} else {
				if (isOfflineNotify(customGroupId)) {
					UnreadManager.getInstance().addToBadge(customGroupId);
				} else {
					UnreadManager.getInstance().removeFromBadge(customGroupId);
				}
			}
		}
	}
	
	public void setInAppSound(String customGroupId, boolean enable) {
		setStatus(INAPP_SOUND, customGroupId, enable);
	}
	
	public void setOfflineNotify(String groupId, boolean enable) {
		boolean old = getStatus(OFFLINE_NOTIFY, groupId);
		setStatus(OFFLINE_NOTIFY, groupId, enable);
		// The badge changes only while the group is enabled. With alerts disabled, the new value
		// is stored and takes effect when setEnable turns them on.
		if (isEnable(groupId) && old != enable) {
			if (enable) {
				UnreadManager.getInstance().addToBadge(groupId);
			} else {
				UnreadManager.getInstance().removeFromBadge(groupId);
			}
		}
	}
	
	public void setOfflineSound(String customGroupId, boolean enable) {
		setStatus(OFFLINE_SOUND, customGroupId, enable);
	}
	
	/**
	 * Written straight to preferences with no cache, unlike the boolean switches; the key is
	 * RINGTONE_SELECTED followed by the numeric id.
	 */
	public void setRingtoneSelected(long customGroupId, int index) {
		SharedPreferencesUtil.saveNameValuePair(RINGTONE_SELECTED + customGroupId, index);
	}
	
	public static class InstanceHolder {
        private static final CustomGroupAlertManager INSTANCE = new CustomGroupAlertManager();

        private InstanceHolder() {
        }
    }
	
	private CustomGroupAlertManager() {

	}
	
}
