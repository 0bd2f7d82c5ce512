package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.TpClientForJNI;

/** The call records open on this month and list its calls; the screen reads the test's clock, which stands in January 1970. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "me.core.app.im.activity.CallRecordsActivity")
public class CallRecordsActivityTest {

    @Test
    public void aJanuaryCallIsListedInJanuary() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // A charged call of 10 January 1970, as the server keeps it.
        JSONObject db = AccountSteps.server();
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("calls", new JSONObject().put("7", new JSONObject()
                .put("number", "14155550172").put("rate", 1).put("connectedAt", 9 * 86400000L).put("duration", 60).put("charge", 1)));
        TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
        Activity screen = StartHarness.boot(new Intent(main, CallRecordsActivity.class));
        String shown = StartHarness.describe(screen);
        assertTrue(shown, shown.contains("#call_records_item_cost \"1.00\""));
        assertEquals("1970-01", ((TextView) screen.findViewById(R.id.call_records_date_text)).getText().toString());
    }
}
