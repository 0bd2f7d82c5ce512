/*
 * Reports and saves whether the user accepted the service terms and policy, stored through SPUtils
 * in its own store.
 */
package me.core.app.im.util;

import me.core.app.im.manager.AccountManager2;

public class SharedPreferencesUtilForDevice {

    public static final String SHARED_PREFERENCE_NAME = "local_info_for_device";
    public static final String IS_AGREE_SERVICE_AND_POLITY = "is_agree_service_and_policy";

    /**
     * While AccountManager2 reports a connection the answer is true without reading the store;
     * otherwise it is the saved flag, false if never set.
     */
    public static boolean isAgreeServiceAndPolicy() {
        if (AccountManager2.getInstance().isConnected()) {
            return true;
        } else {
            return (boolean) SPUtils.get(SHARED_PREFERENCE_NAME, IS_AGREE_SERVICE_AND_POLITY, false);
        }
    }

    public static void setAgreeServiceAndPolicy(boolean isAgree) {
        SPUtils.put(SHARED_PREFERENCE_NAME, IS_AGREE_SERVICE_AND_POLITY, isAgree);
    }
}
