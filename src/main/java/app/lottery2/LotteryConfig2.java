/*
 * Single in-memory store of lottery state, backed by the "LotteryConfig" SharedPreferences file.
 * getInstance loads the persisted fields into the one InstanceHolder object the first time, then
 * returns that same object. Setters change memory only, except setNotFinishLottery, which saves
 * every persisted field. saveToPreferences writes all persisted fields in one apply.
 * currentLotteryId, lotteryListResponse and pendingLotteryId are kept in memory only and are lost
 * when the process ends.
 */
package app.lottery2;

import android.content.SharedPreferences;

import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.util.AdUtils;

public class LotteryConfig2 {

    /**
     * Set to true only at the end of loadFromPreferences. getInstance checks it so the file is
     * read once per process.
     */
    public boolean loaded = false;
    public int enterLotteryCount = 0;
    public long latestPurchaseTime;
    public long lastShownResultLotteryId;
    public long currentLotteryId;
    public DTLotteryGetLotteryListResponse lotteryListResponse;
    public boolean haveEnteredLottery = false;
    public boolean notFinishLottery = false;
    public long receiveFreeLotteryId = 0;
    public long canReceivePrizeLotteryId = 0;
    public LotterySyncInfo lotterySyncInfo;
    public Lottery latestLottery;
    public long shown12HoursLotteryId = 0;
    public String openWindowShown = null;
    public int freeTicketWallDialogCount;
    /**
     * Starts at -1 rather than 0 and is never written to preferences.
     */
    public long pendingLotteryId = -1L;
    public long lastShownExpiredLotteryId;

    /**
     * An instance built here is not the shared one, and getInstance never loads it.
     */
    public LotteryConfig2() {

    }

    /**
     * Checks and loads the holder's instance rather than a new one, so every caller sees the same
     * fields and later loads are skipped.
     */
    public static LotteryConfig2 getInstance() {
        if (!InstanceHolder.getInstance().loaded) {
            InstanceHolder.getInstance().loadFromPreferences();
        }

        return InstanceHolder.getInstance();
    }


    public void setLotterySyncInfo(LotterySyncInfo lotterySyncInfo) {
        this.lotterySyncInfo = lotterySyncInfo;
        TZLog.i("LotteryConfig","setLotterySyncInfo lotterySyncInfo = " + lotterySyncInfo);
    }

    public void setNotFinishLottery(boolean isNotFinishLottery) {
        this.notFinishLottery = isNotFinishLottery;
        // Assigns on this object but saves the shared instance. The value is persisted only when
        // this object is the shared one.
        LotteryConfig2.getInstance().saveToPreferences();
    }


    /**
     * This and the setters below change memory only. Call saveToPreferences afterwards, or the
     * value is lost when the process ends.
     */
    public void setReceiveFreeLotteryId(long receiveFreeLotteryId) {
        this.receiveFreeLotteryId = receiveFreeLotteryId;
    }

    public void clearLotteryConfig() {
        // Empties the stored file only. In-memory fields and the loaded flag stay as they are, so
        // the next saveToPreferences writes them all back.
        SPUtils.clear("LotteryConfig");
    }


    public long getCurrentLotteryId() {
        return currentLotteryId;
    }

    public int getEnterLotteryCount() {
        return enterLotteryCount;
    }


    public DTLotteryGetLotteryListResponse getLotteryListResponse() {
        return lotteryListResponse;
    }

    public Lottery getLatestLottery() {
        return latestLottery;
    }

    public long getLatestPurchaseTime() {
        return latestPurchaseTime;
    }

    public long getLastShownExpiredLotteryId() {
        return lastShownExpiredLotteryId;
    }

    public long getLastShownResultLotteryId() {
        return lastShownResultLotteryId;
    }

    public int getFreeTicketWallDialogCount() {
        return freeTicketWallDialogCount;
    }

    public String getOpenWindowShown() {
        return openWindowShown;
    }

    public LotterySyncInfo getLotterySyncInfo() {
        TZLog.i("LotteryConfig","getLotterySyncInfo lotterySyncInfo = " + lotterySyncInfo);
        return lotterySyncInfo;
    }

    public long getReceiveFreeLotteryId() {
        return receiveFreeLotteryId;
    }

    public boolean isPurchaseAllowed() {
        // True only when an ad category config exists and no purchase time is recorded. A purchase
        // time of 0 is also what loading returns when the key was never stored.
        if (AdUtils.hasAdCategoryConfig() && getLatestPurchaseTime() == 0) {
            return true;
        }
        return false;
    }

    public boolean isNotFinishLottery() {
        return notFinishLottery;
    }

    /**
     * A missing key reads as 0, false or null. The preference keys differ from the field names
     * (for example latestShowedExpiredLotteryId), so any renamed key must also change in
     * saveToPreferences.
     */
    public void loadFromPreferences() {
        SharedPreferences sharedPreferences = SPUtils.getSharedPreferences("LotteryConfig");
        lastShownExpiredLotteryId = sharedPreferences.getLong("latestShowedExpiredLotteryId",0);
        lastShownResultLotteryId = sharedPreferences.getLong("latestShowedResultLotteryId",0);
        enterLotteryCount = sharedPreferences.getInt("enterLotteryCount",0);
        latestPurchaseTime = sharedPreferences.getLong("latestPurchaseTime",0);
        haveEnteredLottery = sharedPreferences.getBoolean("haveEnteredLottery", false);
        shown12HoursLotteryId = sharedPreferences.getLong("showed12HoursLotteryId",0);
        notFinishLottery = sharedPreferences.getBoolean("isNotFinishLottery",false);
        receiveFreeLotteryId = sharedPreferences.getLong("receiveFreeLotteryID",0);
        canReceivePrizeLotteryId = sharedPreferences.getLong("canReceivePrizeLotteryID",0);

        String lotterySyncInfoString = sharedPreferences.getString("lotterySyncInfo",null);
        if (lotterySyncInfoString != null) {
            // The string constructor swallows parse errors, so a corrupt stored value gives a sync
            // info with default fields rather than null.
            lotterySyncInfo = new LotterySyncInfo(lotterySyncInfoString);
        }

        TZLog.i("LotteryConfig","read lotterySyncInfoString = " + lotterySyncInfoString);



        String lotteryInfoString = sharedPreferences.getString("latestLotteryInfo",null);
        if (lotteryInfoString != null) {
            try {
                JSONObject jsonObject = new JSONObject(lotteryInfoString);
                latestLottery = new Lottery(jsonObject);

            } catch (JSONException e) {
                // On malformed JSON, latestLottery keeps whatever value it held before this call.
                e.printStackTrace();
            }

        }

        TZLog.i("LotteryConfig","read lotteryInfoString = " + lotteryInfoString);

        openWindowShown = sharedPreferences.getString("lotteryOpenWindowIsShowed", null);
        freeTicketWallDialogCount = sharedPreferences.getInt("lotteryFreeTicketShowAppWallDialogCount", 0);

        // Set even when parsing above failed, so a corrupt entry is not retried on the next
        // getInstance.
        loaded = true;
    }

    public void saveToPreferences() {
        SharedPreferences sharedPreferences = SPUtils.getSharedPreferences("LotteryConfig");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("latestShowedExpiredLotteryId",lastShownExpiredLotteryId);
        editor.putLong("latestShowedResultLotteryId",lastShownResultLotteryId);
        editor.putInt("enterLotteryCount",enterLotteryCount);
        editor.putLong("latestPurchaseTime",latestPurchaseTime);
        editor.putBoolean("haveEnteredLottery",haveEnteredLottery);
        editor.putLong("showed12HoursLotteryId",shown12HoursLotteryId);
        editor.putBoolean("isNotFinishLottery",notFinishLottery);
        editor.putLong("receiveFreeLotteryID",receiveFreeLotteryId);
        editor.putLong("canReceivePrizeLotteryID", canReceivePrizeLotteryId);

        // When sync info is null, nothing is written, so any value already stored stays. A later
        // load brings the old sync info back. The same holds for latestLottery below.
        if (lotterySyncInfo != null) {
            editor.putString("lotterySyncInfo", lotterySyncInfo.toJsonString());
            TZLog.i("LotteryConfig","save lotterySyncInfoString = " + lotterySyncInfo.toJsonString());
        } else {
            TZLog.i("LotteryConfig","not save lotterySyncInfoString = " + null);
        }


        if (latestLottery != null) {
            editor.putString("latestLotteryInfo", latestLottery.getLotteryJsonString());
            TZLog.i("LotteryConfig","save lotteryInfoString = " + latestLottery.getLotteryJsonString());
        } else {
            TZLog.i("LotteryConfig","not save lotteryInfoString = " + null);
        }

        // Written even when null. On a SharedPreferences editor, putString with null removes the
        // key, so a null here clears the stored value.
        editor.putString("lotteryOpenWindowIsShowed", openWindowShown);
        editor.putInt("lotteryFreeTicketShowAppWallDialogCount",freeTicketWallDialogCount);


        // apply commits to memory at once and writes to disk in the background, so this method
        // returns before the file is updated.
        editor.apply();
    }

    public void setCanReceivePrizeLotteryId(long canReceivePrizeLotteryId) {
        this.canReceivePrizeLotteryId = canReceivePrizeLotteryId;
    }

    public void setCurrentLotteryId(long currentLotteryId) {
        this.currentLotteryId = currentLotteryId;
    }

    public void setPendingLotteryId(long pendingLotteryId) {
        this.pendingLotteryId = pendingLotteryId;
    }

    public void setEnterLotteryCount(int enterLotteryCount) {
        this.enterLotteryCount = enterLotteryCount;
    }

    public void setLotteryListResponse(DTLotteryGetLotteryListResponse lotteryListResponse) {
        this.lotteryListResponse = lotteryListResponse;
    }

    public void setLatestLottery(Lottery latestLottery) {
        this.latestLottery = latestLottery;
    }

    public void setLatestPurchaseTime(long latestPurchaseTime) {
        this.latestPurchaseTime = latestPurchaseTime;
    }

    public void setLastShownResultLotteryId(long lastShownResultLotteryId) {
        this.lastShownResultLotteryId = lastShownResultLotteryId;
    }


    public void setFreeTicketWallDialogCount(int freeTicketWallDialogCount) {
        this.freeTicketWallDialogCount = freeTicketWallDialogCount;
    }

    public void setOpenWindowShown(String openWindowShown) {
        this.openWindowShown = openWindowShown;
    }

    /**
     * The shared instance is created when this holder class is first used, and is not loaded until
     * getInstance runs.
     */
    public static abstract class InstanceHolder {
        public static LotteryConfig2 instance = new LotteryConfig2();

        public static LotteryConfig2 getInstance() {
            return instance;
        }
    }
}
