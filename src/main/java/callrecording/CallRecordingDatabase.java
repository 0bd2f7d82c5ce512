/*
 * Stores call recordings in one SQLite table and their anchor segments in a second table keyed by
 * recordingId. insertRecording, replaceRecordings, clearRecordings and every query run on the
 * calling thread, while updates, deletes, status marks and anchor inserts are posted to
 * MainLooperThread and return at once. Reads go through readRecordingItem, which runs queryAnchors
 * for each row so every CallRecordingItem comes back with its anchor list. The reserved columns
 * carry fields the table has no named column for: reserved1 the local-push flag, reserved2
 * ccVersion and reserved3 the transaction id as text.
 */
package callrecording;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.log.TZLog;

public abstract class CallRecordingDatabase
{
	
	/**
	 * Table holding the call recordings
	 */
	private static final String PSTN_CALL_RECORDING = "pstn_call_recordings";
	
	/**
	 * Insert a call recording into the database
	 * @param cc
	 * @param userId
	 * @param saveTime
	 */
	public static void insertRecording(DTCallRecording cc, long userId, long saveTime)
	{
		// A null recording is ignored without touching the database. The insert runs
		// synchronously, unlike updateRecording and the delete and mark methods, which post to
		// MainLooperThread.
		if(cc == null)
			return;

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		ContentValues initialValues = new ContentValues();
		initialValues.put("recordingId", cc.recordingId);
		initialValues.put("userId", userId);
		initialValues.put("anchorPoints", cc.anchorPoints);
		initialValues.put("targetPhoneNum", cc.phoneNum);
		initialValues.put("saveTime", saveTime);
		initialValues.put("createTime", cc.createTime);
		initialValues.put("duration", cc.duration);
		initialValues.put("signLifeTime", cc.signLifeTime);
		initialValues.put("lifeTime", cc.lifeTime);
		initialValues.put("payTime", cc.payTime);
		initialValues.put("isPaid", cc.isPaid ? 1 : 0);
		initialValues.put("hasTrial", cc.hasTrial ? 1 : 0);
		initialValues.put("url", cc.url);
		initialValues.put("status", cc.status);
		initialValues.put("price", cc.price);
		initialValues.put("reserved2", cc.ccVersion);
		initialValues.put("reserved3", String.valueOf(cc.transactionId));

        // The local-push flag is not part of DTCallRecording, so it is copied from the in-memory
        // item with the same id into reserved1, or set to 0 when there is no such item. reserved3
        // stores the transaction id as decimal text, so 42 becomes "42", the form
        // queryRecordingsByTransaction compares against.
        CallRecordingItem item = CallRecordingDataManager.getInstance().getRecordingById(String.valueOf(cc.recordingId));
        if (item != null) {
            initialValues.put("reserved1", item.isSendedLocalPush() ? 1 : 0);
            TZLog.d("CallRecordingsActivity", "insertDBCallRecordingsData...isSendedLocalPush=" + item.isSendedLocalPush());
        } else {
            TZLog.i("CallRecordingsActivity", "insertDBCallRecordingsData...item = null");
            initialValues.put("reserved1", 0);
        }
		// row is the new row id, or -1 if the insert failed; it is only logged, so callers never
		// learn of a failed insert.
		long row = db.insert(PSTN_CALL_RECORDING, null, initialValues);
		TZLog.d("CallRecordingsActivity", "insertDBCallRecordingsData...row=" + row);
	}
	
	/**
	 * Replace all call recordings in the database
	 * @param recordings
	 * @param userId
	 * @param saveTime
	 */
	public static void replaceRecordings(final ArrayList recordings, final long userId, final long saveTime)
	{
		// clearRecordings runs synchronously and empties only the recordings table, so anchors of
		// the removed rows stay until deleteRecording or clearAllAsync removes them. Elements must
		// be DTCallRecording, or the cast throws ClassCastException after the table has already
		// been emptied.
		clearRecordings();

		if(recordings != null && recordings.size() > 0)
		{
			for(Object obj : recordings)
			{
				DTCallRecording cc = (DTCallRecording)obj;
				CallRecordingDatabase.insertRecording(cc, userId, saveTime);
			}
		}

	}
	
	public static void updateRecording(final DTCallRecording cc, final long userId, final long saveTime)
	{
		// The null check runs before posting; the write happens later on MainLooperThread, so
		// callers get no result and cannot wait for it.
		if(cc == null)
			return;
		
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db;
				ContentValues cv;
				long row = 0;

				db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				cv = new ContentValues();

				// The same columns as insertRecording are written except reserved1, so the stored
				// local-push flag keeps its value across an update.
				cv.put("recordingId", cc.recordingId);
				cv.put("userId", userId);
				cv.put("anchorPoints", cc.anchorPoints);
				cv.put("targetPhoneNum", cc.phoneNum);
				cv.put("saveTime", saveTime);
				cv.put("createTime", cc.createTime);
				cv.put("duration", cc.duration);
				cv.put("signLifeTime", cc.signLifeTime);
				cv.put("lifeTime", cc.lifeTime);
				cv.put("payTime", cc.payTime);
				cv.put("isPaid", cc.isPaid ? 1 : 0);
				cv.put("hasTrial", cc.hasTrial ? 1 : 0);
				cv.put("url",  cc.url);
				cv.put("status", cc.status);
				cv.put("price", cc.price);
				cv.put("reserved2", cc.ccVersion);
				cv.put("reserved3", String.valueOf(cc.transactionId));

				// Only rows with a matching recordingId change; if none exists, row is 0 and
				// nothing is inserted.
				row = db.update(PSTN_CALL_RECORDING, cv, "recordingId = ?", new String[]{String.valueOf(cc.recordingId)});
				TZLog.d("CallRecordingsActivity", "UpdatePSTNCallRecording...row=" + row);
			}
		});
	}
	
	/**
	 * Query all call recordings from database
	 * @return list of recordings, or null if there are none
	 */
	public static ArrayList queryAllRecordings()
	{
		// Returns null, not an empty list, when the table has no rows. It can still return an
		// empty list if every row has recordingId 0 or below, because readRecordingItem skips
		// those rows. The highest recordingId comes first.
		ArrayList recordings = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor cursor = db.rawQuery("SELECT * FROM "+PSTN_CALL_RECORDING+" order by recordingId desc;", null);

		if(cursor != null && cursor.getCount() > 0)
		{
			recordings = new ArrayList();
			while (cursor.moveToNext())
			{
				// Each row starts a separate anchors query inside readRecordingItem while this
				// cursor stays open.
				CallRecordingItem item = readRecordingItem(cursor);
				if(item != null) {
					recordings.add(item);
				}
			}
		}

		if (cursor != null)
		{
			if(!cursor.isClosed())
				cursor.close();
		}

		
		return recordings;
	}
	
	public static ArrayList queryRecordingsByTransaction(String transactionId)
	{
		ArrayList recordings = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		String sql = "SELECT * FROM "+PSTN_CALL_RECORDING+" where reserved3 = ? order by recordingId desc";
		// A null transactionId is bound as the text "null", which matches none of the values
		// insertRecording and updateRecording write, since they store String.valueOf of a long.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(transactionId)});
		
		if(cursor != null)
		{
			// The list is created only when rows exist, so the loop never adds to a null list, and
			// a query with no rows returns null.
			if(cursor.getCount() > 0)
			{
				recordings = new ArrayList();
			}
			while (cursor.moveToNext())
			{
				CallRecordingItem item = readRecordingItem(cursor);
				if(item != null)
					recordings.add(item);
			}
			cursor.close();
		}
		
		return recordings;
	}
	
	/**
	 * Clear all recordings from database
	 */
	public static void clearRecordings()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Runs synchronously with no condition; rows in the anchors table are left in place.
		db.execSQL("delete from "+PSTN_CALL_RECORDING+";");
	}


	/**
	 * Asynchronously clear all recordings and their anchors from database
	 */
	public static void clearAllAsync()
	{
		// Both deletes run in one posted task, recordings first and then anchors, with no
		// transaction around them.
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				db.execSQL("delete from "+PSTN_CALL_RECORDING+";");
				db.execSQL("delete from "+PSTN_CALL_RECORDING_ANCHORS+";");

			}
		});
	}
	
	public static void deleteRecording(final String recordingId)
	{
		// Rows in both tables are removed by the string id, which is bound as a parameter and
		// compared with the stored recordingId.
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				db.execSQL("delete from "+PSTN_CALL_RECORDING + " where recordingId = ?;", new String[]{recordingId});
				db.execSQL("delete from "+PSTN_CALL_RECORDING_ANCHORS + " where recordingId = ?;", new String[]{recordingId});
			}
		});
	}

	/**
	 * Table holding the anchors of each call recording
	 */
	private static final String PSTN_CALL_RECORDING_ANCHORS = "pstn_call_recording_anchors";
	/**
	 * Asynchronously insert the anchors of a recording into database
	 * @param list
	 * @param recordingId
	 */
	public static void insertAnchors(List list, final long recordingId)
	{
		// The list is copied before posting, so changes the caller makes afterwards do not alter
		// what the queued task inserts. Every element must be a RecordingModel, or the loop throws
		// ClassCastException when the task runs.
		final ArrayList<RecordingModel> anchors = list != null ? new ArrayList(list) : null;
		if(list != null && list.size() > 0)
		{
			MainLooperThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					for(RecordingModel anchor : anchors){
						SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
						ContentValues initialValues = new ContentValues();
						// Each anchor becomes its own row keyed by recordingId. Only position,
						// file path and duration are stored; the model's key URL and mp3 URL are
						// not.
						initialValues.put("recordingId", recordingId);
						initialValues.put("position", anchor.getPosition());
						initialValues.put("filePath", anchor.getFilePath());
						initialValues.put("duration", anchor.getDuration());

						db.insert(PSTN_CALL_RECORDING_ANCHORS, null, initialValues);
					}
				}
			});
		}
	}

	/**
	 * Read a recording item from the current cursor row
	 * @param cursor
	 * @return the item, or null if the row has no valid recording id
	 */
	public static CallRecordingItem readRecordingItem(Cursor cursor)
	{
		long recordingId = cursor.getLong(cursor.getColumnIndex("recordingId"));
		long userId = cursor.getLong(cursor.getColumnIndex("userId"));
		String folderPath = cursor.getString(cursor.getColumnIndex("anchorPoints"));
		String phoneNumber = cursor.getString(cursor.getColumnIndex("targetPhoneNum"));
		long saveTime = cursor.getLong(cursor.getColumnIndex("saveTime"));
		long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
		long duration = cursor.getLong(cursor.getColumnIndex("duration"));
		int signLifeTime = cursor.getInt(cursor.getColumnIndex("signLifeTime"));
		int lifeTime = cursor.getInt(cursor.getColumnIndex("lifeTime"));
		long payTime = cursor.getLong(cursor.getColumnIndex("payTime"));
		int isPaid = cursor.getInt(cursor.getColumnIndex("isPaid"));
		int hasTrial = cursor.getInt(cursor.getColumnIndex("hasTrial"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		float price = cursor.getFloat(cursor.getColumnIndex("price"));
		int isSendedLocalPush = cursor.getInt(cursor.getColumnIndex("reserved1"));
		int ccVersion = cursor.getInt(cursor.getColumnIndex("reserved2"));
		String transactionId = cursor.getString(cursor.getColumnIndex("reserved3"));

		// A row with recordingId 0 or below yields null, and both query methods drop it. The
		// anchorPoints column is read into folderPath and goes back into anchorPoints unchanged.
		if(recordingId > 0)
		{
			CallRecordingItem cc = new CallRecordingItem();
			cc.recordingId = recordingId;
			cc.setUserId(userId);
			cc.anchorPoints = folderPath;
			cc.phoneNum = phoneNumber;
			cc.setSaveTime(saveTime);
			cc.createTime = createTime;
			cc.duration = duration;
			cc.signLifeTime = signLifeTime;
			cc.lifeTime = lifeTime;
			cc.payTime = payTime;
			cc.isPaid = isPaid != 0;
			cc.hasTrial = hasTrial != 0;
			cc.url = url;
			cc.status = status;
			cc.price = price;
			cc.ccVersion = ccVersion;
			cc.setSendedLocalPush(isSendedLocalPush != 0);
			// reserved3 holds decimal text: null or empty becomes 0 and "42" becomes 42, while any
			// other non-numeric text makes Long.parseLong throw NumberFormatException.
			cc.transactionId = (transactionId != null && !transactionId.isEmpty()) ? Long.parseLong(transactionId) : 0;
			// Anchors come from the second table; the model list is null when the recording has
			// none.
			cc.setModelList(queryAnchors(cc));
			return cc;
		}
		return null;
	}

	public static ArrayList queryAnchors(final CallRecordingItem item){
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// The query has no ORDER BY, so anchors come back in SQLite's row order rather than sorted
		// by position.
		Cursor cursor = db.rawQuery("select * from "+PSTN_CALL_RECORDING_ANCHORS+" where recordingId=?;", new String[]{String.valueOf(item.recordingId)});

		ArrayList anchors = null;

		if(cursor != null)
		{
			if(cursor.getCount() > 0) {
				anchors = new ArrayList();
			}
			while (cursor.moveToNext()) {
				int position = cursor.getInt(cursor.getColumnIndex("position"));
				String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));

				RecordingModel model = new RecordingModel();
				model.setPosition(position);
				model.setFilePath(filePath);
				model.setDuration(duration);

				anchors.add(model);
			}
		}

		if (cursor != null)
		{
			if(!cursor.isClosed())
				cursor.close();
		}

		return anchors;
	}

	public static void markRecordingComplete(final String recordingId)
	{
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				ContentValues cv = new ContentValues();
				// Only the status column changes, to 1; every other column, including reserved1,
				// keeps its value.
				cv.put("status", 1);
				db.update(PSTN_CALL_RECORDING, cv, "recordingId = ?", new String[]{recordingId});

			}
		});
	}

	/**
	 * 标记录音已在本地发送过推送消息
	 *
	 * @param recordingId
	 */
	public static void markLocalPushSent(final String recordingId)
	{
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				ContentValues cv = new ContentValues();
				// reserved1 is the column insertRecording fills from isSendedLocalPush and
				// readRecordingItem reads back as the local-push flag.
				cv.put("reserved1", 1);
				db.update(PSTN_CALL_RECORDING, cv, "recordingId = ?", new String[]{recordingId});

			}
		});
	}

}
