package me.core.app.im.manager;

import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTMessage;

/** Keeps what is known about the people who write or whose friendship changed. */
public class ContactInfoManager {
	private static final ContactInfoManager INSTANCE = new ContactInfoManager();

	public static ContactInfoManager getInstance() {
		return INSTANCE;
	}

	/** A chat from someone neither a friend nor already known: their profile is fetched. */
	public void onChatMessage(DTMessage message) {
		long senderId = ToolsForAll.parseLong(message.getSenderId());
		if (senderId > 0 && ContactDataManager.getInstance().getFriendById(senderId) == null
				&& !UnknownUserManager.getInstance().containsContact(senderId)) {
			ContactManager.downloadUserProfile(senderId);
		}
	}

	/** The friend ended the friendship; notify true marks that this user ended it. */
	public void removeFriendRelation(long friendId, boolean byMe) {
		ContactDataManager.getInstance().removeFriend(friendId);
		DTContact contact = UnknownUserManager.getInstance().getContact(friendId);
		if (contact != null) {
			contact.setIsDeleteMaster(byMe);
		}
	}

	public void onFriendDeactivated(long friendId) {
		ContactManager.requestFriendList();
	}
}
