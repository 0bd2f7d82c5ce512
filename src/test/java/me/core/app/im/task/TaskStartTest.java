package me.core.app.im.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;

/** A task that has sent its request is started, so the pump's next tick does not send it again. */
@RunWith(RobolectricTestRunner.class)
public class TaskStartTest {

    private static void signUp() throws Exception {
        StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(),
                UrlConstants.activationActivityClass)), "welcome_signup_btn");
    }

    @Test
    public void bindPhoneLaterIsSentOnce() throws Exception {
        signUp();
        DTTask task = new BindPhoneNumberLaterTask(new DTActivatePrimaryPhoneNumberWithFacebookOrDevice());
        assertTrue(task.start2());
        assertFalse(task.start2());
    }

    @Test
    public void cleanClickedOfferIsSentOnce() throws Exception {
        signUp();
        DTTask task = new CleanClickedOfferTask(0);
        assertTrue(task.start2());
        assertFalse(task.start2());
    }
}
