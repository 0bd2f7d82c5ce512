package me.core.app.im.datatype;

import java.io.Serializable;

/**
 * The prices of one private phone number offer, handed between the choose and buy screens.
 */
public class PrivatePhonePurchaseInfo implements Serializable {
	public String productId;
	public boolean isMonth;
	public double monthDollarPrice;
	public double yearDollarPrice;
	public int creditPrice;
	public int extraChargeMonthsPrice;
}
