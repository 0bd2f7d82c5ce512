package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** A held number's settings, from its row on the Phone number tab: renamed and forwarded, kept by the server; its plan upgraded through the store, from an Upgrade below the plans and rules. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhoneSettingActivityTest {

    private static Activity tab;

    /** Activates; the server holds 14155550123, taken now, for the account; its row on the Phone number tab opens its settings. */
    private static Activity setting() throws Exception {
        tab = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        JSONObject db = new JSONObject(PrivatePhoneChooseActivityTest.server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("numbers", new JSONArray().put(new JSONObject()
                .put("phoneNumber", "14155550123").put("countryCode", 1).put("areaCode", 415).put("gainTime", System.currentTimeMillis()).put("expireTime", System.currentTimeMillis() + 9e9).put("payType", 2)));
        db.put("numbers", new JSONObject().put("14155550123", Long.parseLong(DtAppInfo.getInstance().getUserID())));
        PrivatePhoneChooseActivityTest.server().edit().putString("db", db.toString()).commit();
        tab = StartHarness.tap(tab, "FindLayout");
        AdapterView<?> list = tab.findViewById(R.id.private_mgr_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity setting = StartHarness.follow(tab);
        assertTrue(setting.getClass().getName(), setting instanceof PrivatePhoneSettingActivity);
        return setting;
    }

    @Test
    public void renamedAndForwardedNumberIsKept() throws Exception {
        Activity setting = setting();
        // A number months from its expiry has no auto-renew row.
        assertFalse(setting.findViewById(R.id.private_setting_auto_renew_toggle).isShown());
        setting = StartHarness.tap(setting, "private_setting_name_edit");
        ((EditText) setting.findViewById(R.id.private_setting_name_et)).setText("Work line");
        Activity forward = StartHarness.tap(setting, "private_setting_forward_toggle");
        assertTrue(forward.getClass().getName(), forward instanceof PrivatePhoneForwardNumActivity);
        // The system's country, 1, is preset: the number goes in the US field, which shows.
        StartHarness.tap(forward, "forward_country_bind_phone_number_us=4155550188");
        // OK closes the forward screen, whose result goes back to the settings.
        assertEquals(setting, StartHarness.tap(forward, "forward_btn_ok"));
        StartHarness.tap(setting, "private_setting_back");

        JSONObject number = PrivatePhoneChooseActivityTest.user().getJSONArray("numbers").getJSONObject(0);
        assertEquals("Work line", number.getString("displayName"));
        assertEquals("14155550188", number.getString("forwardNumber"));
        assertTrue(number.getBoolean("callForwardFlag"));
        assertTrue(StartHarness.describe(StartHarness.follow(tab)), StartHarness.describe(StartHarness.follow(tab)).contains("Work line"));
    }

    @Test
    public void quickNameRenamesTheNumber() throws Exception {
        Activity setting = StartHarness.tap(setting(), "private_setting_name_edit");
        StartHarness.tap(setting, "private_setting_name_check_btn2");
        StartHarness.tap(setting, "private_setting_back");

        assertEquals("Office", PrivatePhoneChooseActivityTest.user().getJSONArray("numbers").getJSONObject(0).getString("displayName"));
    }

    @Test
    public void heldNumbersPlanUpgradeReachesTheStore() throws Exception {
        Activity upgrade = StartHarness.tap(setting(), "tv_burn_icon");
        ViewGroup plans = upgrade.findViewById(R.id.ll_plan_container);
        for (int i = 0; i < plans.getChildCount(); i++) {
            if ("quarterly".equals(((TextView) plans.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                plans.getChildAt(i).performClick();
            }
        }
        View rules = MessageChatActivityTest.laidOut(upgrade).findViewById(R.id.include_package_purchase_rules);
        assertTrue(plans.getBottom() <= rules.getTop() && rules.getBottom() <= upgrade.findViewById(R.id.btn_upgrade).getTop());
        int before = ServerStandIn.received.size();
        StartHarness.tap(upgrade, "btn_upgrade");
        // Locking one's own number succeeds, so the purchase goes to the store (which leaves it unpaid).
        assertTrue(ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString(),
                ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString().contains("http /dtpay/api/v1/trade/create"));
    }
}
