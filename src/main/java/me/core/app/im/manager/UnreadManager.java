package me.core.app.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.syvovik.app.im.datatype.DTLoginResponse;

/**
 * Unread message counts per conversation, the voicemail part of them, and which conversations
 * count toward the badge total. Counts are kept in SharedPreferences so they survive a restart.
 */
public class UnreadManager {
	private static final UnreadManager INSTANCE = new UnreadManager();
	private static final int MSG_TYPE_VOICEMAIL = 592;

	private final Map<String, Integer> unread = new HashMap<>();
	private final Map<String, Integer> voicemailUnread = new HashMap<>();
	private final Map<String, Long> lastReadTime = new HashMap<>();
	private final Map<String, String> readMissedCalls = new HashMap<>();
	private final Set<String> notInBadge = new HashSet<>();
	private long lastLogoutTime;
	private int totalUnread;

	public static UnreadManager getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences prefs() {
		return DTApplication.getInstance().getSharedPreferences("unread_info", Context.MODE_PRIVATE);
	}

	public synchronized void load() {
		SharedPreferences sp = prefs();
		readMap(sp.getString("unread", "{}"), unread);
		readMap(sp.getString("voicemail", "{}"), voicemailUnread);
		notInBadge.clear();
		notInBadge.addAll(sp.getStringSet("not_in_badge", new HashSet<String>()));
		lastLogoutTime = sp.getLong("last_logout_time", 0L);
		recountTotalUnread();
	}

	private static void readMap(String json, Map<String, Integer> map) {
		map.clear();
		try {
			JSONObject obj = new JSONObject(json);
			for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
				String key = it.next();
				map.put(key, obj.getInt(key));
			}
		} catch (Exception e) {
			map.clear();
		}
	}

	private void save() {
		recountTotalUnread();
		prefs().edit().putString("unread", new JSONObject(unread).toString())
				.putString("voicemail", new JSONObject(voicemailUnread).toString())
				.putStringSet("not_in_badge", new HashSet<>(notInBadge)).apply();
	}

	private static void add(Map<String, Integer> map, String id, int delta) {
		if (id == null) {
			return;
		}
		Integer old = map.get(id);
		map.put(id, Math.max(0, (old == null ? 0 : old) + delta));
	}

	public synchronized void incrementUnreadNum(String conversationId, int num) {
		add(unread, conversationId, num);
		save();
	}

	public synchronized void addUnreadNumByType(String conversationId, int num, int msgType) {
		add(unread, conversationId, num);
		if (msgType == MSG_TYPE_VOICEMAIL) {
			add(voicemailUnread, conversationId, num);
		}
		save();
	}

	public synchronized void decreaseUnreadCount(String conversationId, int num) {
		add(unread, conversationId, -num);
		save();
	}

	public void deleteUnreadMsgNum(String conversationId, int num) {
		decreaseUnreadCount(conversationId, num);
	}

	public void markRead(String conversationId, int num) {
		decreaseUnreadCount(conversationId, num);
	}

	public synchronized void decreaseVoicemailUnreadCount(String conversationId, int num) {
		add(voicemailUnread, conversationId, -num);
		save();
	}

	public void deletePendingUnreadNum(String conversationId, int num) {
		decreaseVoicemailUnreadCount(conversationId, num);
	}

	public synchronized int getUnreadCount(String conversationId) {
		Integer num = unread.get(conversationId);
		return num == null ? 0 : num;
	}

	public int getUnreadNum(String conversationId) {
		return getUnreadCount(conversationId);
	}

	public boolean hasNewMessage(String conversationId) {
		return getUnreadCount(conversationId) > 0;
	}

	public synchronized void updateUnreadCount(String conversationId, int num) {
		unread.put(conversationId, num);
		save();
	}

	public void saveUnreadCount(String conversationId, int num) {
		updateUnreadCount(conversationId, num);
	}

	public synchronized void updateLastReadTime(String conversationId, long time) {
		lastReadTime.put(conversationId, time);
	}

	public synchronized void removeFromBadge(String conversationId) {
		notInBadge.add(conversationId);
		save();
	}

	public synchronized void addToBadge(String conversationId) {
		notInBadge.remove(conversationId);
		save();
	}

	/** The badge total: unread messages of the conversations that count toward the badge. */
	public synchronized void recountTotalUnread() {
		int total = 0;
		for (Map.Entry<String, Integer> e : unread.entrySet()) {
			if (!notInBadge.contains(e.getKey())) {
				total += e.getValue();
			}
		}
		totalUnread = total;
	}

	public void recalculateTotalUnread() {
		recountTotalUnread();
	}

	public synchronized void clearUnreadCache() {
		unread.clear();
		voicemailUnread.clear();
		lastReadTime.clear();
		save();
	}

	public long getLastLogoutTime() {
		return lastLogoutTime;
	}

	/**
	 * Offline messages sent before the previous session began were already offered then; this
	 * session keeps the stored time and stores its own start for the next one.
	 */
	public void handleLoginResponse(DTLoginResponse response) {
		prefs().edit().putLong("last_logout_time", response.currentServerTime).apply();
	}

	public synchronized void clearAllMissedCalls() {
		readMissedCalls.clear();
	}

	public synchronized void updateMissedCallRecord(String callId, String privateNumber) {
		readMissedCalls.put(callId, privateNumber);
	}
}
