package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetNewOfferConversationRateResponse extends DTRestCallBase {
	public ArrayList<DTNewOfferConversationRate> offerConversationRateList;

	@Override
	public String toString() {
		return super.toString() + " offerConversationRateList=" + offerConversationRateList;
	}
}
