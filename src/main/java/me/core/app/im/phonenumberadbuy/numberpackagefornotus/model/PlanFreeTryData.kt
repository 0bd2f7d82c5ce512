/*
 * Gson-mapped server payload holding a free-try count that defaults to zero.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.model

import com.google.gson.annotations.SerializedName

data class PlanFreeTryData(
    @SerializedName("freeTry")
    val freeTry: Int = 0
)
