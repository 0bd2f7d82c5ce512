package me.core.app.im.view;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.activity.ConferenceContactListActivity;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

/** A number picked from the attendee search is the one picked, though its contact has another. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListViewForConferenceCallTest {

    @Test
    public void theNumberPickedFromTheSearchIsPicked() throws Exception {
        ContactListItemModel ana = new ContactListItemModel();
        ana.setContactId(7);
        ana.setContactName("Ana Silva");
        ArrayList<ContactListItemModel.ContactDataEntry> numbers = new ArrayList<>();
        for (String data : new String[] {"14155550101", "14155550102"}) {
            ContactListItemModel.ContactDataEntry number = new ContactListItemModel.ContactDataEntry();
            number.setData(data);
            numbers.add(number);
        }
        ana.setPhoneNumberArray(numbers);
        ContactDataManager.getInstance().getPhoneContactMap().put(7, ana);

        ConferenceContactListActivity picker = Robolectric.buildActivity(ConferenceContactListActivity.class).setup().get();
        ContactsListViewForConferenceCall list = picker.findViewById(R.id.conference_call_contact_list_listview);
        for (int i = 0; i < 500 && !list.hasContactsLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) list.findViewById(R.id.et_text)).setText("Ana");
        for (int i = 0; i < 500 && list.listView.getAdapter() != list.searchAdapter; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ConferenceCallContactModel first = (ConferenceCallContactModel) list.searchAdapter.getItem(0);
        list.listView.performItemClick(null, 0, 0);
        assertSame(first, list.getSelectedList().get(0));
    }
}
