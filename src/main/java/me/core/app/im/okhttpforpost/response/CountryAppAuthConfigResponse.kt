/*
 * Per-country auth configuration read with Gson; success is decided by result alone.
 */
package me.core.app.im.okhttpforpost.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * result is filled from either the "Result" or the "result" key.
 */
@Keep
data class CountryAppAuthConfigResponse(
    /**
     * 接口返回的错误码
     */
    @SerializedName(value = "Result", alternate = ["result"])
    val result: Int = 0,

    /**
     * 欺诈风险控制
     */
    val fraudFlag: Int = 0,

    /**
     * 验证流程支持的验证方式
     */
    val authMethods: List<Int>? = null,

    /**
     * 呼出前行为
     */
    val callPreActions: List<Int>? = null,

     ) {

/**
 * Only result 1 means success, so the default 0 counts as failure.
 */
val isSuccess: Boolean
    get() = result == 1
}
