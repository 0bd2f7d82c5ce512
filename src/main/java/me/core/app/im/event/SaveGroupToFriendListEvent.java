/*
 * Carries one group id as a public long field, set by the constructor but writable afterwards.
 */
package me.core.app.im.event;

public class SaveGroupToFriendListEvent {
    public long groupId;

    public SaveGroupToFriendListEvent(long groupId) {
        this.groupId = groupId;
    }
}
