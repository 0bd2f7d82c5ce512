// Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms.ads, not served).
package com.google.android.gms.ads;

public abstract class ResponseInfo {
	public abstract String getMediationAdapterClassName();
}
