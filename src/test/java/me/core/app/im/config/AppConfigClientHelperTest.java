package me.core.app.im.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;

/** The remote config that the server holds for the app reaches it at login, over the app's HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigClientHelperTest {

    @Test
    public void serversCommonConfigReachesTheAppAtLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject common = new JSONObject().put("version", "3").put("config", new JSONObject().put("campaign", "spring"));
        app.getSharedPreferences("tzim_server", Context.MODE_PRIVATE).edit()
                .putString("db", new JSONObject().put("config", new JSONObject().put("common", common)).toString()).commit();

        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        assertEquals("spring", AppConfigClientHelper.INSTANCE.getCommonConfig().getCampaign());
    }
}
