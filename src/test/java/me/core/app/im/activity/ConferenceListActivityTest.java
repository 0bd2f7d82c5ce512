package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** A conference is scheduled from the advanced functions, kept by the server (602) and listed (600). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListActivityTest {

    @Test
    public void scheduledConferenceIsListed() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");

        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), AdvancedFunctionActivity.class));
        Activity start = StartHarness.tap(screen, "more_conference_call");
        Activity schedule = StartHarness.tap(start, "conference_call_schedule");
        ((EditText) schedule.findViewById(R.id.conference_schedule_subject)).setText("Budget review");
        ((EditText) schedule.findViewById(R.id.conference_schedule_outline)).setText("Q3 numbers");
        StartHarness.tap(schedule, "conference_schedule_done");
        assertTrue(schedule.isFinishing());
        shadowOf(start).receiveResult(schedule.getIntent(), Activity.RESULT_OK, shadowOf(schedule).getResultIntent());
        int before = ServerStandIn.received.size();
        Activity list = StartHarness.follow(start);
        assertTrue(list instanceof ConferenceListActivity);
        assertTrue(ServerStandIn.received.get(before).contains("conferenceCall/conferenceList"));
        assertEquals("Budget review", ((TextView) list.findViewById(R.id.conference_call_list_item_theme)).getText().toString());
    }
}
