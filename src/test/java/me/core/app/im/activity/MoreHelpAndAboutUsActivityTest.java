package me.core.app.im.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** Help's FAQ opens the in-app web view on the page the app server answers, with its title. */
@RunWith(RobolectricTestRunner.class)
public class MoreHelpAndAboutUsActivityTest {

    @Test
    public void faqOpensItsPage() throws Exception {
        Activity help = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), MoreHelpAndAboutUsActivity.class));
        assertTrue(page(StartHarness.tap(help, "more_help_about_help")).contains("<title>FAQ</title>"));
    }

    /** What the web view on screen loads, fetched as it would fetch it. */
    public static String page(Activity web) throws Exception {
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview_webview)).getChildAt(0);
        URLConnection page = new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        page.setReadTimeout(5000);
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
