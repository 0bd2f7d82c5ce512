// Stand-in for the InMobi SDK's InMobiSdk (com.inmobi.sdk, not served): settings are dropped.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
	public enum LogLevel {
		DEBUG
	}

	public static void init(Context context, String accountId, JSONObject consentObject) {
	}

	public static void setLogLevel(LogLevel logLevel) {
	}
}
