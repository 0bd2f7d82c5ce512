package me.core.app.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The friend-list flags kept in the app's preferences: whether the server's friend list has been
 * empty so far (true until a list with friends arrives).
 */
public class FriendSyncPrefs {
	private static FriendSyncPrefs instance;
	private final SharedPreferences prefs;

	private FriendSyncPrefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("friend_sync", Context.MODE_PRIVATE);
	}

	public static synchronized FriendSyncPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new FriendSyncPrefs(context);
		}
		return instance;
	}

	public boolean isFriendListEmpty() {
		return prefs.getBoolean("friend_list_empty", true);
	}

	public void setFriendListEmpty(boolean empty) {
		prefs.edit().putBoolean("friend_list_empty", empty).apply();
	}
}
