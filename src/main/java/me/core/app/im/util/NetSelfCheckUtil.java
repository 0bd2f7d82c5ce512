package me.core.app.im.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;

/**
 * The steps of the network self-check, each run on a worker thread: a network, reachable,
 * connected to the server, logged in.
 */
public class NetSelfCheckUtil {
    private static final long WAIT_MS = 15000;

    public static boolean checkIfConnectedToNet() {
        ConnectivityManager cm = (ConnectivityManager) DTApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the app's network monitor finds the network reachable. */
    public static boolean checkIfNetWorkAvailable() {
        return DTApplication.getInstance().getNetworkMonitor().isReachable();
    }

    private interface Check {
        boolean ok();
    }

    private static boolean waitFor(Check check) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return check.ok();
    }

    public static boolean reconnectServer() {
        if (AppConnectionManager.getInstance().isOnline()) {
            return true;
        }
        DTApplication.redoConnect();
        return waitFor(new Check() {
            public boolean ok() {
                return AppConnectionManager.getInstance().isOnline();
            }
        });
    }

    public static boolean reLogin() {
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            return true;
        }
        AppConnectionManager.getInstance().login2();
        return waitFor(new Check() {
            public boolean ok() {
                return AppConnectionManager.getInstance().isLoggedIn();
            }
        });
    }
}
