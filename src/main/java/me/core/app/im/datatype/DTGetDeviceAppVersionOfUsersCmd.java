package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetDeviceAppVersionOfUsersCmd extends DTRestCallBase {
	public ArrayList<Long> userIds;
}
