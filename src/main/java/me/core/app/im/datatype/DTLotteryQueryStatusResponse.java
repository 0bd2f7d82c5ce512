package me.core.app.im.datatype;

import java.io.Serializable;

import android.text.TextUtils;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

/**
 * The result of one lottery draw for this user. A coupon that comes with it is stored, where the
 * purchase screens look for it.
 */
public class DTLotteryQueryStatusResponse extends DTRestCallBase {
	private long lotteryID;
	private boolean expired;
	private boolean winPrize;
	private long expireTime;
	private String prizeName;
	private int prizeCredits;
	private int needDownloadAdForPrize;
	private int prizeSend;
	private String prizeGiftName;
	private int hasReceivedPrize;
	private String couponId;

	public static class LotteryCoupon implements Serializable {
		private String couponId;
		private int couponType;
		private long couponExpireTime;

		public String getCouponId() {
			return couponId;
		}

		public int getCouponType() {
			return couponType;
		}

		public long getCouponExpireTime() {
			return couponExpireTime;
		}

		public void setCouponExpireTime(long couponExpireTime) {
			this.couponExpireTime = couponExpireTime;
		}
	}

	public void initWithJson(JSONObject json) {
		lotteryID = json.optLong("lotteryID");
		expired = json.optBoolean("isExpired");
		winPrize = json.optBoolean("isWinPrize");
		expireTime = json.optLong("expireTime");
		prizeName = json.optString("prizeName");
		prizeCredits = json.optInt("prizeCredits");
		needDownloadAdForPrize = json.optInt("needDownloadAdForPrize");
		prizeSend = json.optInt("prizeSend");
		prizeGiftName = json.optString("prizeGiftName");
		hasReceivedPrize = json.optInt("hasReceivedPrize");
		couponId = json.optString("couponId");
		if (!TextUtils.isEmpty(couponId)) {
			LotteryCoupon coupon = new LotteryCoupon();
			coupon.couponId = couponId;
			coupon.couponType = json.optInt("couponType");
			coupon.couponExpireTime = json.optLong("couponExpireTime");
			SPUtils.saveObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon",
					DTApplication.getInstance().getApplicationContext(), coupon);
		}
	}

	public long getLotteryID() {
		return lotteryID;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isWinPrize() {
		return winPrize;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public int getPrizeCredits() {
		return prizeCredits;
	}

	public int getNeedDownloadAdForPrize() {
		return needDownloadAdForPrize;
	}

	public int getPrizeSend() {
		return prizeSend;
	}

	public String getPrizeGiftName() {
		return prizeGiftName;
	}

	public int getHasReceivedPrize() {
		return hasReceivedPrize;
	}

	public String getCouponId() {
		return couponId;
	}

	@Override
	public String toString() {
		return super.toString() + " lotteryID=" + lotteryID + " expired=" + expired + " winPrize=" + winPrize
				+ " expireTime=" + expireTime + " prizeName=" + prizeName + " prizeCredits=" + prizeCredits
				+ " prizeSend=" + prizeSend + " prizeGiftName=" + prizeGiftName + " hasReceivedPrize="
				+ hasReceivedPrize + " couponId=" + couponId;
	}
}
