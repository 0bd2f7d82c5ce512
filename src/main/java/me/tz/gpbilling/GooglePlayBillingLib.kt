package me.tz.gpbilling

import apptype.UrlConstants
import me.tz.gpbilling.billing.GooglePlayBillingClient

/** Entry of the billing library: the caller's parameters and callbacks, and the pay server's address. */
object GooglePlayBillingLib {
    var commonParam: CommonParam? = null
    /** Told of each subscription that a retried stored order delivered. */
    var paramsProvider: ((GooglePlayBillingClient.ProductType, String) -> Unit)? = null

    val isInitialized: Boolean
        get() = commonParam != null

    fun checkInit() = check(isInitialized) { "GooglePlayBillingLib is not initialized" }

    fun getApiUrl(): String = UrlConstants.SERVER

    /** Ids of the products queried from Play. */
    fun getProductList(): List<String> = GooglePlayBillingClient.productDetailsList.map { it.productId }

    class CommonParam(val userId: String)
}
