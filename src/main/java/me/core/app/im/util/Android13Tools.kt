/*
 * Registers broadcast receivers as not exported on Android 13 and later, and with the plain
 * two-argument call on earlier versions, behind one version check.
 */
package me.core.app.im.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

fun isAndroid13(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}

fun registerReceiver(ctx: Context, receive: BroadcastReceiver, filter: IntentFilter) {
    if (isAndroid13()) {
        ctx.registerReceiver(receive, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        ctx.registerReceiver(receive, filter)
    }
}
