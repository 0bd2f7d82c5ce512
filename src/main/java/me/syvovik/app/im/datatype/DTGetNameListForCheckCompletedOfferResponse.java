package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetNameListForCheckCompletedOfferResponse extends DTRestCallBase {
	public ArrayList<String> sponsorPayNameList;

	@Override
	public String toString() {
		return super.toString() + " sponsorPayNameList=" + sponsorPayNameList;
	}
}
