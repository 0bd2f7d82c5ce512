// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (com.applovin.adview, not served): shows nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
	}

	public void setAdClickListener(AppLovinAdClickListener listener) {
	}

	public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
	}

	public void showAndRender(AppLovinAd ad) {
	}
}
