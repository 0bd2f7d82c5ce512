// Stand-in for Google Play Billing's ProductDetailsResponseListener (com.android.billingclient.api, 5.x+ not served).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
