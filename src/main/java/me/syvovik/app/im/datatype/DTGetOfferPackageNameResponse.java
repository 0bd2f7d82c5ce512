package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetOfferPackageNameResponse extends DTRestCallBase {
	public ArrayList<DTOfferFilterData> mOfferFilterData;

	@Override
	public String toString() {
		return super.toString() + " mOfferFilterData=" + mOfferFilterData;
	}
}
