package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static me.core.app.im.activity.AccountSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.TpClientForJNI;

/** My devices lists this device; Delete on another device's row takes that device off the account; deactivating it (after the two warnings) returns the app to activation and voids its login; a new account then shows nothing of the old one and gets its own texts. The confirm screen waits for the typed word. */
@RunWith(RobolectricTestRunner.class)
public class MoreMyDevicesActivityTest {

    @Test
    public void deviceListShowsThisDeviceAndDeactivationEndsItsLogin() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity link = StartHarness.tap(profile, "more_bind_phone");
        type(link, R.id.link_phone_number, "4155550123");
        StartHarness.tap(link, "link_phone_send");
        type(link, R.id.link_phone_code, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_phone_verify");
        setPassword(StartHarness.tap(profile, "more_setup_password"), "secret12");
        StartHarness.tap(profile, "more_password_protection_button");
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        ana.send(MessageUtil.createTextMessage("see you at the lake", false, "1001"));
        TpClient.getInstance().requestAllOfflineMessage();
        Activity devices = StartHarness.tap(profile, "more_my_device");
        ListView list = devices.findViewById(R.id.more_myaccount_devices);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        StartHarness.tap(devices, "more_myaccount_mydevice_deactivate_self_layout");
        tapDialog(devices, devices.getString(R.string.ok));
        // With little credit left the user is warned, then asked once more; yes deactivates this device.
        Activity after = tapDialog(devices, devices.getString(R.string.yes));
        assertEquals(UrlConstants.activationActivityClass, after.getClass());
        assertEquals("", server().getJSONObject("users").getJSONObject("1001").getString("token"));
        ana.send(MessageUtil.createTextMessage("did you change phones?", false, "1001"));

        // A new account signed up here shows nothing of the old one: no chat or text of it, no linked phone, no password; its own text comes.
        Activity main = StartHarness.tap(after, "welcome_signup_btn");
        SecondAccount.activate("ben-phone", "").send(MessageUtil.createTextMessage("welcome aboard", false, DtAppInfo.getInstance().getUserIdValue()));
        TpClient.getInstance().requestAllOfflineMessage();
        View messages = MessageChatActivityTest.laidOut(StartHarness.tap(main, "MessagesLayout")).getWindow().getDecorView();
        assertFalse(MessageChatActivityTest.shows(messages, "see you at the lake"));
        assertFalse(MessageChatActivityTest.shows(messages, "did you change phones?"));
        assertTrue(MessageChatActivityTest.shows(messages, "welcome aboard"));
        StartHarness.tap(main, "MoreLayout");
        profile = StartHarness.tap(main, "contacts_elrania_profile_layout");
        assertTrue(MessageChatActivityTest.shows(profile.findViewById(R.id.more_bind_phone), profile.getString(R.string.more_link_your_phone_number)));
        assertTrue(MessageChatActivityTest.shows(profile.findViewById(R.id.more_setup_password), profile.getString(R.string.more_setup_password)));
        // Nor the old account's password lock: the screen goes off for a while and no lock shows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertFalse(StartHarness.follow(profile) instanceof PasswordLoginActivity);
    }

    @Test
    public void deleteOnAnotherDevicesRowTakesItOffTheAccount() throws Exception {
        Activity profile = signUpAndOpenProfile();
        // The account is activated on a tablet too: the server's record of that device.
        JSONObject db = server();
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONObject("devices")
                .put("tab-7f3a9c", new JSONObject().put("name", "Galaxy Tab S9").put("time", System.currentTimeMillis()));
        TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
        Activity devices = StartHarness.tap(profile, "more_my_device");
        assertTrue(MessageChatActivityTest.shows(MessageChatActivityTest.laidOut(devices).findViewById(R.id.more_myaccount_devices), "Galaxy Tab S9"));

        // Delete shows on the tablet's row only; yes to both questions. The tablet leaves the list and the server; this device's row stays, also when the list is opened again.
        StartHarness.tap(devices, "more_my_account_device_remove");
        tapDialog(devices, devices.getString(R.string.yes));
        tapDialog(devices, devices.getString(R.string.yes));
        assertFalse(server().getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONObject("devices").has("tab-7f3a9c"));
        for (int i = 0; i < 2; i++) {
            View list = MessageChatActivityTest.laidOut(devices).findViewById(R.id.more_myaccount_devices);
            assertFalse(MessageChatActivityTest.shows(list, "Galaxy Tab S9"));
            assertTrue(MessageChatActivityTest.shows(list, devices.getString(R.string.more_myaccount_mydevice_item_name)));
            StartHarness.back();
            devices = StartHarness.tap(profile, "more_my_device");
        }
    }

    @Test
    public void deactivateWaitsForTheTypedWord() throws Exception {
        Activity confirm = StartHarness.follow(start(signUpAndOpenProfile(), MoreDeactivateConfirmActivity.class));
        TextView deactivate = confirm.findViewById(R.id.btn_submit);
        assertFalse(deactivate.isEnabled());
        type(confirm, R.id.input_delete_et, "deactivate");
        assertFalse(deactivate.isEnabled());
        type(confirm, R.id.input_delete_et, confirm.getString(R.string.more_deactivate_account_input_2));
        assertTrue(deactivate.isEnabled());
    }

    @Test
    public void clearingTheTypedWordDisablesDeactivate() throws Exception {
        Activity confirm = StartHarness.follow(start(signUpAndOpenProfile(), MoreDeactivateConfirmActivity.class));
        TextView deactivate = confirm.findViewById(R.id.btn_submit);
        type(confirm, R.id.input_delete_et, confirm.getString(R.string.more_deactivate_account_input_2));
        assertTrue(deactivate.isEnabled());
        type(confirm, R.id.input_delete_et, "");
        assertFalse(deactivate.isEnabled());
    }
}
