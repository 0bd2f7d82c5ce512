package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetAdOfferwallResponse extends DTRestCallBase {
	public ArrayList<DTAdOfferInfo> downloadOfferList;
	public ArrayList<DTAdOfferInfo> otherOfferList;

	@Override
	public String toString() {
		return super.toString() + " downloadOfferList=" + downloadOfferList + " otherOfferList=" + otherOfferList;
	}
}
