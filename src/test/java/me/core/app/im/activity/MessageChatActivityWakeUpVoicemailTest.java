package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.laidOut;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.userwakeup.UserWakeUpPushReceiver;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.elrania.app.im.core.R;
import wakeup.WakeUpTips;

/** The second day's wake-up voicemail, its downloaded recording gone from storage since, shows it failed with a retry when tapped. (A class of its own, as MessageChatActivityWakeUpTest: the wake-up is sent once per process.) */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityWakeUpVoicemailTest {

    @Test
    public void tappingTheWakeUpVoicemailWhoseRecordingIsGoneOffersARetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        AccountSteps.orderNumberWithCredits("14155550100", 415);
        StartHarness.follow(main);
        SharedPreferencesUtil.SaveNewUserFirstLoginTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        SharedPreferencesUtilUserWakeUp.init(app);
        SharedPreferencesUtilUserWakeUp.setHasMadeCall(true);
        app.sendBroadcast(new Intent(app, UserWakeUpPushReceiver.class));
        StartHarness.follow(main);
        awaitDb();
        String tip = WakeUpTips.getDay2ReceivedTip();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (tip.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                notification.contentIntent.send();
            }
        }
        Activity chat = laidOut(StartHarness.follow(main));
        assertTrue("no wake-up text notified: " + chat.getClass().getName(), chat instanceof MessageChatActivity);
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.pulltorefresh_listview_holder)).getRefreshableView();
        String retry = chat.getString(R.string.dialog_disconnected_retry);
        assertFalse(StartHarness.describe(chat), shows(rows, retry));

        // The greeting's file is deleted; a tap on the voicemail's bubble then finds no recording to play.
        assertTrue(new File(VoicemailManager.getInstance().getWakeupPath()).delete());
        View bubble = rows.findViewById(R.id.chat_voice_text);
        while (bubble.getId() != R.id.chatting_bg_pop) {
            bubble = (View) bubble.getParent();
        }
        StartHarness.tap(bubble);
        chat = laidOut(StartHarness.follow(chat));
        assertTrue(StartHarness.describe(chat), shows(rows, retry));
    }
}
