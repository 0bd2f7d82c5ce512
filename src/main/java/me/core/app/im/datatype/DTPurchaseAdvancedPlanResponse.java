package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPurchaseAdvancedPlanResponse extends DTRestCallBase {
	public float balance;
	public ArrayList<DTCallingPlanProduct> callingPlans;
	public int purchasedPlanId;
	public DTCallingPlanProduct purchasedProduct;

	@Override
	public String toString() {
		return super.toString() + " balance=" + balance + " callingPlans=" + callingPlans
				+ " purchasedPlanId=" + purchasedPlanId + " purchasedProduct=" + purchasedProduct;
	}
}
