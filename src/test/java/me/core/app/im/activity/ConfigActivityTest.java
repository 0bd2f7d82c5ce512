package me.core.app.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.mvp.modules.ad.test.QATestChangeConfigurationsActivity;
import me.core.app.im.mvp.modules.ad.test.QATestMainActivity;
import me.elrania.app.im.core.R;

/** The Client Console, opened from feedback, lists the server's ad configuration; its shortcuts show the common configs, its video entry opens the QA ad test list. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    @Test
    public void consoleAndQaScreenOpenWithTheirLists() throws Exception {
        // The app common config the server keeps (789's appCommonConfig), which the app gets at login.
        RuntimeEnvironment.getApplication().getSharedPreferences("tzim_server", Context.MODE_PRIVATE).edit().putString("db", new JSONObject()
                .put("config", new JSONObject().put("appCommonConfig", "{\"fbCacheSize\":7}")).toString()).commit();
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity feedback = StartHarness.tap(main, "more_help_about_feedback");
        ((EditText) feedback.findViewById(R.id.more_feedback_content)).setText("@tengzhan_adconfig");
        Activity console = StartHarness.tap(feedback, "more_feedback_submit");
        assertTrue(console.getClass().getName(), console instanceof ConfigActivity);

        ListView rows = console.findViewById(R.id.lv_config);
        int video = row(rows, "视频插屏入口");
        assertTrue(rows.getAdapter().getCount() > 10 && video >= 0);

        // Its shortcuts open the app's and the ads' common config (the JSON texts the server sent): the app's shows the kept one.
        rows.performItemClick(null, row(rows, "快捷入口"), 0);
        Activity shortcuts = StartHarness.follow(console);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shortcuts.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        String app = StartHarness.describe(StartHarness.follow(shortcuts));
        assertTrue(app, app.contains("\"fbCacheSize\": 7"));
        buttons.getChildAt(1).performClick();
        assertTrue(StartHarness.follow(shortcuts) instanceof TestAdConfigJsonActivity);
        rows.performItemClick(null, video, video);
        Activity change = StartHarness.follow(console);
        assertTrue(change instanceof QATestChangeConfigurationsActivity);

        ViewGroup form = (ViewGroup) ((ViewGroup) change.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("22, 39");
        form.getChildAt(2).performClick();
        Activity qa = StartHarness.follow(change);
        assertTrue(qa instanceof QATestMainActivity);
        String shown = StartHarness.describe(qa);
        assertTrue(shown, shown.contains("adProvidertype：22") && shown.contains("adProvidertype：39"));
    }

    private static int row(ListView rows, String key) {
        int found = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (key.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("Key"))) {
                found = i;
            }
        }
        return found;
    }
}
