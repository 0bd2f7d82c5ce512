/*
 * Holds one conversation's notification settings as read from and written to
 * custom_notification_setting; each int flag counts as on only when it equals exactly 1.
 */
package me.core.app.im.notification;

import java.io.Serializable;

/**
 * 单独的会话通知设置类
 */
public class CustomNotificationItem implements Serializable {

    public int isCustomNoticationEnable;
    public int isOfflineNotifyEnable;
    public int isOfflineNotifySoundEnable;
    public int isOnlineNotifySoundEnable;
    public int notDisturb;
    public int isGroup;
    public int isInit;
    public AudioResourceForNotification audioResourceForNotification = new AudioResourceForNotification();

}
