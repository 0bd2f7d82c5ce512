package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetMyBalanceResponse extends DTRestCallBase {
	public DTMyBalanceInfo balanceInfo;
	public ArrayList<DTCallingPlanProduct> plans;

	@Override
	public String toString() {
		return super.toString() + " balanceInfo=" + balanceInfo + " plans=" + plans;
	}
}
