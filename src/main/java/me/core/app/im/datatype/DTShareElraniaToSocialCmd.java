package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTShareElraniaToSocialCmd extends DTRestCallBase {
	public int shareType;
	public int newVersionFlg;
}
