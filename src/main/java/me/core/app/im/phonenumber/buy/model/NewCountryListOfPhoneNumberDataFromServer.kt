/*
 * Gson maps the server's list of countries into three groups: best-selling, other and recommended.
 * Every entry pairs a country code string with an integer flag. Recommended entries also carry an
 * integer purchase marker.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

data class NewCountryListOfPhoneNumberDataFromServer(
    @SerializedName("bestSell")
    val bestSell: List<BestSell> = listOf(),
    @SerializedName("other")
    val other: List<Other> = listOf(),
    @SerializedName("recommend")
    val recommend: List<Recommend> = listOf()
) {
    /**
     * The three entry types declare the same cc and flag fields as separate classes, so each list
     * keeps its own element type.
     */
    data class BestSell(
        @SerializedName("cc")
        val cc: String = "",
        @SerializedName("flag")
        val flag: Int = 0
    )

    data class Other(
        @SerializedName("cc")
        val cc: String = "",
        @SerializedName("flag")
        val flag: Int = 0
    )

    data class Recommend(
        @SerializedName("cc")
        val cc: String = "",
        @SerializedName("flag")
        val flag: Int = 0,
        @SerializedName("hasPurchased")
        val hasPurchased: Int = 0
    )
}
