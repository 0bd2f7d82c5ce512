/*
 * Holds the stack trace captured by one startConnect call and sends it as a Stacktrace analytics
 * event if that connect goes into reconnecting; its other callbacks do nothing.
 */
package me.syvovik.im.core.connect

import com.dt.client.android.analytics.DTEvent

class ConnectStacktraceListener(private val stacktrace: String?) : ConnectListener {
    override fun onDisconnected(p: Int, disconnectedExtCode: DisconnectedExtCode) {

    }

    override fun onConnectFailed(p: Int) {}
    override fun onReconnecting() {
        DTEvent.event(
            "Stacktrace",
            "ConnectModule.Connector.Connect",
            stacktrace
        )
    }

    override fun onConnected() {


    }
}
