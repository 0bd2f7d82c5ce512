// Stand-in for the Adjust SDK's OnDeviceIdsRead (com.adjust.sdk, not served).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
	void onGoogleAdIdRead(String googleAdId);
}
