/*
 * Keeps an in-memory cache of call recordings that mirrors a local database refreshed from the
 * server, and drives expiry notices, URL re-signing and deletion. Server lists go through
 * onListResponse, refreshList and insertRecordingsToDb, whose completion calls handleDbStatus(3).
 * That re-reads the database with readRecordingsFromDb(2), which rebuilds the cache on the main
 * thread, drops expired rows and ends in handleDbStatus(2). handleDbStatus(2) broadcasts, posts an
 * event and runs checkListForLocalPush. Database work is posted to MainLooperThread, and lifetimes
 * are seconds counted from each item's saveTime in milliseconds.
 */
package callrecording;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.stats.GaTracker;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.datatype.DTDeleteCallRecordingCmd;
import me.core.app.im.datatype.DTResignCallRecordingURLCmd;
import me.core.app.im.event.OnGetCallRecordingEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingDataManager {
    public static String logTag = "CallRecordingDataMgr";
    public static String getLogTag(){return logTag;}

    /**
     * Lazily created singleton. The volatile field and the second null check inside the lock keep
     * two threads from each creating an instance.
     */
    public static volatile CallRecordingDataManager instance;
    public static CallRecordingDataManager getInstance() {
        if (instance == null) {
            synchronized (CallRecordingDataManager.class) {
                if (instance == null) {
                    instance = new CallRecordingDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * recordingList keeps order and may hold duplicates. recordingMap indexes the same items by
     * String.valueOf(recordingId), so a duplicate id leaves two list entries but only the last one
     * in the map.
     */
    public ArrayList recordingList = new ArrayList();
    public Map recordingMap = new HashMap();


    /**
     * Empties the cache in place and recreates either collection if it was set to null. Callers
     * holding the list from getRecordingList see it emptied.
     */
    public void clearCache() {
        if (recordingList == null) {
            this.recordingList = new ArrayList();
        } else {
            this.recordingList.clear();
        }

        if (recordingMap == null) {
            this.recordingMap = new HashMap();
        } else {
            this.recordingMap.clear();
        }
    }

    /**
     * Must be paired with removeFromList so that the list and the map stay in step.
     */
    public void addToList(CallRecordingItem item) {
        TZLog.d(logTag, "addToList...id=" + item.recordingId + "; isPaid=" + item.isPaid + "; status=" + item.status);
        recordingList.add(item);
        recordingMap.put(String.valueOf(item.recordingId), item);
    }

    public void removeFromList(CallRecordingItem item) {
        recordingList.remove(item);
        recordingMap.remove(String.valueOf(item.recordingId));
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getRecordingList() {
        return recordingList;
    }

    public CallRecordingItem getRecordingById(String id) {
        return (CallRecordingItem) this.recordingMap.get(id);
    }

    /**
     * saveTime is the base from which the checks below measure lifeTime and signLifeTime. All
     * other fields are copied as they are from the server record.
     */
    public CallRecordingItem createRecordingItem(DTCallRecording dtCallRecording, final long userId, final long saveTime) {
        CallRecordingItem item = new CallRecordingItem();
        item.recordingId = dtCallRecording.recordingId;
        item.setUserId(userId);
        item.anchorPoints = dtCallRecording.anchorPoints;
        item.phoneNum = dtCallRecording.phoneNum;
        item.setSaveTime(saveTime);
        item.createTime = dtCallRecording.createTime;
        item.duration = dtCallRecording.duration;
        item.signLifeTime = dtCallRecording.signLifeTime;
        item.lifeTime = dtCallRecording.lifeTime;
        item.payTime = dtCallRecording.payTime;
        item.isPaid = dtCallRecording.isPaid;
        item.hasTrial = dtCallRecording.hasTrial;
        item.url = dtCallRecording.url;
        item.status = dtCallRecording.status;
        item.price = dtCallRecording.price;
        item.ccVersion = dtCallRecording.ccVersion;
        item.transactionId = dtCallRecording.transactionId;
        return item;
    }

    //db callback
    public void handleDbStatus(final int operation) {
        //1: initial read; 2: re-read; 3: insert finished; 4: request from server
        if(operation == 1) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.READ_RECORDING_DB_INIT));
            org.greenrobot.eventbus.EventBus.getDefault().post(new OnGetCallRecordingEvent());

        } else if (operation == 2) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.READ_RECORDING_DB_REREAD));
            checkListForLocalPush();
            org.greenrobot.eventbus.EventBus.getDefault().post(new OnGetCallRecordingEvent());

        } else if(operation == 3) {
            TZLog.i(logTag, "mBroadcastReceiver...INSERT_RECORDING_DB_FINISH");

            // A finished bulk insert re-reads the database as operation 2, so each insert ends in
            // a cache rebuild and a local push check.
            CallRecordingDataManager.getInstance().readRecordingsFromDb(2);

        } else if (operation == 4) {
            TZLog.i(logTag, "request user call recordings for login");
            TpClient.getInstance().getUserCallRecordings();
        }
    }

    //check for send local push
    public final void checkListForLocalPush() {
        // For each unpaid item that has no notice yet, remaining = lifeTime*1000 − (now −
        // saveTime). Example: lifeTime 604800 s gives 604,800,000 ms. If the item was saved
        // 518,400,000 ms ago, 86,400,000 ms remain, which is under the 172,800,000 ms limit, so
        // the expiry notice fires. Items with more time left get an alarm for their remaining time
        // instead.
        ArrayList list = this.getRecordingList();
        if (list == null || list.size() <= 0) {
            TZLog.i(logTag, "checkListForSendLocalPush...NoData");
            return;
        }

        int size = list.size();
        TZLog.i(logTag, "checkListForSendLocalPush...listData size=" + size);

        for (Object object : list) {

            CallRecordingItem item = (CallRecordingItem) object;

            String recordID = String.valueOf(item.recordingId);

            if (item.isPaid || item.isSendedLocalPush()) {
                TZLog.d(logTag, "checkListForSendLocalPush...isPaid=true id=" + recordID);
                continue;
            }

            long saveTimeLong = item.getSaveTime();
            long lifeTimeLong = item.lifeTime * 1000L;
            long nowTimeLong = System.currentTimeMillis();
            long temp = lifeTimeLong - (nowTimeLong - saveTimeLong);

            TZLog.d(logTag, "checkListForSendLocalPush...recordID=" + recordID + "; lifeTimeLong=" + lifeTimeLong
                    + "; nowTimeLong=" + nowTimeLong + "; saveTimeLong=" + saveTimeLong + "; temp=" + temp);

            // less than two days left
            if (temp < 172800000L) {
                UtilSecretary.secretaryCallRecordingWillExpire();
                markLocalPushSent(item.recordingId);
                // The loop stops after the first notice, so at most one notice is sent per check,
                // and items after it get no alarm in this pass.
                break;
            } else {
                //create alarm
                CallRecordingExpireAlarm.getInstance().createAlarm(
                        DTApplication.getInstance(), temp, item.recordingId);
            }
        }
    }

    /**
     * A null response or an error code leaves the cache and the database unchanged. A successful
     * response with a null recordings list clears both.
     */
    public void onListResponse(DTGetUserCallRecordingsResponse response) {
        if(response == null || response.getErrCode() != 0) {
            return;
        }

        final ArrayList lists = response.recordings;
        if (lists != null) {
            TZLog.i(logTag, "ListResponse...size=" + lists.size());
            // One timestamp serves the whole batch, so every item's lifetime is counted from this
            // fetch.
            final long saveTime = System.currentTimeMillis();

            getInstance().refreshList(lists, response.userId, saveTime);

        }  else {
            TZLog.i(logTag, "ListResponse...lists == null");
            CallRecordingDatabase.clearAllAsync();
            getInstance().clearCache();
        }
    }

    /**
     * Compares paid flags against the cache only, so recordings not yet cached are never deleted
     * here. The deletes run on the calling thread before the bulk replace is queued.
     */
    public void refreshList(ArrayList lists, final long uId, final long saveTime) {
        //for update record is paid status change
        for (Object object : lists) {
            DTCallRecording dtCallRecording = (DTCallRecording) object;
            String recordID = String.valueOf(dtCallRecording.recordingId);
            CallRecordingItem item = (CallRecordingItem) this.recordingMap.get(recordID);

            if (null != item && dtCallRecording.isPaid != item.isPaid) {
                CallRecordingDatabase.deleteRecording(recordID);
            }
        }

        insertRecordingsToDb(lists, uId, saveTime);
    }

    /**
     * Returns true while more than 30000 ms (30 s) of signed URL lifetime remain. At or below that
     * margin it requests a new signed URL, but only when connected, and returns false. An item
     * with saveTime 0 returns false and triggers no request.
     */
    public static boolean isCanSignForSignLifeTime(CallRecordingItem item) {
        if (item == null) {
            return false;
        }

        if (item.getSaveTime() == 0) {
            TZLog.d(logTag, "IsCanSignForSignLifeTime...item.getSaveTime() == 0");
            return false;
        }

        long saveTimeLong = item.getSaveTime();
        long signLifeTimeLong = item.signLifeTime * 1000L;
        long nowTimeLong = System.currentTimeMillis();
        long temp = signLifeTimeLong - (nowTimeLong - saveTimeLong);

        TZLog.d(logTag, "IsCanSignForSignLifeTime...recordID=" + item.recordingId
                + "; signLifeTimeLong=" + signLifeTimeLong
                + "; nowTimeLong=" + nowTimeLong
                + "; saveTimeLong=" + saveTimeLong
                + "; temp=" + temp);

        if (temp > 30000L) {
            return true;
        } else {

            //resign
            resignCallRecordingURL2(item.recordingId);

            return false;
        }
    }

    //db read
    public void readRecordingsFromDb(final int operation) {
        // The query runs on MainLooperThread. The cache is then cleared and rebuilt on the main
        // thread, so the read replaces the cache rather than merging into it. handleDbStatus still
        // runs when the query returns null, which leaves the cache empty.
        TZLog.d(logTag, "readTable...start");

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList list = CallRecordingDatabase.queryAllRecordings();

                DTApplication.getInstance().executeInMainthread(new Runnable() {

                    @Override
                    public void run() {
                        CallRecordingDataManager.this.clearCache();

                        if (list != null) {
                            TZLog.d(logTag, "readTable...list.size()=" + list.size());

                            ArrayList<String> deleteIds = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                CallRecordingItem item = (CallRecordingItem) list.get(i);
                                // Only items with a positive status are checked for expiry; all
                                // others are kept whatever their lifetime.
                                if (item.status > 0) {
                                    if (isCanUseForLifeTime(item)) {
                                        CallRecordingDataManager.this.addToList(item);
                                    } else {
                                        //IsCanUseForLifeTime false delete from db
                                        String recordID = String.valueOf(item.recordingId);
                                        deleteIds.add(recordID);

                                        TZLog.d(logTag, "readTable...id=" + recordID + "; isCanUse=false");

                                        // Expired rows are removed from the database one by one
                                        // here. Their files are removed after the loop in a single
                                        // background task.
                                        CallRecordingDatabase.deleteRecording(recordID);
                                    }
                                } else {
                                    CallRecordingDataManager.this.addToList(item);
                                }
                            }

                            list.clear();

                            //delete dir
                            if (deleteIds.size() > 0) {
                                new DeleteRecordingDirTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, deleteIds, null, null);
                            }
                        }

                        TZLog.d(logTag, "readTable ok...type=" + operation);

                        handleDbStatus(operation);
                    }
                });
            }
        });
    }

    //db write
    public void insertRecordingToDb(final DTCallRecording recording, final long uId, final long saveTime) {
        if (recording != null) {
            TZLog.d(logTag, "insertDB...start");

            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    CallRecordingDatabase.insertRecording(recording, uId, saveTime);
                }
            });
        }
    }

    public void insertRecordingsToDb(final ArrayList recordings, final long uId, final long saveTime) {
        // A null or empty list queues nothing, so handleDbStatus(3) is never reached.
        if (recordings != null && recordings.size() > 0) {
            TZLog.d(logTag, "insertDB...list...size=" + recordings.size());

            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CallRecordingDatabase.replaceRecordings(recordings, uId, saveTime);

                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            handleDbStatus(3);
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same remaining-time formula as checkListForLocalPush, with a 30000 ms margin.
     * Example: lifeTime 3600 s and a save 3,590,000 ms ago leave 10,000 ms, so the function
     * returns false.
     */
    public boolean isCanUseForLifeTime(CallRecordingItem item) {
        if (item == null) {
            return false;
        }

        if (item.getSaveTime() == 0) {
            TZLog.d(logTag, "isCanUseForLifeTime...item.getSaveTime() == 0");

            return false;
        }

        long saveTimeLong = item.getSaveTime();
        long lifeTimeLong = item.lifeTime * 1000L;
        long nowTimeLong = System.currentTimeMillis();
        long temp = lifeTimeLong - (nowTimeLong - saveTimeLong);

        TZLog.d(logTag, "isCanUseForLifeTime...recordID=" + item.recordingId
                + "; lifeTimeLong=" + lifeTimeLong
                + "; nowTimeLong=" + nowTimeLong
                + "; saveTimeLong=" + saveTimeLong
                + "; temp=" + temp);

        return temp > 30000L;
    }

    /**
     * Id 0 is ignored. Every cached entry with this id is flagged, and each match writes to the
     * database.
     */
    public void markLocalPushSent(long recorID) {
        if (recorID == 0) {
            return;
        }

        for (Object object : this.recordingList) {
            CallRecordingItem recordingItem = (CallRecordingItem) object;
            if (recordingItem.recordingId == recorID) {

                recordingItem.setSendedLocalPush(true);
                TZLog.d(logTag, "updateItemSendedLocalPushForTrue...true");

                String temp = String.valueOf(recorID);
                CallRecordingDatabase.markLocalPushSent(temp);
            }
        }
    }

    /**
     * Does nothing when not connected. Otherwise it logs an analytics event and asks the server to
     * re-sign the recording's URL.
     */
    public static void resignCallRecordingURL2(long recorID) {
        if (AppConnectionManager.getInstance().isConnected()) {

            TZLog.i(logTag, "resignCallRecordingURL...recordID=" + recorID);

            GaTracker.getInstance().sendEvent("call_recordings",
                    "call_recordings_resign_url", "recordID", recorID);

            DTResignCallRecordingURLCmd cmd = new DTResignCallRecordingURLCmd();
            cmd.recordID = String.valueOf(recorID);
            TpClient.getInstance().resignCallRecordingURL(cmd);
        }
    }

    /**
     * Reads every stored recording, empties the cache and asks the server to delete the recordings
     * in comma-joined batches. It then deletes their files and clears the database. The
     * progress-dialog broadcast is sent even when the query returns null.
     */
    public void clearHistory() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList list = CallRecordingDatabase.queryAllRecordings();

                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        CallRecordingDataManager.this.clearCache();

                        if (list != null) {
                            int amount = list.size();
                            TZLog.i(logTag, "clearRecordingDataForMoreClearHistory...size=" + amount);

                            String recordIDs = "";
                            int temp = 0;
                            ArrayList<String> recordIDList = new ArrayList<String>();

                            // Example with 23 ids: requests go out at i=9 and i=19 with ten ids
                            // each, and at i=22 with three. substring(1) drops the leading comma.
                            for (int i = 0; i < amount; i++) {
                                CallRecordingItem rec = (CallRecordingItem) list.get(i);

                                String recordID = String.valueOf(rec.recordingId);
                                recordIDList.add(recordID);

                                temp++;
                                recordIDs += "," + recordID;
                                TZLog.d(logTag, "clearRecordingDataForMoreClearHistory...i=" + i + "; temp=" + temp + "; recordID=" + recordIDs);

                                // send the collected ids on the last item or once more than nine are pending
                                if (i == (amount - 1)) {
                                    deleteRecording(recordIDs.substring(1));
                                    recordIDs = "";
                                    temp = 0;
                                } else if (temp > 9) {
                                    deleteRecording(recordIDs.substring(1));
                                    recordIDs = "";
                                    temp = 0;
                                }
                            }

                            list.clear();

                            if(recordIDList.size() > 0) {
                                //同时删除目录里面的文件
                                final DeleteRecordingDirTask deleteRunnable = new DeleteRecordingDirTask();
                                deleteRunnable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordIDList, null, null);
                            }

                            //清空数据库
                            CallRecordingDatabase.clearAllAsync();
                        }

                        //dismiss progress dialog
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.MORE_CLEAR_HISTORY_DISMISS_PROGRESS_WAIT_DIALOG));
                    }
                });
            }
        });
    }

    /**
     * recordID may be a single id or a comma-joined list built by clearHistory. Nothing is sent
     * while disconnected.
     */
    public void deleteRecording(String recordID) {
        if (AppConnectionManager.getInstance().isConnected()) {

            //GA
            String category = "call_recordings";
            String action = "call_recordings_delete_record";
            GaTracker.getInstance().sendEvent(category, action, null, 0L);

            DTDeleteCallRecordingCmd cmd = new DTDeleteCallRecordingCmd();
            cmd.recordID = recordID;
            TpClient.getInstance().deleteCallRecording(cmd);
        }
    }


    /**
     * A null or empty id returns null. With a non-empty cache, the result is a new list of cached
     * items whose transactionId, as a string, equals id. That list may be empty, and there is no
     * fallback to the database. Only an empty cache reads the database, on the calling thread.
     */
    public ArrayList getRecordingsByTransactionId(String id)
    {
        if(id == null || id.isEmpty())
            return null;

        // 当已经有录音数据的缓存时，直接从缓存中获取
        if(recordingList != null && !recordingList.isEmpty()) {
            ArrayList recordings = new ArrayList();
            for (Object o : recordingList) {
                CallRecordingItem recording = (CallRecordingItem) o;
                String consistentId = id;
                String currentId = String.valueOf(recording.transactionId);
                if (consistentId.equals(currentId)) {
                    recordings.add(recording);
                }
            }
            return recordings;
        }

        // 没有缓存，则直接从本地数据库读取
        return CallRecordingDatabase.queryRecordingsByTransaction(id);
    }
}
