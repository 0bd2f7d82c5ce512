// Stand-in for Google Mobile Ads' MediaContent (com.google.android.gms.ads, not served).
package com.google.android.gms.ads;

public interface MediaContent {
	boolean hasVideoContent();
}
