package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestFriendListResponse extends DTRestCallBase {
	public ArrayList<DTFriend> a_friend_list;

	@Override
	public String toString() {
		return super.toString() + " a_friend_list=" + a_friend_list;
	}
}
