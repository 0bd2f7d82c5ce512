/*
 * Client-side sync state for one lottery, stored as a JSON string. parseJsonObject and
 * toJsonObject use the same keys, so LotteryConfig2 can save it with toJsonString and restore it
 * through the string constructor. The draw and expire times use the keys lotteryDrawTime and
 * lotteryExpireTime rather than the field names. updateWithLottery copies the server-side fields
 * from a Lottery model while keeping the locally tracked alert flag and lotteryState.
 */
package app.lottery2;

import me.core.app.im.lottery.models.Lottery;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LotterySyncInfo {
    public long lotteryId;
    public boolean hasReceivedPrize;
    public boolean hasQueriedResult;
    public boolean isExpired;
    public boolean hasShowDrawLottery12HoursAlert;
    public int lotteryState;
    public String runState;
    public int lotteryTotalCount;
    public long drawTime;
    public long expireTime;

    /**
     * Fields start at 0, false or null.
     */
    public LotterySyncInfo() {

    }

    public LotterySyncInfo(JSONObject jsonObject) {
        parseJsonObject(jsonObject);
    }

    /**
     * A null string leaves the defaults, and malformed text does too through initWithString.
     */
    public LotterySyncInfo(String lotterySyncInfoString) {
        if (lotterySyncInfoString == null) {
            return;
        }

        initWithString(lotterySyncInfoString);
    }

    /**
     * Being final, subclasses cannot change what the JSON constructor runs. A null object leaves
     * every field unchanged.
     */
    public final void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // A missing key reads as 0, false or an empty string, never null.
        lotteryId = jsonObject.optLong("lotteryId");
        hasReceivedPrize = jsonObject.optBoolean("hasReceivedPrize");
        hasQueriedResult = jsonObject.optBoolean("hasQueriedResult");
        isExpired = jsonObject.optBoolean("isExpired");
        hasShowDrawLottery12HoursAlert = jsonObject.optBoolean("hasShowDrawLottery12HoursAlert");
        lotteryState = jsonObject.optInt("lotteryState");
        runState = jsonObject.optString("runState");
        lotteryTotalCount = jsonObject.optInt("lotteryTotalCount");
        drawTime = jsonObject.optLong("lotteryDrawTime");
        expireTime = jsonObject.optLong("lotteryExpireTime");
    }

    public void initWithString(String jsonString) {
        TZLog.i("LotterySyncInfo","initWithString jsonString = " + jsonString);
        if (jsonString == null) {
            return;
        }

        // On malformed text the stack trace is printed and the fields stay as they were. The
        // caller gets no error.
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonString);
            parseJsonObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys here must match parseJsonObject. A null runState is not stored, because org.json
     * removes a key put with null, so it reads back as "".
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lotteryId",lotteryId);
            jsonObject.put("hasReceivedPrize",hasReceivedPrize);
            jsonObject.put("hasQueriedResult",hasQueriedResult);
            jsonObject.put("isExpired",isExpired);
            jsonObject.put("hasShowDrawLottery12HoursAlert",hasShowDrawLottery12HoursAlert);

            jsonObject.put("lotteryState",lotteryState);
            jsonObject.put("runState",runState);
            jsonObject.put("lotteryTotalCount", lotteryTotalCount);
            jsonObject.put("lotteryDrawTime", drawTime);
            jsonObject.put("lotteryExpireTime", expireTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public void setHasReceivedPrize(boolean hasReceivedPrize) {
        this.hasReceivedPrize = hasReceivedPrize;
    }

    public void setHasQueriedResult(boolean hasQueriedResult) {
        this.hasQueriedResult = hasQueriedResult;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public long getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(long lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setRunState(String runState) {
        this.runState = runState;
    }

    public void setLotteryTotalCount(int lotteryTotalCount) {
        this.lotteryTotalCount = lotteryTotalCount;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


    public int getLotteryTotalCount() {
        return lotteryTotalCount;
    }

    /**
     * lotteryInfo must be non-null, since it is dereferenced at once. lotteryState and
     * hasShowDrawLottery12HoursAlert are not copied, so their local values survive the update.
     */
    public void updateWithLottery(Lottery lotteryInfo) {
        TZLog.i("LotterySyncInfo","updateWithLottery lotteryInfo = " + lotteryInfo);
        setLotteryId(lotteryInfo.getLotteryId());
        setExpired(lotteryInfo.isExpired());
        setHasReceivedPrize(lotteryInfo.isHasReceivedPrize());
        setHasQueriedResult(lotteryInfo.isHasQueriedResult());
        setRunState(lotteryInfo.getRunStatus());
        setLotteryTotalCount(lotteryInfo.getTotalCount());
        setDrawTime(lotteryInfo.getRunTime());
        setExpireTime(lotteryInfo.getExpireTime());
    }

    public void setHasShowDrawLottery12HoursAlert(boolean hasShowDrawLottery12HoursAlert) {
        this.hasShowDrawLottery12HoursAlert = hasShowDrawLottery12HoursAlert;
    }
}
