/*
 * Answers one-off questions about the device's current connectivity by querying Android system
 * services on each call, keeping no state between calls. Every method catches Throwable, logs
 * through TZLog and falls back to a fixed default, so callers get a value instead of an exception.
 * getNetworkStatus classifies the link. getNetworkType2 and is2GNetwork call it first and read the
 * telephony network type only when it reports a mobile (WWAN) link.
 */
package me.syvovik.im.core.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import me.syvovik.app.im.log.TZLog

object NetworkMonitor2 {
/**
 * This is the prefix for log tags. Each method declares a local tag built from it, and inside that
 * initializer "$tag" still refers to this field.
 */
val tag = "ConnectModule.NetworkMonitorImpl"

/**
 * Returns NotReachable when there is no active network, when that network is not connected, or
 * when the lookup throws. A null context takes the throwing path, because the cast to
 * ConnectivityManager fails. Otherwise the connection type is mapped to WiFi, WWAN or
 * ReachableOtherWay.
 */
fun getNetworkStatus(context: Context?): NetworkStatus {
    var rtn = NetworkStatus.NotReachable

    val tag = "$tag.getNetworkStatus"
    var msg: String? = null
    try {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ani: NetworkInfo? = cm.activeNetworkInfo
        if (ani != null) {
            msg = "activeNetworkInfo : $ani"
            if (ani.isConnected) {
                rtn = when (ani.type) {
                    ConnectivityManager.TYPE_WIFI -> NetworkStatus.ReachableViaWifi
                    ConnectivityManager.TYPE_MOBILE -> NetworkStatus.ReachableViaWWAN
                    else -> NetworkStatus.ReachableOtherWay
                }
            }
        } else {
            msg = "ani is null"
        }
    } catch (e: Throwable) {
        msg = e.message
    }
    TZLog.i(tag, "return $rtn ; msg=$msg")

    return rtn
}

/**
 * Returns the dBm of the first entry in allCellInfo. It returns -1 when that entry is not one of
 * the four listed subtypes, when the list is null, or when anything throws. An empty list makes
 * get(0) throw, which also gives -1.
 */
fun getPhoneSignalStrength(context: Context?): Int {
    var rtn = -1

    val tag = "$tag.getPhoneSignalStrength"
    try {
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val ci = tm.allCellInfo?.get(0)
        rtn = when (ci) {
            is CellInfoGsm -> ci.cellSignalStrength.dbm
            is CellInfoCdma -> ci.cellSignalStrength.dbm
            is CellInfoWcdma -> ci.cellSignalStrength.dbm
            is CellInfoLte -> ci.cellSignalStrength.dbm
            else -> -1
        }
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }
    TZLog.i(tag, "return $rtn")

    return rtn
}

/**
 * Returns the raw RSSI of the current WiFi connection, or 0 if the lookup throws, which includes a
 * null context.
 */
fun getWifiSignalStrengths(context: Context?): Int {
    var rtn = 0

    val tag = "$tag.getWifiSignalStrengths"
    try {
        val rwm = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        rtn = rwm.connectionInfo.rssi
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }
    TZLog.i(tag, "return $rtn")

    return rtn
}

/**
 * Buckets the RSSI into 5 levels, 0 to 4. A failure also returns 0, so it cannot be told apart
 * from the weakest level.
 */
fun getWifiSignalLevel(context: Context?): Int {
    var rtn = 0

    val tag = "$tag.getWifiSignalLevel"
    try {
        val rwm = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        rtn = rwm.connectionInfo.let {
            WifiManager.calculateSignalLevel(it.rssi, 5)
        }
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }

    return rtn
}

/**
 * Returns the SSID exactly as WifiInfo reports it, quotes included, or "unknown" if the lookup
 * throws.
 */
fun getWifiSsid(context: Context?): String {
    var rtn = "unknown"

    val tag = "$tag.getWifiSsid"
    try {
        val rwm = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        rtn = rwm.connectionInfo.ssid
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }
    TZLog.i(tag, "rtn=$rtn")

    return rtn
}

fun getSignalLevel(signalStrength: SignalStrength?): Int {
    var rtn = 0

    val tag = "$tag.getSignalLevel"
    try {
        if (signalStrength != null) {
            rtn = signalStrength.level
        }
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }
    TZLog.i(tag, "return $rtn")

    return rtn
}

/**
 * Encodes the link as an integer. NotReachable gives 0, WiFi gives 16, and a mobile link gives 34,
 * 35, 33, 37 or 38 according to the telephony type. 41 is kept for unmapped mobile types, for
 * ReachableOtherWay and for exceptions. For example, NETWORK_TYPE_HSPA yields 37 and
 * NETWORK_TYPE_1xRTT yields 41.
 */
fun getNetworkType2(context: Context?): Int {
    var rtn = 41

    val tag = "$tag.getNetworkType"
    try {
        when (getNetworkStatus(context)) {
            NetworkStatus.NotReachable -> {
                rtn = 0
            }
            NetworkStatus.ReachableViaWWAN -> {
                val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkType = tm.networkType
                rtn = when (networkType) {
                    TelephonyManager.NETWORK_TYPE_EDGE -> 34
                    TelephonyManager.NETWORK_TYPE_GPRS -> 35
                    TelephonyManager.NETWORK_TYPE_CDMA -> 33
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA
                    -> 37
                    TelephonyManager.NETWORK_TYPE_LTE -> 38
                    else -> 41
                }
            }
            NetworkStatus.ReachableViaWifi -> {
                rtn = 16
            }
            else -> {
            }
        }
    } catch (e: Throwable) {
        TZLog.i(tag, e.message)
    }
    TZLog.i(tag, "return $rtn")

    return rtn
}

/**
 * Returns true only when the link is WWAN and the telephony type is one of the five listed. WiFi,
 * no network or an exception all leave it false.
 */
fun is2GNetwork(context: Context?): Boolean {
    var rtn = false

    val tag = "$tag.is2GNetwork"
    if (getNetworkStatus(context) == NetworkStatus.ReachableViaWWAN) {
        try {
            val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkTupe = tm.networkType
            TZLog.i(tag, "networkType=$networkTupe")
            when (networkTupe) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> {
                    rtn = true
                }
                else -> {
                    rtn = false
                }
            }
        } catch (e: Throwable) {
            TZLog.i(tag, "return ${e.message}")
        }
    }
    TZLog.i(tag, "return $rtn")

    return rtn
}
}
