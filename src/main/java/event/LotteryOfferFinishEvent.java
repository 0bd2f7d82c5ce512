package event;

/**
 * Posted when an offer taken for a lottery was completed.
 */
public class LotteryOfferFinishEvent {
	public long lotteryId;
}
