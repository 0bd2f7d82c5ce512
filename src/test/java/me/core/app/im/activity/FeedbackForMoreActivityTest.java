package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.AccountManager2;
import me.elrania.app.im.core.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackForMoreActivityTest {

    @Test
    public void feedbackNeedsTextThenGoesOutAsMailToSupport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity feedback = StartHarness.tap(main, "more_help_about_feedback");
        assertTrue(feedback.getClass().getName(), feedback instanceof FeedbackForMoreActivity);

        // Empty text sends nothing.
        feedback.findViewById(R.id.more_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.more_feedback_content)).setText("calls drop after a minute");
        feedback.findViewById(R.id.more_feedback_submit).performClick();
        Intent chooser = awaitStarted(app);
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(UrlConstants.SUPPORT_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(AccountManager2.getInstance().getUserId()));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Feedback or issue:\ncalls drop after a minute"));
    }

    /** Runs the main looper while the send task works in the background; the mail chooser it starts, or null. */
    private static Intent awaitStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
