/*
 * Generic Gson envelope for server replies: result maps from "Result" or "result", errCode and
 * reason from capitalised keys, and data holds the typed payload.
 */
package me.core.app.im.okhttpforpost.response

import com.google.gson.annotations.SerializedName

//Corresponding server status CODE
data class OkHttpBaseResponse<T>(
    @SerializedName(value = "Result", alternate = ["result"])
    var result: Int = 0,
    @SerializedName("ErrCode")
    val errCode: Int = 0,
    @SerializedName("Reason")
    val reason: String = "",
    val data: T? = null
) {
    companion object {
        const val REQUEST_SUCCESS = 1//request success
    }
}
