package me.core.app.im.util;

/**
 * The kind of notification a sound belongs to. typeFlag starts the id of each notification channel
 * made for that kind, so a channel can be found again by its prefix.
 */
public enum NotificationType {
    OneToOne("oneToOne_"), Group("group_"), Silent("silent_");

    public final String typeFlag;

    NotificationType(String typeFlag) {
        this.typeFlag = typeFlag;
    }
}
