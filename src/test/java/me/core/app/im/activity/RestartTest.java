package me.core.app.im.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.TestDTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.TZBase64;

/**
 * The app started again from the launcher over what an activated account saved before its process ended: its friend is listed,
 * the friend request left unanswered shows beside a new one, and the friend's unread texts still offer Mark as read; the number
 * taken a day before by the account, whose phone is linked, is usable from the start on (before the login answer too); under
 * "Block strangers", Kofi, a contact the app saved at its first start (before activation), gets through, a stranger doesn't.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RestartTest.Restarted.class)
public class RestartTest {

    @Test
    public void aRestartKeepsTheFriendsTheRequestsTheUnreadCountsTheDayOldNumberOfALinkedPhoneAndItsContacts() throws Exception {
        // The usable numbers each time the app loads its saved numbers.
        ArrayList<ArrayList<String>> usable = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                usable.add(PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers());
            }
        }, new IntentFilter(BroadcastAction.UPLOAD_PRIVATE_PHONE_LIST_OK));
        Activity main = StartHarness.tap(StartHarness.boot(null), "MessagesLayout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MessageChatActivityTest.awaitDb();
        assertFalse(usable.isEmpty());
        usable.add(PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers());
        for (ArrayList<String> numbers : usable) {
            assertTrue(String.valueOf(usable), numbers.contains("17186476583"));
        }
        assertFalse(PrivatePhoneHelper.isNumberBlocked("17186476583", "18085550142"));
        assertTrue(PrivatePhoneHelper.isNumberBlocked("17186476583", "16175550123"));
        // A finger held on Ana's row: her two texts, unread before the restart, still are.
        ArrayList<View> found = new ArrayList<>();
        MessageChatActivityTest.laidOut(main).findViewById(R.id.messages_first_list_listview).findViewsWithText(found, "or at two", View.FIND_VIEWS_WITH_TEXT);
        MessageChatActivityTest.finger(found.get(0), 800);
        StartHarness.follow(main);
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(main.getString(R.string.mark_as_read)));
        AccountSteps.showing().dismiss();
        // She is listed in the keypad's contact picker.
        Activity picker = StartHarness.tap(StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "keypad_first_select_contact"), "keypad_select_contact_elrania_tv");
        assertTrue(MessageChatActivityTest.shows(MessageChatActivityTest.laidOut(picker).findViewById(R.id.call_elrania_content_layout), "Ana Ruiz"));
        StartHarness.back();
        // A new request's notification opens the requests: Leo's, saved, is there too.
        SecondAccount tove = SecondAccount.activate("tove-phone", "");
        DtRequestToBeFriendMessage request = new DtRequestToBeFriendMessage();
        request.setMsgType(268);
        request.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        request.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        request.setName(new String(TZBase64.encode("Tove Lind".getBytes(), 2)));
        tove.send(request);
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        main.startActivity(shadowOf(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent).getSavedIntent());
        View requests = MessageChatActivityTest.laidOut(StartHarness.follow(main)).findViewById(R.id.request_list);
        assertTrue(MessageChatActivityTest.shows(requests, "Tove Lind") && MessageChatActivityTest.shows(requests, "Leo Park"));
    }

    /**
     * Puts in place, before the app starts, what the account saved: its login, its linked phone, its number taken 25 hours ago (the
     * server's and the app's record, blocking strangers), a friend, Leo's request, Ana's two unread texts, and the phone's contact
     * Kofi as the app saved it before activation (offline: its text in data2 and data3).
     */
    public static class Restarted extends TestDTApplication {
        @Override
        public void onCreate() {
            try {
                Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
                TpClientForJNI.setContext(this);
                SecondAccount me = SecondAccount.activate("my-phone", "13125550164"), ana = SecondAccount.activate("ana-phone", "");
                long taken = System.currentTimeMillis() - 25 * 3600000L, expires = taken + 365 * 86400000L;
                JSONObject server = AccountSteps.server();
                server.getJSONObject("users").getJSONObject(String.valueOf(me.userId)).put("numbers", new JSONArray().put(new JSONObject()
                        .put("phoneNumber", "17186476583").put("countryCode", 1).put("areaCode", 718).put("payType", 3).put("gainTime", taken)
                        .put("payTime", taken).put("expireTime", expires).put("packageServiceId", "DT01001").put("autoRenew", 1).put("isExpire", 0).put("useBlock", 1).put("callBlockSetting", 2)));
                server.put("numbers", new JSONObject().put("17186476583", me.userId));
                getSharedPreferences("tzim_server", 0).edit().putString("db", server.toString()).commit();
                DTUploadMyProfileCmd profile = new DTUploadMyProfileCmd();
                profile.myProfile = new DTUserProfileInfo();
                profile.myProfile.fullName = "Ana Ruiz";
                ana.call(274, profile);
                DTSetupBuddyPairCmd pair = new DTSetupBuddyPairCmd();
                pair.buddy = new DTUserItem(ana.userId, ana.publicId, "Ana Ruiz");
                me.call(529, pair);
                String token = AccountSteps.server().getJSONObject("users").getJSONObject(String.valueOf(me.userId)).getString("token");
                getSharedPreferences("tzim_core", 0).edit().putLong("userId", me.userId).putString("token", token).putString("deviceId", "my-phone").commit();
                getSharedPreferences("local_info", 0).edit().putBoolean("isActivated", true).putString("UserID", String.valueOf(me.userId))
                        .putString("ElraniaID", String.valueOf(me.publicId)).putString("MainWholePhoneNum", "13125550164").commit();
                getSharedPreferences("sp_ad_buy_phone_number", 0).edit().putBoolean("is_ad_buy_finished", true).commit();
                getSharedPreferences("invite_friend_requests", 0).edit().putString("requests", "[{\"userId\":1990,\"publicId\":10001990,\"name\":\"Leo Park\"}]").commit();
                String her = String.valueOf(ana.userId);
                getSharedPreferences("unread_info", 0).edit().putString("unread", "{\"" + her + "\":2}").commit();
                SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
                db.execSQL("insert into private_phone (countryCode, areaCode, phoneNumber, payType, gainTime, payTime, expireTime, reserved4) values (1, 718, ?, 3, ?, ?, ?, 'DT01001')",
                        new Object[] {"17186476583", taken, taken, expires});
                db.execSQL("insert into local_user (contactId, name, sortKey, version) values (32, 'Kofi Mensah', 'Kofi Mensah', 1)");
                db.execSQL("insert into local_user_data (contactId, type, dataType, data1, data2, data3) values (32, 1, 2, ?, ?, ?)",
                        new Object[] {"+1 808-555-0142", "+1 808-555-0142", "+1 808-555-0142"});
                db.execSQL("insert into dt_conversation (conversationId, conversationUserId, timestamp) values (?, ?, ?)", new Object[] {her, her, 1001L});
                String[] texts = {"lunch at one?", "or at two"};
                for (int i = 0; i < texts.length; i++) {
                    db.execSQL("insert into dt_message (conversationId, conversationUserId, type, senderId, msgId, msgState, content, timestamp) values (?, ?, 1, ?, ?, 11, ?, ?)",
                            new Object[] {her, her, her, i + 1, texts[i], 1000L + i});
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The phone's contacts: Kofi Mensah, +1 808-555-0142. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            columns = columns != null ? columns : new String[] {"_id", "contact_id", "display_name", "data1", "data2", "mimetype", "has_phone_number"};
            MatrixCursor c = new MatrixCursor(columns);
            if (!uri.getPath().contains("email") && (args == null || args.length < 2 || args[1].contains("phone"))) {
                MatrixCursor.RowBuilder row = c.newRow();
                for (String k : columns) {
                    row.add(k.startsWith("display_name") || k.equals("sort_key") ? "Kofi Mensah" : k.equals("data1") ? "+1 808-555-0142"
                            : k.equals("mimetype") ? "vnd.android.cursor.item/phone_v2" : k.endsWith("_id") && !k.equals("photo_id") ? 32
                            : k.equals("data2") || k.equals("version") || k.equals("has_phone_number") ? 1 : null);
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
