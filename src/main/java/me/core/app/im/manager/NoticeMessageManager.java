package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;

/** A notice for a conversation (message 335): counted, and the open chat shows it. */
public class NoticeMessageManager {
	private static final NoticeMessageManager INSTANCE = new NoticeMessageManager();

	public static NoticeMessageManager getInstance() {
		return INSTANCE;
	}

	public void onNoticeMessage(DTMessage message) {
		String conversationId = message.getConversationUserId();
		ConversationNoticeManager.getInstance().addNotice(conversationId);
		ChatNoticeState.noticeType = message.getMsgType();
		UiEventDispatcher.getInstance().notifyChatStateChanged(conversationId);
	}
}
