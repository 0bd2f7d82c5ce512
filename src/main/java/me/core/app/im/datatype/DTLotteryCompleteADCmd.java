package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Reports an ad or offer task completed for the lottery. Kept as JSON in preferences until sent.
 */
public class DTLotteryCompleteADCmd extends DTRestCallBase {
	public int completeAdType;
	public int downloadAdType;
	public int sourcer;
	public long lotteryID;
	public int apiVersion;
	public String pkgName;

	public DTLotteryCompleteADCmd(int completeAdType, int downloadAdType, String pkgName) {
		this.completeAdType = completeAdType;
		this.downloadAdType = downloadAdType;
		this.pkgName = pkgName;
	}

	public DTLotteryCompleteADCmd(int completeAdType, long lotteryID) {
		this.completeAdType = completeAdType;
		this.lotteryID = lotteryID;
	}
}
