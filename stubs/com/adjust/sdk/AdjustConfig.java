// Stand-in for the Adjust SDK's AdjustConfig (com.adjust.sdk, not served): settings are dropped.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	public AdjustConfig(Context context, String appToken, String environment) {
	}

	public void setLogLevel(LogLevel logLevel) {
	}

	public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
	}
}
