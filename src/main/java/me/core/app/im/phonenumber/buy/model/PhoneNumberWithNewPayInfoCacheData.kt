/*
 * Caches new-pay settings for one phone number in Gson form; the property newPaySwitchStatus is
 * stored under the key isNewStrategy, so renaming that key would stop cached data from reading
 * back.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

data class PhoneNumberWithNewPayInfoCacheData(
    @SerializedName("phoneNumber")
    val phoneNumber: String = "",
    @SerializedName("isNewStrategy")
    val newPaySwitchStatus: Int = 0,
    @SerializedName("validPeriodDays")
    val validPeriodDays: Int = 0,
    @SerializedName("isNewFreeNumber")
    val isNewFreeNumber: Int = 0,
    @SerializedName("planId")
    val planId: String = "",
) {
}
