/*
 * Remembers up to 50 "userId:msgId" keys and answers whether a key has been seen. Keys are stored
 * as both key and value in a LinkedHashMap created on first add. addMessage records any call
 * signal message by sender, addMessageKey only listed message types. When the map holds 50 keys,
 * adding a new one first drops the oldest.
 */
package app.conversation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import me.syvovik.app.im.datatype.message.DTCallSignalMessage;

public class RecentMessageCache {

	private static class MessageCacheHolder {
		public static RecentMessageCache instance = new RecentMessageCache();
	}
	
	public static RecentMessageCache getInstance(){
		return MessageCacheHolder.instance;
	}
	
	// insertion ordered, so the first key is the oldest one
	public LinkedHashMap entries;
	
	private RecentMessageCache() {
	}
	
	public void addMessage(DTCallSignalMessage message) {
		if (entries == null) {
			entries = new LinkedHashMap();
		}
		// Keys already present are skipped, so repeats neither grow the map nor evict anything.
		if (!containsKey(message.getSenderId(), message.getMsgId())) {
			// With 50 keys stored, a 51st evicts the first one inserted, leaving 50.
			if (entries.size() >= 50) {
				evictOldest();
			}
			String key = makeKey(message.getSenderId(), message.getMsgId());
			entries.put(key, key);
		}
	}
	
	public void addMessageKey(String recipientProfileId, String msgId, int msgType) {
		if (entries == null) {
			entries = new LinkedHashMap();
		}
		// only these message types are remembered
		if ((msgType == 3 || msgType == 1 || msgType == 1048648 || msgType == 2 || msgType == 5 || msgType == 6
				|| msgType == 9 || msgType == 17 || msgType == 18 || msgType == 19 || msgType == 2513
				|| msgType == 94 || msgType == 91 || msgType == 92 || msgType == 93)
				&& !containsKey(recipientProfileId, msgId)) {
			if (entries.size() >= 50) {
				evictOldest();
			}
			String key = makeKey(recipientProfileId, msgId);
			entries.put(key, key);
		}
	}
	
	public final String makeKey(String userId, String msgId) {
		StringBuilder builder = new StringBuilder();
		// E.g. "u1" and "m9" give "u1:m9".
		builder.append(userId).append(":").append(msgId);
		
		return builder.toString();
	}
	
	public boolean containsKey(String senderId, String msgId) {
		// Before any add the map does not exist, so every key reads as unseen.
		if (entries == null) {
			return false;
		}
		
		String key = makeKey(senderId, msgId); 
		if (entries.containsKey(key)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Takes the first key in insertion order; it is called only when the map holds at least 50
	 * keys.
	 */
	public final void evictOldest() {
		Set keySet = entries.keySet();
		Iterator it = keySet.iterator();
		String key = (String)it.next();
		entries.remove(key);
	}
}
