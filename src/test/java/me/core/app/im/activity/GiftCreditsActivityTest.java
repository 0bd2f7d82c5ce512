package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.conversation.ConversationMgr;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTGiftSendCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.UtilSecretary;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Gifts: More > Buy credits > Gift tells a user who has bought nothing that a purchase comes first; a gift to an app
 * friend waits for the server's reply, then the sender's balance is the lower one the server keeps; a friend the
 * server has no account for is refused and nothing is taken; a friend's gift to the user shows, raises the balance and
 * is listed under the Secretary, and is still there when the Secretary's row opens the chat again.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCreditsActivityTest {

    @Test
    public void giftLowersTheSendersBalanceOnceTheServerAnswers() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(StartHarness.tap(screen, "welcome_signup_btn"), "MoreLayout");
        Activity purchase = StartHarness.tap(screen, "more_purchase_credits");
        StartHarness.follow(StartHarness.tap(purchase, "gift_layout"));
        Dialog needPurchase = ShadowDialog.getLatestDialog();
        assertEquals(purchase.getString(R.string.more_gift_need_purchase), ((TextView) needPurchase.findViewById(R.id.message)).getText().toString());
        needPurchase.dismiss();
        screen = StartHarness.tap(StartHarness.tap(screen, "more_get_credits"), "get_credits_checkin");
        StartHarness.tap(screen, "checkin_button");
        assertEquals(2f, DtAppInfo.getInstance().getBalance(), 0f);
        SharedPreferences server = RuntimeEnvironment.getApplication().getSharedPreferences("tzim_server", 0);
        SecondAccount bo = SecondAccount.activate("bo-phone", "");
        ArrayList<ContactListItemModel> friends = new ArrayList<>();
        for (long userId : new long[] { bo.userId, 8888 }) {
            ContactListItemModel friend = new ContactListItemModel();
            friend.setUserId(userId);
            friend.setContactName(userId == bo.userId ? "Bo Lind" : "Ivo Lind");
            friends.add(friend);
        }
        ContactDataManager.getInstance().addAllToIndex(friends);

        // Opened as the purchase screen opens it for a user who has bought credits.
        Activity gift = StartHarness.boot(new Intent(screen, GiftCreditsActivity.class));
        ((ListView) gift.findViewById(R.id.gift_friend_list)).setItemChecked(1, true);
        ((EditText) gift.findViewById(R.id.gift_amount)).setText("1");
        StartHarness.tap(gift, "gift_send");
        assertEquals(gift.getString(R.string.more_gift_dialog_error), ShadowToast.getTextOfLatestToast());
        assertFalse(gift.isFinishing());
        assertEquals(2, new JSONObject(server.getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID())
                .getDouble("balance"), 0);

        ((ListView) gift.findViewById(R.id.gift_friend_list)).setItemChecked(0, true);
        int before = ServerStandIn.received.size();
        StartHarness.tap(gift, "gift_send");

        assertTrue(ServerStandIn.received.get(before).startsWith("1287 "));
        assertEquals(gift.getString(R.string.more_gift_chat_message_send, "1", "Bo Lind"), ShadowToast.getTextOfLatestToast());
        assertTrue(gift.isFinishing());
        assertEquals(1f, DtAppInfo.getInstance().getBalance(), 0f);

        // Bo gives the credit back while the Secretary chat is open: the app says so, takes the server's balance and
        // lists the gift under the Secretary, where the chat's row says so beside the gift icon.
        DTGiftSendCmd back = new DTGiftSendCmd();
        back.toUserId = Long.parseLong(DtAppInfo.getInstance().getUserID());
        back.amount = 1;
        screen = StartHarness.boot(new Intent(screen, MainElrania.class));
        ChatMgr.getInstance().changeViewToChat(UtilSecretary.SECRETARY_ID, screen);
        Activity chat = StartHarness.follow(screen);
        bo.call(1287, back);
        MessageChatActivityTest.laidOut(StartHarness.follow(chat));
        String sentence = screen.getString(R.string.more_gift_chat_message_receiver, "Bo Lind", "1");
        assertTrue(StartHarness.describe(chat), MessageChatActivityTest.shows(chat.findViewById(R.id.pulltorefresh_listview_holder), sentence));
        assertEquals(R.drawable.icon_chat_gift, shadowOf(((ImageView) chat.findViewById(R.id.imageview_secretary_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(sentence, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(2f, DtAppInfo.getInstance().getBalance(), 0f);
        assertEquals(14, ConversationMgr.getInstance().getConversation(UtilSecretary.SECRETARY_ID).getLastMessage().getMsgType());

        // Its OK, Back, and the Messages tab's Secretary row opens the chat again: the gift is there.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        MessageChatActivityTest.awaitDb();
        chat = MessageChatActivityTest.laidOut(StartHarness.tap(StartHarness.tap(StartHarness.back(), "MessagesLayout"), "messages_first_listitem_name"));
        assertTrue(StartHarness.describe(chat), MessageChatActivityTest.shows(chat.findViewById(R.id.pulltorefresh_listview_holder), sentence));
    }
}
