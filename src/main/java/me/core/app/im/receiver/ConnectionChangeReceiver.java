package me.core.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import k.a.a.a.da.ConnectionChangeTask;

import me.core.app.im.manager.DTApplication;

/**
 * Every broadcast creates a new task that keeps a reference to this receiver.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hand the connectivity change over to the application for handling
        DTApplication.getInstance().addTask(new ConnectionChangeTask(this));
    }
}
