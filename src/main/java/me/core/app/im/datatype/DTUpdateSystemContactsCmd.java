package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateSystemContactsCmd extends DTRestCallBase {
	public String myPhoneNumber;
	public ArrayList AskAddArray;
	public ArrayList AskDelArray;
	public int buildFollowerFlag;
	public int curFriendListVerCode;
}
