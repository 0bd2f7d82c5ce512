/*
 * Holds one user's id, app type, server and local version codes and a list of device app entries.
 * When the app type is left at -1, getAppType derives it from the first entry's device id instead.
 */
package me.syvovik.app.im.appfeature;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class UserDeviceAppInfo {

    public long userId;
    /**
     * A value of -1 means unset, so getAppType falls back to the device list; setting -1 again
     * restores that fallback.
     */
    public int appType = -1;
    public int appVersionCodeServer = -1;
    public int appVersionCodeLocal = -1;
    public ArrayList<DeviceAppInfo> deviceAppInfoList;
    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public int getAppType() {
        // For example, appType 3 returns 3 directly, while -1 with an empty list returns -1.
        if (appType != -1) {
            return appType;
        } else {
            return getAppTypeByDeviceId();
        }
    }
    public void setAppType(int appType) {
        this.appType = appType;
    }
    public int getAppVersionCodeServer() {
        return appVersionCodeServer;
    }
    public void setAppVersionCodeServer(int appVersionCodeServer) {
        this.appVersionCodeServer = appVersionCodeServer;
    }
    public int getAppVersionCodeLocal() {
        return appVersionCodeLocal;
    }
    public void setAppVersionCodeLocal(int appVersionCodeLocal) {
        this.appVersionCodeLocal = appVersionCodeLocal;
    }
    public ArrayList<DeviceAppInfo> getDeviceAppInfoList() {
        return deviceAppInfoList;
    }
    public void setDeviceAppInfoList(ArrayList<DeviceAppInfo> deviceAppInfoList) {
        this.deviceAppInfoList = deviceAppInfoList;
    }
    
    // Derives the app type from the first device id when none was set explicitly.
    private int getAppTypeByDeviceId() {
        int type = -1;
        // A null or empty list leaves type at -1, so callers can still receive -1.
        if (deviceAppInfoList != null && deviceAppInfoList.size() > 0) {
            String deviceId =  deviceAppInfoList.get(0).getDeviceId() ;
            // The ".telos" check runs first, so an id that StringUtils.contains matches against both strings
            // yields 5.
            if (StringUtils.contains(deviceId, ".telos")){
                type = 5;
            } else if (StringUtils.contains(deviceId, "dttalk")) {
                type = 3;
            } else {
                // A null device id also lands here, because StringUtils.contains returns false for
                // null input.
                type = 0;
            }
        } 
        
        return type;
    }


}
