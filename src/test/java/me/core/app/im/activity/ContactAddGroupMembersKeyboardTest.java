package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

/** The soft keyboard's delete on the group members picker takes the last picked friend off; a class of its own, as a group made by another test stays in the process. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddGroupMembersKeyboardTest {

    @Test
    public void softKeyboardDeleteTakesTheLastPickedFriendOff() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String[] friends = {"Ana Ruiz", "Ben Okafor"};
        for (int i = 0; i < friends.length; i++) {
            ContactListItemModel friend = new ContactListItemModel();
            friend.setUserId(1002 + i);
            friend.setElraniaId(10001002 + i);
            friend.setContactName(friends[i]);
            ContactDataManager.getInstance().addContact2(friend);
        }
        Activity compose = StartHarness.tap(main, "messages_first_compose_imageview");
        ListView rows = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(0).findViewById(R.id.listview);
        rows.performItemClick(null, 0, 0);
        StartHarness.follow(compose);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity naming = StartHarness.follow(compose);
        ((EditText) naming.findViewById(R.id.compose_group_name)).setText("Book club");
        Activity members = StartHarness.tap(naming, "compose_group_next");
        ListView picker = members.findViewById(R.id.listview);
        for (int i = 0; i < 2; i++) {
            picker.performItemClick(picker.getAdapter().getView(i, null, picker), i, i);
        }
        TextView title = members.findViewById(R.id.add_members_title);
        assertEquals(members.getString(R.string.add_member_count, 2), title.getText().toString());

        // The keyboard deletes through the input connection: the first delete marks the last friend, the second takes it off.
        InputConnection keyboard = members.findViewById(R.id.et_text).onCreateInputConnection(new EditorInfo());
        keyboard.deleteSurroundingText(1, 0);
        keyboard.deleteSurroundingText(1, 0);
        StartHarness.follow(members);
        assertEquals(members.getString(R.string.add_member_count, 1), title.getText().toString());
    }
}
