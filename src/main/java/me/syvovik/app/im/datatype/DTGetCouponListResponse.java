package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetCouponListResponse extends DTRestCallBase {
	public ArrayList<DTCouponType> coupons;

	@Override
	public String toString() {
		return super.toString() + " coupons=" + coupons;
	}
}
