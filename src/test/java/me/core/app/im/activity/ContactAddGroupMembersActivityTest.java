package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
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
import me.syvovik.app.im.tp.TpClientForJNI;

/** A group of two friends made from the Messages tab: a member is needed, then the server keeps the group and its text reaches both friends; its owner deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddGroupMembersActivityTest {

    @Test
    public void groupOfTwoFriendsIsCreatedAndTexted() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SharedPreferences server = TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        String[] friends = {"Ana Ruiz", "Ben Okafor"};
        for (int i = 0; i < friends.length; i++) {
            ContactListItemModel friend = new ContactListItemModel();
            friend.setUserId(1002 + i);
            friend.setElraniaId(10001002 + i);
            friend.setContactName(friends[i]);
            ContactDataManager.getInstance().addContact2(friend);
            db.getJSONObject("users").put(String.valueOf(1002 + i), new JSONObject().put("userId", 1002 + i));
        }
        server.edit().putString("db", db.toString()).commit();

        // Compose, free messages, "new group": the tip dialog's OK opens the naming screen.
        Activity compose = StartHarness.tap(main, "messages_first_compose_imageview");
        ListView rows = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(0).findViewById(R.id.listview);
        rows.performItemClick(null, 0, 0);
        StartHarness.follow(compose);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity naming = StartHarness.follow(compose);
        ((EditText) naming.findViewById(R.id.compose_group_name)).setText("Book club");
        Activity members = StartHarness.tap(naming, "compose_group_next");

        // Done with nobody picked keeps the screen with its tip.
        StartHarness.tap(members, "add_members_done");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing() && shows(tip.getWindow().getDecorView(), members.getString(R.string.group_create_not_select_friends)));
        assertFalse(members.isFinishing());
        tip.dismiss();

        ListView picker = members.findViewById(R.id.listview);
        for (int i = 0; i < 2; i++) {
            picker.performItemClick(picker.getAdapter().getView(i, null, picker), i, i);
        }
        Activity chat = StartHarness.tap(members, "add_members_done");
        assertTrue(chat.getClass().getName(), chat instanceof MessageChatActivity);
        assertEquals("Book club", ((TextView) chat.findViewById(R.id.chat_head_name)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("see you at book club");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();

        db = new JSONObject(server.getString("db", "{}"));
        JSONObject group = db.getJSONObject("groups").getJSONObject(db.getJSONObject("groups").keys().next());
        assertEquals("Book club", group.getString("name"));
        assertEquals(3, group.getJSONArray("members").length());
        for (String member : new String[] {"1002", "1003"}) {
            assertTrue(db.getJSONObject("inbox").getJSONArray(member).toString().contains("see you at book club"));
        }

        // The group is this user's: its settings delete it on the server.
        Activity settings = StartHarness.tap(chat, "tap_to_setting_activity");
        StartHarness.tap(settings, "chat_setting_delete_group");
        AccountSteps.tapDialog(settings, settings.getString(R.string.yes));
        assertEquals(0, new JSONObject(server.getString("db", "{}")).getJSONObject("groups").length());
    }
}
