package me.syvovik.app.im.datatype.message;

/**
 * Sends a group member list to the user's own other devices (292).
 */
public class DtSyncGroupContactInfoMessage extends DTMessage {
	private String groupInfoJsonRep;

	public String getGroupInfoJsonRep() { return groupInfoJsonRep; }
	public void setGroupInfoJsonRep(String groupInfoJsonRep) { this.groupInfoJsonRep = groupInfoJsonRep; }
}
