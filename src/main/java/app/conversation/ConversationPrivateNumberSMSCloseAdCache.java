/*
 * Keeps an in-memory map from conversation id to two long flags, close-ad and private-number-SMS,
 * mirrored in the privatenumber_sms_close_ad_table SQLite table. The setters change the map at
 * once and post the matching insert or update to MainLooperThread, so the table catches up later.
 * reload replaces the whole map by reading every row synchronously on the calling thread. The
 * getters read only the map and return 0 for unknown ids, and the map starts empty, so stored rows
 * are seen only after reload. handleDeliverResult sets the private-number-SMS flag to 1 when a
 * delivered message belongs to a non-group conversation of type 3.
 */
package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.manager.ChatMgr;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationPrivateNumberSMSCloseAdCache {
	/**
	 * Holder class: the instance is built when the holder is first initialised, which the JVM does
	 * once, so only one cache object exists.
	 */
	private static class CloseAdCacheHolder {
		private static final ConversationPrivateNumberSMSCloseAdCache instance = new ConversationPrivateNumberSMSCloseAdCache();
		
		public static ConversationPrivateNumberSMSCloseAdCache getInstance() {
			return instance;
		}
	}
	
	public final String tag = "ConversationPrivateNumberSMSCloseAdCache";
	/**
	 * Keyed by conversation id; reload swaps in a new map rather than merging into this one.
	 */
	public HashMap<String, CloseAdEntry> cache;
	
	/**
	 * Non-static inner class, so each entry keeps a reference to the singleton; the fields map to
	 * the isclosead and isprivatenumbersms columns.
	 */
	public class CloseAdEntry {
		public long closeAd;
		public long privateNumberSms;
	}
	
	public static ConversationPrivateNumberSMSCloseAdCache getInstance() {
		return CloseAdCacheHolder.getInstance();
	}

	private ConversationPrivateNumberSMSCloseAdCache() {
		cache = new HashMap<String, CloseAdEntry>();
	}
	
	public void reload() {
		cache = loadAllFromDb();
	}
	
	public void setCloseAd(String conversationId, long isCloseAd) {
		CloseAdEntry entry = cache.get(conversationId);
		
		if (entry != null) {
			entry.closeAd = isCloseAd;
			// The map entry is changed in place and the same object goes to the posted task, so
			// the row gets whatever the fields hold when the task runs.
			updateInDb(conversationId, entry);
		} else {
			CloseAdEntry newEntry = new CloseAdEntry();
			newEntry.closeAd = isCloseAd;
			// A new entry created through a close-ad change starts with privateNumberSms = 1,
			// whereas setPrivateNumberSms starts a new entry with closeAd = 0.
			newEntry.privateNumberSms = 1;
			cache.put(conversationId, newEntry);
			saveToDb(conversationId, newEntry);
		}
	}
	
	public void setPrivateNumberSms(String conversationId, long isPrivateNumberSms) {
		CloseAdEntry entry = cache.get(conversationId);
		
		if (entry != null) {
			entry.privateNumberSms = isPrivateNumberSms;
			updateInDb(conversationId, entry);
		} else {
			CloseAdEntry newEntry = new CloseAdEntry();
			newEntry.closeAd = 0;
			newEntry.privateNumberSms = isPrivateNumberSms;
			cache.put(conversationId, newEntry);
			saveToDb(conversationId, newEntry);
		}
	}
	
	public void removeEntry(String conversationId) {
		// Removed from the map before the queued delete runs, so getters return 0 for this id
		// straight away.
		cache.remove(conversationId);
		deleteFromDb(conversationId);
	}
	
	public long getCloseAd(String conversationId) {
		CloseAdEntry entry = cache.get(conversationId);
		
		if (entry != null) {
			return entry.closeAd;
		} 
		
		// An unknown conversation reads as 0, the same as a stored 0.
		return 0;
	}
	
	public long getPrivateNumberSms(String conversationId) {
		CloseAdEntry entry = cache.get(conversationId);
		
		if (entry != null) {
			return entry.privateNumberSms;
		}
		
		return 0;
	}
	
	public void saveToDb(final String conversationId, final CloseAdEntry entry) {
		// Null or empty ids and a null entry end the method here, so for such calls only the map
		// changes.
		if (conversationId == null || conversationId.isEmpty() || entry == null) {
			return;
		}
		// The insert runs later on MainLooperThread's queue; id and entry are captured as finals
		// for the Runnable.
		MainLooperThread.getInstance().post(new Runnable() {
            
            @Override  
            public void run() {  
            	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            	ContentValues values = new ContentValues();
    			values.put("conversationId", conversationId);
                values.put("isprivatenumbersms", entry.privateNumberSms);
                values.put("isclosead", entry.closeAd);
                db.insert("privatenumber_sms_close_ad_table", null, values);
            }  
        });
	}
	
	public void updateInDb(final String conversationId, final CloseAdEntry entry) {
		if (conversationId == null || conversationId.isEmpty() || entry == null) {
			return;
		}
		MainLooperThread.getInstance().post(new Runnable() {
            
            @Override  
            public void run() {  
            	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            	ContentValues values = new ContentValues();
                values.put("isprivatenumbersms", entry.privateNumberSms);
                values.put("isclosead", entry.closeAd);
                // Rows are matched by conversationId; when no row matches, the update writes
                // nothing.
                db.update("privatenumber_sms_close_ad_table", values, "conversationId=?", new String[] {conversationId});
            }  
        });
	}
	
	public void deleteFromDb(final String conversationId) {
		MainLooperThread.getInstance().post(new Runnable() {
            @Override  
            public void run() {  
            	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            	db.delete("privatenumber_sms_close_ad_table", "conversationId = ?", new String[]{conversationId}); 
            }  
        });
	}
	
	
	/**
	 * Runs on the caller's thread, unlike the writes, so writes still queued on MainLooperThread
	 * are not in the result.
	 */
	public HashMap<String, CloseAdEntry> loadAllFromDb() {
		HashMap<String, CloseAdEntry> result = new HashMap<String, CloseAdEntry>();
    	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
    	Cursor cursor = db.rawQuery("select * from privatenumber_sms_close_ad_table", null);
    	// A null cursor yields an empty map, which reload then installs in place of the current
    	// entries.
    	if (cursor == null) {
    		return result;
    	}
    	
    	String conversationId;
    	long isSms, isClose;
    	while (cursor.moveToNext()) {
    		conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
    		isClose = cursor.getLong(cursor.getColumnIndex("isclosead"));
    		isSms = cursor.getLong(cursor.getColumnIndex("isprivatenumbersms"));
    		CloseAdEntry entry = new CloseAdEntry();
    		entry.closeAd = isClose;
    		entry.privateNumberSms = isSms;
    		// If two rows share a conversationId, the later row read replaces the earlier one in
    		// the map.
    		result.put(conversationId, entry);
    	}
    	if (!cursor.isClosed()) {
    		cursor.close();
    	}
    	return result;
    }
	
	/**
	 * Ignores null or empty ids; the message is looked up by sender id and message id through
	 * ChatMgr, and nothing happens if it is not found.
	 */
	public void handleDeliverResult(String deliverSenderId, String deliverMsgId) {
        if (deliverSenderId == null || deliverSenderId.isEmpty()
                || deliverMsgId == null || deliverMsgId.isEmpty()) {
            return;
        }
        
        DTMessage msg = ChatMgr.getInstance().getMessageBySender(deliverSenderId, deliverMsgId);

        if (msg != null) {
                    		
            String conversationId = msg.getConversationId();
            
            TZLog.d(tag, "handlePrivateNumberDeliverResult" +
                    " senderid:" + deliverSenderId + "msgId:" +
                    		deliverMsgId +
                                        " conversationId:" + conversationId);
            if (conversationId != null && !conversationId.isEmpty()) {
                // Skips conversations already flagged 1, so no redundant update is queued.
                if (getPrivateNumberSms(conversationId) != 1
                        && !conversationId.isEmpty()) {
                	Conversation conv = ConversationMgr.getInstance().getConversation(conversationId);
                	
                	if (conv != null) {
                		// Only a non-group conversation of type 3 is flagged; any other
                		// conversation keeps its current value.
                		if (!conv.isGroup() && conv.getType() == 3) {
		                	setPrivateNumberSms(conversationId, 1);
                		}
                	}
                }
            }
        }
    }
}
