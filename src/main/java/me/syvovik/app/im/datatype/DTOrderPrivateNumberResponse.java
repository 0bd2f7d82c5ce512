package me.syvovik.app.im.datatype;

public class DTOrderPrivateNumberResponse extends DTRestCallBase {
	public String phoneNumber;
	public int payType;
	public double gainTime;
	public double payTime;
	public double expireTime;
	public int payYears;
	public int provision;
	public int payFlag;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getPayType() {
		return payType;
	}

	@Override
	public String toString() {
		return super.toString() + " phoneNumber=" + phoneNumber + " payType=" + payType + " gainTime=" + gainTime +
				" payTime=" + payTime + " expireTime=" + expireTime + " payYears=" + payYears +
				" provision=" + provision + " payFlag=" + payFlag;
	}
}
