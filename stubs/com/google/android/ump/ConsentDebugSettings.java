// Stand-in for the User Messaging Platform's ConsentDebugSettings (com.google.android.ump, not served): settings are dropped.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
	public static class DebugGeography {
		public static final int DEBUG_GEOGRAPHY_EEA = 1;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setDebugGeography(int debugGeography) {
			return this;
		}

		public ConsentDebugSettings build() {
			return new ConsentDebugSettings();
		}
	}
}
