/*
 * Holds the state of one lottery as read from a JSON object: timing, status, query result, prize
 * and expiry flags. The JSON constructor copies each field with JSON opt getters and keeps the
 * source text so toString can return it. canBuyNewLottery combines the run status, the prize flags
 * and the last-shown result id held in LotteryConfig2 to decide whether another lottery may be
 * bought. The class is Serializable, so every field, including the raw JSON string, travels with
 * it.
 */
package me.core.app.im.lottery.models;

import java.io.Serializable;

import app.lottery2.LotteryConfig2;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class Lottery implements Serializable{
    private static final String TAG = "Lottery";

    public static final String LOTTERY_WAIT = "waiting";
    public static final String LOTTERY_PROCESSING = "processing";
    public static final String LOTTERY_COMPLETE = "complete";

    // in one lottery
    private long lotteryId;
    /**
     * runTime, expireTime and totalCount come from the keys of the same names. A missing key reads
     * as 0.
     */
    private long runTime;
    private long expireTime;
    private int totalCount;
    /**
     * runStatus is compared against the three LOTTERY_ constants. A missing key gives an empty
     * string, which matches none of them.
     */
    private String runStatus; // in {waiting, processing, complete}

    // query result
    private boolean hasQueriedResult;

    private boolean isWinPrize;
    private String prizeName;
    private int prizeCredits; // win this prize
    private boolean hasReceivedPrize;

    /**
     * isExpired is read only from the "isExpired" key. Nothing here compares expireTime with the
     * clock.
     */
    private boolean isExpired;

    /**
     * mLotteryJsonString holds the text of the JSON the object was built from. It stays null for
     * objects made with the no-argument constructor.
     */
    private String mLotteryJsonString;

    /**
     * needDownloadAdForPrize and prizeSend stay 0 when their keys are absent.
     */
    private int needDownloadAdForPrize;

    private int prizeSend;

    /**
     * prizeGiftName stays null when its key is absent. An absent key is not turned into an empty
     * string.
     */
    private String prizeGiftName;

    public Lottery() {
    }

    public String getPrizeGiftName() {
        return prizeGiftName;
    }

    public void setPrizeGiftName(String prizeGiftName) {
        this.prizeGiftName = prizeGiftName;
    }

    /**
     * A null argument leaves every field at its default and the JSON string null, so toString then
     * returns null.
     */
    public Lottery(JSONObject lotteryJsonObject) {
        TZLog.d(TAG, "Lottery lotteryJsonObject = " + lotteryJsonObject);

        if (lotteryJsonObject == null) {
            return;
        }
        this.mLotteryJsonString = lotteryJsonObject.toString();

        this.lotteryId = lotteryJsonObject.optLong("lotteryID");
        this.runTime = lotteryJsonObject.optLong("runTime");
        this.expireTime = lotteryJsonObject.optLong("expireTime");
        this.totalCount = lotteryJsonObject.optInt("totalCount");
        this.runStatus = lotteryJsonObject.optString("runStatus");
        this.hasQueriedResult = lotteryJsonObject.optBoolean("hasQueriedResult");
        this.isWinPrize = lotteryJsonObject.optBoolean("isWinPrize");
        this.prizeName = lotteryJsonObject.optString("prizeName");
        this.prizeCredits = lotteryJsonObject.optInt("prizeCredits");
        this.hasReceivedPrize = lotteryJsonObject.optBoolean("hasReceivedPrize");
        this.isExpired = lotteryJsonObject.optBoolean("isExpired");

        // The has() checks matter most for prizeGiftName: optString would give "" for a missing
        // key, while skipping the assignment keeps it null. For the two int fields optInt would
        // give 0 either way.
        if (lotteryJsonObject.has("needDownloadAdForPrize")){
            this.needDownloadAdForPrize = lotteryJsonObject.optInt("needDownloadAdForPrize");
        }

        if (lotteryJsonObject.has("prizeSend")){
            this.prizeSend = lotteryJsonObject.optInt("prizeSend");
        }

        if (lotteryJsonObject.has("prizeGiftName")){
            this.prizeGiftName = lotteryJsonObject.optString("prizeGiftName");
        }
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(long lotteryId) {
        this.lotteryId = lotteryId;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public boolean isHasQueriedResult() {
        return hasQueriedResult;
    }

    public void setHasQueriedResult(boolean hasQueriedResult) {
        this.hasQueriedResult = hasQueriedResult;
    }

    public boolean isWinPrize() {
        return isWinPrize;
    }

    public void setWinPrize(boolean winPrize) {
        isWinPrize = winPrize;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public int getPrizeCredits() {
        return prizeCredits;
    }

    public void setPrizeCredits(int prizeCredits) {
        this.prizeCredits = prizeCredits;
    }

    public boolean isHasReceivedPrize() {
        return hasReceivedPrize;
    }

    public void setHasReceivedPrize(boolean hasReceivedPrize) {
        this.hasReceivedPrize = hasReceivedPrize;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public String getLotteryJsonString() {
        return mLotteryJsonString;
    }

    // Decides from the run status and prize state whether a new lottery may be bought;
    // a completed lottery also has to be the last one whose result was shown.
    public boolean canBuyNewLottery(){
        if (LOTTERY_WAIT.equals(getRunStatus())){
            return true;
        }
        // Example: status "complete", isExpired true, hasReceivedPrize false, lotteryId 42, last
        // shown id 42. The expired branch returns true. With last shown id 41 it returns false.
        boolean canBuyIf = LOTTERY_COMPLETE.equals(getRunStatus());
        if (canBuyIf){
            // An expired, unclaimed prize ends the check here, before any query-result flag is
            // looked at.
            if (isExpired() && !isHasReceivedPrize()){
                return LotteryConfig2.getInstance().getLastShownResultLotteryId() == this.getLotteryId();
            }
            // A completed lottery with a queried result may be followed only if its result was the
            // last one shown. A won prize must also be received first. An unqueried result always
            // blocks.
            if (isHasQueriedResult()){
                if (!isWinPrize()){
                    return LotteryConfig2.getInstance().getLastShownResultLotteryId() == this.getLotteryId();
                } else { // WinPrize
                    if (isHasReceivedPrize()) { // received prize
                        return LotteryConfig2.getInstance().getLastShownResultLotteryId() == this.getLotteryId();
                    } else {
                        return false;
                    }
                }
            } else { // result not queried yet
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Setters do not update the stored JSON text, so after any setter call toString can
        // disagree with the fields.
        return mLotteryJsonString;
    }

    public int getNeedDownloadAdForPrize() {
        return needDownloadAdForPrize;
    }

    public void setNeedDownloadAdForPrize(int needDownloadAdForPrize) {
        this.needDownloadAdForPrize = needDownloadAdForPrize;
    }

    public int getPrizeSend() {
        return prizeSend;
    }

    public void setPrizeSend(int prizeSend) {
        this.prizeSend = prizeSend;
    }
}
