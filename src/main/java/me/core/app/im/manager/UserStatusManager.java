package me.core.app.im.manager;

/** A friend's status changed: type 1 is presence, others refresh the friend's profile. */
public class UserStatusManager {
	private static final UserStatusManager INSTANCE = new UserStatusManager();

	public static UserStatusManager getInstance() {
		return INSTANCE;
	}

	public void onStatusIndication(int statusType, long userId, long statusValue) {
		if (statusType == 1) {
			ContactManager.onUserPresenceChanged(userId, (int) statusValue, "");
		} else {
			ContactManager.downloadUserProfile(userId);
		}
	}
}
