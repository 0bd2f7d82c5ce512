/*
 * Keeps the in-memory follower list and a cached, filtered, name-sorted subset of it, and keeps
 * both in step with the database and with server responses. The database load started by
 * loadFollowersFromDb ends in onFollowersLoaded, which sets dbLoaded. A server response that
 * arrives before then is held in pendingResponse and replayed there. A handled response goes
 * through mergeFollowList, and each change in memory is mirrored through FollowerDao. Several
 * methods lock on the followers list itself while they read or change it.
 */
package follow;

import android.content.Intent;

import app.conversation.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactiveUserMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;

public class FollowListManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile FollowListManager instance = null;
    public static String logTag = "FollowListMgr";
    /**
     * Every known follower; this list object is also the lock that several methods hold while they
     * read or change it.
     */
    public ArrayList<DTFollowerInfo> followers = new ArrayList<DTFollowerInfo>();
    /**
     * Cache returned by getValidFollowList. mergeFollowList appends new followers here directly,
     * unsorted, until the next rebuild.
     */
    public ArrayList<DTFollowerInfo> validFollowers = new ArrayList<DTFollowerInfo>();
    public boolean dbLoaded = false;
    /**
     * Holds a response received before the database load finished; a later early response replaces
     * an earlier one.
     */
    public DTGetFollowListInfoResponse pendingResponse;
    public boolean needReload = false;

    public FollowListManager() {

    }

    public static FollowListManager getInstance() {
        if (null == instance) {
            synchronized (FollowListManager.class) {
                if (null == instance)
                    instance = new FollowListManager();
            }
        }
        return instance;
    }

    /**
     * Removes only the first entry with this user id. The removal from validFollowers is by
     * object, so it only takes effect if that same instance is cached there.
     */
    public void removeFollower(long userid) {
        synchronized (followers) {
            for (int i = 0; i < followers.size(); i++) {
                DTFollowerInfo followerInfo = followers.get(i);
                if (followerInfo.userID == userid) {
                    followers.remove(followerInfo);
                    validFollowers.remove(followerInfo);
                    break;
                }
            }
        }
    }

    /**
     * Walks backwards because removeFollower shrinks followers, which keeps the indices below i
     * valid. Matching uses ArrayList.contains, so DTFollowerInfo.equals decides what counts as
     * missing.
     */
    public void removeMissingFollowers(ArrayList<DTFollowerInfo> newFollowList) {
        for (int i = followers.size() - 1; i >= 0; i--) {
            if (!newFollowList.contains(followers.get(i))) {
                long userId = followers.get(i).userID;
                removeFollower(userId);

                ArrayList<String> userIds = new ArrayList<>();
                userIds.add(String.valueOf(userId));
                FollowerDao.deleteFollowers(userIds);
            }
        }
    }

    public DTFollowerInfo findFollower(long userId) {
        synchronized (followers) {
            for (int i = 0; i < followers.size(); ++i) {
                DTFollowerInfo follower = followers.get(i);
                if (follower.userID == userId) {
                    return follower;
                }
            }
        }

        return null;
    }

    /**
     * Builds a fresh list of followers fit for display. Each one must have a non-empty displayName
     * and inviteStatus 0. It must not be a friend, deactivated, the current user, blocked or a
     * deleted friend. The containsUserId check keeps only the first entry for each user id, so two
     * followers with id 5 yield one.
     */
    public final ArrayList<DTFollowerInfo> computeValidFollowList() {
        ArrayList<DTFollowerInfo> unrelatedFollowers = new ArrayList<DTFollowerInfo>();
        for (int i = 0; i < followers.size(); ++i) {
            DTFollowerInfo followerInfo = followers.get(i);
            if (followerInfo.displayName == null || followerInfo.displayName.isEmpty()) {
                continue;
            }
            if (followerInfo.inviteStatus != 0) {
                continue;
            }

            if ((ContactDataManager.getInstance().getFriendById(followerInfo.userID) == null) &&
                    (!containsUserId(unrelatedFollowers,followerInfo.userID)) &&
                    (!DeactiveUserMgr.getSharedInstance().isDeactiveUser(""+followerInfo.userID)) &&
                    (!(""+followerInfo.userID).equals(DtAppInfo.getInstance().getUserIdValue())) &&
                    (!BlockListManager.getInstance().isBlocked(followerInfo.userID))  &&
                    (!UnknownUserManager.getInstance().isDeleteFriend(followerInfo.userID))) {
                unrelatedFollowers.add(followerInfo);
            }
        }
        return unrelatedFollowers;
    }

    /**
     * Recomputes only when the cache is empty or markNeedReload was called. If the result is
     * empty, the cache stays empty and every later call recomputes again.
     */
    public ArrayList<DTFollowerInfo> getValidFollowList() {
        if (validFollowers.size() == 0 || needReload) {
            validFollowers.clear();
            TZLog.i(logTag, "getValidFollowListForUI begin");
            validFollowers = computeValidFollowList();
            sortByName(validFollowers);
            TZLog.i(logTag, "getValidFollowListForUI end");

            needReload = false;
        }
        return validFollowers;
    }

    /**
     * Only stores the response until dbLoaded is true. After the merge, the list version is saved
     * through setSmsCount and in shared preferences before the refresh broadcast. Each follower's
     * profileVerCode is then written by a separate update, posted after the merge's own writes.
     */
    public void handleFollowListResponse(DTGetFollowListInfoResponse response) {
        TZLog.i(logTag, "handleGetFollowerListResponse data is not loaded");
        if (!dbLoaded) {
            TZLog.i(logTag, "handleGetFollowerListResponse data base has not laoded");
            pendingResponse = response;
            return;
        }

        ArrayList<DTFollowerInfo> followFriendsList = response.followList;
        mergeFollowList(followFriendsList);

        DtAppInfo.getInstance().setSmsCount(response.followListVersion);
        SharedPreferencesUtil.SaveLocalFollowListVersion(response.followListVersion);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
        HeadImgMgr.getInstance().downloadFollowersHeadImg(followFriendsList);

        if (null != followFriendsList) {
            for (int i = 0; i < followFriendsList.size(); ++i) {
                FollowerDao.updateProfileVerCode(followFriendsList.get(i));
            }
        }
    }

    /**
     * Does nothing for an unknown user. Otherwise it sets inviteStatus to 2 when invited and 3
     * when not. It then removes the follower from memory and the database, marks the cache stale,
     * broadcasts a refresh and requests the friend list again.
     */
    public void setInviteStatus(long userId, boolean isInvite) {
        DTFollowerInfo follower = findFollower(userId);
        if (follower == null) {
            return;
        }

        follower.inviteStatus = isInvite ? 2 : 3;
        removeFollower(userId);
        ArrayList<String> userIds = new ArrayList<String>();
        userIds.add(String.valueOf(userId));
        FollowerDao.deleteFollowers(userIds);

        FollowListManager.getInstance().markNeedReload();
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
        ContactManager.requestFriendList();
    }

    /**
     * Receives the rows read by FollowerDao.loadAllFollowers. If the in-memory list is empty,
     * those rows are taken as they are. Otherwise memory wins: a row that matches an in-memory
     * follower only passes on its inviteStatus, which is written back. Rows with no match in
     * memory are deleted from the database.
     */
    public void onFollowersLoaded(ArrayList<DTFollowerInfo> loadedFollowers) {
        dbLoaded = true;
        if (followers.size() <= 0) {
            synchronized (followers) {
                followers.addAll(loadedFollowers);
            }
        } else {
            ArrayList<String> deleteInviteUserIds = new ArrayList<>();
            for (int i = 0; i < loadedFollowers.size(); ++i) {
                DTFollowerInfo newLoadedFollower = loadedFollowers.get(i);
                DTFollowerInfo loadedFollower = findFollower(newLoadedFollower.userID);
                if (loadedFollower != null) {
                    loadedFollower.inviteStatus = newLoadedFollower.inviteStatus;
                    FollowerDao.updateFollowerInfo(loadedFollower);
                } else {
                    deleteInviteUserIds.add(String.valueOf(newLoadedFollower.userID));
                }
            }

            if (deleteInviteUserIds.size() > 0) {
                FollowerDao.deleteFollowers(deleteInviteUserIds);
            }
        }

        // Replaying the parked response finishes a response that arrived early; that path
        // broadcasts the refresh itself, so the else branch does not send a second one.
        if (pendingResponse != null) {
            handleFollowListResponse(pendingResponse);
            pendingResponse = null;
        } else {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
        }
    }

    /**
     * Copies the server fields onto the in-memory entry with the same id and recomputes its
     * sortKey. It returns false when no entry matches, so the caller can add one. The incoming
     * object, not the in-memory one, is the one written to the database.
     */
    public final boolean updateFollower(DTFollowerInfo follower) {
        for (int i = 0; i < followers.size(); i++) {
            DTFollowerInfo temp = followers.get(i);
            if (temp.userID == follower.userID) {
                temp.elraniaID = follower.elraniaID;
                temp.displayName = follower.displayName;
                temp.loginedTime = follower.loginedTime;
                temp.presenceStatus = follower.presenceStatus;
                temp.sortKey = PingYinUtil.converterToFirstSpell(temp.displayName).toLowerCase();
                // A newer HD head image version resets the download flag on both objects, so the
                // row written below also records that the image must be fetched again.
                if (follower.hdHeadImgVersion > temp.hdHeadImgVersion) {
                    TZLog.d(logTag, "follow user id " + follower.userID + " hdver " + follower.hdHeadImgVersion + " isDownloadSucc=0");
                    temp.isHeadimgDownloadSucess = 0;
                    follower.isHeadimgDownloadSucess = 0;
                }
                FollowerDao.updateFollowerInfo(follower);
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list, and null elements within it, all count as no match.
     */
    public final boolean containsUserId(ArrayList<DTFollowerInfo> followerInfos, long userid) {
        if (followerInfos != null && followerInfos.size() > 0) {
            for (int i = 0; i < followerInfos.size(); ++i) {
                if ((followerInfos.get(i) != null) && followerInfos.get(i).userID == userid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a conversation of type 0 whose user id, parsed as a long, belongs to a known
     * follower.
     */
    public boolean isFollowedByPush(Conversation conversation) {
        if (null == conversation) {
            return false;
        }

        return conversation.getType() == 0 &&
                findFollower(ToolsForAll.parseLong(conversation.getConversationUserId())) != null;
    }

    public void loadFollowersFromDb() {
        FollowerDao.loadAllFollowers();
    }

    public void markNeedReload() {
        needReload = true;
    }

    /**
     * Sorts in place by sortKey, with null keys placed ahead of non-null ones. For example, keys
     * b, null, a end up as null, a, b. The time taken is logged.
     */
    public final void sortByName(ArrayList<DTFollowerInfo> userList) {
        BatchTimer batchTimer = new BatchTimer();

        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSortKey((DTFollowerInfo) lhs, (DTFollowerInfo) rhs);
            }

            private int compareSortKey(DTFollowerInfo userInfoLeft, DTFollowerInfo userInfoRight) {
                if (userInfoLeft.sortKey == null) {
                    return -1;
                } else if (userInfoRight.sortKey == null) {
                    return 1;
                } else {
                    return userInfoLeft.sortKey.compareTo(userInfoRight.sortKey);
                }
            }
        };

        Collections.sort(userList, comparator);
        TZLog.d(logTag, "sortFollowerListByName cost " + batchTimer.getElapsed());
    }

    /**
     * A null or empty list returns at once, so an empty server list never removes anyone.
     * Otherwise, followers missing from the new list are removed first. Each remaining entry then
     * either updates a known follower or, if the user is not in the contact map, is added as a new
     * copy.
     */
    public void mergeFollowList(final ArrayList<DTFollowerInfo> newFollowList) {
        if (null == newFollowList || newFollowList.size() <= 0) {
            return;
        }

        removeMissingFollowers(newFollowList);

        for (int i = 0; i < newFollowList.size(); ++i) {
            DTFollowerInfo newFollowerInfo = newFollowList.get(i);
            boolean existed = updateFollower(newFollowerInfo);
            if (!existed) {
                // skip users that are already in the contact map
                if (ContactDataManager.getInstance().getContactMap().containsKey(newFollowerInfo.userID)) {
                    continue;
                }
                DTFollowerInfo temp = new DTFollowerInfo();
                temp.elraniaID = newFollowerInfo.elraniaID;
                temp.displayName = newFollowerInfo.displayName;
                temp.loginedTime = newFollowerInfo.loginedTime;
                temp.presenceStatus = newFollowerInfo.presenceStatus;
                temp.userID = newFollowerInfo.userID;
                // A new follower with an HD head image version above 0 starts as not downloaded;
                // any other is marked downloaded. The flag is also set on the incoming object,
                // because that object is the one saved.
                if (newFollowerInfo.hdHeadImgVersion > 0) {
                    TZLog.d(logTag, "follow user id " + newFollowerInfo.userID + " hdver " + newFollowerInfo.hdHeadImgVersion + " isDownloadSucc=0");
                    temp.isHeadimgDownloadSucess = 0;
                    newFollowerInfo.isHeadimgDownloadSucess = 0;
                } else {
                    temp.isHeadimgDownloadSucess = 1;
                    newFollowerInfo.isHeadimgDownloadSucess = 1;
                }

                temp.sortKey = PingYinUtil.converterToFirstSpell(temp.displayName).toLowerCase();
                synchronized (followers) {
                    followers.add(temp);
                }
                validFollowers.add(temp);
                FollowerDao.saveFollower(newFollowerInfo);
            }
        }
    }
}
