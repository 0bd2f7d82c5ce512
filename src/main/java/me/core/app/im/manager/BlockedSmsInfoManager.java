package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;

/** A note that texts to a conversation were blocked (message 12545): its tip is shown. */
public class BlockedSmsInfoManager {
	private static final BlockedSmsInfoManager INSTANCE = new BlockedSmsInfoManager();

	public static BlockedSmsInfoManager getInstance() {
		return INSTANCE;
	}

	public void handleMessage(DTMessage message) {
		BlockInboundSmsManager.getInstance().receiveInboundSms(message.getConversationUserId(), message.getMsgType());
	}
}
