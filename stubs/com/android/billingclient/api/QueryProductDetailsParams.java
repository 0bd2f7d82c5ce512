// Stand-in for Google Play Billing's QueryProductDetailsParams (com.android.billingclient.api, 5.x+ not served): the products asked about.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> products;

	private QueryProductDetailsParams(List<Product> products) {
		this.products = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> products = new ArrayList<>();

		public Builder setProductList(List<Product> productList) {
			products = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(products);
		}
	}

	public static final class Product {
		final String id;
		final String type;

		private Product(String id, String type) {
			this.id = id;
			this.type = type;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String id;
			private String type;

			public Builder setProductId(String productId) {
				id = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				type = productType;
				return this;
			}

			public Product build() {
				return new Product(id, type);
			}
		}
	}
}
