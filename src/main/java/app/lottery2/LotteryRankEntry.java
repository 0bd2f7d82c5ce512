/*
 * Reads one leaderboard row from JSON. A null object leaves every field at 0 or null, and a
 * missing key gives 0 or an empty string through the opt getters.
 */
package app.lottery2;

import org.json.JSONObject;

public class LotteryRankEntry {
    public long ranking;
    public String userId;
    public int ticketsCount;
    public String prizeName;
    public int prizeCredits;

    public LotteryRankEntry(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        ranking = jsonObject.optLong("ranking");
        // The user id is read from the key "elraniaID".
        userId = jsonObject.optString("elraniaID");
        ticketsCount = jsonObject.optInt("ticketsCount");
        prizeName = jsonObject.optString("prizeName");
        prizeCredits = jsonObject.optInt("prizeCredits");
    }

    public String getUserId() {
        return userId;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }
}
