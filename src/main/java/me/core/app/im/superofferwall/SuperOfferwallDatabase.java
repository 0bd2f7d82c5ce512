/*
 * Persists super-offerwall state in one SQLite file, superofferwall.db. It keeps a table each for
 * clicked, completed and undetermined offers, tagged-new offers, duplicate-name groups,
 * auto-launch offers, per-ad-type app id configs and offer filters. A lazily created singleton
 * posts initializeDatabase to SuperOfferwallMgr's background thread, which may first copy a backup
 * file from the SD card and then opens the file and creates any missing table. Most save methods
 * post their write to that same thread, while read methods run synchronously on the caller, which
 * the database accessors require to be that thread. loadDataFromDBInBackground reads every table
 * once, hands the results to SuperOfferwallMgr on the main thread and moves loadState from 0 to 2,
 * which gates backupDatabaseToSDCard.
 */
package me.core.app.im.superofferwall;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.task.CleanClickedOfferTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SDCardUtil;
import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.datatype.AutoLaunchOffer;
import me.syvovik.app.im.datatype.DTOfferFilterData;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import org.apache.commons.lang.exception.ExceptionUtils;
import app.stats.GaTracker;

public class SuperOfferwallDatabase {
	/**
	 * Each row links one member of a duplicate group (originalOfferName) to the group's
	 * representative (offerName); saveDuplicateOfferNameList writes these rows and
	 * readDuplicateOfferNameList regroups them.
	 */
	public final String sqlCreateDuplicateOfferName ="create table if not exists duplicate_offer_name " +
			"(" +
			"_id integer primary key autoincrement not null," +
			"offerName text," +
			"originalOfferName text," +
			"reserved1 text," +
			"reserved2 text," +
			"reserved3 text," +
			"reserved4 text," +
			"reserved5 text," +
			"reserved6 text" +
			")";
	
	/**
	 * Keyed in practice by md5Name: saveClickedOffer updates the rows with that name if any exist
	 * and otherwise inserts, while deletes match md5Name, offertype and adProviderType together.
	 * The reserved columns are all text, so flags and numbers saved into them are stored as text
	 * that getInt converts back.
	 */
	public final String sqlCreateClickedOffer =
			"create table if not exists clicked_offer " +
					"(" +
					"_id integer primary key autoincrement not null," +
					"name text," +
					"md5Name text," +
					"reward text," +
					"linkAction text," +
					"offerwallid text," +
					"offertype integer," +
					"adProviderType integer," +
					"detail text," +
					"imageUrl text," +
					"completed integer," +
					"repeated integer," +
					"clickedTime long," +
					"isOfferFree integer," +
					"appearedTime long," +
					"reserved1 text," + //appId
					"reserved2 text," + //identifyKey
					"reserved3 text," + //support url
					"reserved4 text," + //click ip
					"reserved5 text," + //package name
					"reserved6 text," + //isFakeCompletedOffer
					"reserved7 text," + //fromPlacement
					"reserved8 text," + //time to payout
					"reserved9 text," +
					"reserved10 text" +
					")";
	/**
	 * Same columns as clicked_offer, but saveCompletedOfferList fills only name, md5Name, reward,
	 * offerwallid, the flags, clickedTime, the type columns and reserved1/reserved2, so detail,
	 * imageUrl and linkAction stay NULL in rows it inserts.
	 */
	public final String sqlCreateCompletedOffer = 
			"create table if not exists completed_offer " +
					"(" +
					"_id integer primary key autoincrement not null," +
					"name text," +
					"md5Name text," +
					"reward text," +
					"linkAction text," +
					"offerwallid text," +
					"offertype integer," +
					"adProviderType integer," +
					"detail text," +
					"imageUrl text," +
					"completed integer," +
					"repeated integer," +
					"clickedTime long," +
					"isOfferFree integer," +
					"appearedTime long," +
					"reserved1 text," + //appId
					"reserved2 text," + //identifyKey
					"reserved3 text," + 
					"reserved4 text," +
					"reserved5 text," + 
					"reserved6 text," + 
					"reserved7 text," + 
					"reserved8 text," + 
					"reserved9 text," +
					"reserved10 text" +
					")";
	
	
	/**
	 * The table name is spelled this way in every query, so create, read, save and delete must all
	 * use the identical string. Its clickedTime column holds the offer's completed time:
	 * saveUndeterminedCompletedOfferList writes completedTime there and
	 * readUndeterminedCompletedOfferList restores it with setCompletedTime.
	 */
	public final String sqlCreateUndeterminedOffer = 
			"create table if not exists undertimined_offer " +
					"(" +
					"_id integer primary key autoincrement not null," +
					"name text," +
					"md5Name text," +
					"reward text," +
					"offerwallid text," +
					"offertype integer," +
					"adProviderType integer," +
					"completed integer," +
					"repeated integer," +
					"clickedTime long," +
					"isOfferFree integer," +
					"appearedTime long," +
					"reserved1 text," + //appId
					"reserved2 text," + //identifyKey
					"reserved3 text," +
					"reserved4 text," + 
					"reserved5 text," + 
					"reserved6 text," + 
					"reserved7 text," + 
					"reserved8 text," + 
					"reserved9 text," +
					"reserved10 text" +
					")";

	/**
	 * appearTime is the offer's appearance time and putTime the wall-clock time of its last save;
	 * checkAndRemoveOldNewOfferInfo ages rows by putTime. A declared type of long is not one
	 * SQLite recognises, so these columns get NUMERIC affinity and still store millisecond values
	 * as integers.
	 */
	public final String sqlCreateTagedNewOffer = "create table if not exists taged_new_offer " +
				"(" +
				    "_id integer primary key autoincrement not null," +
				    "md5Name text," +
				    "appearTime long," +
				    "putTime long," +
				    "reserved1 text," +
				    "reserved2 text," +
				    "reserved3 text" +
				")";

	/**
	 * Replaced wholesale: saveAutoLaunchOfferList deletes every row before inserting the new list,
	 * so the table mirrors the last list saved.
	 */
	public final String sqlCreateAutoLaunchOffer =  "create table if not exists auto_launch_offer" +
			"(" +
			"_id integer primary key autoincrement not null," +
			"adType integer," +
			"offerName text," +
			"pkgName text," +
			"reserved1 text," +
			"reserved2 text," +
			"reserved3 text," +
			"reserved4 text" +
			")";
	
	/**
	 * The unique(adType) on conflict replace clause keeps at most one row per adType: inserting
	 * adType 5 when a row for 5 exists deletes the old row and adds the new one with a fresh _id.
	 * This is why saveAppIDConfigList can insert without checking first.
	 */
	public final String sqlCreateAppIdConfig =  "create table if not exists appidConfig" +
			"(" +
			"_id integer primary key autoincrement not null," +
			"adType integer," +
			"appId text," +
			"appKey text," +
			"identityKey text," +
			"reserved1 text," +
			"reserved2 text," +
			"reserved3 text," +
			"reserved4 text," +
			"reserved5 text," +
			"reserved6 text," +
			"unique(adType) on conflict replace" +
			")";

	/**
	 * pkgName holds the package names of one offer joined by commas; updateOfferFilterDB builds
	 * that string and readOfferFilterDataList splits it back into a list.
	 */
	public final String sqlCreateOfferFilter = "create table if not exists offer_filter" +
			"(" +
			"_id integer primary key autoincrement not null," +
			"offerName text," +
			"pkgName text," +
			"reserved1 text," +
			"reserved2 text," +
			"reserved3 text," +
			"reserved4 text" +
			")";
	
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	public static volatile SuperOfferwallDatabase instance = null;
	/**
	 * Null until initializeDatabase runs on the background thread; both accessors return null
	 * while it is null.
	 */
	public SQLiteOpenHelper dbHelper;
	
	/**
	 * Load progress: 0 before any load, 1 once loadDataFromDBInBackground has posted the load, and
	 * 2 after the loaded data has been handed to SuperOfferwallMgr on the main thread. Only 0 lets
	 * a load start, and only 2 lets backupDatabaseToSDCard run.
	 */
	public int loadState = 0;
	
	public final SQLiteDatabase getReadableDatabase() {
		// Compares thread ids so that every read happens on the single background thread that also
		// runs the posted writes.
		Preconditions.checkState(
				"should call this function in background thread",
				 Thread.currentThread().getId() == SuperOfferwallMgr.getInstance().getBackgroundThread().getId());
		
		// Returns null rather than failing when initialization has not yet created the helper;
		// readers that check for null then return empty results.
		SQLiteDatabase db = null;
		if (dbHelper != null) {
			db = dbHelper.getReadableDatabase();
		}
		return db;		
	}
	
	public final SQLiteDatabase getWritableDatabase() {
		Preconditions.checkState(
				"should call this function in background thread",
				 Thread.currentThread().getId() == SuperOfferwallMgr.getInstance().getBackgroundThread().getId());
		SQLiteDatabase db = null;
		if (dbHelper != null) {
			db = dbHelper.getWritableDatabase();
		} else {
			// Records the missing helper as a GaTracker flag, then returns null.
			GaTracker.getInstance().setFlag("SuperOfferWallDB instance is null", false);
		}
		return db;		
	}
	
	/**
	 * call initialize in background thread
	 */
	public SuperOfferwallDatabase() {
		// Initialization is posted rather than run here because the accessors only accept calls
		// from that background thread. Because it is posted from the constructor, it is queued
		// ahead of every task this instance posts later.
		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
				initializeDatabase();				
			}
		});
		
		// Same value as the field initializer, so the first loadDataFromDBInBackground call is
		// allowed to proceed.
		loadState = 0;
		
	}
	
	public final void initializeDatabase() {
		TZLog.i("superofferwall", "Begin initializeDatabase ");
		// Restore is attempted only once: the restored flag is set and saved whether or not an SD
		// card or backup file exists, so a later start never copies the backup over the live
		// database.
		if (!SuperOfferwallSettings.getInstance().isRestored()) {
			if (SDCardUtil.hasSDCard()) {
				TZLog.i("superofferwall", "initializeDatabase device has sd card");
				// Copying before the helper is created means the backup file replaces
				// superofferwall.db while SQLite has not yet opened it.
				restoreDatabaseFromSDCard();				
			}
			
			SuperOfferwallSettings.getInstance().setRestored(true);
			SuperOfferwallSettings.getInstance().saveToPreferences();
		}
		// Version 1 with empty onCreate and onUpgrade: the schema comes from the
		// create-if-not-exists statements below, run on each start. A fresh file and a restored
		// backup therefore both end up with every table, while an existing table keeps its columns
		// unchanged.
		dbHelper = new SQLiteOpenHelper(DTApplication.getInstance(), "superofferwall.db", null, 1) {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				TZLog.i("superofferwall", "SuperOfferWallDB onUpgrade");
				
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				TZLog.i("superofferwall", "SQLiteDB onCreate");
				
			}
		};		
		
    	SQLiteDatabase db = null;
		// Opening can throw, for example on a damaged restored file. The message is logged and
		// table creation is skipped, but dbHelper stays set, so later accessor calls try to open
		// the file again through the same helper.
		try {
		    db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
		    TZLog.e("superofferwall", e.getMessage());
		}
		
		if (db != null) {
			// Each statement only creates a missing table, so running all eight on every start
			// leaves existing data intact.
			db.execSQL(sqlCreateDuplicateOfferName);			
			db.execSQL(sqlCreateClickedOffer);
			db.execSQL(sqlCreateCompletedOffer);
			db.execSQL(sqlCreateUndeterminedOffer);
			db.execSQL(sqlCreateTagedNewOffer);
			db.execSQL(sqlCreateAutoLaunchOffer);
			db.execSQL(sqlCreateAppIdConfig);
			db.execSQL(sqlCreateOfferFilter);
		}		
		TZLog.i("superofferwall", "End initializeDatabase ");
	}
	
	/**
	 * Copies SDCardUtil.DefaultPath plus superofferwall.db over the app's database file. Returns
	 * quietly if no backup exists, and logs any copy exception without rethrowing, so
	 * initialization continues either way.
	 */
	public final void restoreDatabaseFromSDCard() {
    	TZLog.i("superofferwall", "restoreSuperOfferwallData");
    	
    	try{
    		String backupSuperOfferWallDBPath = SDCardUtil.DefaultPath + "superofferwall.db";
    		TZLog.i("superofferwall", "backup db path = " +backupSuperOfferWallDBPath);	
    		
    		File backupSuperOfferDBFile = new File(backupSuperOfferWallDBPath);
    		if(!backupSuperOfferDBFile.exists()) {
    			TZLog.i("superofferwall", "restoreSuperOfferwallData backup db not exist");
    			return;			
    		}
    		
    		// getDatabasePath gives the file that SQLiteOpenHelper opens under the same name, so
    		// the copy lands where the helper looks.
    		File recoverySuperOfferDBFile = DTApplication.getInstance().getDatabasePath("superofferwall.db");
    		
    		FileUtil.copy(backupSuperOfferDBFile, recoverySuperOfferDBFile);    		  				
    	} catch(Exception e) {
    		TZLog.e("superofferwall", "restoreSuperOfferwallData exceptoin e= " + ExceptionUtils.getStackTrace(e));
    	}    	
    }
	
	/**
	 * Copies the live database file to the SD card path that restoreDatabaseFromSDCard reads, the
	 * reverse direction of the restore.
	 */
	public void backupDatabaseToSDCard() {
		if (!SDCardUtil.hasSDCard()) {
			TZLog.i("superofferwall", "backupSuperOfferwallDataIntoSDCard device has no sd card");
			return;
		}
		
		// Only state 2, set after the loaded data reaches SuperOfferwallMgr, permits a backup;
		// states 0 and 1 return early.
		int state = getLoadState();
		if (state != 2) {
			TZLog.i("superofferwall", "backupSuperOfferwallDataIntoSDCard state is not load completed");
			return;	
		}
		
		// The copy runs on SuperOfferwallMgr's background thread, the same thread that performs
		// every database write, so it cannot overlap with them.
		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
		    	
		    	try{
		    		String backupSuperOfferWallDBPath = SDCardUtil.DefaultPath + "superofferwall.db";
		    		
		    		File recoverySuperOfferDBFile = DTApplication.getInstance().getDatabasePath("superofferwall.db");
		    		
		    		File backupSuperOfferDBFile = new File(backupSuperOfferWallDBPath);
		    		
		    		
		    		FileUtil.copy(recoverySuperOfferDBFile, backupSuperOfferDBFile);
		    				    															
		    	} catch(Exception e) {
		    		// A failed copy is logged and the success message is skipped; nothing is
		    		// retried.
		    		TZLog.e("superofferwall", "backupSuperOfferwallDataIntoSDCard exception e= " + ExceptionUtils.getStackTrace(e));
		    		return;
		    	}
		    	TZLog.i("superofferwall", "backupSuperOfferwallDataIntoSDCard successfully!");
							
			}
		
		});

	}

	/**
	 * 
	 * @return SuperOfferWallDatabase instance 
	 */
	public static SuperOfferwallDatabase getInstance() {
		// The unsynchronized check avoids the lock once the instance exists. The second check
		// inside the lock stops two threads that both saw null from building two instances, each
		// of which would post its own initializeDatabase.
		if(instance == null) {
			synchronized(SuperOfferwallDatabase.class) {
				if (instance == null) {
					instance = new SuperOfferwallDatabase();
				}
			}
		}
		return instance;
	}



	  /**
	   * Upserts one clicked offer on the background thread, matching existing rows by md5Name; a
	   * null offer is ignored.
	   */
	  public void saveClickedOffer(DTSuperOfferWallObject offer) {
		 if (offer == null) {
		    	return;
		 }
		 // Only the reference is copied: the offer's fields are read when the task runs, so
		 // changes made to the object before then are what gets saved.
		 final DTSuperOfferWallObject offerCopy = offer;

		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues dbContentValues = new ContentValues();
				dbContentValues.put("name", offerCopy.name);
				dbContentValues.put("detail", offerCopy.detail);
				dbContentValues.put("imageUrl", offerCopy.imageUrl);
				dbContentValues.put("linkAction", offerCopy.linkAction);
				dbContentValues.put("md5Name", offerCopy.md5Name);
				dbContentValues.put("offerwallid", offerCopy.offerid);
				dbContentValues.put("reward", offerCopy.reward);

				// Booleans are stored as 1 or 0, and the readers turn them back with a > 0 test.
				dbContentValues.put("completed", (offerCopy.isCompletedOffer ? 1 :
					0));
				dbContentValues.put("isOfferFree", (offerCopy.isOfferFree ? 1 : 0));
				dbContentValues.put("repeated", (offerCopy.isRepeatOffer ? 1 : 0));
				dbContentValues.put("clickedTime", offerCopy.clickedTime);
				dbContentValues.put("adProviderType", offerCopy.adProviderType);
				dbContentValues.put("offertype", offerCopy.offertype);

				dbContentValues.put("reserved4", offerCopy.getClick_ip());
				dbContentValues.put("reserved5", offerCopy.getPackageName());

				// reserved6 is a text column, so the integer 1 or 0 is stored as text;
				// readClickedOfferList recovers it with getInt.
				dbContentValues.put("reserved6", (offerCopy.isFakeCompletedOffer() ? 1 : 0));
				dbContentValues.put("reserved7", offerCopy.getFromPlacement());
				dbContentValues.put("reserved8", offerCopy.getTimeToPayout());
				// appId, identifyKey and supportUrl are put only when present, so an update keeps
				// a previously stored value instead of overwriting it with NULL. The other
				// columns, such as reserved4, are always overwritten.
				if (offerCopy.appId !=null) {
					dbContentValues.put("reserved1", offerCopy.appId);
				}
				if (offerCopy.identifyKey != null) {

					dbContentValues.put("reserved2", offerCopy.identifyKey);
				}

				if ((offerCopy.getSupportUrl() != null) &&
				        (!offerCopy.getSupportUrl().isEmpty())) {
					dbContentValues.put("reserved3", offerCopy.getSupportUrl());
				}
				TZLog.i("superofferwall", "saveClickedOffer offer support url = " + offerCopy.getSupportUrl());

				Cursor cursor = null;
				// Android rejects a null bind argument with IllegalArgumentException, so a null
				// md5Name is caught here. c then stays 0 and the offer is inserted.
				try {
					cursor = db.rawQuery("select count(md5Name)  from clicked_offer where md5Name = ?",
						new String[] {offerCopy.md5Name});
				} catch (IllegalArgumentException e) {
					TZLog.e("superofferwall", e.getMessage());
				}
				int c = 0;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						c = cursor.getInt(0);
					}
					cursor.close();
				}

				// Example: a second click on md5Name abc finds count 1, so it updates that row and
				// refreshes clickedTime instead of adding another row.
				if (c > 0) {
					db.update("clicked_offer", dbContentValues, "md5Name = ?", new String[] {offerCopy.md5Name});
				} else {
					db.insert("clicked_offer", null, dbContentValues);
				}
			}

		});


	  }
	
	 /**
	  * Upserts each completed offer into completed_offer, matching on md5Name.
	  */
	 public void saveCompletedOfferList(ArrayList offerList) {
			TZLog.i("superofferwall", "saveCompletedOfferList into DB size " + offerList.size());
			// Shallow clone: later adds or removes on the caller's list do not affect the posted
			// task, but the offer objects are shared and their fields are read when the task runs.
			final ArrayList copyOfferList = (ArrayList)offerList.clone();

			SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					
					for(Object obj : copyOfferList.toArray()) {
						DTSuperOfferWallObject offer = (DTSuperOfferWallObject)obj;
						ContentValues dbContentValues = new ContentValues();
						dbContentValues.put("name", offer.name);
						dbContentValues.put("md5Name", offer.md5Name);
						dbContentValues.put("offerwallid", offer.offerid);
						dbContentValues.put("reward", offer.reward);
						
						dbContentValues.put("completed", (offer.isCompletedOffer ? 1 : 0));
						dbContentValues.put("isOfferFree", (offer.isOfferFree ? 1 : 0));
						dbContentValues.put("repeated", (offer.isRepeatOffer ? 1 : 0));
						dbContentValues.put("clickedTime", offer.clickedTime);
						dbContentValues.put("adProviderType", offer.adProviderType);
						dbContentValues.put("offertype", offer.offertype);
						dbContentValues.put("reserved1", offer.appId);
						dbContentValues.put("reserved2", offer.identifyKey);
						
						// Same count-then-update-or-insert steps as saveClickedOffer; without the
						// count, saving the same list twice would duplicate every row.
						Cursor cursor = db.rawQuery("select count(md5Name)  from completed_offer where md5Name = ?", 
								new String[] {offer.md5Name});
						int c = 0;
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								c = cursor.getInt(0);
							}
							cursor.close();
						}
						TZLog.d("superofferwall", "saveCompletedOfferList exist record count = " + c);
						
						if (c > 0) {
							db.update("completed_offer", dbContentValues, "md5Name = ?", new String[] {offer.md5Name});
						} else {
							db.insert("completed_offer", null, dbContentValues);
						}
												
						TZLog.d("superofferwall", "saveCompletedOfferList save offer into completed offer table offer = " 
								+ offer.toString());
					}
				}

			});			
	 }
	 
	 /**
	  * Rewrites the duplicate-name table synchronously, so the caller must already be on the
	  * background thread, which getWritableDatabase checks.
	  */
	 public void saveDuplicateOfferNameList (ArrayList duplicateOfferNameGroupList) {
		 TZLog.d("superofferwall", "Begin saveDuplicateOfferNameList size = " + duplicateOfferNameGroupList.size());
		 SQLiteDatabase db = getWritableDatabase();
		 if (db == null) {
			 return;
		 }
		 
		 // Every old row is deleted first, so the table holds exactly the last group list saved.
		 db.delete("duplicate_offer_name", null, null);
		 
		 for (Object group : duplicateOfferNameGroupList.toArray()) {
			 ArrayList offersNameList = (ArrayList)group;
			 
			 // Example: group [A, B, C] has A as representative and writes rows (A, B) and (A, C).
			 // A group [D] on its own writes nothing, so it does not come back from
			 // readDuplicateOfferNameList.
			 String representativeOfferName = (String)offersNameList.get(0);
			
			 //We don't insert the representative offer name in db
			 for (int i = 1; i < offersNameList.size(); i++) {
				 String dbDuplicateOfferName = (String)offersNameList.get(i);
				 TZLog.d("superofferwall", "saveDuplicateOfferNameList offerName = " + representativeOfferName 
						 +" originalOfferName = " +dbDuplicateOfferName);
				 ContentValues dbContentValues = new ContentValues();
				 dbContentValues.put("offerName", representativeOfferName);
				 dbContentValues.put("originalOfferName", dbDuplicateOfferName);
				 
				 db.insert("duplicate_offer_name", null, dbContentValues);	 
			 }
		 }
		 TZLog.d("superofferwall", "End saveDuplicateOfferNameList size = " + duplicateOfferNameGroupList.size());
	}

	 /**
	  * Posts one tagged-new upsert for a single offer, reading md5Name and appearedTime when the
	  * task runs.
	  */
	 public void saveTagedNewOfferItem(final DTSuperOfferWallObject offer) {
		 SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {

				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					saveTagedNewOfferFor(offer.md5Name, offer.appearedTime, db);
					
				}

			});			
		 
	 }

	 /**
	  * Upserts one row in taged_new_offer by md5Name on the given handle, stamping putTime with
	  * the current time on both insert and update. The caller passes db, so the list variant
	  * reuses one handle for all items.
	  */
	 public final void saveTagedNewOfferFor(String md5Name, long appearTime, SQLiteDatabase db) {
		 ContentValues dbContentValues = new ContentValues();
		 dbContentValues.put("md5Name", md5Name);
			dbContentValues.put("appearTime", appearTime);
			// putTime is refreshed on every save, so resaving an offer pushes back the point at
			// which checkAndRemoveOldNewOfferInfo may delete it.
			dbContentValues.put("putTime", System.currentTimeMillis());
			Cursor cursor = db.rawQuery("select count(md5Name)  from taged_new_offer where md5Name = ?", 
					new String[] {md5Name});
			int c = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					c = cursor.getInt(0);
				}
				cursor.close();
			}
			TZLog.d("superofferwall", "saveTagedNewOffer exist record count = " + c);
			
			if (c > 0) {
				int rowCount = db.update("taged_new_offer", dbContentValues, "md5Name = ?", new String[] {md5Name});
				TZLog.d("superofferwall", "update taged offer row count = " + rowCount);
				
			} else {
				db.insert("taged_new_offer", null, dbContentValues);
			}
									
			TZLog.d("superofferwall", "saveTagedNewOffer save offer into old offer table offer name = " + md5Name
					+ " appearedTime = " + appearTime);

	 }
	 
	 
	 public void saveTagedNewOfferList(ArrayList offerList) {
		 TZLog.d("superofferwall",  "saveTagedNewofferList offerList size = " + offerList.size());
			// Clones the list on the caller's thread, then saves each offer's tagged-new state in
			// a single background task.
			final ArrayList copyOfferList = (ArrayList)offerList.clone();

			SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					
					for(Object object : copyOfferList.toArray()) {
						DTSuperOfferWallObject offer = (DTSuperOfferWallObject)object;	 
						saveTagedNewOfferFor(offer.getMd5Name(), offer.appearedTime, db);
					}
				}

			});			
	 }

	 /**
	  * Reads all undetermined offers, latest stored time first, on the background thread; returns
	  * an empty list if the database is not open.
	  */
	 public final ArrayList readUndeterminedCompletedOfferList() {
			SQLiteDatabase db = getReadableDatabase();			
			
			ArrayList undeterminedCompletedOfferList = new ArrayList();
			Cursor cursor = null;
			
			if (db != null) {
				 cursor = db.rawQuery("select * from undertimined_offer order by clickedTime DESC", null);
			}
		
			if (cursor != null ) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String md5Name = cursor.getString(cursor.getColumnIndex("md5Name"));				
					String offerwallid = cursor.getString(cursor.getColumnIndex("offerwallid"));
					String reward = cursor.getString(cursor.getColumnIndex("reward"));
					
					boolean isCompletedOffer = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
					boolean isOfferFree = (cursor.getInt(cursor.getColumnIndex("isOfferFree")) > 0);
					boolean isRepeated = (cursor.getInt(cursor.getColumnIndex("repeated")) > 0);				
					long clickTime = cursor.getLong(cursor.getColumnIndex("clickedTime"));				
					int offertype = cursor.getInt(cursor.getColumnIndex("offertype"));
					int adProviderType = cursor.getInt(cursor.getColumnIndex("adProviderType"));
					
					String appId = cursor.getString(cursor.getColumnIndex("reserved1"));
					String identifyKey = cursor.getString(cursor.getColumnIndex("reserved2"));
					
					TZLog.d("superofferwall", "readUndeterminedCompletedOfferData appId = " + appId +" identifyKey = " +identifyKey);
					
					// Empty strings fill linkAction, detail and imageUrl because this table has
					// none of those columns.
					DTSuperOfferWallObject offer = new DTSuperOfferWallObject(name, md5Name, reward,"",
							offerwallid, offertype, adProviderType,
							"", "", isCompletedOffer, isRepeated, clickTime, isOfferFree, appId, identifyKey);
					
			    	// A saved row should carry a positive time, since
			    	// saveUndeterminedCompletedOfferList checks completedTime > 0 before writing
			    	// it into clickedTime.
			    	Preconditions.checkState(
							"completed time should not be 0",
							clickTime > 0);				    	
				    // Restores completedTime from the clickedTime column, where the save method
				    // stored it.
				    offer.setCompletedTime(clickTime);
				   
					undeterminedCompletedOfferList.add(offer);																										

				}
				cursor.close();
			}			
			TZLog.d("superofferwall", "readUndeterminedCompletedOfferData undeterminedCompletedOfferList size = " + undeterminedCompletedOfferList.size());

			return undeterminedCompletedOfferList;
		}
	 
	 /**
	  * Upserts each undetermined offer by md5Name, storing its completedTime in the clickedTime
	  * column.
	  */
	 public void saveUndeterminedCompletedOfferList(ArrayList offerList) {
			TZLog.i("superofferwall", "saveUndeterminedCompletedOfferList into DB size " + offerList.size());
			final ArrayList copyOfferList = (ArrayList)offerList.clone();

			SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					
					for (Object obj : copyOfferList.toArray()) {
						DTSuperOfferWallObject offer = (DTSuperOfferWallObject)obj;
						Preconditions.checkState(
								"completeTime should not be 0",
								offer.getCompletedTime() > 0);				    	

						ContentValues dbContentValues = new ContentValues();
						dbContentValues.put("name", offer.name);
						dbContentValues.put("md5Name", offer.md5Name);
						dbContentValues.put("offerwallid", offer.offerid);
						dbContentValues.put("reward", offer.reward);
						
						dbContentValues.put("completed", (offer.isCompletedOffer ? 1 : 0));
						dbContentValues.put("isOfferFree", (offer.isOfferFree ? 1 : 0));
						dbContentValues.put("repeated", (offer.isRepeatOffer ? 1 : 0));
						// readUndeterminedCompletedOfferList maps this column back to
						// completedTime, so both sides must change together.
						dbContentValues.put("clickedTime", offer.completedTime);
						dbContentValues.put("adProviderType", offer.adProviderType);
						dbContentValues.put("offertype", offer.offertype);
						dbContentValues.put("reserved1", offer.appId);
						dbContentValues.put("reserved2", offer.identifyKey);
						
						Cursor cursor = db.rawQuery("select count(md5Name)  from undertimined_offer where md5Name = ?", 
								new String[] {offer.md5Name});
						int c = 0;
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								c = cursor.getInt(0);
							}
							cursor.close();
						}
						TZLog.d("superofferwall", "saveUndeterminedCompletedOfferList exist record count = " + c);
						
						if (c > 0) {
							db.update("undertimined_offer", dbContentValues, "md5Name = ?", new String[] {offer.md5Name});
						} else {
							db.insert("undertimined_offer", null, dbContentValues);
						}
												
						TZLog.d("superofferwall", "saveUndeterminedCompletedOfferList save offer into undertimined completed offer table offer = " 
								+ offer.toString());
					}
				}

			});			
	 }
	 
	 /**
	  * Reads completed offers, newest clickedTime first, into fresh offer objects; returns an
	  * empty list when the database is not open.
	  */
	 public final ArrayList readCompletedOfferList() {
		 SQLiteDatabase db = getReadableDatabase();			
			
			ArrayList completedOfferList = new ArrayList();
			Cursor cursor = null;
			
			if (db != null) {
				 cursor = db.rawQuery("select * from completed_offer order by clickedTime DESC", null);
			}
		
			if (cursor != null ) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String detail = cursor.getString(cursor.getColumnIndex("detail"));
					String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
					String linkAction = cursor.getString(cursor.getColumnIndex("linkAction"));
					String md5Name = cursor.getString(cursor.getColumnIndex("md5Name"));				
					String offerwallid = cursor.getString(cursor.getColumnIndex("offerwallid"));
					String reward = cursor.getString(cursor.getColumnIndex("reward"));
					
					boolean isCompletedOffer = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
					boolean isOfferFree = (cursor.getInt(cursor.getColumnIndex("isOfferFree")) > 0);
					boolean isRepeated = (cursor.getInt(cursor.getColumnIndex("repeated")) > 0);				
					long clickTime = cursor.getLong(cursor.getColumnIndex("clickedTime"));				
					int offertype = cursor.getInt(cursor.getColumnIndex("offertype"));
					int adProviderType = cursor.getInt(cursor.getColumnIndex("adProviderType"));
					
					String appId = cursor.getString(cursor.getColumnIndex("reserved1"));
					String identifyKey = cursor.getString(cursor.getColumnIndex("reserved2"));
					
					TZLog.d("superofferwall", "readCompletedOfferData appId = " + appId +" identifyKey = " +identifyKey);
					
					DTSuperOfferWallObject offer = new DTSuperOfferWallObject(name, md5Name, reward, linkAction,
							offerwallid, offertype, adProviderType,
							detail, imageUrl, isCompletedOffer, isRepeated, clickTime,isOfferFree, appId, identifyKey);
					
				   
					completedOfferList.add(offer);																										

				}
				cursor.close();
			}			
			TZLog.d("superofferwall", "readCompletedOfferData completedOfferList size = " + completedOfferList.size());

			return completedOfferList;
		}
		 
	 /**
	  * Reads every clicked offer, newest click first, including the extra fields kept in the
	  * reserved columns.
	  */
	 public ArrayList readClickedOfferList() {
				SQLiteDatabase db = getReadableDatabase();			

				ArrayList clickedOfferList = new ArrayList();
				Cursor cursor = null;
				
				if (db != null) {
				     cursor = db.rawQuery("select * from clicked_offer order by clickedTime DESC", null);
				}
		
				if (cursor != null ) {
					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String detail = cursor.getString(cursor.getColumnIndex("detail"));
						String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
						String linkAction = cursor.getString(cursor.getColumnIndex("linkAction"));
						String md5Name = cursor.getString(cursor.getColumnIndex("md5Name"));
						int offertype = cursor.getInt(cursor.getColumnIndex("offertype"));
						int adProviderType = cursor.getInt(cursor.getColumnIndex("adProviderType"));
						String offerwallid = cursor.getString(cursor.getColumnIndex("offerwallid"));
						String reward = cursor.getString(cursor.getColumnIndex("reward"));
						
						boolean isCompletedOffer = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
						boolean isRepeated = (cursor.getInt(cursor.getColumnIndex("repeated")) > 0);
						boolean isFreeOffer = (cursor.getInt(cursor.getColumnIndex("isOfferFree")) > 0);
						
						long clickTime = cursor.getLong(cursor.getColumnIndex("clickedTime"));
						
						
						String appId = cursor.getString(cursor.getColumnIndex("reserved1"));
						String identifyKey = cursor.getString(cursor.getColumnIndex("reserved2"));
						String supportUrl = cursor.getString(cursor.getColumnIndex("reserved3"));
						String clickIp = cursor.getString(cursor.getColumnIndex("reserved4"));

                        String packageName = cursor.getString(cursor.getColumnIndex("reserved5"));
                        // reserved6 to reserved8 are text columns: getInt converts the stored text
                        // back to a number, and > 0 turns the stored 1 or 0 into a boolean.
                        boolean isCompletedTimeOut = (cursor.getInt(cursor.getColumnIndex("reserved6")) > 0);
                        int fromPosition = cursor.getInt(cursor.getColumnIndex("reserved7"));
                        int timeToPayoutSeconds = cursor.getInt(cursor.getColumnIndex("reserved8"));

						TZLog.d("superofferwall", "readClickedOfferData appId = " + appId +" identifyKey = " +identifyKey + " supportUrl = " + supportUrl + " timeToPayout = " + timeToPayoutSeconds);
						DTSuperOfferWallObject offer = new DTSuperOfferWallObject(name, md5Name, reward, linkAction,
								offerwallid, offertype, adProviderType,
								detail, imageUrl, isCompletedOffer, isRepeated, clickTime,isFreeOffer, appId, identifyKey);
						// These setters restore fields that the constructor does not take.
						offer.setSupportUrl(supportUrl);
						offer.setClick_ip(clickIp);

                        offer.setPackageName(packageName);

                        offer.setFakeCompletedOffer(isCompletedTimeOut);
                        offer.setFromPlacement(fromPosition);
                        offer.setTimeToPayout(timeToPayoutSeconds);

						clickedOfferList.add(offer);
					}
					cursor.close();
				} 
				
				TZLog.d("superofferwall", "readClickedOfferData clickedOfferList size = " + clickedOfferList.size());
				return clickedOfferList;
		}
	 
	 /**
	  * Builds a map from md5Name to a SuperOfferwallTimes holding that offer's appear and put
	  * times.
	  */
	 public HashMap readTagNewOfferMap() {
		 SQLiteDatabase db = getReadableDatabase();	
		 HashMap<String, SuperOfferwallTimes> md5NamesMap = new HashMap<String, SuperOfferwallTimes>();
		 Cursor cursor = null;
		 if (db != null) {
			 // Rows come ordered by putTime DESC and go into a HashMap, so if one md5Name had
			 // several rows, the last one read (the oldest putTime) would win.
			 // saveTagedNewOfferFor's upsert keeps one row per name when it is the only writer.
			 cursor = db.rawQuery("select * from taged_new_offer order by putTime DESC", null);	
		 } 
		 if (cursor != null) {
			 while (cursor.moveToNext()) {
				 String md5Name = cursor.getString(cursor.getColumnIndex("md5Name"));
				 long appearTime = cursor.getLong(cursor.getColumnIndex("appearTime"));
				
				 TZLog.d("superofferwall", " readTagNewOfferList appearedTime = " +appearTime);
				 long putTime = cursor.getLong(cursor.getColumnIndex("putTime"));
				 
				 SuperOfferwallTimes superOfferwallTimes = new SuperOfferwallTimes();
				 // startTime carries appearTime and endTime carries putTime.
				 superOfferwallTimes.setStartTime(appearTime);
				 superOfferwallTimes.setEndTime(putTime);
				 Preconditions.checkNotNull(
						 "md5Name should not be null",
						 md5Name );
				 // A null name is skipped even after the check, so it never becomes a HashMap key.
				 if (md5Name != null) {
					 md5NamesMap.put(md5Name, superOfferwallTimes);
				 }			 
			 }
			 cursor.close();
		 }
		 
		 TZLog.d("superofferwall", "readTagNewOfferList  size = " +md5NamesMap.size());
		 return md5NamesMap;
	 }



	/**
	 * Reads every auto_launch_offer row into AutoLaunchOffer objects; with no ORDER BY, the order
	 * is whatever SQLite returns.
	 */
	public final ArrayList readAutoLaunchOfferList() {
		 TZLog.d("superofferwall", "Begin readAutoLaunchOfferList");
		ArrayList autoLaunchOfferList = new ArrayList();
		
		SQLiteDatabase db = getWritableDatabase();

	    Cursor cursor = db.query("auto_launch_offer", null, null, null, null, null, null);
	    
	    if (cursor != null) {
	    	TZLog.d("superofferwall", " readAutoLaunchOfferList count = " + cursor.getCount());
	    	while (cursor.moveToNext()) {
				int adType = cursor.getInt(cursor.getColumnIndex("adType"));
				String offerName = cursor.getString(cursor.getColumnIndex("offerName"));
				String packageName = cursor.getString(cursor.getColumnIndex("pkgName"));
			
				AutoLaunchOffer autoLaunchOffer = new AutoLaunchOffer();
				autoLaunchOffer.adType = adType;
				autoLaunchOffer.offerName = offerName;
				autoLaunchOffer.packageName = packageName;
				autoLaunchOfferList.add(autoLaunchOffer);
				
				TZLog.d("superofferwall", "readAutoLaunchOfferList adType = " + adType +" offerName = " +offerName +" packageName = " + packageName);
				
			}
	    	cursor.close();
	    } else {
	    	TZLog.d("superofferwall", " readAutoLaunchOfferList cursor is null");
	    }

		return autoLaunchOfferList;
	}
	 
	/**
	 * Replaces the stored auto-launch list on the background thread, then runs
	 * saveSuccessRunnable, if given, on the main thread.
	 */
	public void saveAutoLaunchOfferList(final ArrayList autoLaunchOfferList, final Runnable saveSuccessRunnable) {
		if (autoLaunchOfferList == null) {
			TZLog.e("superofferwall", "saveAutoLaunchOfferList list is null");
			return;
		}


		// The list is not cloned, so its contents are read when the task runs, not when this
		// method is called.
		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
				
				TZLog.d("superofferwall", "saveAutoLaunchOfferList autoLaunchOfferList size " + autoLaunchOfferList.size());

		    	SQLiteDatabase db = getWritableDatabase();
		    //Delete all old data
				db.delete("auto_launch_offer", null,null);
		    
		    	for (Object obj : autoLaunchOfferList.toArray()) {
		    		AutoLaunchOffer autoLaunchOffer = (AutoLaunchOffer)obj;
		    		ContentValues dbContentValues = new ContentValues();
				
					dbContentValues.put("adType", autoLaunchOffer.adType);
					dbContentValues.put("offerName", autoLaunchOffer.offerName);
					dbContentValues.put("pkgName", autoLaunchOffer.packageName);
					long row = db.insert("auto_launch_offer", null, dbContentValues);
					TZLog.d("superofferwall", "saveAutoLaunchOfferList adType = " + autoLaunchOffer.adType 
							+" offerName = " + autoLaunchOffer.offerName + " pakcgName = " + autoLaunchOffer.packageName
							+ " row = " + row);
		    	}
		    	// The callback is posted after every insert has been issued, whether or not any
		    	// insert returned -1.
		    	if(saveSuccessRunnable != null) {
		    		DTApplication.getInstance().executeInMainthread(saveSuccessRunnable);
				}
			}
		});
	}
	 
	 /**
	  * Reads all stored app id configs; the unique adType constraint means there is at most one
	  * entry per adType.
	  */
	 public ArrayList readAppIDConfigList() {
		 TZLog.d("superofferwall", "Begin readAppIDConfigList ");
		 ArrayList appidConfigList = new ArrayList();
			
			SQLiteDatabase db = getWritableDatabase();

		    Cursor cursor = db.query("appidConfig", null, null, null, null, null, null);
		    if (cursor != null) {
		    	while (cursor.moveToNext()) {
					int adType = cursor.getInt(cursor.getColumnIndex("adType"));
					String appId = cursor.getString(cursor.getColumnIndex("appId"));
					String appKey = cursor.getString(cursor.getColumnIndex("appKey"));
					String identityKey = cursor.getString(cursor.getColumnIndex("identityKey"));
					
					TZLog.d("superofferwall", "readAppIDConfigList appId = " +appId +" identityKey = " +identityKey);
					
					AppIDConfig appIDConfig = new AppIDConfig();
					appIDConfig.adType = adType;
					appIDConfig.appId = appId;
					appIDConfig.appKey = appKey;
					appIDConfig.identityKey = identityKey;
					
					appidConfigList.add(appIDConfig);
		    	}
		    	cursor.close();
		    }
		    
		    TZLog.d("superofferwall", "End readAppIDConfigList size = " + appidConfigList.size());
		    
			return appidConfigList;
	 }
	
	/**
	 * Saves app id configs on the background thread; a null or empty list is rejected before
	 * anything is posted.
	 */
	public void saveAppIDConfigList(ArrayList appIdConfig) {
		if (appIdConfig == null) {
			TZLog.e("superofferwall", "saveAppIDConfigList appIdConfigList is null");
			return;
		}
		
		if (appIdConfig.size() == 0) {
			TZLog.e("superofferwall", "saveAppIDConfigList size is 0");
			return;
		}
		
		final ArrayList appIdConfigList = appIdConfig;
		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
				TZLog.d("superofferwall", "saveAppIDConfigList size = " + appIdConfigList.size());
				
				SQLiteDatabase db = getWritableDatabase();
			    
		    	for (Object obj : appIdConfigList.toArray()) {
		    		AppIDConfig appIDConfig = (AppIDConfig)obj;
		    		
		    		ContentValues dbContentValues = new ContentValues();
				
					dbContentValues.put("adType", appIDConfig.adType);
					dbContentValues.put("appId", appIDConfig.appId);
					dbContentValues.put("appKey", appIDConfig.appKey);
					dbContentValues.put("identityKey", appIDConfig.identityKey);
					
					// insert returns -1 on failure, which is only logged; a row with an existing
					// adType replaces the old row instead of failing.
					long row = db.insert("appidConfig", null, dbContentValues);
					if(row == -1) {
						TZLog.e("superofferwall", "saveAppIDConfigList adType = " + appIDConfig.adType +" failed");
					}
		    	}

				// setEverRequestAppId is set on the main thread after all inserts, including when
				// some of them returned -1.
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						SuperOfferwallSettings.getInstance().setEverRequestAppId(true);
						SuperOfferwallSettings.getInstance().saveToPreferences();
					}
				});
			}
		});
	}

	/**
	 * Rebuilds groups from rows: each group's first element is the representative offerName,
	 * followed by its members in row order.
	 */
	public final ArrayList readDuplicateOfferNameList() {
		TZLog.d("superofferwall", "readDuplicateOfferNameList");
		ArrayList duplicateOfferNameList = new ArrayList();
		
		SQLiteDatabase db = getReadableDatabase();
	    Cursor cursor = null;
	    
	    if (db != null) {
			cursor = db.query("duplicate_offer_name", null, null, null, null, null, null);
	    }
	    if (cursor != null) {
	    	while (cursor.moveToNext()) {
	    		String offerName = cursor.getString(cursor.getColumnIndex("offerName"));
	    		String originalOfferName = cursor.getString(cursor.getColumnIndex("originalOfferName"));
	    		
	    		TZLog.d("superofferwall", "readDuplicateOfferNameList offerName = " +offerName +" originalOfferName = " +originalOfferName);
    			ArrayList addedOfferList = null;
    			int size = duplicateOfferNameList.size();
    			// Searches the groups built so far by representative. Example: rows (A, B), (A,
    			// C), (D, E) give [[A, B, C], [D, E]].
    			for (int i = 0; i < size; i++) {
    				ArrayList eachGroup = (ArrayList)duplicateOfferNameList.get(i);
    				if (((String)eachGroup.get(0)).equals(offerName)) {
    					addedOfferList = eachGroup;
    					break;
    				}
    			}
    			if (addedOfferList != null) {
    				addedOfferList.add(originalOfferName);
    			} else {
    				addedOfferList = new ArrayList();
    				addedOfferList.add(offerName);
    				addedOfferList.add(originalOfferName);
    				duplicateOfferNameList.add(addedOfferList);
    			}
	    	}
	    	cursor.close();
	    	
	    }
		TZLog.d("superofferwall", "End readDuplicateOfferNameList duplicateOfferNameList = " +Arrays.toString(duplicateOfferNameList.toArray()));

		return duplicateOfferNameList;
	}
	
	/**
	 * Deletes the undetermined rows that match each offer's md5Name, offertype and adProviderType.
	 */
	public void deleteFromUndeterminedCompleteOfferList(ArrayList offersList) {
		final ArrayList undeterminedOfferList = (ArrayList)offersList.clone();
		
		TZLog.i("superofferwall", "deleteFromUndeterminedCompleteOfferList from DB size " + offersList.size());

		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
				SQLiteDatabase db = getWritableDatabase();
				for(Object obj : undeterminedOfferList.toArray()) {
					DTSuperOfferWallObject offer = (DTSuperOfferWallObject)obj;
					// The integers are passed as decimal strings because selection arguments are
					// String[]; a row with the same md5Name but a different type is left in place.
					int number = db.delete("undertimined_offer", "md5Name = ? and offertype = ? and adProviderType = ?", 
							new String[] {offer.md5Name, "" + offer.offertype, "" + offer.adProviderType});
					TZLog.d("superofferwall", "deleteFromUndeterminedCompleteOfferList delete row = " + number);
				}
				
			}

		});
						
	}
	 //Remove the clickedOffer
	 public void removeClickedOffer(ArrayList clickedOfferList) {
		 // Clones the list on the caller's thread, then deletes the matching clicked rows on the
		 // background thread by md5Name, offertype and adProviderType.
		 TZLog.i("superofferwall", "removeClickedOffer size = " + clickedOfferList.size());
		 final ArrayList removeClickedOfferList = (ArrayList)clickedOfferList.clone();
		 SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					for(Object obj : removeClickedOfferList.toArray()) {
						DTSuperOfferWallObject offer = (DTSuperOfferWallObject)obj;
						
						int number = db.delete("clicked_offer", "md5Name = ? and offertype = ? and adProviderType = ?", 
								new String[] {offer.md5Name, "" + offer.offertype, "" + offer.adProviderType});
							TZLog.d("superofferwall", "removeClickedOffer delete row = " + number);
					}
					
				}

		})	;
	 }
	 
	 /**
	  * Appends one offer_filter row per entry on the background thread; nothing here removes
	  * earlier rows, so repeated calls add the rows again.
	  */
	 public void updateOfferFilterDB(final ArrayList dataList) {
		 TZLog.d("superofferwall", "updating offer filter data in DB");

		 if (dataList == null) {
			 TZLog.e("superofferwall", "updateOfferFilterDB dataList is null");
			 return;
		 }
		 if (dataList.size() == 0) {
			 TZLog.e("superofferwall", "updateOfferFilterDB data list size is 0");
			 return;
		 }

		 SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
				
				@Override
				public void run() {
					SQLiteDatabase db = getWritableDatabase();
					for(Object obj : dataList.toArray()) {
			    		DTOfferFilterData filterData = (DTOfferFilterData)obj;
			    		
			    		ContentValues dbContentValues = new ContentValues();
					
						// The offer name and each package name are trimmed, and commas go only
						// between items. Example: [" com.a", "com.b "] is stored as com.a,com.b.
						dbContentValues.put("offerName", filterData.mOfferName.trim());
						StringBuffer packagesName = new StringBuffer();
						for (String packageName : filterData.mPackageNameList) {
							if (packagesName.length() > 0) {
								packagesName.append(",");
							}
							packagesName.append(packageName.trim());
						}
						dbContentValues.put("pkgName", packagesName.toString()); // packages Name

						
						long row = db.insert("offer_filter", null, dbContentValues);
						if (row == -1) {
							TZLog.e("superofferwall", "updateOfferFilterDB failed: " + filterData.mOfferName);
						}
			    	}
				}
		 })	;
	 }

	/**
	 * Reads the offer filters back, splitting pkgName on commas and skipping rows whose pkgName is
	 * NULL.
	 */
	public ArrayList readOfferFilterDataList() {
		TZLog.d("superofferwall", "Begin readOfferFilterDataList");


		ArrayList filterDBDataList = new ArrayList();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("offer_filter", null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String offerName = cursor.getString(cursor.getColumnIndex("offerName"));
				String packageNames = cursor.getString(cursor.getColumnIndex("pkgName"));
				if (packageNames == null) {
					continue;
				}
				TZLog.d("superofferwall",  "read offer filter data list, offerName=" + offerName
						+ ", packagesName = " + packageNames);

				// Empty pieces are dropped: com.a,,com.b gives [com.a, com.b], and an empty stored
				// string gives an empty list.
				String[] pkgNames = packageNames.split(",");
				ArrayList<String> pkgNameList = new ArrayList<String>();
				for (int j = 0; j < pkgNames.length; j++) {
					if (pkgNames[j] != null && pkgNames[j].length() > 0) {
						pkgNameList.add(pkgNames[j]);
					}
				}

				DTOfferFilterData dbData = new DTOfferFilterData();
				dbData.mOfferName = offerName;
				dbData.mPackageNameList = pkgNameList;

				filterDBDataList.add(dbData);
			}
			cursor.close();
		}

		TZLog.d("superofferwall", "End readOfferFilterDataList size = " + filterDBDataList.size());

		return filterDBDataList;
	}
	 
	/**
	 * For each offer without an appId, looks up an appId and identify key for its adProviderType.
	 * When an appId is found, it sets both on the object and writes them to reserved1/reserved2 of
	 * rows in dbTableName that match md5Name and adProviderType. Runs synchronously on the
	 * background thread.
	 */
	public final void updateOfferData(ArrayList offerList, String dbTableName) {
		SQLiteDatabase db = getWritableDatabase();
		
		for (Object obj : offerList.toArray()) {
			DTSuperOfferWallObject offer = (DTSuperOfferWallObject)obj;
			TZLog.d("superofferwall", "updateOfferData appId = " + offer.appId + " adProviderType = " +offer.adProviderType +
					" offerName = " + offer.name);
			// Offers that already have an appId are left untouched.
			if (offer.appId == null || "".equals(offer.appId)) {
				String appId = getAppIdByAdType(offer.adProviderType);
				String identify = getIdentifyKeyByAdType(offer.adProviderType);
				
				TZLog.d("superofferwall", "updateOfferData get current appId = " + appId + " identifyKey = " + identify);
				if ((appId != null) && (!"".equals(appId))) {
					offer.appId = appId;
					offer.identifyKey = identify;
					Preconditions.checkNotNull(
							"identify should not be null",
							identify);
					ContentValues dbContentValues = new ContentValues();
					dbContentValues.put("reserved1", appId);
					dbContentValues.put("reserved2", identify);
					
					int row = db.update(dbTableName, dbContentValues, 
							"md5Name = ? and adProviderType = ?", 
							new String[] {offer.md5Name, offer.adProviderType + ""});
					TZLog.d("superofferwall", "updateOfferData number of row = " + row);
				}
			}
		}
	}
	
	public final String getAppIdByAdType(int adType) {
		return "";
	}
	
	public final String getIdentifyKeyByAdType(int adType) {
		// Delegates to SuperOfferwallMgr for the identity key of one ad type.
		return SuperOfferwallMgr.getInstance().getIdentityKeyByAdType(adType);
	}
	
	public int getLoadState() {
		return loadState;
	}
	
	public final void loadDataFromDB() {
		// Runs on the background thread: reads every table synchronously, then passes the results
		// to SuperOfferwallMgr on the main thread.
		TZLog.i("superofferwall", "Begin loadDataFromDB loadState = " +loadState);
		
		final ArrayList clickedOfferList = readClickedOfferList();		
		final ArrayList duplicateOfferNameList = readDuplicateOfferNameList();
		final ArrayList completedOfferList = readCompletedOfferList();
		final ArrayList undeterminedCompleteOfferList = readUndeterminedCompletedOfferList(); 
		final ArrayList filterDBData = readOfferFilterDataList();
		final HashMap tagedNewOfferMap = readTagNewOfferMap();
		
		
		 TZLog.i("superofferwall", "Begin loadDataFromDB clickedOfferListSize = " + clickedOfferList.size() 
				 +" duplicateOfferNameList size = " + duplicateOfferNameList.size() + 
				 " completedOfferList size = " + completedOfferList.size() + " undeterminedCompleteOfferList size = " + undeterminedCompleteOfferList.size()
				+ " tagedNewOffer map size = " + tagedNewOfferMap.size());
	
		 if (duplicateOfferNameList.size() > 0) {
			 // Duplicate groups, and below them the app id configs, are handed over here on the
			 // background thread; the other lists wait for the main-thread step.
			 SuperOfferwallMgr.getInstance().setDuplicateOfferGroups(duplicateOfferNameList);
		 }
		 final ArrayList autoLaunchOfferList = readAutoLaunchOfferList();
		 final ArrayList appConfigList = readAppIDConfigList();
		 
		 SuperOfferwallMgr.getInstance().saveAppIdConfigList(appConfigList);
		 
		 // updateOfferData mutates the offer objects in place, so the lists handed to the main
		 // thread already carry any filled-in appId and identifyKey.
		 updateOfferData(clickedOfferList, "clicked_offer");
		 updateOfferData(completedOfferList, "completed_offer");
		 updateOfferData(undeterminedCompleteOfferList, "undertimined_offer");
		 
		DTApplication.getInstance().executeInMainthread(new Runnable() {

			@Override
			public void run() {
				

				if (clickedOfferList.size() > 0) {
					TZLog.i("superofferwall", "read clicked from database size = " + clickedOfferList.size());					
					SuperOfferwallMgr.getInstance().addAllToClickedOfferList(clickedOfferList);
				}
				
				if (completedOfferList.size() > 0) {					
					SuperOfferwallMgr.getInstance().addAllToCompletedOfferList(completedOfferList);
				}
				
				if (undeterminedCompleteOfferList.size() > 0) {
					SuperOfferwallMgr.getInstance().addUndeterminedOffers(undeterminedCompleteOfferList);
				}				
				
				if (tagedNewOfferMap.size() > 0) {
					SuperOfferwallMgr.getInstance().addAllToTagedNewOfferMap(tagedNewOfferMap);
				}

				if (filterDBData.size() > 0) {
					SuperOfferwallMgr.getInstance().setDownloadCreditTotalList(filterDBData);
				}
				SuperOfferwallMgr.getInstance().setAutoLaunchOfferList(autoLaunchOfferList);

				// State 2 is set before handleLoadDataCompleted and the broadcast, so code
				// reacting to either sees the load as complete and can back up.
				SuperOfferwallDatabase.this.setLoadState(2);
				
				SuperOfferwallMgr.getInstance().handleLoadDataCompleted();
				
				Intent broadcastIntent = new Intent(BroadcastAction.LOAD_SUPER_OFFERWALL_DATA_COMPLETED);
				DTApplication.getInstance().sendBroadcast(broadcastIntent);
			}
		});
		TZLog.i("superofferwall", "End loadDataFromDB");
		
	}

	private void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	/**
	 * make sure load data in background thread
	 */
	public void loadDataFromDBInBackground() {
		// Any state other than 0 returns. Setting 1 before posting stops a repeated call from
		// posting the load a second time.
		if (loadState != 0) {
			TZLog.i("superofferwall", "loadDataFromDBInBackground loadState = " +loadState);
			return;
		}
		
		this.loadState = 1;
		SuperOfferwallMgr.getInstance().getBackgroundThread().post(new Runnable() {
			
			@Override
			public void run() {
				loadDataFromDB();				
			}
		});		
	}

	/**
	 * Prunes clicked_offer when it holds more than 200 rows, and in that case also enqueues
	 * CleanClickedOfferTask with the same 30-day deadline.
	 */
	public void checkAndRemoveOldClickedOfferData() {
		TZLog.d("superofferwall", "Begin checkAndRemoveOldClickedOfferData");
		
		boolean result = checkAndRemoveOldOfferDataInTable("clicked_offer");
		if (result) {
			// 2592000000 ms is 30 × 24 × 3600 × 1000, i.e. 30 days before now.
			final long deadLine = System.currentTimeMillis() - 2592000000L;
			CleanClickedOfferTask task = new CleanClickedOfferTask(deadLine);
			TaskManager.getInstance().enqueue(task);
		}
		
		TZLog.d("superofferwall", "End checkAndRemoveOldClickedOfferData");
	}
	
	/**
	 * Prunes completed_offer by the same rule; the boolean result is not used here.
	 */
	public void checkAndRemoveOldCompletedOfferData() {
		TZLog.d("superofferwall", "Begin checkAndRemoveOldCompletedOfferData");
		checkAndRemoveOldOfferDataInTable("completed_offer");
		TZLog.d("superofferwall", "End checkAndRemoveOldCompletedOfferData");
	}
	
	 /**
	  * Prunes taged_new_offer by putTime when it holds more than 200 rows; runs synchronously, so
	  * the caller must be on the background thread.
	  */
	 public void checkAndRemoveOldNewOfferInfo() {
		 TZLog.d("superofferwall", "checkAndRemoveOldNewOfferInfo ");
		 SQLiteDatabase db = getWritableDatabase();
		 String sql = "SELECT COUNT(*) AS " + "NumberOfNewOffer" 
         		+ " FROM " + "taged_new_offer";
	    
	     Cursor cursor = db.rawQuery(sql, null);
	     int totalRowCount = 0;
		if (cursor != null) {
	    	if (cursor.moveToFirst()) {
	    		totalRowCount = cursor.getInt(cursor.getColumnIndex("NumberOfNewOffer"));	    		
	    	}
	    	cursor.close();
		}
		
		TZLog.d("superofferwall", "total history new offer count = " + totalRowCount);
		// Example: 201 rows, some older than 30 days, deletes those old rows; 200 rows deletes
		// nothing, however old. The table can stay above 200 if most rows are recent.
		if (totalRowCount > 200) {	
			long deadLineTime =  System.currentTimeMillis() - 2592000000L;			
			int deleteRowCount = db.delete("taged_new_offer", "putTime < ?", new String[] {deadLineTime + ""});
			TZLog.d("superofferwall", "delete row count = " + deleteRowCount);
		}
		
		
	}
	
	/**
	 * Counts rows in tableName and, only when there are more than 200, deletes rows whose
	 * clickedTime is over 30 days old. Returns true whenever the threshold was passed, even if no
	 * row was old enough to delete.
	 */
	public boolean checkAndRemoveOldOfferDataInTable(String tableName) {
		TZLog.d("superofferwall", "checkAndRemoveOldOfferDataInTalbe tableName = " + tableName);
		SQLiteDatabase db = getWritableDatabase();
		// tableName is concatenated into the SQL, so it must be one of the fixed table names used
		// by the callers.
		String sql = "SELECT COUNT(*) AS " + "NumberOfClickedOffer" 
         		+ " FROM " + tableName;
	    
	     Cursor cursor = db.rawQuery(sql, null);
	     int totalRowCount = 0;
		if (cursor != null) {
	    	if (cursor.moveToFirst()) {
	    		totalRowCount = cursor.getInt(cursor.getColumnIndex("NumberOfClickedOffer"));	    		
	    	}
	    	cursor.close();
		}
		
		TZLog.d("superofferwall", "total offer count = " + totalRowCount);
		if (totalRowCount > 200) {	
			long deadLineTime = System.currentTimeMillis() - 2592000000L;			
			// The deadline is bound as a string; because clickedTime has numeric affinity, SQLite
			// converts it and compares the values as numbers.
			int deleteRowCount = db.delete(tableName, "clickedTime < ?", new String[] {deadLineTime + ""});
			TZLog.d("superofferwall", "delete row count = " + deleteRowCount);
			return true;
		}
		return false;
	}
	 
}
