package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetOWTipConfigResponse extends DTRestCallBase {
	public String md5Key;
	public ArrayList<OfferTip> offerTipList;

	@Override
	public String toString() {
		return super.toString() + " md5Key=" + md5Key + " offerTipList=" + offerTipList;
	}
}
