package me.core.app.im.manager;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Users whose friend request arrived as a notification (their request dialog may be shown), and
 * the screens waiting for a requested user's profile and head image.
 */
public class InviteFriendManager {
	private static final InviteFriendManager INSTANCE = new InviteFriendManager();

	private final HashSet<Long> dialogUserIds = new HashSet<>();
	private final HashMap<Long, Runnable> headImageCallbacks = new HashMap<>();

	public static InviteFriendManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addDialogUser(long userId) {
		dialogUserIds.add(userId);
	}

	public synchronized HashSet<Long> getDialogUserIds() {
		return new HashSet<>(dialogUserIds);
	}

	/** Asks the server for the user's profile and head image. */
	public void downloadUserProfile(long userId) {
		ContactManager.downloadUserProfile(userId);
		ContactManager.downloadUserHeadImage(userId, 0, 0);
	}

	public synchronized Runnable getCallback(long userId) {
		return headImageCallbacks.get(userId);
	}

	public void onHeadImageDownloaded(long userId, boolean failed) {
		Runnable callback;
		synchronized (this) {
			callback = headImageCallbacks.remove(userId);
		}
		if (callback != null && !failed) {
			callback.run();
		}
	}
}
