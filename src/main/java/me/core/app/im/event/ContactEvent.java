/*
 * Listens for eight server-response ids and passes each payload on to the contact, account,
 * follow-list and sync managers. The constructor registers this object with the dispatcher, and
 * handleEvent then sorts each payload by id. The friend list version moves through two steps. A
 * system-contacts response stores the server version in ContactManager.friendVersionCode and may
 * request the friend list. The friend-list response then merges on a worker thread and saves that
 * static value as the local version back on the main thread. Bind results go out as EventBus
 * posts.
 */
package me.core.app.im.event;

import android.content.Intent;

import java.util.ArrayList;

import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.manager.FacebookUnbindHelper;
import me.core.app.im.manager.FriendSyncPrefs;
import follow.FollowListFetcher;
import follow.FollowListManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.FriendStore;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.SyncManager;
import me.core.app.im.manager.UserInfoManager;
import me.core.app.im.manager.SocialContactUploader;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.DTBackgroundThread;
import app.stats.GaTracker;

import me.core.app.im.activity.DeactivatePreviousAccountActivity;
import me.core.app.im.appfeature.AppFeatureManager;
import me.core.app.im.datatype.DTHdImageVer;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles contact related responses.
 */
public class ContactEvent implements UiEventListener {

    /**
     * Only the social-contacts log line reads this, and nothing in this class changes it.
     */
    public static int count;
    public static final String tag = "ContactEvent";

    public ContactEvent() {
        // Each registration routes one id to handleEvent; nothing here is handled until this
        // constructor has run.
        UiEventDispatcher.getInstance().registerListener(273, this);  // update system contacts
        UiEventDispatcher.getInstance().registerListener(259, this);  // request friend list
        UiEventDispatcher.getInstance().registerListener(270, this);  // download group
        UiEventDispatcher.getInstance().registerListener(518, this);  // add to friend list
        UiEventDispatcher.getInstance().registerListener(272, this);  // update social contacts
        UiEventDispatcher.getInstance().registerListener(528, this);  // bind social account
        UiEventDispatcher.getInstance().registerListener(258, this);  // login
        UiEventDispatcher.getInstance().registerListener(1030, this); // follower list info
    }

    /**
     * Left empty: this listener acts only through handleEvent.
     */
    @Override
    public void handleRefreshUI(int id, Object payload) {

    }

    /**
     * Each case casts the payload to the type expected for its id, so a payload of another type
     * throws ClassCastException. Ids not listed fall through the switch and do nothing.
     */
    @Override
    public void handleEvent(int id, Object payload) {
        switch (id) {
            case 273:
                DTUpdateSystemContactsResponse response11 = (DTUpdateSystemContactsResponse) payload;
                if (response11.getErrCode() == 0) {
                    int version = response11.friendListVersionCode;
                    // Stored before the comparison because the friend-list response later saves
                    // this static value as the local version.
                    ContactManager.friendVersionCode = version;
                    // A friend list is requested only when the server is ahead. For example,
                    // server 12 and local 10 send a request, while 10 and 10 send none.
                    if (ContactManager.friendVersionCode > AccountManager2.getInstance().getNotifyCountEx()) {
                        TZLog.d(tag, String.format("GetFriend list server version code(%d) local version(%d)", ContactManager.friendVersionCode, AccountManager2.getInstance().getNotifyCountEx()));
                        ContactManager.requestFriendList();
                    }
                    // Runs whether or not a friend list was requested above.
                    ContactManager.onUpdateSystemContactsResponse(response11);
                }
                break;
            case 259:
                final DTRequestFriendListResponse dTRequestFriendListResponse = (DTRequestFriendListResponse) payload;
                TZLog.d(tag, "request friend list comback");
                if (dTRequestFriendListResponse.getErrCode() == 0) {
                    GaTracker.getInstance().sendRoutedEvent("friend", "request_friend_list", null, 0);
                    TZLog.d(tag, "Receive request  friend list response cookie " + dTRequestFriendListResponse.getCommandCookie());
                    // A null list becomes an empty one, so the merge and the loop below still run.
                    // A successful merge of an empty list still saves the version.
                    if (dTRequestFriendListResponse.a_friend_list == null) {
                        TZLog.i(tag, "frindlist is null ");
                        dTRequestFriendListResponse.a_friend_list = new ArrayList<DTFriend>();
                    }
                    final ArrayList<DTFriend> mem = dTRequestFriendListResponse.a_friend_list;
                    if (mem != null) {
                        // The flag is cleared only when friends arrived while it was set. This
                        // branch never sets it back to true.
                        if (mem.size() > 0 && FriendSyncPrefs.getInstance(DTApplication.getInstance()).isFriendListEmpty()) {
                            FriendSyncPrefs.getInstance(DTApplication.getInstance()).setFriendListEmpty(false);
                        }
                        // The merge runs on its own named thread, away from the thread that
                        // delivered the event. The follow-up work is then posted to the main
                        // thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                TZLog.d(tag, "execute request friend list response cookie " + dTRequestFriendListResponse.getCommandCookie());
                                // A failed merge is logged and the version is not saved, so the
                                // list is downloaded again; the friends are still stored below.
                                boolean merged = true;
                                // A thrown merge leaves merged false, so the version below is not
                                // saved but the friends are still stored.
                                try {
                                    ContactDataManager.mergeFriendList(dTRequestFriendListResponse.a_friend_list);
                                } catch (Exception e) {
                                    merged = false;
                                    TZLog.i(tag, "merge friend list failed " + e);
                                }
                                final boolean mergeOk = merged;

                                // Runs on the main thread only after the merge attempt has
                                // finished, because it is posted from the worker thread at that
                                // point.
                                DTApplication.getInstance().executeInMainthread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mergeOk) {
                                            // Reads friendVersionCode as it stands when this
                                            // runnable runs. A system-contacts response handled in
                                            // between may already have changed it.
                                            AccountManager2.getInstance().setNotifyCountEx(ContactManager.friendVersionCode);
                                            SharedPreferencesUtil.SaveLocalFriendListVersionCode();
                                        }

                                        for (DTFriend dTFriend : mem) {
                                            FriendStore.saveFriend(dTFriend);
                                            UserInfoManager.getInstance().refreshUserInfo(dTFriend.userId);
                                        }
                                        // Cleared after every friend is saved, whether the merge
                                        // succeeded or not.
                                        HdImageManager.getInstance().mergingUser = false;

                                        AppFeatureManager.checkAndUpdateUserDeviceAppInfo();
                                    }
                                });

                            }
                        }, "merge_friend_list_thread").start();

                    } else {
                        AccountManager2.getInstance().setNotifyCountEx(ContactManager.friendVersionCode);
                        SharedPreferencesUtil.SaveLocalFriendListVersionCode();
                    }
                }
                break;

            case 270:
                ContactManager.onDownloadGroupResponse((DTDownloadGroupResponse) payload);
                break;
            case 518:
                // The analytics event is sent for every response, including failed ones.
                GaTracker.getInstance().sendRoutedEvent("friend", "add_to_friend_list", null, 0);
                DTAddToFriendListResponse dTAddToFriendListResponse = (DTAddToFriendListResponse) payload;
                if (dTAddToFriendListResponse.getErrCode() == 0) {
                    // On success the broadcast goes out first, then the friend list is requested
                    // again to pick up the added friend.
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_REFRESH_COMPLETE));
                    ContactManager.requestFriendList();
                }
                break;
            case 272:
                TZLog.i(tag, "Facebook upload facebook friend call back " + count);
                DTUpdateSocialContactsResponse response1 = (DTUpdateSocialContactsResponse) payload;
                // Passes true with the response cookie whatever the error code, before the contact
                // manager sees the response.
                SocialContactUploader.getInstance().onUploadResponse(response1.getCommandCookie(), true);
                ContactManager.onUpdateSocialContactsResponse(response1);
                break;
            case 528:
                // The payload is read only as the base response type. Success posts the complete
                // action; any other code posts the failed action first and then checks two codes
                // for extra handling.
                DTRestCallBase facebookResponse = (DTRestCallBase) payload;
                TZLog.i(tag, "Facebook handleEvent, DTRESTCALL_TYPE_BIND_SOCIAL_ACCOUNT, errorCode = " + facebookResponse.getErrCode());
                if (facebookResponse.getErrCode() == 0) {
                    FacebookBindAndActivateEvent bindAndActivateEvent = new FacebookBindAndActivateEvent();
                    bindAndActivateEvent.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_COMPELTE);
                    EventBus.getDefault().post(bindAndActivateEvent);
                } else {
                    FacebookBindAndActivateEvent bindAndActivateEvent = new FacebookBindAndActivateEvent();
                    bindAndActivateEvent.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_FAILED);
                    EventBus.getDefault().post(bindAndActivateEvent);
                    if (facebookResponse.getErrCode() == 80105) {
                        // With a previous account, opens the deactivate screen with that account's
                        // user id, phone number and device id. Without one, it clears social
                        // contacts, resets sync and broadcasts.
                        if (AccountManager2.getInstance().hasPreviousAccount()) {
                            DeactivatePreviousAccountActivity.start(DTApplication.getInstance().getCurrentActivity(), ActivationManager.ActivationType.FACEBOOK,
                                                                AccountManager2.getInstance().getPreviousUserId(),
                                                                AccountManager2.getInstance().getPreviousPhoneNumber(),
                                                                AccountManager2.getInstance().getPreviousDeviceId(), null);
                        } else {
                            // Removal is posted to the background thread, while the reset and
                            // broadcast below run at once. Both may therefore finish before the
                            // contacts are removed.
                            DTBackgroundThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    ContactDataManager.removeSocialContacts();
                                }
                            });
                            SyncManager.getInstance().reset();
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.FACEBOOK_ALREADY_BIND));
                        }
                    } else if (facebookResponse.getErrCode() == 80103) {
                        // Unbinds first, then queues removal of social contacts on the background
                        // thread.
                        FacebookUnbindHelper.unbind();
                        DTBackgroundThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ContactDataManager.removeSocialContacts();
                            }
                        });
                    }
                }
                break;
            case 258:
                DTLoginResponse loginResponse = (DTLoginResponse) payload;
                // Sync starts and the contact manager gets the login before the follower version
                // check.
                if (loginResponse.errCode == 0) {
                    SyncManager.getInstance().start();
                    ContactManager.onLoginSuccess(loginResponse);

                    int serverVersion = loginResponse.followersListVersionCode;
                    int localVersion = AccountManager2.getInstance().getSmsCount();
                    TZLog.i(tag, "server version is " + serverVersion + " local version is " + localVersion);
                    // A server version of 0 or less, or one not above the local value, keeps the
                    // local list. For example, server 5 and local 5 reuse local data, while server
                    // 7 and local 5 fetch the follow list.
                    if (serverVersion <= 0 || serverVersion <= AccountManager2.getInstance().getSmsCount()) {
                        // A null list skips the retry loop.
                        ArrayList<DTFollowerInfo> followerList = FollowListManager.getInstance().getValidFollowList();
                        if (followerList != null) {
                            for (DTFollowerInfo dtFollowerInfo : followerList) {
                                DTHdImageVer dtHdImageVer = HdImageManager.getInstance().getVersion(dtFollowerInfo.userID);
                                TZLog.i(tag, "hdImageVer is " + dtHdImageVer + " success is " + dtFollowerInfo.isHeadimgDownloadSucess);
                                // A follower's image URL is requested again only when an image
                                // version is known and the download flag is still 0.
                                if (dtHdImageVer != null && dtFollowerInfo.isHeadimgDownloadSucess == 0) {
                                    HdImageManager.getInstance().requestHdImageUrl(dtFollowerInfo.userID, 5, null);
                                }
                            }
                        }
                    } else {
                        FollowListFetcher.requestFollowList();
                    }
                }
                break;
            case 1030:
                DTGetFollowListInfoResponse response = (DTGetFollowListInfoResponse) payload;
                // Failed responses are dropped without logging.
                if (response.getErrCode() == 0) {
                    FollowListManager.getInstance().handleFollowListResponse(response);
                }
                break;
        }
    }

}
