package me.core.app.im.manager;

import me.core.app.im.task.TaskManager;
import me.core.app.im.task.UpdateFacebookContactsTask;
import me.core.app.im.util.SharedPreferencesUtil;

/**
 * The sync of the Facebook friends with the server: started at login, reset when the Facebook
 * account turns out to be bound elsewhere.
 */
public class SyncManager {
	private static final SyncManager INSTANCE = new SyncManager();

	public static SyncManager getInstance() {
		return INSTANCE;
	}

	/** Uploads the Facebook friends when a Facebook account is bound and they are not all uploaded yet (as at start-up). */
	public void start() {
		if (!(DtAppInfo.getInstance().hasSyncedFacebookContacts() || DtAppInfo.getInstance().getFacebookUserId().equals(""))) {
			TaskManager.getInstance().enqueue(new UpdateFacebookContactsTask());
		}
	}

	/** The Facebook friends count as not uploaded, so a later binding uploads them again. */
	public void reset() {
		DtAppInfo.getInstance().setOnline(false);
		SharedPreferencesUtil.SaveisAllFacebookFriendUploaded(false);
	}
}
