/*
 * Message that creates a group. It carries the group name, the owner, the member count and list,
 * and extra info, and its constructor sets message type 8193 with acknowledgement type 8194.
 */
package me.core.app.im.datatype.message;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupMember;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;

public class DTGroupCreateMessage extends DTGroupBaseMessage {
	public String groupName;
	public String ownerName;
	public int ownerLanguage;
	public int memberNumber;
	public ArrayList<DTGroupMember> members;
	public String extraInfo;
	public DTGroupCreateMessage(){
		setMsgType(8193);
		setAckMsgType(8194);
	}
}
