package me.core.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.activity.AccountSteps;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.WelcomeActivity;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.TpClientForJNI;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunTapsThroughTheGuideThenSecondStartGoesStraightToMain() throws Exception {
        // A fresh install starts on the terms screen the splash sends new users to.
        Activity screen = StartHarness.boot(null);
        assertEquals("me.core.app.im.phonenumberadbuy.registerguide.GuideTermsOfServiceActivity", screen.getClass().getName());

        // Agree, then the guide's start registers this device and asks for an area code.
        screen = StartHarness.tap(screen, "agree_and_continue");
        screen = StartHarness.tap(screen, "get_start_btn");
        assertEquals("AdBuyPhoneNumberInputAreaCodeActivity", screen.getClass().getSimpleName());
        screen = StartHarness.tap(screen, "verify_code_view=21");
        assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());

        // A full area code lists numbers; the one chosen leads to the plans, which the user skips
        // unpaid, and the free number the code offers instead is taken with Done.
        screen = StartHarness.tap(screen, "verify_code_view=212");
        screen = StartHarness.tap(screen, "btn_submit");
        screen = StartHarness.tap(screen, "tv_number");
        screen = StartHarness.tap(screen, "tv_skip");
        screen = StartHarness.tap(screen, "private_us_finish");
        assertMainWithTabs(screen);
        assertTrue(AdBuyPhoneNumberSPUtil.isAdBuyFinished());
        screen = StartHarness.tap(screen, "KeypadLayout");
        assertTrue(screen.findViewById(R.id.keypad_first).isShown());
        assertFalse(screen.findViewById(R.id.message_layout).isShown());

        // The next start from the launcher goes straight to the main screen.
        StartHarness.closeAll();
        assertMainWithTabs(StartHarness.boot(null));
    }

    @Test
    public void theGuidesFreeNumberTextsAfterMoreSettingsAndBackTillItIsADayOld() throws Exception {
        // The new-user guide from the launcher takes the free number (212); no phone or email is linked.
        Activity screen = StartHarness.tap(StartHarness.tap(StartHarness.boot(null), "agree_and_continue"), "get_start_btn");
        for (String step : new String[] {"verify_code_view=212", "btn_submit", "tv_number", "tv_skip", "private_us_finish", "MoreLayout", "more_settings"}) {
            screen = StartHarness.tap(screen, step);
        }
        Activity main = StartHarness.tap(StartHarness.back(), "MessagesLayout");
        Activity compose = StartHarness.tap(main, main.findViewById(R.id.messages_first_list_compose_imageview).isShown() ? "messages_first_list_compose_imageview" : "messages_first_compose_imageview");
        View sms = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1);
        ((EditText) sms.findViewById(R.id.et_text)).setText("3125550147");
        StartHarness.follow(compose);
        StartHarness.tap(sms.findViewById(R.id.btn_compose_message));
        Activity chat = StartHarness.follow(compose);
        assertTrue(chat.getClass().getName(), chat instanceof MessageChatActivity);
        assertEquals("+1 312-555-0147", ((TextView) chat.findViewById(R.id.chat_head_name)).getText().toString());

        // A day later (the server's gain time 25 hours back) the Phone number tab fetches the list: the number of a user who
        // linked no phone or email is suspended, and stays so when the main screen starts again; a text then needs a number.
        JSONObject db = AccountSteps.server();
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("numbers").getJSONObject(0)
                .put("gainTime", System.currentTimeMillis() - 25 * 3600e3);
        TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
        while (StartHarness.back() != main) {
            // each screen above the main one closes, as Back closes it
        }
        StartHarness.tap(main, "FindLayout");
        assertTrue(PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers().isEmpty());
        StartHarness.tap(StartHarness.tap(main, "MoreLayout"), "more_settings");
        StartHarness.back();
        assertTrue(PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers().isEmpty());
        compose = StartHarness.tap(StartHarness.tap(main, "MessagesLayout"), "messages_first_list_compose_imageview");
        sms = ((ViewGroup) compose.findViewById(R.id.message_send_viewpager)).getChildAt(1);
        ((EditText) sms.findViewById(R.id.et_text)).setText("4045550123");
        StartHarness.follow(compose);
        StartHarness.tap(sms.findViewById(R.id.btn_compose_message));
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(main.getString(R.string.sms_need_private_number_tip)));
    }

    @Test
    public void aStartWithoutAnAccountAfterTheDataTransferOpensTheActivationScreen() throws Exception {
        // Stored by an earlier install: the data transfer completed; no account is activated here.
        SPUtils.getSharedPreferences(SharedPreferencesUtil.SHAREPREFERENCE_NAME).edit().putBoolean("isDataTransferCompleted", true).commit();
        DtAppInfo.getInstance().setDataTransferred(true);
        Activity screen = StartHarness.boot(null);
        assertTrue(String.valueOf(screen), screen instanceof WelcomeActivity);
    }

    private static void assertMainWithTabs(Activity screen) {
        assertTrue(screen.getClass().getName(), screen instanceof MainElrania);
        for (int id : new int[]{R.id.MessagesLayout, R.id.KeypadLayout, R.id.FindLayout, R.id.MoreLayout}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }
}
