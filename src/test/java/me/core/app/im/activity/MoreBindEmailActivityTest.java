package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static me.core.app.im.activity.AccountSteps.*;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** The email screen the link screen was opened from shows the success after Email Linked > Finish; no second email screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreBindEmailActivityTest {

    @Test
    public void finishShowsTheSuccessOnTheEmailScreenItCameFrom() throws Exception {
        Activity bind = StartHarness.tap(signUpAndOpenProfile(), "more_bind_email");
        Activity link = StartHarness.tap(bind, "bind_email_button");
        type(link, R.id.et_input_email, "bo.k@mail.example.com");
        StartHarness.tap(link, "ll_input_email_continue");
        tapDialog(link, link.getString(R.string.yes));
        type(link, R.id.verify_code_view, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_bind_email_continue");
        // The main screen's reminder to verify the pending address is put aside.
        showing().cancel();
        assertSame(bind, tapDialog(link, link.getString(R.string.finish)));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_email_success_text).getVisibility());
    }
}
