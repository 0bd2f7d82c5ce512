package me.syvovik.app.im.datatype;

/**
 * Bonus credits of one type in the balance; expiredTime is in seconds.
 */
public class DTCreditBonus {
	public int theType;
	public float originalCredits;
	public float remainCredits;
	public float totalRemainCredits;
	public long expiredTime;

	@Override
	public String toString() {
		return "theType=" + theType + " originalCredits=" + originalCredits + " remainCredits=" + remainCredits
				+ " totalRemainCredits=" + totalRemainCredits + " expiredTime=" + expiredTime;
	}
}
