/*
 * Callback that GroupCallHandler invokes with the new group id once group creation succeeds.
 */
package me.core.app.im.call;

public interface GroupIdListener {
    void onGroupCreated(long groupId);
}
