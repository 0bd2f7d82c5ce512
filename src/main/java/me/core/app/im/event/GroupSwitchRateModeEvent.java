package me.core.app.im.event;

/**
 * Posted when a group switches its rate mode.
 */
public class GroupSwitchRateModeEvent {
}
