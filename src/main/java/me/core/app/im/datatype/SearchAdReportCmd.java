package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class SearchAdReportCmd extends DTRestCallBase {
	public String reportContent;
	public int reportType;
	public String sourceType;
	public int activateType;
	public String userId;
}
