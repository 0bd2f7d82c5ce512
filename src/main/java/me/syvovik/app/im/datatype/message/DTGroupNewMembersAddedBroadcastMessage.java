package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupMember;

public class DTGroupNewMembersAddedBroadcastMessage extends DTGroupBaseMessage {
	private ArrayList<DTGroupMember> addedMemberList;

	public ArrayList<DTGroupMember> getAddedMemberList() { return addedMemberList; }
}
