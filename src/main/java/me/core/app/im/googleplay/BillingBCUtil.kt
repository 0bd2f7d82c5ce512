/*
 * Extension and top-level helpers read Play Billing ProductDetails: they pick pricing phases from
 * the first subscription offer, classify its first phase as a free trial or an introductory price
 * using the BillingUtil predicates, and serialize a one-time product to JSON. The String-based
 * helpers look the product up by id through GooglePlayBillingClient first; a null id or missing
 * details yield null or false.
 */
package me.core.app.im.googleplay

import com.android.billingclient.api.ProductDetails
import com.google.gson.Gson
import com.google.gson.JsonObject

fun String?.getBCFirstSubscription(): ProductDetails.SubscriptionOfferDetails? {
    if (this == null) return null
    return GooglePlayBillingClient.getProductDetails(this)?.subscriptionOfferDetails?.get(0)
}

fun ProductDetails.getBCFirstSubscriptionFirstPricingPhase(): ProductDetails.PricingPhase? {
    return this.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
}

fun ProductDetails.getBCFirstSubscriptionSecondPricingPhase(): ProductDetails.PricingPhase? {
    return this.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)
}

// 1个优惠:取一个;3个优惠:取第三个;
fun ProductDetails.getBCSubscriptionPricingPhaseWithoutPreferential(): ProductDetails.PricingPhase? {
    val pricingPhasesList =
        this.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList ?: return null
    // Two phases return the second, three the third; a single phase is both the first and the
    // last.
    if (pricingPhasesList.isEmpty()) {
        return null
    } else if (pricingPhasesList.size > 1) {
        return pricingPhasesList.last()
    } else {
        return pricingPhasesList.first()
    }
}

fun ProductDetails.getOneTimePurchaseOfferDetailOriginalJson(): String {
    // Products without a one-time offer give an empty string; otherwise the price fields are
    // copied as they are, e.g. price_amount_micros 1990000 for 1.99 in price_currency_code.
    if (this.oneTimePurchaseOfferDetails == null) return ""
    val json = JsonObject()
    json.addProperty("productId", this.productId)
    json.addProperty("title", this.title)
    json.addProperty("type", this.productType)
    json.addProperty("name", this.name)
    json.addProperty("description", this.description)
    json.addProperty("price", this.oneTimePurchaseOfferDetails!!.formattedPrice)
    json.addProperty("price_amount_micros", this.oneTimePurchaseOfferDetails!!.priceAmountMicros)
    json.addProperty("price_currency_code", this.oneTimePurchaseOfferDetails!!.priceCurrencyCode)
    return Gson().toJson(json)
}


fun ProductDetails.isBCSubscriptionIsFreeTrialProduct(): Boolean {
    val pricingPhase = this.getBCFirstSubscriptionFirstPricingPhase()
    return if (pricingPhase != null) isFreeTrialProduct(pricingPhase) else false
}


fun ProductDetails.isBCSubscriptionIsIntroductoryProduct(): Boolean {
    val pricingPhase = this.getBCFirstSubscriptionFirstPricingPhase()
    return if (pricingPhase != null) isIntroductoryProduct(pricingPhase) else false
}


fun isFreeTrialProduct(productId: String?): Boolean {
    if (productId == null) return false
    val pricingPhase =
        getBCFirstSubscriptionFirstPricingPhase(productId)
            ?: return false
    return isFreeTrialProduct(pricingPhase)
}

fun isUserHasFreeTrialChance(productId: String?): Boolean {
    if (!isFreeTrialProduct(productId)) return false
    // A free-trial product counts as available only while the subscription purchase history held
    // by GooglePlayBillingClient is empty.
    return GooglePlayBillingClient.subscriptionPurchaseHistoryList.isEmpty()
}

fun getBCFirstSubscriptionFirstPricingPhase(productId: String?): ProductDetails.PricingPhase? {
    return productId.getBCFirstSubscription()?.pricingPhases?.pricingPhaseList?.get(
        0
    )
}
