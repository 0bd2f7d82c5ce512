package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * Users blocked through the server (305) are listed from the server's blocks (540) with the name of each profile (276); one unblocked
 * there is a friend again while the other, still blocked, is not. He is a contact: his call history detail's Edit takes a name
 * and warns of one over 64 bytes with the field and the limit, and the detail offers Unblock, which makes him a friend again.
 */
@RunWith(RobolectricTestRunner.class)
public class UnblockUserActivityTest {

    @Test
    public void blockedUserIsListedAndUnblockedFromHisHistoryDetail() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        SharedPreferences server = screen.getSharedPreferences("tzim_server", 0);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").put("2002", new JSONObject().put("userId", 2002).put("publicId", 10002002).put("profile", "{\"fullName\":\"Bob\"}"))
                .put("2003", new JSONObject().put("userId", 2003).put("publicId", 10002003).put("profile", "{\"fullName\":\"Cleo\"}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("friends", new JSONArray().put(2002).put(2003));
        server.edit().putString("db", db.toString()).commit();

        for (long friend : new long[] {2003, 2002}) {
            DTBlockUserCmd block = new DTBlockUserCmd();
            block.friendUserId = friend;
            TpClient.getInstance().blockUser(block);
        }
        StartHarness.follow(screen);

        Activity unblock = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UnblockUserActivity.class));
        ListView users = unblock.findViewById(R.id.unblock_users_list);
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("Bob", ((DTUserProfileInfo) users.getAdapter().getItem(0)).getFullName());
        assertEquals("Cleo", ((DTUserProfileInfo) users.getAdapter().getItem(1)).getFullName());
        // Cleo's Unblock asks for the friend list again (259): she is a friend again, Bob, still blocked, is not.
        StartHarness.tap(users.getChildAt(1).findViewById(R.id.unblock_users_button_green));
        StartHarness.follow(unblock);
        assertNotNull(ContactDataManager.getInstance().getFriendById(2003L));
        assertNull(ContactDataManager.getInstance().getFriendById(2002L));

        // Bob is a contact: his detail's Edit shows the name field.
        ContactListItemModel bob = new ContactListItemModel();
        bob.setUserId(2002);
        bob.setContactName("Bob");
        ContactDataManager.getInstance().addContact2(bob);
        ContactNameCache.getInstance().putName(2002L, "Bob");
        CallRecord call = new CallRecord();
        call.setCallId("2002");
        Activity detail = StartHarness.boot(new Intent(unblock, HistoryItemDetailActivity.class)
                .putExtra(HistoryItemDetailActivity.TAG_CALLRECORD, call));
        assertTrue(detail.findViewById(R.id.history_detail_info_unblock).isShown());
        assertFalse(detail.findViewById(R.id.iv_fb).isShown());
        StartHarness.tap(detail, "profile_btn_edit_nickname");
        StartHarness.tap(detail, "profile_et_inputnick=" + "Bob".repeat(22));
        assertEquals("Name can be at most 64 characters long.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The one-button warning's OK is button3, the one that shows.
        StartHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button3));
        StartHarness.tap(detail, "history_detail_info_unblock");
        assertFalse(BlockListManager.getInstance().isBlocked(2002));
        assertNotNull(ContactDataManager.getInstance().getFriendById(2002L));
    }
}
