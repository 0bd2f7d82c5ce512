package me.core.app.im.manager;

import java.util.HashMap;

/** How many notices each conversation received. */
public class ConversationNoticeManager {
	private static final ConversationNoticeManager INSTANCE = new ConversationNoticeManager();
	private final HashMap<String, Integer> counts = new HashMap<>();

	public static ConversationNoticeManager getInstance() {
		return INSTANCE;
	}

	public synchronized int getNoticeCount(String conversationId) {
		Integer count = counts.get(conversationId);
		return count == null ? 0 : count;
	}

	public synchronized void addNotice(String conversationId) {
		counts.put(conversationId, getNoticeCount(conversationId) + 1);
	}
}
