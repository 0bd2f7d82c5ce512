package checkinmodel;

import java.util.ArrayList;

/**
 * The rules of one check-in level: what reaching the next level takes, the rules that keep this
 * level, and what winning it back after a loss takes.
 */
public class CheckinLevelInfo {
    public int minCheckInTimes;
    public int minCreditsEarn;
    public ArrayList<CheckinDayRecord> keepRules = new ArrayList<>();
    public int recoverMinCheckInTimes;
    public int recoverMinCreditsEarn;
}
