/*
 * Holds the JSON reply to a private-number order, which Gson fills through the serialized names,
 * and copies it field by field into a new DTOrderPrivateNumberResponse for code that works with
 * that type. Every property has a default, so a key missing from the JSON leaves an empty string
 * or zero.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse

data class OrderPrivateNumberResponse(
    @SerializedName("phoneNumber")
    val phoneNumber: String = "",
    @SerializedName("payType")
    val payType: Int = 0,
    @SerializedName("gainTime")
    val gainTime: Double = 0.0,
    @SerializedName("payTime")
    val payTime: Double = 0.0,
    @SerializedName("expireTime")
    val expireTime: Double = 0.0,
    @SerializedName("payYears")
    val payYears: Int = 0,
    @SerializedName("provision")
    val provision: Int = 0,
    @SerializedName("payFlag")
    val payFlag: Int = 0,
    @SerializedName("Result")
    val Result: Int = 0,
    @SerializedName("ErrCode")
    val ErrCode: Int = 0,
    @SerializedName("Reason")
    val Reason: String = "",
) : Serializable {

    /**
     * Builds a fresh object on each call, so later changes to the result do not touch this
     * response.
     */
    fun convertToDTOrderPrivateNumberResponse(): DTOrderPrivateNumberResponse {
        return DTOrderPrivateNumberResponse().also {
            it.phoneNumber = phoneNumber
            it.payType = payType
            it.gainTime = gainTime
            it.payTime = payTime
            it.expireTime = expireTime
            it.payYears = payYears
            it.provision = provision
            it.payFlag = payFlag
            // Result, ErrCode and Reason go through setters rather than properties, and ErrCode is
            // passed to setErrorCode under a different name.
            it.setResult(Result)
            it.setErrorCode(ErrCode)
            it.setReason(Reason)
        }
    }
}
