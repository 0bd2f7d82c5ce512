/*
 * Keeps call and SMS rates in two layers: plain hash maps that act as an in-memory cache, and six
 * SQLite tables created each time the helper is constructed. The methods that take a
 * DTQueryRateInfoResponse do two things. They build the result or cache entry on the calling
 * thread, then post the matching table write as a Runnable to DTBackgroundThread through the
 * static wrapper methods, so a cached rate can be visible before its row exists. The get methods
 * read only the maps; the load methods query the tables, and for per-number rates they put any row
 * they find back into the maps. The clear methods empty a map at once, delete the matching tables
 * later on the background thread, and store a rate version in CallRateConfig.
 */
package me.core.app.im.call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NumberUtils;
import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;
import me.syvovik.app.im.datatype.RateCountryInfoItem;
import me.syvovik.app.im.datatype.RateInfoPrivatePhoneNumber;
import me.syvovik.app.im.datatype.RatePhoneInfoItem;
import me.syvovik.app.im.datatype.RateSMSCountryInfoItem;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class CallRateDbHelper extends SQLiteOpenHelper {
    /**
     * Cache of CallRateInfo by string key, shared by direct and callback entries. Direct entries
     * use buildCallNumKey (two dot-separated parts) and callback entries use buildCallbackNumKey
     * (three parts). It is filled by the add and load methods and read by getCallNumRate and
     * getCallbackNumRate.
     */
    public HashMap callNumRates;
    /**
     * Cache of SMS rates keyed by buildSmsKey ("from.to"). It is filled by addSmsRate, emptied by
     * clearSmsRateCache and trimmed entry by entry by removeSmsRate.
     */
    public HashMap smsRates;
    public HashMap callbackNumRates;
    public HashMap callbackCountryRates;

    /**
     * The schema is made here rather than in onCreate, which is empty. getWritableDatabase inside
     * createTables opens the file, and every statement is create table if not exists, so running
     * it on each construction keeps existing rows.
     */
    public CallRateDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
        callNumRates = new HashMap();
        smsRates = new HashMap();
        callbackNumRates = new HashMap();
        callbackCountryRates = new HashMap();

        // Retry once after a short pause if the database could not be opened the first time
        try {
            // First attempt; any exception from opening the database or running the SQL sends
            // control to the single retry below.
            createTables();
        } catch (Exception e) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ie) {
                // An interrupted sleep is only printed, and the retry still runs right after it.
                ie.printStackTrace();
            }
            // If this second attempt also throws, the exception leaves the constructor and no
            // helper is produced.
            createTables();
        }
    }

    /**
     * Static pass-throughs to instance methods. The Runnables posted to DTBackgroundThread call
     * these with CallRateDbHelper.this, so the table work runs on that thread while the caller
     * returns at once.
     */
    public static boolean runClearCallRateDb(CallRateDbHelper callRateDbHelper) {
        return callRateDbHelper.clearCallRateDbData();
    }

    public static boolean runClearSmsRateDb(CallRateDbHelper callRateDbHelper) {
        return callRateDbHelper.clearSmsRateDbData();
    }

    /**
     * Returns the count upsertRows found before writing, so 0 means either an insert or a
     * swallowed failure.
     */
    public static int upsertRecord(CallRateDbHelper callRateDbHelper, ContentValues contentValues, String tableName, String selection, String[] selectionArgs) {
        return callRateDbHelper.upsertRows(contentValues, tableName, selection, selectionArgs);
    }

    public static void deleteSmsRateFromDb(CallRateDbHelper callRateDbHelper, String privatePhoneNumberDb, String toPhoneNumberDb) {
        callRateDbHelper.deleteSmsRateRows(privatePhoneNumberDb, toPhoneNumberDb);
    }

    public static void insertCountryCallbackRatesTask(CallRateDbHelper callRateDbHelper, DTQueryRateInfoResponse response, String fromCountryCode) {
       callRateDbHelper.insertCountryCallbackRates(response, fromCountryCode);
    }

    public static void insertCountryRatesTask(CallRateDbHelper callRateDbHelper, DTQueryRateInfoResponse response) {
        callRateDbHelper.insertCountryRates(response);
    }

    public static void insertSmsCountryRatesTask(CallRateDbHelper callRateDbHelper, DTQueryRateInfoResponse response) {
        callRateDbHelper.insertSmsCountryRates(response);
    }


    /**
     * Left empty because createTables, run from the constructor, builds every table whether or not
     * the file is new.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Also empty, so raising the version passed to the constructor keeps the old tables and rows
     * as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // Items with rate level 1001 supply the secondary rate for items of the same call type
    public static ArrayList filterPhoneRateItems(ArrayList mRateNumberInfoItems) {
        // Three lists: the level-1001 items, the rest, and the result built from the rest. The
        // level-1001 items are never returned themselves; they only lend their mCallRate as the
        // secondary rate.
        ArrayList currentRateList = new ArrayList();
        ArrayList targetRateList = new ArrayList();
        ArrayList resultList = new ArrayList();
        for ( RatePhoneInfoItem e:((ArrayList< RatePhoneInfoItem >) mRateNumberInfoItems)) {
            if (e.mRateLevelId ==1001) {
                targetRateList.add(e);
            } else {
                currentRateList.add(e);
            }
        }
        // With no level-1001 item the other items come back unchanged and in order. If every item
        // is level 1001, the result is empty.
        if (targetRateList.size() == 0) {
            return currentRateList;
        }
        // Example: rest = [A type 2, B type 5], targets = [T type 5 with mCallRate 0.02]. For A,
        // T's type differs, so A is added. For B, the types match and B is not yet in the result,
        // so B.mCallRate_s becomes 0.02 and B is added. The result is [A, B].
        for (int j = 0; j < currentRateList.size(); j++) {
            for (int t = 0; t < targetRateList.size(); t++) {
                // With any target present, the first inner pass always adds the current item,
                // since both branches add it. So the result keeps the order of currentRateList,
                // and when items are distinct, resultList.get(j) is currentRateList.get(j).
                // Example: A type 5 with targets [T1 type 2, T2 type 5]: t=0 adds A, then t=1
                // matches and sets the rate on A, which is already in the result.
                if (((RatePhoneInfoItem) currentRateList.get(j)).mCallType != ((RatePhoneInfoItem) targetRateList.get(t)).mCallType) {
                    if (!resultList.contains(currentRateList.get(j))) {
                        resultList.add((RatePhoneInfoItem) currentRateList.get(j));
                    }
                } else if (resultList.contains(currentRateList.get(j))) {
                    ((RatePhoneInfoItem) resultList.get(j)).mCallRate_s = ((RatePhoneInfoItem) targetRateList.get(t)).mCallRate;
                    // Stops at the first target of the same call type, so when several level-1001
                    // items share a type only the first one's rate is used.
                    break;
                } else {
                    ((RatePhoneInfoItem) currentRateList.get(j)).mCallRate_s = ((RatePhoneInfoItem) targetRateList.get(t)).mCallRate;
                    resultList.add((RatePhoneInfoItem) currentRateList.get(j));
                    break;
                }
            }
        }

        return resultList;
    }

    /**
     * The key uses the pgId stored in the rate itself. For example, number 5551234 with pgId 3
     * gives key 5551234.3, which is the same key getCallNumRate builds from its two arguments.
     */
    public void addCallNumRate(String callNumber, CallRateInfo mCallRate) {
        String key = buildCallNumKey(callNumber, mCallRate.getPgId());
        this.callNumRates.put(key, mCallRate);
        TZLog.d("DTRateDB", "addCallNumRate, " + key +":" + mCallRate);
    }

    /**
     * Returns at once the callback country rates that match the response's destination. It also
     * queues a write of the whole callback list to dtCallCountryCallbackRate, keyed by the
     * caller's country code.
     */
    public ArrayList addCallbackCallCountryRate(DTQueryRateInfoResponse response){
        final DTQueryRateInfoResponse finalResponse = response;
        ArrayList<RateInfo> rateInfos = new ArrayList();
        ArrayList<RateCountryInfoItem> callCountryRates = response.mCountryCallbackRateList;
        RateInfo rateInfo = null;
        // The from-country comes from the caller number when one is set; otherwise it is the
        // device's system country code turned into text. It is used only as the key for the stored
        // rows and in the log.
        final String callbackNumber = CallActionHelper.getCallerNumber();
        String fromCountryCodeCallBack = "";
        if(callbackNumber == null || "".equals(callbackNumber) ){
            fromCountryCodeCallBack = String.valueOf(DTSystemContext.getCountryCode());
        }else{
            fromCountryCodeCallBack = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
        }
        TZLog.d("DTRateDB","addCallbackCallCountryRate callbackNumber = "+callbackNumber+" fromCountryCode = "+fromCountryCodeCallBack+" pgId = "+response.mPGId);
        if (callCountryRates != null && callCountryRates.size() > 0) {
            for (RateCountryInfoItem countryRate : ((ArrayList<RateCountryInfoItem>) callCountryRates)) {
                rateInfo = new RateInfo();
                rateInfo.setCarrier(countryRate.mCarrier);
                rateInfo.setConnectFee(countryRate.mConnectFee);
                rateInfo.setRate(countryRate.mRate);
                rateInfo.setPhoneType(countryRate.mPhoneType);
                rateInfo.setRateSource(countryRate.mIsoCountryCode);
                rateInfo.setRateLevelId(countryRate.mRateLevelId);
                // An item is returned only when its numeric country code equals mToCCode and its
                // ISO code equals mToISOCC ignoring case; commons-lang treats two nulls as equal.
                // Items for other countries are dropped from the returned list but are still
                // written to the table by the queued task.
                if (finalResponse.mToCCode == countryRate.mCountryCode && org.apache.commons.lang.StringUtils.equalsIgnoreCase(finalResponse.mToISOCC, countryRate.mIsoCountryCode)) {
                    rateInfos.add(rateInfo);
                }
            }
        }else{
            TZLog.e("DTRateDB", "addCallbackCallCountryRate callback coutry rate size is 0");
        }
        final String fromCountryCode = fromCountryCodeCallBack;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                insertCountryCallbackRatesTask(CallRateDbHelper.this, finalResponse, fromCountryCode);
            }
        };
        // The table write happens later on DTBackgroundThread, and the returned list does not
        // depend on it.
        DTBackgroundThread.getInstance().post(task);
        return rateInfos ;

    }

    /**
     * Callback rates go into callNumRates, the same map as direct rates. The key has three
     * dot-separated parts, e.g. 5550001.5551234.3, where a direct key has two.
     */
    public void addCallbackNumRate(String callbackNumber,String callNumber, CallRateInfo mCallRate) {
        String key = buildCallbackNumKey(callbackNumber,callNumber, mCallRate.getPgId());
        callNumRates.put(key, mCallRate);
    }

    /**
     * Unlike the call country methods, every SMS item is returned and none is filtered by
     * destination. Each becomes a CarrierRate with the SMS rate as its rate and the MMS rate as
     * its secondary rate.
     */
    public ArrayList addSmsCountryRate(DTQueryRateInfoResponse response ){
        ArrayList<RateSMSCountryInfoItem> callCountryRates = response.mCountrySMSRateList;
        ArrayList<CarrierRate> rateInfos = new ArrayList();
        if (callCountryRates != null && callCountryRates.size() > 0) {
            CarrierRate rateInfo = null;
            for (RateSMSCountryInfoItem countryRate : ((ArrayList<RateSMSCountryInfoItem>) callCountryRates)) {
                TZLog.d("DTRateDB", "addSmsCountryRate rate = " + countryRate.toString());
                rateInfo = new CarrierRate();
                rateInfo.setCarrier(countryRate.mCarrier);
                rateInfo.setRate(countryRate.mSmsRate);
                rateInfo.setRateSecondary(countryRate.mMmsRate);
                rateInfos.add(rateInfo);
            }
        }else{
            TZLog.e("DTRateDB", "addSmsCountryRate sms rate size is 0");
        }
        final DTQueryRateInfoResponse finalResponse = response;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                insertSmsCountryRatesTask(CallRateDbHelper.this,finalResponse);
            }
        };
        // The whole response is handed to insertSmsCountryRates on the background thread, which
        // replaces the stored rows for its sender and destination codes.
        DTBackgroundThread.getInstance().post(task);
        return rateInfos ;
    }

    /**
     * Cache only; no table row is written here. The key is "from.to", e.g. 5550001.5551234.
     */
    public void addSmsRate(String privatePhoneNumber, String targetPhoneNumber, CallRateInfo rateInfo) {
        String key = buildSmsKey(privatePhoneNumber, targetPhoneNumber);
        smsRates.put(key, rateInfo);
    }

    /**
     * Deletes every row of the four call tables in one transaction, so all of them are emptied or,
     * if a delete throws, none are. The tables themselves stay, and false is returned in the
     * failure case.
     */
    public final boolean clearCallRateDbData() {
        TZLog.i("DTRateDB", "clearCallRateDBData");
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        boolean bSuccess = true;
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete("dtCallCountryRate", null, null);
            sqLiteDatabase.delete("dtCallNumRate", null, null);
            sqLiteDatabase.delete("dtCallNumCallbackRate", null, null);
            sqLiteDatabase.delete("dtCallCountryCallbackRate", null, null);
            sqLiteDatabase.setTransactionSuccessful();
        }catch(Exception e){
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("DTRateDB", "clearCallRateDBData e = " + desc);
            bSuccess = false;
            Preconditions.checkState("clearCallRateDBData exception " + desc, false);
        }finally {
            // endTransaction commits only when setTransactionSuccessful was reached; after an
            // exception it rolls back every delete above.
            sqLiteDatabase.endTransaction();
        }
        return bSuccess;
    }

    /**
     * Empties callNumRates on the calling thread, which drops both direct and callback entries,
     * and leaves smsRates alone. On the background thread it clears the call tables and then
     * stores the given version; the version is saved whatever runClearCallRateDb returned.
     */
    public void clearCallRateCache(final int version) {
        TZLog.i("DTRateDB", "clearCallRateData version " + version);
        this.callNumRates.clear();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runClearCallRateDb(CallRateDbHelper.this);
                CallRateConfig.getInstance().setCallRateVersion(version);
                CallRateConfig.getInstance().save();
            }
        };
        DTBackgroundThread.getInstance().post(task);
    }

    /**
     * Same transaction pattern as clearCallRateDbData, applied only to the two SMS tables.
     */
    public final boolean clearSmsRateDbData(){
        TZLog.i("DTRateDB","clearSmsRateDBData");
        SQLiteDatabase database = getWritableDatabase();
        boolean bSuccess = true;
        try{
            database.beginTransaction();
            database.delete("dtSmsNumRate", null, null);
            database.delete("dtSmsCountryRate", null, null);
            database.setTransactionSuccessful();
        }catch (Exception e){
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("DTRateDB", "clearSmsRateDBData e = " + desc);
            bSuccess = false;
            Preconditions.checkState("clearSmsRateDBData exception " + desc, false);
        }finally {
            database.endTransaction();
        }
        return  bSuccess;
    }

    /**
     * The version is stored only when the table clear reports success. After a failed clear,
     * CallRateConfig keeps its previous SMS rate version while the cache is already empty.
     */
    public void clearSmsRateCache(final int version) {
        TZLog.i("DTRateDB", "clearSmsRateData version " + version);
        smsRates.clear();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(runClearSmsRateDb(CallRateDbHelper.this)){
                    CallRateConfig.getInstance().setSmsRateVersion(version);
                    CallRateConfig.getInstance().save();
                }
            }
        };
        DTBackgroundThread.getInstance().post(task);
    }

    // Updates the matching rows if any exist, otherwise inserts a new row
    public final int upsertRows(ContentValues cValues,String tableName,String selection,String[] args){
        try {
            String sql = null;
            // A null selection counts the whole table. update with a null where clause then
            // changes every row, so a null selection updates all rows whenever the table has any.
            if (selection == null) {
                sql = "select count(*) from " + tableName;
            } else {
                sql = "select count(*) from " + tableName + " where " + selection;
            }
            int rows = 0;
            SQLiteDatabase database = getWritableDatabase();
            // args fill the ? placeholders in selection, and the same array is passed again to the
            // update below.
            Cursor cursor = database.rawQuery(sql,args);
            if (cursor != null) {
                if(cursor.moveToFirst()){
                    rows = cursor.getInt(0);
                }
                cursor.close();
            }
            // When several rows match, all of them receive the same values; nothing is inserted.
            if(rows > 0){
                database.update(tableName, cValues, selection, args);
            }else{
                database.insert(tableName,null, cValues);
            }
            // Returns the count taken before the write: 1 after updating one row, 2 after updating
            // two, and 0 after an insert.
            return rows;
        }catch (Exception e){
            // Any exception, whether from opening the database, the count or the write, is
            // swallowed and reported as 0, the same value an insert returns.
            return 0;
        }
    }


    /**
     * Creates six tables, each with an autoincrement _id and spare text columns named reserved.
     * The insert code stores extra fields in them. In the call number tables and both call country
     * tables, reserved1 holds the rate level id. In dtCallNumRate, reserved2 holds the secondary
     * rate and reserved3 a BOOL private-number flag. In both SMS tables, reserved1 holds the MMS
     * rate as text. Because these columns are text, the loaders parse them back with NumberUtils
     * or Float.valueOf.
     */
    public final void createTables() {
        TZLog.d("DTRateDB", "Creating tables for DTRateInfoDB");
        SQLiteDatabase db = getWritableDatabase();
        // Direct call country rates, looked up by destination country code, ISO code and pgId;
        // filled by insertCountryRates.
        db.execSQL("create table if not exists dtCallCountryRate " +
                "(_id integer primary key autoincrement not null," +
                "toCountryCode integer default 0," +
                "toCountryISOCC text," +
                "phoneType integer default 0," +
                "carrier text," +
                "connectFee float," +
                "rate float," +
                "pgId integer default 0," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text," +
                "reserved9 text)");
        // Same shape plus fromCountryCode, for callback calls; filled by
        // insertCountryCallbackRates.
        db.execSQL("create table if not exists dtCallCountryCallbackRate " +
                "(_id integer primary key autoincrement not null," +
                "fromCountryCode integer default 0," +
                "toCountryCode integer default 0," +
                "toCountryISOCC text," +
                "phoneType integer default 0," +
                "carrier text," +
                "connectFee float," +
                "rate float," +
                "pgId integer default 0," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text)");

        // SMS country rates, looked up by sender ISO code, destination ISO code and destination
        // country code. This table has no pgId column.
        db.execSQL("create table if not exists dtSmsCountryRate " +
                "(_id integer primary key autoincrement not null," +
                "fromIsoCC text," +
                "toCC integer default 0," +
                "toIsoCC text," +
                "carrier text," +
                "rate float," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text)");

        // Per-pair SMS rates; fromNumber is the sender number chosen in saveSmsNumRates, including
        // its fixed fallback.
        db.execSQL("create table if not exists dtSmsNumRate " +
                "(_id integer primary key autoincrement not null," +
                "fromNumber text," +
                "toNumber text," +
                "rate float," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text)");


        // Per-number rates for call type 2. upsertRows keeps one row per toNumber and PGId pair
        // unless duplicates already exist.
        db.execSQL("create table if not exists dtCallNumRate " +
                "(_id integer primary key autoincrement not null," +
                "toNumber text," +
                "callType integer default 0," +
                "PGId integer default 0," +
                "rate float," +
                "connectFee float," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text)");

        // Per-number rates for call type 5. insertCallRateNumToDB sets fromNumber and, when
        // non-empty, callbackNumber from the same response field.
        db.execSQL("create table if not exists dtCallNumCallbackRate " +
                "(_id integer primary key autoincrement not null," +
                "fromNumber text," +
                "toNumber text," +
                "callType integer default 0," +
                "PGId integer default 0," +
                "rate float," +
                "connectFee float," +
                "callbackNumber text," +
                "reserved1 text," +
                "reserved2 text," +
                "reserved3 text," +
                "reserved4 text," +
                "reserved5 text," +
                "reserved6 text," +
                "reserved7 text," +
                "reserved8 text)");

    }

    /**
     * Drops the cache entry at once and the table rows later. Straight after this call getSmsRate
     * returns null, but loadSmsNumRate can still find the row until the queued task has run.
     */
    public void deleteSmsRateOfPhoneNumber(final String fromPhoneNumber, final String toPhoneNumber) {
        removeSmsRate(fromPhoneNumber, toPhoneNumber);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                deleteSmsRateFromDb(CallRateDbHelper.this, fromPhoneNumber, toPhoneNumber);
            }
        };
        DTBackgroundThread.getInstance().post(task);
    }

    /**
     * Deletes every row for the exact from/to pair; the count logged is 0 when nothing matched.
     */
    public final void deleteSmsRateRows(String fromPhoneNumber, String toPhoneNumber){
        SQLiteDatabase database = getWritableDatabase();
        int numberOfRow = database.delete("dtSmsNumRate", "fromNumber = ? and toNumber = ?",
                new String[]{fromPhoneNumber, toPhoneNumber});
        TZLog.i("DTRateDB", "deleteSmsRateOfPhoneNumberFromDB fromPhoneNumber = " + fromPhoneNumber + " toPhoneNumber = " + toPhoneNumber + " numberOfRow = " + numberOfRow);
    }

    /**
     * Reads only the cache and returns null on a miss. loadCallNumRate is the table-backed
     * counterpart and fills this same entry when it finds a row.
     */
    public CallRateInfo getCallNumRate(String callNumber, int pgId) {
        String key = buildCallNumKey(callNumber, pgId);
        CallRateInfo mCallRate = (CallRateInfo)this.callNumRates.get(key);
        TZLog.d("DTRateDB", "getCallNumRate, " + key + ":" + mCallRate);
        return mCallRate;
    }

    /**
     * Example: callback 5550001, number 5551234, pgId 3 give 5550001.5551234.3; a null part
     * becomes the text null.
     */
    public final String buildCallbackNumKey(String callbackNumber, String phoneNumber, int pgId) {
        return callbackNumber + "." + phoneNumber + "." + pgId;
    }

    /**
     * Looks in callNumRates, where addCallbackNumRate and loadCallbackNumRate put callback
     * entries.
     */
    public CallRateInfo getCallbackNumRate(String callbackNumber,String callNumber, int pgId) {
        String key = buildCallbackNumKey(callbackNumber,callNumber, pgId);
        CallRateInfo mCallRate = (CallRateInfo)this.callNumRates.get(key);
        TZLog.d("DTRateDB", "getCallbackNumRate, " + key + ":" + mCallRate);
        return mCallRate;
    }

    /**
     * A char appended to a String gives text, so 5551234 with pgId 3 becomes 5551234.3 and a null
     * number becomes null.3.
     */
    public final String buildCallNumKey(String callNumber, int pgId) {
        return callNumber + '.' + pgId;
    }

    /**
     * Cache lookup only; null when the pair was never added or loaded, or was removed or cleared
     * since.
     */
    public CallRateInfo getSmsRate(String privatePhoneNumber, String toPhoneNumber) {
        String key = buildSmsKey(privatePhoneNumber, toPhoneNumber);
        CallRateInfo mCallRate = (CallRateInfo)this.smsRates.get(key);
        TZLog.d("DTRateDB", "getSmsRate, " + key + ":" + mCallRate);
        return mCallRate;
    }

    public final String buildSmsKey(String fromNumber,String toNumber) {
        return  fromNumber+"."+toNumber;
    }


    /**
     * Each filtered item becomes a CallRateInfo. Items of call type 2 go to dtCallNumRate and to
     * the cache under the direct key. Items of type 5 go to dtCallNumCallbackRate and to the cache
     * under the callback key. Any other call type is built but neither stored nor cached.
     */
    public void insertCallRateNumToDB(final DTQueryRateInfoResponse response){
        ArrayList<RatePhoneInfoItem> numberRates = response.mNumberRateList;
        // These starting values are overwritten for every item; they only matter for the log line
        // if the list is empty.
        int callType = -1;
        int pgId = -1;
        int rateLevelId = 0;
        if(numberRates != null && numberRates.size() > 0) {
            // Filtering drops level-1001 items and copies their rate into mCallRate_s of same-type
            // items, which is why setRateS below can carry a value.
            ArrayList<RatePhoneInfoItem> rateNumberInfoItems = filterPhoneRateItems(numberRates);
            for (RatePhoneInfoItem rateNumberInfoItem : ((ArrayList<RatePhoneInfoItem>) rateNumberInfoItems)) {
                callType = rateNumberInfoItem.mCallType;
                pgId = rateNumberInfoItem.mPgID;
                final String phoneNumber = rateNumberInfoItem.mPhoneNumber;
                rateLevelId = rateNumberInfoItem.mRateLevelId;
                TZLog.d("DTRateDB", "insertCallRateNumToDB callType = " + callType + " pgId = " + pgId + " phoneNumber " + phoneNumber + "  rateLevelId =" + rateLevelId);
                CallRateInfo mCallRateInfo = new CallRateInfo();
                mCallRateInfo.setRate(rateNumberInfoItem.mCallRate);
                mCallRateInfo.setConnectFee(rateNumberInfoItem.mConnectFee);
                mCallRateInfo.setPgId(pgId);
                mCallRateInfo.setCountryCode(rateNumberInfoItem.mCountryCode);
                mCallRateInfo.setRateLevelId(rateLevelId);
                mCallRateInfo.setRateS(rateNumberInfoItem.mCallRate_s);
                mCallRateInfo.setPrivateNumber(rateNumberInfoItem.mIsPrivateNumber);
                if(callType == 2){
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("toNumber", phoneNumber);
                    contentValues.put("PGId", pgId);
                    contentValues.put("rate",rateNumberInfoItem.mCallRate);
                    contentValues.put("connectFee", rateNumberInfoItem.mConnectFee);
                    contentValues.put("callType", callType);
                    contentValues.put("reserved1", rateLevelId);
                    contentValues.put("reserved2", rateNumberInfoItem.mCallRate_s);
                    // The flag is stored as a BOOL constant in a text column; loadCallNumRate
                    // parses it and compares it with BOOL.TRUE.
                    contentValues.put("reserved3", rateNumberInfoItem.mIsPrivateNumber?BOOL.TRUE:BOOL.FALSE);
                    final String selection = "toNumber=? and PGId=?";
                    // The "" + prefix turns a null number into the text null instead of a null
                    // bind argument.
                    final String[] selectionArgs = new String[]{"" + phoneNumber, "" + pgId};
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            upsertRecord(CallRateDbHelper.this,contentValues, "dtCallNumRate",selection, selectionArgs);
                        }
                    };

                    // The row write is queued while the cache is updated on the next line, so
                    // getCallNumRate sees the new rate before the row exists.
                    DTBackgroundThread.getInstance().post(runnable);
                    addCallNumRate(phoneNumber, mCallRateInfo);
                }else if(callType == 5){
                    final ContentValues contentValues = new ContentValues();
                    Preconditions.checkNotNull(" callback phone number should not be null", response.mCallbackPhoneNumber);
                    // The callback phone number is the sender side of the stored row and the first
                    // part of the cache key.
                    final String callbackNumber = response.mCallbackPhoneNumber;
                    contentValues.put("fromNumber", callbackNumber);
                    contentValues.put("toNumber", phoneNumber);
                    contentValues.put("PGId", pgId);
                    contentValues.put("rate",rateNumberInfoItem.mCallRate);
                    contentValues.put("connectFee", rateNumberInfoItem.mConnectFee);
                    contentValues.put("callType", callType);
                    // Only reserved1 is set for callback rows. The secondary rate and
                    // private-number flag are not written here, though the CallRateInfo cached
                    // below carries both.
                    contentValues.put("reserved1", rateLevelId);

                    String callbackNumberCond = "";
                    String selection = "fromNumber=? and toNumber=? and callType=? and PGId=?";
                    String[] selectionArgs = new String[]{"" + callbackNumber, "" + phoneNumber, "" + callType, "" + pgId};
                    callbackNumberCond = response.mCallbackPhoneNumber;
                    // The callbackNumber column and its condition are added only for a non-empty
                    // number. Both conditions then test the same value, once through fromNumber
                    // and once through callbackNumber.
                    if(callbackNumberCond != null && callbackNumberCond.length() > 0){
                        contentValues.put("callbackNumber", callbackNumberCond);
                        selection += " and callbackNumber=?";
                        selectionArgs = new String[]{"" + callbackNumber, "" + phoneNumber, "" + callType, "" + pgId, callbackNumberCond};
                    }

                    // Final copies are needed because the anonymous Runnable can only capture
                    // effectively final locals, and selection and selectionArgs may be reassigned
                    // above.
                    final String selectionCond = selection;
                    final String[] selectionCondArgs = selectionArgs;

                    final Runnable runnable = new Runnable() {
                        public void run() {
                            upsertRecord(CallRateDbHelper.this,contentValues, "dtCallNumCallbackRate",selectionCond, selectionCondArgs);
                        }
                    };

                    DTBackgroundThread.getInstance().post(runnable);
                    Preconditions.checkNotNull(" callback number should not be null", response.mCallbackPhoneNumber);
                    addCallbackNumRate(response.mCallbackPhoneNumber,phoneNumber,mCallRateInfo);
                }
            }
        }

    }



    /**
     * Replaces the stored callback rates for one from-country, destination ISO code and pgId. The
     * delete and the inserts share a transaction, so an exception partway through rolls back to
     * the old rows.
     */
    public final void insertCountryCallbackRates(DTQueryRateInfoResponse response, String fromCountryCode){
        SQLiteDatabase  database = getWritableDatabase();
        try {
            database.beginTransaction();
            int numberOfRow = database.delete("dtCallCountryCallbackRate", "fromCountryCode = ? and toCountryISOCC = ? and pgId = ?",
                    new String[]{"" + fromCountryCode, response.mToISOCC, response.mPGId + ""});
            TZLog.d("DTRateDB", "insertCountryRateCallbackToDB pgId = " + response.mPGId + " delete rows = " + numberOfRow);
            ArrayList<RateCountryInfoItem> countryCallbackRateList = response.mCountryCallbackRateList;
            if (countryCallbackRateList != null && countryCallbackRateList.size() > 0) {
                for (RateCountryInfoItem rateCountryInfoItem : ((ArrayList<RateCountryInfoItem>) countryCallbackRateList)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("phoneType", rateCountryInfoItem.mPhoneType);
                    contentValues.put("carrier", rateCountryInfoItem.mCarrier);
                    contentValues.put("connectFee", rateCountryInfoItem.mConnectFee);
                    contentValues.put("rate", rateCountryInfoItem.mRate);
                    contentValues.put("pgId", response.mPGId);
                    contentValues.put("fromCountryCode", fromCountryCode);
                    contentValues.put("toCountryCode", rateCountryInfoItem.mCountryCode);
                    // The ISO code comes from the response, not the item, so every inserted row
                    // carries the code the delete above uses and a later call replaces it.
                    // toCountryCode still comes from each item.
                    contentValues.put("toCountryISOCC", response.mToISOCC);
                    // The rate level id goes into a text column; the loaders turn it back into a
                    // number with NumberUtils.parseInt.
                    contentValues.put("reserved1", rateCountryInfoItem.mRateLevelId);
                    database.insert("dtCallCountryCallbackRate", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState("insertCountryRateCallbackToDB exception " + desc, false);
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Same delete-then-insert pattern for direct call country rates, keyed on the response's ISO
     * code and pgId. Here each row's toCountryISOCC comes from its own item. An exception is only
     * logged before the rollback.
     */
    public final void insertCountryRates(DTQueryRateInfoResponse response){
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            int deleteRows = database.delete("dtCallCountryRate", "toCountryISOCC = ? and pgId = ?",
                    new String[]{response.mToISOCC, response.mPGId + ""});
            // The delete count is logged next to mToCCode, although the delete itself is keyed on
            // the ISO code and pgId.
            TZLog.i("DTRateDB", "insertCountryRateToDB delete country rate of number " + response.mToCCode + " numberOfRow = " + deleteRows);
            ArrayList<RateCountryInfoItem> countryRateList = response.mCountryRateList;
            if (countryRateList != null && countryRateList.size() > 0) {
                TZLog.i("DTRateDB", "insertCountryRateToDB size = " + countryRateList.size());
                for (RateCountryInfoItem rateCountryInfoItem : ((ArrayList<RateCountryInfoItem>) countryRateList)) {
                    TZLog.d("DTRateDB", "insertCountryRateToDB country rate = " + rateCountryInfoItem.toString());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("phoneType", rateCountryInfoItem.mPhoneType);
                    contentValues.put("carrier", rateCountryInfoItem.mCarrier);
                    contentValues.put("connectFee", rateCountryInfoItem.mConnectFee);
                    contentValues.put("rate", rateCountryInfoItem.mRate);
                    contentValues.put("pgId", response.mPGId);
                    contentValues.put("toCountryCode", rateCountryInfoItem.mCountryCode);
                    contentValues.put("toCountryISOCC", rateCountryInfoItem.mIsoCountryCode);
                    contentValues.put("reserved1", rateCountryInfoItem.mRateLevelId);
                    database.insert("dtCallCountryRate", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            TZLog.e("DTRateDB", "insertCountryRateToDB exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }finally {
            database.endTransaction();
        }

    }



    /**
     * Replaces the SMS country rows for one sender ISO code, destination ISO code and destination
     * country code inside one transaction. The null checks on the two ISO codes run after the
     * delete, so a failure there also rolls the delete back.
     */
    public final void insertSmsCountryRates(DTQueryRateInfoResponse response){
        SQLiteDatabase database = getWritableDatabase();
        try{
            database.beginTransaction();
            int numberOfRow = database.delete("dtSmsCountryRate","fromIsoCC = ? and toIsoCC = ? and toCC = ?",
                    new String[]{response.mSmsFromISOCC, response.mToISOCC, response.mToCCode + ""});
            TZLog.i("DTRateDB", "insertSmsCountryRateToDB fromIsoCC = " + response.mSmsFromISOCC + " toIsoCC = " + response.mToISOCC + " deleteRow = " + numberOfRow);
            Preconditions.checkNotNull(" fromIsoCC should not be null", response.mSmsFromISOCC);
            Preconditions.checkNotNull(" toIsoCC shoudl not be null", response.mToISOCC);
            ArrayList<RateSMSCountryInfoItem> smsCountryInfoItems = response.mCountrySMSRateList;
            if(smsCountryInfoItems != null && smsCountryInfoItems.size() > 0){
                for(RateSMSCountryInfoItem smsCountryInfoItem:((ArrayList<RateSMSCountryInfoItem>)smsCountryInfoItems)){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fromIsoCC", response.mSmsFromISOCC);
                    contentValues.put("toIsoCC", response.mToISOCC);
                    contentValues.put("toCC",response.mToCCode);
                    String carrier = smsCountryInfoItem.mCarrier;
                    // A null or empty carrier leaves the column unset, so it reads back as null in
                    // loadSmsCountryRates.
                    if(carrier != null && carrier.length() > 0 ){
                        contentValues.put("carrier",smsCountryInfoItem.mCarrier);
                    }
                    contentValues.put("rate",smsCountryInfoItem.mSmsRate);
                    // The MMS rate is stored as text through Float.toString, e.g. 0.05 becomes
                    // "0.05". loadSmsCountryRates turns it back with Float.valueOf.
                    contentValues.put("reserved1", Float.toString(smsCountryInfoItem.mMmsRate));
                    database.insert("dtSmsCountryRate", null, contentValues);
                }
            }else{
                TZLog.e("DTRateDB","insertSmsCountryRateToDB smsCountryRate size is 0");
            }
            database.setTransactionSuccessful();
        }catch(Exception e){
            String msg = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("DTRateDB","insertSmsCountryRateToDB desc = "+msg);
            Preconditions.checkState("insertSmsCountryRateToDB e " + msg, false);
        }finally{
            database.endTransaction();
        }
    }


    /**
     * For each number in the response, queues an upsert of dtSmsNumRate keyed by sender and target
     * number, and caches a CallRateInfo under the same pair right away.
     */
    public void saveSmsNumRates(DTQueryRateInfoResponse response){
        ArrayList<RatePhoneInfoItem> mNumberRateList =  response.mNumberRateList;
        if(mNumberRateList != null && mNumberRateList.size() > 0){
            for(RatePhoneInfoItem rateNumberInfo:mNumberRateList) {
                final ContentValues contentValues = new ContentValues();
                // The private number item belongs to the response, so every target number in the
                // loop gets the same sender.
                RateInfoPrivatePhoneNumber privateNumberItem = response.mPrivateNumberItem;
                String privatePhoneNumber = null;
                if(privateNumberItem!=null){
                    privatePhoneNumber = privateNumberItem.mPrivateNumber;
                    // A private number item with country code 0, area code 0 and no package
                    // service id is treated as having no sender number, which sends it to the
                    // fallback below.
                    if(privateNumberItem.mCountryCode == 0 && privateNumberItem.mAreaCode == 0){
                        String packageServiceId = privateNumberItem.mPackageServiceId;
                        if(packageServiceId == null || "".equals(packageServiceId)){
                            privatePhoneNumber = null;
                            TZLog.i("DTRateDB","insertSmsPhoneRateToDB from hop number sms rate changed");
                        }
                    }
                }
                if(privatePhoneNumber == null || "".equals(privatePhoneNumber) ){
                    // A fixed default sender number for when none is known. getSmsRate and
                    // loadSmsNumRate must be given this same text to find these entries.
                    privatePhoneNumber = "140800000000";
                }
                contentValues.put("fromNumber", privatePhoneNumber);
                final String toNumber = rateNumberInfo.mPhoneNumber;
                contentValues.put("toNumber",toNumber);
                contentValues.put("rate",rateNumberInfo.mSmsRate);
                contentValues.put("reserved1", Float.toString(rateNumberInfo.mMmsRate));
                final String selection = "fromNumber=? and toNumber=?";
                // The "" + prefix turns a null target number into the text null rather than a null
                // bind argument.
                final String[] selectionArgs = new String[]{privatePhoneNumber, "" + toNumber};
                Runnable runnable = new Runnable() {
                    public void run() {
                        CallRateDbHelper.upsertRecord(CallRateDbHelper.this,contentValues, "dtSmsNumRate", selection, selectionArgs);
                    }
                };
                DTBackgroundThread.getInstance().post(runnable);
                CallRateInfo callRateInfo = new CallRateInfo();
                callRateInfo.setRate(rateNumberInfo.mCallRate);
                callRateInfo.setConnectFee(rateNumberInfo.mConnectFee);
                callRateInfo.setPgId(rateNumberInfo.mPgID);
                callRateInfo.setCountryCode(rateNumberInfo.mCountryCode);
                callRateInfo.setSmsRate(rateNumberInfo.mSmsRate);
                // The discount rate holds the MMS rate, matching loadSmsNumRate, which reads
                // reserved1 back into the discount rate.
                callRateInfo.setDiscountRate(rateNumberInfo.mMmsRate);
                TZLog.d("DTRateDB","insertSmsPhoneRateToDB fromNumber = "+privatePhoneNumber+" targetNumber = "+rateNumberInfo.mPhoneNumber+" smsRate = "+callRateInfo.getSmsRate());
                addSmsRate(privatePhoneNumber,rateNumberInfo.mPhoneNumber, callRateInfo);
            }
        }
    }


    /**
     * Reads all rows for one destination and pgId and caches nothing; the list is empty when no
     * rows match. Arguments are bound as text, and SQLite applies the integer column's affinity to
     * them, so the text 44 matches a stored 44.
     */
    public ArrayList loadCallCountryRates(String toCC,String toIsoCC,String pgId){
        TZLog.d("DTRateDB","loadCallCountryRate toCC = "+toCC+" toIsoCC = "+toIsoCC+" pgId = "+pgId);
        ArrayList<RateInfo> rateInfos = new ArrayList();
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtCallCountryRate", null, "toCountryCode = ? and toCountryISOCC = ? and pgId = ?", new String[] { toCC, toIsoCC, pgId + "" }, null, null, null);
        RateInfo rateInfo = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rateInfo = new RateInfo();
                rateInfo.setCountryCode(cursor.getInt(cursor.getColumnIndex("toCountryCode")));
                rateInfo.setPhoneType(cursor.getInt(cursor.getColumnIndex("phoneType")));
                rateInfo.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
                rateInfo.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                rateInfo.setConnectFee(cursor.getFloat(cursor.getColumnIndex("connectFee")));
                // reserved1 is text, so the rate level id is parsed back from it.
                rateInfo.setRateLevelId(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved1"))));
                TZLog.d("DTRateDB", "loadCallCountryRate countryRate ");
                rateInfos.add(rateInfo);
            }
            cursor.close();
        }
        return rateInfos;
    }


    /**
     * Same as loadCallCountryRates with the from-country added to the condition; the rows come
     * from insertCountryCallbackRates and nothing is cached.
     */
    public ArrayList loadCallbackCallCountryRates(String fromCC,String toCC,String toIsoCC,int pgId){
        TZLog.d("DTRateDB","begin loadCallbackCallCountryRate "+" fromCC = "+fromCC+" toCC = "+toCC+" toIsoCC = "+toIsoCC+" pgId = "+pgId);
        ArrayList<RateInfo> rateInfos = new ArrayList();
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtCallCountryCallbackRate", null, "fromCountryCode = ? and toCountryCode = ? and toCountryISOCC = ? and pgId = ?", new String[] { fromCC,toCC,toIsoCC, pgId + "" }, null, null, null);
        RateInfo rateInfo = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rateInfo = new RateInfo();
                rateInfo.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
                rateInfo.setConnectFee(cursor.getFloat(cursor.getColumnIndex("connectFee")));
                rateInfo.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                rateInfo.setPhoneType(cursor.getInt(cursor.getColumnIndex("phoneType")));
                rateInfo.setCountryCode(cursor.getInt(cursor.getColumnIndex("toCountryCode")));
                rateInfo.setRateLevelId(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved1"))));
                TZLog.d("DTRateDB", "loadCallbackCallCountryRate countryRate "+rateInfo+" fromCC = "+fromCC+" toCC = "+toCC+" toIsoCC = "+toIsoCC);
                rateInfos.add(rateInfo);
            }
            cursor.close();
        }
        return rateInfos;
    }

    /**
     * Only the first matching row is used, and the query does not filter on callType or the
     * callbackNumber column. On a hit the rate is also cached under the callback key; with no row,
     * null is returned and the cache is untouched.
     */
    public CallRateInfo loadCallbackNumRate(String callbackNumber,String targetNumber,int pgId){
        CallRateInfo mCallRate = null;
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtCallNumCallbackRate", null, "fromNumber = ? and toNumber = ? and PGId = ?", new String[] { callbackNumber,targetNumber, pgId + "" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mCallRate = new CallRateInfo();
                mCallRate.setPgId(cursor.getInt(cursor.getColumnIndex("PGId")));
                mCallRate.setConnectFee(cursor.getFloat(cursor.getColumnIndex("connectFee")));
                mCallRate.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                mCallRate.setRateLevelId(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved1"))));
                mCallRate.setPrivateNumber(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved3")))== BOOL.TRUE);
                addCallbackNumRate(callbackNumber,targetNumber,mCallRate);
            }
            cursor.close();
        }
        TZLog.d("DTRateDB","loadCallbackRate callbackNumber = "+callbackNumber+" targetNumber = "+targetNumber+" pgId = "+pgId+" callRate = "+mCallRate);
        return mCallRate;
    }

    /**
     * Only the first row for the number and pgId is read. The three reserved columns are parsed
     * back into the rate level id, the secondary rate and the private-number flag, and a hit is
     * cached under the direct key so getCallNumRate finds it next time.
     */
    public CallRateInfo loadCallNumRate(String toNumber, int pgId) {
        CallRateInfo mCallRate = null;
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtCallNumRate", null, "toNumber = ? and PGId = ?", new String[]{toNumber, pgId + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mCallRate = new CallRateInfo();
                mCallRate.setPgId(cursor.getInt(cursor.getColumnIndex("PGId")));
                mCallRate.setConnectFee(cursor.getFloat(cursor.getColumnIndex("connectFee")));
                mCallRate.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                mCallRate.setRateLevelId(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved1"))));
                mCallRate.setRateS(NumberUtils.parseFloat(cursor.getString(cursor.getColumnIndex("reserved2"))));
                mCallRate.setPrivateNumber(NumberUtils.parseInt(cursor.getString(cursor.getColumnIndex("reserved3"))) == BOOL.TRUE);
                addCallNumRate(toNumber, mCallRate);
            }
            cursor.close();
        }
        TZLog.d("DTRateDB", "loadInternetCallRate targetNumber = " + toNumber + " pgId = " + pgId + " rate = " + mCallRate);
        return mCallRate;
    }

    /**
     * Reads all rows for the three codes and caches nothing. An empty or null reserved1 gives a
     * secondary rate of 0.0; otherwise the text is parsed with Float.valueOf.
     */
    public ArrayList loadSmsCountryRates(String fromIsoCC,int toCC,String toIsoCC){
        ArrayList<CarrierRate> rateInfos = new ArrayList();
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtSmsCountryRate", null, "fromIsoCC = ? and toIsoCC = ? and toCC = ?", new String[] { fromIsoCC, toIsoCC, toCC + "" }, null, null, null);
        if (cursor != null) {
            CarrierRate rateInfo = null;
            while (cursor.moveToNext()) {
                rateInfo = new CarrierRate();
                rateInfo.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                String secondaryRate = cursor.getString(cursor.getColumnIndex("reserved1"));
                rateInfo.setRateSecondary(TextUtils.isEmpty(secondaryRate)? 0.0F: Float.valueOf(secondaryRate).floatValue());
                rateInfo.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
                rateInfos.add(rateInfo);
            }
            cursor.close();
        }
        return rateInfos;
    }

    /**
     * The row's rate becomes the SMS rate and reserved1 the discount rate, mirroring
     * saveSmsNumRates; call rate, connect fee and pgId are not set. A hit is cached under the
     * from/to key.
     */
    public CallRateInfo loadSmsNumRate(String fromNumber,String to){
        CallRateInfo mCallRate = null;
        SQLiteDatabase cSQLiteDatabase = getWritableDatabase();
        Cursor cursor = cSQLiteDatabase.query("dtSmsNumRate", null, "fromNumber = ? and toNumber = ?", new String[] { fromNumber, to}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mCallRate = new CallRateInfo();
                mCallRate.setSmsRate(cursor.getFloat(cursor.getColumnIndex("rate")));
                String discountRate = cursor.getString(cursor.getColumnIndex("reserved1"));
                mCallRate.setDiscountRate(TextUtils.isEmpty(discountRate) ? 0.0F: Float.valueOf(discountRate).floatValue());
                addSmsRate(fromNumber, to, mCallRate);
            }
            cursor.close();
        }
        TZLog.d("DTRateDB", "loadSmsRate privatePhoneNumber = " + fromNumber + " toPhoneNumber = " + to + " rate = " + mCallRate);
        return mCallRate;
    }

    /**
     * Removes only the cache entry; the table row stays unless deleteSmsRateOfPhoneNumber queues
     * its delete.
     */
    public void removeSmsRate(String privatePhoneNumber, String toPhoneNumber) {
        String key = buildSmsKey(privatePhoneNumber, toPhoneNumber);
        this.smsRates.remove(key);
    }

    /**
     * Applies the same destination filter as addCallbackCallCountryRate but with no from-country.
     * It returns the matching rates at once and queues insertCountryRates with the whole response.
     */
    public ArrayList addCallCountryRate(DTQueryRateInfoResponse response){
        final DTQueryRateInfoResponse finalResponse = response;
        ArrayList<RateInfo> rateInfos = new ArrayList();
        ArrayList<RateCountryInfoItem> callCountryRates = response.mCountryRateList;
        RateInfo rateInfo = null;
        if(callCountryRates != null && callCountryRates.size() > 0){
            for (RateCountryInfoItem countryRate:((ArrayList<RateCountryInfoItem>)callCountryRates)){
                rateInfo = new RateInfo();
                rateInfo.setCarrier(countryRate.mCarrier);
                rateInfo.setConnectFee(countryRate.mConnectFee);
                rateInfo.setRate(countryRate.mRate);
                rateInfo.setPhoneType(countryRate.mPhoneType);
                rateInfo.setRateSource(countryRate.mIsoCountryCode);
                rateInfo.setRateLevelId(countryRate.mRateLevelId);
                if(finalResponse.mToCCode == countryRate.mCountryCode && org.apache.commons.lang.StringUtils.equalsIgnoreCase(finalResponse.mToISOCC, countryRate.mIsoCountryCode)){
                    rateInfos.add(rateInfo);
                }
            }
            TZLog.d("DTRateDB", "addCallCountryRate rate size = " + rateInfos.size());
        }else{
            TZLog.e("DTRateDB", "addCallCountryRate countryCode rate size is 0");
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                insertCountryRatesTask(CallRateDbHelper.this,finalResponse);
            }
        };
        DTBackgroundThread.getInstance().post(task);
        return rateInfos ;
    }
}
