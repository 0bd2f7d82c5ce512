package me.core.app.im.mvp.modules.webactivity.creditsassistance;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;

/** The assistance page gets the client data once it has loaded; a page it moves on to elsewhere does not. */
@RunWith(RobolectricTestRunner.class)
public class QAAssistanceWebViewActivityTest {

    @After
    public void close() {
        StartHarness.closeAll();
    }

    @Test
    public void clientDataGoesOnlyToTheAppsOwnPage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String launchUrl = UrlConstants.SERVER + "/assistance/qa";
        QAAssistanceWebViewActivity.launch(caller, "QA", launchUrl);
        QAAssistanceWebViewActivity screen = (QAAssistanceWebViewActivity) StartHarness.boot(shadowOf(caller).getNextStartedActivity());
        WebView web = screen.webView;

        // The page follows a link to another site, which finishes loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://elsewhere.example/landing");
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // The app's own page finishes loading and hears the client data.
        shadowOf(web).getWebViewClient().onPageFinished(web, launchUrl);
        String sent = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(sent, sent != null && sent.startsWith("javascript:androidCallJS("));
    }
}
