/*
 * An upgrade product id and its Double price, defaulting to empty and 0.0.
 */
package me.core.app.im.okhttpforpost.response

data class BurnUpgradeProductResponse(
    val productId: String = "",
    val price: Double = 0.0
)
