/*
 * Holds the server's price data for a phone number, parsed by Gson into two lists: one-time
 * purchase prices and subscription prices. Every constructor parameter has a default, so Kotlin
 * emits a no-argument constructor for Gson to use, and fields absent from the JSON keep these zero
 * or empty values.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

data class PriceInfoOfPhoneNumberFromServer(
    @SerializedName("oncePayPrice")
    val oncePayPrice: List<OncePayPrice> = emptyList(),
    @SerializedName("subscriptionPrice")
    val subscriptionPrice: List<SubscriptionPrice> = emptyList()
) {
    /**
     * One one-time purchase option, priced in dollars, RMB and credits, with its store product ID
     * and a numeric type code.
     */
    data class OncePayPrice(
        @SerializedName("dollarPrice")
        val dollarPrice: Double = 0.0,
        @SerializedName("productId")
        val productId: String = "",
        @SerializedName("rmbPrice")
        val rmbPrice: Double = 0.0,
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("creditPrice")
        val creditPrice: Double = 0.0
    )

    /**
     * One subscription option, priced in dollars only, with its product ID, a subscribe type code
     * and a type code.
     */
    data class SubscriptionPrice(
        @SerializedName("dollarPrice")
        val dollarPrice: Double = 0.0,
        @SerializedName("productId")
        val productId: String = "",
        @SerializedName("subscribeType")
        val subscribeType: Int = 0,
        @SerializedName("type")
        val type: Int = 0
    )
}
