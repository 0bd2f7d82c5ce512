package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.entity.GroupModel;

/** The phone contacts picker answers under the request code its caller starts it with. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsPickerActivityTest {

    @Test
    public void answersUnderTheCallersRequestCode() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneContactsPickerActivity.startActivityForAddPhoneContacts(caller, new GroupModel(), 7, true);
        assertEquals(7, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }
}
