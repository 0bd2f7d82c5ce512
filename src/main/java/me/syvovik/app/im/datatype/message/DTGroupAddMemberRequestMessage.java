package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupMember;

public class DTGroupAddMemberRequestMessage extends DTGroupBaseMessage {
	private boolean forceNew;
	private boolean needNotifyMember;
	private ArrayList<DTGroupMember> memberList;

	public DTGroupAddMemberRequestMessage() {
		super(8197);
	}

	public void setForceNew(boolean forceNew) { this.forceNew = forceNew; }
	public void setNeedNotifyMember(boolean needNotifyMember) { this.needNotifyMember = needNotifyMember; }
	public void setMemberList(ArrayList<DTGroupMember> memberList) { this.memberList = memberList; }
}
