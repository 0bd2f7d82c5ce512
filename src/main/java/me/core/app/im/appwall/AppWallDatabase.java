/*
 * Stores app-wall offer state in a local SQLite database and feeds it back into the owning
 * AppWall. Writes that callers request are posted to the AppWall background thread as runnables,
 * and list inputs are first copied shallowly. The read and trim methods open the database
 * directly, so they must already be running on that thread, which the overridden database getters
 * assert. A single load, started through loadDataFromDbInBackground, reads every table on the
 * background thread and fills in missing app ids. It then hands the results to AppWall on the main
 * thread and broadcasts completion, while most save methods upsert by md5Name: they count matching
 * rows, then update or insert.
 */
package me.core.app.im.appwall;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang.exception.ExceptionUtils;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallTimes;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SDCardUtil;
import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.datatype.AutoLaunchOffer;
import me.syvovik.app.im.datatype.DTOfferFilterData;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;

/**
 * Opens appwall.db at schema version 2 with the application context, and every table comes from
 * createTables. A fresh install and an upgrade therefore end with the same set of tables, though
 * an upgrade does not change the columns of tables that already exist.
 */
public class AppWallDatabase extends SQLiteOpenHelper {

    private static final String TAG = "AppWall";

    /**
     * Values for loadState. Idle means no load runnable has been posted yet, loading means one has
     * been posted, and finished is set on the main thread once the results have reached AppWall.
     */
    private static final int LOAD_STATE_IDLE = 0;
    private static final int LOAD_STATE_LOADING = 1;
    private static final int LOAD_STATE_FINISHED = 2;

    /**
     * Each row links one offerName to one originalOfferName. Rows sharing an offerName are merged
     * into one group by readDuplicateOfferNameList.
     */
    public final String duplicateOfferNameTableSql = "create table if not exists duplicate_offer_name (_id integer primary key autoincrement not null,offerName text,originalOfferName text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text)";

    /**
     * Besides the named columns, saveClickedOffer and readClickedOfferData give the reserved
     * columns these meanings: reserved1 is the app id, reserved2 the identify key, reserved3 the
     * support url, reserved4 the click ip, reserved5 the package name and reserved7 the placement.
     */
    public final String clickedOfferTableSql = "create table if not exists clicked_offer (_id integer primary key autoincrement not null,name text,md5Name text,reward text,linkAction text,offerwallid text,offertype integer,adProviderType integer,detail text,imageUrl text,completed integer,repeated integer,clickedTime long,isOfferFree integer,appearedTime long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)";

    /**
     * Same layout as clicked_offer. Only reserved1 (app id) and reserved2 (identify key) are
     * written, by saveCompletedOfferList and updateOfferData.
     */
    public final String completedOfferTableSql = "create table if not exists completed_offer (_id integer primary key autoincrement not null,name text,md5Name text,reward text,linkAction text,offerwallid text,offertype integer,adProviderType integer,detail text,imageUrl text,completed integer,repeated integer,clickedTime long,isOfferFree integer,appearedTime long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)";

    /**
     * This table has no linkAction, detail or imageUrl columns, so offers read back from it get
     * empty strings for those fields. Its clickedTime column holds the offer's completed time, not
     * its click time.
     */
    public final String undertimedOfferTableSql = "create table if not exists undertimined_offer (_id integer primary key autoincrement not null,name text,md5Name text,reward text,offerwallid text,offertype integer,adProviderType integer,completed integer,repeated integer,clickedTime long,isOfferFree integer,appearedTime long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)";

    /**
     * putTime is set to the current time on every save in saveTagedNewOfferWithDb, and it is the
     * value that the 30-day trim compares against. appearTime holds the offer's appeared time.
     */
    public final String tagedNewOfferTableSql = "create table if not exists taged_new_offer (_id integer primary key autoincrement not null,md5Name text,appearTime long,putTime long,reserved1 text,reserved2 text,reserved3 text)";

    public final String autoLaunchOfferTableSql = "create table if not exists auto_launch_offer(_id integer primary key autoincrement not null,adType integer,offerName text,pkgName text,reserved1 text,reserved2 text,reserved3 text,reserved4 text)";

    /**
     * The unique(adType) on conflict replace clause makes an insert with an existing adType
     * replace the old row, so the table holds at most one config per ad type.
     */
    public final String appIdConfigTableSql = "create table if not exists appidConfig(_id integer primary key autoincrement not null,adType integer,appId text,appKey text,identityKey text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,unique(adType) on conflict replace)";

    /**
     * pkgName holds a comma-separated list of package names, which readOfferFilterDataList splits
     * into a list.
     */
    public final String offerFilterTableSql = "create table if not exists offer_filter(_id integer primary key autoincrement not null,offerName text,pkgName text,reserved1 text,reserved2 text,reserved3 text,reserved4 text)";


    /**
     * Holds one of the LOAD_STATE values. The caller's thread moves it to loading and the main
     * thread moves it to finished. Nothing in this class sets it back to idle, so one instance
     * loads at most once unless the public field is changed from outside.
     */
    public int loadState = 0;

    /**
     * Owner that provides the background thread, the identify keys and the sinks for loaded data.
     * Nearly every method dereferences it, so the constructor argument must not be null.
     */
    public AppWall appWall = null;

    /**
     * Passes the file name and version 2 to SQLiteOpenHelper, which opens or creates the file
     * lazily on the first getReadableDatabase or getWritableDatabase call rather than here.
     */
    public AppWallDatabase(AppWall appWall) {
        super(DTApplication.getInstance(), "appwall.db", null, 2);
        this.appWall = appWall;
    }

    /**
     * Deletes rows on the background thread, one delete per offer. A row must match md5Name, offer
     * type and provider type together, so a row with the same md5Name but another type is kept.
     */
    public void removeClickedOffers(ArrayList<DTSuperOfferWallObject> offerList) {
        TZLog.i(TAG, "removeClickedOffer size = " + offerList.size());
        // A shallow copy, so the caller may change its list once this returns. The offer objects
        // themselves are still shared with the caller.
        final ArrayList<DTSuperOfferWallObject> clonedList = (ArrayList<DTSuperOfferWallObject>) offerList.clone();
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                for (DTSuperOfferWallObject offer : clonedList) {
                    String whereCondition = "md5Name = ? and offertype = ? and adProviderType = ?";
                    // Numeric types are turned into strings for binding, e.g. offer type 3 becomes
                    // "3". The integer-affinity columns convert them back so they can be compared.
                    String[] whereArgs = new String[]{offer.getMd5Name(), offer.getOffertype() + "", offer.getAdProviderType() + ""};
                    int rowCount = db.delete("clicked_offer", whereCondition, whereArgs);
                    TZLog.d(TAG, "removeClickedOffer delete row = " + rowCount);
                }
            }
        });
    }

    /**
     * Restores the offer data from the SD card backup once, if the device has an SD card.
     */
    public static void initializeDatabase() {
        TZLog.i(TAG, "Begin initializeDatabase ");
        if (!AppWallCache.getInstance().isRestored()) {
            if (SDCardUtil.hasSDCard()) {
                TZLog.i(TAG, "initializeDatabase device has sd card");
                restoreAppWallDataFromSdCard();
            }
            // The restored flag is set and saved even when there is no SD card or the backup file
            // is missing. Later calls therefore skip the restore entirely.
            AppWallCache.getInstance().setRestored(true);
            AppWallCache.getInstance().save();
        }
        TZLog.i(TAG, "End initializeDatabase ");
    }

    /**
     * Copies the backup file over appwall.db in the app's database directory. A missing backup is
     * only logged, and any exception from building the path or copying is caught and logged, so
     * callers cannot tell whether a copy happened.
     */
    public static void restoreAppWallDataFromSdCard() {
        TZLog.i(TAG, "restoreAppWallDataFromSDCard");
        String backupPath;
        File backupDb;
        try {
            backupPath = SDCardUtil.DefaultPath + "appwall.db";
            TZLog.i(TAG, "backup db path = " + backupPath);
            backupDb = new File(backupPath);
            if (backupDb.exists()) {
                FileUtil.copy(backupDb, DTApplication.getInstance().getDatabasePath("appwall.db"));
            } else {
                TZLog.i(TAG, "restoreAppWallDataFromSDCard backup db not exist");
            }
        } catch (Exception e) {
            TZLog.e(TAG, "restoreAppWallDataFromSDCard exceptoin e= " +
                    ExceptionUtils.getStackTrace(e));
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public void loadDataFromDbInBackground() {
        // Makes sure only one load runnable is posted. A second call, whether the load is still
        // pending, running or finished, just logs and returns.
        if (loadState != LOAD_STATE_IDLE) {
            TZLog.i(TAG, "loadDataFromDBInBackground loadState = " + loadState);
            return;
        }
        // The state changes before posting, so a call that arrives before the runnable starts is
        // already rejected by the guard.
        loadState = LOAD_STATE_LOADING;
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                loadDataFromDb();
            }
        });
    }

    /**
     * called in background thread to load data from db
     *
     */
    public final void loadDataFromDb() {
        TZLog.i(TAG, "Begin loadDataFromDB loadState = " + loadState);
        // Every read below goes through getReadableDatabase, which asserts that this code runs on
        // the AppWall background thread. The order of the reads does not matter, because none
        // depends on another's result.
        final ArrayList<DTSuperOfferWallObject> clickedOfferList = readClickedOfferData();
        ArrayList<ArrayList<String>> duplicateOfferNameList = readDuplicateOfferNameList();
        final ArrayList<DTSuperOfferWallObject> completedOfferList = readCompletedOfferData();
        final ArrayList<DTSuperOfferWallObject> undeterminedCompleteOfferList = readUndeterminedCompletedOfferData();
        final ArrayList<DTOfferFilterData> offerFilterDatas = readOfferFilterDataList();
        final HashMap<String, SuperOfferwallTimes> tagedNewOffer = readTagedNewOfferList();
        TZLog.i(TAG, "Begin loadDataFromDB clickedOfferListSize = " + clickedOfferList.size() +
                " duplicateOfferNameList size = " + duplicateOfferNameList.size() +
                " completedOfferList size = " + completedOfferList.size() +
                " undeterminedCompleteOfferList size = " + undeterminedCompleteOfferList.size() +
                " tagedNewOffer map size = " + tagedNewOffer.size());
        // Duplicate groups, and the app id configs below, go to AppWall right here on the
        // background thread. The other results wait for the main-thread runnable.
        if (duplicateOfferNameList.size() > 0) {
            appWall.setDuplicatedOffers(duplicateOfferNameList);
        }

        final ArrayList<AutoLaunchOffer> autoLaunchOffers = readAutoLaunchOfferList();
        ArrayList<AppIDConfig> appIDConfigList = readAppIdConfigList();
        appWall.submitSuperOffers(appIDConfigList);

        // Fills in missing app ids on the loaded objects and in their rows before the objects are
        // handed over. AppWall then receives offers that already carry the id whenever one could
        // be found.
        updateOfferData(clickedOfferList, "clicked_offer");
        updateOfferData(completedOfferList, "completed_offer");
        updateOfferData(undeterminedCompleteOfferList, "undertimined_offer");

        // The lists are final locals captured by this runnable, and this thread does not touch
        // them after posting. The "End" log below may therefore appear before the runnable runs.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                // Empty results are not passed on. The exception is autoLaunchOffers, which
                // setLastCompletedOffers receives even when it is empty.
                if (clickedOfferList.size() > 0) {
                    TZLog.i(TAG, "read clicked from database size = " + clickedOfferList.size());
                    appWall.addClickedOffers(clickedOfferList);
                }

                if (completedOfferList.size() > 0) {
                    appWall.addCompletedOffers(completedOfferList);
                }

                if (undeterminedCompleteOfferList.size() > 0) {
                    appWall.addUndeterminedOffers(undeterminedCompleteOfferList);
                }

                if (tagedNewOffer.size() > 0) {
                    appWall.addNewOfferTags(tagedNewOffer);
                }

                if (offerFilterDatas.size() > 0) {
                    appWall.addOfferFilters(offerFilterDatas);
                }
                appWall.setLastCompletedOffers(autoLaunchOffers);
                // Set before handleLoadDataCompleted and the broadcast, so code reacting to either
                // one already sees getLoadState return the finished value 2.
                loadState = LOAD_STATE_FINISHED;
                appWall.handleLoadDataCompleted();
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.LOAD_APP_WALL_DATA_COMPLETED));
            }
        });
        TZLog.i(TAG, "End loadDataFromDB");
    }

    /**
     * Returns an empty string for every provider type. updateOfferData treats an empty result the
     * same as null and skips the update.
     */
    public final String getAppId(int adProviderType) {
        return "";
    }

    /**
     * Delegates to AppWall, which owns the identify keys for each provider type.
     */
    public final String getIdentifyKey(int adProviderType) {
        return appWall.getIdentityKey(adProviderType);
    }

    /**
     * For each offer without an app id, looks up the app id and identify key for its provider
     * type. When a non-empty id comes back, it sets both on the object and writes them into
     * reserved1 and reserved2 of every row in tableName with the same md5Name and provider type.
     * Offers that already have an id are left alone, and the method must run on the background
     * thread.
     */
    public final void updateOfferData(ArrayList<DTSuperOfferWallObject> offerList, String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        for (DTSuperOfferWallObject offer : offerList) {
            TZLog.d(
                    TAG,
                    "updateOfferData appId = " + offer.getAppId()
                            + " adProviderType = "
                            + offer.getAdProviderType() + " offerName = "
                            + offer.getName());
            String appId = null;
            if (offer.getAppId() == null || "".equals(offer.getAppId())) {
                appId = this.getAppId(offer.getAdProviderType());
                String identifyKey = this.getIdentifyKey(offer.getAdProviderType());
                TZLog.d(TAG, "updateOfferData get current appId = " + appId + " identifyKey = " + identifyKey);
                if (appId != null && !"".equals(appId)) {
                    offer.setAppId(appId);
                    offer.setIdentifyKey(identifyKey);
                    AssertUtil.assertNotNull("identify should not be null", identifyKey);
                    ContentValues cv = new ContentValues();
                    cv.put("reserved1", appId);
                    cv.put("reserved2", identifyKey);
                    String whereCondition = "md5Name = ? and adProviderType = ?";
                    // Returns the number of rows changed, which can be 0 if the offer was never
                    // stored in this table. That case is only logged.
                    int rowCount = db.update(tableName, cv, whereCondition,
                            new String[]{offer.getMd5Name(),
                                    offer.getAdProviderType() + ""});
                    TZLog.d(TAG, "updateOfferData number of row = " + rowCount);
                }
            }
        }
    }

    /**
     * Builds one filter entry per row and skips rows whose pkgName is null, while offerName may be
     * null. For example, pkgName "a,,b," becomes [a, b]: split drops the trailing empty piece and
     * the loop drops the empty one in the middle.
     */
    public ArrayList<DTOfferFilterData> readOfferFilterDataList() {
        TZLog.d(TAG, "Begin readOfferFilterDataList");
        ArrayList<DTOfferFilterData> dataList = new ArrayList<DTOfferFilterData>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("offer_filter", null,
                null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String offerName = c.getString(c.getColumnIndex("offerName"));
                String packageName = c.getString(c.getColumnIndex("pkgName"));
                if (packageName == null) {
                    continue;
                }
                TZLog.d(TAG, "read offer filter data list, offerName=" + offerName + ", packagesName = " + packageName);
                String[] packageNameListStr = packageName.split(",");
                ArrayList<String> packageNameList = new ArrayList<String>();
                for (int i = 0; i < packageNameListStr.length; i++) {
                    if (packageNameListStr[i] != null && packageNameListStr[i].length() > 0) {
                        packageNameList.add(packageNameListStr[i]);
                    }
                }

                DTOfferFilterData data = new DTOfferFilterData();
                data.mOfferName = offerName;
                data.mPackageNameList = packageNameList;
                dataList.add(data);
            }
            c.close();
        }
        TZLog.d(TAG, "End readOfferFilterDataList size = " + dataList.size());
        return dataList;
    }

    /**
     * Reads every auto-launch row, in no guaranteed order. A null cursor gives an empty list.
     */
    public final ArrayList<AutoLaunchOffer> readAutoLaunchOfferList() {
        TZLog.d(TAG, "Begin readAutoLaunchOfferList");
        ArrayList<AutoLaunchOffer> dataList = new ArrayList<AutoLaunchOffer>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("auto_launch_offer", null,
                null, null, null, null, null);
        if (c != null) {
            TZLog.d(TAG, " readAutoLaunchOfferList count = " + c.getCount());
            while (c.moveToNext()) {
                int adType = c.getInt(c.getColumnIndex("adType"));
                String offerName = c.getString(c.getColumnIndex("offerName"));
                String packageName = c.getString(c.getColumnIndex("pkgName"));
                AutoLaunchOffer autoLaunchOffer = new AutoLaunchOffer();
                autoLaunchOffer.adType = adType;
                autoLaunchOffer.offerName = offerName;
                autoLaunchOffer.packageName = packageName;
                dataList.add(autoLaunchOffer);
                TZLog.d(TAG, "readAutoLaunchOfferList adType = " + adType + " offerName = " + offerName +
                        " packageName = " + packageName);
            }
            c.close();
        } else {
            TZLog.d(TAG, " readAutoLaunchOfferList cursor is null");
        }
        return dataList;
    }

    /**
     * One AppIDConfig per row. Because of the unique adType constraint, each ad type appears at
     * most once.
     */
    public ArrayList<AppIDConfig> readAppIdConfigList() {
        TZLog.d(TAG, "Begin readAppIDConfigList ");
        ArrayList<AppIDConfig> dataList = new ArrayList<AppIDConfig>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("appidConfig", null,
                null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int adProviderType = c
                        .getInt(c
                                .getColumnIndex("adType"));
                String appId = c
                        .getString(c
                                .getColumnIndex("appId"));
                String appKey = c
                        .getString(c
                                .getColumnIndex("appKey"));
                String identityKey = c
                        .getString(c
                                .getColumnIndex("identityKey"));
                TZLog.d(TAG, "readAppIDConfigList appId = "
                        + appId + " appKey = " + appKey + " identityKey = "
                        + identityKey);
                AppIDConfig appIDConfig = new AppIDConfig();
                appIDConfig.adType = adProviderType;
                appIDConfig.appId = appId;
                appIDConfig.appKey = appKey;
                appIDConfig.identityKey = identityKey;
                dataList.add(appIDConfig);
            }
            c.close();
        }
        TZLog.d(TAG, "End readAppIDConfigList size = " + dataList.size());
        return dataList;
    }

    /**
     * Rows come back newest first by clickedTime. Integer flags become booleans by testing > 0, so
     * a stored 1 gives true and 0 gives false.
     */
    public final ArrayList<DTSuperOfferWallObject> readCompletedOfferData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DTSuperOfferWallObject> completedOfferList = new ArrayList<DTSuperOfferWallObject>();
        String query = "select * from completed_offer order by clickedTime DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            while (c.moveToNext()) {
                String offerName = c.getString(c.getColumnIndex("name"));
                String offerDetail = c.getString(c.getColumnIndex("detail"));
                String offerimageUrl = c.getString(c.getColumnIndex("imageUrl"));
                String offerlinkAction = c.getString(c.getColumnIndex("linkAction"));
                String offerMd5Name = c.getString(c.getColumnIndex("md5Name"));
                String offerofferwallid = c.getString(c.getColumnIndex("offerwallid"));
                String offerreward = c.getString(c.getColumnIndex("reward"));
                // Flags written by the save methods are always 1 or 0, so the > 0 test matches
                // exactly what was stored.
                boolean offercompleted = c.getInt(c.getColumnIndex("completed")) > 0;
                boolean offerisoffer = c.getInt(c.getColumnIndex("isOfferFree")) > 0;
                boolean offerisrepeatoffer = c.getInt(c.getColumnIndex("repeated")) > 0;
                long clickedTime = c.getLong(c.getColumnIndex("clickedTime"));
                int offerType = c.getInt(c.getColumnIndex("offertype"));
                int adProviderType = c.getInt(c.getColumnIndex("adProviderType"));
                String offerAppId = c.getString(c.getColumnIndex("reserved1"));
                String offerIdentifyKey = c.getString(c.getColumnIndex("reserved2"));
                TZLog.d(TAG, "readCompletedOfferData appId = " + offerAppId + " identifyKey = " + offerIdentifyKey);
                DTSuperOfferWallObject completedOfferWallObject = new DTSuperOfferWallObject(offerName, offerMd5Name, offerreward, offerlinkAction, offerofferwallid, offerType, adProviderType, offerDetail, offerimageUrl, offercompleted, offerisrepeatoffer, clickedTime, offerisoffer, offerAppId, offerIdentifyKey);
                completedOfferList.add(completedOfferWallObject);
            }
            c.close();
        }
        TZLog.d(TAG, "readCompletedOfferData completedOfferList size = " + completedOfferList.size());
        return completedOfferList;
    }

    /**
     * Restores undetermined offers newest first. linkAction, detail and imageUrl are passed as
     * empty strings because the table has no such columns.
     */
    public final ArrayList<DTSuperOfferWallObject> readUndeterminedCompletedOfferData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DTSuperOfferWallObject> undeterminedCompletedOfferList = new ArrayList<DTSuperOfferWallObject>();
        String query = "select * from undertimined_offer order by clickedTime DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            while (c.moveToNext()) {
                String offerName = c.getString(c.getColumnIndex("name"));
                String offerMd5Name = c.getString(c.getColumnIndex("md5Name"));
                String offerofferwallid = c.getString(c.getColumnIndex("offerwallid"));
                String offerreward = c.getString(c.getColumnIndex("reward"));
                boolean offercompleted = c.getInt(c.getColumnIndex("completed")) > 0;
                boolean offerisOffer = c.getInt(c.getColumnIndex("isOfferFree")) > 0;
                boolean offerisrepeatoffer = c.getInt(c.getColumnIndex("repeated")) > 0;
                long clickedTime = c.getLong(c.getColumnIndex("clickedTime"));
                int offerType = c.getInt(c.getColumnIndex("offertype"));
                int adProviderType = c.getInt(c.getColumnIndex("adProviderType"));
                String offerAppId = c.getString(c.getColumnIndex("reserved1"));
                String offerIdentifyKey = c.getString(c.getColumnIndex("reserved2"));
                TZLog.d(TAG, "readUndeterminedCompletedOfferData appId = " + offerAppId + " identifyKey = " + offerIdentifyKey);
                DTSuperOfferWallObject undeterminedCompletedOffer = new DTSuperOfferWallObject(offerName, offerMd5Name, offerreward, "", offerofferwallid, offerType, adProviderType, "", "", offercompleted, offerisrepeatoffer, clickedTime, offerisOffer, offerAppId, offerIdentifyKey);
                AssertUtil.assertTrue("completed time should not be 0", clickedTime > 0);
                // The stored clickedTime becomes the completed time, mirroring
                // saveUndeterminedCompletedOfferList, which writes the completed time into that
                // column.
                undeterminedCompletedOffer.setCompletedTime(clickedTime);
                undeterminedCompletedOfferList.add(undeterminedCompletedOffer);
            }
            c.close();
        }
        TZLog.d(TAG, "readUndeterminedCompletedOfferData undeterminedCompletedOfferList size = " + undeterminedCompletedOfferList.size());
        return undeterminedCompletedOfferList;
    }

    /**
     * Same mapping as the completed offers, plus the extra reserved columns that saveClickedOffer
     * writes: support url, click ip, package name and placement.
     */
    public ArrayList<DTSuperOfferWallObject> readClickedOfferData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DTSuperOfferWallObject> clickedOfferList = new ArrayList<DTSuperOfferWallObject>();
        String query = "select * from clicked_offer order by clickedTime DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                String detail = c.getString(c.getColumnIndex("detail"));
                String url = c.getString(c.getColumnIndex("imageUrl"));
                String action = c.getString(c.getColumnIndex("linkAction"));
                String md5 = c.getString(c.getColumnIndex("md5Name"));
                String offerId = c.getString(c.getColumnIndex("offerwallid"));
                String reward = c.getString(c.getColumnIndex("reward"));
                boolean complete = c.getInt(c.getColumnIndex("completed")) > 0;
                boolean isOffer = c.getInt(c.getColumnIndex("isOfferFree")) > 0;
                boolean isRepeat = c.getInt(c.getColumnIndex("repeated")) > 0;
                long clickedTime = c.getLong(c.getColumnIndex("clickedTime"));
                int offerType = c.getInt(c.getColumnIndex("offertype"));
                int adProviderType = c.getInt(c.getColumnIndex("adProviderType"));

                String appId = c.getString(c.getColumnIndex("reserved1"));
                String identifyKey = c.getString(c.getColumnIndex("reserved2"));
                String supportUrl = c.getString(c.getColumnIndex("reserved3"));
                String click_ip = c.getString(c.getColumnIndex("reserved4"));
                String packageName = c.getString(c.getColumnIndex("reserved5"));
                // reserved7 is declared text but saveClickedOffer puts an integer placement into
                // it, so it is read back as an int.
                int fromPlacement = c.getInt(c.getColumnIndex("reserved7"));
                TZLog.d(TAG, "readClickedOfferData appId = "
                        + appId + " identifyKey = " + identifyKey + " supportUrl = " + supportUrl);
                DTSuperOfferWallObject offer = new DTSuperOfferWallObject(name, md5, reward, action, offerId, offerType, adProviderType, detail, url, complete, isRepeat, clickedTime, isOffer, appId, identifyKey);
                offer.setSupportUrl(supportUrl);
                offer.setClick_ip(click_ip);
                offer.setPackageName(packageName);
                offer.setFromPlacement(fromPlacement);
                clickedOfferList.add(offer);
            }
            c.close();
        }
        TZLog.d(TAG, "readClickedOfferData clickedOfferList size = " + clickedOfferList.size());
        return clickedOfferList;
    }

    /**
     * Groups rows by offerName: each inner list starts with the offerName, followed by its
     * originalOfferNames in cursor order. For example, rows (A,x), (B,z), (A,y) give
     * [[A,x,y],[B,z]]. Each row scans the existing groups one by one to find its match.
     */
    public final ArrayList<ArrayList<String>> readDuplicateOfferNameList() {
        TZLog.d(TAG, "readDuplicateOfferNameList");
        ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("duplicate_offer_name", null,
                null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String offerName = c
                        .getString(c
                                .getColumnIndex("offerName"));
                String originalOfferName = c
                        .getString(c
                                .getColumnIndex("originalOfferName"));
                TZLog.d(TAG, "readDuplicateOfferNameList offerName = "
                        + offerName + " originalOfferName = "
                        + originalOfferName);
                ArrayList<String> groupOfferNameList = null;
                for (ArrayList<String> currentGroup : dataList) {
                    if (currentGroup.get(0).equals(offerName)) {
                        groupOfferNameList = currentGroup;
                        break;
                    }
                }

                if (groupOfferNameList != null) {
                    groupOfferNameList.add(originalOfferName);
                } else {
                    groupOfferNameList = new ArrayList<String>();
                    groupOfferNameList.add(offerName);
                    groupOfferNameList.add(originalOfferName);
                    dataList.add(groupOfferNameList);
                }
            }
            c.close();
        }
        TZLog.d(TAG,
                "End readDuplicateOfferNameList duplicateOfferNameList = "
                        + Arrays.toString(dataList.toArray()));
        return dataList;
    }

    /**
     * Maps md5Name to the appear and put times. Rows with a null md5Name are dropped after the
     * assertion. Rows arrive newest putTime first, so if two rows shared an md5Name the older one
     * would be put last and win, though saveTagedNewOfferWithDb keeps one row per md5Name.
     */
    public HashMap<String, SuperOfferwallTimes> readTagedNewOfferList() {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, SuperOfferwallTimes> tagNewOfferHashMap = new HashMap<String, SuperOfferwallTimes>();
        String query = "select * from taged_new_offer order by putTime DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            while (c.moveToNext()) {
                String md5Name = c.getString(c.getColumnIndex("md5Name"));
                long appearedTime = c.getLong(c.getColumnIndex("appearTime"));
                TZLog.d(TAG, " readTagNewOfferList appearedTime = " + appearedTime);
                long putTime = c.getLong(c.getColumnIndex("putTime"));
                SuperOfferwallTimes taglog = new SuperOfferwallTimes();
                // The start time takes the offer's appear time and the end time takes the time the
                // row was last saved.
                taglog.setStartTime(appearedTime);
                taglog.setEndTime(putTime);
                AssertUtil.assertNotNull("md5Name should not be null", md5Name);
                if (md5Name != null) {
                    tagNewOfferHashMap.put(md5Name, taglog);
                }
            }
            c.close();
        }
        TZLog.d(TAG, "readTagNewOfferList  size = " + tagNewOfferHashMap.size());
        return tagNewOfferHashMap;
    }

    /**
     * Saves each tagged offer on the background thread with one shared database handle. The list
     * is shallow-copied so the caller may change it afterwards.
     */
    public void saveTagedNewOfferList(ArrayList<DTSuperOfferWallObject> tagedoffers) {
        TZLog.d(TAG, "saveTagedNewofferList offerList size = " + tagedoffers.size());
        final ArrayList<DTSuperOfferWallObject> offerListcopy = (ArrayList<DTSuperOfferWallObject>) tagedoffers.clone();
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                for (DTSuperOfferWallObject offer : offerListcopy) {
                    saveTagedNewOfferWithDb(offer.getMd5Name(), offer.getAppearedTime(), db);
                }
            }
        });
    }

    /**
     * Upserts by md5Name: it counts matching rows, updates all of them if there are any, and
     * inserts otherwise. It does no thread check of its own, so callers pass a handle obtained on
     * the background thread. Because putTime is reset to now on every save, saving again restarts
     * the 30-day retention in checkAndRemoveOldNewOfferInfo.
     */
    public final void saveTagedNewOfferWithDb(String md5Name, long appearedTime, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("md5Name", md5Name);
        cv.put("appearTime", appearedTime);
        cv.put("putTime", System.currentTimeMillis());
        int rowCount = 0;
        Cursor c = db
                .rawQuery(
                        "select count(md5Name)  from taged_new_offer where md5Name = ?",
                        new String[]{md5Name});
        if (c != null) {
            if (c.moveToFirst()) {
                rowCount = c.getInt(0);
            }
            c.close();
        }
        TZLog.d(TAG, "saveTagedNewOffer exist record count = " + rowCount);
        if (rowCount > 0) {
            int updateCount = db
                    .update("taged_new_offer", cv,
                            "md5Name = ?",
                            new String[]{md5Name});
            TZLog.d(TAG, "update taged offer row count = " + updateCount);
        } else {
            db.insert("taged_new_offer", null, cv);
        }
        TZLog.d(TAG, "saveTagedNewOffer save offer into old offer table offer name = " + md5Name
                + " appearedTime = " + appearedTime);
    }

    /**
     * Single-offer form of saveTagedNewOfferList. The offer's fields are read when the runnable
     * runs, not when this is called.
     */
    public void saveTagedNewOfferAsync(final DTSuperOfferWallObject offer) {
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                saveTagedNewOfferWithDb(offer.getMd5Name(), offer.getAppearedTime(), db);
            }
        });
    }

    /**
     * Trims the tagged-offer table only when it holds more than 200 rows, and then deletes only
     * rows saved more than 30 days ago. For example, 250 rows with 40 expired leaves 210, so the
     * count can stay above the limit. It runs on the caller's thread, which must be the background
     * thread.
     */
    public void checkAndRemoveOldNewOfferInfo() {
        TZLog.d(TAG, "checkAndRemoveOldNewOfferInfo ");
        final int new_offer_max = 200;
        // 1000L makes the product a long. Thirty days is 2,592,000,000 ms, which is above the int
        // maximum of 2,147,483,647, so int arithmetic would overflow to a negative value.
        final long expire_time = 1000L * 60 * 60 * 24 * 30;
        SQLiteDatabase db = getWritableDatabase();
        int totalNewofferCount = 0;
        String COUNT_NUMBER_OF_NEW_OFFER = "NumberOfNewOffer";
        // The alias lets the count be read back by column name instead of by position.
        Cursor c = db.rawQuery("SELECT COUNT(*) AS " + COUNT_NUMBER_OF_NEW_OFFER + " FROM taged_new_offer", null);
        if (c != null) {
            if (c.moveToFirst()) {
                totalNewofferCount = c.getInt(c.getColumnIndex(COUNT_NUMBER_OF_NEW_OFFER));
            }
            c.close();
        }
        TZLog.d(TAG, "total history new offer count = " + totalNewofferCount);
        if (totalNewofferCount > new_offer_max) {
            String whereCondition = "putTime < ?";
            // The cutoff is bound as a decimal string. putTime is declared long, which SQLite
            // gives numeric affinity, so the argument is converted and compared as a number.
            String[] whereArgs = new String[]{(System.currentTimeMillis() -
                    expire_time) + ""};
            int rowCount = db.delete("taged_new_offer", whereCondition,
                    whereArgs);
            TZLog.d(TAG, "delete row count = " + rowCount);
        }
    }

    /**
     * Ignores null. It builds the full row, then on the background thread upserts by md5Name
     * alone, so an existing row with that md5Name is overwritten whatever its offer or provider
     * type.
     */
    public void saveClickedOffer(final DTSuperOfferWallObject offer) {
        if (offer == null) {
            return;
        }
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("name", offer.getName());
                cv.put("detail", offer.getDetail());
                cv.put("imageUrl", offer.getImageUrl());
                cv.put("linkAction", offer.getLinkAction());
                cv.put(
                        "md5Name",
                        offer.getMd5Name());
                cv.put("offerwallid", offer.getOfferId());
                cv.put("reward", offer.getReward());
                cv.put("completed", offer.isCompletedOffer() ? 1
                        : 0);
                cv.put("isOfferFree", offer.isOfferFree() ? 1 : 0);
                cv.put("repeated", offer
                        .isRepeatOffer()
                        ? 1 : 0);
                cv.put("clickedTime", offer.getClickedTime());
                cv.put("adProviderType", offer.getAdProviderType());
                cv.put("offertype", offer.getOffertype());
                cv.put("reserved4", offer.getClick_ip());
                cv.put("reserved5", offer.getPackageName());
                cv.put("reserved7", offer.getFromPlacement());
                // Optional columns are put only when present, and the support url only when it is
                // non-empty. An update to an existing row therefore keeps the values it had before
                // instead of clearing them.
                if (offer.getAppId() != null) {
                    cv.put("reserved1", offer.getAppId());
                }
                if (offer.getIdentifyKey() != null) {
                    cv.put("reserved2", offer.getIdentifyKey());
                }
                if (offer.getSupportUrl() != null && !offer.getSupportUrl().isEmpty()) {
                    cv.put("reserved3", offer.getSupportUrl());
                }
                TZLog.i(TAG, "saveClickedOffer offer support url = " + offer.getSupportUrl());
                // Derives a missing md5Name from the name and writes it back to the offer. The
                // existence check, the stored row and the in-memory object then all use the same
                // key.
                if (TextUtils.isEmpty(offer.getMd5Name()) && !TextUtils.isEmpty(offer.getName())) {
                    offer.setMd5Name(SuperOfferwallUtils.computeMd5(offer.getName()));
                    cv.put("md5Name", offer.getMd5Name());
                }
                // Errors from the count or the write are printed and swallowed, so the runnable
                // ends quietly and the background thread keeps processing later posts.
                try {
                    String sql = "select count(md5Name)  from clicked_offer where md5Name = ?";
                    Cursor c = db.rawQuery(sql,
                            new String[]{offer.getMd5Name()});
                    int rowCount = 0;
                    if (c != null) {
                        if (c.moveToFirst()) {
                            rowCount = c.getInt(0);
                        }
                        c.close();
                    }
                    TZLog.d(TAG, "saveClickedOffer exist record count = " + rowCount);
                    if (rowCount > 0) {
                        db.update("clicked_offer", cv, "md5Name = ?", new String[]{offer.getMd5Name()});
                    } else {
                        db.insert("clicked_offer", null, cv);
                    }
                    TZLog.d(TAG,
                            "saveClickedOffer save offer into clicked offer table offer = "
                                    + offer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, which must be the background thread, and applies the shared
     * 200-row, 30-day rule to the clicked table.
     */
    public void checkAndRemoveOldClickedOfferData() {
        TZLog.d(TAG, "Begin checkAndRemoveOldClickedOfferData");
        checkAndRemoveOldOfferDataInTable("clicked_offer");
        TZLog.d(TAG, "End checkAndRemoveOldClickedOfferData");
    }

    /**
     * Same rule as the clicked table, applied to completed_offer on the calling background thread.
     */
    public void checkAndRemoveOldCompletedOfferData() {
        TZLog.d(TAG, "Begin checkAndRemoveOldCompletedOfferData");
        checkAndRemoveOldOfferDataInTable("completed_offer");
        TZLog.d(TAG, "End checkAndRemoveOldCompletedOfferData");
    }

    /**
     * Upserts each offer into completed_offer by md5Name on the background thread. Unlike
     * saveClickedOffer, reserved1 and reserved2 are always put, so a null app id or key clears the
     * stored value on update, and no md5Name is derived.
     */
    public void saveCompletedOfferList(ArrayList<DTSuperOfferWallObject> offerList) {
        TZLog.i(TAG, "saveCompletedOfferList into DB size " + offerList.size());
        final ArrayList<DTSuperOfferWallObject> copiedOfferList = (ArrayList<DTSuperOfferWallObject>) offerList.clone();
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                for (DTSuperOfferWallObject offer : copiedOfferList) {
                    ContentValues cv = new ContentValues();
                    cv.put("name", offer.getName());
                    cv.put(
                            "md5Name",
                            offer.getMd5Name());
                    cv.put("offerwallid", offer.getOfferId());
                    cv.put("reward", offer.getReward());
                    cv.put("completed", offer.isCompletedOffer() ? 1
                            : 0);
                    cv.put("isOfferFree", offer.isOfferFree() ? 1 : 0);
                    cv.put("repeated", offer
                            .isRepeatOffer()
                            ? 1 : 0);
                    cv.put("clickedTime", offer.getClickedTime());
                    cv.put("adProviderType",
                            offer.getAdProviderType());
                    cv.put("offertype", offer.getOffertype());
                    cv.put("reserved1", offer.getAppId());
                    cv.put("reserved2", offer.getIdentifyKey());
                    int rowCount = 0;
                    Cursor c = db.rawQuery(
                            "select count(md5Name)  from completed_offer where md5Name = ?",
                            new String[]{offer.getMd5Name()});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            rowCount = c.getInt(0);
                        }
                        c.close();
                    }
                    TZLog.d(TAG, "saveCompletedOfferList exist record count = " + rowCount);
                    if (rowCount > 0) {
                        db.update("completed_offer", cv, "md5Name = ?", new String[]{offer.getMd5Name()});
                    } else {
                        db.insert("completed_offer", null, cv);
                    }
                    TZLog.d(TAG, "saveCompletedOfferList save offer into completed offer table offer = " +
                            offer.toString());
                }
            }
        });
    }

    /**
     * Upserts each offer into undertimined_offer by md5Name on the background thread. The
     * completed time goes into the clickedTime column, so reading back orders these offers by
     * completion time.
     */
    public void saveUndeterminedCompletedOfferList(ArrayList<DTSuperOfferWallObject> offerList) {
        TZLog.i(TAG, "saveUndeterminedCompletedOfferList into DB size " + offerList.size());
        final ArrayList<DTSuperOfferWallObject> copiedOfferList = (ArrayList<DTSuperOfferWallObject>) offerList.clone();
        appWall.getBackgroundThread().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                for (DTSuperOfferWallObject offer : copiedOfferList) {
                    AssertUtil.assertTrue("completeTime should not be 0", offer.getCompletedTime() > 0);
                    ContentValues cv = new ContentValues();
                    cv.put("name", offer.getName());
                    cv.put(
                            "md5Name",
                            offer.getMd5Name());
                    cv.put("offerwallid", offer.getOfferId());
                    cv.put("reward", offer.getReward());
                    cv.put("completed", offer.isCompletedOffer() ? 1
                            : 0);
                    cv.put("isOfferFree", offer.isOfferFree() ? 1 : 0);
                    cv.put("repeated", offer
                            .isRepeatOffer()
                            ? 1 : 0);
                    // Must stay paired with readUndeterminedCompletedOfferData, which turns this
                    // column back into the completed time.
                    cv.put("clickedTime", offer.getCompletedTime());
                    cv.put("adProviderType",
                            offer.getAdProviderType());
                    cv.put("offertype", offer.getOffertype());
                    cv.put("reserved1", offer.getAppId());
                    cv.put("reserved2", offer.getIdentifyKey());
                    int rowCount = 0;
                    Cursor c = db.rawQuery(
                            "select count(md5Name)  from undertimined_offer where md5Name = ?",
                            new String[]{offer.getMd5Name()});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            rowCount = c.getInt(0);
                        }
                        c.close();
                    }
                    TZLog.d(TAG, "saveUndeterminedCompletedOfferList exist record count = " + rowCount);
                    if (rowCount > 0) {
                        db.update("undertimined_offer", cv, "md5Name = ?", new String[]{offer.getMd5Name()});
                    } else {
                        db.insert("undertimined_offer", null, cv);
                    }
                    TZLog.d(
                            TAG,
                            "saveUndeterminedCompletedOfferList save offer into undertimined completed offer table offer = "
                                    + offer.toString());
                }
            }
        });
    }

    /**
     * Applies the 200-row, 30-day trim to tableName and returns true whenever the count was over
     * the limit, even if no row was old enough. For example, 201 rows all newer than 30 days
     * returns true with 0 rows deleted. tableName is concatenated into the SQL, so it must be one
     * of this class's table names.
     */
    public boolean checkAndRemoveOldOfferDataInTable(String tableName) {
        TZLog.d(TAG, "checkAndRemoveOldOfferDataInTalbe tableName = " + tableName);
        final int OFFER_DATA_MAX = 200;
        final long EXPIRE_TIME = 1000L * 60 * 60 * 24 * 30;
        SQLiteDatabase db = getWritableDatabase();
        int totalOffer = 0;
        String COUNT_NUMBER_OF_CLICKED_OFFER = "NumberOfClickedOffer";
        Cursor c = db.rawQuery(
                "SELECT COUNT(*) AS " + COUNT_NUMBER_OF_CLICKED_OFFER + " FROM "
                        + tableName, null);
        if (c != null) {
            if (c.moveToFirst()) {
                totalOffer = c.getInt(c.getColumnIndex(COUNT_NUMBER_OF_CLICKED_OFFER));
            }
            c.close();
        }
        TZLog.d(TAG, "total offer count = " + totalOffer);
        if (totalOffer > OFFER_DATA_MAX) {
            // clickedTime is declared long and so has numeric affinity, which makes the string
            // cutoff compare as a number.
            String whereCondition = "clickedTime < ?";
            String[] whereArgs = new String[]{(System.currentTimeMillis() - EXPIRE_TIME)
                    + ""};
            int rowCount = db.delete(tableName,
                    whereCondition, whereArgs);
            TZLog.d(TAG, "delete row count = " + rowCount);
            return true;
        }
        return false;
    }

    /**
     * @return the db instance; asserts that it is called on the app wall background thread
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Compares thread ids, so the check passes only on the AppWall background thread, the
        // thread where all posted runnables and loadDataFromDb run.
        AssertUtil.assertTrue("should call this function in background thread", Thread.currentThread().getId() == appWall.getBackgroundThread().getId());
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Applies the same background-thread id check as getReadableDatabase before opening for
        // writing.
        AssertUtil.assertTrue("should call this function in background thread", Thread.currentThread().getId() == appWall.getBackgroundThread().getId() || Thread.currentThread().getId() == appWall.getBackgroundThread().getId());
        return super.getWritableDatabase();
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        TZLog.i(TAG, "SQLiteDB onCreate");
        createTables(database);
    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the version number.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Because every statement uses "if not exists", an upgrade only adds missing tables.
        // Existing tables keep their columns and rows.
        createTables(database);
        TZLog.i(TAG, "SuperOfferWallDB onUpgrade");
    }

    /**
     * Runs all eight create statements. They are independent, with no foreign keys, so their order
     * does not matter, and running them again is harmless.
     */
    public final void createTables(SQLiteDatabase database) {
        database.execSQL(duplicateOfferNameTableSql);
        database.execSQL(clickedOfferTableSql);
        database.execSQL(completedOfferTableSql);
        database.execSQL(undertimedOfferTableSql);
        database.execSQL(tagedNewOfferTableSql);
        database.execSQL(autoLaunchOfferTableSql);
        database.execSQL(appIdConfigTableSql);
        database.execSQL(offerFilterTableSql);
    }

}
