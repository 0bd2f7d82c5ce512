// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api, 5.x+ not served).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

	public @interface ProrationMode {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			return this;
		}

		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			return this;
		}

		public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	public static final class ProductDetailsParams {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setProductDetails(ProductDetails productDetails) {
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams();
			}
		}
	}

	public static final class SubscriptionUpdateParams {
		public @interface ReplacementMode {
			int UNKNOWN_REPLACEMENT_MODE = 0;
			int WITH_TIME_PRORATION = 1;
			int CHARGE_PRORATED_PRICE = 2;
			int WITHOUT_PRORATION = 3;
			int CHARGE_FULL_PRICE = 5;
			int DEFERRED = 6;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setOldPurchaseToken(String purchaseToken) {
				return this;
			}

			public Builder setSubscriptionReplacementMode(int subscriptionReplacementMode) {
				return this;
			}

			public SubscriptionUpdateParams build() {
				return new SubscriptionUpdateParams();
			}
		}
	}
}
