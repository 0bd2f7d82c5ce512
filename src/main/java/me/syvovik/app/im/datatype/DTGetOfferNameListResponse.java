package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetOfferNameListResponse extends DTRestCallBase {
	public ArrayList<String> offerNamelist;

	@Override
	public String toString() {
		return super.toString() + " offerNamelist=" + offerNamelist;
	}
}
