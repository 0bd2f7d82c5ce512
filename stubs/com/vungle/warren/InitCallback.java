// Stand-in for the Vungle SDK's InitCallback (com.vungle.warren, not served).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
	void onSuccess();

	void onError(VungleException exception);

	void onAutoCacheAdAvailable(String placementId);
}
