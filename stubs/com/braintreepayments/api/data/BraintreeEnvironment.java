// Stands in for com.braintreepayments.api.data.BraintreeEnvironment (braintree data collector).
package com.braintreepayments.api.data;

public enum BraintreeEnvironment {
	SANDBOX,
	PRODUCTION
}
