package app.lottery;

/**
 * Posted when the lottery screen closes or its list request ends.
 */
public class LotteryEvent {
}
