package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTActivationResponse extends DTRestCallBase {
	public ArrayList<DTActivatedDevice> aDevicesAlreadyActived;
	public long userID;
	public long publicUserID;
	public int deviceBaseId;
	public int remainNum;

	@Override
	public String toString() {
		return super.toString() + " aDevicesAlreadyActived=" + aDevicesAlreadyActived + " userID=" + userID +
				" publicUserID=" + publicUserID + " deviceBaseId=" + deviceBaseId + " remainNum=" + remainNum;
	}
}
