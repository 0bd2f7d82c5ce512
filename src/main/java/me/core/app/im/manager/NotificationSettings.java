/*
 * Holds the app's notification preferences in one process-wide object: per-conversation
 * notification items, six numbered items, on/off flags, volume and ringtone names. The holder
 * class creates the instance the first time getInstance runs, and the constructor gives every item
 * default flags and a system ringtone looked up by index. Most methods are plain accessors.
 * getRingtoneUri and getItemByIndex map a numbered type to an item, and the apply methods trigger
 * an unread recount when a flag is about to change.
 */
package me.core.app.im.manager;

import android.net.Uri;

import java.io.File;

import constants.UriConstants;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;

public class NotificationSettings {

    /**
     * SettingsHolder is initialized, and the instance built, only on its first access here; JVM
     * class initialization runs that creation once without explicit locking.
     */
    public static final NotificationSettings getInstance() {
        return SettingsHolder.instance;
    }

    /**
     * Items for one-to-one chats, group chats and custom notifications; their defaults match
     * firstItem, secondItem and thirdItem, but each is a separate object.
     */
    public CustomNotificationItem chatItem;
    public CustomNotificationItem groupChatItem;
    public CustomNotificationItem customItem;

    /**
     * Numbered items reached by getItemByIndex and getRingtoneUri with types 1 to 6.
     */
    public CustomNotificationItem firstItem;
    public CustomNotificationItem secondItem;
    public CustomNotificationItem thirdItem;
    public CustomNotificationItem fourthItem;
    public CustomNotificationItem fifthItem;
    public CustomNotificationItem sixthItem;

    /**
     * These flags start false because the constructor never sets them.
     */
    public boolean lightEnabled;
    public boolean ongoingEnabled;
    public boolean bannerEnabled;
    public boolean popupEnabled;
    public boolean badgeEnabled;
    public boolean screenOnEnabled;
    public boolean silentEnabled;
    public boolean vibrateEnabled;
    public boolean flashEnabled;
    public boolean previewEnabled;
    public boolean shortcutEnabled;

    public String lastSoundKey;

    public String ringtoneName;
    public String ringtonePath;

    public boolean hasUnreadMark = false;
    public int volume = 0;
    public long lastUpdateTime = 0;

    private static abstract class SettingsHolder {
        private static final NotificationSettings instance = new NotificationSettings();
    }

    /**
     * Flags are stored as 0/1 ints, and each ringtone comes from MoreNotificationRingtoneMgr by
     * index. The fourth to sixth items set only isGroup, isInit and the ringtone, so their other
     * flags keep the defaults of CustomNotificationItem.
     */
    private NotificationSettings() {
        chatItem = new CustomNotificationItem();
        chatItem.isCustomNoticationEnable = 0;
        chatItem.isOfflineNotifyEnable = 1;
        chatItem.isOfflineNotifySoundEnable = 1;
        chatItem.isOnlineNotifySoundEnable = 1;
        chatItem.isGroup = 0;
        chatItem.isInit = 1;
        chatItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(15);

        groupChatItem = new CustomNotificationItem();
        groupChatItem.isCustomNoticationEnable = 0;
        groupChatItem.isOfflineNotifyEnable = 1;
        groupChatItem.isOfflineNotifySoundEnable = 0;
        groupChatItem.isOnlineNotifySoundEnable = 0;
        groupChatItem.isGroup = 1;
        groupChatItem.isInit = 1;
        groupChatItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(15);

        customItem = new CustomNotificationItem();
        customItem.isCustomNoticationEnable = 1;
        customItem.isOfflineNotifyEnable = 0;
        customItem.isOfflineNotifySoundEnable = 0;
        customItem.isOnlineNotifySoundEnable = 0;
        customItem.isGroup = 0;
        customItem.isInit = 1;
        customItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(0);

        firstItem = new CustomNotificationItem();
        firstItem.isCustomNoticationEnable = 0;
        firstItem.isOfflineNotifyEnable = 1;
        firstItem.isOfflineNotifySoundEnable = 1;
        firstItem.isOnlineNotifySoundEnable = 1;
        firstItem.isGroup = 0;
        firstItem.isInit = 1;
        firstItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(15);

        secondItem = new CustomNotificationItem();
        secondItem.isCustomNoticationEnable = 0;
        secondItem.isOfflineNotifyEnable = 1;
        secondItem.isOfflineNotifySoundEnable = 0;
        secondItem.isOnlineNotifySoundEnable = 0;
        secondItem.isGroup = 1;
        secondItem.isInit = 1;
        secondItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(15);

        thirdItem = new CustomNotificationItem();
        thirdItem.isCustomNoticationEnable = 1;
        thirdItem.isOfflineNotifyEnable = 0;
        thirdItem.isOfflineNotifySoundEnable = 0;
        thirdItem.isOnlineNotifySoundEnable = 0;
        thirdItem.isGroup = 0;
        thirdItem.isInit = 1;
        thirdItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(0);

        fourthItem = new CustomNotificationItem();
        fourthItem.isGroup = 0;
        fourthItem.isInit = 1;
        fourthItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(1);

        fifthItem = new CustomNotificationItem();
        fifthItem.isGroup = 0;
        fifthItem.isInit = 1;
        fifthItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(3);

        sixthItem = new CustomNotificationItem();
        sixthItem.isGroup = 0;
        sixthItem.isInit = 1;
        sixthItem.audioResourceForNotification =  MoreNotificationRingtoneMgr.getSystemRingtone(7);
    }


    public CustomNotificationItem getCustomItem() {
        return customItem;
    }

    /**
     * Replaces only the custom item's audio; thirdItem, though built with the same defaults, keeps
     * its own.
     */
    public void setCustomAudio(AudioResourceForNotification audio) {
        customItem.audioResourceForNotification = audio;
    }

    public void setGroupChatAudio(AudioResourceForNotification audio) {
        groupChatItem.audioResourceForNotification = audio;
    }

    public void setChatAudio(AudioResourceForNotification audio) {
        chatItem.audioResourceForNotification = audio;
    }

    public String getLastSoundKey() {
        return lastSoundKey;
    }

    public CustomNotificationItem getGroupChatItem() {
        return groupChatItem;
    }

    public CustomNotificationItem getChatItem() {
        return chatItem;
    }

    public void setLastSoundKey(String key) {
        lastSoundKey = key;
    }

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    public void setLightEnabled(boolean enabled) {
        lightEnabled = enabled;
    }

    public boolean isOngoingEnabled() {
        return ongoingEnabled;
    }

    public void setOngoingEnabled(boolean enabled) {
        ongoingEnabled = enabled;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public void setBadgeEnabled(boolean badgeEnabled) {
        this.badgeEnabled = badgeEnabled;
    }

    public boolean isScreenOnEnabled() {
        return screenOnEnabled;
    }

    public void setScreenOnEnabled(boolean screenOnEnabled) {
        this.screenOnEnabled = screenOnEnabled;
    }

    public boolean isHasUnreadMark() {
        return hasUnreadMark;
    }

    public void setHasUnreadMark(boolean hasUnreadMark) {
        this.hasUnreadMark = hasUnreadMark;
    }

    public boolean isSilentEnabled() {
        return silentEnabled;
    }

    public void setSilentEnabled(boolean silentEnabled) {
        this.silentEnabled = silentEnabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public boolean isShortcutEnabled() {
        return shortcutEnabled;
    }

    public void setShortcutEnabled(boolean shortcutEnabled) {
        this.shortcutEnabled = shortcutEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public void setRingtonePath(String ringtonePath) {
        this.ringtonePath = ringtonePath;
    }

    /**
     * Builds a resource URI from the prefix, the package name, a path separator and the res value
     * of the chosen item's system audio metadata. A type outside 1 to 6 leaves ringItem null, so
     * the dereference throws NullPointerException, and the item's audio must carry system audio
     * metadata.
     */
    public Uri getRingtoneUri(int type) {
        CustomNotificationItem ringItem = null;
        switch (type) {
            case 1:
                ringItem = firstItem;
                break;
            case 2:
                ringItem = secondItem;
                break;
            case 3:
                ringItem = thirdItem;
                break;
            case 4:
                ringItem = fourthItem;
                break;
            case 5:
                ringItem = fifthItem;
                break;
            case 6:
                ringItem = sixthItem;
                break;
            default:
                break;
        }

        String s = UriConstants.RESOURCE_PREFIX + DTApplication.getInstance().getPackageName() + File.separator + ringItem.audioResourceForNotification.mSystemAudioMetaData.res;
        Uri uri = Uri.parse(s);
        return uri;
    }

    /**
     * Uses the same mapping as getRingtoneUri, but an unknown type returns null instead of
     * throwing.
     */
    public CustomNotificationItem getItemByIndex(int type) {
        CustomNotificationItem item = null;
        switch (type) {
            case 1:
                item = firstItem;
                break;
            case 2:
                item = secondItem;
                break;
            case 3:
                item = thirdItem;
                break;
            case 4:
                item = fourthItem;
                break;
            case 5:
                item = fifthItem;
                break;
            case 6:
                item = sixthItem;
                break;
            default:
                break;
        }

        return item;
    }


    /**
     * Compares the new value with the stored flag but does not store it, so it must run before
     * setScreenOnEnabled. If it runs after, the values already match and no recount happens.
     * Turning the flag on recounts the unread total, and turning it off recalculates it.
     */
    public void applyScreenOnState(boolean newOn ) {
        if (newOn!= isScreenOnEnabled()) {
            if (newOn) {
                UnreadManager.getInstance().recountTotalUnread();
            }else {
                UnreadManager.getInstance().recalculateTotalUnread();
            }
        }
    }

    /**
     * Follows the same pattern for the ongoing flag, so it also has to be called before
     * setOngoingEnabled.
     */
    public void applyOngoingState(boolean newOn) {
        if(newOn != isOngoingEnabled()) {
            if(newOn) {
                UnreadManager.getInstance().recountTotalUnread();
            } else {
                UnreadManager.getInstance().recalculateTotalUnread();
            }
        }
    }
}
