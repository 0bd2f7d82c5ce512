/*
 * Tracks which users are blocked, keeping an in-memory map that answers isBlocked and mirroring it
 * into BlockUserStorage through tasks posted to MainLooperThread. Block and unblock commands go
 * out through TpClient. Their results come back through dispatchBlockResponse, which on success
 * updates memory, the database, contacts and the saved list version, then broadcasts and calls
 * MultipleDeviceSyncManager. When onGetBlockVersionResponse sees a newer server version it calls
 * requestUnblockUserList, and the list response reconciles memory with the server list. Each
 * user's profile is then loaded from the local database or downloaded, and arrivals are counted
 * until a finish broadcast.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.blockuser.BlockUserStorage;
import app.callhistory.CallHistoryManager;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTBlockUser;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.datatype.DTBlockUserResponse;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * Keeps blocked users in memory keyed by user ID and mirrors them into BlockUserStorage on
 * MainLooperThread. Block and unblock results arrive through dispatchBlockResponse, and the full
 * list arrives through onGetUnblockUserResponse.
 */
public class BlockListManager {

	public static BlockListManager instance;

	/**
	 * Entries keyed by user ID. Presence alone makes isBlocked true, even for entries that the
	 * server sync added with elrania ID 0 and an empty name.
	 */
	public HashMap<Long, DTBlockUser> blockUserMap = new HashMap<Long, DTBlockUser>();

	/**
	 * Set as the command tag on every profile download sent by ProfileDownloadThread.
	 */
	public static int profileCommandTag = 3552;

	/**
	 * Broadcast from onDownloadProfileResponse when receivedProfileCount equals
	 * pendingProfileCount.
	 */
	public static String unblockFinishAction = "BROADCAST_UNBLOCKUSERLIST_FINISH";

	/**
	 * Broadcast by onGetUnblockUserResponse when the server list has no users, in place of
	 * starting any profile loading.
	 */
	public static String unblockEmptyAction = "BROADCAST_UNBLOCKUSERLIST_EMPTY";
	
	
	/**
	 * The user IDs from the latest server list. ProfileDownloadThread iterates this field, so it
	 * must be set before that thread starts.
	 */
	public ArrayList<Long> unblockUsers;

	/**
	 * Becomes true only after loadBlockUsersFromDb has merged the database rows into blockUserMap
	 * on the main looper.
	 */
	public boolean isLoadBlockListEnd = false;

	/**
	 * Bound to the main looper so work done on MainLooperThread can post its results back to the
	 * main thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Number of profiles still expected for the current list. It is set to the list size, lowered
	 * by one for each invalid profile, and reset to 0 by requestUnblockUserList.
	 */
	public int pendingProfileCount = 0;

	/**
	 * Number of valid profiles received so far for the current list, reset to 0 by
	 * requestUnblockUserList.
	 */
	public int receivedProfileCount = 0;

	/**
	 * Valid profiles gathered for the current list. It is cleared by requestUnblockUserList and
	 * returned as the same object by getProfileInfoList.
	 */
	public ArrayList<DTUserProfileInfo> profileInfoList = new ArrayList<DTUserProfileInfo>();

	/**
	 * Shows a warning dialog offering to unblock only when userId is in the block map, and returns
	 * whether it was. The activity must be a DTActivity, because the cast happens before that
	 * check. Choosing unblock sends the unblock command and shows a waiting dialog whose timeout
	 * opens the network error dialog, while cancel only dismisses.
	 */
	public static boolean showUnblockConfirm(Activity activity, long userId) {
        final DTActivity dtActivity = (DTActivity) activity;
        final long friendId = userId;
        boolean b = BlockListManager.getInstance().isBlocked(userId);
        if (b) {
            // The stored display name is passed as both format arguments of the hint string, and
            // it is null if the entry is gone.
            CustomDialog.createTwoButtonDialog(activity, activity.getResources()
                            .getString(R.string.warning),
                    activity.getResources().getString(
                            R.string.messages_chat_unblock_hint,
                            BlockListManager.getInstance().getBlockUserDisplayName(userId), BlockListManager.getInstance().getBlockUserDisplayName(userId)), null,
                    activity.getString(R.string.unblock),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BlockListManager.getInstance().unBlockFriend(friendId);
                            dtActivity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                                @Override
                                public void onTimeout() {
                                    DialogUtil.ShowDialogForNetworkException();
                                }
                            });
                        }
                    }, activity.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        return b;
    }

	/**
	 * Creates the shared manager on the first call and returns that same object on every later
	 * call.
	 */
	public static BlockListManager getInstance() {
		if (BlockListManager.instance == null) {
			BlockListManager.instance = new BlockListManager();
		}
		return BlockListManager.instance;
	}

	/**
	 * Stores the version in two places. onGetBlockVersionResponse later reads it back through
	 * DtAppInfo.getLastAdTimestamp as the local version to compare with the server's.
	 */
	public void saveBlockListVersion(long version) {
		TZLog.d("UnblockUserManager", "saveBlockListVersion " + version);
		DtAppInfo.getInstance().setLastAdTimestamp(version);
		SharedPreferencesUtil.saveBlockListVersion(version);
	}

	/**
	 * Makes memory match the server list. Example: local {5, 7} and server [7, 9] means 5 is
	 * removed from memory and DB, 7 is reset to elrania ID 0 and an empty name, and 9 is added to
	 * memory only. When both lists are empty it returns before saving the version.
	 */
	public void syncAllBlockUserToLocalAndDB(final DTGetBlockUserListResponse dtResponse) {
		ArrayList<Long> serverList = dtResponse.blockUserList;
		TZLog.d("UnblockUserManager", " syncAllBlockUserToLocalAndDB " + serverList.size());
		ArrayList<DTBlockUser> needRemoveList = new ArrayList<DTBlockUser>();
		if (serverList.size() == 0 && this.blockUserMap.size() == 0) {
			return;
		}
		// Removals are collected first and applied after the loop. unBlockUserSuccess removes from
		// blockUserMap, and doing that while iterating entrySet would throw
		// ConcurrentModificationException. Matching scans the whole server list for each local
		// entry.
		for (Map.Entry<Long, DTBlockUser> entry : blockUserMap.entrySet()) {
			DTBlockUser localUser = entry.getValue();
			boolean findInServerList = false;
			for (long serverUserId : serverList) {
				if (serverUserId == localUser.userID) {
					findInServerList = true;
					break;
				}
			}
			if (!findInServerList) {
				needRemoveList.add(localUser);
			}
		}

		// addBlockUserToMemory overwrites existing entries, so names and elrania IDs stay 0 and
		// "" until profiles arrive through blockUserByProfile.
		for (Long userId : serverList) {
			addBlockUserToMemory(userId, 0, "");
		}

		if (needRemoveList.size() > 0) {
			for (DTBlockUser user : needRemoveList) {
				unBlockUserSuccess(user.userID);
			}
		}
		saveBlockListVersion(dtResponse.blockUserListVersionCode);
	}

	/**
	 * The profile's full name is tried first for the display name. The elrania ID comes from a
	 * contact friend if one exists, otherwise from the profile.
	 */
	public final void blockUserByProfile(DTUserProfileInfo profileInfo) {
		blockUserSuccess(profileInfo.getUserID(), profileInfo.getFullName(), profileInfo);
	}

	/**
	 * Sends an unblock command only for a user already in the block map, using the stored elrania
	 * ID and display name to describe them. An unknown ID is logged and nothing is sent. The map
	 * is not changed here, only later through unBlockUserSuccess.
	 */
	public void unBlockFriend(long friendUserId) {
		TZLog.i("UnblockUserManager", "unBlockFriend friendId = " + friendUserId);
		DTBlockUser blockUser = getBlockUser(friendUserId);
		if (blockUser == null) {
			TZLog.e("UnblockUserManager", "block list can't find friend " + friendUserId);
			return;
		}

		DTUserItem friend = new DTUserItem(blockUser.userID, blockUser.elraniaID, blockUser.displayName);
		DTBlockUserCmd cmd = new DTBlockUserCmd();
		cmd.setCommandCookie(0);
		cmd.friendUserId = friendUserId;
		// 2: unblock
		cmd.newVersionFlg = 2;
		cmd.selfName = MyProfileManager.getProfile().getFullName();
		cmd.usersToSetup = friend;
		TpClient.getInstance().unBlockUser(cmd);
	}

	/**
	 * Removes the user from memory when present, but posts the database delete in every case, so a
	 * stored row with no memory entry is still cleared.
	 */
	public void unBlockUserSuccess(final long userId) {
		TZLog.d("UnblockUserManager", "unBlockUserSuccess " + userId);
		DTBlockUser oldUser = getBlockUser(userId);
		if (oldUser != null) {
			TZLog.d("UnblockUserManager", "remove unblock user from mem " + userId);
			this.removeBlockUserFromMemory(userId);
		}
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				TZLog.d("UnblockUserManager", "delete unblock user from db " + userId);
				BlockUserStorage.deleteBlockUser(userId);
			}
		});
	}

	/**
	 * Updates an existing entry in place, keeping the same DTBlockUser object, or inserts a new
	 * one. Past the state check, a zero ID is logged and ignored. userId must be non-null, because
	 * it is unboxed for the comparisons.
	 */
	public final void addBlockUserToMemory(Long userId, long elraniaId, String displayName) {
		Preconditions.checkState("addBlockFriend user Id shoulde great than 0", userId > 0);
		if (userId == 0) {
			TZLog.e("UnblockUserManager", "addBlockFriend userId is 0");
			return;
		}
		DTBlockUser blockUser = this.blockUserMap.get(userId);
		if (blockUser != null) {
			blockUser.elraniaID = elraniaId;
			blockUser.displayName = displayName;
			return;
		}
		blockUser = new DTBlockUser(userId, elraniaId, displayName);
		this.blockUserMap.put(blockUser.userID, blockUser);
	}

	/**
	 * Sends a block command carrying only the friend ID and flag 3, and only when ContactUtil has
	 * a latest contact model for that ID. Otherwise it logs and returns. Memory and the database
	 * change only when onBlockUserResponse reports success.
	 */
	public void blockUser2(long friendUserId) {
		TZLog.i("UnblockUserManager", "blockUser friendId = " + friendUserId);

		ContactDataManager.getInstance().getFriendById(friendUserId);
		if (ContactUtil.getLatestContactModel(friendUserId) == null) {
			TZLog.e("UnblockUserManager", "Contact Data can't find friend " + friendUserId);
			return;
		}
		DTBlockUserCmd cmd = new DTBlockUserCmd();
		cmd.friendUserId = friendUserId;
		// 3: block
		cmd.newVersionFlg = 3;
		TpClient.getInstance().blockUser(cmd);
	}

	/**
	 * The friend record is read before removeContactByUserId, so its elrania ID and name can
	 * still serve as fallbacks. The memory entry is added first, so isBlocked is true before
	 * either background task runs.
	 */
	public void blockUserSuccess(final long userId, String fullName, DTUserProfileInfo profileInfo) {
		TZLog.d("UnblockUserManager", "blockUserSuccess " + userId);
		DTFriend friend = ContactDataManager.getInstance().getFriendById(userId);
		final long elraniaId = resolveElraniaId(friend, profileInfo);
		final String displayName = resolveDisplayName(fullName, friend, profileInfo);

		addBlockUserToMemory(userId, elraniaId, displayName);
		TZLog.d("UnblockUserManager", "add block user into mem " + userId);

		// The task writes the captured elraniaId and displayName, so a later change to the map
		// entry does not alter what this task stores.
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				TZLog.d("UnblockUserManager", "insert block user into db " + userId);
				BlockListManager.this.saveBlockFriendIntoDB(userId, elraniaId, displayName);
			}
		});

		TZLog.d("UnblockUserManager", "remove block user from contact friend list " + userId);
		ContactDataManager.getInstance().removeContactByUserId(userId);

		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				TZLog.d("UnblockUserManager", "delete block user from dt_user:db " + userId);
				ContactDbManager.deleteDtUserRecord(userId);
			}
		});
	}

	public DTBlockUser getBlockUser(long userId) {
		return this.blockUserMap.get(userId);
	}

	/**
	 * Returns null for a user who is not blocked. Otherwise it returns the stored name, which is
	 * an empty string for entries added by the server sync.
	 */
	public String getBlockUserDisplayName(long userId) {
		DTBlockUser blockedFriend = this.blockUserMap.get(userId);
		if (blockedFriend != null) {
			return blockedFriend.displayName;
		}
		return null;
	}

	/**
	 * Returns the live list rather than a copy, and requestUnblockUserList clears this same
	 * object.
	 */
	public ArrayList<DTUserProfileInfo> getProfileInfoList() {
		return profileInfoList;
	}

	/**
	 * The contact friend takes priority over the profile, and with neither the result is 0.
	 * Example: a null friend and a profile with elraniaID 42 give 42, while a friend whose ID is 0
	 * gives 0 even if the profile has 42.
	 */
	public final long resolveElraniaId(DTFriend friend, DTUserProfileInfo profileInfo) {
		long elraniaId = 0;
		if (friend != null) {
			elraniaId = friend.dingonteId;
		} else if (profileInfo != null) {
			elraniaId = profileInfo.elraniaID;
		}
		return elraniaId;
	}

	/**
	 * A non-empty fullName wins. A null or empty one falls back to the friend's name, then the
	 * profile's full name, then "". Example: null fullName, null friend and profile name "abc"
	 * give "abc". Any friend present stops the profile fallback, even when the friend's name is
	 * empty.
	 */
	public final String resolveDisplayName(String fullName, DTFriend friend, DTUserProfileInfo profileInfo) {
		String displayName = "";
		if (fullName != null && !"".equals(fullName)) {
			displayName = fullName;
		} else if (friend != null) {
			displayName = friend.displayName;
		} else if (profileInfo != null) {
			displayName = profileInfo.getFullName();
		}
		return displayName;
	}

	/**
	 * Only delegates to loadBlockUsersFromDb. The merge finishes later, and isLoadBlockListEnd
	 * signals when it is done.
	 */
	public void loadBlockUsers() {
		this.loadBlockUsersFromDb();
	}

	/**
	 * Tests map membership only and does not read the database, so stored users count as unblocked
	 * until loadBlockUsersFromDb has merged them.
	 */
	public boolean isBlocked(long userId) {
		DTBlockUser blockedFriend = this.blockUserMap.get(userId);
		return blockedFriend != null;
	}

	/**
	 * Reads on MainLooperThread and merges on the main looper. putAll overwrites same-ID entries
	 * already in memory and keeps entries that exist only in memory.
	 */
	public void loadBlockUsersFromDb() {
		TZLog.d("UnblockUserManager", "loadDBDataForBlockUserMap start");
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				final Map<Long, DTBlockUser> blockUsers = BlockUserStorage.getAllBlockUsers();
				TZLog.i("UnblockUserManager", "loadDBDataForBlockUserMap size=" + blockUsers.size());
				// The result goes back through handler, so blockUserMap and isLoadBlockListEnd
				// change on the main thread rather than on MainLooperThread.
				BlockListManager.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (blockUsers != null) {
							BlockListManager.this.blockUserMap.putAll(blockUsers);
							// Clears the temporary map read from storage after copying. The
							// DTBlockUser objects themselves now live in blockUserMap.
							blockUsers.clear();
						}
						BlockListManager.this.isLoadBlockListEnd = true;
					}
				});
			}
		});
		// Runs right after posting, before the posted work has necessarily run, so the logged flag
		// may still be false.
		TZLog.d("UnblockUserManager", "loadDBDataForBlockUserMap isLoadBlockListEnd=" + isLoadBlockListEnd);
	}

	/**
	 * Any other flag value is ignored without logging.
	 */
	public void dispatchBlockResponse(DTBlockUserResponse response) {
		int flg = response.newVersionFlg;
		// 3: block, 2: unblock, 1: delete friend
		if (flg == 3) {
			onBlockUserResponse(response);
		} else if (flg == 2) {
			onUnBlockUserResponse(response);
		} else if (flg == 1) {
			onDeleteFriendResponse(response);
		}
	}

	public void onBlockUserResponse(DTBlockUserResponse blockUserResponse) {
		TZLog.i("UnblockUserManager", "onBlockUserResponse " + blockUserResponse.friendUserId);
		// On failure only an error is logged, with no broadcast or version save, unlike
		// onDeleteFriendResponse.
		if (blockUserResponse.getErrCode() == 0) {
			long friendId = blockUserResponse.friendUserId;
			// With a null name and profile, the name and elrania ID come only from the contact
			// friend, otherwise "" and 0. blockUserSuccess adds the memory entry before returning,
			// which is why the state check below expects to find it.
			blockUserSuccess(friendId, null, null);
			long version = blockUserResponse.blockListVersion;
			saveBlockListVersion(version);

			Intent intent = new Intent(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
			intent.putExtra("extra_userid", friendId);
			intent.putExtra("extra_isblock", true);
			intent.putExtra("errorCode", blockUserResponse.getErrCode());
			DTApplication.getInstance().sendBroadcast(intent);

			DTBlockUser blockedUser = getBlockUser(friendId);
			Preconditions.checkState("onBlockUserResponse " + friendId + " not in black list cache!!! ", blockedUser != null);
			MultipleDeviceSyncManager.getInstance().syncBlockUser(blockedUser, true, version);
		} else {
			TZLog.e("UnblockUserManager", "onUnBlockUserResponse failed ! " + blockUserResponse.getErrCode());
		}
	}

	/**
	 * Only on success with a positive friend ID, it clears the friend's contact, messages and call
	 * history and sets UnknownUserManager's delete-master flag. The completion broadcast is sent
	 * in every case and carries the error code, so receivers can tell success from failure.
	 */
	public void onDeleteFriendResponse(DTBlockUserResponse dTBlockUserResponse) {
		TZLog.i("UnblockUserManager", "onDeleteFriendResponse " + dTBlockUserResponse.friendUserId);
		if (dTBlockUserResponse.getErrCode() == 0) {
			long friendId = dTBlockUserResponse.friendUserId;
			if (friendId > 0) {
				ContactDataManager.getInstance().removeFriend(friendId);
				ContactManager.deleteContact(friendId);
				// delete message
				ConversationMgr.getInstance().deleteAllMessageByUserId(friendId);
				// delete call history
				CallHistoryManager.getInstance().deleteHistoryById(friendId);
				// set unknow set flg
				UnknownUserManager.getInstance().setIsDeleteMaster(friendId, true);
				Conversation conv = ConversationMgr.getInstance().getConversationFromDb(Long.toString(friendId));
				if (conv != null) {
					// A stored conversation with unknown messages has its count set to 5 and
					// saved, while one with none is left unchanged.
					if (conv.getUnknownMsgCount() > 0) {
						conv.setUnknownMsgCount(5);
						DatabaseHelper.getInstance().updateUnknownState(conv);
					}
				}
				MultipleDeviceSyncManager.getInstance().syncDeleteFriend(friendId);
			}
		} else {
			TZLog.e("UnblockUserManager", "onUnBlockUserResponse failed ! " + dTBlockUserResponse.getErrCode());
		}
		Intent intent = new Intent(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);
		intent.putExtra("errorCode", dTBlockUserResponse.getErrCode());
		intent.putExtra("extra_userid", dTBlockUserResponse.friendUserId);
		DTApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Runs off the main thread over unblockUsers. A stored profile with a name and a positive
	 * elrania ID is handed to the main thread as a local response, so it is not saved again. Any
	 * other user gets a server download, whose response comes back later.
	 */
	public class ProfileDownloadThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Each user gets either a main-thread local response or a server download. The thread
			// does not wait for downloads, so it ends once the last request is sent.
			for (final Long userId : unblockUsers) {
				DTUserProfileInfo userProfileInfo = ContactDbManager.getDtUserProfile(userId);
				// A stored profile is reused only with a non-empty name and a positive elrania ID.
				// getFullName must not return null here, or length() throws.
				if (userProfileInfo != null && userProfileInfo.getFullName().length() > 0 && userProfileInfo.elraniaID > 0) {
					TZLog.i("UnblockUserManager", "has user profile in db, USE IT");
					final DTDownloadProfileResponse downloadResponse = new DTDownloadProfileResponse();
					downloadResponse.profileInfo = userProfileInfo;
					DTApplication.getInstance().executeInMainthread(new Runnable() {
						@Override
						public void run() {
							// Passing true tells onDownloadProfileResponse not to save this
							// profile again.
							BlockListManager.this.onDownloadProfileResponse(downloadResponse, true);
						}
					});
				} else {
					TZLog.i("UnblockUserManager", "no user profile in db");
					DTDownloadProfileCmd downloadProfileCmd = new DTDownloadProfileCmd();
					downloadProfileCmd.userID = userId;
					downloadProfileCmd.requestVer = 0;
					downloadProfileCmd.taskID = 0;
					downloadProfileCmd.setCommandTag(profileCommandTag);
					TpClient.getInstance().downloadProfile(downloadProfileCmd);
				}
			}
		}
	}

	/**
	 * Counts the profiles for the current list and blocks each valid user through
	 * blockUserByProfile, while each invalid profile lowers the expected count instead. Profiles
	 * from the server (isLocal false) are saved asynchronously and local ones are not. Example:
	 * with 3 pending, one invalid profile makes pending 2, and two valid ones make received 2, so
	 * the finish broadcast goes out.
	 */
	public void onDownloadProfileResponse(DTDownloadProfileResponse downloadProfileResponse, boolean isLocal) {
		TZLog.i("UnblockUserManager", "onDownloadProfileResponse called:" + downloadProfileResponse.profileInfo.toString());
		if (downloadProfileResponse.profileInfo.isValid()) {
			receivedProfileCount++;
			profileInfoList.add(downloadProfileResponse.profileInfo);
			if (!isLocal) {
				ContactDbManager.saveDtUserProfileAsync(downloadProfileResponse.profileInfo);
			}
			blockUserByProfile(downloadProfileResponse.profileInfo);
		} else {
			pendingProfileCount--;
		}

		if (receivedProfileCount == pendingProfileCount) {
			DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(unblockFinishAction));
		}
	}

	/**
	 * Requests the full list only when the server version is strictly greater than the locally
	 * saved one. Example: server 12 against local 10 sends the request, while 10 against 10 does
	 * nothing. Errors are only logged.
	 */
	public void onGetBlockVersionResponse(int errorCode, long version) {
		TZLog.d("UnblockUserManager", "onGetBlockVersionResponse " + errorCode + " " + version);
		if (errorCode == 0) {
			long servBlockVersion = version;
			long localBlockVersion = DtAppInfo.getInstance().getLastAdTimestamp();
			TZLog.i("UnblockUserManager", " onGetBlockVersionResponse Serv block Version " + servBlockVersion + " Local block Version " + localBlockVersion);
			if (servBlockVersion > localBlockVersion) {
				this.requestUnblockUserList();
			}
		} else {
			TZLog.e("UnblockUserManager", " onGetBlockVersionResponse error " + errorCode);
		}
	}

	public void onGetUnblockUserResponse(DTGetBlockUserListResponse dtResponse) {
		TZLog.i("UnblockUserManager", "onGetUnblockUserResponse blockUserListVersionCode " + dtResponse.blockUserListVersionCode);
		// Assigned before the null check, so a null list also leaves unblockUsers null.
		unblockUsers = dtResponse.blockUserList;
		if (unblockUsers == null) {
			TZLog.e("UnblockUserManager", "DTGetBlockUserListResponse from native is wrong");
			return;
		}
		TZLog.i("UnblockUserManager", "onGetUnblockUserResponse called, unblockListSize is(inblude invalid user):" + dtResponse.blockUserList.size());
		// Reconciles memory first, then sets the expected profile count to the full list size,
		// invalid users included.
		syncAllBlockUserToLocalAndDB(dtResponse);
		this.pendingProfileCount = unblockUsers.size();
		if (this.pendingProfileCount == 0) {
			DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(unblockEmptyAction));
		} else {
			try {
				// Any exception from starting the thread is caught and only printed.
				new ProfileDownloadThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onUnBlockUserResponse(DTBlockUserResponse unBlockUserResponse) {
		TZLog.i("UnblockUserManager", "onUnBlockUserResponse " + unBlockUserResponse.friendUserId);
		if (unBlockUserResponse.getErrCode() == 0) {
			long friendId = unBlockUserResponse.friendUserId;
			// Read before unBlockUserSuccess removes the entry, so the removed record can still be
			// passed to syncBlockUser below.
			DTBlockUser blockedUser = getBlockUser(friendId);
			Preconditions.checkState("onUnBlockUserResponse " + friendId + " not in black list cache!!! ", blockedUser != null);
			unBlockUserSuccess(friendId);
			long version = unBlockUserResponse.blockListVersion;
			saveBlockListVersion(version);
			ContactManager.requestFriendList();

			Intent intent = new Intent(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
			intent.putExtra("extra_userid", friendId);
			intent.putExtra("extra_isblock", false);
			intent.putExtra("errorCode", unBlockUserResponse.getErrCode());
			DTApplication.getInstance().sendBroadcast(intent);

			MultipleDeviceSyncManager.getInstance().syncBlockUser(blockedUser, false, version);
		} else {
			TZLog.i("UnblockUserManager", "onUnBlockUserResponse failed ! " + unBlockUserResponse.getErrCode());
		}
	}

	public final void removeBlockUserFromMemory(long userId) {
		this.blockUserMap.remove(userId);
	}

	/**
	 * Sends the list request with arguments 1 and 1, then resets both profile counters and clears
	 * the gathered profiles so the next list is counted from zero.
	 */
	public void requestUnblockUserList() {
		TZLog.d("UnblockUserManager", " requestUnblockUserList ");
		TpClient.getInstance().getBlockUserList(1, 1);
		this.pendingProfileCount = 0;
		this.receivedProfileCount = 0;
		this.profileInfoList.clear();
	}

	/**
	 * Called on MainLooperThread from blockUserSuccess. A zero ID returns without writing.
	 */
	public final void saveBlockFriendIntoDB(Long userId, long elraniaId, String displayName) {
		Preconditions.checkState("saveBlockFriendIntoDB group Id shoulde great than 0", userId > 0);
		if (userId == 0) {
			TZLog.e("UnblockUserManager", "saveBlockFriendIntoDB groupId is 0");
			return;
		}
		BlockUserStorage.saveBlockUser(userId, elraniaId, displayName);
	}
}
