package me.core.app.im.event;

import android.content.Intent;

import java.util.ArrayList;

import k.a.a.a.Ba.AppSettings;
import k.a.a.a.Ba.BroadcastActions;
import k.a.a.a.Ba.FacebookUnbindHelper;
import k.a.a.a.Ba.FriendSyncPrefs;
import k.a.a.a.E.FollowerListDownloader;
import k.a.a.a.E.FollowerListManager;
import k.a.a.a.T.AccountManager;
import k.a.a.a.T.ContactSyncManager;
import k.a.a.a.T.CreditCardVerifyListener;
import k.a.a.a.T.EventCenter;
import k.a.a.a.T.FriendStore;
import k.a.a.a.T.HeadImageManager;
import k.a.a.a.T.SyncManager;
import k.a.a.a.T.UserInfoManager;
import k.a.a.a.ua.SocialContactUploader;
import k.a.a.a.y.ContactDataManager;
import k.a.a.a.y.TaskExecutor;
import k.e.a.a.j.CommandNames;
import k.e.a.a.j.EventTracker;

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
public class ContactEvent implements CreditCardVerifyListener {

    /**
     * Only read by the social-contacts log line below; this class never changes it.
     */
    public static int count;
    public static final String tag = "ContactEvent";

    /**
     * Routes these response ids to handleEvent; its switch must list the same ids, or a registered
     * id is ignored.
     */
    public ContactEvent() {
        EventCenter.getInstance().register(273, this);  // update system contacts
        EventCenter.getInstance().register(259, this);  // request friend list
        EventCenter.getInstance().register(270, this);  // download group
        EventCenter.getInstance().register(518, this);  // add to friend list
        EventCenter.getInstance().register(272, this);  // update social contacts
        EventCenter.getInstance().register(528, this);  // bind social account
        EventCenter.getInstance().register(258, this);  // login
        EventCenter.getInstance().register(1030, this); // follower list info
    }

    @Override
    public void handleRefreshUI(int id, Object payload) {

    }

    /**
     * Each payload is cast to the response type tied to its id, so a mismatched payload throws
     * ClassCastException.
     */
    @Override
    public void handleEvent(int id, Object payload) {
        switch (id) {
            case 273:
                DTUpdateSystemContactsResponse response11 = (DTUpdateSystemContactsResponse) payload;
                if (response11.getErrCode() == 0) {
                    int version = response11.friendListVersionCode;
                    // Stored in a static field so the friend-list handler (259) can persist this
                    // version once merging finishes.
                    ContactSyncManager.friendListVersionCode = version;
                    // Example: server 12 and local 10 starts a download; an equal or lower server
                    // version skips it.
                    if (ContactSyncManager.friendListVersionCode > AccountManager.getInstance().getFriendListVersionCode()) {
                        TZLog.d(tag, String.format("GetFriend list server version code(%d) local version(%d)", ContactSyncManager.friendListVersionCode, AccountManager.getInstance().getFriendListVersionCode()));
                        ContactSyncManager.downloadFriendList();
                    }
                    ContactSyncManager.onUpdateSystemContactsResponse(response11);
                }
                break;
            case 259:
                final DTRequestFriendListResponse dTRequestFriendListResponse = (DTRequestFriendListResponse) payload;
                TZLog.d(tag, "request friend list comback");
                if (dTRequestFriendListResponse.getErrCode() == 0) {
                    EventTracker.getInstance().sendEvent("friend", CommandNames.REQUEST_FRIEND_LIST, null, 0);
                    TZLog.d(tag, "Receive request  friend list response cookie " + dTRequestFriendListResponse.getCommandCookie());
                    // A null list is swapped for an empty one, so the merge and save loop still
                    // run and the version is still saved.
                    if (dTRequestFriendListResponse.a_friend_list == null) {
                        TZLog.i(tag, "frindlist is null ");
                        dTRequestFriendListResponse.a_friend_list = new ArrayList<DTFriend>();
                    }
                    final ArrayList<DTFriend> mem = dTRequestFriendListResponse.a_friend_list;
                    if (mem != null) {
                        // Clears the empty-list flag on the first non-empty response; later
                        // responses leave it alone.
                        if (mem.size() > 0 && FriendSyncPrefs.getInstance(DTApplication.getInstance()).isFriendListEmpty()) {
                            FriendSyncPrefs.getInstance(DTApplication.getInstance()).setFriendListEmpty(false);
                        }
                        // The merge runs on its own thread; storing friends and saving the version
                        // are posted back to the main thread afterward.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                TZLog.d(tag, "execute request friend list response cookie " + dTRequestFriendListResponse.getCommandCookie());
                                // A failed merge is swallowed, so the version is still saved and
                                // the friends still stored below.
                                try {
                                    ContactDataManager.mergeFriendList(dTRequestFriendListResponse.a_friend_list);
                                } catch (Exception e) {
                                }

                                DTApplication.getInstance().runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // The version is saved only after the merge. If the
                                        // process stops before this, the local version stays
                                        // behind the server's.
                                        AccountManager.getInstance().setFriendListVersionCode(ContactSyncManager.friendListVersionCode);
                                        AppSettings.saveFriendListVersion();

                                        for (DTFriend dTFriend : mem) {
                                            FriendStore.saveFriend(dTFriend);
                                            UserInfoManager.getInstance().refreshUserInfo(dTFriend.userId);
                                        }
                                        HeadImageManager.getInstance().setNeedRefresh(false);

                                        AppFeatureManager.checkAndUpdateUserDeviceAppInfo();
                                    }
                                });

                            }
                        }, "merge_friend_list_thread").start();

                    } else {
                        AccountManager.getInstance().setFriendListVersionCode(ContactSyncManager.friendListVersionCode);
                        AppSettings.saveFriendListVersion();
                    }
                }
                break;

            case 270:
                ContactSyncManager.onDownloadGroupResponse((DTDownloadGroupResponse) payload);
                break;
            case 518:
                // Tracked before the error check, so failed adds are counted too.
                EventTracker.getInstance().sendEvent("friend", "add_to_friend_list", null, 0);
                DTAddToFriendListResponse dTAddToFriendListResponse = (DTAddToFriendListResponse) payload;
                if (dTAddToFriendListResponse.getErrCode() == 0) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_ADDED));
                    // A successful add is followed by a fresh friend-list download.
                    ContactSyncManager.downloadFriendList();
                }
                break;
            case 272:
                TZLog.i(tag, "Facebook upload facebook friend call back " + count);
                DTUpdateSocialContactsResponse response1 = (DTUpdateSocialContactsResponse) payload;
                // Reports the upload as done with true, whatever the error code.
                SocialContactUploader.getInstance().onUploadResponse(response1.getCommandCookie(), true);
                ContactSyncManager.onUpdateSocialContactsResponse(response1);
                break;
            case 528:
                // Only the error code is read, so any DTRestCallBase payload fits.
                DTRestCallBase facebookResponse = (DTRestCallBase) payload;
                TZLog.i(tag, "Facebook handleEvent, DTRESTCALL_TYPE_BIND_SOCIAL_ACCOUNT, errorCode = " + facebookResponse.getErrCode());
                // Subscribers always get a complete or failed bind event before any error-specific
                // handling.
                if (facebookResponse.getErrCode() == 0) {
                    FacebookBindAndActivateEvent bindAndActivateEvent = new FacebookBindAndActivateEvent();
                    bindAndActivateEvent.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_COMPELTE);
                    EventBus.getDefault().post(bindAndActivateEvent);
                } else {
                    FacebookBindAndActivateEvent bindAndActivateEvent = new FacebookBindAndActivateEvent();
                    bindAndActivateEvent.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_FAILED);
                    EventBus.getDefault().post(bindAndActivateEvent);
                    // For 80105, a previous account leads to the deactivate screen; without one,
                    // social contacts are removed, sync is reset and a conflict broadcast is sent.
                    if (facebookResponse.getErrCode() == 80105) {
                        if (AccountManager.getInstance().hasPreviousAccount()) {
                            DeactivatePreviousAccountActivity.start(DTApplication.getInstance().getCurrentActivity(), ActivationManager.ActivationType.FACEBOOK,
                                                                AccountManager.getInstance().getPreviousUserId(),
                                                                AccountManager.getInstance().getPreviousPhoneNumber(),
                                                                AccountManager.getInstance().getPreviousDeviceId(), null);
                        } else {
                            // Removal runs on the executor; the reset and the broadcast below do
                            // not wait for it.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ContactDataManager.removeSocialContacts();
                                }
                            });
                            SyncManager.getInstance().reset();
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.SOCIAL_ACCOUNT_CONFLICT));
                        }
                    } else if (facebookResponse.getErrCode() == 80103) {
                        FacebookUnbindHelper.unbind();
                        TaskExecutor.getInstance().execute(new Runnable() {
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
                if (loginResponse.errCode == 0) {
                    SyncManager.getInstance().start();
                    ContactSyncManager.onLoginSuccess();

                    int serverVersion = loginResponse.followersListVersionCode;
                    int localVersion = AccountManager.getInstance().getFollowersListVersionCode();
                    TZLog.i(tag, "server version is " + serverVersion + " local version is " + localVersion);
                    // A server version of 0 or less, or one not newer than local, keeps the cached
                    // followers and only retries head images. Example: server 5, local 5 keeps the
                    // cache; server 6 downloads.
                    if (serverVersion <= 0 || serverVersion <= AccountManager.getInstance().getFollowersListVersionCode()) {
                        ArrayList<DTFollowerInfo> followerList = FollowerListManager.getInstance().getFollowerList();
                        if (followerList != null) {
                            for (DTFollowerInfo dtFollowerInfo : followerList) {
                                DTHdImageVer dtHdImageVer = HeadImageManager.getInstance().getHdImageVer(dtFollowerInfo.userID);
                                TZLog.i(tag, "hdImageVer is " + dtHdImageVer + " success is " + dtFollowerInfo.isHeadimgDownloadSucess);
                                // Retries only followers that have an HD image version and a
                                // download flag of 0.
                                if (dtHdImageVer != null && dtFollowerInfo.isHeadimgDownloadSucess == 0) {
                                    HeadImageManager.getInstance().downloadHeadImage(dtFollowerInfo.userID, 5, null);
                                }
                            }
                        }
                    } else {
                        FollowerListDownloader.download();
                    }
                }
                break;
            case 1030:
                DTGetFollowListInfoResponse response = (DTGetFollowListInfoResponse) payload;
                // A failed response is dropped without logging.
                if (response.getErrCode() == 0) {
                    FollowerListManager.getInstance().onFollowListInfoResponse(response);
                }
                break;
        }
    }

}
