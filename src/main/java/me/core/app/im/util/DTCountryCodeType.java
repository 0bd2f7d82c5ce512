/*
 * International telephone calling codes for a few countries, held as public static short fields.
 */
package me.core.app.im.util;

public class DTCountryCodeType  {

	public  static short US_CA = 1;
	public  static short FRANCE = 33;
	public  static short UK = 44;
	public  static short INDIA = 91;
	public  static short CHINA = 86;
	public  static short GERMANY = 49;

}
