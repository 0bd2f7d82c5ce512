/*
 * Answers whether the app can reach the network and its server, and some variants show an error
 * dialog when it cannot. The dialog variants check reachability through the application's
 * NetworkMonitor first and only then the server state from AppConnectionManager, so each call
 * shows at most one dialog. The remaining methods query Android's ConnectivityManager directly for
 * the active network type or for any connected network, and show no dialogs.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.im.core.connect.NetworkMonitor;

public class ToolsForConnect {

    // Network Status Check
    public static boolean CheckNetworkStatusForLoginedNoDialog()
    {
        boolean ret = true;

        NetworkMonitor networkMonitor = DTApplication.getInstance().getNetworkMonitor();
        if(networkMonitor == null) {
            ret = false;
        } else {
            if (!networkMonitor.isReachable()) {
                ret = false;
            } else {
                if(!AppConnectionManager.getInstance().isLoggedIn()) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * An unreachable network shows the no-data dialog; a reachable network without a login shows
     * the network-error dialog.
     */
    public static boolean CheckNetworkStatusForLogined(Activity context){
        boolean ret = true;

        if(!DTApplication.getInstance().getNetworkMonitor().isReachable())
        {
            ret = false;
            DialogUtil.ShowDialogForNetworkNoData(context);
        }
        else
        {
            if(!AppConnectionManager.getInstance().isLoggedIn())
            {
                ret = false;
                DialogUtil.ShowDialogForNetworkError(context);
            }
        }

        return ret;
    }

    /**
     * Same flow as CheckNetworkStatusForLogined, but the second step tests isConnected instead of
     * isLoggedIn.
     */
    public static boolean CheckNetworkStatus(Activity context)
    {
        boolean ret = true;

        if(!DTApplication.getInstance().getNetworkMonitor().isReachable())
        {
            DialogUtil.ShowDialogForNetworkNoData(context);
            ret = false;
        }
        else
        {
            if(!AppConnectionManager.getInstance().isConnected())
            {
                DialogUtil.ShowDialogForNetworkError(context);
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Checks reachability only and shows the no-data dialog when it fails.
     */
    public static boolean CheckHasNetwork(Activity context)
    {
        boolean ret = true;

        if(!DTApplication.getInstance().getNetworkMonitor().isReachable())
        {
            DialogUtil.ShowDialogForNetworkNoData(context);
            ret = false;
        }

        return ret;
    }

    // Only check network is ready
    public static boolean checkHasNetworkNoShowDialog(Activity activity)
    {
        if(!DTApplication.getInstance().getNetworkMonitor().isReachable())
        {
            return false;
        }
        return true;
    }

    /**
     * Judge system connection type
     */
    public static String GetConnectedTypeToStr(Context context){
        String typeStr = "";
        int type = GetConnectedType(context);
        // -1 is what GetConnectedType returns when no network is available, and it maps to "NO";
        // any type not listed yields an empty string.
        switch (type)
        {
            case ConnectivityManager.TYPE_MOBILE:
                typeStr = "MOBILE";
                break;

            case ConnectivityManager.TYPE_WIFI:
                typeStr = "WIFI";
                break;

            case ConnectivityManager.TYPE_MOBILE_SUPL:
                typeStr = "MOBILE_SUPL";
                break;

            case ConnectivityManager.TYPE_MOBILE_DUN:
                typeStr = "MOBILE_DUN";
                break;

            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                typeStr = "MOBILE_HIPRI";
                break;

            case ConnectivityManager.TYPE_WIMAX:
                typeStr = "WIMAX";
                break;

            case -1:
                typeStr = "NO";
                break;

            default:
                break;
        }

        return typeStr;
    }

    public static int GetConnectedType(Context context){
        // Returns -1 when context is null or when there is no active network or it is not
        // available; otherwise returns the ConnectivityManager type constant.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    // CheckNetwork
    public static boolean checkNetworkConnectionState(Context context)
    {
        // True as soon as any network reports CONNECTED; false when the service or its network
        // list is null or none is connected. Unlike GetConnectedType, this needs a non-null
        // context.
        boolean ret = false;

        ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn != null)
        {
            NetworkInfo[] networks = conn.getAllNetworkInfo();
            if(networks != null)
            {
                for(NetworkInfo networkInfo:networks)
                {
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }
}
