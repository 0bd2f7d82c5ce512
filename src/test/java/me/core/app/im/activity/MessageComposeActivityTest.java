package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.callhistory.db.MessageDbQuery;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.tp.TpClientForJNI;

/** An SMS to a typed number needs a private number; from an owned one it goes through the gateway and is kept as delivered. */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeActivityTest {

    @Test
    public void smsFromAnOwnedNumberIsSentAndStored() throws Exception {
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
        SharedPreferences server = TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 1000);
        server.edit().putString("db", db.toString()).commit();
        DTOrderPrivateNumberCmd order = new DTOrderPrivateNumberCmd();
        order.phoneNumber = "14155550100";
        order.countryCode = 1;
        order.areaCode = 415;
        order.payFlag = 2;
        order.payYears = 1;
        order.providerId = "1";
        TpClient.getInstance().orderPrivateNumber(order);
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
    }
}
