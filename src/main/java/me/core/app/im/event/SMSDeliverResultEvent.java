/*
 * Bundles an int delivery result with sender and message id strings, all set once by the
 * constructor and read back through getters.
 */
package me.core.app.im.event;

public class SMSDeliverResultEvent {
	
	private int mDeliverResult;
	private String mSenderId;
	private String mMsgId;
	
	/**
	 * Arguments are stored as given, with no null or range checks on any of them.
	 */
	public SMSDeliverResultEvent(int deliverresult, String senderid, String msgid) {

		mDeliverResult = deliverresult;
		mSenderId = senderid;
		mMsgId = msgid;
	}
	
	public String getMsgId() {
		
		return mMsgId;
	}
	
	public int getResult() {
	
		return mDeliverResult;
	}

	public String getSenderId() {
		
		return mSenderId;
	}

}
