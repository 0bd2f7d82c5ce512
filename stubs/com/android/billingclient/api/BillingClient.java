// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 5.x+ not served): connects, owns nothing, offers nothing, and every purchase ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public @interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		purchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener listener) {
		ready = true;
		main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public BillingResult isFeatureSupported(String feature) {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/** Nothing is on sale here: the list is always empty. */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), Collections.emptyList()));
	}

	/** Nothing has been bought here: the list is always empty. */
	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), Collections.emptyList()));
	}

	/** The purchase sheet opens and is closed unpaid: the listener gets USER_CANCELED and no purchases. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final PurchasesUpdatedListener listener = purchasesUpdatedListener;
		if (listener != null) {
			main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		main.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken()));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
	}
}
