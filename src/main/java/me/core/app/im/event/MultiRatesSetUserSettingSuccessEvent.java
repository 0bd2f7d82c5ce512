package me.core.app.im.event;

/**
 * Posted when the server accepted the call quality setting.
 */
public class MultiRatesSetUserSettingSuccessEvent {
}
