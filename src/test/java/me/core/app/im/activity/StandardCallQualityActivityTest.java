package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.MultiRatesAreaItem;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** The standard-quality setting goes to the server and back (653, 654); its countries (652) lead to their rates (2150), a code no country has to none. */
@RunWith(RobolectricTestRunner.class)
public class StandardCallQualityActivityTest {

    @Test
    public void settingIsStoredByServerAndReadBackThroughDecoder() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");
        assertTrue("DTApplication connected and logged in", AppConnectionManager.getInstance().isLoggedIn());

        // The user turns the switch off and leaves: the screen waits for the server's answer, then saves and closes.
        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), StandardCallQualityActivity.class));
        assertTrue(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        screen = StartHarness.tap(screen, "standard_call_quality_button");
        int before = ServerStandIn.received.size();
        StartHarness.tap(screen, "standard_call_quality_back");
        assertTrue(screen.isFinishing());
        assertFalse(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        assertTrue(ServerStandIn.received.toString(), ServerStandIn.received.stream().skip(before).anyMatch(r -> r.contains("apiName=pstn/setUserSetting") && r.contains("\"enable\":false")));

        // Reading the settings back gives what the server kept, and its version.
        SharedPreferenceUtilVariousStatus.setStandardCallQualityButtonStatus(true);
        UserSettingManager.getInstance().requestUserSetting();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
        assertEquals(1, SharedPreferenceUtilVariousStatus.GetUserSettingVersionId());
    }

    @Test
    public void countriesComeFromServerAndOpenTheirRates() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");

        // The countries with a standard-quality line come from the server (652); the UK's rates from the rate query (2150).
        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), StandardCallQualityActivity.class));
        ListView list = screen.findViewById(R.id.support_country_list);
        int uk = 0;
        while (((MultiRatesAreaItem) list.getAdapter().getItem(uk)).countryCode != 44) {
            uk++;
        }
        list.performItemClick(null, uk, uk);
        Activity rates = StartHarness.follow(screen);
        assertEquals("United Kingdom", ((TextView) rates.findViewById(R.id.calling_rates_title)).getText().toString());
        ListView rows = rates.findViewById(R.id.calling_rates_list);
        View landline = rows.getAdapter().getView(0, null, rows);
        assertEquals("Landline", ((TextView) landline.findViewById(R.id.calling_rates_item_text_title)).getText().toString());
        assertTrue(((TextView) landline.findViewById(R.id.calling_rates_item_text_text)).getText().toString().startsWith("2.00"));

        // A code no country has is refused: no rates are shown for it.
        rates = StartHarness.boot(new Intent(rates, CallingRatesActivity.class).putExtra("countryName", "Nowhere").putExtra("countryCode", 999));
        assertNull(((ListView) rates.findViewById(R.id.calling_rates_list)).getAdapter());
        assertTrue(ServerStandIn.received.toString().contains("mToCCode=999"));
    }
}
