/*
 * Records which showcase ads, keyed by normalized store id and type, were clicked, so callers can
 * tell whether one was clicked recently. Records live in the ad_list table and in an in-memory
 * map. loadDbDataForShowcaseMap reads the whole table, merges it into the map on the main thread
 * and then sets isLoadEnd. Until that flag is set, checkShowcaseClicked answers from the database
 * by exact match; after it, checkShowcaseClicked scans the map with case-insensitive containment
 * and a configurable expiry. addShowCaseToMap writes only to the map, while clearShowcase empties
 * both the map and the table.
 */
package me.core.app.im.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.log.TZLog;

public class ShowcaseAdDisplayManager {
   public static String TAG = "ShowcaseAdDisplayManager";
   /**
    * volatile so that the double-checked lock in getInstance hands other threads a fully
    * constructed object.
    */
   public static volatile ShowcaseAdDisplayManager instance = null;
   /**
    * Keyed by store id alone, so a later record for the same id replaces the earlier one whatever
    * its type.
    */
   public Map showcaseMap = (Map)(new HashMap());
   /**
    * Set to true only inside the main-thread runnable posted by loadDbDataForShowcaseMap.
    * clearShowcase does not reset it.
    */
   public boolean isLoadEnd = false;

   public static ShowcaseAdDisplayManager getInstance() {
      if (instance == null) {
         synchronized (ShowcaseAdDisplayManager.class) {
            if (instance == null) {
               instance = new ShowcaseAdDisplayManager();
            }
         }
      }
      return instance;
   }

   public Map loadDbRecords() {
      Map map = (Map)(new HashMap());
      SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
      Cursor cursor = db.rawQuery("select * from ad_list", (String[])null);
      // A null cursor or an empty table yields an empty map. Rows that share a storeId collapse to
      // the last one read. The type column goes through Integer.parseInt, so a non-numeric value
      // throws NumberFormatException.
      if (cursor != null && cursor.getCount() > 0) {
         while(cursor.moveToNext()) {
            String storeId = cursor.getString(cursor.getColumnIndex("storeId"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            ShowcaseAdDisplayManager.ShowcaseRecord showcaseRecord = new ShowcaseAdDisplayManager.ShowcaseRecord();
            showcaseRecord.setStoreId(storeId);
            showcaseRecord.setDate(date);
            showcaseRecord.setType(Integer.parseInt(type));
            map.put(storeId, showcaseRecord);
         }
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return map;
   }

   public void addShowCaseToMap(String storeId, int type) {
      TZLog.i(TAG, "addShowCaseToMap");
      ShowcaseAdDisplayManager.ShowcaseRecord showcaseRecord = new ShowcaseAdDisplayManager.ShowcaseRecord();
      // The id is normalized for both the record and the map key, so checkShowcaseClicked, which
      // also normalizes, compares like with like. Nothing here writes to the database.
      showcaseRecord.setStoreId(SuperOfferwallUtils.normalizeOfferName(storeId));
      showcaseRecord.setDate(System.currentTimeMillis());
      showcaseRecord.setType(type);
      this.showcaseMap.put(SuperOfferwallUtils.normalizeOfferName(storeId), showcaseRecord);
   }

   public void clearShowcase() {
      Map map = this.showcaseMap;
      if (map != null) {
         map.clear();
      }

      // A null where-clause deletes every row of ad_list.
      SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
      database.delete("ad_list", (String)null, (String[])null);
   }

   public boolean isShowcaseClicked(String storeId, int type) {
      return this.checkShowcaseClicked(storeId, type);
   }

   public boolean checkShowcaseClicked(String storeId, int type) {
      TZLog.i(TAG, "isContains isLoadEnd is " + this.isLoadEnd);
      String nfstoreid = SuperOfferwallUtils.normalizeOfferName(storeId);
      // 内存数据未加载完成时直接查数据库
      if (!this.isLoadEnd) {
         return this.selectShowcaseFromDb(nfstoreid, type);
      }

      TZLog.i(TAG, "ShowcaseAdMap size = " + this.showcaseMap.size() + " name is " + storeId);
      for (ShowcaseAdDisplayManager.ShowcaseRecord record : (Collection<ShowcaseAdDisplayManager.ShowcaseRecord>) this.showcaseMap.values()) {
         TZLog.i(TAG, "showcase storeid is " + record.getStoreId());
         // A record matches when StringUtils.containsIgnoreCase holds for the two ids in either order.
         if (!org.apache.commons.lang.StringUtils.containsIgnoreCase(nfstoreid, record.getStoreId()) && !org.apache.commons.lang.StringUtils.containsIgnoreCase(record.getStoreId(), nfstoreid)) {
            continue;
         }

         // The expiry in ms is the configured reborn time in days times 86400000, so 30 days gives
         // 2592000000. With no list configured, the default 2592000000 (30 days) applies.
         long exprise = AdConfig.getInstance().getNonIncentiveAdList() != null
               ? AdConfig.getInstance().getNonIncentiveAdList().getNativeAdRebornTime() * 86400000L
               : 2592000000L;

         // The type must match and the record must be younger than the expiry. A matching id with
         // another type, or an older record, keeps the scan going, and the method returns false if
         // no record passes.
         if (record.getType() == type && System.currentTimeMillis() - record.getDate() < exprise) {
            TZLog.i(TAG, "showcase is clicked");
            return true;
         }
      }

      return false;
   }

   public void loadDbDataForShowcaseMap() {
      TZLog.i(TAG, "...loadDBDataForShowcaseMap...start");
      // The database read runs on the calling thread. Only the merge and the flag change go to the
      // main thread, so main-thread readers see isLoadEnd as true only once the map is filled.
      final Map records = this.loadDbRecords();
      TZLog.i(TAG, "...loadDBDataForShowcaseMap...showcaseMap.size=" + records.size());
      DTApplication.getInstance().executeInMainthread(new Runnable() {
         @Override
         public void run() {
            Map map = records;
            if (map != null) {
               ShowcaseAdDisplayManager.this.showcaseMap.putAll(map);
               records.clear();
            }

            ShowcaseAdDisplayManager.this.isLoadEnd = true;
         }
      });
      // This log can run before the posted runnable does, so it may still show false.
      TZLog.i(TAG, "...loadDBDataForUnknownUserMap...isLoadEnd=" + this.isLoadEnd);
   }

   public boolean selectShowcaseFromDb(String storeId, int type) {
      TZLog.i(TAG, "selectShowCase storeId = " + storeId);
      boolean isClicked = false;
      String nfstoreid = SuperOfferwallUtils.normalizeOfferName(storeId);
      String[] selectionArgs = new String[]{nfstoreid, String.valueOf(type)};
      SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
      // This path matches the normalized id and the type exactly, unlike the containment match
      // used once the map is loaded. Its window is fixed at 2592000000 ms (30 days) instead of
      // being read from AdConfig, and only the first row is checked.
      Cursor cursor = database.rawQuery("select date from ad_list where storeId=? and type=?", selectionArgs);
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            long timeStamp = cursor.getLong(cursor.getColumnIndex("date"));
            if (System.currentTimeMillis() - timeStamp < 2592000000L) {
               TZLog.i(TAG, "isClicked true");
               isClicked = true;
               cursor.close();
               return isClicked;
            }
         }

         cursor.close();
      }

      return isClicked;
   }

   /**
    * Holds one click record: the normalized store id, the time in epoch ms taken from
    * System.currentTimeMillis or the date column, and the ad type.
    */
   public class ShowcaseRecord {
      public long date;
      public String storeId;
      public int type;

      public long getDate() {
         return this.date;
      }

      public void setDate(long date) {
         this.date = date;
      }

      public String getStoreId() {
         return this.storeId;
      }

      public void setStoreId(String storeId) {
         this.storeId = storeId;
      }

      public int getType() {
         return this.type;
      }

      public void setType(int type) {
         this.type = type;
      }
   }
}
