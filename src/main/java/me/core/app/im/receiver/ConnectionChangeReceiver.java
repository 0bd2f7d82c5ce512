/*
 * Forwards each intent this receiver gets, with its context, to the network monitor held by the
 * application instance.
 */
package me.core.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;

/**
 * Passes each connectivity broadcast to NetworkMonitor.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No action filtering happens here, so handleActions sees every intent delivered to this
        // receiver.
        DTApplication.getInstance().getNetworkMonitor().handleActions(context, intent);
    }
}
