package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForMessage;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.tp.SecondAccount;

/**
 * A stranger who texts this user before she has set her name is named once she sets it: a later lookup of her name asks
 * the server again. In a class of its own, as the profile requests under way are kept in static state.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityStrangerNameTest {

    @Test
    public void strangersNameShowsOnceSheSetsIt() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        ana.send(MessageUtil.createTextMessage("hi, it is me", false, me));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        // She has no name yet: the lookup asks the server, which has none either.
        ToolsForMessage.GetNameForUserId(ana.userId);
        StartHarness.follow(main);
        awaitDb();
        // She sets her name; the lookups after that learn it.
        DTUploadMyProfileCmd upload = new DTUploadMyProfileCmd();
        upload.myProfile = new DTUserProfileInfo();
        upload.myProfile.fullName = "Ana Reyes";
        ana.call(274, upload);
        ToolsForMessage.GetNameForUserId(ana.userId);
        StartHarness.follow(main);
        awaitDb();
        assertEquals("Ana Reyes", ToolsForMessage.GetNameForUserId(ana.userId));
    }
}
