package me.elrania.app.im.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {
    /** Screens of one item that their callers always hand over (a conversation, record, number, type...). */
    private static final List<String> NEED_CALLERS_EXTRAS = Arrays.asList("AppWallContactsSelectActivity",
            "AppWallGroupSelectActivity", "AppWallSendActivity", "BackupAndRestoreDetailActivity",
            "CallRecordsDetailActivity", "ChatSettingsActivity", "ChooseRingtoneActivity", "ConferenceHistoryActivity",
            "ConfigActivity", "ContactAddGroupMembersActivity", "ContactsTypeActivity", "FacebookDetailActivity",
            "GroupAddMemberActivity", "GroupMembersActivity", "HistoryItemDetailActivity", "ImageCropActivity",
            "InviteLeaveMessageActivity", "KeypadSelectContactInfoActivity", "MessageChatActivity",
            "MessageComposeInfoActivity", "PayByCreditCardConfirmActivity", "PrivatePhoneSettingActivity",
            "TransferGVNumberActivity", "OfferWebViewActivity", "SystemContactProfileActivity", "PayPhoneNumberActivity",
            "PackagePurchaseMultyCountryActivity", "PackagePurchaseForNotUSUserActivity", "AdBuyPhoneNumberPayActivity",
            // opened only from the chat screen, which sets up the expression library first
            "GifManagerActivity",
            // the multidex loader, which ends its process when it closes
            "LoadResActivity");

    @Test
    public void everyDeclaredActivityStartsAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : declared) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            if (NEED_CALLERS_EXTRAS.contains(type.getSimpleName())) {
                continue;
            }
            try {
                Robolectric.buildActivity(type, new Intent(app, type)).setup().pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                Throwable c = e;
                while (c.getCause() != null) {
                    c = c.getCause();
                }
                failed.add(info.name + ": " + c + " at " + (c.getStackTrace().length > 0 ? c.getStackTrace()[0] : ""));
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
