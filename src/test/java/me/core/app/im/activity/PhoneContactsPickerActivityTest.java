package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.view.ContactSelectView;
import me.elrania.app.im.core.R;

/** The phone contacts picker answers under the request code its caller starts it with, and keeps its picks when a warning is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsPickerActivityTest {

    @Test
    public void answersUnderTheCallersRequestCode() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneContactsPickerActivity.startActivityForAddPhoneContacts(caller, new GroupModel(), 7, true);
        assertEquals(7, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancellingTheInvalidNumberWarningKeepsThePicks() {
        shadowOf(Looper.getMainLooper()).idle();
        PhoneContactsPickerActivity picker = Robolectric.buildActivity(PhoneContactsPickerActivity.class).setup().get();
        ContactSelectView select = (ContactSelectView) ((FrameLayout) picker.findViewById(R.id.container)).getChildAt(0);
        ContactListItemModel picked = new ContactListItemModel();
        picked.setContactNum("12345");
        select.selectedList.add(picked);
        select.inputText = "1234567";
        picker.findViewById(R.id.contacts_pick_done).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, picker.getString(R.string.cancel), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        assertEquals(1, select.getSelectedList().size());
    }
}
