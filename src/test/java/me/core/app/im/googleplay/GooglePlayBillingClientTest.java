package me.core.app.im.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.core.app.im.activity.OfferLocationTipsActivity;

/** A subscription screen's billing set-up (as PhoneNumberPayBaseActivity does it) when Play sells and owns nothing. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingClientTest {

    @Test
    public void subscriptionSetupFindsNoProductNoPurchaseAndBuysNothing() {
        Activity activity = Robolectric.buildActivity(OfferLocationTipsActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        GooglePlayBillingClient billing = new GooglePlayBillingClient();
        billing.init(activity, "subs", Collections.singletonList("number_monthly"), new GooglePlayBillingCallBack() {
            @Override
            public void onServiceConnected() {
                events.add("connected");
            }

            @Override
            public void onGetProductDetails(Map<String, ProductDetails> productMap, List<String> productIds) {
                events.add("details " + productMap);
            }

            @Override
            public void onPurchaseSuccess() {
                events.add("paid");
            }

            @Override
            public void onDeliverSuccess() {
                events.add("delivered");
            }
        });
        // Past the 5 s wait for product details, which must not report a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals("[connected, details {}]", events.toString());
        assertTrue(GooglePlayBillingClient.isBillingSupported());
        assertNull(billing.getSkuDetails("number_monthly"));
        assertTrue(billing.getPurchaseMap().isEmpty());
        assertTrue(GooglePlayBillingClient.searchHistorySuccess);
        assertTrue(GooglePlayBillingClient.subscriptionPurchaseHistoryList.isEmpty());
        assertFalse(BillingBCUtilKt.isUserHasFreeTrialChance("number_monthly"));

        // Without Play's product there is nothing to open a purchase sheet for.
        billing.purchase(activity, "number_monthly", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        billing.release();
    }
}
