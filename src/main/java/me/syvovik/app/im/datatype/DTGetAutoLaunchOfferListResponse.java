package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetAutoLaunchOfferListResponse extends DTRestCallBase {
	public ArrayList<AutoLaunchOffer> autoLaunchOfferList;

	@Override
	public String toString() {
		return super.toString() + " autoLaunchOfferList=" + autoLaunchOfferList;
	}
}
