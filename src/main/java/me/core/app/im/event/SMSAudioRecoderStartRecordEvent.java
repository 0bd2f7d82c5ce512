package me.core.app.im.event;

/**
 * Posted when SMS voice recording starts.
 */
public class SMSAudioRecoderStartRecordEvent {
}
