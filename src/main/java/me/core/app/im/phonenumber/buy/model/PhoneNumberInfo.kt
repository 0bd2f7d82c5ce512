/*
 * Describes one phone number with its area, country, provider and package data for Gson
 * serialization, and builds it from either of two source types through the from overloads. The
 * first overload copies the ISO country code and type straight from its source. The second derives
 * the ISO code from the phone number through DtUtil and leaves type at its default of 0.
 */
package me.core.app.im.phonenumber.buy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import me.core.app.im.util.DtUtil
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine

data class PhoneNumberInfo(
    @SerializedName("areaCode")
    var areaCode: String = "",
    @SerializedName("countryCode")
    var countryCode: Int = 0,
    @SerializedName("isoCountryCode")
    var isoCountryCode: String = "",
    @SerializedName("packageServiceId")
    var packageServiceId: String = "",
    @SerializedName("phoneNumber")
    var phoneNumber: String = "",
    @SerializedName("providerId")
    var providerId: Int = 0,
    @SerializedName("type")
    var type: Int = 0,
) : Serializable {
    companion object {
        @JvmStatic
        fun from(privatePhoneInfoCanApply: PrivatePhoneInfoCanApply): PhoneNumberInfo {
            return PhoneNumberInfo().also {
                // The string template stores areaCode as text whatever type the source field has,
                // so 212 becomes "212".
                it.areaCode = "${privatePhoneInfoCanApply.areaCode}"
                it.countryCode = privatePhoneInfoCanApply.countryCode
                it.isoCountryCode = privatePhoneInfoCanApply.isoCountryCode
                it.packageServiceId = privatePhoneInfoCanApply.packageServiceId
                it.phoneNumber = privatePhoneInfoCanApply.phoneNumber
                it.providerId = privatePhoneInfoCanApply.providerId
                // The source's phoneType maps to type, and only this overload sets type.
                it.type = privatePhoneInfoCanApply.phoneType
            }
        }

        @JvmStatic
        fun from(privatePhoneItemOfMine: PrivatePhoneItemOfMine): PhoneNumberInfo {
            return PhoneNumberInfo().also {
                it.areaCode = "${privatePhoneItemOfMine.areaCode}"
                it.countryCode = privatePhoneItemOfMine.countryCode
                // The ISO country code comes from the phone number itself, not from a field of the
                // source.
                it.isoCountryCode =
                    DtUtil.getIsoCountryCodeByPhoneNumber(privatePhoneItemOfMine.phoneNumber)
                it.packageServiceId = privatePhoneItemOfMine.packageServiceId
                it.phoneNumber = privatePhoneItemOfMine.phoneNumber
                it.providerId = privatePhoneItemOfMine.providerId
            }
        }
    }
}
