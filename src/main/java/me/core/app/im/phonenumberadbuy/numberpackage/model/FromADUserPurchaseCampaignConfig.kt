/*
 * Holds Gson-mapped lists of ad campaign IDs and products; each list defaults to empty when built
 * without that argument.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.model

import com.google.gson.annotations.SerializedName

data class FromADUserPurchaseCampaignConfig(
    @SerializedName("campaignIds")
    val campaignIds: List<String> = emptyList(), // Ad Campaign IDs: string[]
    @SerializedName("products")
    val products: List<String> = emptyList(), // products: string[]
)
