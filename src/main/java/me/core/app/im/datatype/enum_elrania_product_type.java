package me.core.app.im.datatype;

/**
 * Store codes of a product list request; Google Play is 2, as elsewhere in the requests.
 */
public class enum_elrania_product_type {
	public static final int enum_elrania_product_type_android_google_play = 2;
}
