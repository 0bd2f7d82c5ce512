/*
 * Keeps one serializable record per lottery id in SupportManager and updates it as a lottery
 * changes. Each static setter first calls updateLottery, which uses findOrCreateSupport to reuse a
 * record whose lotteryId matches or to add a new one. It then copies the lottery's current fields
 * into that record before the setter applies its own flag or state and logs it.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

import java.util.List;

import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.support.manager.SupportManager;
import me.syvovik.app.im.log.TZLog;

public class LotterySupport extends BaseSupport {
    private static final String TAG = "LotterySupport";

    @Expose
    private boolean completeOfferAfterPurchase;

    @Expose
    private boolean completeOfferAfterWin;

    @Expose
    private boolean completeOfferBeforeWin;

    @Expose
    private boolean completeOfferDuringPurchase;

    @Expose
    private boolean hasReceivedPrize;

    @Expose
    private int lotteryCount;

    @Expose
    private long lotteryId;

    @Expose
    private int lotteryState;

    @Expose
    private String claimPrizeType;

    @Expose
    private String prizeName;

    @Expose
    private boolean winPrize;

    /**
     * Linear search over SupportManager's records for this class; lottery must be non-null because
     * it is read unchecked. A new record starts with lotteryId 0 until updateLottery sets the real
     * id: for lottery 42 the first call adds a record and sets it to 42, so the next call reuses
     * it.
     */
    public static LotterySupport findOrCreateSupport(Lottery lottery) {
        List<BaseSupport> list = SupportManager.getInstance().getListByClass(LotterySupport.class);
        if (list != null) {
            for (BaseSupport support : list) {
                LotterySupport lotterySupport = (LotterySupport) support;
                if (lotterySupport.lotteryId == lottery.getLotteryId()) {
                    return lotterySupport;
                }
            }
        }
        LotterySupport lotterySupport = new LotterySupport();
        SupportManager.getInstance().addItem(lotterySupport);
        return lotterySupport;
    }

    /**
     * A null lottery does nothing; otherwise the record is synced first and only this flag
     * changes. The other three offer setters work the same way.
     */
    public static void setCompleteOfferAfterPurchase(Lottery lottery, boolean completeOfferAfterPurchase) {
        if (lottery != null) {
            LotterySupport support = updateLottery(lottery);

            support.completeOfferAfterPurchase = completeOfferAfterPurchase;
            TZLog.d(TAG, "setCompleteOfferAfterPurchase completeOfferAfterPurchase = " + support.completeOfferAfterPurchase);
        }
    }

    public static void setCompleteOfferAfterWin(Lottery lottery, boolean completeOfferAfterWin) {
        if (lottery != null) {
            LotterySupport support = updateLottery(lottery);

            support.completeOfferAfterWin = completeOfferAfterWin;
            TZLog.d(TAG, "setCompleteOfferAfterWin completeOfferAfterWin = " + support.completeOfferAfterWin);
        }
    }

    public static void setCompleteOfferBeforeWin(Lottery lottery, boolean completeOfferBeforeWin) {
        if (lottery != null) {
            LotterySupport support = updateLottery(lottery);

            support.completeOfferBeforeWin = completeOfferBeforeWin;
            TZLog.d(TAG, "setCompleteOfferBeforeWin completeOfferBeforeWin = " + support.completeOfferBeforeWin);
        }
    }

    public static void setCompleteOfferDuringPurchase(Lottery lottery, boolean completeOfferDuringPurchase) {
        if (lottery != null) {
            LotterySupport support = updateLottery(lottery);

            support.completeOfferDuringPurchase = completeOfferDuringPurchase;
            TZLog.d(TAG, "setCompleteOfferDuringPurchase completeOfferDuringPurchase = " + support.completeOfferDuringPurchase);
        }
    }

    public static void setLotteryState(Lottery lottery, int state) {
        if (lottery != null) {
            LotterySupport support = updateLottery(lottery);

            // updateLottery has just overwritten hasReceivedPrize with the lottery's own value, so
            // the state 9 override must come after it; other states keep the lottery's value.
            support.lotteryState = state;
            // 状态 9 时标记为已领取奖品
            if (state == 9) {
                support.hasReceivedPrize = true;
            }
            TZLog.d(TAG, "setLotteryState lotteryState = " + support.lotteryState);
        }
    }

    /**
     * Returns null only for a null lottery. Each call re-copies the lottery's fields, replacing
     * earlier values such as hasReceivedPrize, but leaves the offer flags and lotteryState
     * untouched.
     */
    public static LotterySupport updateLottery(Lottery lottery) {
        if (lottery != null) {
            LotterySupport support = findOrCreateSupport(lottery);

            support.lotteryId = lottery.getLotteryId();
            support.lotteryCount = lottery.getTotalCount();
            support.prizeName = lottery.getPrizeName();
            support.winPrize = lottery.isWinPrize();
            // Stored as the text form of whatever getNeedDownloadAdForPrize returns.
            support.claimPrizeType = lottery.getNeedDownloadAdForPrize() + "";
            support.hasReceivedPrize = lottery.isHasReceivedPrize();
            TZLog.d(TAG, "updateLottery lotteryId = " + support.lotteryId + " lotteryCount = " + support.lotteryCount
                    + " prizeName = " + support.prizeName + " winPrize = " + support.winPrize + " claimPrizeType = " + support.claimPrizeType);
            return support;
        }
        return null;
    }
}
