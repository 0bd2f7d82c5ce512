package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTApplyPortoutNumberResponse extends DTRestCallBase {
	public String phoneNumber;
	public String subscriberName;
	public String zipCode;
	public String accountNumber;
	public String pin;
	public long portoutExpireTime;
}
