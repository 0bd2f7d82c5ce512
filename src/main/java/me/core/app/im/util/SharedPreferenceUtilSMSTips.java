/*
 * Keeps two counters, a last-use time and a shown-tips flag in the "elrania_sms_tips" preferences
 * file, read through one SharedPreferences instance and written through one shared editor.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

public class SharedPreferenceUtilSMSTips {
	public static final String SHAREPREFERENCE_NAME = "elrania_sms_tips";
	
    private static final String NOT_INPUT_COUNTRYCODE_COUNT = "not_input_countrycode_count";
    private static final String FIRST_USE_COUNT = "first_use_count";
    private static final String LAST_USE_TIME = "last_use_time";
    private static final String HAS_SHOW_FREE_CALL_TIPS = "has_show_free_call_tips";

	/**
	 * Read local properties from preference
	 */
	private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME);

	private static final SharedPreferences.Editor editor = localInfo.edit();

	/**
	 * Removes every key with a synchronous commit, so the getters return their defaults (0 or
	 * false) once this returns.
	 */
	public static void toDeactive() {
		editor.clear().commit();
	}
	
	public static int getUserNotInputCCCount(){
		return localInfo.getInt(NOT_INPUT_COUNTRYCODE_COUNT, 0);
	}
	
	public static void setUserNotInputCCCount(int count) {
		editor.putInt(NOT_INPUT_COUNTRYCODE_COUNT, count).commit();
	}
	
	public static int getFirstUseCount(){
		return localInfo.getInt(FIRST_USE_COUNT, 0);
	}
	
	public static void setFirstUseCount(int count) {
		editor.putInt(FIRST_USE_COUNT, count).commit();
	}
	
	public static long getLastUseTime(){
		return localInfo.getLong(LAST_USE_TIME, 0);
	}
	
	/**
	 * Takes a boxed Long, so passing null fails on unboxing before anything is written.
	 */
	public static void setLastUseTime(Long useTime) {
		editor.putLong(LAST_USE_TIME, useTime).commit();
	}
	
	public static boolean getHasShowFreeCallTips(){
		return localInfo.getBoolean(HAS_SHOW_FREE_CALL_TIPS, false);
	}
	
	
	/**
	 * Unlike the other setters, which commit synchronously, this one uses apply and returns before
	 * the disk write finishes.
	 */
	public static void setHasShowFreeCallTips(boolean show) {
		editor.putBoolean(HAS_SHOW_FREE_CALL_TIPS, show).apply();
	}
}
