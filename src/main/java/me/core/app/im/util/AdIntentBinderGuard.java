/*
 * Measures how large an intent for the Google Mobile Ads activity becomes when written to a
 * Parcel, and reports whether its launch should be stopped above a fixed size. A separate
 * listener, registered with setAdLaunchBlockedListener, is one-shot: notifyAdLaunchBlocked clears
 * it before running it.
 */
package me.core.app.im.util;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import me.syvovik.app.im.log.TZLog;

/**
 * Blocks launches of the Google Mobile Ads {@code AdActivity} whose intent parcel
 * exceeds {@link #MAX_AD_INTENT_PARCEL_BYTES}.
 */
public final class AdIntentBinderGuard {

	private static final String TAG = "AdIntentBinderGuard";

	private static final String GOOGLE_AD_ACTIVITY = "com.google.android.gms.ads.AdActivity";

	/**
	 * 512 * 1024 = 524288 bytes of parcel data.
	 */
	public static final int MAX_AD_INTENT_PARCEL_BYTES = 512 * 1024;

	/**
	 * volatile, so a listener set on one thread is seen by the thread that reports the block.
	 */
	private static volatile Runnable sAdLaunchBlockedListener;

	private AdIntentBinderGuard() {}

	public static void setAdLaunchBlockedListener(Runnable listener) {
		sAdLaunchBlockedListener = listener;
	}

	public static void clearAdLaunchBlockedListener() {
		sAdLaunchBlockedListener = null;
	}

	/**
	 * @return true if the ad activity launch should be aborted due to estimated parcel size
	 */
	public static boolean shouldBlockOversizedAdLaunch(Intent intent) {
		// Intents without an explicit component, and those aimed at any other class, pass without
		// being measured.
		if (intent == null || !isGoogleAdActivity(intent)) {
			return false;
		}
		int size = measureIntentParcelSize(intent);
		if (size > MAX_AD_INTENT_PARCEL_BYTES) {
			TZLog.e(TAG, "Block ad launch parcelSize=" + size + " limit="
					+ MAX_AD_INTENT_PARCEL_BYTES + " component=" + intent.getComponent());
			return true;
		}
		TZLog.d(TAG, "Allow ad launch parcelSize=" + size + " component=" + intent.getComponent());
		return false;
	}

	public static void notifyAdLaunchBlocked() {
		Runnable listener = sAdLaunchBlockedListener;
		// Cleared before running, so one registration fires at most once.
		sAdLaunchBlockedListener = null;
		if (listener != null) {
			listener.run();
		}
	}

	private static boolean isGoogleAdActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			return false;
		}
		return GOOGLE_AD_ACTIVITY.equals(component.getClassName());
	}

	private static int measureIntentParcelSize(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// dataSize counts the bytes that writeToParcel produced.
			return parcel.dataSize();
		} catch (RuntimeException e) {
			TZLog.e(TAG, "measureIntentParcelSize failed: " + e.getMessage());
			// A failed measurement returns 0, which lets the launch through.
			return 0;
		} finally {
			// The pooled parcel is recycled on every path, including the early returns.
			parcel.recycle();
		}
	}
}
