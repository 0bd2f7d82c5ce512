/*
 * Models the life of one connection attempt to a server address as a state machine over
 * ConnectStatus. doConnect moves the status to Connecting, posts listener notifications to the
 * TZAsyncTaskHelper handler, arms a 15-second timeout and calls nativeConnect. Native results
 * arrive through onClientConnected and onClientDisconnected, while the timeout ends the attempt
 * through doDisconnect. Every status change goes through setStatus, whose returned previous status
 * lets each transition run only once. The lock is the ConnectStatus class object, so all
 * Connection instances share it.
 */
package me.syvovik.im.core.connect.manager

import android.text.TextUtils
import java.util.concurrent.atomic.AtomicLong

import android.util.Log
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.app.im.util.TZAsyncTaskHelper
import me.syvovik.im.core.connect.ConnectListener
import me.syvovik.im.core.connect.ConnectReason
import me.syvovik.im.core.connect.ConnectStatus
import me.syvovik.im.core.connect.DisconnectedExtCode

class Connection(
        var ipAndPort: Pair<String, Int>,
        var connectReason: ConnectReason,
        var listener: ConnectListener?) {

    companion object {
        /**
         * Shared by all instances, so each Connection gets a distinct, increasing id starting at
         * 0.
         */
        private val idCounter = AtomicLong(0)
    }

    val id = idCounter.getAndIncrement()

    var tag = "ConnectModule.Connection#$id"

    /**
     * Creation time. startConnTime and callNativeConnectTime stay 0 until doConnect actually
     * starts an attempt.
     */
    var time = System.currentTimeMillis()

    var startConnTime = 0L

    var disconnectedResult: DisconnectedResult? = null

    var connectedResult: ConnectedResult? = null

    var callNativeConnectTime = 0L

    /**
     * Read under the same class-object lock that setStatus writes under. Only setStatus can change
     * it.
     */
    var connectStatus = ConnectStatus.Unknown
        get() {
            synchronized(ConnectStatus::class) {
                return field
            }
        }
        private set

    val isConnectSuccess: Boolean
        get() = connectStatus == ConnectStatus.ConnectSuccess

    val isConnecting: Boolean
        get() = connectStatus == ConnectStatus.Connecting

    /**
     * Reads connectStatus once, so both comparisons see the same value.
     */
    val isActive: Boolean
        get() = connectStatus.let {
            it == ConnectStatus.ConnectSuccess || it == ConnectStatus.Connecting
        }

    /**
     * Fires on the handler if it is not cancelled within timeoutMillis. It passes Int.MIN_VALUE as
     * the result, with JavaTimeoutCheck as the ext code.
     */
    private val timeoutTask = Runnable {
        TZLog.i("${this.tag}.timeOutTask.run", "timeOut reached , call doDisconnect")
        doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.JavaTimeoutCheck)
    }

    val timeoutMillis = 15L * 1000


    fun cancelTimeoutTask() {
        val tag = "${this.tag}.cancelTimeoutTask"
        TZAsyncTaskHelper.getInstance().handler.removeCallbacks(timeoutTask)
        TZLog.i(tag, "removed")
    }

    /**
     * Acts only on a transition into Connecting. A second call made while already Connecting gets
     * Connecting back from setStatus and is ignored. A call from Unknown gets Unknown back and
     * proceeds. The timeout is armed before nativeConnect, so an attempt that never gets a
     * callback still ends after 15 seconds. A false return from nativeConnect cancels the timeout
     * at once.
     */
    fun doConnect() {
        val tag = "${this.tag}.doConnect"
        if (setStatus { ConnectStatus.Connecting } != ConnectStatus.Connecting) {
            startConnTime = System.currentTimeMillis()
            TZLog.i(tag, "--------------connection life bgn--------------")
            TZLog.i(tag, "bgn")
            // Posted rather than called, so the listeners run later on the handler thread,
            // possibly after nativeConnect has returned.
            TZAsyncTaskHelper.getInstance().handler.post {
                listener?.onReconnecting()
                ConnectListenerManager.notifyConnectListeners(this@Connection, ConnectStatus.Connecting)
            }

            if (TpClientForJNI.nativeIsConnecting(TpClientForJNI.getmPtr())) {
                TZLog.i(tag, "nativeIsConnecting , why ?")
            }

            startTimeoutTask()
            callNativeConnectTime = System.currentTimeMillis()
            var result = TpClientForJNI.nativeConnect(TpClientForJNI.getmPtr(), ipAndPort.first, ipAndPort.second, 0)
            TZLog.i(tag, "call nativeConnect with:$ipAndPort , result is $result")
            if (!result) {
                cancelTimeoutTask()
            }

            TZLog.i(tag, "end")
        } else {
            TZLog.i(tag, "curr connection is doing connect , ignore this call")
        }
    }

    /**
     * Only the first transition into Disconnected records disconnectedResult; repeated calls just
     * log. nativeDisconnect and the listener notifications happen only when ConnectionManager
     * reports this object as connection 0. A superseded Connection therefore updates its own
     * status without touching the native client or the listeners.
     */
    fun doDisconnect(result: Int, extCode: DisconnectedExtCode) {
        val tag = "${this.tag}.doDisconnect"
        if (setStatus { ConnectStatus.Disconnected } != ConnectStatus.Disconnected) {
            // The exception is never thrown; it only captures the caller's stack for the log.
            val stackTrace = Log.getStackTraceString(Exception("Record Connect Stacktrace"))
            disconnectedResult = DisconnectedResult(result, extCode)
            TZLog.i(tag, "stackTrace:\n--bgn\n\n" + stackTrace + "\n--end")
            if (ConnectionManager.getConnection(0) == this) {
                TZLog.i(tag, "I am THE CURR CONN, do call nativeDisconnect")
                TpClientForJNI.nativeDisconnect(TpClientForJNI.getmPtr())
                TZAsyncTaskHelper.getInstance().handler.post {
                    listener?.onDisconnected(result, extCode)
                    ConnectListenerManager.notifyConnectListeners(this@Connection, ConnectStatus.Disconnected)
                }
                TZLog.i(tag, "steady-state : $this)")
                TZLog.i(tag, "--------------connection life end--------------")
            } else {
                TZLog.i(tag, "I am not THE CURR CONN, OVER!")
                TZLog.i(tag, "steady-state : $this)")
                TZLog.i(tag, "--------------connection life end(11)--------------")
            }
        } else {
            TZLog.i(tag, "already Disconnected , ignore this call .")
            TZLog.i(tag, "steady-state : $this)")
            TZLog.i(tag, "--------------connection life end(12)--------------")
        }
    }

    fun onClientConnected(userId: Long, serverId: Int, localAddress: Long, result: Int, redirectServerIp: String?, port: Int) {
        val tag = "${this.tag}.onClientConnected"
        TZLog.i(tag, "bgn")
        cancelTimeoutTask()
        connectedResult = ConnectedResult(userId, serverId, localAddress, result, redirectServerIp, port)
        TZLog.i(tag, "connectedResult=$connectedResult")
        // Result 0 gives ConnectSuccess. Result 10 or 15 gives Redirected when redirectServerIp is
        // non-empty, and RedirectFailed when it is null or empty. Any other code gives
        // ConnectFailed, so, for example, result 15 with a null redirectServerIp yields
        // RedirectFailed.
        setStatus {
            when (result) {
                0 -> ConnectStatus.ConnectSuccess
                10, 15 -> {
                    if (!TextUtils.isEmpty(redirectServerIp)) {
                        ConnectStatus.Redirected
                    } else {
                        ConnectStatus.RedirectFailed
                    }
                }
                else -> ConnectStatus.ConnectFailed
            }
        }

        // Only ConnectSuccess and ConnectFailed notify listeners here; Redirected and
        // RedirectFailed are only logged.
        when (connectStatus) {
            ConnectStatus.ConnectSuccess -> {
                TZLog.i(tag, "steady-state : $this")
                TZLog.i(tag, "--------------connection life living--------------")
                TZAsyncTaskHelper.getInstance().handler.post {
                    listener?.onConnected()
                    ConnectListenerManager.notifyConnectListeners(this@Connection, ConnectStatus.ConnectSuccess)
                }
            }
            ConnectStatus.ConnectFailed -> {
                TZLog.i(tag, "steady-state : $this")
                TZLog.i(tag, "--------------connection life end--------------")
                TZAsyncTaskHelper.getInstance().handler.post {
                    listener?.onConnectFailed(result)
                    ConnectListenerManager.notifyConnectListeners(this@Connection, ConnectStatus.ConnectFailed)
                }
            }
            else -> {
                TZLog.i(tag, "steady-state : $this")
                TZLog.i(tag, "--------------connection life end(01)--------------")
            }
        }

        TZLog.i(tag, "end")
    }

    /**
     * Cancels the timeout first, so timeoutTask cannot run doDisconnect again after this callback.
     */
    fun onClientDisconnected(result: Int) {
        val tag = "${this.tag}.onClientDisconnected"
        TZLog.i(tag, "bgn")
        cancelTimeoutTask()
        doDisconnect(result, DisconnectedExtCode.CppSocketCallback)
        TZLog.i(tag, "end")
    }

    /**
     * The lambda runs outside the lock. Reading the previous status and the compare-and-assign
     * are synchronized together. The return value is the status before the call, and the
     * caller compares it to the target.
     */
    private fun setStatus(newStatusFun: () -> ConnectStatus): ConnectStatus {
        val tag = "${this.tag}.setStatus"
        val newStatus = newStatusFun()
        val currStatus = synchronized(ConnectStatus::class) {
            val prevStatus = connectStatus
            if (connectStatus == newStatus) {
                //ignore this call
                TZLog.i(tag, "currStatus:$connectStatus , ignore this call")
            } else {
                TZLog.i(tag, "$connectStatus -> $newStatus")
                connectStatus = newStatus
            }
            prevStatus
        }
        return currStatus
    }

    private fun startTimeoutTask() {
        val tag = "${this.tag}.startTimeoutTask"
        TZAsyncTaskHelper.getInstance().handler.removeCallbacks(timeoutTask) // at most one pending timeout task
        TZAsyncTaskHelper.getInstance().handler.postDelayed(timeoutTask, timeoutMillis)
        TZLog.i(tag, "posted")
    }

    override fun toString(): String {
        synchronized(time) {
            return "Connection(id=$id, time=$time, startConnTime=$startConnTime, ipAndPort=$ipAndPort, connectReason=$connectReason, connectStatus=$connectStatus, disconnectedResult=$disconnectedResult, connectedResult=$connectedResult, callNativeConnectTime=$callNativeConnectTime)"
        }
    }


    /**
     * Captures the arguments of onClientConnected, stamped with the time it was built.
     */
    class ConnectedResult(var userId: Long, var serverId: Int, var localAddress: Long, var result: Int, var redirectServerIp: String?, var port: Int) {

        var time = System.currentTimeMillis()

        override fun toString(): String {
            return "ConnectedResult(userId=$userId, serverId=$serverId, localAddress=$localAddress, result=$result, redirectServerIp=$redirectServerIp, port=$port, time=$time)"
        }

    }

    /**
     * Records the result code and DisconnectedExtCode from the call that first marked this
     * connection Disconnected, with a timestamp.
     */
    class DisconnectedResult(var result: Int, var extCode: DisconnectedExtCode) {

        var time = System.currentTimeMillis()

        override fun toString(): String {
            return "DisconnectedResult(result=$result, extCode=$extCode, time=$time)"
        }

    }

}
