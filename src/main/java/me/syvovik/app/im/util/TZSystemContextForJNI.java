package me.syvovik.app.im.util;

/**
 * Where the native core asks the app about the device and the system; the app registers its
 * answers with setNativeCallback.
 */
public class TZSystemContextForJNI {

    public interface NativeCallback {
        long getTimeIntervalFromReference();
        String getSubAppId();
        boolean isFileExist(String pathName);
        String getWifiBssid();
        String getTimeZone();
        String getSessionID();
        String getMacAddress();
        String getLocalIpAddress();
        String getISOLanguageCode();
        String getISOCode();
        String getGMTDateTime();
        String getDocumentHomeFolder();
        CarrierInfoEntity getCarrierInfo();
        String getAppShortName();
        String createTempFile();
        boolean deleteTempFile(String filePath);
        boolean createFolder(String path);
        int getNetworkType();
        int getMultiAppType();
        String getLocalDateTime();
        String getLocalDate();
        int getNetworkFlag();
    }

    private static NativeCallback callback;

    public static void setNativeCallback(NativeCallback cb) {
        callback = cb;
    }

    public static NativeCallback getNativeCallback() {
        return callback;
    }
}
