/*
 * Stores favorited chat messages in the MessageFavorite table and reads them back. A favorite is
 * identified by its message id plus sender id. saveFavorite serializes the message to JSON, asks
 * isFavorite, then updates or inserts, so saving the same message again overwrites its row instead
 * of adding one. loadFavorites rebuilds each message by creating an empty instance from the stored
 * type columns through MessageUtil.createMessage and filling it from the JSON, newest timestamp
 * first. Every method uses the database from DatabaseHelper, and callers reach the class through
 * the instance held by InstanceHolder.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.MessageUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteMessageDao {

    /**
     * Returns the single instance that InstanceHolder creates when that holder class is first
     * initialized.
     */
    public static FavoriteMessageDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 保存收藏消息
     */
    public void saveFavorite(FavoriteMessage favoriteMessage) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            DTMessage message = favoriteMessage.msg;
            // If toJson throws JSONException, nothing is written and the error is only printed.
            String json = message.toJson().toString();
            TZLog.d("DBMessageFavoriteManager", "favorite json:"+json);
            ContentValues cv = new ContentValues();
            cv.put("msgId", message.getMsgId());
            cv.put("message", json);
            cv.put("senderId", message.getSenderId());
            // The timestamp comes from the FavoriteMessage wrapper, not from the message, and it
            // sets the sort order in loadFavorites.
            cv.put("timestamp",favoriteMessage.timestamp);
            // msgType and conversationType get their own columns because loadFavorites needs them
            // to pick the message class before the JSON can be parsed.
            cv.put("msgType", message.getMsgType());
            cv.put("conversationType", message.getConversationType());

            // Updating on a match keeps one row per msgId and senderId pair for writes made
            // through this method.
            if (isFavorite(favoriteMessage.msg)) {
                db.update("MessageFavorite", cv, "msgId=? and senderId=?", new String[]{
                        message.getMsgId(),
                        message.getSenderId()
                });
            } else {
                db.insert("MessageFavorite", null, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询收藏消息
     */
    public ArrayList<FavoriteMessage> loadFavorites() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery("select * from MessageFavorite order by timestamp desc", null);
        // Stays null when the cursor is null or the table has no rows, so callers get null rather
        // than an empty list.
        ArrayList<FavoriteMessage> favoriteMessageList = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                favoriteMessageList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
                    String json = cursor.getString(cursor.getColumnIndex("message"));
                    // createMessage can return null for a type pair it does not build; such rows
                    // are skipped without any log.
                    DTMessage message = MessageUtil.createMessage(msgType, conversationType);
                    if (message != null) {
                        try {
                            message.fromJson(new JSONObject(json));
                            // Logging only: for type 336 the message is cast to DTSmsMmsMessage to
                            // print its duration.
                            if ( message.getMsgType() == 336 ) {
                                TZLog.d( "tag", "favorite durationTime:" + ((DTSmsMmsMessage)message).getDurationTime() );
                            }
                            FavoriteMessage favoriteMessage = new FavoriteMessage();
                            favoriteMessage.msg = message;
                            favoriteMessage.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            favoriteMessageList.add(favoriteMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cursor.close();
        }
        return favoriteMessageList;
    }

    /**
     * 删除收藏消息
     */
    public void deleteFavorites(ArrayList<FavoriteMessage> deleteCollections) {
        // Null or empty input returns before the database is opened.
        if (deleteCollections == null || deleteCollections.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        // All deletes share one transaction and commit together at endTransaction.
        db.beginTransaction();
        for (FavoriteMessage item : deleteCollections) {
            db.delete("MessageFavorite", "msgId =? and senderId =?", new String[]{
                    item.msg.getMsgId(),
                    item.msg.getSenderId()
            });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean isFavorite(DTMessage message) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery("select _id from MessageFavorite where msgId =? and senderId =?", new String[]{
                message.getMsgId(),
                message.getSenderId()
        });
        // Only whether a row exists matters; the _id value itself is never read.
        boolean hasFavorite = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return hasFavorite;
    }

    public static abstract class InstanceHolder {
        public static FavoriteMessageDao instance = new FavoriteMessageDao();
    }
}
