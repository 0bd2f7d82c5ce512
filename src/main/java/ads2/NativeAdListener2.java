/*
 * Callbacks for each stage of a native ad's life, keyed by an int ad type; only the all-failed
 * case gets the ad list instead.
 */
package ads2;

import java.util.List;

public interface NativeAdListener2 {
	void onAdCached(int adType);
	void onAdLoaded(int adType);
	void onAllAdLoadFailed(List adList);
	void onAdFailedToLoad(int adType);
	void onAdImpression(int adType);//广告曝光
	void onAdStartLoading(int adType);
	void onAdClicked(int adType);
	void onAdDismissed(int adType);
	void onAdExpired(int adType);
}
