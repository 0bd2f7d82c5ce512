/*
 * Reads and deletes rows of pstn_call_records. queryCallRecords picks a query by whether a phone
 * filter was given: the month alone, or the month plus the target number sorted by newest start
 * time. Both query paths turn each row with a positive transactionId into a PSTNCallRecord. They
 * wrap the list in a QueryPSTNCallRecordResponse whose creditExchangeRatio comes from the last row
 * read. Deletion is posted to MainLooperThread, while queries run on the caller's thread.
 */
package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.log.TZLog;

public abstract class PstnCallRecordDao {
    public static String TAG = "DBCallRecordsUtil";


    /**
     * Returns at once and the delete runs later on MainLooperThread, so a query made right after
     * this call can still see the row.
     */
    public static void deleteCallRecord(final long transactionId) {
       MainLooperThread.getInstance().post(new Runnable() {
           @Override
           public void run() {
               SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
               String sqlstr = "delete from pstn_call_records where transactionId = ?;";
               db.execSQL(sqlstr, new Long[]{transactionId});
           }
       });
    }

    public static QueryPSTNCallRecordResponse queryCallRecordsByMonthAndPhone(String month,
                                                                              String targetPhoneNumber) {
        QueryPSTNCallRecordResponse resp = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabaseSafe();
        String sqlstr = "SELECT * FROM pstn_call_records where month = ? and targetPhoneNum = ? order by starttime desc;";
        String[] selectionArgs = {month, targetPhoneNumber};

        Cursor cursor = db.rawQuery(sqlstr, selectionArgs);
        // Here a response is built whenever the cursor is non-null, so no matches give an empty
        // list. queryCallRecordsByMonth returns null instead.
        if (cursor != null) {
            resp = new QueryPSTNCallRecordResponse();
            ArrayList<PSTNCallRecord> callRecords = new ArrayList<PSTNCallRecord>();
            float creditExchangeRatio = 0;
            while (cursor.moveToNext()) {
                // This value is overwritten for every row, so the response keeps the ratio of the
                // last row visited, which is the oldest start time under this ordering.
                creditExchangeRatio = cursor.getFloat(cursor.getColumnIndex("creditExchangeRatio"));
                long transactionId = cursor.getLong(cursor.getColumnIndex("transactionId"));
                String target = cursor.getString(cursor.getColumnIndex("targetPhoneNum"));
                long startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                float rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                float connectFee = cursor.getFloat(cursor.getColumnIndex("connectFee"));
                float cost = cursor.getFloat(cursor.getColumnIndex("cost"));
                int isAborted = cursor.getInt(cursor.getColumnIndex("isAborted"));
                // reserved1 is read as the caller's number and reserved2 as the call type written
                // in decimal.
                String callerPhoneNumber = cursor.getString(cursor.getColumnIndex("reserved1"));

                // 通话类型
                String callTypeStr = cursor.getString(cursor.getColumnIndex("reserved2"));
                // A null or empty reserved2 keeps CALL_TYPE_INTERNET_CALL; "2" gives 2, and a
                // non-numeric string throws NumberFormatException out of the method.
                int callType = PSTNCallRecord.CALL_TYPE_INTERNET_CALL;
                if (callTypeStr != null && !callTypeStr.isEmpty()){
                    callType = Integer.valueOf(callTypeStr);
                }

                if (transactionId > 0) {
                    PSTNCallRecord callRecord = new PSTNCallRecord();
                    callRecord.transactionId = transactionId;
                    callRecord.targetPhoneNum = target;
                    callRecord.startTime = startTime;
                    callRecord.duration = duration;
                    callRecord.rate = rate;
                    callRecord.connectFee = connectFee;
                    callRecord.cost = cost;
                    callRecord.bAborted = isAborted;
                    callRecord.callerPhoneNumber = callerPhoneNumber;
                    callRecord.callType = callType;
                    callRecords.add(callRecord);
                }

            }
            resp.month = month;
            resp.creditExchangeRatio = creditExchangeRatio;
            resp.callRecordList = callRecords;
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return resp;
    }

    public static QueryPSTNCallRecordResponse queryCallRecordsByMonth(String month) {
        QueryPSTNCallRecordResponse resp = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabaseSafe();
        // There is no ORDER BY here, so both the record order and which row's ratio ends up in the
        // response follow whatever order SQLite returns.
        String sqlstr = "SELECT * FROM pstn_call_records where month = ?;";
        TZLog.d(TAG, "sqlstr=" + sqlstr);
        String[] selectionArgs = {month};

        Cursor cursor = db.rawQuery(sqlstr, selectionArgs);
        // Returns null when the month has no rows.
        if (cursor != null && cursor.getCount() > 0) {
            resp = new QueryPSTNCallRecordResponse();
            ArrayList<PSTNCallRecord> callRecords = new ArrayList<PSTNCallRecord>();
            float creditExchangeRatio = 0;
            while (cursor.moveToNext()) {
                creditExchangeRatio = cursor.getFloat(cursor.getColumnIndex("creditExchangeRatio"));
                long transactionId = cursor.getLong(cursor.getColumnIndex("transactionId"));
                String target = cursor.getString(cursor.getColumnIndex("targetPhoneNum"));
                long startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                float rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                float connectFee = cursor.getFloat(cursor.getColumnIndex("connectFee"));
                float cost = cursor.getFloat(cursor.getColumnIndex("cost"));
                int isAborted = cursor.getInt(cursor.getColumnIndex("isAborted"));
                String callerPhoneNumber = cursor.getString(cursor.getColumnIndex("reserved1"));

                // Unlike the month-and-phone query, this path never reads reserved2, so callType
                // is not set on these records.
                if (transactionId > 0) {
                    PSTNCallRecord callRecord = new PSTNCallRecord();
                    callRecord.transactionId = transactionId;
                    callRecord.targetPhoneNum = target;
                    callRecord.startTime = startTime;
                    callRecord.duration = duration;
                    callRecord.rate = rate;
                    callRecord.connectFee = connectFee;
                    callRecord.cost = cost;
                    callRecord.bAborted = isAborted;
                    callRecord.callerPhoneNumber = callerPhoneNumber;
                    callRecords.add(callRecord);
                }
            }
            resp.month = month;
            resp.creditExchangeRatio = creditExchangeRatio;
            resp.callRecordList = callRecords;
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return resp;
    }

    public static QueryPSTNCallRecordResponse queryCallRecords(String month,
                                                               String targetPhoneNumber) {
        // A null or "" number selects the month-only query. That query returns null when nothing
        // matches, while the filtered one returns an empty response.
        if (targetPhoneNumber == null || "".equals(targetPhoneNumber)) {
            return queryCallRecordsByMonth(month);
        } else {
            return queryCallRecordsByMonthAndPhone(month, targetPhoneNumber);
        }
    }
}
