package me.elrania.app.vpn.data;

import android.app.Application;

/**
 * Objects shared by the VPN module.
 */
public class Resources {
    public static Application mApplication;
}
