/*
 * Declares two push-handling operations: building a PushInfo from raw push data and handling the
 * message.
 */
package me.core.app.im.push.parse;

public interface IHandlePushMessage {
    public void handlePushMessage();
    public PushInfo initPushData();
}
