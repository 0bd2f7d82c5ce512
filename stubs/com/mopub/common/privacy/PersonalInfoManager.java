// Stand-in for the MoPub SDK's PersonalInfoManager (com.mopub.common.privacy, not served).
package com.mopub.common.privacy;

public class PersonalInfoManager {
	public void grantConsent() {
	}

	public void revokeConsent() {
	}
}
