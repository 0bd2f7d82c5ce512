package me.core.app.im.invite;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * Friend requests received from other users, kept across restarts until acted on, and the invite
 * bonus steps (how many invited friends earn how many credits) the server configured.
 */
public class InviteFriendMgr {
	private static final InviteFriendMgr INSTANCE = new InviteFriendMgr();
	private static final String PREFS = "invite_friend_requests";
	private static final int STATUS_ACCEPTED = 2;

	public static class InviteStepInfo {
		public int inviteCount;
		public int credit;
	}

	private final ArrayList<FriendRequestData> requests = new ArrayList<>();
	private final HashMap<Long, DTUserProfileInfo> requestProfiles = new HashMap<>();
	private List<InviteStepInfo> steps = new ArrayList<>();

	public static InviteFriendMgr getInstance() {
		return INSTANCE;
	}

	/** Reads the requests stored while the app was not running. */
	public synchronized void loadOlInviteFriendRequest() {
		String json = DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("requests", null);
		List<FriendRequestData> list = json == null ? null
				: new Gson().<List<FriendRequestData>>fromJson(json, new TypeToken<List<FriendRequestData>>() {}.getType());
		requests.clear();
		if (list != null) {
			requests.addAll(list);
		}
	}

	private void save() {
		DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("requests", new Gson().toJson(requests)).apply();
	}

	/** Records a request; a newer one from the same user replaces the older. */
	public synchronized void addFriendRequest(FriendRequestData data, DTUserProfileInfo profile) {
		removeByUserId(String.valueOf(data.userId));
		requests.add(0, data);
		if (profile != null) {
			requestProfiles.put(data.userId, profile);
		}
		save();
	}

	private boolean removeByUserId(String userId) {
		for (Iterator<FriendRequestData> it = requests.iterator(); it.hasNext(); ) {
			if (String.valueOf(it.next().userId).equals(userId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public synchronized FriendRequestData getFriendRequestByUserId(String userId) {
		for (FriendRequestData data : requests) {
			if (String.valueOf(data.userId).equals(userId)) {
				return data;
			}
		}
		return null;
	}

	public synchronized ArrayList<FriendRequestData> getFriendRequestList() {
		return new ArrayList<>(requests);
	}

	public synchronized int getFriendRequestCount() {
		return requests.size();
	}

	/** An accepted request stays, marked added, until the list is left; a declined one goes. */
	public synchronized void removeFriendRequest(String userId, boolean accepted) {
		FriendRequestData data = getFriendRequestByUserId(userId);
		if (data == null) {
			return;
		}
		if (accepted) {
			data.inviteStatus = STATUS_ACCEPTED;
		} else {
			removeByUserId(userId);
		}
		save();
	}

	public synchronized void removeAddedFriendRequest() {
		for (Iterator<FriendRequestData> it = requests.iterator(); it.hasNext(); ) {
			if (it.next().inviteStatus == STATUS_ACCEPTED) {
				it.remove();
			}
		}
		save();
	}

	/** Another device of the user accepted or declined the request. */
	public void handleMultiDeviceSynMsg(long userId, boolean accepted) {
		removeFriendRequest(String.valueOf(userId), accepted);
	}

	public synchronized DTUserProfileInfo getRequestProfileInfo(long userId) {
		return requestProfiles.get(userId);
	}

	/** The steps as a JSON array of {inviteCount, credit}. */
	public void setInviteStep(String json) {
		List<InviteStepInfo> list = new Gson().fromJson(json, new TypeToken<List<InviteStepInfo>>() {}.getType());
		steps = list == null ? new ArrayList<InviteStepInfo>() : list;
	}

	public List<InviteStepInfo> getStepList() {
		return steps;
	}
}
