/*
 * Gson-mapped country list for the number purchase page in three groups, each entry a country code
 * string and an integer flag; missing fields default to empty lists, empty strings and zero.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

/**
 * Country list returned by the server for the phone number purchase page.
 */
data class CountryListOfPhoneNumberDataFromServer(
    @SerializedName("bestSell") val bestSell: List<BestSell> = listOf(),
    @SerializedName("other") val other: List<Other> = listOf(),
    @SerializedName("recommend") val recommend: List<Recommend> = listOf()
) {
    data class BestSell(
        @SerializedName("cc") val cc: String = "",
        @SerializedName("flag") val flag: Int = 0
    )

    /**
     * The model turns hasPurchased into true only when it equals 1.
     */
    data class Recommend(
        @SerializedName("cc") val cc: String = "",
        @SerializedName("flag") val flag: Int = 0,
        @SerializedName("hasPurchased") val hasPurchased: Int = 0
    )

    data class Other(
        @SerializedName("cc") val cc: String = "",
        @SerializedName("flag") val flag: Int = 0
    )
}
