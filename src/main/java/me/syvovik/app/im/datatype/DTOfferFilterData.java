package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTOfferFilterData {
	public ArrayList<String> mPackageNameList;
	public String mOfferName;
}
