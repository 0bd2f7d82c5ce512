package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.server;
import static me.core.app.im.activity.AccountSteps.signUpAndOpenProfile;
import static me.core.app.im.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;

/** The device's own line is linked by the server's verification call: the wait ends with the call window, and the call that comes in the window links the number. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberActivityTest {

    @Test
    public void waitEndsWithTheWindowAndTheCallLinksTheNumber() throws Exception {
        Activity link = StartHarness.tap(signUpAndOpenProfile(), "more_bind_phone");
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("14155550123");
        type(link, R.id.link_phone_number, "4155550123");
        Activity verify = StartHarness.tap(link, "link_phone_send");
        assertTrue(verify.getClass().getName(), verify instanceof VerifyPhoneNumberActivity);
        // No call within the ten minutes: the screen stops waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(verify.isFinishing());

        verify = StartHarness.tap(StartHarness.back(), "link_phone_send");
        assertTrue(verify.getClass().getName(), verify instanceof VerifyPhoneNumberActivity);
        // The call rings from the caller id the server chose, whose last digits are the code it holds.
        String callerId = server().getJSONObject("pending").getJSONObject(DtAppInfo.getInstance().getDeviceId()).getString("callerId");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, callerId);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, callerId));
        StartHarness.follow(verify);
        assertTrue(verify.isFinishing());
        assertEquals(Long.parseLong(DtAppInfo.getInstance().getUserIdValue()), server().getJSONObject("phones").getLong("14155550123"));
    }
}
