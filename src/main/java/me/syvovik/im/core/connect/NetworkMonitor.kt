/*
 * Tracks device connectivity and signal strength, and tells the native connect layer when the
 * network changes. Broadcast intents from either receiver go into handleActions, which updates the
 * shared ConnectivityMonitor. For connectivity intents it then queues an asynchronous JNI
 * notification. Setup runs once, when the lazy singleton is first built: it waits for the
 * application context, moves to the main thread, registers for Wi-Fi broadcasts and
 * signal-strength callbacks, and starts a once-per-second connectivity check. Reachability and
 * network-type queries go to NetworkMonitor2 on each call, while signal levels and descriptions
 * come from state the dispatcher has stored.
 */
package me.syvovik.im.core.connect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import kotlin.LazyThreadSafetyMode
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.app.im.util.TZAsyncTaskHelper

class NetworkMonitor private constructor() {
    private val tag = "ConnectModule.NetworkMonitor"
    /**
     * Bound to the main looper, so every retry of initTask and every repeat of the periodic check
     * runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the last known Wi-Fi and phone signal data and the registered listeners, and receives
     * every change this class sees.
     */
    private val dispatcher = ConnectivityMonitor()
    /**
     * Registered in initTask for the two Wi-Fi actions only, so CONNECTIVITY_ACTION must arrive
     * through the other receiver or be picked up by the periodic check.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handleActions(context, intent)
        }
    }

    /**
     * Created at most once in initTask and kept so that a later run of the task reuses the same
     * listener.
     */
    private var phoneStateListener: PhoneStateListener? = null

    fun getNetworkStatus(): NetworkStatus {
        return NetworkMonitor2.getNetworkStatus(TpClientForJNI.INSTANCE.applicationContext)
    }

    fun getNetworkType(): Int {
        return NetworkMonitor2.getNetworkType2(TpClientForJNI.INSTANCE.applicationContext)
    }

    /**
     * Returns 0 when unreachable, then picks the stored level by network type: for example, a
     * reachable network of type 16 returns the last Wi-Fi level, and any other type returns the
     * last phone level.
     */
    fun getSignalLevel(): Int {
        val isReachable = isReachable()
        if (!isReachable) {
            return 0
        }

        val nType = getNetworkType()
        // 16 is the Wi-Fi network type
        if (16 == nType) {
            return dispatcher.getLastWifiSignalLevel()
        }
        return dispatcher.getLastPhoneSignalLevel()
    }

    fun getNetworkDescription(): String {
        val isReachable = isReachable()
        if (!isReachable) {
            return "Network is not reachable"
        }
        val networkType = getNetworkType()
        // 16 is the Wi-Fi network type
        if (16 == networkType) {
            return dispatcher.getWifiSignalStrengthDescription()
        }
        return dispatcher.getLastPhoneSignalStrengthDescription()
    }

    /**
     * Both receivers funnel into this method, and it does nothing until the application context
     * exists. An action can equal only one of the compared constants, so at most one branch runs
     * for each intent.
     */
    fun handleActions(context: Context?, intent: Intent?) {
        val logTag = tag + ".handleActions"
        TZLog.i(logTag, intent?.action)
        if (TpClientForJNI.INSTANCE.applicationContext == null) {
            TZLog.i(logTag, "TpClientForJNI.INSTANCE.applicationContext == null")
            return
        }
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            handleConnectivityChange(context, intent, "handleActions")
        }
        if (intent?.action == WifiManager.RSSI_CHANGED_ACTION ||
            (intent?.action ?: null) == WifiManager.NETWORK_STATE_CHANGED_ACTION
        ) {
            handleWifiChange(context, intent)
        }
    }

    /**
     * The dispatcher is always updated first. Only calls that carry an intent go on to notify the
     * connect layer, so the periodic check (which passes null) refreshes state without notifying.
     * A notification is also dropped when the dispatcher reports a reconnect within the last 10000
     * ms.
     */
    private fun handleConnectivityChange(context: Context?, intent: Intent?, callFrom: String?) {
        val logTag = "$tag.handleConnectivityChange.callFrom=$callFrom"
        dispatcher.handleConnectivityChange(context, intent, callFrom)
        if (intent != null) {
            if (dispatcher.isRecentReconnect(10000)) {
                TZLog.i(logTag, "notify connect layer is canceled cause isJustStrengthChange in ${10} seconds")
                return
            }
            // Runs through the async helper, so the native call does not block the caller, which
            // may be the main thread.
            val notifier = NetworkChangeNotifier(logTag)
            TZAsyncTaskHelper.getInstance().exec(notifier)
        }
    }

    /**
     * Passes the native pointer from getmPtr to onNetworkChange; it is built fresh for each
     * notification, with the caller's log tag.
     */
    class NetworkChangeNotifier internal constructor(private val logTag: String) : Runnable {
        override fun run() {
            TZLog.i(logTag, "notify connect layer")
            val jni = TpClientForJNI.INSTANCE
            jni.onNetworkChange(TpClientForJNI.getmPtr())
        }
    }

    private fun updateSignalStrength(signalStrength: SignalStrength?) {
        dispatcher.handleSignalStrengthsChange(signalStrength)
    }

    fun handleWifiChange(context: Context?, intent: Intent?) {
        dispatcher.handleWifiChange(context, intent)
    }

    /** When set, the device config and pre-call test leave the RUDP setting alone. */
    @Volatile
    var isRudpOverridden: Boolean = false

    fun isReachable(): Boolean {
        return getNetworkStatus() != NetworkStatus.NotReachable
    }

    fun isNetworkConnected(): Boolean {
        return isReachable()
    }

    fun isReachableViaWifi(): Boolean {
        return getNetworkStatus() == NetworkStatus.ReachableViaWifi
    }

    fun addNetworkStateListener(eHandler: NetworkChangeListener) {
        dispatcher.addConnectivityListener(eHandler)
    }

    fun addNetworkStrengthListener(sHandler: SignalLevelListener) {
        dispatcher.addSignalLevelListener(sHandler)
    }

    /**
     * Reschedules itself 1000 ms after each run whether or not the check threw, because the catch
     * comes before the postDelayed. Once started, it keeps running.
     */
    private val connectivityCheckTask = object : Runnable {
        override fun run() {
            try {
                handleConnectivityChange(
                    TpClientForJNI.INSTANCE.applicationContext,
                    null,
                    "connectivityChangeCheckTask"
                )
            } catch (th: Throwable) {
                TZLog.e(tag, "connectivityChangeCheckTask error:" + th.message)
            }
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Retries every 50 ms until the application context is set, and only then checks the thread. A
     * first run on a background thread (from init) is therefore re-posted to the main handler
     * before any registration happens.
     */
    private val initTask = object : Runnable {
        override fun run() {
            val logTag = "$tag.initTask"
            if (TpClientForJNI.INSTANCE.applicationContext == null) {
                handler.postDelayed(this, 50L)
                TZLog.i(
                    logTag,
                    "delay " + 50L + "ms run"
                )
                return
            }
            // Retries posted through the handler already run on the main thread; this branch
            // catches a first call from init made off the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(this)
                return
            }
            TZLog.i(logTag, "bgn")
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            TpClientForJNI.INSTANCE.applicationContext.registerReceiver(
                connectivityReceiver,
                intentFilter
            )

            // Only onSignalStrengthsChanged feeds data into the dispatcher; every other override
            // only logs.
            if (phoneStateListener == null) {
                phoneStateListener = object : PhoneStateListener() {
                    override fun onCallForwardingIndicatorChanged(b: Boolean) {
                        TZLog.i(logTag, "onCallForwardingIndicatorChanged : $b")
                    }

                    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                        TZLog.i(logTag, "onCallStateChanged : $state,$incomingNumber")
                    }

                    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
                        TZLog.i(logTag, "onCellInfoChanged : \n")
                        if (cellInfo == null) {
                            return
                        }

                        for (ci in cellInfo) {
                            TZLog.i(logTag, ci?.toString() + "\n")
                        }
                    }

                    override fun onCellLocationChanged(location: CellLocation?) {
                        TZLog.i(logTag, "onCellLocationChanged : " + if (location == null) null else location!!.toString())
                    }

                    override fun onDataActivity(direction: Int) {
                        TZLog.i(logTag, "onDataActivity : $direction")
                    }

                    override fun onDataConnectionStateChanged(state: Int) {
                        TZLog.i(logTag, "onDataConnectionStateChanged : $state")
                    }

                    override fun onMessageWaitingIndicatorChanged(mwi: Boolean) {
                        TZLog.i(logTag, "onMessageWaitingIndicatorChanged : $mwi")
                    }

                    override fun onServiceStateChanged(serviceState: ServiceState?) {
                        TZLog.i(logTag, "onServiceStateChanged : " + if (serviceState == null) null else serviceState!!.toString())
                    }

                    override fun onSignalStrengthChanged(strength: Int) {
                        TZLog.i(logTag, "onSignalStrengthChanged : $strength")
                    }

                    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
                        updateSignalStrength(signalStrength)
                    }

                    override fun onUserMobileDataStateChanged(enabled: Boolean) {
                        TZLog.i(logTag, "onUserMobileDataStateChanged : $enabled")
                    }

                    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
                        TZLog.i(logTag, "onDataConnectionStateChanged : $state , $networkType")
                    }
                }
            }

            val tm = TpClientForJNI.INSTANCE.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Only the signal-strength flag is requested, so the telephony service delivers just
            // onSignalStrengthsChanged to this listener.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            // Runs the first check right away, and that run schedules all later ones.
            connectivityCheckTask.run()
            TZLog.i(logTag, "end")
        }
    }

    /**
     * Building the instance starts monitoring, so the first access to instance begins the setup
     * sequence.
     */
    init {
        initTask.run()
    }

    companion object {
        /**
         * Synchronized lazy creation gives a single instance, so receiver registration, listener
         * setup and the periodic loop each start only once.
         */
        val instance: NetworkMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkMonitor() }
    }

}
