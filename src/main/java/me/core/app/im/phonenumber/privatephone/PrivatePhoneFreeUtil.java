/*
 * Static helpers for the free-number offer: an eligibility check and a null-tolerant list refresh.
 */
package me.core.app.im.phonenumber.privatephone;

import me.core.app.im.phonenumber.PrivatePhoneMgrFragment;
import me.core.app.im.util.SharedPreferencesUtil;

public abstract class PrivatePhoneFreeUtil {
    /**
     * True only when the stored free-chance value is exactly 1, no private phone items are loaded,
     * and a second stored flag is false.
     */
    public static boolean isFreeChanceAvailable() {
        return SharedPreferencesUtil.getQueryFreeChance() == 1
                && PrivatePhoneDataManager.getInstance().getAllItems().size() == 0
                && !SharedPreferencesUtil.getAmericanUserIsClickedGetAElraniaPhoneNumber();
    }

    public static void refreshFragment(PrivatePhoneMgrFragment phoneMgrFragment) {
        if(phoneMgrFragment != null)
            phoneMgrFragment.refreshList();
    }
}
