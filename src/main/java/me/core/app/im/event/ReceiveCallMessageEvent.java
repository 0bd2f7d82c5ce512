package me.core.app.im.event;

/**
 * A message recall: the id of the recalled message and its sender.
 */
public class ReceiveCallMessageEvent {
	private String mMsgIdWeWantToRecall;
	private String mMsgSenderId;

	public ReceiveCallMessageEvent(String msgIdWeWantToRecall, String msgSenderId) {
		mMsgIdWeWantToRecall = msgIdWeWantToRecall;
		mMsgSenderId = msgSenderId;
	}

	public String getMsgIdWeWantToRecall() {
		return mMsgIdWeWantToRecall;
	}

	public String getMsgSenderId() {
		return mMsgSenderId;
	}
}
