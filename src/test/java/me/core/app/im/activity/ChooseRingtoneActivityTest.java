package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.adapter.NotificationRingtoneAdapter;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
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

    @Test
    public void groupsCustomRingtoneListKeepsTheGroupType() throws Exception {
        // The phone holds one ringtone of its own.
        File ringtone = new File(Environment.getExternalStorageDirectory(), "Ringtones/chime.mp3");
        ringtone.getParentFile().mkdirs();
        ringtone.createNewFile();
        MediaStoreStandIn.path = ringtone.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        Activity ringtones = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), ChooseRingtoneActivity.class)
                .putExtra("GROUP_OR_USER_Id", "8001").putExtra("is_group", 1));
        Activity custom = StartHarness.tap(ringtones, "more_notification_custom_ringtone");
        ListView list = custom.findViewById(R.id.lv_ringtone);
        NotificationRingtoneAdapter adapter = (NotificationRingtoneAdapter) list.getAdapter();

        assertEquals(2, adapter.notificationType);
        assertEquals(1, adapter.selectedItem.isGroup);
    }

    /** The device's audio index: the one ringtone file, as a ringtone and not as music. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(MoreNotificationRingtoneMgr.projection);
            cursor.addRow(new Object[] {"chime.mp3", path, 1, 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
