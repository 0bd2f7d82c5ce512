package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPurchaseAdvancedPlanProductCmd extends DTRestCallBase {
	public String productId;
	public int productType;
}
