/*
 * Integer codes 0 to 2 for the kind of credit earned: none, ad, or fee.
 */
package me.core.app.im.datatype.enums;

public class enum_type_earn_credit {
	public static final int noCredit = 0;
	public static final int adCredit = 1;
	public static final int feeCredit = 2;
}
