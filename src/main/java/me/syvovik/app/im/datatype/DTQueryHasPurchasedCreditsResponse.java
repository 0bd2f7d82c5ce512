package me.syvovik.app.im.datatype;

public class DTQueryHasPurchasedCreditsResponse extends DTRestCallBase {
	public boolean hasPurchased;

	@Override
	public String toString() {
		return super.toString() + " hasPurchased=" + hasPurchased;
	}
}
