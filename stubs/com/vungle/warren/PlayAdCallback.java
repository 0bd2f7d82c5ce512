// Stand-in for the Vungle SDK's PlayAdCallback (com.vungle.warren, not served).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
	void onAdStart(String placementId);

	void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

	void onAdEnd(String placementId);

	void onAdClick(String placementId);

	void onAdRewarded(String placementId);

	void onAdLeftApplication(String placementId);

	void onError(String placementId, VungleException exception);
}
