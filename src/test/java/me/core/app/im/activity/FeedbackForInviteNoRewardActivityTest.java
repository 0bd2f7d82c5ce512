package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** The invite-support form: an unknown inviter is refused, a known one rewards the invitee once. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackForInviteNoRewardActivityTest {

    @Test
    public void knownInviterRewardsOnceUnknownIsRefused() throws Exception {
        Activity profile = signUpAndOpenProfile();
        FeedbackForInviteNoRewardActivity.launch(profile, "No invite reward", "93");
        Activity form = StartHarness.follow(profile);
        submit(form, "10004321");
        assertTrue(dialogText(), dialogText().contains(form.getString(R.string.support_invite_info_error)));
        tapDialog(form, form.getString(R.string.ok));

        // Another user, who signed up elsewhere, invited this one.
        JSONObject db = server();
        db.getJSONObject("users").put("2001", new JSONObject().put("userId", 2001).put("publicId", 10002001).put("balance", 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
        submit(form, "10002001");
        assertTrue(dialogText(), dialogText().contains(form.getString(R.string.support_invite_success, 20)));
        assertEquals(20, server().getJSONObject("users").getJSONObject("1001").getDouble("balance"), 0);
        tapDialog(form, form.getString(R.string.ok));
    }

    @Test
    public void clearedIdCannotBeSubmitted() throws Exception {
        Activity profile = signUpAndOpenProfile();
        FeedbackForInviteNoRewardActivity.launch(profile, "No invite reward", "93");
        Activity form = StartHarness.follow(profile);
        type(form, R.id.edt_input_id, "10004321");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        type(form, R.id.edt_input_id, "");
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
    }

    private static void submit(Activity form, String inviterId) throws Exception {
        type(form, R.id.edt_input_id, inviterId);
        StartHarness.tap(form, "btn_submit");
    }
}
