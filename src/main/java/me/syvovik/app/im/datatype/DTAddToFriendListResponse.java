package me.syvovik.app.im.datatype;

public class DTAddToFriendListResponse extends DTRestCallBase {
}
