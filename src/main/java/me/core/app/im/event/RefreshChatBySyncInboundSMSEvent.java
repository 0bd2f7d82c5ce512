package me.core.app.im.event;

public class RefreshChatBySyncInboundSMSEvent {
	private String mConversationId;

	public RefreshChatBySyncInboundSMSEvent(String conversationId) {
		mConversationId = conversationId;
	}

	public String getConversationId() {
		return mConversationId;
	}
}
