// Stand-in for the app's server behind libtzim, its part for people: user search, friend pairs, the friend list and the privacy of being found and seen online: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.datatype.DTBlockSearchMeCmd;
import me.core.app.im.datatype.DTChangeFriendNicknameCmd;
import me.core.app.im.datatype.DTSearchUsersCmd;
import me.core.app.im.datatype.DTSetPresenceCmd;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSearchItem;
import me.syvovik.app.im.datatype.DTSearchItemReponse;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUserInfo;

final class ServerPeople implements ServerStandIn.Part {
	static final int SEARCH_EMAIL_HASH = 1, SEARCH_PHONE_HASH = 2, SEARCH_PHONE = 3, SEARCH_PHONE_HASHES = 6, SEARCH_TEXT = 7;

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		switch (type) {
		case 259:
			return friendList(db, account);
		case 516:
			return search(db, account, (DTSearchUsersCmd) cmd);
		case 529:
			return pair(db, account, (DTSetupBuddyPairCmd) cmd);
		case 561:
			return keep(account, "searchBlocked", ((DTBlockSearchMeCmd) cmd).blocked);
		case 562:
			return keep(account, "presence", ((DTSetPresenceCmd) cmd).presenceStatus);
		case 535:
			return alias(account, (DTChangeFriendNicknameCmd) cmd);
		default:
			return null;
		}
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		switch (type) {
		case 259:
			return cb -> cb.onRequestFriendListResponse((DTRequestFriendListResponse) resp);
		case 516:
			return cb -> cb.onSearchUserResponse((DTSearchUserResponse) resp);
		case 529:
			return cb -> cb.onSetupBuddyPairResponse((DTSetupBuddyPairResponse) resp);
		case 535:
			return cb -> cb.onChangeFriendNickname(resp);
		default:
			return null;
		}
	}

	/** The account's friends but those it blocks (305) while the block stands (type 0, with the presence their login or 562 last set and the alias 535 gave each) and the groups it owns or belongs to (type: the group's, its id's last digit; version in profileVersionCode). */
	private static DTRequestFriendListResponse friendList(JSONObject db, JSONObject account) throws JSONException {
		DTRequestFriendListResponse resp = new DTRequestFriendListResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		resp.a_friend_list = new ArrayList<>();
		JSONObject users = ServerStandIn.child(db, "users");
		JSONArray friends = account.optJSONArray("friends"), blocks = ServerCalls.blocks(account);
		for (int i = 0; friends != null && i < friends.length(); i++) {
			JSONObject user = users.optJSONObject(String.valueOf(friends.getLong(i)));
			for (int j = 0; j < blocks.length(); j++) {
				user = blocks.getLong(j) == friends.getLong(i) ? null : user;
			}
			if (user != null) {
				DTUserInfo info = userInfo(user);
				DTFriend friend = new DTFriend();
				friend.userId = info.userId;
				friend.dingonteId = info.publicUserId;
				friend.displayName = info.displayName;
				friend.countryCode = info.countryCode;
				friend.profileVersionCode = info.profileVersionCode;
				friend.presenceStatus = user.optInt("presence");
				JSONObject aliases = account.optJSONObject("aliases");
				friend.nickName = aliases == null ? null : aliases.optString(String.valueOf(friend.userId), null);
				ArrayList<String> phones = ServerAccounts.phones(user);
				friend.md5PhoneNumber = phones.isEmpty() ? null : ServerAccounts.md5(phones.get(0));
				friend.md5Email = user.optString("email").isEmpty() ? null : ServerAccounts.md5(user.getString("email"));
				resp.a_friend_list.add(friend);
			}
		}
		long me = account.getLong("userId");
		JSONObject groups = ServerStandIn.child(db, "groups");
		for (Iterator<String> it = groups.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject group = groups.getJSONObject(id);
			if (group.getLong("owner") == me || ServerMessages.isMember(group, me)) {
				DTFriend entry = new DTFriend();
				entry.userId = Long.parseLong(id);
				entry.dingonteId = entry.userId + 10000000; // the group's Elrania ID, as its creation answers it
				entry.displayName = group.optString("name");
				entry.type = group.getInt("type");
				entry.profileVersionCode = group.getInt("version");
				resp.a_friend_list.add(entry);
			}
		}
		resp.setResult(1);
		return resp;
	}

	/** Each account that matches a search item, with the item it matched; none found is an empty list. */
	private static DTSearchUserResponse search(JSONObject db, JSONObject account, DTSearchUsersCmd cmd) throws JSONException {
		DTSearchUserResponse resp = new DTSearchUserResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		resp.searchResult = new ArrayList<>();
		JSONObject users = ServerStandIn.child(db, "users");
		for (Object entry : cmd.itemsToSearch == null ? new ArrayList<>() : cmd.itemsToSearch) {
			DTSearchItem item = (DTSearchItem) entry;
			for (Iterator<String> it = users.keys(); it.hasNext();) {
				JSONObject user = users.getJSONObject(it.next());
				if (matches(user, item)) {
					DTSearchItemReponse found = new DTSearchItemReponse();
					found.searchItem = item;
					found.searchedUser = userInfo(user);
					resp.searchResult.add(found);
				}
			}
		}
		resp.setResult(1);
		return resp;
	}

	/**
	 * An email or phone hash (MD5 of the address or of the number with its country code), a number, or the text of a number or Elrania ID.
	 * A user who blocks search by phone and email (561) is found by the Elrania ID only.
	 */
	private static boolean matches(JSONObject user, DTSearchItem item) throws JSONException {
		String key = item.searchKey == null ? "" : item.searchKey.trim();
		if (key.isEmpty()) {
			return false;
		}
		boolean blocked = user.optBoolean("searchBlocked");
		ArrayList<String> phones = blocked ? new ArrayList<String>() : ServerAccounts.phones(user);
		switch (item.searchType) {
		case SEARCH_EMAIL_HASH:
			return !blocked && !user.optString("email").isEmpty() && key.equalsIgnoreCase(ServerAccounts.md5(user.getString("email")));
		case SEARCH_PHONE_HASH:
		case SEARCH_PHONE_HASHES:
			for (String phone : phones) {
				if (Arrays.asList(key.toLowerCase().split(",")).contains(ServerAccounts.md5(phone))) {
					return true;
				}
			}
			return false;
		case SEARCH_PHONE:
		case SEARCH_TEXT:
			String digits = key.replaceAll("[^\\d]", "");
			for (String phone : phones) {
				if (!digits.isEmpty() && (phone.equals(digits) || phone.equals(user.optInt("countryCode") + digits))) {
					return true;
				}
			}
			return key.equals(user.optString("publicId"));
		default:
			return false;
		}
	}

	/** A privacy setting of the account (561 find me by phone and email blocked, 562 the presence shared), kept under its key. */
	private static DTRestCallBase keep(JSONObject account, String key, Object value) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		account.put(key, value);
		resp.setResult(1);
		return resp;
	}

	/** The account's alias for a friend (535), kept under aliases by the friend's user id; an empty one takes it away. */
	private static DTRestCallBase alias(JSONObject account, DTChangeFriendNicknameCmd cmd) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		boolean none = cmd.friendNickname == null || cmd.friendNickname.trim().isEmpty();
		ServerStandIn.child(account, "aliases").put(String.valueOf(cmd.friendUserId), none ? null : cmd.friendNickname);
		resp.setResult(1);
		return resp;
	}

	private static DTUserInfo userInfo(JSONObject user) throws JSONException {
		DTUserInfo info = new DTUserInfo();
		info.userId = user.getLong("userId");
		info.publicUserId = user.getLong("publicId");
		info.countryCode = user.optInt("countryCode");
		info.profileVersionCode = user.optInt("profileVer");
		if (user.has("profile")) {
			info.displayName = ServerAccounts.profile(user).fullName;
		}
		return info;
	}

	/** The caller and the buddy become friends of each other (kept under each account's friends). */
	private static DTSetupBuddyPairResponse pair(JSONObject db, JSONObject account, DTSetupBuddyPairCmd cmd) throws JSONException {
		DTSetupBuddyPairResponse resp = new DTSetupBuddyPairResponse();
		JSONObject buddy = cmd.buddy == null ? null : ServerStandIn.child(db, "users").optJSONObject(String.valueOf(cmd.buddy.userID));
		if (account == null || buddy == null) {
			return ServerStandIn.fail(resp, ServerAccounts.ERR_NO_ACCOUNT, "no such user");
		}
		befriend(account, buddy.getLong("userId"));
		befriend(buddy, account.getLong("userId"));
		resp.friendUserID = buddy.getLong("userId");
		resp.setResult(1);
		return resp;
	}

	private static void befriend(JSONObject account, long friendId) throws JSONException {
		if (!account.has("friends")) {
			account.put("friends", new JSONArray());
		}
		JSONArray friends = account.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.getLong(i) == friendId) {
				return;
			}
		}
		friends.put(friendId);
	}
}
