/*
 * Records which incoming messages were already processed, in handled_messages, keyed by sender id,
 * message id and type; for type 584 the key uses the caller and private numbers instead of the
 * sender. An insert first checks for an existing row, then trims the table to its 200 newest rows.
 * The async variants run the database work through MainLooperThread, and the query hands its
 * result back through executeInMainthread.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang.exception.ExceptionUtils;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public abstract class HandledMessagesTable {

	public static void saveHandledMessage(DTMessage message) {
		insertHandledMessage(message);
	}

	public static boolean isHandled(DTMessage message) {
		return isMessageHandled(message);
	}

	private static final String TAG = "HandledMessagesTable";

	// keeps only the latest 200 handled messages
	public static void deleteOldMessages() {
		TZLog.d(TAG, "deleteOldMessages ");
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Keeps the 200 rows with the largest _id and deletes the rest.
		String sql = "delete from handled_messages where " + "_id not in (select _id from handled_messages order by _id desc limit 200)";
		db.execSQL(sql);
	}

	public static void insertHandledMessage(final DTMessage message) {

		TZLog.d(TAG, "doInsertMessage msgId = " + message.getMsgId() + " senderId = " + message.getSenderId() + " type = "
				+ message.getMsgType());

		// query from database, if existed, just return
		boolean isHandled = isMessageHandled(message);
		if (isHandled) {
			return;
		}

		String senderId = message.getSenderId();

		// silence missed call notifications are keyed by caller and private number
		if (message.getMsgType() == 584) {
			DtSilenceMissedCallNotifyMessage missedCallNotifyMessage = (DtSilenceMissedCallNotifyMessage) message;
			senderId = missedCallNotifyMessage.getCallerPhoneNumber() + "-" + missedCallNotifyMessage.getPrivatePhoneNumber();
		}

		// insert into database if not inserted
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			ContentValues values = new ContentValues();
			values.put("senderId", senderId);
			values.put("msgId", message.getMsgId());
			values.put("msgType", message.getMsgType());
			long ret = db.insert("handled_messages", null, values);
			// SQLiteDatabase.insert returns -1 on failure; the failure is only logged and the trim
			// still runs.
			if (ret == -1) {
				TZLog.e(TAG, "insert row failed");
			}

			deleteOldMessages();

		} catch (Exception e) {
			TZLog.e(TAG, "doInsertMessage exception e = " + ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Rejects a null or empty sender or message id without inserting anything; the save itself
	 * runs later on MainLooperThread.
	 */
	public static void insertMessageAsync(final DTMessage message) {
		Preconditions.checkNotNull("sender id should not be null", message.getSenderId());
		Preconditions.checkNotNull("msg id should not be null", message.getMsgId());

		if (message.getSenderId() == null || message.getSenderId().isEmpty()) {
			TZLog.e(TAG, "insertMessage sender id is null");
			return;
		}

		if (message.getMsgId() == null || message.getMsgId().isEmpty()) {
			TZLog.e(TAG, "insertMessage msg id is null");
			return;
		}

		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				saveHandledMessage(message);
			}
		});

	}

	/**
	 * Counts rows matching the same key used for inserts; any exception is logged and reported as
	 * not handled.
	 */
	public static boolean isMessageHandled(final DTMessage message) {
		String senderId = message.getSenderId();

		// silence missed call notifications are keyed by caller and private number
		if (message.getMsgType() == 584) {
			DtSilenceMissedCallNotifyMessage missedCallNotifyMessage = (DtSilenceMissedCallNotifyMessage) message;
			senderId = missedCallNotifyMessage.getCallerPhoneNumber() + "-" + missedCallNotifyMessage.getPrivatePhoneNumber();
		}

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		String[] selectionArgs = {senderId, message.getMsgId(), message.getMsgType() + ""};

		int rowNum = 0;
		try {
			Cursor cursor = db.rawQuery("select count(*) from handled_messages " + "where senderId=? and msgId = ? and msgType = ?",
					selectionArgs);
			if (cursor != null) {
				// A count(*) query always returns exactly one row, so the cursor is moved once.
				cursor.moveToNext();
				rowNum = cursor.getInt(0);
				cursor.close();
			}

			TZLog.d(TAG, "isMessageHandled msgId = " + message.getMsgId() + " senderId = " + message.getSenderId() + " type = "
					+ message.getMsgType() + " msgNum = " + rowNum);

			return rowNum > 0;
		} catch (Exception e) {
			TZLog.e(TAG, "isMessageHandled exception e = " + ExceptionUtils.getStackTrace(e));
		}

		return false;
	}

	/**
	 * On a null or empty id this returns without ever calling the callback; otherwise the callback
	 * runs on the main thread.
	 */
	public static void queryMessageHandledAsync(final DTMessage message, final HandledCallback callback) {
		Preconditions.checkNotNull("sender id should not be null", message.getSenderId());
		Preconditions.checkNotNull("msg id should not be null", message.getMsgId());

		if (message.getSenderId() == null || message.getSenderId().isEmpty()) {
			TZLog.e(TAG, "queryMessageIsHandledAsync sender id is null");
			return;
		}

		if (message.getMsgId() == null || message.getMsgId().isEmpty()) {
			TZLog.e(TAG, "queryMessageIsHandledAsync msg id is null");
			return;
		}

		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				final boolean isHandled = isHandled(message);
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						callback.onResult(isHandled);
					}
				});
			}
		});
	}

	public interface HandledCallback {
		void onResult(boolean isHandled);
	}
}
