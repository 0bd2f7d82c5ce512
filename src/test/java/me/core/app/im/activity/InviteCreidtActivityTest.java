package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;

/**
 * Invite friends from Get credits: the link the server gave at login, with this device's key, is the one the invite screen
 * copies; the screen shows the SMS and Email rows, and SMS opens the contact list to invite from. More > Invite Friends
 * without a name warns of a name with special characters, saves it nowhere, opens no invite page and asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCreidtActivityTest {

    @Test
    public void inviteScreenShowsTheServersLinkWithTheKey() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity invite = StartHarness.follow(start(profile, InviteCreidtActivity.class));
        assertEquals(UrlConstants.SERVER + "/i/" + DtAppInfo.getInstance().getDeviceId(), text(invite, R.id.tv_invite_url));
    }

    @Test
    public void getCreditsInviteShowsSmsAndEmailRows() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity invite = StartHarness.tap(StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_get_credits"), "activity_earn_free_credits_share");
        int[][] rows = {{R.id.view_sms, R.string.credits_invite_sms}, {R.id.view_email, R.string.credits_invite_email}};
        for (int[] row : rows) {
            View shown = invite.findViewById(row[0]);
            assertTrue(shown.isShown() && shown.getHeight() > 0 && shown.findViewById(R.id.iv_icon).getWidth() > 0);
            assertEquals(invite.getString(row[1]), ((TextView) shown.findViewById(R.id.tv_text)).getText().toString());
        }
        assertTrue(StartHarness.tap(invite, "view_sms") instanceof InviteActivity);
    }

    @Test
    public void inviteNameWithSpecialCharactersIsWarnedOfAndNotSaved() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity more = StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_invite");
        assertEquals(more, StartHarness.tap(more, "more_invite_rl"));
        AlertDialog askName = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) firstEdit(askName.getWindow().getDecorView())).setText("Mara@#Kell");
        askName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(more, StartHarness.follow(more));
        assertTrue(dialogText(), dialogText().contains(more.getString(R.string.contains_special_char)));
        assertFalse((MyProfileManager.getProfile().getFullName() + server()).contains("Mara@#Kell"));
        tapDialog(more, more.getString(R.string.ok));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != askName && ShadowDialog.getLatestDialog().isShowing());
    }
}
