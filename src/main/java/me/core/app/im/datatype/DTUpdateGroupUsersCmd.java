package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateGroupUsersCmd extends DTRestCallBase {
	public long groupID;
	public long groupOnwerId;
	public ArrayList<DTGroupContact> AddedChildUserIDs;
	public ArrayList<Long> DelChildUserIDs;
}
