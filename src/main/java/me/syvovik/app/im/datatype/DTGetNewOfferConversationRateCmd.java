package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetNewOfferConversationRateCmd extends DTRestCallBase {
	public ArrayList<DTNewOfferInfo> offerInfoList;

	@Override
	public String toString() {
		return super.toString() + " offerInfoList=" + offerInfoList;
	}
}
