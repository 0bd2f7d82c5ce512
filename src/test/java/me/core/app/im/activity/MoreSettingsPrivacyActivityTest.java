package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.datatype.DTRequestFriendListCmd;
import me.core.app.im.datatype.DTSearchUsersCmd;
import me.core.app.im.datatype.DTSetPresenceCmd;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.ToolsForPresence;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTSearchItem;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Privacy settings: the read-alert toggle is stored, synced to the user's other devices and shown on the next open; with find me
 * by phone and email off, another user's search for the linked number finds nobody, and finds the user again when it is on; a friend
 * sees this user online only while Share online status is on, and this app shows a friend online only while the friend shares it;
 * the alias given to a friend stays when the friend list comes again.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsPrivacyActivityTest {

    @Test
    public void readAlertToggleIsStoredSyncedAndShownOnNextOpen() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity settings = StartHarness.tap(main, "more_settings");
        Activity privacy = StartHarness.tap(settings, "more_settings_privacy");
        assertTrue(privacy.getClass().getName(), privacy instanceof MoreSettingsPrivacyActivity);
        boolean was = ((ToggleButton) privacy.findViewById(R.id.more_sendreadalert_toggleButton)).isChecked();

        // The flip goes to the user's other devices as a read-alert sync message.
        int before = ServerStandIn.received.size();
        StartHarness.tap(privacy, "more_sendreadalert_toggleButton");
        String sync = "{\"readAlert\":" + (was ? 0 : 1) + "}";
        List<String> sent = new ArrayList<>(ServerStandIn.received.subList(before, ServerStandIn.received.size()));
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("message ") && s.contains(sync)));

        // Stored: the screen opened again reads the new state back from the preferences.
        StartHarness.tap(privacy, "more_settings_chat_settings_back");
        assertTrue(privacy.isFinishing());
        privacy = StartHarness.tap(settings, "more_settings_privacy");
        assertEquals(!was, ((ToggleButton) privacy.findViewById(R.id.more_sendreadalert_toggleButton)).isChecked());
    }

    /** How many users another account's search for the phone number (516) finds. */
    private static int found(SecondAccount searcher, String phone) {
        DTSearchItem item = new DTSearchItem();
        item.searchType = 3; // a phone number
        item.searchKey = phone;
        DTSearchUsersCmd cmd = new DTSearchUsersCmd();
        cmd.itemsToSearch = new ArrayList<>(Collections.singletonList(item));
        return ((DTSearchUserResponse) searcher.call(516, cmd)).searchResult.size();
    }

    /** The presence of this user in another account's friend list (259). */
    private static int presenceSeenBy(SecondAccount friend) {
        return ((DTRequestFriendListResponse) friend.call(259, new DTRequestFriendListCmd())).a_friend_list.get(0).presenceStatus;
    }

    @Test
    public void onlineStatusShowsOnlyWhileSharedAndAFriendsAliasStays() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SecondAccount friend = SecondAccount.activate("friend-phone", "14155550177");
        DTSetupBuddyPairCmd pair = new DTSetupBuddyPairCmd();
        pair.buddy = new DTUserItem(DtAppInfo.getInstance().getUserIdLong(), 0, "me");
        friend.call(529, pair);
        // Shared by default: online (2) as this app logged in; hidden (6) once Share online status is off.
        assertEquals(2, presenceSeenBy(friend));
        StartHarness.tap(main, "MoreLayout");
        StartHarness.tap(StartHarness.tap(StartHarness.tap(main, "more_settings"), "more_settings_privacy"), "more_shareonline_toggleButton");
        assertEquals(6, presenceSeenBy(friend));

        // The friend shares: this app's friend list shows the friend online, and no longer once the friend stops.
        for (int status : new int[] {2, 6}) {
            DTSetPresenceCmd set = new DTSetPresenceCmd();
            set.presenceStatus = status;
            friend.call(562, set);
            ContactManager.requestFriendList();
            StartHarness.follow(main);
            assertEquals(status == 2 ? "Online" : "", ToolsForPresence.GetPresenceByUserId(friend.userId, false));
        }

        // An alias given on the friend's profile (535) stays when the friend list comes again, as at the next login.
        ElraniaContactProfileActivity.start(main, friend.userId);
        Activity alias = StartHarness.tap(StartHarness.follow(main), "name_text_view");
        StartHarness.tap(alias, "address_edit=Kit");
        StartHarness.tap(alias, "right_text");
        StartHarness.back();
        ContactManager.requestFriendList();
        StartHarness.follow(main);
        assertEquals("Kit", ContactDataManager.getInstance().getContactByUserId(friend.userId).getNickName());
    }

    @Test
    public void findMeOffHidesTheLinkedNumberFromSearch() throws Exception {
        Activity profile = AccountSteps.signUpAndOpenProfile();
        AccountSteps.linkPhone(StartHarness.tap(profile, "more_bind_phone"), "6465550188");
        StartHarness.back();
        Activity main = StartHarness.back();
        SecondAccount other = SecondAccount.activate("other-phone", "14155550199");
        assertEquals(1, found(other, "6465550188"));

        Activity privacy = StartHarness.tap(StartHarness.tap(main, "more_settings"), "more_settings_privacy");
        StartHarness.tap(privacy, "more_find_me_toggleButton");
        assertEquals(0, found(other, "6465550188"));
        StartHarness.tap(privacy, "more_find_me_toggleButton");
        assertEquals(1, found(other, "6465550188"));
    }
}
