package me.syvovik.app.im.datatype;

public class DTGetDeviceAppVersionOfUsersResponse extends DTRestCallBase {
}
