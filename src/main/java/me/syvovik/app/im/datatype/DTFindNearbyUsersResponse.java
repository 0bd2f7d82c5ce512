package me.syvovik.app.im.datatype;

public class DTFindNearbyUsersResponse extends DTRestCallBase {
}
