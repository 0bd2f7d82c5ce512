package me.syvovik.app.im.datatype;

public class DTSetupBuddyPairResponse extends DTRestCallBase {
	public long friendUserID;

	@Override
	public String toString() {
		return super.toString() + " friendUserID=" + friendUserID;
	}
}
