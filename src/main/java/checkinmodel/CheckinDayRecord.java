package checkinmodel;

/** One rule of a check-in level: check in this many times and earn this many credits. */
public class CheckinDayRecord {
    public int minCheckInTimes;
    public int minCreditsEarn;

    public int getMinCheckInTimes() {
        return minCheckInTimes;
    }

    public void setMinCheckInTimes(int minCheckInTimes) {
        this.minCheckInTimes = minCheckInTimes;
    }

    public int getMinCreditsEarn() {
        return minCreditsEarn;
    }

    public void setMinCreditsEarn(int minCreditsEarn) {
        this.minCreditsEarn = minCreditsEarn;
    }
}
