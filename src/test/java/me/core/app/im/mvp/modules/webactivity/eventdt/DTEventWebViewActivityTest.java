package me.core.app.im.mvp.modules.webactivity.eventdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.mvp.modules.webactivity.event.alarm.EventAlarmReceiver;
import me.elrania.app.im.core.R;

/** A page in the event web view calls the app through the JS bridge and gets its answer back; an app action opens the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class DTEventWebViewActivityTest {

    @After
    public void close() {
        StartHarness.closeAll();
    }

    @Test
    public void navigatorCallFromThePageRestylesTheBarAndIsAnswered() throws Exception {
        // Screens open it with start(this, url), as the purchase screens do for their terms.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DTEventWebViewActivity.start(caller, UrlConstants.TERMS_OF_SERVICE_URL);
        Activity screen = StartHarness.boot(shadowOf(caller).getNextStartedActivity());
        BridgeWebView web = screen.findViewById(R.id.bridge_webview);

        // What the page's script sends through window.WebViewJavascriptBridgeNative.
        web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"5600\",\"params\":{\"navigator\":"
                + "{\"title\":\"Lucky Box\",\"isShow\":1,\"text\":\"Rules\"}}}"), "cb_1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lucky Box", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
        TextView right = screen.findViewById(R.id.tv_nav_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Rules", right.getText().toString());
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("WebViewJavascriptBridge._handleMessageFromNative(")
                && answer.contains("cb_1") && Uri.decode(answer).contains("\"code\":200"));

        // PAGE_FREE_CREDIT (1300): the app opens its Get credits screen and answers the page.
        web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"1300\"}"), "cb_2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GetCreditsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("cb_2") && Uri.decode(answer).contains("\"code\":200"));

        // Each listed page type the app holds opens its screen; a share sends the page's link.
        String[][] opens = {{"1001", "LinkSecondPhoneActivity"}, {"1006", "NewFriendsActivity"}, {"1100", "PrivatePhoneGetActivity"},
                {"1101", "PrivatePhoneAreaCodeSearchActivity"}, {"1500", "PosterActivity"}, {"1600", "MessageComposeActivity"},
                {"1700", "MainElrania"}};
        for (String[] open : opens) {
            web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"" + open[0] + "\"}"), "cb_" + open[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(open[0], shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("." + open[1]));
        }
        web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"5001\",\"params\":{\"extendData\":{\"url\":\"http://127.0.0.1/e/1\"}}}"), "cb_5001");
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/e/1"));
        // The wallet's rights page (1501) has no screen here: the page hears it is not supported.
        web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"1501\"}"), "cb_1501");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Uri.decode(shadowOf(web).getLastEvaluatedJavascript()).contains("\"code\":404"));
    }
    @Test
    public void navigatorWithAnInvalidColorKeepsThePlainBar() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DTEventWebViewActivity.start(caller, UrlConstants.TERMS_OF_SERVICE_URL);
        Activity screen = StartHarness.boot(shadowOf(caller).getNextStartedActivity());
        BridgeWebView web = screen.findViewById(R.id.bridge_webview);

        // A page sends a gradient entry that is no hex colour.
        web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"5600\",\"params\":{\"navigator\":"
                + "{\"title\":\"Lucky Box\",\"isShow\":1,\"text\":\"Rules\",\"gradient\":[\"red\"]}}}"), "cb_1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lucky Box", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(screen.getColor(R.color.color_gray_222222), ((TextView) screen.findViewById(R.id.webview_title)).getCurrentTextColor());
        assertTrue(Uri.decode(shadowOf(web).getLastEvaluatedJavascript()).contains("\"code\":200"));
    }

    @Test
    public void remindersOfTwoCampaignsBothArrive() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DTEventWebViewActivity.start(caller, UrlConstants.TERMS_OF_SERVICE_URL);
        Activity screen = StartHarness.boot(shadowOf(caller).getNextStartedActivity());
        BridgeWebView web = screen.findViewById(R.id.bridge_webview);

        // Two campaign pages each ask for a daily reminder (5500) until two days from now.
        String end = String.valueOf(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        for (int campaign = 11; campaign <= 12; campaign++) {
            web.send("AppBridgeSuperFn", Uri.encode("{\"type\":\"5500\",\"params\":{\"extendData\":{\"campaignId\":" + campaign
                    + ",\"pushTime\":\"12:00:00\",\"endTime\":\"" + end + "\",\"content\":\"Reminder " + campaign + "\"}}}"), "cb_" + campaign);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Each alarm goes off in turn; both campaigns' reminders are shown.
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder shown = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            new EventAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                shown.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|');
            }
        }
        assertTrue(shown.toString(), shown.toString().contains("Reminder 11") && shown.toString().contains("Reminder 12"));
    }
}
