package me.core.app.im.call;

import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;

/** The app-to-app call messages, handed to CallManager. */
public class CallMessageManager {
	private static final CallMessageManager INSTANCE = new CallMessageManager();

	public static CallMessageManager getInstance() {
		return INSTANCE;
	}

	public void handleCallMessage(DTMessage message) {
		CallManager.getInstance().dispatchCallMessage(message);
	}

	public void onInboundCallForwardNotification(DTInboundCallForwardNotificationMessage message) {
		CallManager.getInstance().handleCallForwardNotification(message);
	}

	/** A call in a conversation that no longer exists (group deleted, friend removed) ends. */
	public void onConversationRemoved(String conversationUserId) {
		DTCall call = CallManager.getInstance().getCurrentCall();
		if (call != null && conversationUserId != null && conversationUserId.equals(call.getConversationUserId())) {
			call.endCall(true);
		}
	}
}
