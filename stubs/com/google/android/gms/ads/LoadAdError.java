// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads, not served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	/** What every load of these stand-ins answers. */
	public static final LoadAdError NO_FILL = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");

	public LoadAdError(int code, String message, String domain) {
		super(code, message, domain);
	}
}
