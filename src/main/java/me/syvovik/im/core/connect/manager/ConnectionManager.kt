/*
 * Decides which connection request actually runs. Every request becomes a Connection recorded in
 * cachedRequestQueue. It is also appended to handledRequestQueue, whose newest entry is the
 * current connection, only when nothing active is current or the reason is Redirect or Specified.
 * Native connect and disconnect callbacks, registered on TpClientForJNI when the object is first
 * used, go to that newest handled connection, and some connect results loop back into reqConnect.
 * reqConnect takes a given address or obtains one from nativePing, then hands it to
 * enqueueRequest, which starts the current connection if it is not active.
 */
package me.syvovik.im.core.connect.manager

import java.util.concurrent.atomic.AtomicLong

import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.PingResult
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.connect.ConnectListener
import me.syvovik.im.core.connect.ConnectReason
import me.syvovik.im.core.connect.DisconnectedExtCode

object ConnectionManager {

    private val tag = "ConnectModule.ConnectionManager"
    /**
     * Numbers each reqConnect call so its begin and end log lines share a tag; incrementAndGet
     * makes the first id 1.
     */
    private val requestIdCounter = AtomicLong(0)
    /**
     * Connections chosen to run, oldest first; peek() is the current one and receives the native
     * callbacks.
     */
    private val handledRequestQueue = ConnectionQueue("handledRequestQueue")
    /**
     * Every request that reached enqueueRequest, including ones that never ran, such as a
     * PingResponse that arrived while a connection was active; bestReConnection searches it.
     */
    private val cachedRequestQueue = ConnectionQueue("cachedRequestQueue")

    private val nativeCallback = object : TpClientForJNI.NativeCallback {

        override fun onClientConnected(
            loginUserId: Long,
            loginDeviceType: Int,
            localAddress: Long,
            result: Int,
            redirectServerIp: String?,
            redirectPort: Int
        ) {
            TZLog.i(
                tag + ".onClientConnected",
                "userId=$loginUserId " +
                    "serverId=$loginDeviceType " +
                    "localAddress=$localAddress " +
                    "result=$result " +
                    "redirectServerIp=$redirectServerIp " +
                    "port=$redirectPort"
            )
            // The callbacks carry no connection identity, so the result is given to whichever
            // connection is newest in handledRequestQueue when the callback arrives.
            val currentConnection = handledRequestQueue.peek()
            currentConnection?.onClientConnected(
                loginUserId,
                loginDeviceType,
                localAddress,
                result,
                redirectServerIp,
                redirectPort
            )
            // The current connection is told of the result first. Then, for result 10 or 15 with a
            // non-empty redirect address, a Redirect request follows. If the current connection is
            // still active, enqueueRequest disconnects it and makes the target current.
            if (result == 10 ||
                result == 15
            ) {
                // handle redirect & auth by type
                if (!redirectServerIp.isNullOrEmpty()) {
                    reqConnect(redirectServerIp to redirectPort, ConnectReason.Redirect)
                }
            }

        }

        override fun onClientDisconnected(result: Int) {
            TZLog.i(tag + ".onClientDisconnected", "result=$result")
            val currentConnection = handledRequestQueue.peek()
            currentConnection?.onClientDisconnected(result)
        }
    }

    /**
     * Runs once, on first access to the object; callbacks that come before any request find an
     * empty queue and are dropped by the ?. calls.
     */
    init {
        TpClientForJNI.INSTANCE.addNativeCallback(nativeCallback)
    }

    fun enqueueRequest(
        ipAndPort: Pair<String, Int>,
        connectReason: ConnectReason,
        connectListener: ConnectListener?
    ) {
        val tag = "$tag.enqueueRequest"
        val newAdd = Connection(ipAndPort, connectReason, connectListener)
        // Recorded whether or not the request ends up running.
        cachedRequestQueue.add(newAdd)
        val lastConn = handledRequestQueue.peek()
        TZLog.i(tag, "lastConn=$lastConn")
        // With nothing current, or the current connection inactive, the new request becomes
        // current whatever its reason. For example, after a failed connection that is no longer
        // active, a PingResponse request is added here and started below.
        if (lastConn == null || !lastConn.isActive) {
            handledRequestQueue.add(newAdd)
            TZLog.i(tag, "branch a")
        } else {
            // The current connection is active here. PingResponse and any other reason leave it
            // alone, so the new request is only cached. Redirect and Specified disconnect it with
            // an ext code naming the cause, and the new request becomes current.
            when (connectReason) {
                ConnectReason.PingResponse -> Unit
                ConnectReason.Redirect -> {
                    lastConn.doDisconnect(
                        Int.MIN_VALUE,
                        DisconnectedExtCode.CppStrategyRedirect
                    )
                    handledRequestQueue.add(newAdd)
                    TZLog.i(tag, "branch b")
                }
                ConnectReason.Specified -> {
                    lastConn.doDisconnect(
                        Int.MIN_VALUE,
                        DisconnectedExtCode.JavaSpecifiedIpAndPort
                    )
                    handledRequestQueue.add(newAdd)
                    TZLog.i(tag, "branch c")
                }
                else -> Unit
            }

        }
        // Read again after the branches. If the new request was not accepted, this is still the
        // active old connection and nothing starts. Otherwise the new one is started unless it
        // already reports active.
        val currConn = handledRequestQueue.peek()
        TZLog.i(tag, "currConn=$currConn")
        if (currConn != null) {
            val isConnectionWorking = currConn.isActive
            if (isConnectionWorking) {
                TZLog.i(
                    tag,
                    "currConn.isConnectionWorking() " +
                        "return true , will not call currConn.doConnect()."
                )
            } else {
                TZLog.i(
                    tag,
                    "currConn.isConnectionWorking() " +
                        "return false, so we call currConn.doConnect()."
                )
                currConn.doConnect()
            }
        } else {
            TZLog.i(
                tag,
                "currConn is null , why ?"
            )
        }
    }

    /**
     * Compares two candidates by time: the newest handled connection whose connect result is 0,
     * and the newest cached PingResponse request. A missing candidate counts as time 0, and ties
     * go to the handled one. Example: a handled success at 500 and a ping request at 700 return
     * the ping request. With neither present, the result is null.
     */
    val bestReConnection: Connection? get() {
        val tag = "$tag.getBestReConn"
        val lastHandled =
            handledRequestQueue.snapshot().findLast {
                (it.connectedResult?.result ?: Int.MIN_VALUE) == 0
            }
        val lastPingResponse =
            cachedRequestQueue.snapshot().findLast { it.connectReason == ConnectReason.PingResponse }
        //这里以新的为准
        val rtn = if (
            (lastHandled?.time ?: 0L) >= (lastPingResponse?.time ?: 0L)
        ) {
            lastHandled
        } else {
            lastPingResponse
        }
        TZLog.i(tag,
            "optional conn ：" +
                "\nlastHandled=$lastHandled" +
                "\nlastPingResponse=$lastPingResponse" +
                "\nrtn=$rtn"
        )
        return rtn
    }

    /**
     * Index 0 is the newest handled connection and 1 the one before it; negative or too-large
     * indexes give null.
     */
    fun getConnection(indexFromTop: Int): Connection? {
        return handledRequestQueue.peekFromTop(indexFromTop)
    }

    /**
     * A null address, or switchToPreferServer, asks nativePing for a server; otherwise the given
     * address is enqueued directly. Throwables from either path are caught and only logged, so
     * callers get no failure signal. Any listener reaches enqueueRequest only when a request is
     * made.
     */
    fun reqConnect(
        ipAndPort: Pair<String, Int>?,
        connectReason: ConnectReason,
        switchToPreferServer: Boolean = false,
        listener: ConnectListener? = null
    ) {
        val tag = "$tag.reqConnect#${requestIdCounter.incrementAndGet()}"
        TZLog.i(
            tag,
            "bgn ($ipAndPort, $connectReason, $switchToPreferServer, $listener)"
        )
        if (ipAndPort == null || switchToPreferServer) {
            try {
                // The current connection's host and port are passed to nativePing; with no
                // connection, an empty host and port 0 are passed instead.
                val lastConn = getConnection(0)
                val lastHost = lastConn?.ipAndPort?.first ?: ""
                val lastPort = lastConn?.ipAndPort?.second ?: 0
                val result: PingResult = TpClientForJNI.INSTANCE.nativePing(
                    TpClientForJNI.getmPtr(),
                    12000L,
                    lastHost,
                    lastPort
                )
                if (result != null) {
                    TZLog.i(
                        tag,
                        "pingResult : result=${result.result}" +
                            " serverAddress=${result.serverAddress}" +
                            " port=${result.port}"
                    )
                    // Only ping result 0 with a non-empty address leads to a request. The ping's
                    // address and port replace ipAndPort, while the caller's reason and listener
                    // are kept; every other outcome is just logged.
                    if (result.result == 0) {
                        val hot = result.serverAddress
                        if (!hot.isNullOrEmpty()) {
                            enqueueRequest(
                                hot to result.port,
                                connectReason,
                                listener
                            )
                        } else {
                            TZLog.i(
                                tag,
                                "pingResult has no immediate result ."
                            )
                        }
                    } else {
                        TZLog.i(
                            tag,
                            "pingResult has no immediate result ."
                        )
                    }
                } else {
                    TZLog.i(
                        tag,
                        "TpClientForJNI.INSTANCE.nativePing " +
                            "return null . why ?"
                    )
                }
            } catch (e: Throwable) {
                TZLog.i(
                    tag,
                    "error=${e.message}"
                )
            }
        } else {
            try {
                enqueueRequest(ipAndPort, connectReason, listener)
            } catch (e: Throwable) {
                TZLog.i(
                    tag,
                    "error=${e.message}"
                )
            }
        }
        TZLog.i(tag, "end")
    }

    /**
     * Acts only on the newest handled connection and does nothing when the queue is empty; the
     * connection stays in the queue afterwards.
     */
    fun disconnectCurrent(
        closeSockReason: Int,
        extCode: DisconnectedExtCode
    ) {
        val currConn = handledRequestQueue.peek()
        currConn?.doDisconnect(closeSockReason, extCode)
    }
}
