// Stand-in for the MoPub SDK's SdkInitializationListener (com.mopub.common, not served).
package com.mopub.common;

public interface SdkInitializationListener {
	void onInitializationFinished();
}
