/*
 * Holds a product's billing period, trial length, price, id and description lines, all defaulted
 * so any of them may be omitted.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class PMProduct @JvmOverloads constructor(
    val billingPeriod: Int = 0, // day
    val freeTrialPeriod: Int = 0,
    val price: Double = 0.0,
    val productId: String = "",
    val productDesc: List<String> = listOf()
)
