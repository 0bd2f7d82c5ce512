/*
 * Maps the AD_EVENT SQLite table to AdEvent objects for the greenDAO base class. createTable and
 * dropTable manage the schema. bindValues writes an entity's fifteen fields into a statement, and
 * the readEntity methods rebuild one from a cursor row. readKey, getKey and updateKeyAfterInsert
 * handle the _id key. Each column's position must agree across Properties, the CREATE TABLE text,
 * the bind indexes and the cursor indexes.
 */
package me.core.app.im.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import ad.event.db.AdEvent;
import ad.event.db.AdEventDaoSession;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AD_EVENT".
*/
public class AdEventDao extends AbstractDao<AdEvent, Long> {

    public static final String TABLENAME = "AD_EVENT";

    /**
     * Properties of entity AdEvent, with their column names.
    */
    public static class Properties {
        /**
         * A property's ordinal is its cursor index in readEntity (0 to 14) and one less than its
         * bind index in bindValues. Only Id is the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdType = new Property(1, int.class, "adType", false, "AD_TYPE");
        public final static Property Impression = new Property(2, int.class, "impression", false, "IMPRESSION");
        public final static Property Click = new Property(3, int.class, "click", false, "CLICK");
        public final static Property AdPosition = new Property(4, int.class, "adPostion", false, "AD_POSTION");
        public final static Property OfferId = new Property(5, String.class, "offerId", false, "OFFER_ID");
        public final static Property Md5Name = new Property(6, String.class, "md5Name", false, "MD5_NAME");
        public final static Property AppId = new Property(7, String.class, "appID", false, "APP_ID");
        public final static Property PlacementId = new Property(8, String.class, "placementID", false, "PLACEMENT_ID");
        public final static Property OfferName = new Property(9, String.class, "offerName", false, "OFFER_NAME");
        public final static Property TimeLastUpdate = new Property(10, Long.class, "timeLastUpdate", false, "TIME_LAST_UPDATE");
        public final static Property Extra1 = new Property(11, String.class, "extra1", false, "EXTRA1");
        public final static Property Extra2 = new Property(12, String.class, "extra2", false, "EXTRA2");
        public final static Property Extra3 = new Property(13, String.class, "extra3", false, "EXTRA3");
        public final static Property Extra4 = new Property(14, String.class, "extra4", false, "EXTRA4");
    }


    public AdEventDao(DaoConfig config, AdEventDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, _id aliases the SQLite row id. The four NOT NULL columns
        // match the primitive int fields.
        db.execSQL("CREATE TABLE " + constraint + "'AD_EVENT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AD_TYPE' INTEGER NOT NULL ," + // 1: adType
                "'IMPRESSION' INTEGER NOT NULL ," + // 2: impression
                "'CLICK' INTEGER NOT NULL ," + // 3: click
                "'AD_POSTION' INTEGER NOT NULL ," + // 4: adPostion
                "'OFFER_ID' TEXT," + // 5: offerId
                "'MD5_NAME' TEXT," + // 6: md5Name
                "'APP_ID' TEXT," + // 7: appID
                "'PLACEMENT_ID' TEXT," + // 8: placementID
                "'OFFER_NAME' TEXT," + // 9: offerName
                "'TIME_LAST_UPDATE' INTEGER," + // 10: timeLastUpdate
                "'EXTRA1' TEXT," + // 11: extra1
                "'EXTRA2' TEXT," + // 12: extra2
                "'EXTRA3' TEXT," + // 13: extra3
                "'EXTRA4' TEXT);"); // 14: extra4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the drop fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AD_EVENT'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, AdEvent entity) {
        // Clearing the bindings first means a null field is left unbound, so it is stored as NULL
        // instead of keeping a value from an earlier use of the statement.
        stmt.clearBindings();
 
        // Bind indexes start at 1, so ordinal n binds at n+1: id binds at 1 and extra4 at 15. A
        // null id leaves _id unbound, so SQLite picks the row id on insert.
        Long id = entity.getEventId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getTimes());
        stmt.bindLong(5, entity.getPosition());
 
        // Entity fields and columns are paired by position, not by name: title goes to OFFER_ID,
        // url to MD5_NAME, and so on through extra to EXTRA4.
        String offerId = entity.getTitle();
        if (offerId != null) {
            stmt.bindString(6, offerId);
        }
 
        String md5Name = entity.getUrl();
        if (md5Name != null) {
            stmt.bindString(7, md5Name);
        }
 
        String appID = entity.getPkgName();
        if (appID != null) {
            stmt.bindString(8, appID);
        }
 
        String placementID = entity.getTag();
        if (placementID != null) {
            stmt.bindString(9, placementID);
        }
 
        String offerName = entity.getSource();
        if (offerName != null) {
            stmt.bindString(10, offerName);
        }
 
        Long timeLastUpdate = entity.getCreateTime();
        if (timeLastUpdate != null) {
            stmt.bindLong(11, timeLastUpdate);
        }
 
        String extra1 = entity.getAppName();
        if (extra1 != null) {
            stmt.bindString(12, extra1);
        }
 
        String extra2 = entity.getIconUrl();
        if (extra2 != null) {
            stmt.bindString(13, extra2);
        }
 
        String extra3 = entity.getDescription();
        if (extra3 != null) {
            stmt.bindString(14, extra3);
        }
 
        String extra4 = entity.getExtra();
        if (extra4 != null) {
            stmt.bindString(15, extra4);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the row, so the key sits at offset +
        // 0. A NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdEvent readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal, so with offset 0 extra4 comes from column
        // 14. Nullable columns go through isNull; the NOT NULL ints are read directly.
        AdEvent entity = new AdEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // adType
            cursor.getInt(offset + 2), // impression
            cursor.getInt(offset + 3), // click
            cursor.getInt(offset + 4), // adPostion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // offerId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5Name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // placementID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // offerName
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // timeLastUpdate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extra1
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // extra2
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // extra3
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // extra4
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, AdEvent entity, int offset) {
        // All fifteen fields are copied from a freshly read entity, so values that are NULL in the
        // row overwrite the old ones with null.
        AdEvent e = readEntity(cursor, offset);
        entity.eventId = e.eventId; entity.type = e.type; entity.status = e.status; entity.times = e.times;
        entity.position = e.position; entity.title = e.title; entity.url = e.url; entity.pkgName = e.pkgName;
        entity.tag = e.tag; entity.source = e.source; entity.createTime = e.createTime; entity.appName = e.appName;
        entity.iconUrl = e.iconUrl; entity.description = e.description; entity.extra = e.extra;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(AdEvent entity, long rowId) {
        // Stores the row id from the insert as the entity's key, since _id aliases the row id.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AdEvent entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }
    
}
