package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetPurchaseQuotaResponse extends DTRestCallBase {
	public ArrayList<QuotaInfo> quotas;

	@Override
	public String toString() {
		return super.toString() + " quotas=" + quotas;
	}
}
