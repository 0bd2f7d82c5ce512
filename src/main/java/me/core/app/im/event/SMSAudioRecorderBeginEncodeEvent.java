package me.core.app.im.event;

/**
 * An SMS voice recording stopped and its encoding to a file began.
 */
public class SMSAudioRecorderBeginEncodeEvent {
}
