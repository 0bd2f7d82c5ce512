// Stand-in for the MoPub SDK's MoPub (com.mopub.common, not served): init completes at once; there is no consent manager.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
	public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
		}
	}

	public static PersonalInfoManager getPersonalInformationManager() {
		return null;
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
