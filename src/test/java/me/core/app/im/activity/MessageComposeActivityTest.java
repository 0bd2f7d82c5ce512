package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.callhistory.db.MessageDbQuery;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.group.GroupServiceManager;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.call.CallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.tp.TpClientForJNI;

/** An SMS to a typed number needs a private number; from an owned one it goes through the gateway (and the chat's call button calls the number), is kept as delivered and drawn as the user's own; a new text group of two typed numbers texts both, through the group service from a number of the year's package, whose owner's "#exit" ends it (a text typed in it then drops it in the app too); another's settings save, turn invite confirmation on and off, rename, take a member off and delete it (gone in the app too); the phone contacts picker's A-Z index fits its list; a text abroad with no credits asks for credits, with credits it takes the rate its chat and the chat's settings show (whose Block, voicemail off, reaches the server through the block screen), and one the credits left don't cover gets the not-enough-balance dialog and takes nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them
public class MessageComposeActivityTest {

    @Test
    public void smsFromAnOwnedNumberToOneAndToATextGroupOfTwo() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity compose = StartHarness.tap(main, "messages_first_compose_imageview");
        View sms = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1);
        ((EditText) sms.findViewById(R.id.et_text)).setText("4155550123");
        StartHarness.follow(compose);
        sms.findViewById(R.id.btn_compose_message).performClick();
        StartHarness.follow(compose);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), compose.getString(R.string.sms_need_private_number_tip)));
        ShadowDialog.getLatestDialog().dismiss();

        // A number bought with credits, as the number screens order it.
        AccountSteps.orderNumberWithCredits("14155550100", 415);
        SharedPreferences server = TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
        // The app reads its balance again, as it does after a purchase.
        TpClient.getInstance().getMyBalance();
        StartHarness.follow(compose);

        sms.findViewById(R.id.btn_compose_message).performClick();
        Activity chat = StartHarness.follow(compose);
        assertTrue(chat.getClass().getName(), chat instanceof MessageChatActivity);
        assertEquals("+1 415-555-0123", ((TextView) chat.findViewById(R.id.chat_head_name)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("hi from my number");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();

        List<DTMessage> stored = MessageDbQuery.getMessageListByConversation("14155550100|14155550123");
        assertEquals(1, stored.size());
        assertEquals("hi from my number", stored.get(0).getContent());
        assertEquals(7, stored.get(0).getMsgState());
        String sent = new JSONObject(server.getString("db", "{}")).getJSONObject("sms").toString();
        assertTrue(sent, sent.contains("hi from my number") && sent.contains("1|4155550123"));
        // Drawn as the user's own: the row without the sender's name that received texts have.
        assertTrue(shows(MessageChatActivityTest.laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "hi from my number"));
        assertNull(chat.findViewById(R.id.pulltorefresh_listview_holder).findViewById(R.id.chatting_user_tv));

        // New text group: two numbers typed in the phone picker, the owned number sends; a text reaches both.
        StartHarness.tap(chat, "chat_head_back");
        main = StartHarness.back();
        Activity from = textGroup(main);
        chat = StartHarness.tap(from, "select_pn_done");
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("meet at 7 by the lake");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        sent = new JSONObject(server.getString("db", "{}")).getJSONObject("sms").toString();
        for (String to : new String[] {"1|4155550123", "1|6465550188"}) {
            assertTrue(sent, sent.contains("\"to\":[\"" + to + "\"],\"text\":\"meet at 7 by the lake\""));
        }

        // From a number of the year's package the group service makes the group: its chat opens, and a text reaches both.
        AccountSteps.orderNumberWithCredits("14155550101", 415, "DT01001");
        StartHarness.tap(chat, "chat_head_back");
        while (StartHarness.back() != main) {
            // each screen above the main one closes, as Back closes it
        }
        chat = serviceGroup(main, server);
        String ended = new JSONObject(server.getString("db", "{}")).getJSONObject("serviceGroups").keys().next();
        // After a text, its owner's "#exit" in its chat ends it and closes the chat; a text typed in its chat (the row stays) is refused and the app drops the group; another is made.
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("see you at the lake");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("#exit");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        assertEquals(0, new JSONObject(server.getString("db", "{}")).getJSONObject("serviceGroups").length());
        assertTrue(chat.isFinishing());
        while (StartHarness.back() != main) {
            // each screen above the main one closes, as Back closes it
        }
        chat = groupRow(main, ended);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("anyone there");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        assertNull(GroupServiceManager.getInstance().getGroup(Long.parseLong(ended)));
        ShadowDialog.getLatestDialog().dismiss();
        StartHarness.tap(chat, "chat_head_back");
        StartHarness.back();
        chat = serviceGroup(main, server);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("bring water");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        sent = new JSONObject(server.getString("db", "{}")).getJSONObject("sms").toString();
        for (String to : new String[] {"14155550123", "16465550188"}) {
            assertTrue(sent, sent.contains("\"from\":\"14155550101\",\"to\":[\"" + to + "\"],\"text\":\"bring water\""));
        }

        // Its settings: saved to the friend list (the same chat comes back under the name, its settings and texts go on), renamed, a member taken off (no longer texted), deleted.
        Activity save = StartHarness.tap(StartHarness.tap(chat, "tap_to_setting_activity"), "chat_setting_create_group");
        StartHarness.tap(save, "create_group_et_name=Lake runners");
        assertEquals("Create Group", ((TextView) save.findViewById(R.id.create_group_btn_ok)).getText().toString());
        assertSame(chat, StartHarness.tap(save, "create_group_btn_ok"));
        assertEquals("Lake runners", ((TextView) chat.findViewById(R.id.chat_head_name)).getText().toString());
        Activity settings = StartHarness.tap(chat, "tap_to_setting_activity");
        // Saved, its members add members unasked; invite confirmation turned on (after OK) and off again.
        ToggleButton confirm = settings.findViewById(R.id.chat_setting_invite_confirm_toggleButton);
        assertEquals("Invite confirmation", ((TextView) ((ViewGroup) confirm.getParent()).getChildAt(0)).getText().toString());
        for (boolean on : new boolean[] {true, false}) {
            StartHarness.tap(settings, "chat_setting_invite_confirm_toggleButton");
            if (on) {
                ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
            }
            StartHarness.follow(settings);
            JSONObject groups = new JSONObject(server.getString("db", "{}")).getJSONObject("serviceGroups");
            assertEquals(on ? 0 : 2, groups.getJSONObject(groups.keys().next()).getLong("flag") & 2);
            assertEquals(on, confirm.isChecked());
        }
        Activity name = StartHarness.tap(settings, "contact_edit");
        StartHarness.tap(name, "et_input_groupname=Trail runners");
        StartHarness.tap(name, "group_editname_save");
        StartHarness.back();
        Activity members = StartHarness.tap(settings, "chat_setting_see_all_members");
        ((ListView) MessageChatActivityTest.laidOut(members).findViewById(R.id.group_edit_member_list)).getChildAt(1).performLongClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.listContentPanel);
        ((ListView) items.getChildAt(items.getChildCount() - 1)).performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        StartHarness.follow(members);
        while (StartHarness.back() != chat) {
            // each screen above the chat closes, as Back closes it
        }
        assertEquals("Trail runners", ((TextView) chat.findViewById(R.id.chat_head_name)).getText().toString());
        assertTrue(shows(MessageChatActivityTest.laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), chat.getString(R.string.group_member_removed, "+1 646-555-0188")));
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("last lap");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        sent = new JSONObject(server.getString("db", "{}")).getJSONObject("sms").toString();
        assertTrue(sent, sent.contains("\"to\":[\"14155550123\"],\"text\":\"last lap\"") && !sent.contains("\"to\":[\"16465550188\"],\"text\":\"last lap\""));
        String deleted = new JSONObject(server.getString("db", "{}")).getJSONObject("serviceGroups").keys().next();
        settings = StartHarness.tap(chat, "tap_to_setting_activity");
        StartHarness.tap(settings, "chat_setting_delete_group");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        StartHarness.follow(settings);
        assertEquals(0, new JSONObject(server.getString("db", "{}")).getJSONObject("serviceGroups").length());
        assertNull(GroupServiceManager.getInstance().getGroup(Long.parseLong(deleted)));
    }

    @Test
    public void smsAbroadAsksForCreditsThenTakesTheRateItsChatShows() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // The list's compose button when an earlier run's conversations are listed, else the empty page's.
        Activity compose = StartHarness.tap(main, main.findViewById(R.id.messages_first_list_compose_imageview).isShown() ? "messages_first_list_compose_imageview" : "messages_first_compose_imageview");
        AccountSteps.orderNumberWithCredits("14155550177", 415);
        StartHarness.follow(compose);
        AccountSteps.giveCredits(0);
        TpClient.getInstance().getMyBalance();
        View sms = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1);
        ((EditText) sms.findViewById(R.id.et_text)).setText("+447700900412");
        StartHarness.follow(compose);
        sms.findViewById(R.id.btn_compose_message).performClick();
        Activity chat = StartHarness.follow(compose);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("landing at Heathrow");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        // The text abroad costs credits: the low-balance dialog shows, and nothing goes out.
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(chat.getString(R.string.sendtext_low_balance_des, "0.0")));
        assertFalse(AccountSteps.server().toString().contains("landing at Heathrow"));

        // With 3 credits it goes out, and the rate its chat shows leaves the balance; the next, which what is left doesn't cover, gets the not-enough-balance dialog and takes nothing: Get credits shows what is left.
        AccountSteps.giveCredits(3);
        TpClient.getInstance().getMyBalance();
        AccountSteps.tapDialog(chat, chat.getString(R.string.cancel));
        float rate = Float.parseFloat(CallingPlanManager.getInstance().getSmsCreditDisplay((GroupConversation) ChatMgr.getInstance().getCurrentConversation()));
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("landing at Heathrow");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        assertTrue(AccountSteps.server().toString().contains("landing at Heathrow"));
        // The chat's settings (a finger on its title) show the rate the text took.
        String taken = chat.getString(R.string.sms_rate, 3 - AccountSteps.server().getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getDouble("balance"));
        Activity settings = StartHarness.tap(chat, "tap_to_setting_activity");
        String shown = AccountSteps.text(settings, R.id.sms_rate);
        assertTrue(shown, shown.startsWith(taken));
        // Its Block, the number's voicemail off: the block screen (started for a result, as on a phone) saves it on its Back, and the toggle shows it.
        StartHarness.tap(StartHarness.tap(settings, "chat_setting_block_toggleButton"), "private_setting_mute_back");
        assertTrue(((ToggleButton) settings.findViewById(R.id.chat_setting_block_toggleButton)).isChecked());
        JSONArray numbers = PrivatePhoneChooseActivityTest.user().getJSONArray("numbers");
        String saved = "";
        for (int i = 0; i < numbers.length(); i++) {
            if ("14155550177".equals(numbers.getJSONObject(i).getString("phoneNumber"))) {
                saved = numbers.getJSONObject(i).toString();
            }
        }
        assertTrue(numbers.toString(), saved.contains("\"blockNumberList\":[\"447700900412\"]"));
        StartHarness.tap(settings, "chat_settings_title_back");
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("taxi to Paddington");
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(chat.getString(R.string.sms_failed_sms_sender_no_enough_balance)));
        assertFalse(AccountSteps.server().toString().contains("taxi to Paddington"));
        Activity credits = StartHarness.tap(StartHarness.tap(StartHarness.back(), "MoreLayout"), "more_get_credits");
        assertEquals(credits.getString(R.string.more_get_credits_credits_up) + ": " + String.format("%.2f", 3 - rate), AccountSteps.text(credits, R.id.get_credits_balance));
    }

    @Test
    public void smsChatsCallButtonCallsItsNumber() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity compose = StartHarness.tap(main, main.findViewById(R.id.messages_first_list_compose_imageview).isShown() ? "messages_first_list_compose_imageview" : "messages_first_compose_imageview");
        AccountSteps.orderNumberWithCredits("14155550166", 415);
        TpClient.getInstance().getMyBalance();
        StartHarness.follow(compose);
        View sms = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1);
        ((EditText) sms.findViewById(R.id.et_text)).setText("7735550126");
        StartHarness.follow(compose);
        sms.findViewById(R.id.btn_compose_message).performClick();
        Activity chat = StartHarness.follow(compose);
        // A finger on its call button: the call to its number goes out, and the chat finds it and shows it calling; the hang-up ends it.
        Activity screen = StartHarness.tap(chat, "chat_call_btn");
        assertTrue(CallManager.getInstance().getCurrentCall().getCallingPhoneNumber().endsWith("7735550126"));
        assertEquals(R.drawable.anim_calling_top, shadowOf(((ImageView) chat.findViewById(R.id.chat_call_btn)).getDrawable()).getCreatedFromResId());
        StartHarness.tap(screen, "call_out_end");
        assertNull(CallManager.getInstance().getCurrentCall());
    }

    @Test
    public void phonePickersIndexFitsItsList() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ArrayList<Object> book = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            ContactListItemModel.ContactDataEntry number = new ContactListItemModel.ContactDataEntry();
            number.setData("41555501" + (int) c);
            ContactListItemModel contact = new ContactListItemModel();
            contact.setContactId(c);
            contact.setContactName(c + "lex");
            contact.setPhoneNumberArray(new ArrayList<>(List.of(number)));
            book.add(contact);
        }
        ContactDataManager.getInstance().addContactItems(book);
        // A new text group's Next (the group type the SMS tab gives) opens the phone contacts picker.
        Activity group = StartHarness.boot(new Intent(main, MessageComposeGroupActivity.class).putExtra("group_type", 7));
        Activity picker = StartHarness.tap(group, "compose_group_next");
        ListView rows = picker.findViewById(R.id.messages_all_users_list);
        // The rows come once the contacts are read in the background.
        for (int i = 0; i < 20 && rows.getAdapter() == null; i++) {
            StartHarness.follow(picker);
        }
        NewContactsSideBar index = picker.findViewById(R.id.messages_all_users_sidebar);
        ContactDataManager.getInstance().clearContactItems();
        assertEquals("Z", index.getCataLogs()[25]);
        // All 29 rows the index can hold (search, favourites, A-Z, #) fit the list's height on the default screen.
        assertTrue(index.getHeight() + " for rows of " + index.itemHeight, 29 * index.itemHeight <= index.getHeight());
    }

    /** A drag on the index that the list first answers with another section, then with the dragged one, stays on the dragged one. */
    @Test
    public void indexKeepsTheDraggedLetterWhenTheListCatchesUp() {
        NewContactsSideBar index = new NewContactsSideBar(RuntimeEnvironment.getApplication());
        index.layout(0, 0, 40, (int) (2 * index.topOffset + index.catalogs.length * index.itemHeight));
        float onA = index.topOffset + 2.5f * index.itemHeight;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, onA, 0));
        assertEquals("A", index.catalogs[index.selectedIndex]);
        index.showCatalog("B");
        index.showCatalog("A");
        index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, onA, 0));
        assertEquals("A", index.catalogs[index.selectedIndex]);
    }

    /** A text group made by the group service from the package's number 14155550101; its chat is opened from its row in the list. */
    private static Activity serviceGroup(Activity main, SharedPreferences server) throws Exception {
        Activity from = textGroup(main);
        ListView numbers = from.findViewById(R.id.private_phone_number_listview);
        for (int i = 0; i < numbers.getCount(); i++) {
            if ("14155550101".equals(((PrivatePhoneItemOfMine) numbers.getItemAtPosition(i)).phoneNumber)) {
                numbers.performItemClick(numbers.getAdapter().getView(i, null, numbers), i, i);
            }
        }
        // The group's chat opens once the group service has made it.
        return StartHarness.tap(from, "select_pn_done");
    }

    /** The chat of the text group with this id, opened from its row in the list. */
    private static Activity groupRow(Activity main, String id) throws Exception {
        ListView list = MessageChatActivityTest.laidOut(main).findViewById(R.id.messages_first_list_listview);
        int row = 0;
        while (row < list.getCount() && !(list.getItemAtPosition(row) instanceof SmsConversation && id.equals(((SmsConversation) list.getItemAtPosition(row)).getConversationId()))) {
            row++;
        }
        assertTrue(row < list.getCount());
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return StartHarness.follow(main);
    }

    /** A new text group from the SMS tab (its tip answered the first time), of two numbers typed in the phone picker: the private-number picker follows. */
    private static Activity textGroup(Activity main) throws Exception {
        Activity compose = StartHarness.tap(main, "messages_first_list_compose_imageview");
        ListView rows = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1).findViewById(R.id.listview);
        // The rows come once the contacts are read in the background.
        for (int i = 0; i < 20 && rows.getAdapter() == null; i++) {
            StartHarness.follow(compose);
        }
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity group = StartHarness.follow(compose);
        if (group == compose) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            group = StartHarness.follow(compose);
        }
        assertEquals(7, group.getIntent().getIntExtra("group_type", 0));
        ((EditText) group.findViewById(R.id.compose_group_name)).setText("Run club");
        Activity picker = StartHarness.tap(group, "compose_group_next");
        EditText number = picker.findViewById(R.id.et_text);
        for (String typed : new String[] {"4155550123", "6465550188"}) {
            number.setText(typed);
            number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals("Done", ((TextView) picker.findViewById(R.id.contacts_pick_done)).getText().toString());
        Activity from = StartHarness.tap(picker, "contacts_pick_done");
        assertTrue(from.getClass().getName(), from instanceof SmsSelectPrivatePhoneNumberActivity);
        return from;
    }
}
