/*
 * Builds one string describing the app version, device model, Android release, brand, build ID and
 * current time, and can append an exception's stack trace to that description.
 */
package me.core.app.im.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DTExceptionUtil {
	private static final String tag = "ExceptionUtil" ;
	
	public static String getDeviceInfo() {
		String deviceInfo = "" ;
        deviceInfo += "APP_VERSION_NAME=" + DtUtil.getAppVersionName() ;
        deviceInfo += " ,PHONE_MODEL=" + Build.MODEL;
        deviceInfo += " ,ANDROID_VERSION=" + Build.VERSION.RELEASE;
        deviceInfo += " ,BRAND=" + Build.BRAND ;
        deviceInfo += " ,APP_VERSION=" + DtUtil.getAppVersionCodeWithBuildNumber();
        deviceInfo += " ,BUILD_ID=" + Build.ID;
        // Locale.US keeps the formatted digits independent of the device locale, and the time is
        // in the device's default time zone.
        deviceInfo += " ,TIME=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return deviceInfo ;
	}
	
	public static String getExceptionDescription(Exception e) {
		String description = "" ;
		description += getDeviceInfo() ;
		description += " ,STATCK_TRACE=" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e) ;
		return description ;
	}
}
