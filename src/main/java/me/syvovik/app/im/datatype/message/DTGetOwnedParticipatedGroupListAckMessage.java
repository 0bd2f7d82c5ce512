package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

public class DTGetOwnedParticipatedGroupListAckMessage extends DTGroupAckMessage {
	private ArrayList<Long> ownedGroupList;
	private ArrayList<Long> participatedGroupList;

	public ArrayList<Long> getOwnedGroupList() { return ownedGroupList; }
	public ArrayList<Long> getParticipatedGroupList() { return participatedGroupList; }
}
