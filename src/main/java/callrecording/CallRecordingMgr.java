/*
 * Downloads call recordings in three background stages chained through listeners. ParseM3U8Task
 * turns the item's url into a list of RecordingModel parts, ParseKeyTask fetches each part's key
 * into the shared keyCache, and DownMP3Task downloads, decrypts and saves each part that has a
 * cached key. Each task's onPostExecute hands the same CallRecordingItem to the next stage through
 * m3u8Listener, keyListener and mp3Listener. These end the chain with a failed event when the
 * model list is null or empty, and the last one posts a downloaded or failed event and removes the
 * item from CallRecordingDownloadPool's list. parseUrlForTask starts the chain.
 */
package callrecording;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.event.CallRecordingDownloadFailedEvent;
import me.core.app.im.event.CallRecordingDownloadedEvent;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.CallRecordingDownloadPool;
import me.core.app.im.util.Global;
import me.syvovik.app.im.log.TZLog;

/**
 * Reached through getInstance; the listener fields below call the next stage on the singleton
 * while passing this instance's listeners, so the chain assumes this instance and the singleton
 * are the same object.
 */
public class CallRecordingMgr {
    // Decryption keys, cached by key URL
    public Map keyCache = new HashMap();
    /**
     * Runs after the playlist stage. A non-empty model list moves on to key fetching, while a null
     * or empty list ends the download with a failed event and drops the item from the pool's list.
     * A null item is ignored and no event is posted.
     */
    public ParseM3U8Listener m3u8Listener = new ParseM3U8Listener() {
        @Override
        public void onCompleteForParseM3U8Task(final CallRecordingItem recordingItem) {
            if (recordingItem != null) {
                List<RecordingModel> lists = recordingItem.getModelList();
                if (lists != null && lists.size() > 0) {
                    CallRecordingMgr.getInstance().parseKey(recordingItem, CallRecordingMgr.this.keyListener);
                } else {
                    TZLog.i("CallRecordingMgr", "Dt recording ParseM3U8...lists=null...id="+recordingItem.recordingId);
                    CallRecordingDownloadPool.removeFromDownlist(recordingItem);
                    EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(recordingItem.recordingId, recordingItem.transactionId));
                }
            }
        }
    };
    /**
     * Same check after key fetching, so parts are only downloaded when the model list is still
     * non-empty. Missing keys are not detected here; DownMP3Task skips those parts later.
     */
    public ParseKeyListener keyListener = new ParseKeyListener() {
        @Override
        public void onCompleteForParseKeyTask(final CallRecordingItem recordingItem) {
            if (recordingItem != null) {
                List<RecordingModel> lists = recordingItem.getModelList();
                if (lists != null && lists.size() > 0) {
                    CallRecordingMgr.getInstance().downloadMp3(recordingItem, CallRecordingMgr.this.mp3Listener);
                } else {
                    TZLog.i("CallRecordingMgr", "Dt recording ParseKeyTask...lists=null...id="+recordingItem.recordingId);
                    CallRecordingDownloadPool.removeFromDownlist(recordingItem);
                    EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(recordingItem.recordingId, recordingItem.transactionId));
                }
            }
        }
    };
    /**
     * Last stage. Success needs RecordingUtil.allFilesExist to hold for the item; the parts are
     * then sorted with RecordingPositionComparator, progress is reset to 0 and anchors are stored
     * under the recording id. The item leaves the pool's download list whether it succeeded or
     * failed.
     */
    public DownMP3Listener mp3Listener= new DownMP3Listener(){
        @Override
        public void onCompleteForDownMP3Task(final CallRecordingItem recordingItem) {
            boolean isShowButton = false;
            if (recordingItem != null) {
                if (RecordingUtil.allFilesExist(recordingItem)) {
                    // The timeout tracker is keyed by the recording id as a string.
                    ProcessingTimeoutTracker.removeTimeout(String.valueOf(recordingItem.recordingId));
                    List<RecordingModel> recordingModelList = recordingItem.getModelList();
                    Collections.sort(recordingModelList, new RecordingPositionComparator());
                    recordingItem.setProgress(0);
                    EventBus.getDefault().post(new CallRecordingDownloadedEvent(recordingItem.recordingId, recordingItem.transactionId));
                    CallRecordingDatabase.insertAnchors(recordingItem.getModelList(), recordingItem.recordingId);
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...exit...id="+recordingItem.recordingId);
                } else {
                    EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(recordingItem.recordingId, recordingItem.transactionId));
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...isShowBtnLayout() = "+isShowButton+"...id="+recordingItem.recordingId);
                }
                CallRecordingDownloadPool.removeFromDownlist(recordingItem);
            }
        }
    };

    /**
     * Each call creates a new task on AsyncTask.THREAD_POOL_EXECUTOR, so several recordings can be
     * processed at once. doInBackground reads only the first vararg; the two nulls are ignored.
     * parseKey and parseM3U8 below follow the same pattern.
     */
    public void downloadMp3(CallRecordingItem recordingItem, DownMP3Listener listener) {
        DownMP3Task task = new DownMP3Task(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordingItem, null, null);
    }

    public void parseKey(CallRecordingItem recordingItem, ParseKeyListener listener) {
        ParseKeyTask task = new ParseKeyTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordingItem, null, null);
    }

    public void parseM3U8(CallRecordingItem recordingItem, ParseM3U8Listener listener) {
        ParseM3U8Task task = new ParseM3U8Task(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordingItem, null, null);
    }

    /**
     * Synchronized together with putKey because key and download tasks for different items can run
     * on pool threads at the same time. Returns null for an unknown URL, and also when the map was
     * null, after creating a new empty one.
     */
    public synchronized byte[] getKey(String url) {
        if(keyCache == null){
            keyCache = new HashMap();
            return null;
        }
        return (byte[]) keyCache.get(url);
    }

    /**
     * Hands the data manager's full recording list to the download pool and sets itemId before
     * processing. listData must be non-null because its size is logged first.
     */
    public void parseRecordingUrl(long itemId) {
        ArrayList<CallRecordingItem> listData = CallRecordingDataManager.getInstance().getRecordingList();
        TZLog.i("CallRecordingMgr", "Dt recording parseRecordingUrl...listData="+listData.size());
        CallRecordingDownloadPool.setList(listData);
        CallRecordingDownloadPool.setRecordingId(itemId);
        CallRecordingDownloadPool.processDownload();
    }

    /**
     * Same steps as parseRecordingUrl, but passes transactionId to the pool's id-based setters and
     * processing method.
     */
    public void parseRecordingUrlById(long transactionId) {
        ArrayList<CallRecordingItem> listData = CallRecordingDataManager.getInstance().getRecordingList();
        TZLog.i("CallRecordingMgr", "Dt recording parseRecordingUrlById...listData="+listData.size());
        CallRecordingDownloadPool.setListById(listData);
        CallRecordingDownloadPool.setRecordingIdForId(transactionId);
        CallRecordingDownloadPool.processDownloadById();
    }

    /**
     * Returns true only when the chain was started. A null item, an item with status 0, or one
     * rejected by CallRecordingDataManager.isCanSignForSignLifeTime returns false and starts
     * nothing.
     */
    public boolean parseUrlForTask(CallRecordingItem item) {
        if (item == null) {
            return false;
        }
        if (item.status == 0) {
            return false;
        }
        if (CallRecordingDataManager.isCanSignForSignLifeTime(item)) {
            TZLog.d("CallRecordingMgr", "Dt recording parseURLForTask...id=" + item.recordingId);
            CallRecordingMgr.getInstance().parseM3U8(item, this.m3u8Listener);
            return true;
        }
        return false;
    }

    public static CallRecordingMgr getInstance() {
        return RecordingMgrInstanceHolder.getInstance();
    }

    /**
     * The JVM initializes the holder class once, so instance is built a single time and every
     * getInstance call returns that same object.
     */
    public static abstract class RecordingMgrInstanceHolder {
        public static final CallRecordingMgr instance = new CallRecordingMgr();

        public static CallRecordingMgr getInstance() {
            return instance;
        }
    }

    /**
     * Replaces any key already stored for the URL; a null map is recreated first.
     */
    public synchronized void putKey(String url, byte[] key) {
        if(keyCache == null){
            keyCache = new HashMap();
        }
        keyCache.put(url, key);
    }

    public interface ParseM3U8Listener {
        void onCompleteForParseM3U8Task(CallRecordingItem recordingItem);
    }

    public interface ParseKeyListener {
        void onCompleteForParseKeyTask(CallRecordingItem recordingItem);
    }

    public interface DownMP3Listener {
        void onCompleteForDownMP3Task(CallRecordingItem recordingItem);
    }

    public class ParseM3U8Task extends AsyncTask<CallRecordingItem, Void, CallRecordingItem> {
        public ParseM3U8Listener listener;

        public ParseM3U8Task(ParseM3U8Listener nl) {
            this.listener = nl;
        }

        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... recordingItem) {
            TZLog.i("CallRecordingMgr", "Dt recording ParseM3U8Task...start...url="+recordingItem[0].url);
            List<RecordingModel> listModels = M3uParser.parsePlaylist(recordingItem[0].url);
            recordingItem[0].setModelList(listModels);
            return recordingItem[0];
        }

        @Override
        public void onPostExecute(CallRecordingItem recordingItem) {
            super.onPostExecute(recordingItem);
            if (this.listener != null) {
                this.listener.onCompleteForParseM3U8Task(recordingItem);
            }
        }
    }

    public class ParseKeyTask extends AsyncTask<CallRecordingItem, Void, CallRecordingItem> {
        public ParseKeyListener listener;

        public ParseKeyTask(ParseKeyListener nl) {
            this.listener = nl;
        }

        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... recordingItem) {
            TZLog.d("CallRecordingMgr", "Dt recording ParseKeyTask...start...");
            try {
                List<RecordingModel> lists = recordingItem[0].getModelList();
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        RecordingModel model = lists.get(i);
                        if (model != null) {
                            String keyUrl = model.getKeyUrl();
                            // Only uncached key URLs are downloaded. Example: three parts with key
                            // URLs A, A and B cause downloads for A and B only when neither is
                            // cached. A null result from downloadKey is not stored, so DownMP3Task
                            // later gives that part no file path.
                            if (CallRecordingMgr.this.getKey(keyUrl) == null) {
                                byte[] keyStr = M3uParser.downloadKey(keyUrl);
                                if (keyStr != null) {
                                    CallRecordingMgr.this.putKey(keyUrl, keyStr);
                                    TZLog.i("CallRecordingMgr", "Dt recording key keyStr length" + keyStr.length);
                                }
                            }
                        }
                    }
                } else {
                    // The item is still returned, and keyListener then reports the failure.
                    TZLog.i("CallRecordingMgr", "Dt recording  ParseKeyTask...lists=null...id="+recordingItem[0].recordingId);
                }
            } catch (IndexOutOfBoundsException e) {
                // An index error stops the loop early; keys fetched so far stay cached and the
                // item still moves on to the next stage.
                TZLog.e("CallRecordingMgr", "Dt recording  ParseKeyTask...IndexOutOfBoundsException");
            }
            return recordingItem[0];
        }

        @Override
        public void onPostExecute(CallRecordingItem recordingItem) {
            super.onPostExecute(recordingItem);
            TZLog.d("CallRecordingMgr", "ParseKeyTask...onPostExecute...start...");
            if (this.listener != null) {
                this.listener.onCompleteForParseKeyTask(recordingItem);
            }
        }
    }

    public class DownMP3Task extends  AsyncTask<CallRecordingItem, Void, CallRecordingItem>{
        public DownMP3Listener listener;
        public DownMP3Task(DownMP3Listener listen){
            listener = listen;
        }

        /**
         * Reads the whole response body into memory, passes it with the part's key through
         * AesCipher.decrypt, and writes the result to path. Returns true only when saveBytesToFile
         * reports success; any exception, including a connect or read timeout of Global.TimeOut,
         * is logged and yields false.
         */
        public boolean download(String emapUrl,String path, byte[] key){
            try {
                InputStream inputStream = OkHttpUtils.get()
                        .url(emapUrl).build()
                        .connTimeOut(Global.TimeOut).readTimeOut(Global.TimeOut)
                        .execute().body().byteStream();
                if (inputStream != null) {
                    byte[] buffer = RecordingUtil.readStream(inputStream);
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...data.length="+buffer.length);
                    buffer = AesCipher.decrypt(key, buffer);
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...result.length="+buffer.length);
                    boolean rs = RecordingUtil.saveBytesToFile(path, buffer);
                    return rs;
                }
                TZLog.i("CallRecordingMgr", "DownMP3Task...stream==null");
            }catch (Exception e){
                TZLog.e("CallRecordingMgr","DownMP3Task...Exception..."+ ExceptionUtils.getStackTrace(e));
                e.printStackTrace();
            }
            return false;
        }
        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... params) {
            CallRecordingItem item = (CallRecordingItem) params[0];
            if(item!=null){
                try {
                    List<RecordingModel> lists = item.getModelList();
                    if (lists != null) {
                        for (int i = 0; i < lists.size(); i++) {
                            RecordingModel model = lists.get(i);
                            if (model != null && !TextUtils.isEmpty(model.getKeyUrl())) {
                                TZLog.i("CallRecordingMgr","...i="+i+"; keyUrl="+model.getKeyUrl()+"; mapUrl="+model.getMp3Url());
                                byte[] key = CallRecordingMgr.this.getKey(model.getKeyUrl());
                                if (key != null) {
                                    String filePath = resolveFilePath(model, key, item.recordingId, item.isPaid, i);
                                    if (filePath != null) {
                                        model.setFilePath(filePath);
                                    }
                                }
                            }
                        }
                    } else {
                        TZLog.i("CallRecordingMgr", "DownMP3Task...modelList.size() == 0");
                    }
                }catch (IndexOutOfBoundsException e){
                    TZLog.e("CallRecordingMgr", "DownMP3Task...IndexOutOfBoundsException");
                }
                return (CallRecordingItem) params[0];
            }else{
                TZLog.i("CallRecordingMgr", "DownMP3Task...params[0] == null");
                // mp3Listener ignores a null item and posts no event.
                return null;
            }
        }
        /**
         * Reuses an existing file and downloads only when none is found. Example: recordingId 42,
         * position 1 and isPaid true first checks getRecordingFilePath("42", false, "1"); if that
         * file is missing it checks ("42", true, "1") and downloads there if needed. Returns null
         * when the path is null or empty, or when the download fails.
         */
        public String resolveFilePath(RecordingModel rModel, byte[] key, long recordingId, boolean isPaid, int position) {
            String tempPath = null;
            String mp3Url = rModel.getMp3Url();
            String name = ""+recordingId;
            String fileName = ""+position;
            // Paid recordings may already have their first two parts stored as free previews
            if(isPaid && position < 2){
                tempPath = RecordingUtil.getRecordingFilePath(name, false, fileName);
                if(tempPath !=null && !"".equals(tempPath) ){
                    File f = new File(tempPath);
                    if(f.exists()){
                        TZLog.i("CallRecordingMgr", "DownMP3Task...isPaid && position < 2...file.exists()");
                        return tempPath;
                    }
                }
            }

            String filePath = RecordingUtil.getRecordingFilePath(name, isPaid, fileName);
            TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...url=" +mp3Url+"; id="+recordingId+"; position="+position+"; filePath="+filePath);
            if(filePath !=null && !"".equals(filePath) ){
                File f = new File(filePath);
                if(f.exists()){
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...file.exists()");
                    return filePath;
                }else{
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...!file.exists()");
                    final boolean save = download(mp3Url, filePath, key);
                    TZLog.i("CallRecordingMgr", "Dt recording DownMP3Task...save="+save);
                    if(save){
                        return filePath;
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(CallRecordingItem recordingItem) {
            super.onPostExecute(recordingItem);
            TZLog.i("CallRecordingMgr","DownMP3Task...onPostExecute...start...");
            if (this.listener != null) {
                this.listener.onCompleteForDownMP3Task(recordingItem);
            }
        }
    }
}
