/*
 * Turns ISO 8601 subscription period codes such as "P1M" into localized labels through
 * getStringSafely. The introductory description fills the price_introductory format with a price
 * and a unit. The other three helpers map the fixed codes P1W, P1M, P3M, P6M and P1Y to a count
 * label, a plan name or a "price/unit" text.
 */
package me.core.app.im.phonenumberadbuy.util

import app.phonenumber.util.getStringSafely

import me.elrania.app.im.core.R

/**
 * Handles only three-character codes of the form P, one digit and a unit, so "P2W" splits into "2"
 * and "W". A longer code such as "P12M" returns "".
 */
fun getIntroductoryPeriodDesc(priceStr: String, introductoryPeriod: String): String {
    if (introductoryPeriod.isEmpty()) {
        return ""
    }
    if (introductoryPeriod.length != 3) {
        return ""
    }
    val timeNumber = introductoryPeriod[1].toString()
    val timeUnit = introductoryPeriod[2].toString()

    // A count of 1 uses the bare unit text, and any other count puts the number before it. For
    // example, ("$0.99", "P3D") fills price_introductory with "$0.99" and "3 " followed by the
    // per_day string.
    return if (timeNumber == "1") {
        when (timeUnit) {
            "W" -> String.format(getStringSafely(R.string.price_introductory), priceStr, getStringSafely(R.string.per_week))
            "M" -> String.format(getStringSafely(R.string.price_introductory), priceStr, getStringSafely(R.string.per_month))
            "Y" -> String.format(getStringSafely(R.string.price_introductory), priceStr, getStringSafely(R.string.per_year))
            "D" -> String.format(getStringSafely(R.string.price_introductory), priceStr, getStringSafely(R.string.per_day))
            else -> ""
        }
    } else {
        when (timeUnit) {
              "W" -> String.format(getStringSafely(R.string.price_introductory), priceStr, "$timeNumber ${getStringSafely(R.string.per_week)}")
            "M" -> String.format(getStringSafely(R.string.price_introductory), priceStr, "$timeNumber ${getStringSafely(R.string.per_month)}")
            "Y" -> String.format(getStringSafely(R.string.price_introductory), priceStr, "$timeNumber ${getStringSafely(R.string.per_year)}")
            "D" -> String.format(getStringSafely(R.string.price_introductory), priceStr, "$timeNumber ${getStringSafely(R.string.per_day)}")
            else -> ""
        }
    }
}

/**
 * An unknown code falls back to the one-month label, and P1Y is shown as 12 months.
 */
fun getSubscriptionPeriodDesc(subscriptionPeriod: String): String {
    return when (subscriptionPeriod) {
        "P1W" -> String.format(getStringSafely(R.string.lock_number_style_week), "1")
        "P1M" -> String.format(getStringSafely(R.string.lock_number_style_months), "1")
        "P3M" -> String.format(getStringSafely(R.string.lock_number_style_months), "3")
        "P6M" -> String.format(getStringSafely(R.string.lock_number_style_months), "6")
        "P1Y" -> String.format(getStringSafely(R.string.lock_number_style_months), "12")
        else -> String.format(getStringSafely(R.string.lock_number_style_months), "1")
    }
}
/**
 * An unknown code gives an empty plan name.
 */
fun getSubscriptionPlanPeriod(subscriptionPeriod: String): String {
    return when (subscriptionPeriod) {
        "P1M" -> getStringSafely(R.string.monthly_unlimited)
        "P1W" -> getStringSafely(R.string.weekly_unlimited)
        "P3M" -> getStringSafely(R.string.quarterly_unlimited)
        "P6M" -> getStringSafely(R.string.half_yearly_unlimited)
        "P1Y" -> getStringSafely(R.string.yearly_unlimited)
        else -> ""
    }
}
/**
 * An unknown code returns the price alone, with no unit suffix.
 */
fun getSubscriptionPricePeriod(priceStr: String, subscriptionPeriod: String): String {
    return when (subscriptionPeriod) {
        "P1M" -> priceStr  + "/" + getStringSafely(R.string.per_month)
        "P1W" -> priceStr  + "/" + getStringSafely(R.string.per_week)
        "P3M" -> priceStr  + "/" + getStringSafely(R.string.per_quater)
        "P6M" -> priceStr  + "/" + getStringSafely(R.string.half_year)
        "P1Y" -> priceStr  + "/" + getStringSafely(R.string.per_year)
        else -> priceStr
    }
}
