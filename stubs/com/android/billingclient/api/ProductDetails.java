// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient.api, 5.x+ not served): product data read from Play's JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {

	public @interface RecurrenceMode {
		int INFINITE_RECURRING = 1;
		int FINITE_RECURRING = 2;
		int NON_RECURRING = 3;
	}

	private final String jsonString;
	private final JSONObject json;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

	public ProductDetails(String jsonString) throws JSONException {
		this.jsonString = jsonString;
		json = new JSONObject(jsonString);
		JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
		oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
		JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
		if (offers == null) {
			subscriptionOfferDetails = null;
		} else {
			subscriptionOfferDetails = new ArrayList<>();
			for (int i = 0; i < offers.length(); i++) {
				subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
			}
		}
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public String getProductType() {
		return json.optString("type");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOfferDetails;
	}

	@Override
	public String toString() {
		return "ProductDetails{jsonString='" + jsonString + "'}";
	}

	public static final class OneTimePurchaseOfferDetails {
		private final JSONObject json;

		OneTimePurchaseOfferDetails(JSONObject json) {
			this.json = json;
		}

		public String getFormattedPrice() {
			return json.optString("formattedPrice");
		}

		public long getPriceAmountMicros() {
			return json.optLong("priceAmountMicros");
		}

		public String getPriceCurrencyCode() {
			return json.optString("priceCurrencyCode");
		}
	}

	public static final class SubscriptionOfferDetails {
		private final JSONObject json;
		private final PricingPhases pricingPhases;

		SubscriptionOfferDetails(JSONObject json) throws JSONException {
			this.json = json;
			pricingPhases = new PricingPhases(json.getJSONArray("pricingPhases"));
		}

		public String getBasePlanId() {
			return json.optString("basePlanId");
		}

		/** Null when this is the base plan rather than an offer. */
		public String getOfferId() {
			return json.isNull("offerId") ? null : json.optString("offerId");
		}

		public String getOfferToken() {
			return json.optString("offerIdToken");
		}

		public PricingPhases getPricingPhases() {
			return pricingPhases;
		}
	}

	public static class PricingPhases {
		private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

		PricingPhases(JSONArray phases) throws JSONException {
			for (int i = 0; i < phases.length(); i++) {
				pricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
			}
		}

		public List<PricingPhase> getPricingPhaseList() {
			return pricingPhaseList;
		}
	}

	public static final class PricingPhase {
		private final JSONObject json;

		PricingPhase(JSONObject json) {
			this.json = json;
		}

		public String getFormattedPrice() {
			return json.optString("formattedPrice");
		}

		public long getPriceAmountMicros() {
			return json.optLong("priceAmountMicros");
		}

		public String getBillingPeriod() {
			return json.optString("billingPeriod");
		}

		public int getBillingCycleCount() {
			return json.optInt("billingCycleCount");
		}

		public int getRecurrenceMode() {
			return json.optInt("recurrenceMode");
		}
	}
}
