package me.syvovik.app.im.datatype;

public class DTCallRecording {
	public long recordingId;
	public boolean isPaid;
	public long duration;
	public int status;
	public long transactionId;
	public String anchorPoints;
	public String phoneNum;
	public long createTime;
	public int signLifeTime;
	public int lifeTime;
	public long payTime;
	public boolean hasTrial;
	public String url;
	public float price;
	public int ccVersion;
	public int recordType;
	public String callerName;
	public String callerNumberCC;
	public String callerNumberAC;
	public String callerNumberRM;
}
