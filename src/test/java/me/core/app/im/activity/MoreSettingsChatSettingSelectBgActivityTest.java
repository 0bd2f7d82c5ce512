package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CustomDialog;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.ChatMgr;
import me.elrania.app.im.core.R;

/** Chat background: one chosen in chat settings for all chats, and one chosen for a single chat, is downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsChatSettingSelectBgActivityTest {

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

    /** Picks the background in the grid's row, agrees to download it, waits for the file and Done to come back, then taps Done. */
    private static void download(Activity select, int row) throws Exception {
        GridView grid = select.findViewById(R.id.chat_setting_bg_select_gridView);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButton().performClick();
        for (int i = 0; i < 100 && !select.findViewById(R.id.chat_setting_bg_select_done).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartHarness.tap(select, "chat_setting_bg_select_done");
    }
}
