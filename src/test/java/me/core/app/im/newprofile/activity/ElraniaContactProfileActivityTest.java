package me.core.app.im.newprofile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.tp.SecondAccount;

/** A friend's profile (chat > header > settings > info) shows every row of where he lives and comes from. A closed profile takes no more profile events. */
@RunWith(RobolectricTestRunner.class)
public class ElraniaContactProfileActivityTest {

    @Test
    public void friendsOtherInfoRowsAllShow() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SecondAccount ken = SecondAccount.activate("ken-phone", "12065550199");
        DTUploadMyProfileCmd up = new DTUploadMyProfileCmd();
        up.myProfile = new DTUserProfileInfo();
        up.myProfile.fullName = "Ken Ito";
        up.myProfile.address_city = "Tacoma, WA";
        up.myProfile.fromAddr = "Sapporo";
        ken.call(274, up);
        ContactListItemModel friend = new ContactListItemModel();
        friend.setUserId(ken.userId);
        ContactDataManager.getInstance().addContact2(friend);
        ChatMgr.getInstance().changeViewToChat(String.valueOf(ken.userId), main);
        Activity settings = StartHarness.tap(StartHarness.follow(main), "tap_to_setting_activity");
        Activity profile = StartHarness.tap(settings, "contact_info");
        ListView other = profile.findViewById(R.id.profile_other_info_list);
        assertEquals(2, other.getChildCount());
    }

    @Test
    public void closedProfileTakesNoMoreProfileEvents() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ElraniaContactProfileActivity.start(main, SecondAccount.activate("ken-phone", "12065550199").userId);
        Activity profile = StartHarness.follow(main);
        assertEquals(ElraniaContactProfileActivity.class, profile.getClass());
        StartHarness.back();
        assertNotSame(profile, UiEventDispatcher.getInstance().listenerMap.get(276));
    }
}
