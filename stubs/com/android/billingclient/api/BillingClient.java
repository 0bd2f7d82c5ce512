// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 5.x+ not served): connects, owns nothing, lists the app's store products at their store prices, and every purchase ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

	/** The app's products in the store: id, US dollars, and for a subscription its billing period. */
	private static final String[][] STORE = { { "credits_001", "1.99", "" }, { "credits_002", "4.99", "" }, { "credits_003", "9.99", "" },
			{ "numgp_plan_w_999_1", "9.99", "P1M" }, { "numgp_plan_w_2999_q_1", "29.99", "P3M" } };

	/** The details of the products asked about that the store sells; others are left out. */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.products) {
			for (String[] item : STORE) {
				if (item[0].equals(product.id) && item[2].isEmpty() == ProductType.INAPP.equals(product.type)) {
					details.add(details(item, product.type));
				}
			}
		}
		main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
	}

	private static ProductDetails details(String[] item, String type) {
		try {
			JSONObject price = new JSONObject().put("formattedPrice", "$" + item[1]).put("priceAmountMicros", Math.round(Double.parseDouble(item[1]) * 1e6))
					.put("priceCurrencyCode", "USD");
			JSONObject json = new JSONObject().put("productId", item[0]).put("type", type).put("title", item[0]).put("name", item[0]);
			if (item[2].isEmpty()) {
				json.put("oneTimePurchaseOfferDetails", price);
			} else {
				price.put("billingPeriod", item[2]).put("recurrenceMode", ProductDetails.RecurrenceMode.INFINITE_RECURRING);
				json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject().put("basePlanId", item[0]).put("offerIdToken", item[0])
						.put("pricingPhases", new JSONArray().put(price))));
			}
			return new ProductDetails(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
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
