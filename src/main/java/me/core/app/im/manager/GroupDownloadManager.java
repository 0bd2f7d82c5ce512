package me.core.app.im.manager;

/** The groups waiting to be downloaded, kept by ContactDataManager. */
public class GroupDownloadManager {
	private static final GroupDownloadManager INSTANCE = new GroupDownloadManager();

	public static GroupDownloadManager getInstance() {
		return INSTANCE;
	}

	public Long getDownloadingGroupAt(int index) {
		return ContactDataManager.getInstance().getPendingContactIdAt(index);
	}

	public void removeDownloadingGroup(Long groupId) {
		ContactDataManager.getInstance().removePendingContactId(groupId);
	}

	public void removePendingGroup(Long groupId) {
		ContactDataManager.getInstance().removePendingGroupId(groupId);
	}

	/** A failed group is skipped and the next one is fetched. */
	public void onGroupDownloadFailed(long groupId) {
		if (ContactDataManager.getInstance().getPendingContactIdAt(0) != 0L) {
			ContactManager.downloadNextGroup();
		}
	}
}
