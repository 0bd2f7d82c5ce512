// Stand-in for Flurry's FlurryConsent (com.flurry.android, not served): nothing reads the consent here.
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {
	public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
	}
}
