/*
 * Classifies a pricing phase: both kinds need a finite recurrence with one billing cycle; a free
 * trial costs zero micros, an introductory phase costs more than zero.
 */
package me.core.app.im.googleplay

import com.android.billingclient.api.ProductDetails

fun isFreeTrialProduct(phase: ProductDetails.PricingPhase): Boolean {
    return phase.priceAmountMicros == 0L
            && phase.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING
            && phase.billingCycleCount == 1
}

fun isIntroductoryProduct(phase: ProductDetails.PricingPhase): Boolean {
    return phase.priceAmountMicros > 0L
            && phase.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING
            && phase.billingCycleCount == 1
}
