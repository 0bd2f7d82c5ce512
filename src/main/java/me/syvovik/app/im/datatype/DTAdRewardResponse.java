package me.syvovik.app.im.datatype;

public class DTAdRewardResponse extends DTRestCallBase {
	public String amount;
	public int maxLimited;

	@Override
	public String toString() {
		return super.toString() + " amount=" + amount + " maxLimited=" + maxLimited;
	}
}
