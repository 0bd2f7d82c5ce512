package me.core.app.im.event;

public class RefreshMessageListForForwardEvent {
	private String mConversationId;

	public RefreshMessageListForForwardEvent(String conversationId) {
		mConversationId = conversationId;
	}

	public String getConversationId() {
		return mConversationId;
	}
}
