/*
 * Turns blocked-call messages into table rows and into a single call-history entry that sums them
 * up, and rebuilds both from the table on request. onBlockCallMessage builds a DTBlockCallType and
 * hands it to saveBlockCall, which writes it later on MainLooperThread. Without waiting for that
 * write, it updates the cached pendingRecord or inserts a fresh history item. getBlockCallItems
 * and loadBlockedCalls query the table on the caller's thread and then pass their results to the
 * main thread. clearBlockedCalls empties the table first and only afterwards resets the cached
 * state and broadcasts.
 */
package me.core.app.im.manager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.callhistory.CallHistoryManager;
import app.callhistory.HistoryItem;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.DatabaseHelper;
import me.core.app.im.datatype.DTBlockCallType;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.message.DTBlockedInboundCallMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Stores blocked inbound calls in the block_call table and folds those from the last 30 days into
 * one call-history entry. Writes run on MainLooperThread. The in-memory list and pending record
 * are assigned on the main thread.
 */
public class BlockCallManager {

    /**
     * Blocked calls in the form loadBlockedCalls built them, newest first; null until the first
     * load has reached the main thread.
     */
    private ArrayList blockedCalls;
    /**
     * The summary history item last built by getBlockCallItems; onBlockCallMessage updates and
     * reinserts it instead of creating a second entry, and clearing resets it to null.
     */
    private HistoryItem pendingRecord;

    private BlockCallManager() {

    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which the JVM does once
     * and thread-safely on the first getInstance call.
     */
    private static abstract class BlockCallManagerHolder{
        private static final BlockCallManager INSTANCE = new BlockCallManager();
    }

    public static BlockCallManager getInstance(){
        return BlockCallManagerHolder.INSTANCE;
    }


    public void clearAllBlockedCalls() {
        clearBlockedCalls(true);
    }

    /**
     * upload decides whether the clear is also passed on to MultipleDeviceSyncManager;
     * clearAllBlockedCalls always passes true.
     */
    public void clearBlockedCalls(final boolean upload) {
        MainLooperThread.getInstance().post(new Runnable() {
            public void run() {
                // The table is emptied before the main-thread reset is queued, so listeners that
                // reload after the broadcasts already find no rows.
                DatabaseHelper.getInstance().getWritableDatabaseSafe().delete("block_call", null, null);
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        CallHistoryManager.getInstance().removeBlockCallItem();
                        BlockCallManager.this.setPendingRecord(null);
                        // The list is cleared in place rather than replaced, so anyone holding the
                        // reference from getBlockedCallList sees it empty too.
                        ArrayList blockedCalls = BlockCallManager.this.blockedCalls;
                        if (blockedCalls != null) {
                            blockedCalls.clear();
                        }
                        if (upload) {
                            MultipleDeviceSyncManager.getInstance().clearBlockCallHistory();
                        }
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_HISOTRY));
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CLEAR_BLOCKED_CALLS_RECORD_COMPLETE));
                    }
                });
            }
        });
    }

    /**
     * Runs the query on the calling thread and returns a map holding at most one entry, under
     * "BlockCallKey", or an empty map when no call falls in the window.
     */
    public HashMap getBlockCallItems() {
        TZLog.i("DTBlockCallManager", "getBlockCallItem");
        HashMap items = new HashMap();

        // only calls from the last 30 days
        long cutoffTime = new Date().getTime() - 2592000000L;
        final HistoryItem item = new HistoryItem();
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery("SELECT * FROM block_call where callTime >" + cutoffTime + " order by callTime desc;", null);
        if (cursor != null && cursor.getCount() != 0) {
            item.setRead(false);
            item.setMessageItem(false);
            // Position is set to the number of blocked calls in the window, for example 3 when
            // three rows match.
            item.setPosition(cursor.getCount());

            long endTime = 0;
            int i = 0;
            long startTime = 0;
            // rows are newest first: the first row gives the start time, the last row the end time
            while (cursor.moveToNext()) {
                long callTime = cursor.getLong(cursor.getColumnIndex("callTime"));
                if (i == 0) {
                    startTime = callTime;
                }
                // With one row, i == 0 and i == count - 1 both hold, so start and end get the same
                // time. With rows at 300, 200 and 100, start becomes 300 and end becomes 100.
                if (i == cursor.getCount() - 1) {
                    endTime = callTime;
                }
                i++;
            }
            CallRecord callRecord = new CallRecord();
            callRecord.setCallType(5);
            callRecord.setStartTime(startTime);
            callRecord.setEndTime(endTime);
            callRecord.setCallMotion(CallMotion.CALL_DECLINED);
            // The summary built from stored rows is marked read (1), whereas onBlockCallMessage
            // marks entries for new calls unread (0).
            callRecord.setIsRead(1);
            item.setCallRecord(callRecord);
            item.setCount(0);
            items.put("BlockCallKey", item);

        }
        if (cursor != null) {
            cursor.close();
        }

        if (0 != items.size()) {
            // pendingRecord is assigned on the main thread, so it may still be the old value for a
            // moment after this method returns.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    setPendingRecord(item);
                }
            });

        }
        return items;
    }

    public ArrayList getBlockedCallList() {
        return blockedCalls;
    }

    /**
     * A null argument is ignored. Otherwise all database work happens later on MainLooperThread,
     * so the row may not exist yet when this method returns.
     */
    public void saveBlockCall(final DTBlockCallType blockCall) {
        if (blockCall != null) {
            MainLooperThread.getInstance().post(new Runnable() {
                public void run() {
                    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                    // Rows older than 30 days are pruned on every save, which keeps the table
                    // limited to the window that the readers query.
                    database.delete("block_call", "callTime<?", new String[]{String.valueOf(new Date().getTime() - 2592000000L)});
                    ContentValues values = new ContentValues();
                    values.put("blockCallId", blockCall.getBlockCallId());
                    values.put("reasonType", Integer.valueOf(blockCall.getReasonType()));
                    values.put("callId", blockCall.getCallerNumber());
                    // The caller number goes into column callId and the private number into
                    // phoneNumber; loadBlockedCalls reads them back with the same mapping.
                    values.put("phoneNumber", blockCall.getPrivateNumber());
                    values.put("callTime", Long.valueOf(blockCall.getCallTime()));
                    Cursor cursor = database.rawQuery("select * from block_call where blockCallId=?", new String[]{blockCall.getBlockCallId()});
                    boolean exists = cursor != null && cursor.getCount() > 0;
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Dedupe by blockCallId: if the same message arrives again, the existing row
                    // stays and nothing is inserted.
                    if (exists) {
                        return;
                    }
                    database.insert("block_call", null, values);
                }
            });
        }
    }

    public void onBlockCallMessage(DTMessage message) {
        if (message != null) {
            TZLog.i("DTBlockCallManager", "onReceiveBlockCallMessage");
            // Only messages of type 12545 are handled; any other type is ignored without a log.
            if (message.getMsgType() == 12545) {
                DTBlockedInboundCallMessage blockedMessage = (DTBlockedInboundCallMessage) message;
                DTBlockCallType blockCall = new DTBlockCallType();
                blockCall.setBlockCallId(message.getMsgId());
                blockCall.setReasonType(blockedMessage.getReason());
                blockCall.setCallerNumber(blockedMessage.getCallerNumber());
                blockCall.setPrivateNumber(blockedMessage.getPrivateNumber());
                // Offline (queued) messages keep their original send time; live ones use the local
                // clock at receipt.
                blockCall.setCallTime(message.isOffline() ? message.getMsgTime() : System.currentTimeMillis());
                saveBlockCall(blockCall);
                // An existing summary gets this call as its new start time and is marked unread,
                // while its end time (the oldest call) stays unchanged. A call at 500 on a summary
                // spanning 300 to 100 gives 500 to 100.
                if (this.pendingRecord != null) {
                    CallRecord callRecord = this.pendingRecord.getCallRecord();
                    callRecord.setStartTime(blockCall.getCallTime());
                    callRecord.setIsRead(0);
                    CallHistoryManager.getInstance().insertMapHistoryItem(this.pendingRecord);
                } else {
                    // With no cached summary, this call alone forms a new entry whose start and
                    // end are both the call time. The new item is not stored as pendingRecord.
                    HistoryItem historyItem = new HistoryItem();
                    historyItem.setRead(false);
                    historyItem.setMessageItem(false);
                    CallRecord newRecord = new CallRecord();
                    newRecord.setCallType(5);
                    newRecord.setStartTime(blockCall.getCallTime());
                    newRecord.setEndTime(blockCall.getCallTime());
                    newRecord.setCallMotion(CallMotion.CALL_DECLINED);
                    newRecord.setIsRead(0);
                    historyItem.setCallRecord(newRecord);

                    CallHistoryManager.getInstance().insertMapHistoryItem(historyItem);
                }


                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_BLOCKED_CALLS_RECORD));
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_HISOTRY));
            }
        }
    }

    /**
     * Queries on the calling thread and builds the list newest first. The list replaces
     * blockedCalls on the main thread, even when it is empty.
     */
    public void loadBlockedCalls() {
        final ArrayList list = new ArrayList();
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery("SELECT * FROM block_call where callTime >" + (new Date().getTime() - 2592000000L) + " order by callTime desc;", null);
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String blockCallId = cursor.getString(cursor.getColumnIndex("blockCallId"));
                int reasonType = cursor.getInt(cursor.getColumnIndex("reasonType"));
                long callTime = cursor.getLong(cursor.getColumnIndex("callTime"));
                String callerNumber = cursor.getString(cursor.getColumnIndex("callId"));
                String privateNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                DTBlockCallType blockCall = new DTBlockCallType();
                blockCall.setBlockCallId(blockCallId);
                blockCall.setReasonType(reasonType);
                blockCall.setCallTime(callTime);
                blockCall.setCallerNumber(callerNumber);
                blockCall.setPrivateNumber(privateNumber);
                list.add(blockCall);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                setBlockedCalls(list);
            }
        });

    }

    public void setPendingRecord(HistoryItem historyItem) {
        this.pendingRecord = historyItem;
    }

    /**
     * Swaps in a new list reference; holders of the previous list keep the old contents.
     */
    public void setBlockedCalls(ArrayList list) {
        this.blockedCalls = list;
    }
}
