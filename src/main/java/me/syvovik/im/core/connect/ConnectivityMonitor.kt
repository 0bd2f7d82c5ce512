/*
 * Tracks the device's network connection and its Wi-Fi and mobile signal levels as bounded lists
 * of snapshots, and notifies registered listeners when something changes. Callers push events in:
 * connectivity broadcasts go to handleConnectivityChange, Wi-Fi broadcasts go to handleWifiChange,
 * and telephony signal strengths go to handleSignalStrengthsChange. Each handler builds a
 * snapshot, appends it to its history after trimming, and compares it with the entry before it.
 * The Wi-Fi and phone paths both continue into handleSignalLevelChange, which keeps its own
 * per-kind record of level changes and calls the SignalLevelListeners. The getters read only the
 * newest history entry and fall back to 0 or a "no record" text.
 */
package me.syvovik.im.core.connect

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BaseBundle
import android.telephony.SignalStrength
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI

internal class ConnectivityMonitor {
    private val tag = NetworkMonitor2.tag.toString()
    /**
     * Connection snapshots, one per handleConnectivityChange call. The last two entries drive
     * change detection and isRecentReconnect.
     */
    private val networkSnapshotHistory: MutableList<NetworkSnapshot> = ArrayList()

    /**
     * Every Wi-Fi snapshot taken by handleWifiChange, trimmed above 50 entries. The newest entry
     * backs the Wi-Fi getters.
     */
    private val wifiHistory: MutableList<WifiSnapshot> = ArrayList()

    /**
     * Holds one Wi-Fi snapshot per distinct signal level seen in a row. A repeat of the same level
     * replaces the last entry instead of appending.
     */
    private val wifiSignalLevelChangeRecords: MutableList<WifiSnapshot> = ArrayList()

    /**
     * Every phone signal snapshot from handleSignalStrengthsChange, trimmed above 50 entries. The
     * newest entry backs the phone getters.
     */
    private val phoneSignalLevelHistory: MutableList<PhoneSignalSnapshot> = ArrayList()

    /**
     * Holds one phone snapshot per distinct signal level seen in a row, kept in the same way as
     * the Wi-Fi change records.
     */
    private val phoneSignalLevelChangeRecords: MutableList<PhoneSignalSnapshot> = ArrayList()

    /**
     * Guarded by synchronizing on the list itself, both when adding a listener and when notifying.
     * The history lists above are used without a lock.
     */
    private val signalLevelListeners: MutableList<SignalLevelListener> = ArrayList()

    /**
     * Guarded by synchronizing on the list itself. Listeners are called only when
     * NetworkSnapshot.isChanged reports a difference.
     */
    private val connectivityListeners: MutableList<NetworkChangeListener> = ArrayList();

    /**
     * Records an initial connection snapshot at construction, with no intent, so the first
     * broadcast has a previous entry to compare against. This runs only if the JNI client already
     * holds an application context.
     */
    init {
        TZLog.i(tag, "init historySize=${networkSnapshotHistory.size}")
        if (TpClientForJNI.INSTANCE.applicationContext != null) {
            handleConnectivityChange(TpClientForJNI.INSTANCE.applicationContext, null, "init {}")
        }
    }

    /**
     * Returns the level of the newest phone snapshot. It returns 0 when no phone signal has been
     * recorded yet or when reading it throws, so 0 does not distinguish "no data" from a real
     * level of 0.
     */
    fun getLastPhoneSignalLevel(): Int {
        val tag = "${NetworkMonitor2.tag}.getLastPhoneSignalLevel";
        val ret = try {
            var last: PhoneSignalSnapshot? = null
            if (phoneSignalLevelHistory.size > 0) {
                last = phoneSignalLevelHistory[phoneSignalLevelHistory.size - 1]
            }
            if (last != null) {
                last.getSignalLevel()
            } else {
                0
            }
        } catch (t: Throwable) {
            TZLog.i(tag, t.toString())
            0
        }
        TZLog.i(tag, "return $ret");
        return ret
    }

    /**
     * Gives the newest phone snapshot's own description, or "mobile - no record" when the history
     * is empty or an error occurs.
     */
    fun getLastPhoneSignalStrengthDescription(): String {
        val tag = "${NetworkMonitor2.tag}.getLastPhoneSignalStrengthDescription";
        val ret = try {
            var last: PhoneSignalSnapshot? = null
            if (phoneSignalLevelHistory.size > 0) {
                last = phoneSignalLevelHistory[phoneSignalLevelHistory.size - 1]
            }

            if (last != null) {
                last.describe()
            } else {
                "mobile - no record"
            }
        } catch (t: Throwable) {
            TZLog.i(tag, t.toString())
            "mobile - no record"
        }

        TZLog.i(tag, "return $ret");
        return ret
    }

    /**
     * Returns the newest Wi-Fi snapshot's level, or 0 when nothing is recorded or the read throws.
     */
    fun getLastWifiSignalLevel() : Int {
        val tag = "${NetworkMonitor2.tag}.getLastWifiSignalLevel";
        val ret = try {
            var last:WifiSnapshot? = null
            if (wifiHistory.size > 0) {
                last = wifiHistory[wifiHistory.size - 1]
            }
            last?.getSignalLevel() ?: 0
        } catch (t: Throwable) {
            TZLog.i(tag, t.message.toString())
            0
        }
        TZLog.i(tag, "return $ret");
        return ret
    }

    /**
     * Gives the newest Wi-Fi snapshot's description, or "wifi - no record" on an empty history or
     * an error.
     */
    fun getWifiSignalStrengthDescription() : String{
        val tag = "${NetworkMonitor2.tag}.getWifiSignalStrengthDescription";
        val ret = try {
            var last:WifiSnapshot? = null
            if (wifiHistory.size > 0) {
                last = wifiHistory[wifiHistory.size - 1]
            }
            last?.describe() ?: "wifi - no record"
        } catch (t: Throwable) {
            TZLog.i(tag, t.toString())
            "wifi - no record"
        }
        TZLog.i(tag, "return $ret");
        return ret
    }

    /**
     * Returns -1 when there is no network info, it is not connected, or its type is neither Wi-Fi
     * nor mobile. Otherwise the level is read live through NetworkMonitor2 for that type, not
     * taken from the stored histories.
     */
    fun getNetworkSignalLevel(context: Context?, nwi: NetworkInfo?): Int {
        return if (nwi != null && nwi.isConnected) {
            if (nwi.type == ConnectivityManager.TYPE_WIFI) {
                NetworkMonitor2.getWifiSignalLevel(context)
            } else if (nwi.type == ConnectivityManager.TYPE_MOBILE) {
                NetworkMonitor2.getPhoneSignalStrength(context)
            } else -1
        } else -1
    }

    /**
     * Works out the current network from the broadcast, or from the active network if the
     * broadcast lacks one. It stores a snapshot and notifies connectivity listeners if the
     * snapshot differs from the previous one. brData gathers a log text of every extra, any errors
     * and the outcome.
     */
    fun handleConnectivityChange(context: Context?, intent: Intent?, callFrom: String?) {
        val message = "${NetworkMonitor2.tag}.handleConnectivityChange.callFrom="+callFrom;

        val br = intent;
        var ni: NetworkInfo? = null
        var brData = "\n"
        // Only the EXTRA_NETWORK_INFO value is used afterwards. Every other known key is read just
        // to be logged, and unknown keys are logged by name only.
        if (br != null) {
            try {
                val bu = br.extras
                val ks = `bu`?.keySet()
                if (ks != null) {
                    for (i in ks) {
                        if (ConnectivityManager.EXTRA_NETWORK_INFO == i) {
                            ni = br.getParcelableExtra(i)
                            brData += "\n(key : " + i + " value : " + ni + ")"
                        } else if (ConnectivityManager.EXTRA_NETWORK_TYPE == i) { //Deprecated'
                            brData += "\n(key : " + i + " value : " + br.getIntExtra(i, 0) + ")"
                        } else if (ConnectivityManager.EXTRA_IS_FAILOVER == i) { //Deprecated'
                            brData += "\n(key : " + i + " value : " + br.getBooleanExtra(
                                i,
                                false
                            ) + ")"
                        } else if (ConnectivityManager.EXTRA_OTHER_NETWORK_INFO == i) {
                            val ni2: NetworkInfo? = br.getParcelableExtra(i)
                            brData += "\n(key : " + i + " value : " + ni2 + ")"
                        } else if (ConnectivityManager.EXTRA_NO_CONNECTIVITY == i) {
                            brData += "\n(key : " + i + " value : " + br.getBooleanExtra(i, false) + ")"
                        } else if (ConnectivityManager.EXTRA_REASON == i) {
                            val reason: String? = br.getStringExtra(i)
                            brData += "\n(key : " + i + " value : " + reason + ")"
                        } else if (ConnectivityManager.EXTRA_EXTRA_INFO == i) {
                            val ei: String? = br.getStringExtra(i)
                            brData += "\n(key : " + i + " value : " + ei + ")"
                        } else if ("inetCondition" == i) { //ConnectivityManager.EXTRA_INET_CONDITION
                            brData += "\n(key : " + i + " value : " + br.getIntExtra(i, 0) + ")"
                        } else {
                            brData += "\n(key : $i)"
                        }
                    }
                }
            } catch (t: Throwable) {
                brData += "\n(error:" + t.message + ")"
            }
        }
        // Covers calls with no intent, such as from init, and broadcasts without a network-info
        // extra. With a null context, casting the null result to ConnectivityManager throws, and
        // the catch just notes it, so ni stays null.
        if (ni == null) {
            try {
                val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
                ni = cm?.activeNetworkInfo;
            } catch (t: Throwable) {
                brData += "\n(error when call cm?.activeNetworkInfo:" + t.message + ")"
            }
        }

        // Trimming runs before the add. With 101 entries, only the newest is kept and the new one
        // is appended, leaving 2. This way the comparison below still has a real previous
        // snapshot.
        if(networkSnapshotHistory.size>100){
            val ns2 = networkSnapshotHistory[networkSnapshotHistory.size - 1]
            networkSnapshotHistory.clear()
            networkSnapshotHistory.add(ns2)
        }
        val c = context;
        // With no network info, a placeholder snapshot is stored (type -1, not connected, level
        // -1, no info). Losing the network therefore still becomes a comparable history entry.
        val ns = if(ni!=null) NetworkSnapshot(ni.type,ni.typeName,ni.subtype,ni.extraInfo,ni.isConnected,getNetworkSignalLevel(c,ni),ni) else
            NetworkSnapshot(-1,"",-1,"",false,-1,null)
        brData += "\n(ns:$ns)";
        networkSnapshotHistory.add(ns);

        // current is the snapshot just added. previons is null on the very first entry, and that
        // null is passed to isChanged and to the listeners as well.
        val current = networkSnapshotHistory[networkSnapshotHistory.size - 1]
        var previons: NetworkSnapshot? = null
        if (networkSnapshotHistory.size >= 2) {
            previons = networkSnapshotHistory[networkSnapshotHistory.size - 2]
        }
        val isChanged = current.isChanged(previons)

        if (isChanged) {
            synchronized(connectivityListeners) {
                brData += "\n(notify listeners x"+connectivityListeners.size;
                for (listener in connectivityListeners) {
                    if (listener != null) {
                        // Each listener is wrapped in its own try, so one failing listener is
                        // logged into brData and the rest are still called.
                        try{
                            listener.onNetworkChanged(current, previons)
                        } catch (t: Throwable) {
                            brData += "\nnotify listener error : "+t.message.toString();
                        }
                    }
                }
            }
        }

        brData += "\nnow networkSnapshotHistory size ="+networkSnapshotHistory.size;

        // Calls tagged "connectivityChangeCheckTask" update history and notify listeners as usual
        // but skip the log line.
        if("connectivityChangeCheckTask" != callFrom)
            TZLog.i(message,brData);
    }

    /**
     * Accepts a WifiSnapshot or a PhoneSignalSnapshot and ignores any other type. It notifies
     * signal listeners when the level differs from the last recorded change, or when it is the
     * first snapshot of that kind. On the first snapshot oldSignalLevel stays 0.
     */
    private fun handleSignalLevelChange(snapshot: Any?) {
        val tag = "${NetworkMonitor2.tag}.handleSignalLevelChange";

        var isSignalLevelChanged = false;

        var changeType: SignalLevelChangeType? = null
        var oldSignalLevel = 0
        var newSignalLevel = 0

        try {
            if (snapshot is WifiSnapshot) {
                run {
                    // Example: records end with level 3. A new level-3 snapshot replaces that last
                    // entry, with no notification. A new level-2 snapshot is appended and
                    // listeners receive new 2, old 3.
                    if (wifiSignalLevelChangeRecords.isEmpty()) {
                        changeType = SignalLevelChangeType.WifiSignalLevelChange
                        newSignalLevel = (snapshot as WifiSnapshot?)!!.getSignalLevel()
                        wifiSignalLevelChangeRecords.add(snapshot)
                        isSignalLevelChanged = true
                    } else {
                        // The change records are trimmed before the comparison, keeping only the
                        // newest entry. The "last" read next is therefore unaffected by the trim.
                        if (wifiSignalLevelChangeRecords.size > 100) {
                            val last = wifiSignalLevelChangeRecords[wifiSignalLevelChangeRecords.size - 1]
                            wifiSignalLevelChangeRecords.clear()
                            wifiSignalLevelChangeRecords.add(last)
                            TZLog.i(tag, "wifiSignalLevelChangeRecord clear done ! ")
                        }
                        val last = wifiSignalLevelChangeRecords[wifiSignalLevelChangeRecords.size - 1]
                        if (last.getSignalLevel() != (snapshot as WifiSnapshot?)!!.getSignalLevel()) {
                            changeType = SignalLevelChangeType.WifiSignalLevelChange
                            oldSignalLevel = last.getSignalLevel()
                            newSignalLevel = (snapshot as WifiSnapshot?)!!.getSignalLevel()
                            wifiSignalLevelChangeRecords.add(snapshot)
                            isSignalLevelChanged = true
                        } else {
                            wifiSignalLevelChangeRecords[wifiSignalLevelChangeRecords.size - 1] = snapshot
                        }
                    }
                }
            } else if (snapshot is PhoneSignalSnapshot) {
                if (phoneSignalLevelChangeRecords.isEmpty()) {
                    changeType = SignalLevelChangeType.PhoneSignalLevelChange
                    newSignalLevel = snapshot.getSignalLevel()
                    phoneSignalLevelChangeRecords.add(snapshot)
                    isSignalLevelChanged = true
                } else {
                    // The phone path follows the Wi-Fi branch exactly: trim above 100, compare
                    // with the last recorded level, then either append and notify or overwrite the
                    // last entry.
                    if (phoneSignalLevelChangeRecords.size > 100) {
                        val last = phoneSignalLevelChangeRecords[phoneSignalLevelChangeRecords.size - 1]
                        phoneSignalLevelChangeRecords.clear()
                        phoneSignalLevelChangeRecords.add(last)
                        TZLog.i(tag, "phoneSignalLevelChangeRecord clear done ! ")
                    }
                    val last = phoneSignalLevelChangeRecords[phoneSignalLevelChangeRecords.size - 1]
                    if (last.getSignalLevel() != snapshot.getSignalLevel()) {
                        changeType = SignalLevelChangeType.PhoneSignalLevelChange
                        oldSignalLevel =
                            phoneSignalLevelChangeRecords[phoneSignalLevelChangeRecords.size - 1].getSignalLevel()
                        newSignalLevel = snapshot.getSignalLevel()
                        phoneSignalLevelChangeRecords.add(snapshot)
                        isSignalLevelChanged = true
                    } else {
                        phoneSignalLevelChangeRecords[phoneSignalLevelChangeRecords.size - 1] = snapshot
                    }
                }
            }
        }catch (t: Throwable){
            TZLog.i(tag,t.message.toString())
            // After an exception, a notification happens only if changeType was already set before
            // the throw. When changeType is still null, the check below skips notifying.
            isSignalLevelChanged = true
        }

        if (isSignalLevelChanged && changeType != null) {
            // Unlike the connectivity path, one try surrounds the whole loop. A listener that
            // throws therefore stops the notification of every listener after it.
            try{
                synchronized(signalLevelListeners) {
                    TZLog.i(
                        tag,
                        "notify listeners x" + signalLevelListeners.size + " , type:" + changeType + " newSignalLevel:" + newSignalLevel + " oldSignalLevel:" + oldSignalLevel
                    )
                    for (listener in signalLevelListeners) {
                        if (listener != null) {
                            listener.onSignalLevelChanged(
                                changeType as SignalLevelChangeType?,
                                newSignalLevel,
                                oldSignalLevel
                            )
                        }
                    }
                }
            }catch (t: Throwable){
                TZLog.i(tag,t.message.toString())
            }
        }
    }

    /**
     * Trims the phone history above 50 entries, down to the newest one, before appending. It
     * stores the raw SignalStrength with its level from NetworkMonitor2.getSignalLevel, then
     * passes the new snapshot on for change detection.
     */
    fun handleSignalStrengthsChange(value: SignalStrength?) {
        val tag = "${NetworkMonitor2.tag}.handleSignalStrengthsChange";

        if (phoneSignalLevelHistory.size > 50) {
            val last = phoneSignalLevelHistory[phoneSignalLevelHistory.size - 1]
            phoneSignalLevelHistory.clear()
            phoneSignalLevelHistory.add(last)
            TZLog.i(tag, "phoneSignalLevelHistory clear done ! ")
        }
        val last = PhoneSignalSnapshot(value,NetworkMonitor2.getSignalLevel(value))
        phoneSignalLevelHistory.add(last)
        handleSignalLevelChange(last)
    }

    /**
     * The intent's network info and RSSI are extracted into ni2 and rssi, but the stored snapshot
     * is built only from SSID, level and strengths read through NetworkMonitor2 with the context.
     * The snapshot is then appended and checked for a level change.
     */
    fun handleWifiChange(context: Context?, intent: Intent?) {
        val tag = "${NetworkMonitor2.tag}.handleWifiChange";

        var ni2:NetworkInfo?=null
        var rssi = 0

        if (intent != null) {
            try{
                val bd = intent.extras
                if(bd != null){
                    val ks = bd.keySet()
                    if(ks != null){
                        for (k in ks){
                            if(WifiManager.EXTRA_NETWORK_INFO == k) {
                                ni2 = intent.getParcelableExtra(k)
                            } else if(WifiManager.EXTRA_NEW_RSSI == k){
                                rssi = intent.getIntExtra(k,0);
                            }
                        }
                    }
                }
            } catch(t: Throwable) {
                TZLog.e(tag,t.message)
            }
        }
        // Same trimming scheme as the phone history: above 50 entries, keep only the newest, then
        // append.
        if (wifiHistory.size > 50) {
            val i = wifiHistory[wifiHistory.size - 1]
            wifiHistory.clear()
            wifiHistory.add(i)
            TZLog.i(tag, "wifiHistory clear done ! ")
        }
        val n = WifiSnapshot(NetworkMonitor2.getWifiSsid(context), NetworkMonitor2.getWifiSignalLevel(context),NetworkMonitor2.getWifiSignalStrengths(context))
        wifiHistory.add(n)
        TZLog.i(tag,"$n wifiHistory size : "+wifiHistory.size)
        handleSignalLevelChange(n)
    }

    /**
     * True only when the last two connection snapshots are isSameAs each other and their time
     * fields differ by less than sec. Example: times 100 and 103 with sec 5 give a difference of
     * 3, so the result is true. Fewer than two entries always give false.
     */
    fun isRecentReconnect(sec: Int) : Boolean{
        if (networkSnapshotHistory.size >= 2) {
            val previons: NetworkSnapshot? = networkSnapshotHistory[networkSnapshotHistory.size - 2]
            val current = networkSnapshotHistory[networkSnapshotHistory.size - 1]
            if (previons != null && current != null && current.isSameAs(previons)){
                if(current.time-previons.time<sec){
                    //short time reconnect
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Listeners are appended without a duplicate check, so adding the same one twice makes it
     * called twice per change.
     */
    fun addConnectivityListener(listener: NetworkChangeListener) {
        synchronized(connectivityListeners) { connectivityListeners.add(listener) }
    }

    /**
     * Same as addConnectivityListener: there is no duplicate check and no way to remove a
     * listener.
     */
    fun addSignalLevelListener(listener: SignalLevelListener) {
        synchronized(signalLevelListeners) { signalLevelListeners.add(listener) }
    }
}
