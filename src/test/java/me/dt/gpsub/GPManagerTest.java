package me.dt.gpsub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.activity.OfferLocationTipsActivity;

/** Play billing through GPManager: it connects, nothing is owned, and a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GPManagerTest {

    @Test
    public void purchaseEndsUnpaidAndNothingIsOwned() throws Exception {
        List<String> events = new ArrayList<>();
        GPManager manager = new GPManager.Builder(RuntimeEnvironment.getApplication()).setGpServiceConnectListener(new GpServiceConnectListener() {
            @Override
            public void onServiceConnectFinish(boolean success, int resultCode, String message) {
                events.add("connected " + success);
            }

            @Override
            public void onServiceDisConnect() {
                events.add("disconnected");
            }
        }).build();
        shadowOf(Looper.getMainLooper()).idle();

        manager.queryPurchasesAsync(BillingClient.ProductType.SUBS, new GpQueryPurchaseListener() {
            @Override
            public void onSuccess(String type, List<Purchase> purchases) {
                events.add("owned " + type + " " + purchases.size());
            }

            @Override
            public void onFailed(int resultCode, String message) {
                events.add("query failed");
            }
        });
        Activity activity = Robolectric.buildActivity(OfferLocationTipsActivity.class).setup().get();
        ProductDetails product = new ProductDetails("{\"productId\":\"credits_100\",\"type\":\"inapp\"}");
        manager.purchase(activity, "42", "order-1", false, BillingClient.ProductType.INAPP, product, 0, null, 0, new GpPurchaseListener() {
            @Override
            public void onPurchaseSuccess(String type, List<Purchase> purchases) {
                events.add("paid");
            }

            @Override
            public void onPurchaseFail(String errorMsg, int errorCode) {
                events.add("unpaid " + errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[connected true, owned subs 0, unpaid " + BillingClient.BillingResponseCode.USER_CANCELED + "]", events.toString());
    }
}
