package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The wallet rate config; Gson fills it from the reply, so the field names are the JSON keys.
 * The lottery switches are 1 when on.
 */
public class DTWalletPointGetRateConfigResponse extends DTRestCallBase {
	private ContentBean content;

	public ContentBean getContent() {
		return content;
	}

	public static class ContentBean {
		private int lotteryJoinGroupConfigAfterPrize;
		private int lotteryJoinGroupConfigAfterPurchase;
		private int lotteryTask;
		private int supportMaterialPrize;

		public int getLotteryJoinGroupConfigAfterPrize() {
			return lotteryJoinGroupConfigAfterPrize;
		}

		public int getLotteryJoinGroupConfigAfterPurchase() {
			return lotteryJoinGroupConfigAfterPurchase;
		}

		public int getLotteryTask() {
			return lotteryTask;
		}

		public int getSupportMaterialPrize() {
			return supportMaterialPrize;
		}
	}
}
