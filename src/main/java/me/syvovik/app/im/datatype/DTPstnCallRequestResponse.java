package me.syvovik.app.im.datatype;

public class DTPstnCallRequestResponse extends DTRestCallBase {
	public int callRateVer;
	public int smsRateVer;
	public java.util.ArrayList<PGSInfo> pgsList;

	@Override
	public String toString() {
		return super.toString() + " callRateVer=" + callRateVer + " smsRateVer=" + smsRateVer;
	}
}
