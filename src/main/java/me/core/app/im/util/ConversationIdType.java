/*
 * Two conversation id kinds, with no fields or behavior attached.
 */
package me.core.app.im.util;

public enum ConversationIdType {
    SECRETARY,
    ACTIVITY_CENTER_ENTRY_POINT,
}
