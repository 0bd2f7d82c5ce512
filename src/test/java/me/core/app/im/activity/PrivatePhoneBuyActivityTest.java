package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.stats.TrackingEvents;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.tp.ServerStandIn;
import me.syvovik.app.im.tp.TpClientForJNI;

/** Buying a found number with credits: refused on the screen while the balance is short, bought once the server holds enough. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhoneBuyActivityTest {

    @Test
    public void buyingWithCreditsNeedsTheBalanceThenTheNumberIsMine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");

        // The buy page the number search opens for a chosen number.
        PrivatePhoneInfoCanApply number = new PrivatePhoneInfoCanApply();
        number.phoneNumber = "14155550123";
        number.countryCode = 1;
        number.areaCode = 415;
        number.isoCountryCode = "US";
        PrivatePhonePurchaseInfo price = new PrivatePhonePurchaseInfo();
        price.creditPrice = 500;
        Activity screen = StartHarness.boot(new Intent(app, PrivatePhoneBuyActivity.class).putExtra("TypeUI", 3)
                .putExtra("PrivatePhoneInfoCanApply", number).putExtra("phone_number_purchase_info", price));

        // No credits: the screen shows its low-balance page and orders nothing.
        int sent = ServerStandIn.received.size();
        PrivatePhoneBuyActivity.invokeOrderPrivateNumberForCredit((PrivatePhoneBuyActivity) screen, TrackingEvents.countryUseCredit);
        screen = StartHarness.follow(screen);
        assertTrue(screen.findViewById(R.id.private_purchase_low_balance).isShown());
        assertFalse(ServerStandIn.received.subList(sent, ServerStandIn.received.size()).toString().contains("2050 "));

        // The server now holds enough credits; the app's balance refresh retries the order.
        SharedPreferences server = TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 1000);
        server.edit().putString("db", db.toString()).commit();
        TpClient.getInstance().getMyBalance();
        screen = StartHarness.follow(screen);
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneNumberGuideAfterPurchasedActivity);
        assertEquals("(415) 555-0123", ((TextView) screen.findViewById(R.id.tv_phone_number)).getText().toString());

        // The app's own list of my numbers now holds it.
        boolean owned = false;
        for (PrivatePhoneItemOfMine item : PrivatePhoneDataManager.getInstance().getAllItems()) {
            owned |= number.phoneNumber.equals(item.phoneNumber);
        }
        assertTrue(owned);
    }
}
