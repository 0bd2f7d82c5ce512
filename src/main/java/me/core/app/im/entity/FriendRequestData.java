package me.core.app.im.entity;

/**
 * A friend request received from another user. inviteStatus: 0 pending, 2 accepted, 3 no action.
 */
public class FriendRequestData {
    public long userId;
    public long publicId;
    public String name;
    public int inviteStatus;
    public boolean isShowDialog;
}
