package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * A conference is scheduled from the advanced functions, kept by the server (602) and listed (600); the
 * row's Remind tells how many attendees it reminds and sends the reminder (606).
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListActivityTest {

    @Test
    public void scheduledConferenceIsListed() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");

        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), AdvancedFunctionActivity.class));
        Activity start = StartHarness.tap(screen, "more_conference_call");
        // Scheduled again from an earlier one, as a history row's Reuse does, with its two attendees.
        Conference earlier = new Conference();
        PhoneUser phone = new PhoneUser();
        phone.phoneNumber = "2125550143";
        phone.countryCode = "1";
        earlier.phoneUsers.add(phone);
        EmailUser email = new EmailUser();
        email.email = "ana@example.com";
        earlier.emailUsers.add(email);
        start.startActivityForResult(new Intent(start, ConferenceScheduleActivity.class).putExtra(ConferenceScheduleActivity.IS_REUSE, true)
                .putExtra(ConferenceScheduleActivity.CONFERENCE, earlier), ConferenceListActivity.SCHEDULE_REQUEST_CODE);
        Activity schedule = StartHarness.follow(start);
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

        list.findViewById(R.id.conference_call_list_item_remind).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.conference_call_remind_attendees, 2), ((TextView) remind.findViewById(R.id.message)).getText().toString());
        before = ServerStandIn.received.size();
        remind.findViewById(R.id.button1).performClick();
        StartHarness.follow(list);
        assertTrue(ServerStandIn.received.get(before).contains("conferenceCall/remindAttendees"));
        assertEquals(list.getString(R.string.conference_call_remind_success), ShadowToast.getTextOfLatestToast());
    }
}
