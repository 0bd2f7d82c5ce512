/*
 * Holds one shared connection to the ad-event database. The private constructor opens a writable
 * database, wraps it in a dao master and opens one session. Callers reach the table through
 * getInstance, then getDaoSession, getDb or getAdEventCursor.
 */
package me.core.app.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.core.app.im.manager.DTApplication;

import ad.event.db.AdEventDaoMaster;
import ad.event.db.AdEventDaoSession;

public class GreenDaoManager {
    private SQLiteDatabase db;
    private AdEventDaoMaster daoMaster;
    private AdEventDaoSession daoSession;
    private AdEventDaoMaster.DevOpenHelper helper;

    /**
     * 使用单例模式获得操作数据库的对象
     */
    public static GreenDaoManager getInstance() {
        // The holder class is initialized on this first call, so the database is opened then, on
        // the calling thread.
        return GreenDaoManagerHolder.instance;
    }

    public Cursor getAdEventCursor() {
        // Returns every row and every column, with no filter or sort order; the caller must close
        // the cursor.
        Cursor cursor = getDb().query(getDaoSession().getAdEventDao().getTablename(),
                getDaoSession().getAdEventDao().getAllColumns(), null, null, null, null, null);
        return cursor;
    }

    private GreenDaoManager() {
        helper = new AdEventDaoMaster.DevOpenHelper(DTApplication.getInstance(), "note", null);
        db = helper.getWritableDatabase();
        daoMaster = new AdEventDaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public AdEventDaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * 静态内部类持有单例,首次访问时才创建对象
     */
    public static class GreenDaoManagerHolder {
        private static GreenDaoManager instance = new GreenDaoManager();
    }
}
