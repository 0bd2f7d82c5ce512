/*
 * Holds one sampled description of the network together with its capture time in milliseconds. It
 * offers two comparisons over the five identifying fields; strength, networkInfo and time never
 * take part in either.
 */
package me.syvovik.im.core.connect

import android.net.NetworkInfo

class NetworkSnapshot(
        var type: Int,  // for ConnectivityManager.TYPE_*
        var typeName: String?,  // mobile, wifi, ...
        var subType: Int,
        var extraInfo: String?, // apn name, wifi name
        var connectState: Boolean,
        var strength: Int,
        var networkInfo: NetworkInfo?
) {

    val time = System.currentTimeMillis()

    /**
     * Returns true when other is null or any identifying field differs. Unlike isSameAs, it treats
     * null and an empty string as different. So a typeName of null against "" gives true here,
     * while isSameAs also returns true for the same pair.
     */
    fun isChanged(other: NetworkSnapshot?): Boolean {
        return (other == null
                || other.type != type
                || other.typeName != typeName
                || other.subType != subType
                || other.extraInfo != extraInfo
                || other.connectState != connectState
                )
    }

    /**
     * null and empty strings are treated as equal
     */
    fun isSameAs(other: NetworkSnapshot): Boolean {
        return other.type == type
                && (other.typeName ?: "") == (typeName ?: "")
                && other.subType == subType
                && (other.extraInfo ?: "") == (extraInfo ?: "")
                && other.connectState == connectState
    }

    fun isConnected(): Boolean {
        return connectState
    }

    override fun toString(): String {
        return "NetworkSnapshot(type=$type, typeName=$typeName, subType=$subType, extraInto=$extraInfo, connectState=$connectState, strength=$strength, time=$time, oriNetworkInfo=$networkInfo)"
    }

}
