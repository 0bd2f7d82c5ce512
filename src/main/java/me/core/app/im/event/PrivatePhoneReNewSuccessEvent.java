package me.core.app.im.event;

/**
 * Posted when a private number was renewed.
 */
public class PrivatePhoneReNewSuccessEvent {
}
