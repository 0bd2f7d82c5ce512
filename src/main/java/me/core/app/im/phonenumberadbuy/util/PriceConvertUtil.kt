/*
 * Scales a price by the ratio of the amounts of the first two pricing phases in the first offer,
 * truncated to two decimals, and returns 0.0 when either phase is null or the first phase's amount
 * is zero.
 */
package me.core.app.im.phonenumberadbuy.util

import com.android.billingclient.api.ProductDetails

fun getIntroPrice(price: Double, gpSkuDetails: ProductDetails): Double {
    val introPricePhase = gpSkuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
    val introPriceMicros = gpSkuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)

    var introPrice = 0.0

    if (introPricePhase != null && introPriceMicros != null) {
        val introMicros = introPriceMicros.priceAmountMicros
        val microspeice = introPricePhase.priceAmountMicros

        if (microspeice != 0L) {  // 检查 priceMicros 是否为零
            // For example, price 10.0 with a first phase of 4990000 and a second of 9990000 gives
            // 1000*4990000/9990000 ≈ 499.5, which truncates to 499 and then to 4.99.
            introPrice = (price * 100 * microspeice / introMicros).toInt() / 100.0
        }
    }

    return introPrice
}
