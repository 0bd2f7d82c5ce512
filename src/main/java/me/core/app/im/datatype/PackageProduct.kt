/*
 * Describes a subscription package and adds display helpers keyed on its numeric type, where 1 to
 * 5 mean year, quarter, month, week and half-year as the TYPE_ constants list. Shown prices are
 * not stored but read from the attached Play Billing ProductDetails on each access. Label
 * functions map the type to string resources, and the description builders join a price with a
 * label or month count into format strings. Types outside 1 to 5 give empty labels.
 */
package me.core.app.im.datatype

import com.android.billingclient.api.ProductDetails
import me.core.app.im.phonenumberadbuy.util.getProductNormalPricePhase
import me.core.app.im.phonenumberadbuy.util.getProductPromoPrice
import app.phonenumber.util.getStringSafely
import me.core.app.im.phonenumberadbuy.util.isFTProduct
import me.elrania.app.im.core.R

/**
 * GPPrice and skuDetail are var so they can be filled in after construction; as constructor
 * properties they count in equals and copy, while the derived introPrice and price do not.
 */
data class PackageProduct(
    val productId: String = "",
    val expire: Int = 0,
    val _price: Double = 0.0,
    val desc: String? = "",
    val freeTrial: Int = 0,
    val type: Int = 0,
    val freeTrialPeriod: Int = 3,
    val _introPrice: Double = 0.0,//新人首次付费价格
    val introPeriod: Int = 0,//新人首次付费时长
    var GPPrice: String = "",
    var skuDetail: ProductDetails? = null,
    val priceCode: String? = ""
    ) {
    /**
     * Uses the promotional formatted price when the helper finds one, else falls back to price,
     * which may itself be an empty string.
     */
    val introPrice: String
        get() {
            return getProductPromoPrice(skuDetail)?.formattedPrice ?: price
        }
    /**
     * Recomputed from skuDetail on every read; it is empty rather than null when no normal phase
     * is found.
     */
    val price: String
        get() {
            return getProductNormalPricePhase(skuDetail)?.formattedPrice ?: ""
        }


}

/**
 * The checks below and getPlanPeriod compare type with the same literal numbers, not with these
 * names.
 */
const val TYPE_YEAR       = 1
const val TYPE_QUARTER    = 2
const val TYPE_MONTH      = 3
const val TYPE_WEEK       = 4
const val TYPE_HALF_YEAR  = 5

fun PackageProduct.isHalfYearProduct(): Boolean {
    return type == 5
}

fun PackageProduct.isWeekProduct(): Boolean {
    return type == 4
}

fun PackageProduct.isMonthProduct(): Boolean {
    return type == 3
}

fun PackageProduct.isQuarterProduct(): Boolean {
    return type == 2
}

fun PackageProduct.isYearProduct(): Boolean {
    return type == 1
}

/**
 * The checks are mutually exclusive, so their order does not matter; any other type, including the
 * default 0, gives an empty string.
 */
fun PackageProduct.getBilledPeriod(): String {
    when {
        this.isWeekProduct() -> {
            return getStringSafely(R.string.subscribe_week_period)
        }
        this.isMonthProduct() -> {
            return getStringSafely(R.string.subscribe_month_period)
        }
        this.isQuarterProduct() -> {
            return getStringSafely(R.string.subscribe_quarter_period)
        }
        this.isYearProduct() -> {
            return getStringSafely(R.string.subscribe_year_period)
        }
        this.isHalfYearProduct() -> {
            return getStringSafely(R.string.subscribe_half_year_period)
        }
    }
    return ""
}

/**
 * Same mapping as getBilledPeriod, using the _normal resources.
 */
fun PackageProduct.getBilledPeriodNormal(): String {
    when {
        this.isWeekProduct() -> {
            return getStringSafely(R.string.subscribe_week_period_normal)
        }
        this.isMonthProduct() -> {
            return getStringSafely(R.string.subscribe_month_period_normal)
        }
        this.isQuarterProduct() -> {
            return getStringSafely(R.string.subscribe_quarter_period_normal)
        }
        this.isHalfYearProduct() -> {
            return getStringSafely(R.string.subscribe_half_year_period_normal)
        }
        this.isYearProduct() -> {
            return getStringSafely(R.string.subscribe_year_period_normal)
        }
    }
    return ""
}


fun PackageProduct.getBilledPeriodUpper(): String {
    when {
        this.isWeekProduct() -> {
            return getStringSafely(R.string.subscribe_week_period_upper)
        }
        this.isMonthProduct() -> {
            return getStringSafely(R.string.subscribe_month_period_upper)
        }
        this.isQuarterProduct() -> {
            return getStringSafely(R.string.subscribe_quarter_period_upper)
        }
        this.isHalfYearProduct() -> {
            return getStringSafely(R.string.subscribe_half_year_period_upper)
        }
        this.isYearProduct() -> {
            return getStringSafely(R.string.subscribe_year_period_upper)
        }
    }
    return ""
}

fun PackageProduct.getPricePeriod(): String {
    when {
        this.isWeekProduct() -> {
            return getStringSafely(R.string.per_week)
        }
        this.isMonthProduct() -> {
            return getStringSafely(R.string.per_month)
        }
        this.isQuarterProduct() -> {
            return getStringSafely(R.string.per_quater)
        }
        this.isYearProduct() -> {
            return getStringSafely(R.string.per_year)
        }
        this.isHalfYearProduct() -> {
            return getStringSafely(R.string.half_year)
        }
    }
    return ""
}

/**
 * Supplies the text after the slash in getPricePeriodFullDesc2; an unknown type leaves that text
 * ending in a bare slash.
 */
fun PackageProduct.getPricePeriod2(): String {
    when {
        this.isWeekProduct() -> {
            return getStringSafely(R.string.per_week_for_display_three)
        }
        this.isMonthProduct() -> {
            return getStringSafely(R.string.per_month_for_display_three)
        }
        this.isQuarterProduct() -> {
            return getStringSafely(R.string.per_quarter_for_display_three)
        }
        this.isHalfYearProduct() -> {
            return getStringSafely(R.string.per_half_year_for_display_three)
        }
        this.isYearProduct() -> {
            return getStringSafely(R.string.per_year_for_display_three)
        }
    }
    return ""
}

/**
 * Prefers GPPrice when it is non-empty, else price; week products read per week, and every other
 * type reads per getMonthCount months. Example: a quarter product with GPPrice "$9.99" and
 * freeTrialPeriod 3 passes "3" and "$9.99/3 " plus the months label as the format arguments.
 */
fun PackageProduct.getPricePeriodFullDesc(): String {
    if (this.GPPrice.isNotEmpty()) {
        if (this.isWeekProduct()) {
            return String.format(getStringSafely(R.string.number_freetrial_price_desc_full_risk), this.freeTrialPeriod.toString(), this.GPPrice + "/" + getStringSafely(R.string.per_week))
        } else {
            return String.format(getStringSafely(R.string.number_freetrial_price_desc_full_risk), this.freeTrialPeriod.toString(), this.GPPrice + "/" +this.getMonthCount() + " " + getStringSafely(R.string.months))
        }
    } else {
        if (this.isWeekProduct()) {
            return String.format(getStringSafely(R.string.number_freetrial_price_desc_full_risk), this.freeTrialPeriod.toString(), this.price + "/" + getStringSafely(R.string.per_week))
        } else {
            return String.format(getStringSafely(R.string.number_freetrial_price_desc_full_risk), this.freeTrialPeriod.toString(), this.price + "/" + this.getMonthCount() + " " + getStringSafely(R.string.months))
        }
    }
}

fun PackageProduct.getPricePeriodFullDesc2(): String {
    // Without a free trial the result is only the price, a slash and the getPricePeriod2 label.
    if (!this.isFreeTrialProduct()) {
        return this.price + "/" + getPricePeriod2()
    }
    // With a trial, the same text is wrapped in the trial format string, with freeTrialPeriod as
    // the first argument.
    return String.format(
        getStringSafely(R.string.package_purchase_display_three_free_trial_price),
        this.freeTrialPeriod.toString(),
        this.price + "/" + getPricePeriod2()
    )
}

/**
 * Trial status comes from skuDetail, not from the freeTrial field; the extension is called on a
 * possibly null receiver.
 */
fun PackageProduct.isFreeTrialProduct(): Boolean {
    return this.skuDetail.isFTProduct()
}

/**
 * Week products and unknown types both fall back to 1.
 */
fun PackageProduct.getMonthCount(): Int {
    when {
        this.isMonthProduct() -> {
            return 1
        }
        this.isQuarterProduct() -> {
            return 3
        }
        this.isYearProduct() -> {
            return 12
        }
        this.isHalfYearProduct() -> {
            return 6
        }
    }
    return 1
}

/**
 * True only for an exact match on one fixed product id.
 */
fun PackageProduct.isMonthAnchorProduct(): Boolean {
    return this.productId == "numgp_plan_1499_1"
}

/**
 * Matches raw numbers directly; values outside 1 to 5 give an empty string.
 */
fun PackageProduct.getPlanPeriod(): String {
    return when (this.type) {
        1 -> getStringSafely(R.string.yearly_plan)
        2 -> getStringSafely(R.string.quarterly_plan)
        3 -> getStringSafely(R.string.monthly_plan)
        4 -> getStringSafely(R.string.weekly_plan)
        5 -> getStringSafely(R.string.halfyearly_plan)
        else -> ""
    }
}
