package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPSTNEndCallReportCmd extends DTRestCallBase {
	public long transactionId;
	public int statusCode;
	public String targetPhoneNumber;
	public String clientReportDetail;

	@Override
	public String toString() {
		return super.toString() + " transactionId=" + transactionId + " statusCode=" + statusCode
				+ " targetPhoneNumber=" + targetPhoneNumber + " clientReportDetail=" + clientReportDetail;
	}
}
