/*
 * Holds lottery parameters parsed from JSON. End, start and run times are nested LotteryTime
 * objects, and seven prize tiers form a nested PrizeCredits. For a non-null object, the nested
 * objects are always created, with zero fields when their key is missing. A null object leaves
 * them null. getRemainingHours uses endTime to count the whole hours, rounded up, until the next
 * daily end time in GMT.
 */
package app.lottery2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class LotterySetting {
    public int oneLotteryLimit;
    public int lotteryTicketPriceCredits;
    public int lotteryLifeDays;
    public int onePurchaseLimit;
    public double oneLotteryCostRate;
    public int lotteryDiversionThreshold;

    public LotteryTime endTime;
    public LotteryTime startTime;
    public LotteryTime runTime;
    public PrizeCredits prizeCredits;


    public LotterySetting(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        oneLotteryLimit = jsonObject.optInt("oneLotteryLimit");
        lotteryTicketPriceCredits = jsonObject.optInt("lotteryTicketPriceCredits");
        lotteryLifeDays = jsonObject.optInt("lottery_lifeDays");
        onePurchaseLimit = jsonObject.optInt("onePurchaseLimit");
        // optDouble returns NaN, not 0, when the key is missing.
        oneLotteryCostRate = jsonObject.optDouble("oneLotteryCostRate");
        lotteryDiversionThreshold = jsonObject.optInt("lottery_diversion_threshold");

        JSONObject lotteryTimeObject = jsonObject.optJSONObject("end_time");


        endTime = new LotteryTime(lotteryTimeObject);
        startTime = new LotteryTime(jsonObject.optJSONObject("start_time"));
        runTime  = new LotteryTime(jsonObject.optJSONObject("run_time"));
        prizeCredits = new PrizeCredits(jsonObject.optJSONObject("prize_credits"));
    }


    public int getLotteryDiversionThreshold() {
        TZLog.i("LotterySetting","getLotteryDiversionThreshold lotteryDiversionThreshold = " + lotteryDiversionThreshold);
        return lotteryDiversionThreshold;
    }


    /**
     * Works in GMT and ignores endTime.gmt. The result always lies between 1 and 24. Example: end
     * 20:30, now 18:45 GMT. Then 44 - 18 = 26; 30 - 45 < 0 gives 25; 25 % 24 + 1 = 2. At exactly
     * 20:30 the result is 0 + 1 = 1.
     */
    public int getRemainingHours(long currentTime) {
        Date date = new Date(currentTime);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Adding 24 keeps the difference positive when the current hour is past the end hour,
        // since hour is at most 23.
        int endHour = endTime.hour + 24;

        int remainingHour = endHour - hour;

        // When the current minute is past the end minute, one fewer full hour remains.
        if (endTime.minute - minute < 0) {
            remainingHour -= 1;
        }

        // The modulo wraps the count to 0 to 23, and adding 1 rounds a partial hour up.
        return remainingHour % 24 + 1;
    }

	@Override
	public String toString() {
		String result = " {";

		// for oneLotteryLimit
		result += " oneLotteryLimit = " + oneLotteryLimit;

		// for lotteryTicketPriceCredits
		result += " ; lotteryTicketPriceCredits = " + lotteryTicketPriceCredits;

		// for lotteryLifeDays
		result += " ; lotteryLifeDays = " + lotteryLifeDays;

		// for onePurchaseLimit
		result += " ; onePurchaseLimit = " + onePurchaseLimit;

		// for oneLotteryCostRate
		result += " ; oneLotteryCostRate = " + oneLotteryCostRate;

		// for endTime
		result += " ; endTime = " + endTime;


		// for startTime
		result += " ; startTime = " + startTime;


		// for runTime
		result += " ; runTime = " + runTime;


		// for prizeCredits
		result += " ; prizeCredits = " + prizeCredits;


		return result + " } ";
	}


    /**
     * Hour, minute and offset as plain ints. A null object leaves all three at 0, which reads as
     * midnight.
     */
    public static final class LotteryTime {
        public int minute;
        public int gmt;
        public int hour;


        public LotteryTime(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }

            minute = jsonObject.optInt("minute");
            gmt = jsonObject.optInt("gmt");
            hour = jsonObject.optInt("hour");
        }


        @Override
        public String toString() {
            String result = " {";

            // for minute
            result += "  minute = " + minute;

            // for gmt
            result += " ; gmt = " + gmt;

            // for hour
            result += " ; hour = " + hour;


            return result + " } ";
        }
    }


    /**
     * Credit amounts for prize tiers 1 to 7, read from the keys prize_1_credits to
     * prize_7_credits. A missing tier reads as 0.
     */
    public static final class PrizeCredits {
        public int prize1Credits;
        public int prize2Credits;
        public int prize3Credits;
        public int prize4Credits;
        public int prize5Credits;
        public int prize6Credits;
        public int prize7Credits;


        public PrizeCredits(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }

            prize1Credits = jsonObject.optInt("prize_1_credits");
            prize2Credits = jsonObject.optInt("prize_2_credits");
            prize3Credits = jsonObject.optInt("prize_3_credits");
            prize4Credits = jsonObject.optInt("prize_4_credits");
            prize5Credits = jsonObject.optInt("prize_5_credits");
            prize6Credits = jsonObject.optInt("prize_6_credits");
            prize7Credits = jsonObject.optInt("prize_7_credits");


        }

        @Override
        public String toString() {
            String result = " {";

            // for prize1Credits
            result += "  prize_1_credits = " + prize1Credits;

            // for prize2Credits
            result += " ; prize_2_credits = " + prize2Credits;

            // for prize3Credits
            result += " ; prize_3_credits = " + prize3Credits;

            // for prize4Credits
            result += " ; prize_4_credits = " + prize4Credits;

            // for prize5Credits
            result += " ; prize_5_credits = " + prize5Credits;

            // for prize6Credits
            result += " ; prize_6_credits = " + prize6Credits;

            // for prize7Credits
            result += " ; prize_7_credits = " + prize7Credits;

            return result + " } ";
        }
    }
}
