package me.syvovik.app.im.datatype;

public class DTFindNearbyFriendsResponse extends DTRestCallBase {
}
