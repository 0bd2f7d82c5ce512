package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CustomDialog;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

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

    @Test
    public void messageRingtoneIsChosenAndStored() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0)); // the device plays it
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity notifications = StartHarness.tap(StartHarness.tap(main, "more_settings"), "more_settings_notification_first");
        Activity ringtones = StartHarness.tap(notifications, "notification_setting_message");
        ListView list = ringtones.findViewById(R.id.lv_ringtone);
        AudioResourceForNotification chosen = (AudioResourceForNotification) list.getAdapter().getItem(3);
        list.getAdapter().getView(3, null, list).performClick();

        assertSame(chosen, NotificationSettings.getInstance().getChatItem().audioResourceForNotification);
        assertNotSame(chosen, NotificationSettings.getInstance().getGroupChatItem().audioResourceForNotification);
        // Stored: read back from the preferences over another choice.
        NotificationSettings.getInstance().setChatAudio((AudioResourceForNotification) list.getAdapter().getItem(4));
        SharedPreferenceUtilMoreSettings.readOneToOneRingtonePropties();
        assertEquals(chosen.mSystemAudioMetaData.position, NotificationSettings.getInstance().getChatItem().audioResourceForNotification.mSystemAudioMetaData.position);
    }

    @Test
    public void networkCheckShowsTheRealStateAndItsButtonsAct() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        Activity check = StartHarness.boot(new Intent(main, NetWorkCheckActivity.class));
        for (int i = 0; i < 20 && !check.getString(R.string.connected_to_elrania).equals(text(check, R.id.network_check_title)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(check.getString(R.string.connected_to_elrania), text(check, R.id.network_check_title));
        assertEquals(1, shown(check, R.id.connected_to_elrania, R.id.not_connect_to_the_network, R.id.no_connect_to_elrania, R.id.not_connected_to_elrania));
        ((ViewGroup) check.findViewById(R.id.connected_to_elrania)).getChildAt(0).performClick();
        assertTrue(check.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        check = StartHarness.boot(new Intent(main, NetWorkCheckActivity.class));
        assertEquals(check.getString(R.string.not_connected_to_the_network), text(check, R.id.network_check_title));
        assertEquals(View.VISIBLE, check.findViewById(R.id.not_connect_to_the_network).getVisibility());
        ((ViewGroup) check.findViewById(R.id.not_connect_to_the_network)).getChildAt(0).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
    }

    @Test
    public void chatBackgroundChosenForAllChatsAndForOneIsDownloadedAndShown() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity chatSettings = StartHarness.tap(StartHarness.tap(main, "more_settings"), "more_settings_chat_settings");
        download(StartHarness.tap(chatSettings, "chat_settings_background"), 2);
        assertEquals(ChatBackgroundManager.getInstance().getBackgroundFilePath("2"), AccountManager2.getInstance().getDownloadUrl());

        // One chat's own background is kept on its conversation, and the chat shows it.
        ChatMgr.getInstance().changeViewToChat("1999", main);
        Activity chat = StartHarness.follow(main);
        download(StartHarness.tap(StartHarness.tap(chat, "tap_to_setting_activity"), "chat_setting"), 5);
        StartHarness.back().finish();
        assertSame(chat, StartHarness.back());
        assertEquals(ChatBackgroundManager.getInstance().getBackgroundFilePath("5"), ChatMgr.getInstance().getCurrentConversation().getReservedString());
        assertTrue(chat.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    /** Picks the background in the grid's row, agrees to download it, waits for the file, then taps Done. */
    private static void download(Activity select, int row) throws Exception {
        GridView grid = select.findViewById(R.id.chat_setting_bg_select_gridView);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButton().performClick();
        for (int i = 0; i < 100 && ChatBackgroundManager.getInstance().getBackground(row - 1) == null; i++) {
            Thread.sleep(20);
        }
        StartHarness.tap(select, "chat_setting_bg_select_done");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(Activity screen, int... ids) {
        int count = 0;
        for (int id : ids) {
            count += screen.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
