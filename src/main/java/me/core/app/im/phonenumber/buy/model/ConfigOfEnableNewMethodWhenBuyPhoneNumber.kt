/*
 * Gson model for a per-country boolean switch keyed by isoCC, with a separate top-level default
 * flag. Because every property has a default value, Kotlin generates a no-arg constructor, so JSON
 * fields that are missing keep those defaults.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

data class ConfigOfEnableNewMethodWhenBuyPhoneNumber(
    @field:SerializedName("configs")
    val configs: List<Config> = emptyList(),
    @field:SerializedName("default")
    val default: Boolean = false
) {
    data class Config(
        @field:SerializedName("enableNewMethodWhenBuyPhoneNumber")
        val enableNewMethodWhenBuyPhoneNumber: Boolean = false,
        @field:SerializedName("isoCC")
        val isoCC: String = ""
    )
}
