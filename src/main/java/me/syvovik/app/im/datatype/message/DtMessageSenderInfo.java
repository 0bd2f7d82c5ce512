package me.syvovik.app.im.datatype.message;

import java.io.Serializable;

public class DtMessageSenderInfo implements Serializable {
	private long userId;
	private long elraniaId;
	private String phoneNumber;
	private short countryCode;

	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public long getElraniaId() { return elraniaId; }
	public String getPhoneNumber() { return phoneNumber; }
	public short getCountryCode() { return countryCode; }
	public void setCountryCode(short countryCode) { this.countryCode = countryCode; }
}
