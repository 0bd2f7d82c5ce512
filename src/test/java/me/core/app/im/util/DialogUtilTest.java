package me.core.app.im.util;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/** The texting warning is only for users without a private number. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void userWithPrivateNumberIsNotWarnedBeforeTexting() {
        PrivatePhoneItemOfMine item = new PrivatePhoneItemOfMine();
        item.phoneNumber = "14155550100";
        PrivatePhoneDataManager.getInstance().ownedItems.add(item);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DialogUtil.shouldShowSendSmsNotifyDialog(activity, "14155550123"));
    }
}
