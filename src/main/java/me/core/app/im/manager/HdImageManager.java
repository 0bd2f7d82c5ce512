/*
 * Coordinates uploading and downloading of high-definition head images for users, groups and
 * followed users, keyed by user or group id. An upload runs on a new thread: it sends the small
 * image to S3, then the big one, then reports the URLs to the server, and the server's reply moves
 * the local temp files into place. A download first asks the server for the image URLs. It then
 * fetches the file on a single background handler thread into a temp path and renames it when the
 * transfer completes. Four concurrent maps share state across these paths: ids being uploaded, ids
 * whose URLs are being fetched, ids being downloaded, and each id's server version against the
 * version already shown.
 */
package me.core.app.im.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import follow.FollowListManager;
import follow.FollowerDao;
import app.dateutil.ValueHolder;
import app.callhistory.db.ContactDbManager;
import app.headimage.GetHdImageUrlTask;
import app.headimage.UploadHdImageTask;
import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.datatype.DTGetGroupHdImageResponse;
import me.core.app.im.datatype.DTGetUserHdImageResponse;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.datatype.DTHdImageVer;
import me.core.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.core.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.core.app.im.datatype.DTUpdateUserHdImageResponse;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import app.group.GroupServiceManager;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTClearCache;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

public class HdImageManager  {

    private final static String TAG = "HdImageManager";

    /**
     * No setter for mergingUser or mergingGroup exists here; isMerging reads them together with
     * mergingFollow to block refreshes. Within this class, mergingUpload is only written and
     * logged.
     */
    public boolean mergingUser = false;

    public boolean mergingGroup = false;
    public boolean mergingFollow = false;
    public boolean mergingUpload = false;

    /**
     * Monitor that the flag setters and isMerging hold while writing or reading the merging flags.
     */
    public Object lock = new Object();
    /**
     * Set by uploadToS3 for one transfer and reset to null in its finally block, so stopUpload
     * only has something to cancel while a transfer is running.
     */
    public NewS3FileUploader uploader;
    public Handler handler;
    public HandlerThread handlerThread;

    /**
     * Double-checked lazy singleton; volatile makes the fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static volatile HdImageManager instance = null;
    /**
     * Keyed by the boxed user or group id. It holds an upload's info from the end of its small S3
     * transfer until the server confirms or the upload is canceled. While an id is here, downloads
     * and small-image refreshes for it are skipped.
     */
    public ConcurrentHashMap uploadingCache = new ConcurrentHashMap();
    /**
     * Holds the info of each id whose URL request is in flight, together with the caller's
     * download listener; finishDownload or cancelUrlRequest removes it.
     */
    public ConcurrentHashMap gettingCache = new ConcurrentHashMap();
    /**
     * Holds the info of each id whose file transfer has started, so isImageSizeCached can report a
     * pending small or big download; cleared on completion or cancel.
     */
    public ConcurrentHashMap downloadCache = new ConcurrentHashMap();
    /**
     * Maps each id to a DTHdImageVer holding the server version (hdVer) and the version last shown
     * (displayVer). A difference between the two means a newer image still has to be fetched, and
     * checkFailedDownloads retries those ids.
     */
    public ConcurrentHashMap hdVersionCache = null;
    public HdImageManager(){
        // Download tasks and scheduled refreshes are all posted to this one looper thread, so they
        // run one at a time, in posting order, off the caller's thread.
        handlerThread = new HandlerThread("Download-HandlerThread");
        handlerThread.start();
        handler=new Handler(handlerThread.getLooper());

        hdVersionCache = new ConcurrentHashMap();
    }

    /**
     * Callback for uploadHdImage callers. isUploadCanceled is checked before onUploadSuccess is
     * sent, and onUploadFailed reports an S3 cancel or a server error.
     */
    public interface UploadListener {
        boolean isUploadCanceled();
        void onUploadSuccess(long userOrgroupId);
        void onUploadFailed(long userOrgroupId);
    }

    /**
     * Per-request callback: success once the file is in place or already existed; failure on S3
     * cancel, server error or a server version below 1.
     */
    public interface DownloadListener2 {
        void onDownloadSuccess(long userOrgroupId);
        void onDownloadFailed(long userOrgroupId);
    }
    
    public static HdImageManager getInstance() {
        if (instance==null) {
            synchronized (HdImageManager.class) {
                if (instance==null) {
                    instance = new HdImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the database initialization before scanning the version cache, then retries every id
     * whose hdVer differs from its displayVer.
     */
    public void resume() {
        ContactDbManager.initHdImageInfo();
        checkFailedDownloads();
    }



    /**
     * True only when a download is pending for the id and its info is for the asked size. For
     * example, a pending big download (1) gives false for a query with 2, and an id with no
     * pending download gives false.
     */
    public boolean isImageSizeCached(long userOrGroupId, int imagesize) {
        boolean v = false;
        DTHdImageInfo imageSize = (DTHdImageInfo) downloadCache.get(userOrGroupId);
        if (imageSize!=null && imageSize.imageSize==imagesize) {
            v = true;
        }
        return v;
    }

    /**
     * Handles the server's reply to a group URL request. On success with version 1 or more, it
     * stores the URLs and version, syncs the version, takes the tracked info or builds a
     * group-category (4) one, and posts a small-image download with the listener from the original
     * request.
     */
    public void onGetGroupHdImage(DTGetGroupHdImageResponse command) {
        long id = command.groupId;
        int hdVer = command.hdVer;
        String smallImage = command.smallImage;
        String bigImage = command.bigImage;
        TZLog.d(TAG, " sync group url in server to local db response ");
        TZLog.d(TAG, "onGetGroupHdImageResponse id " + id + " hdver " + hdVer);
        TZLog.d(TAG, " smallImage: " + smallImage);
        TZLog.d(TAG, " bigImage: " + bigImage);

        if(command.getErrCode() == 0) {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), true);
            // A version below 1 is treated as no HD image on the server: the pending request is
            // dropped and its listener gets onDownloadFailed.
            if (hdVer>=1) {
                ContactDbManager.saveHdImageInfoAsync(id, hdVer, smallImage, bigImage);
                DTHdImageInfo memo = (DTHdImageInfo) gettingCache.get(id);
                // syncHdVersion receives memo before the fallback object is built. So for an id
                // not in gettingCache, only the version cache is set (both versions equal to
                // hdVer) and no group model is updated.
                syncHdVersion(memo, id, hdVer);
                if (memo==null) {
                    memo = new DTHdImageInfo(4);
                    memo.headerType = HeadImgMgr.HeaderType.Elrania;
                    memo.userOrGroupId = id;
                }
                // The small image (2) is always fetched here, whatever the original request was;
                // the reply's version and URLs overwrite the tracked info.
                memo.imageSize = 2;
                memo.hdVer = hdVer;
                memo.smallImage = smallImage;
                memo.bigImage = bigImage;
                downloadHdImage(memo, memo.mDownloaderListener);
            } else {
                cancelUrlRequest(id);
            }
        }else {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), false);
            cancelUrlRequest(id);
            TZLog.i(TAG, "onGetGroupHdImageResponse failed !");
        }
    }

    /**
     * Same flow as the group reply, but for users; the fallback info uses category 3, the category
     * GetHdImageUrlTask is given for the own user id.
     */
    public void onGetUserHdImage(DTGetUserHdImageResponse command) {
        long id = command.userId;
        int hdVer = command.hdVer;
        String smallImage = command.smallImage;
        String bigImage = command.bigImage;
        TZLog.d(TAG, " sync user url in server to local db response " + command.toString());
        TZLog.d(TAG, "onGetUserHdImageResponse id " + id + " hdver " + hdVer);
        TZLog.d(TAG, " smallImage: " + smallImage);
        TZLog.d(TAG, " bigImage: " + bigImage);

        if(command.getErrCode() == 0) {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), true);
            if (hdVer>=1) {
                ContactDbManager.saveHdImageInfoAsync(id, hdVer, smallImage, bigImage);
                DTHdImageInfo memo = (DTHdImageInfo) gettingCache.get(id);
                // When the id is tracked in gettingCache, only hdVer is raised and displayVer is
                // left as it was. For example, cached {2,2} with a reply of 3 becomes {3,2}, and
                // finishDownload later sets displayVer to 3.
                syncHdVersion(memo, id, hdVer);
                if (memo==null) {
                    memo = new DTHdImageInfo(3);
                    memo.headerType = HeadImgMgr.HeaderType.Elrania;
                    memo.userOrGroupId = id;
                }

                memo.imageSize = 2;
                memo.hdVer = hdVer;
                memo.smallImage = smallImage;
                memo.bigImage = bigImage;
                downloadHdImage(memo, memo.mDownloaderListener);
            } else {
                cancelUrlRequest(id);
            }
        }else {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), false);
            cancelUrlRequest(id);
            TZLog.i(TAG, "onGetUserHdImageResponse failed !");
        }
    }

    /**
     * Runs after a downloaded file is renamed into place or a caller reports it done. It marks a
     * pending version shown, then handles a URL-request entry (broadcast, remove, mark the
     * follower downloaded). Next it handles a transfer entry (small or big refresh broadcast).
     * Last it drops the transfer entry and deletes the id's stale files.
     */
    public final void finishDownload(long userOrGroupId) {
        DTHdImageVer memoVer = (DTHdImageVer) hdVersionCache.get(userOrGroupId);
        // Only a pending version is marked: {3,2} becomes {3,3} and the database row is flagged
        // through updateHdImageReserved1Async, while {3,3} is left alone.
        if (memoVer!=null && memoVer.hdVer!=memoVer.displayVer) {
            markVersionDisplayed(userOrGroupId);
            ContactDbManager.updateHdImageReserved1Async(userOrGroupId);
        }

        DTHdImageInfo info = (DTHdImageInfo) gettingCache.get(userOrGroupId);
        if (info!=null) {
            broadcastRefresh(info.category, userOrGroupId);
            gettingCache.remove(userOrGroupId);

            // The id is copied to a final local for the anonymous Runnable; the follower lookup
            // and status write run on the main thread.
            final long userId = userOrGroupId;
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
                    if (follower != null) {
                        follower.isHeadimgDownloadSucess = 1;
                        FollowerDao.updateHeadImgDownloadStatus(userId, 1);
                    }
                }
            });
        }

        DTHdImageInfo downed = (DTHdImageInfo) downloadCache.get(userOrGroupId);
        if (downed!=null) {
            // A small download refreshes the list for its category and, for the own id, also sends
            // refresh_my_profile_head_img. A big download only sends the big-image refresh. An id
            // present in both caches gets two broadcastRefresh calls.
            if (downed.imageSize==2) {
                broadcastRefresh(downed.category, userOrGroupId);
                if (userOrGroupId==AccountManager2.getInstance().getUserIdLong()) {
                    DTApplication.getInstance().sendBroadcast(new Intent("refresh_my_profile_head_img"));
                }
            } else if (downed.imageSize==1) {
                broadcastBigImageRefresh(userOrGroupId);
            }
        }

        downloadCache.remove(userOrGroupId);
        clearOldFiles(userOrGroupId, false);
    }

    /**
     * Advances the two-step S3 upload. After the small image (2), the info is stored in
     * uploadingCache, switched to big (1) and uploaded again from inside this callback. After the
     * big image, the URL report is posted to the main thread. Any other size only logs.
     */
    public void onS3UploadComplete(final DTHdImageInfo info) {
        if (info==null) {
            return;
        }
        TZLog.d(TAG, "onS3UploadComplete: id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));
        switch (info.imageSize) {
            case 2:
                TZLog.d(TAG, "onS3UploadComplete: img_size_small");
                putUploadingInfo(info);
                // The same info object is reused for the big transfer, so whatever the small
                // transfer recorded on it travels on to updateHdImageUrl and finishUpload.
                info.imageSize = 1;
                uploadHeadImageFile(info);
                break;
            case 1:
                TZLog.d(TAG, "onS3UploadComplete: img_size_big");
                putUploadingInfo(info);
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        updateHdImageUrl(info);
                    }
                });
        }
        TZLog.d(TAG, "onS3UploadCompleteEnd");
    }


    /**
     * Server reply to UploadHdImageTask for a group. On success it stores the URLs under the
     * returned version, flags the row, syncs the version and finishes the upload. On failure only
     * the listener is told.
     */
    public void onUpdateGroupHdImage(DTUpdateGroupHdImageResponse command) {
        TZLog.i(TAG, "onUpdateGroupHdImageResponse  id " + command.groupId + " hdver " + command.hdVer);
        
        if(command.getErrCode() == 0) {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), true);
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(command.groupId);
            if (memo!=null) {
                ContactDbManager.saveHdImageInfoAsync(command.groupId, command.hdVer, memo.smallImage, memo.bigImage);
                ContactDbManager.updateHdImageReserved1Async(command.groupId);
                syncHdVersion(memo, command.groupId, command.hdVer);
                finishUpload(command.groupId);
            }
        } else {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), false);
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(command.groupId);
            if (memo!=null && memo.mUploaderListener!=null) {
                memo.mUploaderListener.onUploadFailed(memo.userOrGroupId);
            }
            TZLog.i(TAG, "onUpdateGroupHdImageResponse failed !");
        }
    }
    
    /**
     * Reply for groups whose logo goes through GroupServiceManager.setLogoImage. It takes a raw
     * code and ids, and there is no TaskManager task to close.
     */
    public void onUpdateSmsGroupHdImage(long errcode, long groupId, int hdVer)
    {
        TZLog.d(TAG, " onUpdateSmsGroupHdImageResponse  id " + groupId + " hdVer " + hdVer);
        
        if(errcode ==0) {
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(groupId);
            if (memo!=null) {
                GroupModel g = GroupServiceManager.getInstance().getGroup(groupId);
                if (g!=null) {
                    // The version is written straight to the group model and to both cache
                    // versions, and only when the group is found; the database save and
                    // finishUpload run either way.
                    g.setHdHeadImgVersion(hdVer);
                    setVersion(groupId, hdVer, hdVer);
                }
                ContactDbManager.saveHdImageInfoAsync(groupId, hdVer, memo.smallImage, memo.bigImage);
                ContactDbManager.updateHdImageReserved1Async(groupId);
                finishUpload(groupId);
            }
        } else {
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(groupId);
            if (memo!=null && memo.mUploaderListener!=null) {
                memo.mUploaderListener.onUploadFailed(memo.userOrGroupId);
            }
        }
    }

    /**
     * Like the group reply, but it then also sends the small image through the base64 command.
     */
    public void onUpdateUserHdImage(DTUpdateUserHdImageResponse command) {
        TZLog.i(TAG, "onUpdateUserHdImageResponse  id " + command.userId + " hdver " + command.hdVer);
        if(command.getErrCode() == 0) {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), true);
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(command.userId);
            if (memo!=null) {
                ContactDbManager.saveHdImageInfoAsync(command.userId, command.hdVer, memo.smallImage, memo.bigImage);
                ContactDbManager.updateHdImageReserved1Async(command.userId);
                syncHdVersion(memo, command.userId, command.hdVer);
                finishUpload(command.userId);
                // finishUpload runs first so that the renamed small image sits at the head-file
                // path this call reads; in the other order, the first upload for an id would find
                // no file.
                uploadOldHeadImage(command.userId);
            }
        } else {
            TaskManager.getInstance().onTaskDone(command.getCommandCookie(), false);
            DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(command.userId);
            if (memo!=null && memo.mUploaderListener!=null) {
                memo.mUploaderListener.onUploadFailed(memo.userOrGroupId);
            }
            TZLog.i(TAG, "onUpdateUserHdImageResponse failed !");
        }
    }

    /**
     * 只刷小图
     * @param userOrGroupId
     * @param headerType
     */
    public final void refreshSmallImage(long userOrGroupId, HeadImgMgr.HeaderType headerType) {
        // Ids of zero or below are ignored. A download restarts only when nothing is merging, the
        // id is not uploading, fetching a URL or downloading a small image, a version is cached,
        // and the database has a small-image URL. It never asks the server for a URL.
        if (userOrGroupId<=0) {
            return;
        }

        TZLog.d(TAG, " --------------prepare refresh small Hdimage " + userOrGroupId);

        // isMerging ignores mergingUpload even though it is logged here, so an upload in progress
        // blocks only through uploadingCache.
        if (isMerging()) {
            TZLog.d(TAG, "merging user:" + mergingUser + " group:" + mergingGroup + " follow:" + mergingFollow + " upload:" + mergingUpload);
            return;
        }

        DTHdImageInfo info;
        //if uploading , then exit
        info = (DTHdImageInfo) uploadingCache.get(userOrGroupId);
        if (info!=null) {
            TZLog.d(TAG, "task in upload Cache!");
            return;
        }

        //if the url is being fetched , then exit
        info = (DTHdImageInfo) gettingCache.get(userOrGroupId);
        if (info!=null) {
            TZLog.d(TAG, "task in getting Cache!");
            return;
        }

        // getInstance() returns this same object. A pending big download does not block the small
        // one.
        if (getInstance().isImageSizeCached(userOrGroupId, 2)) {
            TZLog.d(TAG, "task in download Cache!");
            return;
        }


        // Without a version entry nothing happens, so an id never synced or downloaded is not
        // fetched here.
        DTHdImageVer version = getVersion(userOrGroupId);
        if (version!=null) {
            info = ContactDbManager.getHdImageInfo(userOrGroupId);

            if (info!=null && info.smallImage != null) {
                TZLog.d(TAG, "hdimage not exists,but have hdimage url." + userOrGroupId + " " + info.hdVer);
                info.headerType = headerType;
                info.imageSize = 2;
                // Category 3 is set whatever kind of id this is, so the finishing broadcast goes
                // to the friend list or, for the own id, to the profile action. No listener is
                // attached.
                info.category = 3;
                getInstance().downloadHdImage(info, null);
            }
        }
    }

    /**
     * Order decides the action: category 4 wins, then the own id, then category 5, else the friend
     * list. For example, the own id with category 5 gets DOWNLOAD_MYPROFILE_COMPLETE, and the own
     * id with category 4 gets REFRESH_GROUPLIST_HEADIMG.
     */
    public final void broadcastRefresh(int category, long userOrGroupId) {
        Intent intent = new Intent();
        intent.putExtra("userOrGroupId", userOrGroupId);
        if (category==4) {
            TZLog.d(TAG, "refresh UI REFRESH_GROUPLIST_HEADIMG");
            intent.setAction(BroadcastAction.REFRESH_GROUPLIST_HEADIMG);
            DTApplication.getInstance().sendBroadcast(intent);
        } else if (userOrGroupId==AccountManager2.getInstance().getUserIdLong()) {
            TZLog.d(TAG, "refresh UI DOWNLOAD_MYPROFILE_COMPLETE");
            intent.setAction(BroadcastAction.DOWNLOAD_MYPROFILE_COMPLETE);
            DTApplication.getInstance().sendBroadcast(intent);
        } else if (category==5) {
            TZLog.d(TAG, "refresh UI REFRESH_FOLLOWLIST_HEADIMG");
            intent.setAction(BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG);
            DTApplication.getInstance().sendBroadcast(intent);
        } else {
            TZLog.d(TAG, "refresh UI REFRESH_FRIENDLIST_HEADIMG");
            intent.setAction(BroadcastAction.REFRESH_FRIENDLIST_HEADIMG);
            DTApplication.getInstance().sendBroadcast(intent);
        }
    }

    public final void broadcastBigImageRefresh(final long userOrGroupId) {
        // Sent only after a big (1) download completes.
        Intent intent = new Intent("refresh_profile_big_head_img");
        intent.putExtra("userOrGroupId", userOrGroupId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void setMergingFollow(boolean value) {
        synchronized (lock) {
            mergingFollow = value;
        }
    }

    public void setMergingUpload(boolean value) {
        synchronized (lock) {
            mergingUpload = value;
        }
    }

    /**
     * Stores new info with the listener in gettingCache, replacing any earlier entry for the id,
     * then enqueues at most one GetHdImageUrlTask per id. If a task already exists, the new
     * listener is served by that task's reply, and a replaced listener is never called.
     */
    public void requestHdImageUrl(long userOrGroupId, int category, DownloadListener2 listener) {
        DTHdImageInfo info = new DTHdImageInfo(category, userOrGroupId);
        info.mDownloaderListener = listener;
        putGettingInfo(info);
        TZLog.d(TAG, "get HdImage Url : id " + userOrGroupId + " category " + DTHdImageInfo.descCategory(category));
        DTTask getTask = TaskManager.getInstance().findByTag(userOrGroupId, DTTask.TaskType.GET_HDIMAGE_URL);

        if (getTask==null) {
            getTask = new GetHdImageUrlTask(userOrGroupId, category);
            TaskManager.getInstance().enqueue(getTask);
            // The id tag is what findByTag looks up, with the task type, on the next request for
            // this id.
            getTask.setTag(userOrGroupId);
        }else {
            TZLog.d(TAG, " get hdImage url task already exist userOrgroup " + userOrGroupId);
        }
    }

    /**
     * Uses the own id with category 3 and puts nothing in gettingCache. onGetUserHdImage therefore
     * builds a fresh info object, sets both versions equal to the reply's version, and downloads
     * the small image.
     */
    public void requestMyHdImageUrl() {
        DTTask getTask = TaskManager.getInstance().findByTag(AccountManager2.getInstance().getUserIdLong(), DTTask.TaskType.GET_HDIMAGE_URL);

        if (getTask==null) {
            getTask = new GetHdImageUrlTask(AccountManager2.getInstance().getUserIdLong(), 3);
            TaskManager.getInstance().enqueue(getTask);
            getTask.setTag(AccountManager2.getInstance().getUserIdLong());
        }else {
            TZLog.d(TAG, " get My hdImage url task already exist userOrgroup " + AccountManager2.getInstance().getUserIdLong());
        }
    }
    
    
    /***
     * 
     * 从服务器取到高清头像的版本信息后，更新UI显示
     * 
     * @param hdImageInfo
     * @param userOrGroupId
     * @param hdVer
     */
    public final void syncHdVersion(DTHdImageInfo hdImageInfo, long userOrGroupId, int hdVer) {
        TZLog.d(TAG, "syncHdHeadImagVersionToMgrCache id " + userOrGroupId + " hdVer " + hdVer);
        // With a URL request pending, only hdVer changes, so displayVer lags until finishDownload;
        // otherwise both are set, marking the version as shown.
        if (gettingCache.get(userOrGroupId)!=null) {
            updateVersionCache(userOrGroupId, hdVer, hdVer, 1);
        } else {
            setVersion(userOrGroupId, hdVer, hdVer);
        }

        if (hdImageInfo!=null) {
            // For the own id, the profile version is updated and a ValueHolder is posted, and the
            // category handling below is skipped.
            if (hdImageInfo.userOrGroupId==AccountManager2.getInstance().getUserIdLong()) {
                TZLog.d(TAG, "refresh MyProfile " + userOrGroupId + " hdver:" + hdVer);
                MyProfileManager.getProfile().hdHeadImgVersion = hdVer;
                EventBus.getDefault().post(new ValueHolder(hdVer));

                return;
            }

            // Category 5 updates the follower and marks it downloaded and persisted at this point,
            // before the file transfer. Category 3 updates the friend. Category 4 looks in
            // ContactDataManager first, then GroupServiceManager.
            if (hdImageInfo.category==5) {
                TZLog.d(TAG, "refresh Follow User " + userOrGroupId + " hdver:" + hdVer);
                DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(userOrGroupId);
                if (followerInfo != null) {
                    followerInfo.hdHeadImgVersion = hdVer;
                    followerInfo.isHeadimgDownloadSucess = 1; //下载成功
                    FollowerDao.updateHeadImgDownloadStatus(followerInfo.userID, 1);
                }
            } else if (hdImageInfo.category ==3) {
                DTFriend mcontact = ContactDataManager.getInstance().getFriendById(userOrGroupId);
                if (mcontact != null) {
                    TZLog.d(TAG, "refresh User " + userOrGroupId + " hdver:" + hdVer);
                    mcontact.hdHeadImgVersion = hdVer;
                }
            } else if (hdImageInfo.category ==4) {
                GroupModel groupModel = ContactDataManager.getInstance().findGroupById(userOrGroupId);

                if (groupModel!=null) {
                    TZLog.d(TAG, "refresh Group " + userOrGroupId + " hdver:" + hdVer);
                    groupModel.setHdHeadImgVersion(hdVer);
                } else {
                    groupModel = GroupServiceManager.getInstance().getGroup(userOrGroupId);
                    if (groupModel!=null) {
                        groupModel.setHdHeadImgVersion(hdVer);
                    }
                }
            }
        }
    }

    public void markVersionDisplayed(long userOrGroupId) {
        // Copies hdVer into displayVer; does nothing when the id has no cache entry.
        DTHdImageVer memo = (DTHdImageVer) hdVersionCache.get(userOrGroupId);
        if (memo!=null) {
            memo.displayVer = memo.hdVer;
        }
    }
    
    /**
     * Deletes both temp upload files when the id is tracked; deletion exceptions are caught so the
     * removal still happens. mergingUpload is cleared even when there is no entry.
     */
    public final void cancelUpload(long userOrGroupId) {
        TZLog.d(TAG, " upload cancel todo: delete tmp file ");
        DTHdImageInfo info = (DTHdImageInfo) uploadingCache.get(userOrGroupId);
        if (info != null) {
            try {
                TZLog.d(TAG, "delete file: " + info.uploadSmallImage);
                FileUtil.deleteFile(info.uploadSmallImage);
                TZLog.d(TAG, "delete file: " + info.uploadBigImage);
                FileUtil.deleteFile(info.uploadBigImage);
            } catch (Exception ep) {
                ep.printStackTrace();
            }
            uploadingCache.remove(info.userOrGroupId);
        }
        setMergingUpload(false);
    }
    
    /**
     * Does nothing for an untracked id. Each temp upload file is renamed to its permanent
     * head-file path only when no file is already there, and renameTo's result is not checked.
     */
    public final void finishUpload(long userOrGroupId) {
        TZLog.d(TAG, "upload complete todo id "+ userOrGroupId);
        DTHdImageInfo info = (DTHdImageInfo) uploadingCache.get(userOrGroupId);
        if (info != null) {
            String localSmallTmpPath = info.uploadSmallImage;
            TZLog.d(TAG, "prepare rename local small:" + localSmallTmpPath);
            if (localSmallTmpPath!=null && !HeadImgMgr.getInstance().hasHeadFile(userOrGroupId, HeadImgMgr.HeaderType.Elrania, 2)) {
                String localSmallTrueFile = HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 2);
                TZLog.d(TAG, "rename small image local=" + localSmallTmpPath + " to=" + localSmallTrueFile);
                try {
                    File tmpfile = new File(localSmallTmpPath);
                    File truefile = new File(localSmallTrueFile);
                    tmpfile.renameTo(truefile);    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String localBigTmpPath = info.uploadBigImage;
            TZLog.d(TAG, "prepare rename local big:" + localBigTmpPath);
            if (localBigTmpPath!=null && !HeadImgMgr.getInstance().hasHeadFile(userOrGroupId, HeadImgMgr.HeaderType.Elrania, 1)) {
                String localBigTrueFile = HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 1);
                TZLog.d(TAG, "rename big imagelocal=" + localBigTmpPath + " to=" + localBigTrueFile);
                try {
                    File tmpfile = new File(localBigTmpPath);
                    File truefile = new File(localBigTrueFile);
                    tmpfile.renameTo(truefile);    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // After notifying the listener and broadcasting for the own id, it drops the entry,
            // deletes the id's other matching files except the two current paths, and clears
            // mergingUpload.
            if (info.mUploaderListener != null && !info.mUploaderListener.isUploadCanceled()) {
                info.mUploaderListener.onUploadSuccess(userOrGroupId);
            }
            
            if (info.userOrGroupId == AccountManager2.getInstance().getUserIdLong()) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.UPLOAD_HEAD_IMAGE));
            }
            uploadingCache.remove(userOrGroupId);

            clearOldFiles(userOrGroupId, false);
            setMergingUpload(false);
        }
        
    }
    
    /**
     * Starts at the small image (2) with the Elrania header type and sets mergingUpload before the
     * thread starts. Each size is read from HeadImgMgr's temp file path, so those files must exist
     * before calling. The S3 transfers run on a new thread, not the handler thread.
     */
    public void uploadHdImage(long userOrGroupId, int category, UploadListener listener){
        setMergingUpload(true);
        DTHdImageInfo info = new DTHdImageInfo(category, userOrGroupId, 2, HeadImgMgr.HeaderType.Elrania);
        info.mUploaderListener = listener;
        UploadTask task = new UploadTask(info);
        new Thread(task).start();
    }
    
    /**
     * Runnable that lets uploadHdImage start the first S3 transfer off the caller's thread.
     */
    public class UploadTask implements Runnable{

        public DTHdImageInfo info;
        
        public UploadTask(DTHdImageInfo info){
            this.info = info;
        }
        
        @Override
        public void run() {
            uploadHeadImageFile(info);
        }
        
    }
    
    /**
     * The file for the current imageSize is chosen, and its path is recorded on info through
     * setUploadImage before the transfer starts.
     */
    public final void uploadHeadImageFile(DTHdImageInfo info) {
        TZLog.d(TAG, "upload HeadImage id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));
        String path = HeadImgMgr.getInstance().getTempFilePath(info.headerType, info.userOrGroupId, info.imageSize);
        TZLog.d(TAG, " ==>" + path);
        info.setUploadImage(path);
        UploadCallback callback = new UploadCallback(info);
        uploadToS3(path, callback);
    }
    
    /**
     * onSuccess stores the URL and advances through onS3UploadComplete; onCanceled reports failure
     * and cancels; progress is ignored.
     */
    public class UploadCallback implements NewS3FileUploader.UploadListener {

        public DTHdImageInfo info;

        public UploadCallback(DTHdImageInfo _info) {
            info = _info;
        }

        @Override
        public void onProgress(int progressInPercentage) {

        }

        @Override
        public void onSuccess(String url) {
            TZLog.i(TAG, "S3 upload success: id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category) + " url:" + url);
            info.setUrl(url);
            onS3UploadComplete(info);
        }

        @Override
        public void onCanceled() {
            TZLog.i(TAG, "S3 upload cancel... id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));
            if (info.mUploaderListener != null) {
                info.mUploaderListener.onUploadFailed(info.userOrGroupId);
            }
            // uploadingCache only has an entry once the small transfer finished, so a cancel
            // during the small transfer only clears mergingUpload.
            cancelUpload(info.userOrGroupId);
            
            TZLog.i(TAG, "onCanceled thumbnial canceled");
        }
    }
    
    /**
     * Returns whether a transfer object existed to cancel.
     */
    public boolean stopUpload() {
        if (null != uploader) {
            TZLog.d(TAG, "s3 stop by user.");
            uploader.cancelTransfer();
            return true;
        }
        return false;
    }
    
    /**
     * If startUpload delivers onSuccess before returning, the big-image upload re-enters this
     * method and replaces uploader. The finally block resets and clears uploader even when
     * startUpload throws. Transfer mode 64 and flags 7 are passed through as given.
     */
    public final void uploadToS3(String path, UploadCallback callback) {
        TZLog.i(TAG, "S3 upload begin: " + path);
        uploader = new NewS3FileUploader(path, false);
        uploader.setTransferMode(64);
        uploader.setTransferFlags(7);

        String remoteKey = "An_Head_";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        Date date = new Date();
        String time = sdf.format(date);
        // The key is the prefix plus local time to the second in the pattern above; Locale.US
        // keeps the digits ASCII on every device.
        remoteKey += time;

        uploader.setRemoteKey(remoteKey);
        uploader.setListener(callback);

        try {
            uploader.startUpload();

            if (uploader != null && uploader.isFailed()) {
                TZLog.i(TAG, "User canceled upload thumbnail");
            }
        } finally {
            if (uploader != null) {
                uploader.reset();
                uploader = null;
            }
        }
    }

    /**
     * 将裁剪后的小图以base64方式通过旧接口上传
     * @param userId
     */
    public final void uploadOldHeadImage(long userId) {
        // Acts only if the small head file exists at its permanent path. Any failure in cropping,
        // encoding or sending is swallowed with no log.
        TZLog.d(TAG, "upload head image for old " + userId);

        String path = HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Elrania, userId, 2);
        if (fileExists(path)) {
            try {
                Bitmap bitmap = ToolsForImage.getDefaultCropedBitmap(path);
                byte[] imageData = ToolsForImage.bitmap2Bytes(bitmap);
                DTUpdateMyHeadImgCmd cmd = new DTUpdateMyHeadImgCmd();
                cmd.base64_imgStr = new String(TZBase64.encode(imageData, 0));
                TZLog.d(TAG, " updateMyHeadImg DTUpdateMyHeadImgCmd ");
                TpClient.getInstance().updateMyHeadImg(cmd);
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Posting to the handler thread makes refreshSmallImage run in order with the download tasks.
     */
    public void scheduleRefresh(long userId, HeadImgMgr.HeaderType headerType) {
        RefreshTask refreshTask = new RefreshTask(userId, headerType);
        handler.post(refreshTask);
    }

    public void updateHdImageUrl(DTHdImageInfo info) {
        // Called on the main thread from onS3UploadComplete. Ids known to GroupServiceManager take
        // the setLogoImage path and no UploadHdImageTask is queued; all others enqueue at most one
        // UploadHdImageTask per id.
        GroupModel g = GroupServiceManager.getInstance().getGroup(info.userOrGroupId);
        if (g!=null) {
            TZLog.d(TAG, "smsgroup call id " + info.userOrGroupId + " small:" + info.smallImage + " big:" + info.bigImage);
            GroupServiceManager.getInstance().setLogoImage(info.userOrGroupId, info.smallImage, info.bigImage);
            return;
        }
        TZLog.d(TAG, "Task Update HdImage Url to server: id " + info.userOrGroupId + " category " + DTHdImageInfo.descCategory(info.category));
        DTTask task = TaskManager.getInstance().findByTag(info.userOrGroupId, DTTask.TaskType.UPLOAD_HDIMAGE);

        if (task == null) {
            task = new UploadHdImageTask(info);
            TaskManager.getInstance().enqueue(task);
            task.setTag(info.userOrGroupId);
        }else {
            TZLog.d(TAG, " Update hdImage task already exist userOrgroup " + info.userOrGroupId);
        }
    }

    /**
     * A new id gets an entry with both given versions, whatever the mode. For an existing id, mode
     * 1 sets hdVer, mode 2 sets displayVer, mode 3 sets both, and any other value changes nothing.
     * For example, {2,2} with mode 1 and (3,3) becomes {3,2}.
     */
    public void updateVersionCache(long userOrGroupId, int _hdVer, int _displayVer, int mode) {
        DTHdImageVer memo = (DTHdImageVer) hdVersionCache.get(userOrGroupId);
        if (memo==null) {
            memo = new DTHdImageVer(userOrGroupId, _hdVer, _displayVer);
            hdVersionCache.put(userOrGroupId, memo);
        } else {
            if (mode==1) {
                memo.hdVer = _hdVer;
            } else if (mode==2) {
                memo.displayVer = _displayVer;
            } else if (mode==3) {
                memo.hdVer = _hdVer;
                memo.displayVer = _displayVer;
            }
        }

        TZLog.d(TAG, " mHdImageVersionCache.size=" + hdVersionCache.size());
    }

    public void setVersion(long userOrGroupId, int hdVer, int displayVer) {
        updateVersionCache(userOrGroupId, hdVer, displayVer, 3);
    }

    /**
     * Ignores null; the remove-then-put leaves only the newest info for the id.
     */
    public final void putDownloadInfo(DTHdImageInfo info) {
        if (info==null) {
            return;
        }

        DTHdImageInfo memo = (DTHdImageInfo) downloadCache.get(info.userOrGroupId);
        if (memo!=null) {
            downloadCache.remove(info.userOrGroupId);
        }

        downloadCache.put(info.userOrGroupId, info);
    }

    /**
     * Ignores null; the newest info and its listener replace any earlier entry for the id.
     */
    public final void putGettingInfo(DTHdImageInfo info) {
        if (info==null) {
            return;
        }

        DTHdImageInfo memo = (DTHdImageInfo) gettingCache.get(info.userOrGroupId);
        if (memo!=null) {
            gettingCache.remove(info.userOrGroupId);
        }

        gettingCache.put(info.userOrGroupId, info);
    }

    /**
     * Ignores null; called after each finished S3 transfer, so the entry holds the latest state of
     * the upload.
     */
    public final void putUploadingInfo(DTHdImageInfo info) {
        if (info==null) {
            return;
        }

        DTHdImageInfo memo = (DTHdImageInfo) uploadingCache.get(info.userOrGroupId);
        if (memo!=null) {
            uploadingCache.remove(info.userOrGroupId);
        }

        uploadingCache.put(info.userOrGroupId, info);
    }

    /***
     * 检查下载失败的情况， 重新再下一次
     */
    public final void checkFailedDownloads() {
        TZLog.d(TAG, "..................checkDownloadFailedAndContinueDownload ");
        // The ConcurrentHashMap key iterator is weakly consistent, so entries added by other
        // threads during the loop do not throw. Each id goes through refreshSmallImage's checks,
        // which may still skip it.
        Iterator iterator = hdVersionCache.keySet().iterator();
        while(iterator.hasNext()) {
            // Keys are boxed Long values; the cast unboxes them.
            long key = (long) iterator.next();
            DTHdImageVer hdImageVer = (DTHdImageVer) hdVersionCache.get(key);
            TZLog.d(TAG, "----------------------id " + key + " hdver " + hdImageVer.hdVer + " displayver " +hdImageVer.displayVer);
            if (hdImageVer.hdVer!=hdImageVer.displayVer) {
                refreshSmallImage(key, HeadImgMgr.HeaderType.Elrania);
            }
        }
    }

    public final boolean fileExists(String filePath) {
        // A null path makes the File constructor throw NullPointerException.
        File file = new File(filePath);
        return file.exists();
    }

    /***
     *
     * @param userOrGroupId     id whose similarly named files in the image directory are matched
     * @param bDelAll           true also deletes the current small and big image files, false keeps them
     */
    public final void clearOldFiles(long userOrGroupId, boolean bDelAll) {
        TZLog.d(TAG, "clearOldHdImageFile: id " + userOrGroupId + " bDelAll: " + bDelAll);
        String smallImagePath = HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 2);
        String bigImagePath = HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 1);

        String dirPath = null;
        // The directory is everything before the last '/', so "/dir/file" gives "/dir". With no
        // slash, or only a leading one at index 0, nothing is deleted.
        int lastIndex = smallImagePath.lastIndexOf('/');
        if (lastIndex > 0) {
            dirPath = smallImagePath.substring(0, lastIndex);
            TZLog.d(TAG, "basePath: " + dirPath);
        }

        if (dirPath!=null) {
            ArrayList<String> allPaths = DTClearCache.findSimilarPath(dirPath, String.valueOf(userOrGroupId));
            if (allPaths != null) {
                TZLog.d(TAG, "allPaths.size=" + allPaths.size());
                for (int j = 0; j < allPaths.size(); j++) {
                    String path = allPaths.get(j);
                    // Matches other than the current small and big paths are always deleted; the
                    // current two only when bDelAll is true. A failed delete is logged and the
                    // loop goes on.
                    if (!path.equals(smallImagePath) && !path.equals(bigImagePath)) {
                        TZLog.i(TAG, "delete file:" + path);
                        try {
                            FileUtil.deleteFile(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (bDelAll) {
                            TZLog.i(TAG, "delete all file:" + path);
                            try {
                                FileUtil.deleteFile(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            TZLog.d(TAG, "ignore file:" + path);
                        }
                    }
                }
            }
        }
    }

    public void clearAllHdImageFiles(long userOrGroupId) {
        // Deletes every matching file for the id, including the current small and big images.
        clearOldFiles(userOrGroupId, true);
    }

    /**
     * On completion it renames the temp file to the target, runs finishDownload, and only then
     * calls the listener, so the listener sees the caches already cleared. On cancel it tells the
     * listener first, drops the transfer entry, and deletes both files; gettingCache is not
     * touched.
     */
    public class DownloadCallback implements S3FileDownloader.DownloadListener2 {

        public DownloadListener2 listener;

        public DTHdImageInfo info;

        public DownloadCallback(DTHdImageInfo _info) {
            info = _info;
        }

        public void setListener(DownloadListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadProgress(int progressInPercentage) {

        }



        @Override
        public void onDownloadComplete() {
            TZLog.d(TAG, "S3 Downloader Complete id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));
            String tmpfile = info.downloadTmpFilePath;
            String trueFile = info.downloadTrueFilePath;

            TZLog.d(TAG, "down file rename ");
            TZLog.d(TAG, "tmpfile=" + tmpfile);
            TZLog.d(TAG, "truefile=" + trueFile);
            if (tmpfile != null && trueFile != null) {
                try {
                    File srcFile = new File(tmpfile);
                    File destFile = new File(trueFile);
                    // A failed rename is not checked; finishDownload and the success callback run
                    // anyway.
                    srcFile.renameTo(destFile);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }else {
                TZLog.d(TAG, "S3 Downloader Complete . rename failed! " + info);
            }

            finishDownload(info.userOrGroupId);

            if (listener != null) {
                listener.onDownloadSuccess(info.userOrGroupId);
            }
        }

        @Override
        public void onDownloadCanceled() {
            TZLog.d(TAG, "S3 Downloader Canceld id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));
            if (listener != null) {
                listener.onDownloadFailed(info.userOrGroupId);
            }
            downloadCache.remove(info.userOrGroupId);
            String tmpfile = info.downloadTmpFilePath;
            TZLog.d(TAG, "delete tmp file: " + tmpfile);
            try {
                FileUtil.deleteFile(tmpfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String truefile= info.downloadTrueFilePath;
            TZLog.d(TAG, "delete target file: " + truefile);
            try {
                FileUtil.deleteFile(truefile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void downloadFile(String url, String localFilePath, DownloadCallback callback) {
        // The downloader is released in the finally block whatever the outcome of the transfer.
        S3FileDownloader downloader = new S3FileDownloader(localFilePath, url);
        downloader.setDownloaderListener(callback);
        
        try {
            downloader.startDownload();

            if (downloader.isCanceled()) {
                TZLog.d(TAG, "s3 download canceled!");
            }
        } finally{
            TZLog.d(TAG, "release content downloader obj");
            downloader.release();
        }
    }

    /**
     * Null info is ignored. An id that is uploading is skipped without calling the listener;
     * otherwise the work is posted to the handler thread.
     */
    public void downloadHdImage(DTHdImageInfo info, DownloadListener2 listener) {
        if (info==null) {
            return;
        }

        DTHdImageInfo uploading = (DTHdImageInfo) uploadingCache.get(info.userOrGroupId);
        if (uploading!=null) {
            TZLog.d(TAG, " this download task " + info.userOrGroupId + " in uploadingCache, no need download.");
            return;
        }

        TZLog.i(TAG, "downloadHdImage: id " + info.userOrGroupId + " imagesize " + DTHdImageInfo.descImageSize(info.imageSize) + " category " + DTHdImageInfo.descCategory(info.category));

        DownloadTask2 task = new DownloadTask2(info, listener);
        handler.post(task);
    }

    /**
     * Runnable carrying one download's info and listener onto the handler thread.
     */
    public class DownloadTask2 implements Runnable {

        public DTHdImageInfo info;

        public DownloadListener2 listener;

        public DownloadTask2(DTHdImageInfo _info, DownloadListener2 _l) {
            info = _info;
            listener = _l;
        }

        @Override
        public void run() {
            startDownload(info, listener);
        }
    }

    public final void startDownload(DTHdImageInfo info, DownloadListener2 listener) {
        // The version is raised first, so the target path below is built from the new hdVer when a
        // version exists.
        updateVersionCache(info.userOrGroupId, info.hdVer, info.hdVer, 1);
        String targetPath = getDownloadLocalPath(info.headerType, info.userOrGroupId, info.imageSize);
        TZLog.d(TAG, " download target file " + targetPath);

        TZLog.d(TAG, " down small file: " + info.smallImage);
        boolean exist = fileExists(targetPath);
        // When the file for this version already exists, a pending version is marked shown, the
        // listener gets success and a refresh is broadcast. finishDownload is not called on this
        // path.
        if (exist) {
            TZLog.d(TAG, "needn't down file because file exist! ");
            DTHdImageVer ver = (DTHdImageVer) hdVersionCache.get(info.userOrGroupId);
            if (ver!=null && ver.hdVer!=ver.displayVer) {
                ContactDbManager.updateHdImageReserved1Async(info.userOrGroupId);
                setVersion(info.userOrGroupId, ver.hdVer, ver.hdVer);
            }

            if (listener!=null) {
                listener.onDownloadSuccess(info.userOrGroupId);
            }
            broadcastRefresh(info.category, info.userOrGroupId);
            return;
        }

        putDownloadInfo(info);

        String trueFile = targetPath;
        // The transfer writes to the target plus "_tmp" (for example "/dir/x" becomes
        // "/dir/x_tmp"). The rename on completion keeps a partial file from ever sitting at the
        // target path.
        String tmpFile = toTempPath(targetPath);
        TZLog.d(TAG, "download tmp file " + tmpFile);
        info.downloadTmpFilePath = tmpFile;
        info.downloadTrueFilePath = trueFile;
        String downloadUrl = info.getUrl();

        // Only URLs starting with "http" (which includes https) are fetched. Otherwise no transfer
        // starts, the listener is not called, and the entry stays in downloadCache.
        if (downloadUrl != null && !"".equals(downloadUrl) && downloadUrl.startsWith("http")) {
            TZLog.d(TAG, "begin down file ! url:" + downloadUrl);
            DownloadCallback callback = new DownloadCallback(info);
            callback.setListener(listener);
            downloadFile(downloadUrl, tmpFile, callback);
        }
    }


    /**
     * With a cached version, the file name is built from hdVer inside the cache directory, so each
     * new version gets its own file and startDownload's existence check is per version. Without
     * one, the plain head-file path is used.
     */
    public final String getDownloadLocalPath(HeadImgMgr.HeaderType headerType, long userOrGroupId, int imageSize) {
        TZLog.d(TAG, " getDownloadLocalFilePath " + userOrGroupId);

        DTHdImageVer memo = getVersion(userOrGroupId);
        if (memo!=null) {
            TZLog.d(TAG, " hdImageVer " + memo.hdVer + " " + memo.displayVer);
        }
        String localfile;
        if (memo!=null) {
            String fileName = HeadImgMgr.getInstance().buildFileName(headerType, userOrGroupId,imageSize, memo.hdVer);
            localfile = HeadImgMgr.getInstance().getImageCacheDirPath() + "/" + fileName;
        }else {
            localfile = HeadImgMgr.getInstance().getHeadFilePath(headerType, userOrGroupId, imageSize);
        }

        return localfile;
    }

    public final String toTempPath(String local) {
        return local + "_tmp";
    }

    public DTHdImageVer getVersion(long userOrGroupId) {
        // The constructor always sets hdVersionCache, so this returns null only for an id with no
        // entry.
        if (hdVersionCache==null) {
            return null;
        }
        DTHdImageVer memo = (DTHdImageVer) hdVersionCache.get(userOrGroupId);
        return memo;
    }

    public boolean isMerging() {
        // Only the user, group and follow flags count; mergingUpload is not part of the check.
        synchronized (lock) {
            if ((mergingUser==true || mergingGroup==true || mergingFollow==true)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runnable that lets scheduleRefresh run refreshSmallImage on the handler thread.
     */
    public class RefreshTask implements Runnable {

        public long userOrGroupId;
        public HeadImgMgr.HeaderType headerType;

        public RefreshTask(long _u, HeadImgMgr.HeaderType _t) {
            userOrGroupId = _u;
            headerType = _t;
        }

        @Override
        public void run() {
            refreshSmallImage(userOrGroupId, headerType);
        }
    }

    /**
     * Tells the listener of a tracked request that it failed and drops the request; it does
     * nothing for an untracked id and leaves the TaskManager task alone.
     */
    public final void cancelUrlRequest(long userOrGroupId) {
        TZLog.d(TAG, "getUserUrlCancelTodo " + userOrGroupId);
        DTHdImageInfo info = (DTHdImageInfo) gettingCache.get(userOrGroupId);
        if (info!=null) {
            if (info.mDownloaderListener!=null) {
                info.mDownloaderListener.onDownloadFailed(userOrGroupId);
            }

            gettingCache.remove(userOrGroupId);
        }
    }

}
