package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestSpecialNumberListResponse extends DTRestCallBase {
	public ArrayList<PrivatePhoneInfoCanApply> phoneNumberList;
	public boolean freeChance;
	public int laterAction;

	@Override
	public String toString() {
		return super.toString() + " phoneNumberList=" + phoneNumberList + " freeChance=" + freeChance +
				" laterAction=" + laterAction;
	}
}
