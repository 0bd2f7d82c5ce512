/*
 * Callers hand sendProfileRequest a user ID and a callback of one of four interfaces. The callback
 * is parked in a static map under a fresh cookie, and the command goes out through TpClient. When
 * the server replies, dispatchProfileResponse finds the callback by tag and cookie and runs it.
 * Most callbacks convert the profile with toContact and store it in UnknownUserManager,
 * ProfileCache and the contact database. All shared state is static: the four maps, the cookie
 * counter and the set of users with a history-name download in progress.
 */
package profile;

import android.content.Intent;

import java.util.HashMap;

import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.NotifyDataEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.core.app.im.invite.InviteFriendUtil;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.ContactDbManager;
import org.greenrobot.eventbus.EventBus;
import follow.FollowListManager;

/**
 * Requests user profiles from the server and routes each response to the pending callback of its
 * request. It then updates the local contact, cache and database copies.
 */
public class UserProfileManager {
    public static String TAG = "NewUserProfileManager";
    public static volatile UserProfileManager instance = null;
    /**
     * Pending callbacks of each request kind, keyed by the command cookie that the response carries
     * back, so each caller hears back with the response to its own request.
     */
    public static final HashMap<Integer, ProfileCallback> profileCallbacks = new HashMap<Integer, ProfileCallback>();
    public static final HashMap<Integer, SenderCallback> senderCallbacks = new HashMap<Integer, SenderCallback>();
    public static final HashMap<Integer, CallNameCallback> callNameCallbacks = new HashMap<Integer, CallNameCallback>();
    public static final HashMap<Integer, HistoryNameCallback> historyNameCallbacks = new HashMap<Integer, HistoryNameCallback>();
    /**
     * Pre-incremented for every request, so the first cookie is 1. One counter serves all four
     * maps, so a cookie never repeats across kinds. Past Integer.MAX_VALUE it wraps to negative
     * values, which still work as keys.
     */
    public static int lastCookie = 0;
    /**
     * Holds user IDs with a history-name download in flight. updateHistoryName adds an entry
     * before sending, and the entry is cleared only when the response for that user arrives.
     */
    public static final HashMap downloadingUsers = new HashMap();

    public static HashMap getDownloadingUsers() {
        return downloadingUsers;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Uses tag 100, the ProfileCallback kind.
     */
    public static void requestUserProfile(final long userId, final long taskId) {
        // taskId reaches only the callback; the command itself always goes out with taskID 0 and
        // requestVer 0.
        sendProfileRequest(userId, 0, new ProfileCallback() {
            @Override
            public void onResponse(DTDownloadProfileResponse response) {
                if (response.getErrCode() == 0) {
                    DTUserProfileInfo userProfile = response.profileInfo;
                    if (userProfile == null) {
                        TZLog.e(UserProfileManager.TAG, "onDownloadUserProfile userProfile obj is null");
                    } else {
                        String userName = userProfile.getFullName();
                        if (userName == null || "".equals(userName)) {
                            String userNum = String.valueOf(taskId);
                        } else {
                            userProfile.getFullName();
                        }

                    }
                }
            }
        });
    }

    /**
     * The tag must match the one sendProfileRequest set for the callback type, and the cookie the
     * one it set for the request. Each callback is removed after one delivery, so a response with
     * no pending callback for its tag and cookie is dropped.
     */
    public static void dispatchProfileResponse(DTDownloadProfileResponse response) {
        TZLog.d(TAG, "doGetDownloadnewUserProfileResponse" + response.getCommandTag());
        if (response.getCommandTag() == 100) {
            ProfileCallback profileCallback = profileCallbacks.remove(response.getCommandCookie());
            if (profileCallback != null) {
                profileCallback.onResponse(response);
                return;
            }
        } else if (response.getCommandTag() == 101) {
            SenderCallback senderCallback = senderCallbacks.remove(response.getCommandCookie());
            if (senderCallback != null) {
                senderCallback.onResponse(response);
                return;
            }
        } else if (response.getCommandTag() == 102) {
            CallNameCallback callNameCallback = callNameCallbacks.remove(response.getCommandCookie());
            if (callNameCallback != null) {
                callNameCallback.onResponse(response);
                return;
            }
        } else if (response.getCommandTag() == 103) {
            HistoryNameCallback historyNameCallback = historyNameCallbacks.remove(response.getCommandCookie());
            if (historyNameCallback != null) {
                historyNameCallback.onResponse(response);
                return;
            }
        }

    }

    /**
     * The phone number is the profile's phone if non-empty, otherwise the sender's phone number,
     * otherwise "". For example, a profile phone of "" with a sender number of "123" gives "123".
     * The country code is set only when senderInfo is given, and the display name only when the
     * full name is non-empty. userProfile must not be null.
     */
    public static DTContact toContact(DTUserProfileInfo userProfile, DtMessageSenderInfo senderInfo) {
        String lastName;
        String countryCode;
        String phoneNumber = userProfile.phone;
        String name = userProfile.getFullName();
        if (senderInfo != null) {
            lastName = senderInfo.getPhoneNumber();
        } else {
            lastName = null;
        }
        if (lastName == null) {
            countryCode = "";
        } else {
            countryCode = lastName;
        }
        if (!(phoneNumber == null || "".equals(phoneNumber))) {
            countryCode = userProfile.phone;
        }
        DTContact contact = new DTContact();
        contact.setUserId(userProfile.getUserID());
        contact.setElraniaId(userProfile.elraniaID);
        contact.setPhoneNumber(countryCode);
        if (senderInfo != null) {
            contact.setCountryCode(senderInfo.getCountryCode());
        }
        if (!(name == null || "".equals(name))) {
            contact.setDisplayName(userProfile.getFullName());
        }
        return contact;
    }


    /**
     * Double-checked locking. The volatile field ensures that a thread skipping the lock sees a
     * fully built instance, and the lock stops two threads from creating one each.
     */
    public static UserProfileManager getInstance() {
        if (instance == null) {
            synchronized (UserProfileManager.class) {
                if (instance == null) {
                    instance = new UserProfileManager();
                }
            }
        }
        return instance;
    }

    /** A follower one writes to becomes a friend: kept as one and told that the request is agreed. */
    public static void addFriend(long userId, long elraniaId) {
        DTFriend friend = new DTFriend();
        friend.userId = userId;
        friend.dingonteId = elraniaId;
        ContactDataManager.getInstance().addFriend(friend);
        InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
    }

    /**
     * 发送请求，获取新的用户信息。
     */
    public static void sendProfileRequest(long userId, int policy, Object callback) {
        // Tags 100 to 103 pick the callback map and a new cookie the entry in it, and
        // dispatchProfileResponse relies on the same mapping. A callback of any other type keeps
        // the command's default tag and is not stored.
        DTDownloadProfileCmd downloadUserProfileCmd = new DTDownloadProfileCmd();
        // The map entry is made before downloadProfile is called, so it is already in place
        // however soon the response is dispatched.
        int cookie = ++lastCookie;
        downloadUserProfileCmd.setCommandCookie(cookie);
        if (callback instanceof ProfileCallback) {
            downloadUserProfileCmd.setCommandTag(100);
            profileCallbacks.put(cookie, (ProfileCallback) callback);
        } else if (callback instanceof SenderCallback) {
            downloadUserProfileCmd.setCommandTag(101);
            senderCallbacks.put(cookie, (SenderCallback) callback);
        } else if (callback instanceof CallNameCallback) {
            downloadUserProfileCmd.setCommandTag(102);
            callNameCallbacks.put(cookie, (CallNameCallback) callback);
        } else if (callback instanceof HistoryNameCallback) {
            downloadUserProfileCmd.setCommandTag(103);
            historyNameCallbacks.put(cookie, (HistoryNameCallback) callback);
        }

        // The caller's policy becomes requestVer, and taskID is always 0.
        downloadUserProfileCmd.userID = userId;
        downloadUserProfileCmd.requestVer = policy;
        downloadUserProfileCmd.taskID = 0L;
        TZLog.d(TAG, "getNewUserProfile cmd is " + downloadUserProfileCmd.toString());
        TpClient.getInstance().downloadProfile(downloadUserProfileCmd);
    }

    /**
     * The four interfaces have the same shape but must stay distinct types, because
     * sendProfileRequest picks the tag and map with instanceof checks. A lambda or class that
     * implements several of them goes under the first matching check.
     */
    public interface ProfileCallback {
        void onResponse(DTDownloadProfileResponse response);
    }

    public interface SenderCallback {
        void onResponse(DTDownloadProfileResponse response);
    }

    public interface CallNameCallback {
        void onResponse(DTDownloadProfileResponse response);
    }

    public interface HistoryNameCallback {
        void onResponse(DTDownloadProfileResponse response);
    }

    /**
     * Does nothing when the app is not logged in or a download for this user is already pending.
     * That keeps repeated calls for one user down to a single request.
     */
    public static void updateHistoryName(final long userId) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i(TAG, "updateHistoryName  app not logined");
            return;
        }
        if (downloadingUsers.get(userId) != null) {
            TZLog.i(TAG, "updateHistoryName is downloading profile of user " + userId);
            return;
        }
        downloadingUsers.put(userId, true);

        UserProfileManager.sendProfileRequest(userId, 0, new UserProfileManager.HistoryNameCallback() {
            @Override
            public void onResponse(DTDownloadProfileResponse response) {
                TZLog.i(TAG, "getHistoryName onDownLoadUserProfile errorCode " + response.getErrCode());
                // Cleared before the error check, so a failed download still allows a later retry.
                downloadingUsers.remove(userId);
                if (response.getErrCode() == 0) {
                    DTUserProfileInfo userProfile = response.profileInfo;
                    if (userProfile == null) {
                        TZLog.e(TAG, "updateHistoryName onDownloadUserProfile userProfile obj is null");
                        return;
                    }
                    // No sender info is passed, so the phone number falls back to "" and no
                    // country code is set. NotifyDataEvent is posted only when the profile has a
                    // name.
                    DTContact contact = toContact(userProfile, null);
                    String name = contact.getDisplayName();
                    if (!(name == null || "".equals(name))) {
                        EventBus.getDefault().post(new NotifyDataEvent());
                    }
                    UnknownUserManager.getInstance().updateContact(contact);
                    ProfileCache.getInstance().putProfile(userProfile);
                    ContactDbManager.saveDtUserProfileAsync(userProfile);
                    return;
                }
            }
        });
    }


    /**
     * Message type 8 always asks the server for a fresh name for the call. Other messages go to
     * the server only when nothing local knows the sender.
     */
    public void handleMessage(final DTMessage message) {
        if (message.getMsgType() == 8) {
            updateCallName(message);
        } else if (!updateLocalProfile(message)) {
            fetchUnknownSender(message);
        }
    }

    /**
     * A message without sender info sends nothing. Unlike updateHistoryName, there is no check for
     * a download already in flight, and NotifyDataEvent is posted after every successful download.
     */
    public void fetchUnknownSender(final DTMessage message) {
        TZLog.d(TAG, "get unknown user name from server");
        final DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();
        if (senderInfo == null) {
            return;
        }
        sendProfileRequest(senderInfo.getUserId(), 0, new SenderCallback() {
            @Override
            public void onResponse(DTDownloadProfileResponse response) {
                if (response.getErrCode() == 0) {
                    DTUserProfileInfo userProfile = response.profileInfo;
                    if (userProfile == null) {
                        TZLog.e(TAG, "onDownloadUserProfile userProfile obj is null");
                        return;
                    }
                    TZLog.i(TAG, "onDownloadUserProfile success");
                    DTContact contact = toContact(userProfile, senderInfo);
                    UnknownUserManager.getInstance().updateContact(contact);
                    ProfileCache.getInstance().putProfile(userProfile);
                    ContactDbManager.saveDtUserProfileAsync(userProfile);
                    EventBus.getDefault().post(new NotifyDataEvent());
                }
            }
        });
    }

    /**
     * Returns false when there is no sender info. Only a stored profile is copied into
     * UnknownUserManager, through putContact rather than updateContact.
     */
    public boolean updateLocalProfile(DTMessage message) {
        TZLog.i(TAG, "update local profile");
        DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();
        if (senderInfo == null) {
            return false;
        }
        long userId = senderInfo.getUserId();

        ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(userId);
        DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
        DTUserProfileInfo userProfile = ContactDbManager.getDtUserProfile(userId);
        TZLog.i(TAG, "the local profile is " + userProfile);
        if (userProfile != null) {
            String name = userProfile.getFullName();
            DTContact newContact = new DTContact();
            newContact.setUserId(userProfile.getUserID());
            newContact.setElraniaId(userProfile.elraniaID);
            // The profile's phone is used as it is, with no fallback to the sender's number as in
            // toContact.
            newContact.setPhoneNumber(userProfile.phone);
            if (senderInfo != null) {
                newContact.setCountryCode(senderInfo.getCountryCode());
            }
            if (!(name == null || "".equals(name))) {
                newContact.setDisplayName(userProfile.getFullName());
            }
            UnknownUserManager.getInstance().putContact(newContact.getUserId(), newContact);
        }
        // The contact and follower lookups matter only here: any one of the three local sources
        // stops handleMessage from downloading.
        if (contact != null || follower != null || userProfile != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike fetchUnknownSender, success posts no NotifyDataEvent; a named profile is announced by
     * a broadcast instead.
     */
    public void updateCallName(DTMessage message) {
        TZLog.i(TAG, "updateCallName");
        final DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();
        if (senderInfo == null) {
            return;
        }
        sendProfileRequest(senderInfo.getUserId(), 0, new CallNameCallback() {
            @Override
            public void onResponse(DTDownloadProfileResponse response) {
                if (response.getErrCode() == 0) {
                    DTUserProfileInfo userProfile = response.profileInfo;
                    if (userProfile == null) {
                        TZLog.e(TAG, "onDownloadUserProfile userProfile obj is null");
                        return;
                    }
                    DTContact contact = toContact(userProfile, senderInfo);
                    String name = contact.getDisplayName();
                    if (!(name == null || "".equals(name))) {
                        // Sent only when the profile has a non-empty full name, which rides along
                        // as the "UnknownUserName" extra.
                        Intent intent = new Intent(BroadcastAction.UPDATE_UNKNOWN_CALLNAME);
                        intent.putExtra("UnknownUserName", userProfile.getFullName());
                        DTApplication.getInstance().sendBroadcast(intent);
                    }
                    UnknownUserManager.getInstance().updateContact(contact);
                    ProfileCache.getInstance().putProfile(userProfile);
                    ContactDbManager.saveDtUserProfileAsync(userProfile);
                }
            }
        });
    }
}
