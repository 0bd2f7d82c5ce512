// Stand-in for Flurry's FlurryAdNativeListener (com.flurry.android.ads, not served).
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
	void onFetched(FlurryAdNative adNative);

	void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode);

	void onShowFullscreen(FlurryAdNative adNative);

	void onCloseFullscreen(FlurryAdNative adNative);

	void onAppExit(FlurryAdNative adNative);

	void onClicked(FlurryAdNative adNative);

	void onImpressionLogged(FlurryAdNative adNative);

	void onExpanded(FlurryAdNative adNative);

	void onCollapsed(FlurryAdNative adNative);
}
