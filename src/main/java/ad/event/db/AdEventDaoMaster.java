/*
 * Wires the ad event schema into greenDAO. The master registers AdEventDao at schema version 1.
 * Its helpers create or rebuild the table through the static create and drop methods. newSession
 * hands out AdEventDaoSession objects that share the master's database and DAO configs.
 */
package ad.event.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import me.core.app.im.db.greendao.AdEventDao;

import de.greenrobot.dao.AbstractDaoMaster;

public class AdEventDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and SQLiteOpenHelper; raising it sends existing databases through
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    public AdEventDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdEventDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AdEventDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AdEventDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelperBase extends SQLiteOpenHelper {

        public OpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls onCreate only for a freshly created database, so no existence
            // check is requested.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelperBase {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and every stored event before recreating it
            // empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public AdEventDaoSession newSession() {
        return new AdEventDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AdEventDaoSession newSession(IdentityScopeType type) {
        return new AdEventDaoSession(db, type, daoConfigMap);
    }

}
