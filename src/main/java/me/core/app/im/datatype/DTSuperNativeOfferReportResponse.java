package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSuperNativeOfferReportResponse extends DTRestCallBase {
	public String msg;

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
