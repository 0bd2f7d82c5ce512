package me.syvovik.app.im.datatype;

public class DTGetFavoriteUserListCmd extends DTRestCallBase {
}
