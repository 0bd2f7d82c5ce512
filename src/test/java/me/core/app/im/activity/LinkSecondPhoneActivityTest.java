package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.core.app.im.activity.AccountSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Link a phone from the profile screen: the device's own line goes to verification by call; another number gets a code, which
 * links it after a wrong one is refused. A number that is not valid, or the main number again as the second, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkSecondPhoneActivityTest {

    @Test
    public void ownLineIsVerifiedByCallOtherwiseTheCodeLinksThePhone() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity link = StartHarness.tap(profile, "more_bind_phone");
        // The number is this device's own line: the server verifies it by calling it.
        shadowOf((TelephonyManager) link.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("14155550123");
        type(link, R.id.link_phone_number, "4155550123");
        Activity verify = StartHarness.tap(link, "link_phone_send");
        assertTrue(verify.getClass().getName(), verify instanceof VerifyPhoneNumberActivity);
        StartHarness.tap(verify, "verify_phone_number_cancel");
        // Another number gets a code instead.
        type(link, R.id.link_phone_number, "4155550124");
        StartHarness.tap(link, "link_phone_send");
        assertEquals(View.VISIBLE, link.findViewById(R.id.link_phone_code_page).getVisibility());

        type(link, R.id.link_phone_code, String.valueOf(pendingCode() == 9999 ? 1000 : pendingCode() + 1));
        StartHarness.tap(link, "link_phone_verify");
        assertEquals(link.getString(R.string.access_code_wrong), ShadowToast.getTextOfLatestToast());
        type(link, R.id.link_phone_code, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_phone_verify");
        assertEquals(link.getString(R.string.link_phone_success), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
        assertEquals("14155550124", DtAppInfo.getInstance().getPendingAdInfo());
        assertEquals(Long.parseLong(DtAppInfo.getInstance().getUserID()), server().getJSONObject("phones").getLong("14155550124"));
    }

    @Test
    public void shortNumberAndTheMainNumberAreRefusedAsSecondNumber() throws Exception {
        Activity profile = signUpAndOpenProfile();
        linkPhone(StartHarness.tap(profile, "more_bind_phone"), "2125550143");
        Activity link = StartHarness.tap(StartHarness.tap(StartHarness.back(), "more_bind_phone"), "bind_first_add_layout");
        int before = ServerStandIn.received.size();
        type(link, R.id.link_phone_number, "31255");
        StartHarness.tap(link, "link_phone_send");
        assertEquals("nothing sent", before, ServerStandIn.received.size());
        assertTrue(dialogText(), dialogText().contains(link.getString(R.string.bind_phone_warning_wrong_title)));
        assertTrue("the titled dialog has its panel", showing().findViewById(R.id.content).getBackground() != null);
        tapDialog(link, link.getString(R.string.ok));

        type(link, R.id.link_phone_number, "2125550143");
        StartHarness.tap(link, "link_phone_send");
        // No code is sent for it: the page to type one stays closed.
        assertEquals(View.GONE, link.findViewById(R.id.link_phone_code_page).getVisibility());
    }
}
