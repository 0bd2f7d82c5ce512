/*
 * Phone number check result codes kept as final fields set in the constructor, so every instance
 * holds the same values. Zero means ok, and 1 to 3 mean ok with a national code of that many
 * digits. Negative values name the part that failed, from -1 for the country code to -5 for area
 * code or local number, and -9999 is the general invalid result.
 */
package me.core.app.im.util;

public class DT_ENUM_PHONENUMBER_RESULT_CODE {
	public final int enum_phonenumber_result_ok;
	public final int enum_phonenumber_result_ok_and_1digital_nationalcode;
	public final int enum_phonenumber_result_ok_and_2digital_nationalcode;
	public final int enum_phonenumber_result_ok_and_3digital_nationalcode;
	public final int enum_phonenumber_result_invalid_countrycode;
	public final int enum_phonenumber_result_invalid_nationalcode;
	public final int enum_phonenumber_result_invalid_areacode;
	public final int enum_phonenumber_result_invalid_localnumber;
	public final int enum_phonenumber_result_invalid_areacode_or_localnumber;
	public final int enum_phonenumber_result_invalid;

	public DT_ENUM_PHONENUMBER_RESULT_CODE() {
		enum_phonenumber_result_ok = 0;
		enum_phonenumber_result_ok_and_1digital_nationalcode = 1;
		enum_phonenumber_result_ok_and_2digital_nationalcode = 2;
		enum_phonenumber_result_ok_and_3digital_nationalcode = 3;
		enum_phonenumber_result_invalid_countrycode = -1;
		enum_phonenumber_result_invalid_nationalcode = -2;
		enum_phonenumber_result_invalid_areacode = -3;
		enum_phonenumber_result_invalid_localnumber = -4;
		enum_phonenumber_result_invalid_areacode_or_localnumber = -5;
		enum_phonenumber_result_invalid = -9999;
	}
}
