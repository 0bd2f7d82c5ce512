package me.syvovik.app.im.datatype;

/**
 * One paid call in the call record list; callType is one of the CALL_TYPE_ values.
 */
public class PSTNCallRecord {
	public static final int CALL_TYPE_INTERNET_CALL = 0;
	public static final int CALL_TYPE_INBOUND_CALL_VOIP = 1;
	public static final int CALL_TYPE_INBOUND_CALL_PSTN = 2;
	public static final int CALL_TYPE_CALLBACK_CALL = 3;

	public long startTime;
	public long transactionId;
	public String targetPhoneNum;
	public int duration;
	public float rate;
	public float connectFee;
	public float cost;
	public int bAborted;
	public String callerPhoneNumber;
	public int callType;
	public int isVoiceMail;
	public int voicemailType;
}
