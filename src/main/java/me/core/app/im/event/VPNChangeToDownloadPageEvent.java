/*
 * Carries no fields, so only its type tells the receiver what happened.
 */
package me.core.app.im.event;

public class VPNChangeToDownloadPageEvent {
}
