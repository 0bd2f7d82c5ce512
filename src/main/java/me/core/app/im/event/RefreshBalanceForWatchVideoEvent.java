package me.core.app.im.event;

/**
 * Posted after a video ad was watched so the balance is read again.
 */
public class RefreshBalanceForWatchVideoEvent {
}
