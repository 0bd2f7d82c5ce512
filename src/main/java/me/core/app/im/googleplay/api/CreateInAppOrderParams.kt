/*
 * Holds the inputs needed to create an in-app purchase order.
 */
package me.core.app.im.googleplay.api

data class CreateInAppOrderParams(
    var sku: String,
    var productId: String,
    var priceInfo: String,
    var couponId: String? = "",
    var jsonAction: String? = "",
)
