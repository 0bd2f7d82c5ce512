package me.core.app.im.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.tp.ServerStandIn;

/** Buying with Google Play from the app's screens: a credit pack and a number plan get an order, reach the store sheet and come back unpaid; nothing is granted. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingClientTest {

    @Test
    public void creditPackAndPlanComeBackUnpaid() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        Activity purchase = StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_purchase_credits");
        ListView packs = purchase.findViewById(R.id.product_list);
        assertEquals(3, packs.getCount());
        int before = ServerStandIn.received.size();
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        StartHarness.follow(purchase);
        assertUnpaid(before, "http /billing/gpiab/createOrder {");

        PrivatePhoneInfoCanApply number = new PrivatePhoneInfoCanApply();
        number.phoneNumber = "13125550188";
        number.countryCode = 1;
        number.areaCode = 312;
        number.isoCountryCode = "US";
        number.providerId = 1;
        Activity plans = StartHarness.boot(new Intent(screen, PackagePurchaseActivity.class).putExtra(PackagePurchaseBaseActivity.KEY_NUMBER_INFO, number));
        before = ServerStandIn.received.size();
        StartHarness.tap(plans, "btn_month_confirm");
        // The plan order carries its body (the user's public ID first), not an empty request.
        assertUnpaid(before, "http /dtpay/api/v1/trade/create {request=");
        assertTrue(PrivatePhoneDataManager.getInstance().getAllItems().isEmpty());
    }

    /** The order was made, the store answered "user cancelled" (1) for it, and the balance and purchase flag stay. */
    private static void assertUnpaid(int before, String order) throws Exception {
        // The store's answer reaches the server on the core's own thread: wait for it (ten seconds at most).
        for (long end = System.currentTimeMillis() + 10000; !requests(before).toString().contains("purchaseFailed") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> requests = requests(before);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(order)));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("billing/gpiab/purchaseFailed") && r.contains("&response_code=1 ")));
        assertEquals(0f, DtAppInfo.getInstance().getBalance(), 0f);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).getBoolean("has_purchased", false));
    }

    private static List<String> requests(int before) {
        synchronized (ServerStandIn.received) {
            return new java.util.ArrayList<>(ServerStandIn.received.subList(before, ServerStandIn.received.size()));
        }
    }
}
