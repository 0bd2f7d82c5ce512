package me.core.app.im.event;

/**
 * Posted when an invite was posted to WeChat.
 */
public class PostWeChatInviteEvent {
}
