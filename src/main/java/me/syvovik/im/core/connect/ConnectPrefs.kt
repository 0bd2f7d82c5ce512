/*
 * Wraps MMKV key-value storage for connection settings: user id, connected edge id, the IP-derived
 * country code and a tester-chosen server address, each under a ConnectModule_ key. Missing
 * numbers read as 0 and a missing address as "".
 */
package me.syvovik.im.core.connect

import me.dt.libbase.mmkv.MMKVManager

object ConnectPrefs{

    fun getUserId() = MMKVManager.getInstance().getLong("ConnectModule_userId", 0)

    fun setIpToIsoCountryCode(codeStr: String) {
        MMKVManager.getInstance().put("ConnectModule_ipToIsoCountryCode", codeStr)
    }

    fun setUserId(new_uid: Long) {
        MMKVManager.getInstance().put("ConnectModule_userId", new_uid)
    }

    fun getConnectedServerEdgeId() = MMKVManager.getInstance().getInt("ConnectModule_connectedServerEdgeId", 0)

    private const val KEY_LAST_SELECTED_SERVER_ADDR = "ConnectModule_lastSelectedServerAddr"
    fun getLastSelectedServerAddr() : String {
        return MMKVManager.getInstance().getString(KEY_LAST_SELECTED_SERVER_ADDR, "")!!
    }



    /**
     * A non-empty value makes Connector.startConnect connect to this address on port 443, ignoring
     * its caller's address; storing "" turns that off.
     */
    fun setLastSelectedServerAddr(addr: String) {

        MMKVManager.getInstance().put(KEY_LAST_SELECTED_SERVER_ADDR, addr)
    }
}
