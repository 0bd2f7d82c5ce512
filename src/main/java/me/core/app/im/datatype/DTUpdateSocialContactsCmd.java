package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateSocialContactsCmd extends DTRestCallBase {
	public int socialType;
	public long mySocialID;
	public ArrayList AskAddArray;
	public ArrayList AskDelArray;
	public int curFriendListVerCode;
}
