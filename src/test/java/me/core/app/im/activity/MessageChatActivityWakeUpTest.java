package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.laidOut;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.userwakeup.UserWakeUpPushReceiver;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.elrania.app.im.core.R;
import wakeup.WakeUpTips;

/** On the second day, a user with a number who has made a call gets the wake-up text on that number, drawn as come in. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityWakeUpTest {

    @Test
    public void secondDayWakeUpTextComesInOnTheUsersNumber() throws Exception {
        Activity chat = openSecondDayWakeUpChat();
        // The text is drawn on the received side, the row with the sender's name.
        String tip = WakeUpTips.getDay2ReceivedTip();
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.pulltorefresh_listview_holder)).getRefreshableView();
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertTrue(StartHarness.describe(chat), shows(row, tip));
        assertNotNull(row.findViewById(R.id.chatting_user_tv));
        // The wake-up voicemail before it, downloaded, shows its length in its narrow bubble.
        TextView length = rows.findViewById(R.id.chat_voice_text);
        assertTrue(StartHarness.describe(chat), "3''".contentEquals(length.getText()) && length.getWidth() > 0);
    }

    /** Signs up, orders a number, makes it the second day after a call, and opens the chat from the wake-up text's notification. */
    static Activity openSecondDayWakeUpChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // A number bought with credits, as the number screens order it; a day later, after a call.
        AccountSteps.orderNumberWithCredits("14155550100", 415);
        StartHarness.follow(main);
        SharedPreferencesUtil.SaveNewUserFirstLoginTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        SharedPreferencesUtilUserWakeUp.init(app);
        SharedPreferencesUtilUserWakeUp.setHasMadeCall(true);
        app.sendBroadcast(new Intent(app, UserWakeUpPushReceiver.class));
        StartHarness.follow(main);
        awaitDb();

        // Its notification opens the chat.
        String tip = WakeUpTips.getDay2ReceivedTip();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (tip.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                notification.contentIntent.send();
            }
        }
        Activity chat = laidOut(StartHarness.follow(main));
        assertTrue("no wake-up text notified: " + chat.getClass().getName(), chat instanceof MessageChatActivity);
        return chat;
    }
}
