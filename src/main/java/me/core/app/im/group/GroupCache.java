/*
 * Keeps an in-memory list of pending group member status changes and mirrors it to a JSON file in
 * the app's files directory. Each add or remove changes the list on the calling thread. It then
 * saves a copy of the whole list on a background AsyncTask, and each write replaces the file.
 * Loading reads the file in the background and appends its entries to the current list. The
 * onFinish callback runs only when the read produced data. Gson maps GroupCacheData to and from
 * JSON text.
 */
package me.core.app.im.group;

import com.google.gson.GsonBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 *
 * Keeps pending group member status changes, persisted as JSON in a local file.
 */
public class GroupCache {
    /**
     * The single live list that all add, remove and save calls share. Saves copy it before handing
     * it to a background thread.
     */
    public GroupCacheData groupCacheData = new GroupCacheData();
    
    public static String TAG = "GroupCache";

    public static String getTag() {
        return GroupCache.TAG;
    }

    /**
     * Appends without checking for duplicates, then schedules a save of the full list.
     */
    public void addGroupMemberStatusChangedAction(GroupMemberStatusChangedAction action) {
    	TZLog.d(TAG, "addGroupMemberStatusChangedAction action "+action.toString());
        groupCacheData.groupMemberStatusChangedActionList.add(action);
        saveGroupCacheDataAsync();
    }

    /**
     * Returns the live list itself, not a copy, so callers' changes also affect what later saves
     * write.
     */
    public ArrayList getGroupMemberStatusChangedActionList() {
        return groupCacheData.groupMemberStatusChangedActionList;
    }

    public final String getDataFilePath() {
        String dataFilePath = DTApplication.getInstance().getFilesDir().getAbsolutePath() + "/GroupCacheData";
        return dataFilePath;
    }

    /**
     * The loaded entries are appended, not used as a replacement, so calling this twice adds the
     * stored entries twice. A missing or unreadable file yields null: only an error is logged and
     * onFinish is not run.
     */
    public void loadGroupCacheDataAsync(final Runnable onFinish){
        new AsyncTask<Void, Void, GroupCacheData>() {

            @Override
            public GroupCacheData doInBackground(Void... params) {
                GroupCacheData groupCacheData = null;
                try {
                    // Exceptions are turned into null here so that the main-thread step sees a
                    // single failure case.
                    groupCacheData = loadCacheData(GroupCache.this);
                }catch (Exception e){
                    groupCacheData = null;
                }
                return groupCacheData;
            }

            @Override
            public void onPostExecute(GroupCacheData data) {
                handleLoaded(data);
            }

            public void handleLoaded(GroupCacheData data){
                if (data != null) {
                    // addAll runs in onPostExecute, so the shared list is changed on the thread
                    // that handles AsyncTask results, not in the background.
                    groupCacheData.groupMemberStatusChangedActionList.addAll(data.groupMemberStatusChangedActionList);
                    if (onFinish != null){
                        onFinish.run();
                    }
                } else {
                    TZLog.e(getTag(), "loadGroupCacheDataAsync read failed");
                }
            }
        }.execute();
    }

    /**
     * removeAll compares with equals. GroupMemberStatusChangedAction does not override it, so only
     * the same object instances are removed.
     */
    public void removeGroupMemberStatusChangedActions(ArrayList groupMemberStatusChangedActionList) {
        groupCacheData.groupMemberStatusChangedActionList.removeAll(groupMemberStatusChangedActionList);
        saveGroupCacheDataAsync();
    }

    /**
     * Removes at most the first action whose phone number and change type both match. A save is
     * scheduled even when nothing matched.
     */
    public void removeGroupMemberStatusChangedAction(String phoneNumber, int type) {
        TZLog.i(TAG, "removeGroupMemberStatusChangedAction phoneNumber = "+phoneNumber+" status = "+type);
        ArrayList<GroupMemberStatusChangedAction> actions = groupCacheData.groupMemberStatusChangedActionList;
        GroupMemberStatusChangedAction findAction = null;
        for (GroupMemberStatusChangedAction action : actions) {
            if (action.getPhoneNumber().equals(phoneNumber) && action.getStatusChangeType() == type) {
                findAction = action;
                TZLog.i(TAG, "find the phone number ");
                break;
            }
        }
        if (findAction != null) {
            groupCacheData.groupMemberStatusChangedActionList.remove(findAction);
        }
        saveGroupCacheDataAsync();
    }
    /**
     * Like the method above, but it also requires the group id and raw type to match before
     * removing the first such action.
     */
    public void removePendingGroupMemberStatusChangedAction(String phoneNumber, int type,int rawType, long groupId) {
        TZLog.i(TAG, "removeGroupMemberStatusChangedAction phoneNumber = "+phoneNumber+" status = "+type + " rawType = " + rawType + " groupid = " + groupId);
        ArrayList<GroupMemberStatusChangedAction> actions = groupCacheData.groupMemberStatusChangedActionList;
        GroupMemberStatusChangedAction findAction = null;
        for (GroupMemberStatusChangedAction action : actions) {
            if (action.getPhoneNumber().equals(phoneNumber) && action.getStatusChangeType() == type && action.getGroupId() == groupId && action.getRawType() == rawType) {
                findAction = action;
                TZLog.i(TAG, "find the peinding action ");
                break;
            }
        }
        if (findAction != null) {
            groupCacheData.groupMemberStatusChangedActionList.remove(findAction);
        }
        saveGroupCacheDataAsync();
    }
    public final void saveGroupCacheDataAsync(){
        // The copy is taken on the caller's thread, so the background write serializes a fixed
        // list while the live list keeps changing.
        final GroupCacheData snapshot = new GroupCacheData();
        snapshot.groupMemberStatusChangedActionList.addAll(groupCacheData.groupMemberStatusChangedActionList);
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                try{
                    saveGroupCacheData(snapshot);
                }catch (Exception e){
                    TZLog.e(TAG, "saveGroupCacheDataAsync failed e = " + ExceptionUtils.getStackTrace(e));
                }
                return null;
            }

        }.execute();
    }
    
    /**
     * Static forms of the instance save and load, used by the background load task.
     */
    public static void saveCacheData(GroupCache cache) {
    	cache.saveGroupCacheData();
    }
    public static GroupCacheData loadCacheData(GroupCache cache) {
    	return cache.loadGroupCacheData();
    }
    /**
     * FileOutputStream truncates the file, so each save replaces the whole stored list. Errors
     * while writing are logged, and the previous content may be lost.
     */
    public final void saveGroupCacheData() {
        saveGroupCacheData(this.groupCacheData);
    }

    /**
     * Serializes the given data, not necessarily the live list, and writes it as bytes in the
     * platform default charset.
     */
    private void saveGroupCacheData(GroupCacheData cacheData) {
        String filePath = getDataFilePath();
		TZLog.d(TAG, "saveGroupCacheData filePath = "+filePath);
        OutputStream os = null;
        try{
            String jsonRep = new GsonBuilder().create().toJson(cacheData, GroupCacheData.class);
            os = new DataOutputStream(new FileOutputStream(filePath));
            os.write(jsonRep.getBytes());
            TZLog.d(TAG,"save JsonRep = " + jsonRep);
        } catch (Exception e) {
            TZLog.e(TAG, "saveGroupCacheData failed e = " + ExceptionUtils.getStackTrace(e));
        } finally{
            if (os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public final GroupCacheData loadGroupCacheData() {
        String filePath = getDataFilePath();
        File file = new File(filePath);

        // A missing file returns null, which the async loader treats as a failed read.
        if (!file.exists()) {
        	TZLog.i(TAG, "load file="+filePath+" not exist");
            return null;
        }

        DataInputStream dis = null;
        GroupCacheData cacheData = null;

        try {
            dis = new DataInputStream(new FileInputStream(filePath));
            // The file length is cast to int and a single read is expected to fill the whole
            // buffer. If fewer bytes arrive, checkState throws; the Throwable catch below logs it
            // and the method returns null.
            int len = (int) file.length();
            TZLog.i(TAG, "loadProcessingMessages file size = " + len);
            byte[] data = new byte[len];

            int readLength = dis.read(data);
            Preconditions.checkState(" len should equal to file size " + len + " expected " + readLength + " actual read", readLength == len);

            String jsonRep = new String(data);

            TZLog.d(TAG, "load jsonRep = " + jsonRep);

            // Gson builds a new GroupCacheData from the JSON. Any parse error is caught below and
            // leads to null.
            cacheData = new GsonBuilder().create().fromJson(jsonRep, GroupCacheData.class);
        } catch (Throwable t) {
        	TZLog.e(TAG, " load loadProcessingMessages failed e = " + ExceptionUtils.getStackTrace(t));
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return cacheData;
    }

    /**
     * Wrapper so that the JSON file holds one object containing the action list.
     */
    public static class GroupCacheData {
        public ArrayList<GroupMemberStatusChangedAction> groupMemberStatusChangedActionList = new ArrayList<GroupMemberStatusChangedAction>();
    }
}
