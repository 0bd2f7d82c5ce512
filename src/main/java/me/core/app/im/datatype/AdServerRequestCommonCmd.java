package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Fields every ad server request carries; filled by AppWall.fillCommonCmd and
 * SuperOfferwallMgr.fillCommonRequestFields.
 */
public class AdServerRequestCommonCmd extends DTRestCallBase {
	public String sid;
	public String appId;
	public String androidId;
	public String deviceId;
	public String deviceModel;
	public String gaid;
	public boolean gaidEnabled;
	public String ip;
	public String isoCountryCode;
	public String countryCode;
	public String locale;
	public String osVersion;
	public String userAgent;
	public int adServerType;
}
