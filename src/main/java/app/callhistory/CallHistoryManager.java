package app.callhistory;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.callhistory.db.CallHistoryDbUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.conversation.Conversation;
import callrecording.CallRecordingDataManager;
import me.core.app.im.activity.BlockedCallsActivity;
import me.core.app.im.activity.CallRecordsDetailActivity;
import me.core.app.im.activity.HistoryItemDetailActivity;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.CallHistoryFirstLoadedEvent;
import me.core.app.im.event.FavoriteCallHistoryReadedEvent;
import me.core.app.im.event.UpdateCallHistoryEvent;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.BlockCallManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

/**
 * In-memory view of the call history list: one {@link HistoryItem} summary per key (direction,
 * day, call id, call type and private number), plus the latest record of every call id for the
 * favorite page.
 *
 * <p>Threading: every database read and write runs on {@link MainLooperThread}, which is serial,
 * so a read posted after a write sees it. The summary map is only changed on the main thread,
 * where the adapters iterate it.
 *
 * <p>History is read a page at a time, newest day first. The first page is read when the manager
 * is created; {@link CallHistoryFirstLoadedEvent} is posted once it is in the map. Older pages are
 * read by {@link #loadHistoryFromDb()} on pull-up until {@link #isLoadCompleted()}.
 */
public class CallHistoryManager {
    public static final String TAG = "CallHistoryManager";

    /** Key of the single folded item for blocked calls, the same key BlockCallManager uses. */
    public static final String BLOCK_CALL_KEY = "BlockCallKey";

    /** A page ends after this many summaries, or after {@link #PAGE_MAX_DAYS} days. */
    public static final int PAGE_MIN_ITEMS = 20;
    public static final int PAGE_MAX_DAYS = 7;
    /** At most this many call ids are kept for the favorite page. */
    public static final int MAX_CALL_RECORDS = 300;

    private static volatile CallHistoryManager instance;

    private final HashMap<String, HistoryItem> historyItems = new HashMap<String, HistoryItem>();
    private volatile ArrayList<CallRecord> callRecordList = new ArrayList<CallRecord>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean dataLoaded = false;
    private volatile boolean loadCompleted = false;
    /** Start of the oldest day read so far; 0 before the first page. Used on MainLooperThread. */
    private volatile long oldestLoadedDayStart = 0;
    /** Keys deleted by another device before the first page reached the map. Main thread only. */
    private final ArrayList<String> pendingRemovals = new ArrayList<String>();

    public static CallHistoryManager getInstance() {
        if (instance == null) {
            synchronized (CallHistoryManager.class) {
                if (instance == null) {
                    instance = new CallHistoryManager();
                    instance.startFirstLoad(true);
                }
            }
        }
        return instance;
    }

    private CallHistoryManager() {
    }

    // ------------------------------------------------------------------ state

    /** The live summary map. Change it only on the main thread. */
    public HashMap<String, HistoryItem> getHistoryItems() {
        return historyItems;
    }

    /** True once the first page has been put in the map. */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** True when no older call is left in the database to page in. */
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    /** Latest record of every call id, newest first, for the favorite page. A copy. */
    public ArrayList<CallRecord> getCallRecordList() {
        return new ArrayList<CallRecord>(callRecordList);
    }

    // ------------------------------------------------------------------ keys

    /**
     * Key of the summary a record belongs to. Blocked calls (type 5) all fold into
     * {@link #BLOCK_CALL_KEY}.
     */
    public String buildItemKey(CallRecord record) {
        if (record == null) {
            return "";
        }
        if (record.getCallType() == 5) {
            return BLOCK_CALL_KEY;
        }
        boolean incoming = record.getCallMotion() != null && CallHistoryDbUtil.isIncomingCall(record.getCallMotion());
        return buildItemKeyFromParts(incoming, CallHistoryDbUtil.getDateKey(record.getStartTime()),
                record.getCallId(), record.getCallType(), record.getToPrivatePhoneNumber());
    }

    /**
     * "CALLIN" or "CALLOUT", then the yyyyMMdd date, call id, call type and private number,
     * separated by '_'. A null private number is the same as an empty one.
     */
    public String buildItemKeyFromParts(boolean incoming, String date, String callId, int callType, String privateNumber) {
        StringBuilder sb = new StringBuilder(incoming ? "CALLIN" : "CALLOUT");
        sb.append('_').append(date);
        sb.append('_').append(callId);
        sb.append('_').append(callType);
        sb.append('_').append(privateNumber == null ? "" : privateNumber);
        return sb.toString();
    }

    // ------------------------------------------------------------------ loading

    /**
     * Reads the next page of older history. Runs on the calling thread, which should be
     * MainLooperThread. The result maps each day's start time to that day's summaries; it is
     * empty when nothing is left. Put it in the map with {@link #putAllHistoryItems}.
     */
    public HashMap<Long, ArrayList<HistoryItem>> loadHistoryFromDb() {
        HashMap<Long, ArrayList<HistoryItem>> result = new HashMap<Long, ArrayList<HistoryItem>>();
        if (loadCompleted) {
            return result;
        }
        int items = 0;
        int days = 0;
        while (items < PAGE_MIN_ITEMS && days < PAGE_MAX_DAYS) {
            long before = oldestLoadedDayStart;
            long latest = CallHistoryDbUtil.getLatestCallTime(before, before != 0);
            if (latest == 0) {
                loadCompleted = true;
                break;
            }
            long start = dayStart(latest);
            long end = dayEnd(latest);
            HashMap<String, HistoryItem> day = CallHistoryDbUtil.getCallSummaryMap(start, end, false);
            oldestLoadedDayStart = start;
            if (day != null && !day.isEmpty()) {
                result.put(start, new ArrayList<HistoryItem>(day.values()));
                items += day.size();
            }
            days++;
        }
        if (!loadCompleted && CallHistoryDbUtil.getLatestCallTime(oldestLoadedDayStart, true) == 0) {
            loadCompleted = true;
        }
        TZLog.d(TAG, "loadHistoryFromDb days=" + days + " items=" + items + " completed=" + loadCompleted);
        return result;
    }

    /** Puts every summary of a loaded page in the map. Main thread. */
    public void putAllHistoryItems(HashMap<Long, ArrayList<HistoryItem>> pages) {
        if (pages == null) {
            return;
        }
        for (ArrayList<HistoryItem> list : pages.values()) {
            if (list == null) {
                continue;
            }
            for (HistoryItem item : list) {
                putHistoryItem(item);
            }
        }
    }

    /** Puts one summary under its key, replacing the one there. Main thread. */
    public void putHistoryItem(HistoryItem item) {
        if (item == null || item.getCallRecord() == null) {
            return;
        }
        historyItems.put(buildItemKey(item.getCallRecord()), item);
    }

    /**
     * Puts a summary built elsewhere (the folded blocked-call item) and tells the history list to
     * redraw.
     */
    public void insertMapHistoryItem(final HistoryItem item) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                putHistoryItem(item);
                ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
                list.add(item);
                EventBus.getDefault().post(new UpdateCallHistoryEvent(list));
                sendRefreshUnread();
            }
        });
    }

    /** Drops the map and the paging state and reads the first page again. */
    public void reloadAllHistoryItems() {
        startFirstLoad(false);
    }

    /** Re-reads the favorite page's records and posts FavoriteCallHistoryReadedEvent. */
    public void reloadCallRecordList() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                readCallRecordList();
                EventBus.getDefault().post(new FavoriteCallHistoryReadedEvent());
            }
        });
    }

    /** Clears every cached title so the next getTitle2 reads the current contact name. */
    public void refreshItemTitles() {
        for (HistoryItem item : historyItems.values()) {
            if (item != null) {
                item.setTitle(null);
            }
        }
    }

    private void startFirstLoad(final boolean first) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                oldestLoadedDayStart = 0;
                loadCompleted = false;
                final HashMap<Long, ArrayList<HistoryItem>> page = loadHistoryFromDb();
                final HashMap blockItems = BlockCallManager.getInstance().getBlockCallItems();
                readCallRecordList();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        historyItems.clear();
                        putAllHistoryItems(page);
                        if (blockItems != null) {
                            for (Object o : blockItems.values()) {
                                if (o instanceof HistoryItem) {
                                    historyItems.put(BLOCK_CALL_KEY, (HistoryItem) o);
                                }
                            }
                        }
                        for (String key : pendingRemovals) {
                            historyItems.remove(key);
                        }
                        pendingRemovals.clear();
                        boolean wasLoaded = dataLoaded;
                        dataLoaded = true;
                        TZLog.i(TAG, "history loaded, items=" + historyItems.size());
                        if (first && !wasLoaded) {
                            EventBus.getDefault().post(new CallHistoryFirstLoadedEvent());
                        } else {
                            EventBus.getDefault().post(new UpdateCallHistoryEvent(new ArrayList<HistoryItem>()));
                        }
                        EventBus.getDefault().post(new FavoriteCallHistoryReadedEvent());
                        sendRefreshUnread();
                    }
                });
            }
        });
    }

    /** MainLooperThread: latest record of each call id and type, newest first. */
    private void readCallRecordList() {
        ArrayList<CallRecord> list = new ArrayList<CallRecord>();
        HashSet<String> seen = new HashSet<String>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            c = db.rawQuery("select * from history_call order by starttime DESC", null);
            while (c != null && c.moveToNext() && list.size() < MAX_CALL_RECORDS) {
                CallRecord record = CallHistoryDbUtil.readCallRecord(c);
                if (record == null || record.getCallId() == null) {
                    continue;
                }
                String id = record.getCallType() + "_" + record.getCallId();
                if (seen.add(id)) {
                    list.add(record);
                }
            }
        } catch (Exception e) {
            TZLog.e(TAG, "readCallRecordList " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        callRecordList = list;
    }

    // ------------------------------------------------------------------ saving

    /** Stores a new call, refreshes its summary and tells the history views. */
    public void saveCallRecord(CallRecord record) {
        storeRecord(record, true);
    }

    /** Stores a PSTN call record; the same path as {@link #saveCallRecord}. */
    public void addCallRecord(CallRecord record) {
        storeRecord(record, true);
    }

    /**
     * Stores a record and refreshes its summary in the map without posting events or broadcasts,
     * for bulk writes such as a backup restore.
     */
    public void saveCallRecordWithoutSync(CallRecord record) {
        storeRecord(record, false);
    }

    private void storeRecord(final CallRecord record, final boolean notify) {
        if (record == null || record.getCallMotion() == null) {
            TZLog.e(TAG, "storeRecord invalid record " + record);
            return;
        }
        TZLog.d(TAG, "storeRecord callId=" + record.getCallId() + " session=" + record.getCallSessionId());
        DatabaseHelper.getInstance().insertCallRecord(record);
        if (record.getCallParticipantRecords() != null && !record.getCallParticipantRecords().isEmpty()) {
            DatabaseHelper.getInstance().insertCallParticipants(record);
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                refreshSummaryOnDbThread(record, notify);
                readCallRecordList();
                if (notify) {
                    EventBus.getDefault().post(new FavoriteCallHistoryReadedEvent());
                }
            }
        });
    }

    /**
     * MainLooperThread: re-reads the summary of the record's key for its day and puts it in the
     * map on the main thread, or removes the key when the day has no such calls left.
     */
    private void refreshSummaryOnDbThread(CallRecord record, final boolean notify) {
        if (record == null) {
            return;
        }
        final String key = buildItemKey(record);
        if (BLOCK_CALL_KEY.equals(key)) {
            return;
        }
        long start = dayStart(record.getStartTime());
        long end = dayEnd(record.getStartTime());
        HashMap<String, HistoryItem> day = CallHistoryDbUtil.getCallSummaryMap(start, end, false);
        final HistoryItem item = day == null ? null : day.get(key);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ArrayList<HistoryItem> changed = new ArrayList<HistoryItem>();
                if (item != null) {
                    historyItems.put(key, item);
                    changed.add(item);
                } else {
                    historyItems.remove(key);
                }
                if (notify) {
                    EventBus.getDefault().post(new UpdateCallHistoryEvent(changed));
                    sendRefreshUnread();
                }
            }
        });
    }

    // ------------------------------------------------------------------ deleting

    /**
     * Deletes the day's calls that the item summarises (same call id, private number and
     * direction; with compareCallMotion also the same motion), tells the other devices, and drops
     * the item. Main thread.
     */
    public void deleteOneDayCallRecord(HistoryItem item, final boolean compareCallMotion) {
        if (item == null || item.getCallRecord() == null) {
            return;
        }
        final CallRecord record = item.getCallRecord();
        if (record.getCallType() == 5) {
            removeBlockCallItem();
            return;
        }
        historyItems.remove(buildItemKey(record));
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> sessionIds = matchingSessionIds(record, compareCallMotion);
                boolean missed = record.getCallMotion() == CallMotion.CALL_MISSED;
                MultipleDeviceSyncManager.getInstance().syncDeleteCallHistoryItem(record, sessionIds, missed);
                for (String sessionId : sessionIds) {
                    DatabaseHelper.getInstance().deleteCallParticipantsForSession(sessionId);
                }
            }
        });
        DatabaseHelper.getInstance().deleteMatchingCallRecords(record, compareCallMotion);
        reloadCallRecordList();
        EventBus.getDefault().post(new UpdateCallHistoryEvent(new ArrayList<HistoryItem>()));
    }

    /**
     * A deletion sent by another device. The rows go at once; the summary leaves the map now, or
     * right after the first page is loaded when that has not happened yet.
     */
    public void queueOrDeleteCallRecord(boolean in, boolean isMiss, long start, long end,
                                        final ArrayList<String> sessionIds, String callId, String callerId, int callType) {
        final CallRecord record = new CallRecord();
        record.setCallId(callId);
        record.setToPrivatePhoneNumber(callerId == null || callerId.isEmpty() ? null : callerId);
        record.setStartTime(start);
        record.setEndTime(end);
        record.setCallType(callType);
        record.setCallMotion(in ? (isMiss ? CallMotion.CALL_MISSED : CallMotion.CALL_IN) : CallMotion.CALL_OUT);

        DatabaseHelper.getInstance().deleteMatchingCallRecords(record, false);
        if (sessionIds != null) {
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (String sessionId : sessionIds) {
                        DatabaseHelper.getInstance().deleteCallParticipantsForSession(sessionId);
                    }
                }
            });
        }
        final String key = buildItemKey(record);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dataLoaded) {
                    historyItems.remove(key);
                    EventBus.getDefault().post(new UpdateCallHistoryEvent(new ArrayList<HistoryItem>()));
                    sendRefreshUnread();
                } else {
                    pendingRemovals.add(key);
                }
            }
        });
        reloadCallRecordList();
    }

    /** Deletes every call with this user or group id and drops its summaries. */
    public void deleteHistoryById(final long id) {
        DatabaseHelper.getInstance().deleteCallHistoryByCallId(id);
        final String callId = String.valueOf(id);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, HistoryItem>> it = historyItems.entrySet().iterator();
                while (it.hasNext()) {
                    HistoryItem item = it.next().getValue();
                    CallRecord record = item == null ? null : item.getCallRecord();
                    if (record != null && callId.equals(record.getCallId())) {
                        it.remove();
                    }
                }
                EventBus.getDefault().post(new UpdateCallHistoryEvent(new ArrayList<HistoryItem>()));
                sendRefreshUnread();
            }
        });
        reloadCallRecordList();
    }

    /** Drops the folded blocked-call item after the blocked calls were cleared. */
    public void removeBlockCallItem() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (historyItems.remove(BLOCK_CALL_KEY) != null) {
                    EventBus.getDefault().post(new UpdateCallHistoryEvent(new ArrayList<HistoryItem>()));
                }
            }
        });
    }

    /**
     * MainLooperThread: session ids of the rows deleteMatchingCallRecords removes for the record.
     */
    private ArrayList<String> matchingSessionIds(CallRecord record, boolean compareCallMotion) {
        ArrayList<String> ids = new ArrayList<String>();
        if (record.getCallId() == null) {
            return ids;
        }
        String privateNumber = record.getToPrivatePhoneNumber();
        boolean incoming = CallHistoryDbUtil.isIncomingCall(record.getCallMotion());
        boolean forward = CallHistoryDbUtil.isForwardCall(record.getCallMotion());
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            c = db.rawQuery("select sessionId, type, reserved2 from history_call where starttime >= ? and endtime <= ? and callId = ?",
                    new String[]{String.valueOf(CallHistoryDbUtil.getStartOfDay(record.getStartTime())),
                            String.valueOf(CallHistoryDbUtil.getEndOfDay(record.getStartTime())), record.getCallId()});
            while (c != null && c.moveToNext()) {
                String sessionId = c.getString(0);
                int type = c.getInt(1);
                String rowPrivate = c.getString(2);
                boolean samePrivate = (privateNumber == null || privateNumber.isEmpty())
                        ? rowPrivate == null : privateNumber.equals(rowPrivate);
                if (!samePrivate || type < 0 || type >= CallMotion.values().length) {
                    continue;
                }
                CallMotion motion = CallMotion.values()[type];
                boolean match;
                if (compareCallMotion) {
                    match = motion == record.getCallMotion();
                } else if (incoming) {
                    match = forward ? motion == CallMotion.CALL_FORWARD
                            : (motion == CallMotion.CALL_IN || motion == CallMotion.CALL_DECLINED || motion == CallMotion.CALL_MISSED);
                } else {
                    match = motion != CallMotion.CALL_IN && motion != CallMotion.CALL_DECLINED && motion != CallMotion.CALL_MISSED;
                }
                if (match && sessionId != null) {
                    ids.add(sessionId);
                }
            }
        } catch (Exception e) {
            TZLog.e(TAG, "matchingSessionIds " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ read state and counts

    /** Missed calls not yet read, over the whole history; blocked calls are not counted. */
    public int getTotalUnreadCount() {
        return countUnreadMissed(null);
    }

    /** Missed calls from this user not yet read. */
    public int getUnreadCountOfUser(String userId) {
        return countUnreadMissed(userId);
    }

    /** Missed calls of this group (or any call id) not yet read. */
    public int getCallCount(String callId) {
        return countUnreadMissed(callId);
    }

    private int countUnreadMissed(String callId) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            String sql = "select count(*) from history_call where type = ? and isRead = 0 and (reserved1 is null or reserved1 != '5')";
            String[] args;
            if (callId == null) {
                args = new String[]{String.valueOf(CallMotion.CALL_MISSED.ordinal())};
            } else {
                sql += " and callId = ?";
                args = new String[]{String.valueOf(CallMotion.CALL_MISSED.ordinal()), callId};
            }
            c = db.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "countUnreadMissed " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Marks the cached voicemail missed calls (type 4) from this caller to this private number
     * read; the database rows are updated by the caller.
     */
    public void markMissedCallReadForNumber(final String callerNumber, final String privateNumber) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (HistoryItem item : historyItems.values()) {
                    CallRecord record = item == null ? null : item.getCallRecord();
                    if (record == null || record.getCallType() != 4 || callerNumber == null
                            || !callerNumber.equals(record.getCallId())) {
                        continue;
                    }
                    String pn = record.getToPrivatePhoneNumber();
                    if (privateNumber != null && !privateNumber.isEmpty() && !privateNumber.equals(pn)) {
                        continue;
                    }
                    record.setIsRead(1);
                    item.setDuration(item.getCount());
                }
            }
        });
    }

    /** A recording of this PSTN call was deleted: stores the count left and refreshes its summary. */
    public void updateRecordingCount(final String transactionId) {
        if (transactionId == null || transactionId.isEmpty()) {
            return;
        }
        ArrayList left = CallRecordingDataManager.getInstance().getRecordingsByTransactionId(transactionId);
        final int count = left == null ? 0 : left.size();
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getInstance().updateCallReserved6(count, transactionId);
                CallRecord record = CallHistoryDbUtil.getCallRecordByTransaction(transactionId);
                refreshSummaryOnDbThread(record, true);
            }
        });
    }

    // ------------------------------------------------------------------ voicemail

    /** The voicemail of this call session was read or deleted: its flag goes off. */
    public void clearVoiceMail(final String sessionId) {
        setVoiceMailFlag(sessionId, false);
    }

    /** A voicemail arrived for this call session: the call's summary shows it. */
    public void onVoiceMailReceived(final String sessionId, final boolean hasVoiceMail, DtSmsVoicemailMessage msg) {
        TZLog.i(TAG, "onVoiceMailReceived session=" + sessionId + " recording=" + (msg == null ? 0 : msg.getRecordingId()));
        setVoiceMailFlag(sessionId, hasVoiceMail);
    }

    private void setVoiceMailFlag(final String sessionId, final boolean hasVoiceMail) {
        if (sessionId == null || sessionId.isEmpty()) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getInstance().updateCallHistoryVoiceMail(sessionId, hasVoiceMail);
                refreshSummaryOnDbThread(CallHistoryDbUtil.getCallRecordBySession(sessionId), true);
            }
        });
    }

    /**
     * An SMS conversation is about to be deleted: the voicemails in it no longer exist, so their
     * calls lose the voicemail flag. Reads the conversation's voicemail messages now, before they
     * are deleted.
     */
    public void handleSmsVoicemailEvent(Conversation conversation) {
        if (conversation == null || conversation.getConversationId() == null) {
            return;
        }
        List<String> sessionIds = new ArrayList<String>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            c = db.rawQuery("select data3 from dt_message where conversationId = ? and type = ?",
                    new String[]{conversation.getConversationId(), String.valueOf(DtSmsVoicemailMessage.MSG_TYPE)});
            while (c != null && c.moveToNext()) {
                String sessionId = c.getString(0);
                if (sessionId != null && !sessionId.isEmpty()) {
                    sessionIds.add(sessionId);
                }
            }
        } catch (Exception e) {
            TZLog.e(TAG, "handleSmsVoicemailEvent " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        for (String sessionId : sessionIds) {
            clearVoiceMail(sessionId);
        }
    }

    // ------------------------------------------------------------------ detail

    /**
     * Opens the detail screen for a summary and marks its calls read: in-app calls (type 0) open
     * HistoryItemDetailActivity, blocked calls the blocked list, phone calls
     * CallRecordsDetailActivity.
     */
    public void openHistoryDetail(HistoryItem item, Activity activity) {
        if (item == null || activity == null || item.getCallRecord() == null) {
            return;
        }
        CallRecord record = item.getCallRecord();
        boolean missed = record.getCallMotion() == CallMotion.CALL_MISSED;

        if (record.getCallType() == 5) {
            activity.startActivity(new Intent(activity, BlockedCallsActivity.class));
            return;
        }

        if (record.getIsRead() == 0) {
            record.setIsRead(1);
            item.setDuration(item.getCount());
            DatabaseHelper.getInstance().updateCallIsRead(record);
            sendRefreshUnread();
        }

        Intent intent;
        if (record.getCallType() == 0) {
            intent = new Intent(activity, HistoryItemDetailActivity.class);
            intent.putExtra(HistoryItemDetailActivity.TAG_TITLE, item.getTitle2());
            intent.putExtra(HistoryItemDetailActivity.TAG_CALLRECORD, record);
            intent.putExtra(HistoryItemDetailActivity.TAG_ISMISSED, missed);
        } else {
            intent = new Intent(activity, CallRecordsDetailActivity.class);
            intent.putExtra(CallRecordsDetailActivity.PHONE_NUMBER, record.getCallId());
            intent.putExtra(CallRecordsDetailActivity.CALL_TYPE, record.getCallType());
            intent.putExtra(CallRecordsDetailActivity.PRIVATE_NUMBER, record.getToPrivatePhoneNumber());
            intent.putExtra(CallRecordsDetailActivity.CALL_RECORD, record);
            intent.putExtra(CallRecordsDetailActivity.ISMISSED, missed);
            intent.putExtra(CallRecordsDetailActivity.HAS_RECORDING, item.isSelected());
        }
        activity.startActivity(intent);
    }

    // ------------------------------------------------------------------ helpers

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void sendRefreshUnread() {
        DTApplication app = DTApplication.getInstance();
        if (app != null) {
            app.sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
        }
    }

    /** Local midnight of the day, with no milliseconds left over. */
    private static long dayStart(long time) {
        long start = CallHistoryDbUtil.getStartOfDay(time);
        return start - ((start % 1000) + 1000) % 1000;
    }

    /** Last millisecond of the day. */
    private static long dayEnd(long time) {
        long end = CallHistoryDbUtil.getEndOfDay(time);
        return end - ((end % 1000) + 1000) % 1000 + 999;
    }
}
