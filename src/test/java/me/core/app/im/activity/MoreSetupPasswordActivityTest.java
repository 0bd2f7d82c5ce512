package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static me.core.app.im.activity.AccountSteps.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** A password set on the profile screen unlocks the lock screen, a wrong one does not, and recovery by the linked phone replaces it. */
@RunWith(RobolectricTestRunner.class)
public class MoreSetupPasswordActivityTest {

    @Test
    public void passwordSetThenLockTakesItRefusesAWrongOneAndRecoveryReplacesIt() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity link = StartHarness.tap(profile, "more_bind_phone");
        type(link, R.id.link_phone_number, "4155550123");
        StartHarness.tap(link, "link_phone_send");
        type(link, R.id.link_phone_code, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_phone_verify");

        Activity setup = StartHarness.tap(profile, "more_setup_password");
        setPassword(setup, "secret12");
        assertEquals(setup.getString(R.string.more_setup_password_password_success), ShadowToast.getTextOfLatestToast());

        Activity lock = StartHarness.follow(start(profile, PasswordLoginActivity.class));
        assertEquals(lock.getColor(R.color.blue_deep), ((ColorDrawable) lock.findViewById(R.id.password_login_btn).getBackground().getCurrent()).getColor());
        type(lock, R.id.password_login_edit, "secret13");
        StartHarness.tap(lock, "password_login_btn");
        assertEquals(lock.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, R.id.password_login_edit, "secret12");
        StartHarness.tap(lock, "password_login_btn");
        assertTrue(lock.isFinishing());

        // Forgotten: a code to the linked phone, then a new password, which the lock takes.
        lock = StartHarness.follow(start(profile, PasswordLoginActivity.class));
        Activity code = StartHarness.tap(lock, "password_login_forgetpassword");
        type(code, R.id.link_phone_code, String.valueOf(pendingCode()));
        Activity recover = StartHarness.tap(code, "link_phone_verify");
        setPassword(recover, "better34");
        assertEquals(recover.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        lock = StartHarness.follow(start(profile, PasswordLoginActivity.class));
        type(lock, R.id.password_login_edit, "better34");
        StartHarness.tap(lock, "password_login_btn");
        assertTrue(lock.isFinishing());
    }
}
