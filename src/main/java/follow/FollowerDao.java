/*
 * Reads and writes follower rows in the followlist_user table. Each operation is posted as a
 * Runnable to MainLooperThread, so the database work runs on that looper thread. loadAllFollowers
 * turns every row into a follower object and hands the list to FollowListManager.onFollowersLoaded
 * on the main thread. It also queues head-image downloads for rows whose download flag is false.
 * The writers match rows by userID, and only saveFollower inserts, so the other update methods
 * change nothing for a user without a row.
 */
package follow;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.headimage.DownloadHeadImageTask;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.util.PingYinUtil;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.exception.ExceptionUtils;
import profile.IntBits;

public abstract class FollowerDao {
    /**
     * Deletes all listed users' rows with one statement. The IN clause is built from quoted
     * strings; for example, ids 12 and 34 give ('12','34').
     */
    public static void deleteFollowers(final ArrayList<String> userIds) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                String formatIds = "(";
                for (int i = 0; i < userIds.size(); ++i)  {
                    // Only the last id gets no trailing comma.
                    formatIds += (i == userIds.size() - 1 ? "'" + userIds.get(i) + "'" : "'" + userIds.get(i) + "',");
                }
                formatIds += ")";
                TZLog.i("Follower", "delete: " + formatIds);
                db.delete("followlist_user", "userID IN  " + formatIds, null);
            }
        });
    }

    public static void loadAllFollowers() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Final so that the main-thread Runnable below can hand this list over.
                final ArrayList<DTFollowerInfo> followers = new ArrayList<DTFollowerInfo>();
                // should_download_imghead and should_download_vercode are filled together, so
                // index i in both refers to the same row.
                ArrayList<Long> should_download_imghead = new ArrayList<Long>();
                ArrayList<Integer> should_download_vercode = new ArrayList<Integer>();
                // The writable handle also serves this read query.
                SQLiteDatabase readableDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                Cursor cursor = readableDatabase.rawQuery("select * from followlist_user ", null);
                if (cursor != null) {
                    // These locals are reused across rows; each iteration overwrites all of them
                    // before it builds its follower.
                    long userId = 0;
                    long elraniaId = 0;
                    String displayName = "";
                    long loginedTime = 0;
                    int presenceStatus = 0;
                    int profileVerCode = 0;
                    int inviteStatus = 0;
                    byte[] headImgByte = null;
                    int isHeadImgDownloadSucess = 0;
                    int reserved1 = 0;

                    while (cursor.moveToNext()) {
                        userId = cursor.getLong(cursor.getColumnIndex("userID"));
                        elraniaId = cursor.getLong(cursor.getColumnIndex("elraniaID"));
                        displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                        loginedTime = cursor.getLong(cursor.getColumnIndex("loginedTime"));
                        presenceStatus = cursor.getInt(cursor.getColumnIndex("presenceStatus"));
                        profileVerCode = cursor.getInt(cursor.getColumnIndex("profileVerCode"));
                        inviteStatus = cursor.getInt(cursor.getColumnIndex("inviteStatus"));
                        headImgByte = cursor.getBlob(cursor.getColumnIndex("photo"));
                        isHeadImgDownloadSucess = cursor.getInt(cursor.getColumnIndex("isHeadimgDownloadSucess"));
                        reserved1 = cursor.getInt(cursor.getColumnIndex("reserved1"));
                        
                        // A row whose download flag equals BOOL.FALSE is queued for a retry. The
                        // version to fetch is the third byte of profileVerCode, as
                        // IntBits.getThirdByte returns it.
                        if (isHeadImgDownloadSucess == BOOL.FALSE) {
                            should_download_imghead.add(userId);
                            should_download_vercode.add(IntBits.getThirdByte(profileVerCode));
                        }

                        DTFollowerInfo followerinfo = new DTFollowerInfo(userId,
                                elraniaId,
                                displayName, presenceStatus, loginedTime,
                                profileVerCode, inviteStatus, headImgByte, isHeadImgDownloadSucess, reserved1);
                        // sortKey is not stored in the table, so it is recomputed from displayName
                        // on every load. hdHeadImgVersion comes from ContactDbManager's HD image
                        // info when there is one; otherwise it keeps its default.
                        followerinfo.sortKey = PingYinUtil.converterToFirstSpell(displayName).toLowerCase();
                        DTHdImageInfo info = ContactDbManager.getHdImageInfo(userId);
                        if (info != null) {
                            followerinfo.hdHeadImgVersion = info.hdVer;
                        }
                        followers.add(followerinfo);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                TZLog.d("Follower", "yy readtempfollow size from db" + followers.size());

                // The list is delivered even when the cursor was null or had no rows, so an empty
                // table still leads to onFollowersLoaded with an empty list. This is posted before
                // any download is queued.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        FollowListManager.getInstance().onFollowersLoaded(followers);
                    }
                });

                // The verCode comes from the rows just read. A verCode of 0 gets no download
                // task.
                if (should_download_imghead.size() > 0) {
                    TZLog.d("Follower", "yy userid last time failed,should_download_imghead " + should_download_imghead.size());
                    for (int i = 0; i < should_download_imghead.size(); i++) {
                        Long userId = should_download_imghead.get(i);
                        int verCode = should_download_vercode.get(i);
                        if (verCode > 0) {
                            DTTask task = new DownloadHeadImageTask(userId, verCode);
                            TaskManager.getInstance().enqueue(task);
                            // The task is tagged with the user id only after it has been enqueued.
                            task.setTag(userId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Save follower info to db
     *
     * @param follower FollowerInfo user Info
     */
    public static void saveFollower(final DTFollowerInfo follower) {
        // Upserts by userID: a count query decides between update and insert. reserved1 is always
        // written as 0. profileVerCode is not written here; updateProfileVerCode sets it
        // separately. Any exception is logged and the write is dropped.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("userID", follower.userID);
                values.put("elraniaID", follower.elraniaID);
                values.put("displayName", follower.displayName);
                values.put("presenceStatus", follower.presenceStatus);
                values.put("loginedTime", follower.loginedTime);
                values.put("inviteStatus", follower.inviteStatus);
                values.put("isHeadimgDownloadSucess", follower.isHeadimgDownloadSucess);
                values.put("reserved1", 0);

                try {
                    // count(*) returns a single row. count stays 0 when the cursor is null or
                    // empty, which leads to an insert.
                    Cursor cur = db.rawQuery(
                            "select count(*) from followlist_user where userID=? ",
                            new String[]{"" + follower.userID});
                    int count = 0;
                    if (cur != null) {
                        if (cur.moveToNext()) {
                            count = cur.getInt(0);
                        }
                        cur.close();
                    }
                    TZLog.i("Follower", "follower num = " + count);

                    if (count > 0) {
                        db.update("followlist_user", values, "userID= ? ",
                                new String[]{"" + follower.userID});
                    } else {
                        db.insert("followlist_user", null, values);
                    }
                } catch (Exception e) {
                    TZLog.e("Follower", "saveFollower exception e" + ExceptionUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Updates the same columns as saveFollower except userID and reserved1, on the row matched by
     * userID. A missing row is not inserted, and failures are only logged.
     */
    public static void updateFollowerInfo(final DTFollowerInfo follower) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("elraniaID", follower.elraniaID);
                values.put("displayName", follower.displayName);
                values.put("presenceStatus", follower.presenceStatus);
                values.put("loginedTime", follower.loginedTime);
                values.put("inviteStatus", follower.inviteStatus);
                values.put("isHeadimgDownloadSucess", follower.isHeadimgDownloadSucess);

                try {
                    db.update("followlist_user", values, "userID= ? ",
                            new String[]{String.valueOf(follower.userID)});
                } catch (Exception e) {
                    TZLog.e("Follower", "updateFollowInfoDB exception e" + ExceptionUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * save head image
     *
     * @param userId    user ID
     * @param headImage head image
     */
    public static void saveHeadImage(final long userId, final byte[] headImage) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Stores the image through HeadImgMgr under the Elrania header type, not in
                // followlist_user.
                HeadImgMgr.getInstance().saveHeadImg(userId, HeadImgMgr.HeaderType.Elrania, headImage);
            }
        });
    }

    /**
     * Update head image download status
     *
     * @param userId user id
     * @param status download status
     */
    public static void updateHeadImgDownloadStatus(final long userId, final int status) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Changes only the download flag column of the row with this userID.
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("isHeadimgDownloadSucess", status);
                db.update("followlist_user", values, "userID= ? ",
                        new String[]{String.valueOf(userId)});
            }
        });
    }

    /**
     * Writes only profileVerCode for the follower's row; FollowListManager calls this for each
     * follower in a handled response.
     */
    public static void updateProfileVerCode(final DTFollowerInfo follower) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("profileVerCode", follower.profileVerCode);
                db.update("followlist_user", values, "userID = ? ",
                        new String[]{String.valueOf(follower.userID)});
            }
        });
    }

}
