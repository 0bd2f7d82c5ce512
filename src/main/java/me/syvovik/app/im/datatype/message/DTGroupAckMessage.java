package me.syvovik.app.im.datatype.message;

/**
 * Answer of the group service to a request; requestMessageId is the request's msgId.
 */
public class DTGroupAckMessage extends DTGroupBaseMessage {
	private int result;
	private long requestMessageId;

	public int getResult() { return result; }
	public long getRequestMessageId() { return requestMessageId; }

	@Override
	public String toString() {
		return super.toString() + " result=" + result + " requestMessageId=" + requestMessageId;
	}
}
