/*
 * Keeps an in-memory map of deactivated users, keyed by session id and holding MediaInfo records,
 * backed by the deactive_user table. The shared instance is built through a holder class. Its
 * constructor loads the whole table on whichever thread first calls getSharedInstance. After that,
 * additions update the map at once and queue the database insert on MainLooperThread.
 */
package me.core.app.im.manager;

import android.database.Cursor;

import java.util.HashMap;

import app.stats.GaTracker;
import app.callhistory.MediaInfo;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.exception.ExceptionUtils;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

public class DeactiveUserMgr {

    /**
     * Raw map from session id (the userid column) to MediaInfo. Every lookup in this class reads
     * only this map, never the database.
     */
    public HashMap deactiveUserMap = new HashMap();

    public static DeactiveUserMgr getSharedInstance() {
        return DeactiveUserMgrHolder.getInstance();
    }

    public DeactiveUserMgr() {
        deactiveUserMap = loadDeactiveUsersFromDb();
    }

    public void addDeactiveUser(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            // The map entry replaces any earlier one for the same session id, but the insert adds
            // a new row every time.
            deactiveUserMap.put(mediaInfo.getSessionId(), mediaInfo);
            insertDeactiveUserToDb(mediaInfo);
        }
    }

    public String getLocalName(String sessionId) {
        if (deactiveUserMap.containsKey(sessionId)) {
            // Returns the file path field, which is stored in and loaded from the localName
            // column.
            return ((MediaInfo)deactiveUserMap.get(sessionId)).getFilePath();
        }
        return null;
    }

    public void insertDeactiveUserToDb(final MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            MainLooperThread.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    // MediaInfo fields map to columns as follows: sessionId to userid, title to
                    // dingtoneid, filePath to localName, mimeType to md5PhoneNumber, and fileName
                    // to displayName. The load method reads them back in the same order.
                    DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL("insert into deactive_user(userid,dingtoneid,localName,md5PhoneNumber,displayName ) values(?,?,?,?,?)",
                            new Object[]{mediaInfo.getSessionId(), mediaInfo.getTitle(), mediaInfo.getFilePath(), mediaInfo.getMimeType(), mediaInfo.getFileName()});
                }
            });

        }
    }

    public HashMap loadDeactiveUsersFromDb() {
        HashMap localMap = new HashMap();

        String sql = "select * from deactive_user ";
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(cursor.getColumnIndex("userid"));
                    String elraniaId = cursor.getString(cursor.getColumnIndex("dingtoneid"));
                    String localName = cursor.getString(cursor.getColumnIndex("localName"));
                    String md5PhoneNumber = cursor.getString(cursor.getColumnIndex("md5PhoneNumber"));
                    String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                    MediaInfo mediaInfo = new MediaInfo(userId, elraniaId, localName, md5PhoneNumber, displayName);
                    // When several rows share a userid, the last one read wins.
                    localMap.put(userId, mediaInfo);
                }
                cursor.close();
                return localMap;
            } catch (Exception e) {
                String msg = ExceptionUtils.getStackTrace(e);
                TZLog.e("DTDeactiveUserMgr", "readFromDeactiveUserDB exception " + msg);
                // On an exception, the rows read so far are still returned through the final
                // return.
                GaTracker.getInstance().setFlag(msg, false);
            }
        }
        return localMap;
    }

    public boolean isDeactiveUser(String userId) {
        return deactiveUserMap.containsKey(userId);
    }

    public boolean hasUser(String toUserId) {
        return deactiveUserMap.containsKey(toUserId);
    }

    public static abstract class DeactiveUserMgrHolder {
        /**
         * Created when the holder class is first used, which the class loader makes happen once
         * and in a thread-safe way.
         */
        public static final DeactiveUserMgr instance = new DeactiveUserMgr();

        public static DeactiveUserMgr getInstance() {
            return instance;
        }
    }
}
