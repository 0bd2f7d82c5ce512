package me.core.app.im.event;

/**
 * Posted when the backup file list has changed.
 */
public class BackupInfoEvent {
}
