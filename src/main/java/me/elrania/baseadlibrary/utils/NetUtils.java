/*
 * Reports whether a VPN seems active. checkVPN first asks ConnectivityManager for the VPN-type
 * network info. When that info, the service or the context is missing, or the lookup throws, it
 * falls back to scanning network interfaces by name.
 */
package me.elrania.baseadlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NetUtils {

    final static private String TAG = "NetUtils";
    /**
     * Returns the VPN network's connected-or-connecting state when the system reports one; every
     * other path, including a null context, ends in the interface scan.
     */
    public static boolean checkVPN(Context context) {

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN) != null) {
                        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting();
                    }
                    return checkVPNConnectionByNetworkInterface();
                } catch (Exception e) {
                    return checkVPNConnectionByNetworkInterface();
                }

            }
            return checkVPNConnectionByNetworkInterface();
        }


        return checkVPNConnectionByNetworkInterface();

    }



    /**
     * Counts an interface as a VPN only when it is up, has at least one address and is named
     * exactly tun0 or ppp0. Any Throwable during the scan is printed and the result is false.
     */
    public static boolean checkVPNConnectionByNetworkInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // With no interface list, the loop is skipped and the method returns false.
            if (networkInterfaces != null) {
                ArrayList<NetworkInterface> networkInterfaceList = Collections.list(networkInterfaces);
                for (NetworkInterface networkInterface : networkInterfaceList) {
                    if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                        if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                            return true;
                        }

                    }
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }



}
