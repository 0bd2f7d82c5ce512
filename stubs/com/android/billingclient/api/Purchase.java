// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api, 5.x+ not served): a purchase read from Play's JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
		json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public List<String> getProducts() {
		List<String> products = new ArrayList<>();
		JSONArray ids = json.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				products.add(ids.optString(i));
			}
		} else if (json.has("productId")) {
			products.add(json.optString("productId"));
		}
		return products;
	}

	public String getPurchaseToken() {
		return json.optString("token", json.optString("purchaseToken"));
	}

	/** Play writes 4 for a pending purchase; any other value is a completed one. */
	public int getPurchaseState() {
		return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged", true);
	}

	public AccountIdentifiers getAccountIdentifiers() {
		String accountId = json.optString("obfuscatedAccountId", null);
		String profileId = json.optString("obfuscatedProfileId", null);
		return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}

	public static final class AccountIdentifiers {
		private final String obfuscatedAccountId;
		private final String obfuscatedProfileId;

		AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
			this.obfuscatedAccountId = obfuscatedAccountId;
			this.obfuscatedProfileId = obfuscatedProfileId;
		}

		public String getObfuscatedAccountId() {
			return obfuscatedAccountId;
		}

		public String getObfuscatedProfileId() {
			return obfuscatedProfileId;
		}
	}
}
