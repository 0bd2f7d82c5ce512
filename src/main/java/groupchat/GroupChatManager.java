package groupchat;

import app.group.GroupServiceManager;
import me.syvovik.app.im.log.TZLog;

/** Account changes that make the cached group service agents stale; they are fetched again. */
public class GroupChatManager {
	private static final GroupChatManager INSTANCE = new GroupChatManager();

	public static GroupChatManager getInstance() {
		return INSTANCE;
	}

	public void onNoDeviceLeft() {
		GroupServiceManager.getInstance().groupServices.clear();
	}

	public void onSecondPhoneNumberRemoved(String phoneNumber) {
		TZLog.i("GroupChatManager", "second phone number removed " + phoneNumber);
		GroupServiceManager.getInstance().groupServices.clear();
	}
}
