/*
 * Holds the inputs needed to create a subscription order, including the phone number info and the
 * proration settings.
 */
package me.core.app.im.googleplay.api

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply

data class CreateSubscriptionOrderParams(
    var productType: Int = 0,
    var sku: String = "",
    var productId: String = "",
    var usdPrice: String = "1",
    var phoneNumberInfo: PrivatePhoneInfoCanApply? = null,
    var oldSku: String = "",
    var prorationMode: Int = 0,
) {
    /**
     * This is declared in the class body, so the data class equals, hashCode, toString and copy
     * ignore it.
     */
    var isAdGuidePurchase: Boolean = false
}
