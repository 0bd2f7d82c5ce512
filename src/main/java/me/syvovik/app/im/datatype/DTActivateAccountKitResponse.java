package me.syvovik.app.im.datatype;

public class DTActivateAccountKitResponse extends DTRestCallBase {
	public long userID;
	public long elraniaID;
	public short countryCode;
	public int device_base_msg_id;

	@Override
	public String toString() {
		return super.toString() + " userID=" + userID + " elraniaID=" + elraniaID + " countryCode=" + countryCode +
				" device_base_msg_id=" + device_base_msg_id;
	}
}
