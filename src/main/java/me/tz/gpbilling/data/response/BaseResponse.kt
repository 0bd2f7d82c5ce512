package me.tz.gpbilling.data.response

import com.google.gson.annotations.SerializedName

/** The pay server's reply envelope ({success, code, msg, data}), filled by Gson. */
data class BaseResponse<T>(
    val success: Boolean = false,
    @SerializedName("code") val errCode: Int? = null,
    @SerializedName("msg") val reason: String? = null,
    val data: T? = null
)

fun BaseResponse<*>.isSuccess() = success
