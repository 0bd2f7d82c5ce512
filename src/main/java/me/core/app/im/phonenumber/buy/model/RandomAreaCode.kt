/*
 * Gson model for one area code string, empty when the field is absent.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

data class RandomAreaCode(
    @SerializedName("areaCode")
    val areaCode: String = ""
)
