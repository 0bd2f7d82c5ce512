/*
 * Keeps one process-wide list of ConnectListener objects with no duplicates, and passes connection
 * status changes on to them. Adding a listener and copying the list both lock the list.
 * Notification walks a copy, so a listener can be added while others are being notified without
 * disturbing the loop in progress. Each ConnectStatus maps to one listener callback, with codes
 * read from the Connection. When the connection has no recorded result, the code defaults to
 * Int.MIN_VALUE or DisconnectedExtCode.Unknown.
 */
package me.syvovik.im.core.connect.manager

import java.util.LinkedList

import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.connect.ConnectListener
import me.syvovik.im.core.connect.ConnectStatus
import me.syvovik.im.core.connect.DisconnectedExtCode

object ConnectListenerManager {
    private val tag = "ConnectModule.ConnectListenerManager"
    private val listeners = LinkedList<ConnectListener>()


    /**
     * Copies the list under its lock so callers can iterate without holding it; listeners added
     * later do not appear in a copy already returned.
     */
    fun getListeners(): List<ConnectListener> {
        val snapShot = LinkedList<ConnectListener>()
        synchronized(listeners) {
            snapShot.addAll(listeners)
        }
        return snapShot
    }

    fun notifyConnectListeners(
        connection: Connection,
        nowConnectStatus: ConnectStatus
    ) {
        val tag = "$tag.notifyGlobalConnectListeners"
        TZLog.i(tag,
            "bgn . listeners num = ${listeners.size}, " +
                "nowConnectStatus=$nowConnectStatus, " +
                "connection=$connection"
        )
        // Walking a copy means a listener that registers another listener from inside its callback
        // cannot cause a ConcurrentModificationException on the live list.
        getListeners().forEach {
            // Only these four statuses reach listeners; any other status notifies no one.
            when (nowConnectStatus) {
                ConnectStatus.Connecting -> it.onReconnecting()
                ConnectStatus.ConnectSuccess -> it.onConnected()
                ConnectStatus.Disconnected -> it.onDisconnected(
                    connection.disconnectedResult?.result ?: Int.MIN_VALUE,
                    connection.disconnectedResult?.extCode ?: DisconnectedExtCode.Unknown
                )
                ConnectStatus.ConnectFailed -> it.onConnectFailed(
                    connection.connectedResult?.result ?: Int.MIN_VALUE
                )
                else -> Unit
            }
        }
        TZLog.i(tag, "end . listeners num = ${listeners.size}, connection=$connection")
    }

    /**
     * The equality scan and the add share one lock, so two threads cannot both add an equal
     * listener. Registering the same listener twice still yields one callback per event.
     */
    fun addConnectListener(connectListener: ConnectListener) {
        synchronized(listeners) {
            var find = false
            listeners.forEach {
                if (it == connectListener) {
                    find = true
                }
            }
            if (!find) {
                listeners.add(connectListener)
            }
        }
    }

}
