package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.talk.TalkManager;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** Push-to-talk with a friend starts from the walkie-talkie screen: the friend is invited (message 298). */
@RunWith(RobolectricTestRunner.class)
public class TalkMainActivityTest {

    @Test
    public void talkWithFriendStarts() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");
        ContactListItemModel friend = new ContactListItemModel();
        friend.setUserId(7770003);
        friend.setContactName("Ann");
        ArrayList<Object> contacts = new ArrayList<>();
        contacts.add(friend);
        ContactDataManager.getInstance().replaceContacts(contacts);

        Activity talk = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), TalkMainActivity.class));
        Activity select = StartHarness.tap(talk, "ll_add_user");
        ListView friends = select.findViewById(R.id.talk_select_member_list);
        int before = ServerStandIn.received.size();
        friends.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        assertEquals("7770003", TalkManager.getInstance().getCurrentSession().getSessionId());
        String sent = ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString();
        assertTrue(sent, sent.contains("msgType=298") && sent.contains("conversationUserId=7770003"));

        // Back on the walkie-talkie screen the talk with the friend is on.
        talk = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), TalkMainActivity.class));
        assertEquals("Ann", ((TextView) talk.findViewById(R.id.tv_title)).getText().toString());
    }
}
