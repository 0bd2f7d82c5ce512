package app.lottery.util;

import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;

/**
 * The lottery coupon: one saved coupon, usable once per lottery round until it expires. Purchases
 * record the round they were made in and whether the coupon was used in it.
 */
public class CouponHelper {
    private static final String FILE = "sp_file_name_lottery_coupon";

    /** A saved coupon that has not expired. */
    public static boolean isCouponEnabled() {
        DTLotteryQueryStatusResponse.LotteryCoupon coupon = (DTLotteryQueryStatusResponse.LotteryCoupon)
                SPUtils.getObject(FILE, "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
        return coupon != null && coupon.getCouponExpireTime() >= System.currentTimeMillis();
    }

    /** Whether the coupon was used in the round of the last purchase. */
    public static boolean hasUsedCouponThisPeriod() {
        String lotteryId = SPUtils.getString(FILE, "sp_key_has_used_coupon_lottery_id", "");
        return SPUtils.getBoolean(FILE, "sp_key_has_used_lottery_coupon" + lotteryId, false);
    }

    public static boolean hasUsedCoupon() {
        return hasUsedCouponThisPeriod();
    }
}
