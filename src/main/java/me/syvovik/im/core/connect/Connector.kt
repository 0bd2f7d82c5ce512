/*
 * Drives the app's main server connection: startConnect checks canConnect, picks an address (a
 * tester-selected one overrides the caller's) and hands the request to ConnectionManager, while
 * disconnect closes the current connection. The init block, run when the object is first accessed,
 * wires inputs into that path: native ping responses trigger connects, edge rest-call responses go
 * to DtHttpUtil, network changes connect or disconnect, and three listeners send analytics, clear
 * the activation logged-in state and schedule reconnects. Connection slot 0 is read as the current
 * server throughout, and slot 1 is only reported alongside it in analytics.
 */
package me.syvovik.im.core.connect

import app.stats.GaTracker
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import callback.BooleanCallback
import org.apache.commons.lang.exception.ExceptionUtils
import com.dt.client.android.analytics.DTEvent
import me.syvovik.app.im.datatype.DTCommonRestCallResponse
import me.syvovik.app.im.datatype.DTRestCallBase
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.CacheStore
import me.syvovik.im.core.connect.manager.ConnectListenerManager
import me.syvovik.im.core.connect.manager.ConnectionManager
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.SealRestCallTypePool

object Connector {


    /**
     * Main-looper handler; ReconnectListener posts its retry tasks here, so retries run on the
     * main thread one at a time.
     */
    internal val mainHandler= Handler(Looper.getMainLooper())


    /**
     * Also read by ReconnectListener for slot 0's address and bestReConnection.
     */
    internal val connectionManager: ConnectionManager = ConnectionManager

    /**
     * The init block uses this to register its three listeners.
     */
    fun addConnectListener(listener: ConnectListener) {
        return ConnectListenerManager.addConnectListener(listener)
    }

    var uaeUserChecker: BooleanCallback? = null

    var suspendChecker: BooleanCallback? = null


    /**
     * Gate run at the start of every startConnect: returns false when NetworkMonitor reports no
     * reachability or when ConnectionChecks.isHealthCheckPassed() is true. Both checks run and log
     * even if the first already failed.
     */
    fun canConnect(): Boolean {
        val tag = "ConnectModule.Connector.connectPrepare"
        // The result of putIfAbsent on this CacheStore key decides whether the first-connect line
        // is logged.
        val isFirstConnect = CacheStore.putIfAbsent(
            tag + " isFirstConnect",
            true
        )
        if (isFirstConnect)
            TZLog.i(tag, "this is the first connect")

        var rtn = true
        //network
        if (!NetworkMonitor.instance.isReachable()) {
            TZLog.i(tag, "no network")
            rtn = false
        }

        //forceProhibitConnect
        if (ConnectionChecks.isHealthCheckPassed()) {
            TZLog.i(tag, "forceProhibitConnect, so this connect will not be done")
            rtn = false
        }
        TZLog.i(tag, "return " + rtn )
        return rtn
    }



    /**
     * Runs once, when Connector is first accessed; until then no ping, rest-response or network
     * callback from here is registered.
     */
    init {
        TpClientForJNI.INSTANCE.addNativeCallback(ActivationResponseListener.INSTANCE)
        //network
        val filter = IntentFilter()
        filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION )
        // Registered against the application context, so connectivity broadcasts are received
        // independently of any activity.
        TpClientForJNI.INSTANCE.applicationContext.registerReceiver(
            NetWorkChangeReceiverForConnect(),
            filter
        )


        /*
         * rest call response
         */
        TpClientForJNI.INSTANCE.addNativeCallback(object :TpClientForJNI.NativeCallback{
            override fun onRestCallResponse(
                commandType: Int,
                base: DTRestCallBase?
            ) {
                // Only command type 2304 carrying a DTCommonRestCallResponse is handled here; any
                // other response returns at once.
                if (2304 != commandType) return
                if (base !is DTCommonRestCallResponse) return
                val restCallType = base.commandTag
                // commandTag is used as the rest-call type; only types listed in
                // SealRestCallTypePool are routed to DtHttpUtil, with the response data and
                // cookie.
                if (restCallType in SealRestCallTypePool.restCallTypes){
                    DtHttpUtil.onEdgeRequestResponse(
                        restCallType,
                        base.responseData,
                        base.commandCookie
                    )
                }
            }
        })



        TpClientForJNI.INSTANCE.addNativeCallback(object : TpClientForJNI.NativeCallback{
            override fun onPingRespond(
                errCode: Int,
                pingRequestId: Int,
                serverAddr: String?,
                port: Int,
                IPtoISOCountryCode: String?
            ) {
                val tag = "ConnectModule.Connector.onPingRespond"
                TZLog.i(
                    tag,
                    "errCode=" + errCode +
                            " pingRequestId=" + pingRequestId +
                            " serverAddr=" + serverAddr +
                            " port=" + port +
                            " IPtoISOCountryCode=" + IPtoISOCountryCode +
                            " "
                )
                // A negative errCode other than -99 still triggers a connect with no address,
                // leaving the server choice to ConnectionManager; -99 ends the callback with no
                // connect and no country code update.
                if (errCode < 0) {// 网络异常
                    if (errCode == -99) return
                    startConnect(_reason = ConnectReason.PingResponse)
                    return
                }


                // 保存IP与国家码的对应关系
                if (IPtoISOCountryCode != null) {
                    ConnectPrefs.setIpToIsoCountryCode(IPtoISOCountryCode)
                } else {
                    ConnectPrefs.setIpToIsoCountryCode("")
                }




                // An empty address or port 0 gives no usable server, so connect without one;
                // otherwise the returned address and port are passed as the pair, e.g. ("host",
                // 8443).
                if (serverAddr.isNullOrEmpty() || port == 0) {
                    startConnect(_reason = ConnectReason.PingResponse)
                } else {
                    startConnect( Pair(serverAddr, port), ConnectReason.PingResponse)
                }

            }
        })





        // Analytics listener: each callback reports connection slot 0 as main and slot 1 as
        // fallback, with the event name chosen by ConnectionChecks.isFallbackCheckPassed().
        addConnectListener(
            object : ConnectListener {
                override fun onConnectFailed(p: Int) {
                    // 连接失败
                    val server0AddrAndPort =
                        connectionManager.getConnection(0)?.ipAndPort

                    // Produces "fallback -> main" text; a missing slot prints as null, e.g. "null
                    // : null -> host : 443" when only slot 0 exists.
                    fun describeServers():String{
                        val mainIp = connectionManager.getConnection(0)?.ipAndPort?.first
                        val mainPort = connectionManager.getConnection(0)?.ipAndPort?.second

                        val fallbakcIP = connectionManager.getConnection(1)?.ipAndPort?.first
                        val fallbakcPort = connectionManager.getConnection(1)?.ipAndPort?.second
                       return "$fallbakcIP : $fallbakcPort -> $mainIp : $mainPort"
                    }
                    if (ConnectionChecks.isFallbackCheckPassed()){
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","connection_failed_uae_user_server_address_and_port",describeServers(),0L)
                    }else {
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","connection_failed_normal_user_server_address_and_port",describeServers(),0L)
                    }





                    // Sent on every failure regardless of the fallback check, labelled with slot
                    // 0's "ip:port" ("null:null" with no connection).
                    GaTracker.getInstance().sendEvent(
                        "connection",
                        "connection_failed",
                        "${server0AddrAndPort?.first}:${server0AddrAndPort?.second}",
                        0
                    )
                }

                override fun onDisconnected(
                    p: Int,
                    disconnectedExtCode: DisconnectedExtCode
                ) {
                    // Sends the disconnect result p with slot 0's address; slot 1 is not reported
                    // on disconnect.
                    GaTracker.getInstance().trackServerResponseWithLabel(
                        "dt_connect",
                        "onClientDisconnected",
                        "result:" + p,
                        "connectingServerAddr:" + connectionManager.getConnection(0)?.ipAndPort?.first
                    )

                }

                override fun onReconnecting() {
                    GaTracker.getInstance().trackProgramAction(
                        "dt_connect",
                        "user_connect",
                        connectionManager.getConnection(0)?.ipAndPort?.first
                    )

                    fun describeServers():String{
                        val mainIp = connectionManager.getConnection(0)?.ipAndPort?.first
                        val mainPort = connectionManager.getConnection(0)?.ipAndPort?.second

                        val fallbakcIP = connectionManager.getConnection(1)?.ipAndPort?.first
                        val fallbakcPort = connectionManager.getConnection(1)?.ipAndPort?.second
                        return "${fallbakcIP} : ${fallbakcPort} -> ${mainIp} : ${mainPort}"
                    }
                    if (ConnectionChecks.isFallbackCheckPassed()){
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","start_connect_uae_user_server_address_and_port",describeServers(),0L)
                    }else {
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","start_connect_normal_user_server_address_and_port",describeServers(),0L)
                    }

                }

                override fun onConnected() {
                    fun describeServers():String{
                        val mainIp = connectionManager.getConnection(0)?.ipAndPort?.first
                        val mainPort = connectionManager.getConnection(0)?.ipAndPort?.second

                        val fallbakcIP = connectionManager.getConnection(1)?.ipAndPort?.first
                        val fallbakcPort = connectionManager.getConnection(1)?.ipAndPort?.second
                        return "${fallbakcIP} : ${fallbakcPort} -> ${mainIp} : ${mainPort}"
                    }
                    if (ConnectionChecks.isFallbackCheckPassed()){
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","connect_success_uae_user_server_address_and_port",describeServers(),0L)
                    }else {
                        GaTracker.getInstance().sendRoutedEvent("RTC_SSL","connect_success_normal_user_server_address_and_port",describeServers(),0L)
                    }

                }

            }
        )

        // Clears the logged-in flag on both failure and disconnect; a successful connect leaves it
        // unchanged here.
        addConnectListener(
            object: ConnectListener{

                override fun onConnectFailed(reason: Int) {
                    // 未连接 | 连接错误状态 都需要关闭activation 状态发送
                ActivationResponseListener.INSTANCE.setLoggedIn(false)
                }

                override fun onDisconnected(
                    p: Int,
                    disconnectedExtCode: DisconnectedExtCode
                ) {
                    // 未连接 | 连接错误状态 都需要关闭activation 状态发送
                    ActivationResponseListener.INSTANCE.setLoggedIn(false)
                }

                override fun onReconnecting() {

                }

                override fun onConnected() {

                }
            }
        )
        // Receives this Connector so its tasks can use mainHandler, connectionManager,
        // isConnecting and startConnect.
        addConnectListener(ReconnectListener(this))



        // Keeps the connection in step with the network: when connected it connects to
        // bestReConnection's address (or none) unless already connected; when lost it disconnects
        // a live connection, which ReconnectListener does not retry because that disconnect
        // carries JavaCallDisconnect.
        NetworkMonitor.instance.addNetworkStateListener( object : NetworkChangeListener{
            override fun onNetworkChanged(
                newNetworkInfo: NetworkSnapshot,
                oldNetworkInfo: NetworkSnapshot?
            ) {

                if (newNetworkInfo.isConnected()) {
                    if (!isConnected) {
                        TZLog.i(
                            "ConnectModule.Connector",
                            "network available , but we don't have a connected connection , so we call startConnect"
                        )
                        startConnect(
                            connectionManager.bestReConnection?.ipAndPort,
                            ConnectReason.Default
                        )
                    }
                } else {
                    if (isConnected) {
                        TZLog.i(
                            "ConnectModule.Connector",
                            "network not available , but we still have a connected connection , so we call disConnect"
                        )
                        disconnect()
                    }
                }

            }
        })
    }



    /**
     * Slot 0's address and port, or "" and 0 when that slot is empty.
     */
    val serverAddress: String
        get() = connectionManager.getConnection(0)?.ipAndPort?.first ?: ""
    val serverPort: Int
        get() = connectionManager.getConnection(0)?.ipAndPort?.second ?: 0


    /**
     * Records the caller's stack trace as an analytics event, then closes the current connection
     * with code 4 and JavaCallDisconnect.
     */
    fun disconnect() {

        DTEvent.event(
            "Stacktrace",
            "ConnectModule.Connector.DisConnect",
            ExceptionUtils.getStackTrace(java.lang.Exception("Record Disconnect Stacktrace"))
        )
        connectionManager.disconnectCurrent(
            4,
            DisconnectedExtCode.JavaCallDisconnect
        )
    }

    /**
     * Both read slot 0 only, so with no connection there both are false, which lets the network
     * listener and reconnect tasks start new connects.
     */
    val isConnected: Boolean
        get() = connectionManager.getConnection(0)?.isConnectSuccess ?: false
    val isConnecting: Boolean
        get() = connectionManager.getConnection(0)?.isConnecting ?: false



    /**
     * @param _ipAndPort pair of ip and port ,fill this params ,will immediately use the server to do connection
     */

    fun startConnect(
        _ipAndPort: Pair<String, Int>? = null,
        _reason: ConnectReason? = null,
        needPing:Boolean = false
    ) {
        // Returns early when canConnect() is false. A non-empty tester-selected address replaces
        // _ipAndPort entirely, always on port 443, and the reason becomes Specified even if the
        // caller gave one; otherwise the caller's pair is used (null lets ConnectionManager
        // choose) and a missing reason becomes Default.
        TZLog.i("ConnectModule.Connector.startConnect",
            "bgn : ipAndPort=$_ipAndPort connectReason=$_reason needPing=$needPing ")


        if (!canConnect())
            return

        var ipAndPort: Pair<String, Int>? = null
        var reason: ConnectReason? = _reason
        // Captured on every call so the ConnectStacktraceListener can report which caller
        // requested this connect if it goes into reconnecting.
        val stacktrace = ExceptionUtils.getStackTrace(Exception("Record Connect Stacktrace"))

        //test server下发
        val ts_lastSelectedServerAddr = ConnectPrefs.getLastSelectedServerAddr()
        if (ts_lastSelectedServerAddr.isNotEmpty()){
            TZLog.i("ConnectModule.Connector.startConnect", "Tester last selected server address is not empty, use it : $ts_lastSelectedServerAddr")
            ipAndPort = Pair<String,Int>(ts_lastSelectedServerAddr, 443)
        }

        if (ipAndPort != null) {
            reason = ConnectReason.Specified
        } else {
            ipAndPort = _ipAndPort
            if (reason == null) {
                reason = ConnectReason.Default
            }
        }

        // needPing passes through unchanged; ReconnectListener's retries set it to true.
        connectionManager.reqConnect(
            ipAndPort,
            reason,
            needPing,
            ConnectStacktraceListener(stacktrace)
        )

 
    }



}
