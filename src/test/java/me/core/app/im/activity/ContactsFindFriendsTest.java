package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSearchItemReponse;
import me.syvovik.app.im.tp.SecondAccount;

/** Add friend, search: an Elrania ID or a phone number finds the account the server holds; an unknown ID finds none. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFindFriendsTest {

    @Test
    public void searchByIdOrPhoneFindsTheAccountAndAnUnknownIdNone() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SecondAccount ravi = SecondAccount.activate("ravi-phone", "14085550177");
        FindFriendActivity.start(main);
        Activity search = StartHarness.tap(StartHarness.follow(main), "search_contact_edit");
        EditText box = search.findViewById(R.id.search_contact_edit);
        ListView results = search.findViewById(R.id.list);
        String[] keys = {String.valueOf(ravi.publicId), "+14085550177", String.valueOf(ravi.publicId + 1000)};
        for (int i = 0; i < keys.length; i++) {
            box.setText(keys[i]);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StartHarness.follow(search);
            // The ID and the phone number find the account; the last ID is no one's.
            assertEquals(keys[i], i < 2 ? 1 : 0, results.getAdapter().getCount());
            if (i < 2) {
                assertEquals(ravi.userId, ((DTSearchItemReponse) results.getAdapter().getItem(0)).searchedUser.userId);
            }
        }
    }
}
