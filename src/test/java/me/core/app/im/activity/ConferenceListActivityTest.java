package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * A conference is scheduled from the More tab's advanced functions, kept by the server (602), listed (600)
 * and opened; its detail shows Cancel Meeting inside the window, and cancelling reaches the server (603).
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListActivityTest {

    @Test
    public void scheduledConferenceIsShownAndCancelled() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        screen = StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_advanced_function");
        Activity start = StartHarness.tap(screen, "more_conference_call");
        Activity schedule = StartHarness.tap(start, "conference_call_schedule");
        ((EditText) schedule.findViewById(R.id.conference_schedule_subject)).setText("Budget review");
        ((EditText) schedule.findViewById(R.id.conference_schedule_outline)).setText("Q3 numbers");
        StartHarness.tap(schedule, "conference_schedule_done");
        assertTrue(schedule.isFinishing());
        int before = ServerStandIn.received.size();
        // The start screen opens the list on the new conference, and the list opens its detail.
        Activity detail = StartHarness.back();
        assertTrue(detail instanceof ConferenceDetailActivity);
        assertTrue(ServerStandIn.received.get(before).contains("conferenceCall/conferenceList"));
        assertEquals("Budget review", ((TextView) detail.findViewById(R.id.conference_call_detail_subject_text)).getText().toString());
        View cancel = detail.findViewById(R.id.conference_call_detail_cancel_meeting);
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        assertTrue(StartHarness.describe(detail), cancel.isShown() && cancel.getHeight() > 0
                && at[1] + cancel.getHeight() <= detail.getWindow().getDecorView().getHeight());
        int sent = ServerStandIn.received.size();
        cancel.performClick();
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.button2);
        assertEquals(detail.getString(R.string.yes), yes.getText().toString());
        yes.performClick();
        StartHarness.follow(detail);
        assertTrue(ServerStandIn.received.get(sent).contains("conferenceCall/cancelConference"));
    }
}
