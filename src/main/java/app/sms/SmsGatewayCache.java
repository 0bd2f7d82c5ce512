/*
 * Keeps SMS gateway routes in memory, keyed by target number and private number and backed by the
 * sms_gateway_cache_ex table. A lookup reads the map first and loads the matching rows from the
 * database on a miss. A save updates the map at once and writes the row later on the main looper
 * thread. getFirstCached loads at most one row, once per instance. getGatewayIds reads the whole
 * table into a separate map and leaves the cache untouched.
 */
package app.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

public class SmsGatewayCache {

    /**
     * A raw HashMap whose values getCached casts to SmsGatewayRoute, so only routes may be put
     * into it.
     */
    public HashMap cache;
    /**
     * Set only by loadFirst and never cleared, so the one-row read happens at most once per
     * instance, even when it finds nothing.
     */
    public boolean loaded ;

    public SmsGatewayCache()
    {
        cache = new HashMap<String,SmsGatewayRoute>();
        loaded = false;
    }

    /**
     * Joins the two numbers with a hyphen, so "123" and "456" give "123-456". A null part becomes
     * the text "null".
     */
    public final String makeKey(String targetPhoneNumber,String privatePhoneNumber)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(targetPhoneNumber).append("-").append(privatePhoneNumber);
        return sb.toString();
    }

    public final void putCache(SmsGatewayRoute r)
    {
        String keyString = makeKey(r.phoneNumber,r.privatePhoneNumber);
        cache.put(keyString, r);
    }

    /**
     * The map is updated even when saveToDb skips the write. A route missing a gateway id is then
     * served from memory for the life of this cache but is never stored.
     */
    public void save(SmsGatewayRoute r)
    {
        putCache(r);
        saveToDb(r);
    }

    public final SmsGatewayRoute getCached(String key)
    {
        return (SmsGatewayRoute)cache.get(key);
    }

    /**
     * If the Preconditions checks do not stop the call, a null argument returns null. On a miss,
     * the rows for the pair are loaded into the map and the key is looked up again. A pair absent
     * from both the map and the table returns null and queries the database on every call.
     */
    public SmsGatewayRoute getGateway(String phoneNumber,String privatePhoneNumber)
    {
        Preconditions.checkNotNull(" targetNumber should not be null",phoneNumber);
        Preconditions.checkNotNull(" privatePhoneNumber should not be null",privatePhoneNumber);
        if (phoneNumber == null) {
        	return null;
        }
        
        if (privatePhoneNumber == null) {
        	return null;
        }
        
        String key = makeKey(phoneNumber,privatePhoneNumber);
        SmsGatewayRoute sr = getCached(key);
        if (sr == null)
        {
            loadFromDb(phoneNumber, privatePhoneNumber);
            sr = getCached(key);
        }

        return sr;
    }

    /**
     * Returns whichever entry the HashMap iterator yields first, or null when the map is empty.
     * Once other routes are in the map, that need not be the row loadFirst read.
     */
    public SmsGatewayRoute getFirstCached()
    {
        loadFirst();

        Iterator iter = cache.entrySet().iterator();
        SmsGatewayRoute route;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            route = (SmsGatewayRoute)entry.getValue();
            return route;
        }
        return null;
    }

    /**
     * Collects the distinct positive primary and backup ids from every stored row. It returns null
     * when the table is empty, but an empty set when rows exist and none has a positive id.
     */
    public HashSet getGatewayIds()
    {
        HashMap result = loadAll();
        if (result == null || result.size() == 0) {
            return null;
        }

        HashSet<Long> ids = new HashSet<>();
        Iterator iter = result.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            SmsGatewayRoute route = (SmsGatewayRoute)entry.getValue();
            if (route != null) {
                if (route.primaryGatewayId > 0) {
                    ids.add(route.primaryGatewayId);
                }

                if (route.backupGatewayId > 0) {
                    ids.add(route.backupGatewayId);
                }
            }
        }

        return ids;
    }

    /**
     * Builds a route from the current row. reserved2 holds the mms rate as text: null or empty
     * gives 0, and other text is parsed by Float.valueOf, which throws on non-numeric input.
     */
    public final SmsGatewayRoute readItem(Cursor cursor)
    {
        String phoneNumber  = cursor.getString(cursor.getColumnIndex("targetPhoneNumber"));
        String privatePhoneNumber = cursor.getString(cursor.getColumnIndex("privatePhoneNumber"));
        long primaryGatewayId = cursor.getLong(cursor.getColumnIndex("primaryGatewayId"));
        String primaryGatewayPids = cursor.getString(cursor.getColumnIndex("primaryGatewayPids"));
        long backupGatewayId = cursor.getLong(cursor.getColumnIndex("backupGatewayId"));
        String backupGatewayPids = cursor.getString(cursor.getColumnIndex("backupGatewayPids"));
        float smsRate = cursor.getFloat(cursor.getColumnIndex("smsRate"));
        String s = cursor.getString(cursor.getColumnIndex("reserved2"));
        float mmsRate = 0.0f;

        if (TextUtils.isEmpty(s)){
            mmsRate = 0.0f;
        }
        else {
            mmsRate = Float.valueOf(s);
        }

        // Any non-zero value counts as primary.
        int primary = cursor.getInt(cursor.getColumnIndex("isPrimary"));
        boolean isPrimary = true;
        if (primary == 0) {
            isPrimary = false;
        }

        // Boolean.valueOf is true only for the text "true", ignoring case, so null or any other
        // text gives false.
        String privateNumber = cursor.getString(cursor.getColumnIndex("reserved1"));
        boolean isPrivateNumber = Boolean.valueOf(privateNumber);
        SmsGatewayRoute ri = new SmsGatewayRoute();
        ri.phoneNumber = phoneNumber;
        ri.privatePhoneNumber = privatePhoneNumber;

        ri.primaryGatewayId = primaryGatewayId;
        ri.primaryGatewayPids = primaryGatewayPids;

        ri.backupGatewayId = backupGatewayId;
        ri.backupGatewayPids = backupGatewayPids;

        ri.smsRate = smsRate;
        ri.mmsRate = mmsRate;
        ri.setPrimary(isPrimary);
        ri.isPrivateNumber = isPrivateNumber;

        TZLog.d("SMSGatewayCache",
                "phoneNumber = " + phoneNumber +
                " primaryGatewayId = " + primaryGatewayId + " primaryGatewayPids = " + primaryGatewayPids +
                " backupGatewayId = " + backupGatewayId + " backupGatewayPids = " + backupGatewayPids +
                " smsRate = " + smsRate + " primary = " + isPrimary +
                " privatePhoneNumber = " + privatePhoneNumber + " isPrivateNumber:" + isPrivateNumber);

        return ri;
    }

    /**
     * Loads every row for the exact pair into the map; a later row with the same pair replaces an
     * earlier one. It decodes the columns inline rather than through readItem, and reads reserved2
     * with getFloat instead of parsing text.
     */
    public final void loadFromDb(String targetPhoneNumberKey,String privatePhoneNumberKey)
    {
        TZLog.d("SMSGatewayCache", "loadSMSGatewayItemFromDB phoneNumber = " + targetPhoneNumberKey +" privatePhoneNumber = "+privatePhoneNumberKey);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.query("sms_gateway_cache_ex",null,"targetPhoneNumber = ? and privatePhoneNumber = ?",new String[]{targetPhoneNumberKey,privatePhoneNumberKey},null,null,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String targetPhoneNumber = cursor.getString(cursor.getColumnIndex("targetPhoneNumber"));
                String privatePhoneNumber  = cursor.getString(cursor.getColumnIndex("privatePhoneNumber"));
                long primaryGatewayId = cursor.getLong(cursor.getColumnIndex("primaryGatewayId"));
                String primaryGatewayPids = cursor.getString(cursor.getColumnIndex("primaryGatewayPids"));
                long backupGatewayId = cursor.getLong(cursor.getColumnIndex("backupGatewayId"));
                String backupGatewayPids = cursor.getString(cursor.getColumnIndex("backupGatewayPids"));
                float smsRate = cursor.getFloat(cursor.getColumnIndex("smsRate"));
                float mmsRate = cursor.getFloat(cursor.getColumnIndex("reserved2"));

                int primary = cursor.getInt(cursor.getColumnIndex("isPrimary"));
                boolean isPrimary = true;
                if (primary == 0){
                    isPrimary = false;
                }
                String  privateNumber = cursor.getString(cursor.getColumnIndex("reserved1"));
                boolean isPrivateNumber = Boolean.valueOf(privateNumber);
                SmsGatewayRoute ri = new SmsGatewayRoute();
                ri.phoneNumber = targetPhoneNumber;
                ri.privatePhoneNumber = privatePhoneNumber;
                ri.primaryGatewayId = primaryGatewayId;
                ri.primaryGatewayPids = primaryGatewayPids;
                ri.backupGatewayId = backupGatewayId;
                ri.backupGatewayPids = backupGatewayPids;
                ri.smsRate = smsRate;
                ri.mmsRate = mmsRate;
                ri.setPrimary(isPrimary);
                ri.isPrivateNumber = isPrivateNumber;
                putCache(ri);

                TZLog.d("SMSGatewayCache",
                        "phoneNumber = " + targetPhoneNumber + " primaryGatewayId = " + primaryGatewayId + " primaryGatewayPids = " + primaryGatewayPids +
                                " backupGatewayId = " + backupGatewayId + " backupGatewayPids = " + backupGatewayPids +
                                " smsRate = " + smsRate +
                                " primary = " + isPrimary +
                                " privateNumber = "  +privatePhoneNumber +
                                " isPrivateNumber:" + isPrivateNumber);
            }
            cursor.close();
        }
    }

    /**
     * Runs LIMIT 1 with no ORDER BY, so SQLite chooses the row. It does not check the map first,
     * so it may add a route that getGateway would also load.
     */
    public final void loadFirst()
    {
        TZLog.d("SMSGatewayCache", "loadSMSGatewayItem 1 item into memory isLoaded = "+loaded);
        if (loaded) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

        Cursor cursor = db.rawQuery("select * from sms_gateway_cache_ex limit 1",null);
        if (cursor != null)
        {
            while (cursor.moveToNext()){
                SmsGatewayRoute ri = readItem(cursor);
                putCache(ri);
            }

            cursor.close();
        }

        loaded = true;
        TZLog.d("SMSGatewayCache","loadSMSGatewayItem 1 item into memory end");
    }

    /**
     * Returns a new map of every row, keyed as in the cache, and leaves the cache unchanged.
     */
    public final HashMap loadAll()
    {
        TZLog.d("SMSGatewayCache", "loadAllSMSGatewayItems");
        HashMap result = new HashMap<String,SMSGatewayItem>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery("select * from sms_gateway_cache_ex",null);
        if (cursor != null)
        {
            while (cursor.moveToNext()){
                SMSGatewayItem ri = readItem(cursor);
                String key = makeKey(ri.phoneNumber,ri.privatePhoneNumber);
                result.put(key, ri);
            }

            cursor.close();
        }
        TZLog.d("SMSGatewayCache","loadAllSMSGatewayItems, item into memory end");
        return result;
    }

    public void saveToDb(final SmsGatewayRoute route)
    {
        // only routes with both gateways set are stored
        if (route.primaryGatewayId == 0 || route.backupGatewayId == 0 ) {
            TZLog.i("SMSGatewayCache", "saveSMSGatewayItemToDB targetPhoneNumber " + route.phoneNumber + " privateNumber = " + route.privatePhoneNumber+" not supported");
            return;
        }

        // Because the write is posted, a loadFromDb right after save may still read the old row,
        // though the map already holds the new route. Deleting the pair before the insert leaves
        // at most one row per pair once the write runs.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues contentValues = new ContentValues();
                contentValues.put("targetPhoneNumber", route.phoneNumber);
                contentValues.put("privatePhoneNumber",route.privatePhoneNumber);
                contentValues.put("primaryGatewayId",route.primaryGatewayId);
                contentValues.put("primaryGatewayPids",route.primaryGatewayPids);
                contentValues.put("backupGatewayId",route.backupGatewayId);
                contentValues.put("backupGatewayPids",route.backupGatewayPids);
                contentValues.put("smsRate",route.smsRate);
                contentValues.put("reserved2",route.mmsRate);
                // Stored as a Boolean, which SQLite keeps as 1 or 0, matching readItem's non-zero
                // test.
                contentValues.put("isPrimary",route.isPrimary());
                // Written as the text "true" or "false", so Boolean.valueOf in readItem restores
                // it.
                contentValues.put("reserved1",String.valueOf(route.isPrivateNumber));

                String[] args = new String[]{route.phoneNumber, route.privatePhoneNumber};
                db.delete("sms_gateway_cache_ex", "targetPhoneNumber = ? and privatePhoneNumber =?", args);
                db.insert("sms_gateway_cache_ex", null, contentValues);
            }
        });
    }
}
