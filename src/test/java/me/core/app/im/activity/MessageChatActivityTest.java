package me.core.app.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;
import app.conversation.ConversationMgr;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.ptt.DTPttReceiver;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.ServerStandIn;
import me.syvovik.im.core.connect.Connector;

/**
 * A text, a photo and a voice note to a friend go to the server, are kept as delivered and show again when the chat is reopened
 * (the note's download gets what was recorded); a recalled text reads as recalled; a text and a photo picked with Select are deleted;
 * another's chat opened from the chat in front shows that one's rows and sends there, a stranger's with the banner, a friend's and an
 * SMS conversation without; after Select and Cancel a finger on the title opens the chat's settings. A chat opened from a search
 * result lists each text once, the one sent there too; a chat switched in shows its own draft and keeps the one left; a reopened
 * chat tells the sender once that a text was read, one that came while it showed too; texts sent while the app was away count
 * unread after a restart (Mark as read offered), and opening their chat tells the sender once of each. A text that comes after
 * Clear all shows on its chat's row in Messages, under one Search bar, and in the chat, once. A chat deleted from its row in
 * Messages (long press > Delete all messages > Yes) leaves the list at once; so does one cleared by its settings' Clear history,
 * whose texts show neither back in the chat nor when it is opened again. In Messages the chat with the newest text is on
 * top, under a chat pinned by a long press > Pin to Top; a row whose last message is a walkie-talkie invitation shows no other chat's text.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {
    private static final String PEER = "1999";

    @Test
    public void textPhotoAndVoiceNoteAreSentAndShownOnReopening() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        ContactListItemModel friend = new ContactListItemModel();
        friend.setUserId(Long.parseLong(PEER));
        friend.setContactName("Ana Ruiz");
        ContactDataManager.getInstance().addContact2(friend);
        ContactNameCache.getInstance().putName(friend.getUserId(), friend.getContactName());
        ChatMgr.getInstance().changeViewToChat(PEER, main);
        Activity chat = StartHarness.follow(main);
        assertTrue(chat.getClass().getName(), chat instanceof MessageChatActivity);
        assertFalse(chat.findViewById(R.id.chat_head_cancel).isShown());
        int before = ServerStandIn.received.size();

        EditText edit = chat.findViewById(R.id.chat_foot_edit);
        edit.setText("hello there");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        assertEquals("", edit.getText().toString());

        // A photo picked from the album the chat's add-more menu opens.
        StartHarness.tap(chat, "chat_add_more_btn");
        Activity album = StartHarness.tap(chat, "expression_tv_chat_add_photo");
        File photo = new File(chat.getFilesDir(), "pic1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.uri = Uri.fromFile(photo);
        item.name = photo.getName();
        item.mimeType = "image/png";
        item.size = photo.length();
        ImagePicker.getInstance().addSelectedImageItem(0, item, true);
        ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The album closes; the chat gets what it picked.
        assertSame(chat, StartHarness.back());
        awaitDb();

        // A voice note: the record button held for more than the two seconds a note needs.
        View record = chat.findViewById(R.id.record_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // What the microphone gave, in the recorder's file (the recorder of this host writes none).
        byte[] said = "voice of the note".getBytes(StandardCharsets.US_ASCII);
        Files.write(Paths.get(PushToTalkManager.getInstance().talkSession.filePath), said);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        StartHarness.follow(chat);
        awaitDb();

        String sent = ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString();
        assertTrue(sent, sent.contains("msgType=1 ") && sent.contains("hello there") && sent.contains("DtImageMessage msgType=2 ") && sent.contains("DtVoiceMessage msgType=9 "));
        List<DTMessage> stored = MessageDbQuery.getMessageListByConversation(PEER);
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[] {1, 2, 9}[i], stored.get(i).getMsgType());
            assertEquals(stored.get(i).toString(), 7, stored.get(i).getMsgState());
        }
        // The receiver's download of the note gets what was recorded.
        DtVoiceMessage note = (DtVoiceMessage) stored.get(2);
        String recorded = note.getVoiceFilePath();
        new DTPttReceiver(note).handleSenderFinishedSpeakering(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(recorded, note.getVoiceFilePath());
        assertArrayEquals(said, Files.readAllBytes(Paths.get(note.getVoiceFilePath())));

        // Reopened, the chat draws its rows again: the text is shown.
        StartHarness.tap(chat, "chat_head_back");
        assertSame(main, StartHarness.back());
        ChatMgr.getInstance().changeViewToChat(PEER, main);
        chat = StartHarness.follow(main);
        assertTrue(StartHarness.describe(chat), shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "hello there"));

        // A text recalled from its menu reads as recalled in the chat and in Ana's row of the list.
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("see you at the gate");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        fromMenu(chat, "see you at the gate", R.id.recall);
        // Row 0 of the confirmation asks the question; row 1 is Recall.
        ((ListView) AccountSteps.showing().findViewById(R.id.content_list)).performItemClick(null, 1, 1);
        awaitDb();
        StartHarness.follow(chat);
        awaitDb();
        View rows = laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder);
        assertTrue(shows(rows, chat.getString(R.string.message_recalled_by_me)));
        // The first recall's tip: OK closes it.
        AccountSteps.showing().findViewById(R.id.button1).performClick();
        assertFalse(shows(rows, "see you at the gate"));

        // Select in the text's menu shows Delete and Forward; the text and the photo below it, both picked, are deleted.
        fromMenu(chat, "hello there", R.id.select);
        View bar = laidOut(chat).findViewById(R.id.chat_layout_bottom_edit);
        assertTrue(shows(bar, chat.getString(R.string.delete)) && shows(bar, "Forward"));
        View photoRow = row(chat, "hello there");
        ListView chatList = (ListView) photoRow.getParent();
        photoRow = chatList.getChildAt(chatList.indexOfChild(photoRow) + 1);
        chatList.performItemClick(photoRow, chatList.getPositionForView(photoRow), 0);
        StartHarness.tap(chat, "edit_delete");
        ((ListView) AccountSteps.showing().findViewById(R.id.content_list)).performItemClick(null, 1, 1);
        awaitDb();
        StartHarness.follow(chat);
        stored = MessageDbQuery.getMessageListByConversation(PEER);
        assertEquals(stored.toString(), 2, stored.size());
        assertEquals(9, stored.get(0).getMsgType());
        assertFalse(bar.isShown());

        // A stranger's chat (1998) opened from this one, the screen in front: it shows that chat's rows and the banner, and a text goes there only.
        ChatMgr.getInstance().changeViewToChat("1998", chat);
        assertSame(chat, StartHarness.follow(chat));
        View banner = chat.findViewById(R.id.chat_unknown_layout_container);
        assertTrue(banner.isShown());
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("meet at six");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        rows = laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder);
        assertTrue(shows(rows, "meet at six") && !shows(rows, chat.getString(R.string.message_recalled_by_me)));
        sent = ServerStandIn.received.stream().filter(r -> r.contains("meet at six")).collect(Collectors.joining("\n"));
        assertTrue(sent, sent.contains("conversationUserId=1998 ") && !sent.contains("conversationUserId=" + PEER));
        // The friend's chat opened over the stranger's (1998): no stranger's banner, and the friend is known (sends not counted).
        ChatMgr.getInstance().changeViewToChat(PEER, chat);
        assertSame(chat, StartHarness.follow(chat));
        assertFalse(banner.isShown() || ((MessageChatActivity) chat).isShowUnknownLayout());
        // The stranger's chat again, then the SMS conversation of the user's number with a phone (not a one-to-one chat) over it: the banner goes.
        AccountSteps.orderNumberWithCredits("14155550100", 415);
        ChatMgr.getInstance().changeViewToChat("1998", chat);
        assertTrue(StartHarness.follow(chat) == chat && banner.isShown());
        ChatMgr.getInstance().changeViewToChat(ConversationMgr.getInstance().getSmsConversation("14155550100", "14155550123").getConversationId(), chat);
        assertSame(chat, StartHarness.follow(chat));
        assertFalse(banner.isShown());
        StartHarness.tap(chat, "chat_head_back");
        View list = laidOut(StartHarness.follow(main)).findViewById(R.id.messages_first_list_listview);
        assertTrue(shows(list, "Ana Ruiz") && shows(list, chat.getString(R.string.message_recalled_by_me)));
    }

    @Test
    public void titleOpensTheSettingsAfterSelectIsCancelled() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ChatMgr.getInstance().changeViewToChat(PEER, main);
        Activity chat = StartHarness.follow(main);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("hello there");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        fromMenu(chat, "hello there", R.id.select);
        StartHarness.tap(chat, "chat_head_cancel");
        Activity settings = StartHarness.tap(chat, "chat_head_name");
        assertTrue(StartHarness.describe(chat), settings instanceof ChatSettingsActivity);
    }

    @Test
    public void chatOpenedFromASearchResultListsEachTextOnce() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // More texts after the one searched for than the chat lists around a result: the rest load as the list's end shows.
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        for (int i = 0; i < 17; i++) {
            ana.send(MessageUtil.createTextMessage(i == 0 ? "pizza tonight" : "text " + i, false, DtAppInfo.getInstance().getUserIdValue()));
        }
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        StartHarness.tap(main, "MessagesLayout");
        Activity search = StartHarness.follow(StartHarness.tap(StartHarness.tap(main, "search_contact_layout"), "search_contact_edit=pizza"));
        ArrayList<View> found = new ArrayList<>();
        laidOut(search).findViewById(R.id.SearchLayout_users_list).findViewsWithText(found, "pizza tonight", View.FIND_VIEWS_WITH_TEXT);
        StartHarness.tap(found.get(0));
        Activity chat = StartHarness.follow(laidOut(StartHarness.follow(search)));
        // A finger drags the list up to its end.
        ListView list = (ListView) row(chat, "pizza tonight").getParent();
        for (int y = 1100; y >= 100; y -= 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1100 - y, y == 1100 ? MotionEvent.ACTION_DOWN : y == 100 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        StartHarness.follow(laidOut(chat));
        listsStored(String.valueOf(ana.userId));
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("found it");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        StartHarness.follow(laidOut(chat));
        listsStored(String.valueOf(ana.userId));
    }

    @Test
    public void aReopenedChatSendsNoSecondReadNotice() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        ana.send(MessageUtil.createTextMessage("lunch at one?", false, DtAppInfo.getInstance().getUserIdValue()));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        // Opened, closed and opened again, her second text coming while the chat shows: Ana is told once of each.
        for (int i = 0; i < 3; i++) {
            ChatMgr.getInstance().changeViewToChat(String.valueOf(ana.userId), main);
            Activity chat = StartHarness.follow(main);
            if (i == 1) {
                ana.send(MessageUtil.createTextMessage("or at two", false, DtAppInfo.getInstance().getUserIdValue()));
                TpClient.getInstance().requestAllOfflineMessage();
                StartHarness.follow(chat);
                awaitDb();
            }
            StartHarness.tap(chat, "chat_head_back");
            awaitDb();
        }
        String inbox = AccountSteps.server().getJSONObject("inbox").getJSONArray(String.valueOf(ana.userId)).toString();
        assertEquals(inbox, 2, inbox.split("\"msgType\":258", -1).length - 1);
    }

    @Test
    public void textsSentWhileTheAppWasAwayCountUnreadAfterARestart() throws Exception {
        StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        // Every screen closed and the process gone with its connection; Ana texts twice; the app starts again (its start loads
        // the unread state) from the launcher and logs in.
        StartHarness.closeAll();
        Connector.INSTANCE.disconnect();
        DTMessage first = MessageUtil.createTextMessage("are you home yet?", false, me);
        DTMessage second = MessageUtil.createTextMessage("the keys are with Leo", false, me);
        ana.send(first);
        ana.send(second);
        UnreadManager.getInstance().load();
        Activity main = StartHarness.tap(StartHarness.boot(null), "MessagesLayout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitDb();
        assertEquals(2, UnreadManager.getInstance().getUnreadCount(String.valueOf(ana.userId)));
        // A finger held on her row in Messages offers Mark as read.
        ArrayList<View> found = new ArrayList<>();
        laidOut(main).findViewById(R.id.messages_first_list_listview).findViewsWithText(found,
                ToolsForMessage.GetTitleNameForMessage(ConversationMgr.getInstance().getConversation(String.valueOf(ana.userId))), View.FIND_VIEWS_WITH_TEXT);
        finger(found.get(0), 800);
        StartHarness.follow(main);
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(main.getString(R.string.mark_as_read)));
        AccountSteps.showing().dismiss();
        // Her chat opened from its row: she is told once that each was read.
        finger(found.get(0), 60);
        StartHarness.tap(StartHarness.follow(main), "chat_head_back");
        awaitDb();
        JSONArray inbox = AccountSteps.server().getJSONObject("inbox").getJSONArray(String.valueOf(ana.userId));
        List<String> told = new ArrayList<>();
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject kept = inbox.getJSONObject(i).getJSONObject("properties");
            if (kept.getInt("msgType") == 258) {
                told.addAll(Arrays.asList(kept.getString("content").split(":")));
            }
        }
        List<String> texts = Arrays.asList(first.getMsgId(), second.getMsgId());
        texts.sort(null);
        told.sort(null);
        assertEquals(texts, told);
    }

    @Test
    public void switchedChatShowsItsOwnDraftAndKeepsTheOneLeft() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ChatMgr.getInstance().changeViewToChat(PEER, main);
        Activity chat = StartHarness.follow(main);
        EditText edit = chat.findViewById(R.id.chat_foot_edit);
        edit.setText("the key is under the mat");
        // Another's text comes in; a finger on its notification opens his chat.
        SecondAccount dario = SecondAccount.activate("dario-phone", "");
        dario.send(MessageUtil.createTextMessage("film at eight?", false, DtAppInfo.getInstance().getUserIdValue()));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(chat);
        awaitDb();
        List<Notification> shown = shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        assertSame(chat, StartHarness.follow(chat));
        assertEquals("", edit.getText().toString());
        assertEquals("the key is under the mat", ConversationMgr.getInstance().getConversation(PEER).getExtra());
        // His draft; then the first chat opened from this one, in front: its draft shows and his is kept.
        edit.setText("yes, see you there");
        ChatMgr.getInstance().changeViewToChat(PEER, chat);
        assertSame(chat, StartHarness.follow(chat));
        assertEquals("the key is under the mat", edit.getText().toString());
        assertEquals("yes, see you there", ConversationMgr.getInstance().getConversation(String.valueOf(dario.userId)).getExtra());
    }

    @Test
    public void aTextAfterClearAllShowsOnItsRowAndInItsChat() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        ana.send(MessageUtil.createTextMessage("the bakery has rye today", false, me));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        // More > Settings > Clear > All messages > Delete; back to Messages, where her next text comes in.
        Activity clear = StartHarness.tap(StartHarness.tap(StartHarness.tap(main, "MoreLayout"), "more_settings"), "more_settings_clear");
        StartHarness.tap(clear, "clear_detail_all_messages");
        AccountSteps.tapDialog(clear, clear.getString(R.string.delete));
        awaitDb();
        StartHarness.back();
        main = StartHarness.tap(StartHarness.back(), "MessagesLayout");
        ana.send(MessageUtil.createTextMessage("the rye sold out, sorry", false, me));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        ListView list = laidOut(main).findViewById(R.id.messages_first_list_listview);
        int bars = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            bars += list.getChildAt(i).isShown() && list.getChildAt(i).getId() == R.id.search_contact_layout ? 1 : 0;
        }
        assertEquals(1, bars);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "the rye sold out, sorry", View.FIND_VIEWS_WITH_TEXT);
        finger(found.get(0), 60);
        Activity chat = StartHarness.follow(main);
        assertTrue(StartHarness.describe(chat), shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "the rye sold out, sorry"));
        listsStored(String.valueOf(ana.userId));
    }

    @Test
    public void aChatDeletedFromItsRowLeavesTheMessagesListAtOnce() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        SecondAccount dario = SecondAccount.activate("dario-phone", "");
        ana.send(MessageUtil.createTextMessage("the bakery has rye today", false, me));
        dario.send(MessageUtil.createTextMessage("film at eight?", false, me));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        StartHarness.tap(main, "MessagesLayout");
        // A finger held on Dario's row > Delete all messages > Yes: his row goes from the list on screen, hers stays.
        ListView list = laidOut(main).findViewById(R.id.messages_first_list_listview);
        String title = ToolsForMessage.GetTitleNameForMessage(ConversationMgr.getInstance().getConversation(String.valueOf(dario.userId)));
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "film at eight?", View.FIND_VIEWS_WITH_TEXT);
        finger(found.get(0), 800);
        StartHarness.follow(main);
        found.clear();
        AccountSteps.showing().getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.menu_all_msg), View.FIND_VIEWS_WITH_TEXT);
        StartHarness.tap(found.get(0));
        AccountSteps.tapDialog(StartHarness.follow(main), main.getString(R.string.yes));
        awaitDb();
        laidOut(main);
        assertFalse(shows(list, "film at eight?") || shows(list, title));
        assertTrue(shows(list, "the bakery has rye today"));
    }

    @Test
    public void aChatsOwnClearHistoryTakesItsRowAndTextsOffTheScreen() throws Exception {
        Activity main = StartHarness.tap(StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn"), "MessagesLayout");
        SecondAccount fyodor = SecondAccount.activate("fyodor-phone", "");
        fyodor.send(MessageUtil.createTextMessage("the tarp is in the shed now", false, DtAppInfo.getInstance().getUserIdValue()));
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        // His chat from its row; the settings button > Clear history by a finger; Back in the chat, then Back to Messages.
        ListView list = laidOut(main).findViewById(R.id.messages_first_list_listview);
        String title = ToolsForMessage.GetTitleNameForMessage(ConversationMgr.getInstance().getConversation(String.valueOf(fyodor.userId)));
        finger(list.getChildAt(rowOf(list, "the tarp is in the shed now")), 60);
        Activity chat = StartHarness.follow(main);
        StartHarness.tap(StartHarness.tap(chat, "tap_to_setting_activity"), "chat_setting_clear_history");
        awaitDb();
        assertSame(chat, StartHarness.back());
        assertFalse(shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "the tarp is in the shed now"));
        StartHarness.tap(chat, "chat_head_back");
        laidOut(StartHarness.follow(main));
        assertFalse(shows(list, "the tarp is in the shed now") || shows(list, title));
        // Opened again, the chat shows none of it.
        ChatMgr.getInstance().changeViewToChat(String.valueOf(fyodor.userId), main);
        chat = StartHarness.follow(main);
        assertFalse(shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "the tarp is in the shed now"));
    }

    /** Two texts of a chat stamped in the same millisecond are listed in the order they came. */
    @Test
    @SuppressWarnings("unchecked")
    public void textsOfTheSameMillisecondKeepTheirOrder() throws Exception {
        StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        List<DTMessage> messages = ChatMgr.getInstance().getMessages();
        messages.clear();
        for (String text : new String[] {"on my way", "five minutes"}) {
            DTMessage message = MessageUtil.createTextMessage(text, false, PEER);
            message.setMsgTimestamp(1700000000000L);
            messages.add(message);
        }
        assertEquals(Arrays.asList("on my way", "five minutes"),
                ((List<DTMessage>) ChatMgr.getInstance().getSortedMessages()).stream().map(DTMessage::getContent).collect(Collectors.toList()));
        messages.clear();
    }

    /** The chat lists the texts of the conversation with the user as they are stored: each once, in order. */
    @SuppressWarnings("unchecked")
    static void listsStored(String user) {
        assertEquals(MessageDbQuery.getMessageListByConversation(user).stream().map(DTMessage::getContent).collect(Collectors.toList()),
                ((List<DTMessage>) ChatMgr.getInstance().getSortedMessages()).stream().map(DTMessage::getContent).collect(Collectors.toList()));
    }

    /** A long press on the text's row, then the item of its menu. */
    static void fromMenu(Activity chat, String text, int item) throws Exception {
        row(chat, text).findViewById(R.id.chatting_bg_pop).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        StartHarness.follow(chat);
    }

    /** A finger on what shows of the view, held for ms, as a device delivers it to the window. */
    static void finger(View view, long ms) {
        Rect part = new Rect();
        view.getGlobalVisibleRect(part);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? ms : 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, part.exactCenterX(), part.exactCenterY(), 0));
        }
    }

    /** The chat's row that shows the text. */
    static View row(Activity chat, String text) {
        ArrayList<View> found = new ArrayList<>();
        laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The screen measured and laid out as a frame would, so lists build their rows. */
    static Activity laidOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return screen;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Database writes run on the app's database thread: wait until what was posted before has run. */
    static void awaitDb() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            MainLooperThread.getInstance().post(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theNewestTextsChatIsOnTopOfMessagesUnderAPinnedOne() throws Exception {
        Activity main = StartHarness.tap(StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn"), "MessagesLayout");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", ""), bo = SecondAccount.activate("bo-phone", "");
        String[] texts = {"the bakery has rye today", "the bus is late again", "the rye is sold out"};
        ListView list = null;
        for (int i = 0; i < texts.length; i++) {
            (i == 1 ? bo : ana).send(MessageUtil.createTextMessage(texts[i], false, me));
            TpClient.getInstance().requestAllOfflineMessage();
            StartHarness.follow(main);
            awaitDb();
            list = laidOut(main).findViewById(R.id.messages_first_list_listview);
            // Each new text puts its chat's row above the other's: Bo's, then Ana's again.
            assertTrue(i == 0 || rowOf(list, texts[i]) < rowOf(list, texts[i - 1]));
        }
        // A long press on Bo's row > Pin to Top: his row goes above Ana's newer one.
        finger(list.getChildAt(rowOf(list, "the bus is late again")), 800);
        ArrayList<View> pin = new ArrayList<>();
        AccountSteps.showing().getWindow().getDecorView().findViewsWithText(pin, main.getString(R.string.chat_menu_stickyontop), View.FIND_VIEWS_WITH_TEXT);
        StartHarness.tap(pin.get(0));
        laidOut(StartHarness.follow(main));
        assertTrue(rowOf(list, "the bus is late again") < rowOf(list, "the rye is sold out"));
    }

    @Test
    public void aWalkieTalkieInvitationsRowShowsNoOtherChatsText() throws Exception {
        Activity main = StartHarness.tap(StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn"), "MessagesLayout");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", ""), bo = SecondAccount.activate("bo-phone", "");
        DTMessage invite = new DTMessage();
        invite.setMsgType(298);
        invite.setContent("{\"Talk\":\"" + ana.userId + "\",\"Attach\":\"" + ana.userId + "\",\"DtId\":\"" + ana.publicId + "\",\"name\":\"Ana\"}");
        invite.setConversationId(me);
        invite.setConversationUserId(me);
        // Ana texts, Bo texts (his row on top), then Ana's walkie-talkie invitation puts her row on top, in the row view that showed Bo's text.
        Object[][] sent = {{ana, MessageUtil.createTextMessage("the bakery has rye today", false, me)}, {bo, MessageUtil.createTextMessage("the bus is late again", false, me)}, {ana, invite}};
        for (Object[] one : sent) {
            ((SecondAccount) one[0]).send((DTMessage) one[1]);
            TpClient.getInstance().requestAllOfflineMessage();
            StartHarness.follow(main);
            awaitDb();
            laidOut(main);
        }
        // Ignore by finger; Keypad, then Messages again.
        StartHarness.tap(AccountSteps.showing().findViewById(R.id.btn_ignore));
        StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "MessagesLayout");
        ListView list = laidOut(main).findViewById(R.id.messages_first_list_listview);
        int showing = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            showing += shows(list.getChildAt(i), "the bus is late again") ? 1 : 0;
        }
        assertEquals(1, showing);
    }

    /** The position among the list's rows on screen of the row that shows the text. */
    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        throw new AssertionError(text + " shows on no row");
    }
}
