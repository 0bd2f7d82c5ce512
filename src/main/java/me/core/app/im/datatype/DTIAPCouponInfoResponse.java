package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The in-app purchase coupons offered to the user, read by Gson.
 */
public class DTIAPCouponInfoResponse extends DTRestCallBase {
	private ArrayList<DTCouponType> coupons;
	private int amount;
	private String phone_rate;

	public ArrayList<DTCouponType> getCoupons() {
		return coupons;
	}

	public int getAmount() {
		return amount;
	}

	public String getPhone_rate() {
		return phone_rate;
	}

	@Override
	public String toString() {
		return super.toString() + " coupons=" + coupons + " amount=" + amount + " phone_rate=" + phone_rate;
	}
}
