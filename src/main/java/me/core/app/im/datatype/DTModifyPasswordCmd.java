package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTModifyPasswordCmd extends DTRestCallBase {
	public long userId;
	public String currentPassword;
	public String currentPassword2;
	public String newPassword;
}
