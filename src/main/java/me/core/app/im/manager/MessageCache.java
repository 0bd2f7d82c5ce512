package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;

/** Finds a message of the open chats by its id. */
public class MessageCache {
	private static final MessageCache INSTANCE = new MessageCache();

	public static MessageCache getInstance() {
		return INSTANCE;
	}

	public DTMessage findMessageById(String msgId) {
		for (Object o : ChatMgr.getInstance().messageMap.values()) {
			DTMessage message = (DTMessage) o;
			if (msgId.equals(message.getMsgId())) {
				return message;
			}
		}
		return null;
	}
}
