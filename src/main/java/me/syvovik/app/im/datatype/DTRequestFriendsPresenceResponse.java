package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestFriendsPresenceResponse extends DTRestCallBase {
	public ArrayList<DTFriendPresence> friendPresencelist;

	@Override
	public String toString() {
		return super.toString() + " friendPresencelist=" + friendPresencelist;
	}
}
