package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;

/** The invite link the server gave at login, with this device's key, is the one the invite screen copies. */
@RunWith(RobolectricTestRunner.class)
public class InviteCreidtActivityTest {

    @Test
    public void inviteScreenShowsTheServersLinkWithTheKey() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity invite = StartHarness.follow(start(profile, InviteCreidtActivity.class));
        assertEquals(UrlConstants.SERVER + "/i/" + DtAppInfo.getInstance().getDeviceId(), text(invite, R.id.tv_invite_url));
    }
}
