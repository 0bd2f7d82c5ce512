package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.elrania.app.im.core.R;

/** Notification settings: a message ringtone is chosen on the ringtone screen, for one-to-one chats only, and stored. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRingtoneActivityTest {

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
}
