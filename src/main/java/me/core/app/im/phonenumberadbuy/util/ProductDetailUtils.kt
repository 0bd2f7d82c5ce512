/*
 * Reads Play Billing ProductDetails to find the free-trial length, the regular and promotional
 * pricing phases, the billing period in days and display prices. Most helpers walk
 * subscriptionOfferDetails and each offer's pricing phases in list order and return on the first
 * match, so their results follow the order of the offers. Periods go through parseIso8601Period,
 * which gives approximate day counts. Null input yields 0, null or an empty string.
 */
package me.core.app.im.phonenumberadbuy.util

import com.android.billingclient.api.ProductDetails

import me.syvovik.app.im.log.TZLog

/**
 * Returns the day count of the first zero-priced phase across all offers. For example, a free
 * phase of "P7D" gives 7. It returns 0 when there is no free phase or its period does not parse.
 * isFTProduct applies the same zero-price test, so it only short-circuits the search.
 */
fun getFreeTrialDayCount(productDetail: ProductDetails?): Int {
    productDetail?.run {
        if (this.isFTProduct()) {
            subscriptionOfferDetails?.forEach {
                val pricingPhaseList = it.pricingPhases.pricingPhaseList
                pricingPhaseList.forEach { pricingPhase ->
                    if (pricingPhase.priceAmountMicros == 0L) {
                        val unit = parseIso8601Period(pricingPhase.billingPeriod)
                        if (unit != null) {
                            // forEach is inline, so this return leaves getFreeTrialDayCount
                            // itself, not just the lambda.
                            return unit
                        }
                    }
                }
            }
        }
    }
    return 0
}

/**
 * Price of a one-time product, or "" when the product or its one-time offer is missing.
 */
fun getInAppFormatPrice(productDetail: ProductDetails?): String {
    return productDetail?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
}

fun getProductFormatPriceWithoutDiscount(productDetail: ProductDetails?): String {
    return getProductNormalPricePhase(productDetail)?.formattedPrice ?: ""
}

/**
 * The offer without an offerId is treated as the base plan, and its last phase is taken as the
 * recurring price because Play lists pricing phases in billing order.
 */
fun getProductNormalPricePhase(productDetail: ProductDetails?): ProductDetails.PricingPhase? {
    productDetail?.run {
        if (this.subscriptionOfferDetails == null) {
            return null
        }
        subscriptionOfferDetails?.forEach {
            if (it.offerId.isNullOrEmpty()) {
                val pricingPhaseList = it.pricingPhases.pricingPhaseList
                return pricingPhaseList.last()
            }
        }
    }
    return null
}

/**
 * Returns the day count of the first paid phase, with offers in list order. For example, "P1M"
 * gives 30 and "P1Y" gives 365. If a discounted offer comes first, its period wins over the base
 * plan's.
 */
fun getProductPeriodDayCount(productDetail: ProductDetails?): Int {
    productDetail?.run {
        if (this.subscriptionOfferDetails == null) {
            return 0
        }
        subscriptionOfferDetails?.forEach { SubscriptionOfferDetails ->
            SubscriptionOfferDetails.pricingPhases?.pricingPhaseList?.forEach{
                if (it.priceAmountMicros > 0) {
                    val year = parseIso8601Period(it.billingPeriod)
                    return year ?: 0
                }
            }
        }
    }
    return 0
}

/**
 * Returns the first paid phase with a positive billingCycleCount inside an offer that has an
 * offerId. Phases with a cycle count of 0 are skipped.
 */
fun getProductPromoPrice(productDetail: ProductDetails?): ProductDetails.PricingPhase? {
    if (!productDetail.hasPromoPrice()) {
        return null
    }
    productDetail?.run {
        if (this.subscriptionOfferDetails == null) {
            return null
        }
        subscriptionOfferDetails?.forEach {
            if (it.basePlanId.isNotEmpty() && !it.offerId.isNullOrEmpty()) {
                val pricingPhaseList = it.pricingPhases.pricingPhaseList
                pricingPhaseList.forEach { pricingPhase ->
                    if (pricingPhase.billingCycleCount > 0 && pricingPhase.priceAmountMicros > 0) {
                        return pricingPhase
                    }
                }
            }
        }
    }
    return null
}

/**
 * As an extension on a nullable receiver, it can be called on null and returns false. It uses the
 * same test as getProductPromoPrice, so the two agree.
 */
fun ProductDetails?.hasPromoPrice(): Boolean {
    this?.run {
        if (this.subscriptionOfferDetails == null || this.subscriptionOfferDetails.isNullOrEmpty()) {
            return false
        }
        subscriptionOfferDetails?.forEach {
            if (it.basePlanId.isNotEmpty() && !it.offerId.isNullOrEmpty()) {
                val pricingPhaseList = it.pricingPhases.pricingPhaseList
                pricingPhaseList.forEach { pricingPhase ->
                    if (pricingPhase.billingCycleCount > 0 && pricingPhase.priceAmountMicros > 0) {
                        return true
                    }
                }
            }
        }
    }
    return false
}

/**
 * True when any phase of any offer costs zero micros, which this code takes to mean a free trial.
 */
fun ProductDetails?.isFTProduct(): Boolean {
    this?.run {
        if (this.subscriptionOfferDetails == null || this.subscriptionOfferDetails.isNullOrEmpty()) {
            return false
        }
        subscriptionOfferDetails?.forEach {
            val pricingPhaseList = it.pricingPhases.pricingPhaseList
            if (!pricingPhaseList.isNullOrEmpty()) {
                pricingPhaseList.forEach { pricingPhase ->
                    if (pricingPhase.priceAmountMicros == 0L) {
                        return true
                    }
                }
            }
        }
    }
    return false
}

/**
 * Turns a period such as "P1Y2M" into days, counting 365 per year, 30 per month and 7 per week, so
 * "P1Y2M" gives 425. Time parts like "PT1H" fail to match and return null, while a bare "P"
 * matches with no groups and returns 0.
 */
fun parseIso8601Period(period: String?): Int? {
    if (period == null) {
        return null
    }
    val pattern = "P(\\d+Y)?(\\d+M)?(\\d+W)?(\\d+D)?".toPattern()
    val matcher = pattern.matcher(period)
    if (!matcher.matches()) {
        return null
    }

    val years: String? = matcher.group(1)
    val months: String? = matcher.group(2)
    val weeks: String? = matcher.group(3)
    val days: String? = matcher.group(4)

    // The substring drops the trailing unit letter before the digits are parsed.
    val y = years?.substring(0, years.length - 1)?.toInt() ?: 0
    val m = months?.substring(0, months.length - 1)?.toInt() ?: 0
    val w = weeks?.substring(0, weeks.length - 1)?.toInt() ?: 0
    val d = days?.substring(0, days.length - 1)?.toInt() ?: 0

    return y * 365 + m * 30 + w * 7 + d
}

/**
 * Keeps only digits and dots, so "US$1,299.00" becomes "1299.00". It returns "" for null, empty or
 * digit-free input.
 */
fun sanitizePriceString(priceString: String?): String {
    if (priceString.isNullOrEmpty()) {
        return ""
    }

    try {
        // 首先尝试清理特殊字符
        val cleaned = priceString.trim().replace("[^0-9.]".toRegex(), "")

        // 检查是否可以转换为有效的数字
        if (cleaned.isEmpty()) {
            return ""
        }

        // 检查是否是有效的数字格式
        val dotCount = cleaned.count { it == '.' }
        if (dotCount == 0 || dotCount == 1) {
            // 只有一个小数点或没有小数点，直接返回
            return cleaned
        }

        val firstDotIndex = cleaned.indexOf('.')
        if (firstDotIndex >= 0) {
            val beforeFirstDot = cleaned.substring(0, firstDotIndex).replace(".", "")
            val afterFirstDot = cleaned.substring(firstDotIndex).replace("[^0-9.]".toRegex(), "")

            val result = beforeFirstDot + afterFirstDot

            // 检查处理后的结果是否只有一个小数点
            val newDotCount = result.count { it == '.' }
            if (newDotCount > 1) {
                // 如果仍然有多个小数点，使用更激进的方法
                val firstDot = result.indexOf('.')
                if (firstDot > 0) {
                    return result.substring(0, firstDot).replace(".", "") +
                            result.substring(firstDot)
                }
            }

            return result
        }

        return cleaned
    } catch (e: Exception) {
        // 如果所有处理都失败了，尝试最后的手段
        try {
            // 只保留数字和小数点
            val trimmed = priceString.trim()
            val firstPart = trimmed.replace("[^0-9.]".toRegex(), "")

            val dotCount = firstPart.count { it == '.' }
            if (dotCount > 1) {
                val firstDot = firstPart.indexOf('.')
                if (firstDot > 0) {
                    return firstPart.substring(0, firstDot).replace(".", "") +
                            firstPart.substring(firstDot)
                }
            }

            // The fallback repeats the character filter, and if even this throws, the error is
            // logged and "" is returned.
            return firstPart
        } catch (e2: Exception) {
            // 实在没办法了，返回空字符串
            TZLog.e("sanitizePriceString", "Failed to sanitize price string: $priceString$e2")
            return ""
        }
    }
}
