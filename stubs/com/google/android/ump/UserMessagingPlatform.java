// Stand-in for the User Messaging Platform's UserMessagingPlatform (com.google.android.ump, not served): no consent form is needed or available.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
	private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return CONSENT_INFORMATION;
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
			final OnConsentFormLoadFailureListener failureListener) {
		if (failureListener != null) {
			new Handler(Looper.getMainLooper()).post(() -> failureListener.onConsentFormLoadFailure(
					new FormError(3, "No available form can be built.")));
		}
	}

	/** The form is not required, so the listener is told at once with no error. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
	}

	public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
				new FormError(3, "Privacy options form is not required.")));
	}
}
