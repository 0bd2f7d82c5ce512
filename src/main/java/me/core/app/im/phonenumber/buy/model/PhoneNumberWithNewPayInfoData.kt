/*
 * Holds the number-selection response as two Gson-mapped lists of phone numbers. Each entry
 * carries a new-purchase-mode flag, the number, its validity days, a new-free-number flag and a
 * plan id. Both lists default to empty, and every field defaults to zero or an empty string.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

/**
 * 选号界面带新购买模式的号码列表
 */
data class PhoneNumberWithNewPayInfoData(
    @SerializedName("numberExList")
    val numberExList: List<NumberEx> = emptyList(),
    @SerializedName("numberList")
    val numberList: List<Number> = emptyList()
) {
    /**
     * The JSON key isNewStrategy is read into newPaySwitchStatus, and both flags are Int rather
     * than Boolean, so callers compare them against numbers.
     */
    data class Number(
        @SerializedName("isNewStrategy")
        val newPaySwitchStatus: Int = 0, // 是否新购买模式开关
        @SerializedName("phoneNumber")
        val phoneNumber: String = "",
        @SerializedName("validPeriodDays")
        val validPeriodDays: Int = 0,
        @SerializedName("isNewFreeNumber")
        val isNewFreeNumber: Int = 0,
        @SerializedName("planId")
        val planId: String = "",
    )

    /**
     * Has the same fields and JSON keys as Number but is a separate type, so entries from the two
     * lists cannot be mixed up in code.
     */
    data class NumberEx(
        @SerializedName("isNewStrategy")
        val newPaySwitchStatus: Int = 0, // 是否新购买模式开关
        @SerializedName("phoneNumber")
        val phoneNumber: String = "",
        @SerializedName("validPeriodDays")
        val validPeriodDays: Int = 0,
        @SerializedName("isNewFreeNumber")
        val isNewFreeNumber: Int = 0,
        @SerializedName("planId")
        val planId: String = "",
    )
}
