// Stands in for com.braintreepayments.api.data.BraintreeData (braintree data collector): a device session id per instance.
package com.braintreepayments.api.data;

import android.app.Activity;

import java.util.UUID;

public class BraintreeData {
	private final String deviceSessionId = UUID.randomUUID().toString().replace("-", "");

	public BraintreeData(Activity activity, BraintreeEnvironment environment) {
	}

	public String getDeviceSessionId() {
		return deviceSessionId;
	}
}
