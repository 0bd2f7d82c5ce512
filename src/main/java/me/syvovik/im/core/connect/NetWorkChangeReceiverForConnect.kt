/*
 * Forwards every broadcast it receives to the shared NetworkMonitor instance, which decides what
 * to do based on the intent action.
 */
package me.syvovik.im.core.connect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetWorkChangeReceiverForConnect : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NetworkMonitor.instance.handleActions(context, intent)
    }
}
