package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.callhistory.db.MessageDbQuery;
import app.conversation.ConversationMgr;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BackupUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.tp.ServerStandIn;

/** A chat is backed up to the user's storage space, deleted, restored from the restore list; a second restore is stopped by Back while it downloads, and a third brings the chat back; the backup is then deleted. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsBackupActivityTest {
    private static final String PEER = "1999";

    @Test
    public void chatIsBackedUpRestoredAndTheBackupDeleted() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        ChatMgr.getInstance().changeViewToChat(PEER, main);
        Activity chat = StartHarness.follow(main);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("keep this");
        StartHarness.tap(chat, "chat_foot_send");
        settle();
        chat.finish();
        NotificationSettings.getInstance().setLastSoundKey("d41d8cd98f00b204"); // the user has set a password

        // The first visit asks the server for the space, has none, creates one and registers it.
        StartHarness.tap(main, "MoreLayout");
        Activity settings = StartHarness.tap(main, "more_settings");
        Activity backup = StartHarness.tap(settings, "more_settings_backup");
        settle();
        String spaceUrl = SharedPreferencesUtilForBackup.getSpaceUrl();
        String user = DtAppInfo.getInstance().getUserIdValue();
        assertFalse(spaceUrl.isEmpty());
        assertTrue(ServerStandIn.received.toString(), ServerStandIn.received.stream().anyMatch(r -> r.contains("commandTag=701") && URLDecoder.decode(r, StandardCharsets.UTF_8).contains(spaceUrl)));

        StartHarness.tap(backup, "more_backup_backup_item");
        press("Yes");
        Activity detail = StartHarness.follow(backup);
        press("Yes"); // not on Wi-Fi: back up over mobile data
        settle();
        assertEquals(2, TpClient.getInstance().createListRequest(user, spaceUrl, BackupUtil.BACKUP_ROOT_DIR).length); // the archive and its done mark
        detail.finish();
        backup.finish();

        ConversationMgr.getInstance().deleteConversationAndMessage(ConversationMgr.getInstance().getConversation(PEER));
        settle();
        assertNull(MessageDbQuery.getMessageListByConversation(PEER));

        backup = StartHarness.tap(settings, "more_settings_backup");
        settle();
        Activity list = StartHarness.tap(backup, "more_backup_restore_item");
        ListView rows = list.findViewById(R.id.restore_list_listview);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        press("Yes");
        StartHarness.follow(list);
        press("Yes");
        settle();
        assertEquals(list, StartHarness.back()); // leaving the finished restore stops no download
        assertEquals("keep this", MessageDbQuery.getMessageListByConversation(PEER).get(0).getContent());

        // Restored again with a large part (copied for a second or so): Back > OK while it downloads stops it.
        File part = new File(TZContentUploaderForJNI.storageFile(spaceUrl, TpClient.getInstance().createListRequest(user, spaceUrl, BackupUtil.BACKUP_ROOT_DIR)[0].key).getParentFile(), "large.dat");
        File local = new File(SDCardUtil.BackupPath, part.getName());
        try (RandomAccessFile sparse = new RandomAccessFile(part, "rw")) {
            sparse.setLength(500000000L);
        }
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        press("Yes");
        detail = StartHarness.follow(list);
        press("Yes");
        for (int i = 0; i < 2000 && local.length() == 0; i++) { // until the part's copy has begun
            Thread.sleep(5);
        }
        detail.findViewById(R.id.backup_and_restore_detail_back).performClick();
        press("OK");
        assertEquals(list, StartHarness.back());
        for (int i = 0; i < 4000 && local.exists(); i++) { // the core's copy runs to its end, then the cancelled restore ends
            Thread.sleep(5);
        }
        part.delete();

        // The next restore brings the text back.
        ConversationMgr.getInstance().deleteConversationAndMessage(ConversationMgr.getInstance().getConversation(PEER));
        settle();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        press("Yes");
        StartHarness.follow(list);
        press("Yes");
        settle();
        assertEquals(list, StartHarness.back());
        assertEquals("keep this", MessageDbQuery.getMessageListByConversation(PEER).get(0).getContent());

        StartHarness.tap(list, "restore_list_erase");
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        StartHarness.tap(list, "restore_list_delete_btn");
        press("OK");
        settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_backup_history).getVisibility());
        assertEquals(0, TpClient.getInstance().createListRequest(user, spaceUrl, BackupUtil.BACKUP_ROOT_DIR).length);
    }

    /** Lets the screens' worker threads and the database thread finish what they were given. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
