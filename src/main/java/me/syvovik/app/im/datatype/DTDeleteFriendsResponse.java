package me.syvovik.app.im.datatype;

public class DTDeleteFriendsResponse extends DTRestCallBase {
}
