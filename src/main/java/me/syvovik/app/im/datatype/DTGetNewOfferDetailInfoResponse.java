package me.syvovik.app.im.datatype;

public class DTGetNewOfferDetailInfoResponse extends DTRestCallBase {
	public DTAdOfferInfo adOfferInfo;

	@Override
	public String toString() {
		return super.toString() + " adOfferInfo=" + adOfferInfo;
	}
}
