package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerCredits;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Redeem from More > Buy credits: a code the server never issued gets the screen's error and adds nothing; an issued
 * code adds its credits once, says it was redeemed and sends no friend request, as it names no inviter.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeActivityTest {

    @Test
    public void onlyAnIssuedCodeAddsCreditsAndOnlyOnce() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        screen = StartHarness.tap(screen, "MoreLayout");
        Activity redeem = StartHarness.tap(StartHarness.tap(screen, "more_purchase_credits"), "rl_redeem");
        assertTrue(redeem.getClass().getName(), redeem instanceof RedeemCodeActivity);

        assertTrue(redeem(redeem, "ZX81Q").contains(redeem.getString(R.string.invite_code_invalid)));
        assertEquals(0f, balance(redeem), 0f);

        ServerCredits.issueCode(RuntimeEnvironment.getApplication(), "ELR2024GIFT", 25);
        int before = ServerStandIn.received.size();
        assertTrue(redeem(redeem, "ELR2024GIFT").contains(redeem.getString(R.string.redeemed_alert_notice) + "|" + redeem.getString(R.string.pay_year_success)));
        for (String request : ServerStandIn.received.subList(before, ServerStandIn.received.size())) {
            assertFalse(request, request.contains("msgType=268"));
        }
        assertEquals(25f, balance(redeem), 0f);
        assertTrue(redeem(redeem, "ELR2024GIFT").contains(redeem.getString(R.string.lottery_sorry_redeem_used)));
        assertEquals(25f, balance(redeem), 0f);
    }

    /** Types the code, taps Redeem and gives the texts of the dialog that answers. */
    private static String redeem(Activity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.edt_invite_code)).setText(code);
        StartHarness.tap(screen, "tv_redeem");
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        dialog.dismiss();
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static float balance(Activity screen) throws Exception {
        TpClient.getInstance().getMyBalance();
        StartHarness.follow(screen);
        return DtAppInfo.getInstance().getBalance();
    }
}
