package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** Top-up of 5105550133 as a chat starts it: the country is supported, the number is confirmed, its products listed and one chosen. */
@RunWith(RobolectricTestRunner.class)
public class TelbeZoSendMoneyActivityTest {

    @Test
    public void topUpListsProductsAndTakesTheChosenOne() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        screen = StartHarness.boot(new Intent(screen, TelbeZoSendMoneyActivity.class).putExtra("phoneNumber", "15105550133"));
        assertTrue(ServerStandIn.received.toString().contains("transfer/checkCountry apiParams=&isoCountryCode=US"));

        StartHarness.tap(screen, "send_money_next");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        screen = StartHarness.follow(screen);
        ListView products = screen.findViewById(R.id.recharge_amount_list);
        assertEquals(3, products.getAdapter().getCount());
        assertTrue(ServerStandIn.received.toString().contains("targetNumber=15105550133"));

        products.performItemClick(products.getChildAt(1), 1, 1);
        StartHarness.follow(screen);
        assertTrue(ServerStandIn.received.toString().contains("transfer/v2/chooseProduct"));
        assertTrue(ServerStandIn.received.toString().contains("%22US_10%22"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());
    }
}
