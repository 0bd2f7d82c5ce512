package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The ad and config settings sent at login; Gson fills the fields from the reply's keys of the
 * same names.
 */
public class DTGetGwebInfoBusResponse extends DTRestCallBase {
	public int[] blackAdTypes;
	public int AW_isInRiskRegion;
	public int mLocationReward;
	public long blockVersionCode;
	public DTGetAppUpgradeInfoResponse getAppUpgradeInfoResponse;
	public DTGetConfigVersionCodeListResponse getConfigVersionCodeListResponse;
	public String msgListPageADList;
	public String callEndADList;
	public String dynamicADList;
	public String dynamicVideoAdList;
	public String inviteStepForBonus;
	public String adKPI;
}
