package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSearchAdReportResponse extends DTRestCallBase {
	public int reportType;

	public int getReportType() {
		return reportType;
	}

	@Override
	public String toString() {
		return super.toString() + " reportType=" + reportType;
	}
}
