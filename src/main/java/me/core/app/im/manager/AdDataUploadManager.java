/*
 * Counts ad impressions in a local ad_data table and uploads them to a server in batches.
 * saveAdToDatabase inserts one row per impression, then shouldUpload counts the rows. Past 30
 * rows, uploadAdData runs loadAdDataFromDb, which groups the rows into per-date lists and records
 * the highest row id; toJsonString then serializes those lists and the command goes out through
 * TpClient. onUploadResponse clears the pending flag and, on success, deletes the rows up to the
 * recorded id. The shared fields carry data from the load step to the serialize and delete steps,
 * and uploadPending blocks a second upload until a response arrives.
 */
package me.core.app.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.datatype.DTUploadAdDataCmd;
import me.core.app.im.datatype.DTUploadAdDataResponse;
import me.core.app.im.datatype.UploadAdData;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataUploadManager {

    /**
     * Most recent per-date list created during a load; the same list object is also stored in
     * adDataByDate.
     */
    public ArrayList currentList;
    /**
     * Maps a yyyy-MM-dd date string to the list of grouped UploadAdData rows for that date;
     * replaced only when the load query returns rows.
     */
    public HashMap adDataByDate;
    /**
     * Last row object built by loadAdDataFromDb.
     */
    public UploadAdData currentAdData;
    /**
     * Highest ad_data _id seen by a load; onUploadResponse deletes every row with an id at or
     * below it. loadAdDataFromDb only ever raises it.
     */
    public int maxAdId = 0;
    /**
     * True from the moment an upload is sent until onUploadResponse runs; uploadAdData returns at
     * once while it is set.
     */
    private boolean uploadPending = false;

    /**
     * Holder class: the JVM creates the single instance when the holder is first initialized, on
     * the first getInstance call, and that initialization is thread-safe.
     */
    public static abstract class InstanceHolder{

        public static AdDataUploadManager instance = new AdDataUploadManager();
    }

    public static AdDataUploadManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Builds {osType:2, statistics:[{date, adstat:[{adType, position, showTimes, clickTimes}]}]}.
     * The statistics key is left out when no data is loaded. Dates come out in HashMap iteration
     * order, so the date order from the SQL query is not kept.
     */
    public String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        jsonObject.put("osType", 2);
        if(adDataByDate != null && !adDataByDate.isEmpty()){
            Set<Map.Entry<String,ArrayList<UploadAdData>>> entrySet = adDataByDate.entrySet();
            for(Map.Entry<String, ArrayList<UploadAdData>> entry : entrySet){
                String date = entry.getKey().toString();
                JSONObject result = new JSONObject();
                JSONArray dataArray = new JSONArray();
                result.put("date", date);
                ArrayList<UploadAdData> adDatas = entry.getValue();
                for (UploadAdData adData : adDatas) {
                    TZLog.i("UploadAdDataManager", "date is " + date + " adType is " + adData.adType + " position is " + adData.position + " showTimes is " + adData.showTimes + " clickTimes is " + adData.clickTimes);
                    JSONObject data = new JSONObject();
                    data.put("adType", adData.adType);
                    data.put("position", adData.position);
                    data.put("showTimes", adData.showTimes);
                    data.put("clickTimes", adData.clickTimes);
                    dataArray.put(data);
                }
                result.put("adstat", dataArray);
                jsonArray.put(result);
            }
            jsonObject.put("statistics", jsonArray);
        }
        TZLog.i("UploadAdDataManager", "adData json string is " + jsonObject.toString());
        return jsonObject.toString();
    }

    public void loadAdDataFromDb(){
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        // Groups rows by position, date and adType. showTimes counts rows with reserved1 0,
        // and clickTimes counts rows with reserved1 1. For example, three 0-rows and one
        // 1-row share a key, giving showTimes 3 and clickTimes 1. The _id column is the largest id
        // in the whole table.
        String sql = "select sum(case when cast(reserved1 as int) = 0 then 1 else 0 end) showTimes, sum(case when cast(reserved1 as int) = 1 then 1 else 0 end) clickTimes, " +
                     "(select max(_id) from ad_data) _id, * from ad_data a where cast(reserved1 as int) in (0, 1) group by position, date, adType order by date";
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                // A new map is created only when rows exist; with no rows, the map from the
                // previous load is left as it was.
                adDataByDate = new HashMap();
                while (cursor.moveToNext()){
                    currentAdData = new UploadAdData();
                    currentAdData.date = cursor.getString(cursor.getColumnIndex("date"));
                    currentAdData.adType = cursor.getInt(cursor.getColumnIndex("adType"));
                    currentAdData.position = cursor.getInt(cursor.getColumnIndex("position"));
                    currentAdData.showTimes = cursor.getInt(cursor.getColumnIndex("showTimes"));
                    currentAdData.clickTimes = cursor.getInt(cursor.getColumnIndex("clickTimes"));
                    // The query gives every row the same table-wide max _id, so this step just
                    // raises maxAdId to that value.
                    maxAdId = Math.max(maxAdId, cursor.getInt(cursor.getColumnIndex("_id")));
                    String key = cursor.getString(cursor.getColumnIndex("date"));
                    // Each date gets one list, and later rows with that date are appended to it.
                    // For example, rows for date D with adType 1 and 2, then one row for date E,
                    // give {D:[2 items], E:[1 item]}.
                    if(adDataByDate.isEmpty()){
                        currentList = new ArrayList();
                        currentList.add(currentAdData);
                        adDataByDate.put(key, currentList);
                    } else {
                        if(adDataByDate.containsKey(key)){
                            ArrayList list = (ArrayList) adDataByDate.get(key);
                            list.add(currentAdData);
                        } else {
                            currentList = new ArrayList();
                            currentList.add(currentAdData);
                            adDataByDate.put(key, currentList);
                        }
                    }
                    TZLog.i("UploadAdDataManager", "date = " + cursor.getString(cursor.getColumnIndex("date")) + " adType = " + cursor.getInt(cursor.getColumnIndex("adType")) + " position = " + cursor.getInt(cursor.getColumnIndex("position")) + " showTimes = " + cursor.getInt(cursor.getColumnIndex("showTimes")) + " clickTimes = " + cursor.getInt(cursor.getColumnIndex("clickTimes")));
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * Counts all ad_data rows, whatever their reserved1 value, and returns true only above 30: 31
     * rows gives true and 30 gives false. A null cursor returns false.
     */
    public boolean shouldUpload(){
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        long count = 0;
        Cursor cursor = db.rawQuery("select count(*) from ad_data", null);
        if(cursor != null){
            try{
                cursor.moveToFirst();
                count = cursor.getLong(0);
                TZLog.i("UploadAdDataManager", "query ad_data size = " + count);
            } catch(Exception e){
                // a failed query counts as nothing to upload
            } finally {
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        } else {
            return false;
        }

        if(count > 30){
            return true;
        }
        return false;
    }

    /**
     * Clears the pending flag before checking the result, so after any response the next insert
     * can start a new upload. Rows are deleted only when the request code is 0 and the result is
     * 1; otherwise they stay and are sent again later.
     */
    public void onUploadResponse(DTUploadAdDataResponse response){

        TZLog.i("UploadAdDataManager", "onHandleUploadAdDataResponse response = " + response.toString());
        uploadPending = false;
        if(response.getErrCode() == 0){
            if(response.getResult() == 1){
                // delete db data
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                TZLog.i("UploadAdDataManager", "delete adData from DB, the max id = " + maxAdId);
                // Deletes by id rather than by content, removing every row whose _id is at or
                // below the largest id seen by the last load.
                db.delete("ad_data", "_id <= ?", new String[] {("" + maxAdId)});
            } else {
                TZLog.i("UploadAdDataManager", "upload fail errorCode = " + response.getErrorCode() + " reason is " + response.getReason());
            }
        } else {
            TZLog.i("UploadAdDataManager", "upload request fail errCode = " + response.getErrCode());
        }
    }

    /**
     * Records one impression row, and reserved1 "0" makes it count toward showTimes in the load
     * query. The date comes from the timestamp in the device's default time zone. Impressions with
     * the same day, adType and position therefore become one uploaded entry, with showTimes equal
     * to their row count.
     */
    public void saveAdToDatabase(long timeStamp, int adType, int position){
        // save data to the database and check if need to upload
        AdProviderType.getName(adType);
        TZLog.i("UploadAdDataManager", "saveAdToDatabase adType = " + adType + " position = " + position);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ContentValues values = new ContentValues();
        values.put("date", sdf.format(timeStamp));
        values.put("adType", adType);
        values.put("position", position);
        values.put("reserved1", "0");
        db.insert("ad_data", null, values);
        values.clear();

        // Checked after every insert; an upload starts while more than 30 rows remain and no
        // earlier upload is still awaiting its response.
        if(shouldUpload()){
            uploadAdData();
        }
    }

    /**
     * While an earlier upload is still waiting for its response, this method does nothing. If the
     * map is null or empty, or serialization throws, nothing is sent and the flag stays clear.
     */
    public void uploadAdData(){
        if(uploadPending){
            return;
        }
        loadAdDataFromDb();
        if(adDataByDate != null){
            if(!adDataByDate.isEmpty()){
                String jsonString = null;
                try{
                    jsonString = toJsonString();
                } catch (JSONException e){
                    e.printStackTrace();
                }
                if(jsonString != null) {
                    DTUploadAdDataCmd adDataCmd = new DTUploadAdDataCmd();
                    // Uri.encode percent-encodes the JSON text before it is stored in the command.
                    adDataCmd.jsonObject = Uri.encode(jsonString);
                    // Set before sending, so that inserts made before the response arrives do not
                    // start a second upload.
                    uploadPending = true;
                    TpClient.getInstance().UploadAdData(adDataCmd);
                }
            }
        }
    }
}
