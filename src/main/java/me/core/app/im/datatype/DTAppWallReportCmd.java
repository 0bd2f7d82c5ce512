package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTAppWallReportCmd extends DTRestCallBase {
	public String json;
	public int osType;
	public String gaid;
	public int countryCode;
	public String isoCC;
}
