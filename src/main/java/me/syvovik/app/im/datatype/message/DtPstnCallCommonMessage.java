package me.syvovik.app.im.datatype.message;

/**
 * Base of the messages exchanged with the PSTN gateway about one call (transaction).
 */
public class DtPstnCallCommonMessage extends DTMessage {
	private long transactionId;
	private long sessionId;

	public long getTransactionId() { return transactionId; }
	public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
	public long getSessionId() { return sessionId; }
	public void setSessionId(long sessionId) { this.sessionId = sessionId; }

	@Override
	public String toString() {
		return super.toString() + " transactionId=" + transactionId + " sessionId=" + sessionId;
	}
}
