package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Locale;

import apptype.UrlConstants;
import billing.TelbeZoManager;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Top-up of 5105550133 as a chat starts it: the country is supported, the number is confirmed, its products listed with its
 * operator and one chosen; an order the server keeps as pending shows when the screen opens again; a completed order's history
 * row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TelbeZoSendMoneyActivityTest {

    @Test
    public void topUpListsProductsAndTakesTheChosenOne() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        screen = StartHarness.boot(new Intent(screen, TelbeZoSendMoneyActivity.class).putExtra("phoneNumber", "15105550133"));
        assertTrue(ServerStandIn.received.toString().contains("transfer/checkCountry apiParams=&isoCountryCode=US"));
        assertTrue(screen.findViewById(R.id.send_money_next).getHeight() > 0); // the tip's 8dp background leaves room for the entry

        StartHarness.tap(screen, "send_money_next");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        screen = StartHarness.follow(screen);
        ListView products = screen.findViewById(R.id.recharge_amount_list);
        assertEquals(3, products.getAdapter().getCount());
        // Each row's currency and price read on one line.
        assertEquals(products.getChildAt(0).findViewById(R.id.product_pay_currency).getTop(), products.getChildAt(0).findViewById(R.id.product_pay_price).getTop());
        assertTrue(ServerStandIn.received.toString().contains("targetNumber=15105550133"));
        // The operator shown is the one the server answered for the typed number's country.
        String country = new Locale("", PhoneNumberUtil.getInstance().getRegionCodeForNumber(PhoneNumberUtil.getInstance().parse("+15105550133", null)))
                .getDisplayCountry(Locale.US);
        String carrier = ((TextView) screen.findViewById(R.id.customer_info_carrier)).getText().toString();
        assertTrue(carrier, carrier.contains(country));

        products.performItemClick(products.getChildAt(1), 1, 1);
        StartHarness.follow(screen);
        assertTrue(ServerStandIn.received.toString().contains("transfer/v2/chooseProduct"));
        assertTrue(ServerStandIn.received.toString().contains("%22US_10%22"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());

        // An order the server keeps as pending shows when the screen opens again.
        keepOrder(2);
        screen = StartHarness.boot(new Intent(StartHarness.follow(screen), TelbeZoSendMoneyActivity.class).putExtra("phoneNumber", "15105550133"));
        assertEquals(screen.getString(R.string.inte_topup_recharge_pending), ((TextView) screen.findViewById(R.id.charge_result_title)).getText().toString());
        assertEquals("Estimated time: 30 minutes", ((TextView) screen.findViewById(R.id.recharge_pending_time)).getText().toString());
        // The page, built again as the history refreshes, shows one status block: the pending one, then only the successful one.
        ArrayList<View> blocks = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(blocks, "Estimated time", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, blocks.size());
        // A pending order's help opens the help page.
        assertTrue(StartHarness.tap(screen, "charge_result_help") instanceof WebViewHelpActivity);
        keepOrder(TelbeZoChargeModel.STATUS_COMPLETE);
        screen = StartHarness.follow(StartHarness.back());
        assertEquals(screen.getString(R.string.inte_topup_recharge_successful), ((TextView) screen.findViewById(R.id.charge_result_title)).getText().toString());
        assertNull(screen.findViewById(R.id.recharge_pending_time));
        assertTrue(screen.findViewById(R.id.recharge_successful_invite_layout).isShown());
        assertTrue(screen.findViewById(R.id.charge_result_ok).isShown());
        assertTrue(StartHarness.tap(screen, "charge_result_ok").findViewById(R.id.charge_history_list).isShown());
        // A pending order that fails while its page shows: one Back leaves the page built again.
        keepOrder(2);
        screen = StartHarness.boot(new Intent(StartHarness.follow(screen), TelbeZoSendMoneyActivity.class));
        keepOrder(TelbeZoChargeModel.STATUS_TRANSFER_FAILED);
        screen = StartHarness.follow(screen);
        assertEquals(screen.getString(R.string.inte_topup_recharge_fail), ((TextView) screen.findViewById(R.id.charge_result_title)).getText().toString());
        StartHarness.tap(screen, "charge_result_back");
        assertTrue("one Back leaves the failed page", screen.isFinishing());
    }

    @Test
    public void historyRowOpensTheOrdersDetail() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        keepOrder(TelbeZoChargeModel.STATUS_COMPLETE);
        screen = StartHarness.boot(new Intent(StartHarness.follow(screen), TelbeZoSendMoneyActivity.class));
        StartHarness.tap(screen, "charge_history_phone_number");
        assertEquals(screen.getString(R.string.inte_topup_recharge_successful), ((TextView) screen.findViewById(R.id.recharge_detail_charge_result_tip)).getText().toString());
        // Not a PIN top-up: no PIN note.
        assertFalse(screen.findViewById(R.id.charge_detail_pin_note).isShown());
    }

    /** The server keeps an order for 5105550133 with the status; the app asks for the orders (505), as a login does when it holds none. */
    private static void keepOrder(int status) throws Exception {
        JSONObject db = new JSONObject(PrivatePhoneChooseActivityTest.server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("topups", new JSONArray().put(new JSONObject()
                .put("transactionId", "t-1").put("status", status).put("createTime", System.currentTimeMillis())
                .put("product", new JSONObject().put("productId", "US_10").put("platformId", "1").put("amount", 10).put("currencyCode", "USD"))
                .put("customer", new JSONObject().put("countryCode", "1").put("isoCode", "US").put("targetPhoneNumber", "15105550133"))));
        PrivatePhoneChooseActivityTest.server().edit().putString("db", db.toString()).commit();
        TelbeZoManager.getInstance().requestChargeHistory();
    }
}
