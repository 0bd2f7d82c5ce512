package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetOfferPackageNameCmd extends DTRestCallBase {
	public ArrayList<String> mOfferNameList;

	@Override
	public String toString() {
		return super.toString() + " mOfferNameList=" + mOfferNameList;
	}
}
