package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTConferenceCallDetailResponse;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.restcall.ConferenceCallDetailDecoder;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * A conference is scheduled from the advanced functions, kept by the server (602), listed (600) and opened; the
 * list row's Remind tells how many attendees it reminds and sends the reminder (606); the detail's badge counts them, shows Cancel
 * Meeting inside the window, and cancelling reaches the server (603); the attendee picker's A-Z index fits its list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them
public class ConferenceListActivityTest {

    /** Schedules "Budget review" again from an earlier conference with two attendees, as a history row's Reuse does; returns its detail. */
    private static Activity scheduled() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        StartHarness.tap(screen, "welcome_signup_btn");

        screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), AdvancedFunctionActivity.class));
        Activity start = StartHarness.tap(screen, "more_conference_call");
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
        EditText subject = schedule.findViewById(R.id.conference_schedule_subject);
        // A subject over 100 characters is cut to 100 where it is typed, as on the detail.
        subject.setText("x".repeat(105));
        assertEquals(100, subject.length());
        subject.setText("Budget review");
        // A special character typed in the subject or the outline is warned of and taken out, as on the detail.
        subject.append("#");
        assertEquals("Budget review", subject.getText().toString());
        assertEquals(schedule.getString(R.string.contains_special_char), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        EditText outline = schedule.findViewById(R.id.conference_schedule_outline);
        outline.setText("Q3 numbers");
        outline.append("#");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && outline.getText().toString().equals("Q3 numbers"));
        ShadowDialog.getLatestDialog().dismiss();
        int before = ServerStandIn.received.size();
        // The start screen opens the list on the new conference, and the list opens its detail.
        Activity detail = StartHarness.tap(schedule, "conference_schedule_done");
        assertTrue(schedule.isFinishing());
        assertTrue(detail instanceof ConferenceDetailActivity);
        assertTrue(ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString().contains("conferenceCall/conferenceList"));
        return detail;
    }

    @Test
    public void listRowRemindsTheAttendees() throws Exception {
        scheduled();
        Activity list = StartHarness.back();
        assertTrue(list instanceof ConferenceListActivity);
        assertEquals("Budget review", ((TextView) list.findViewById(R.id.conference_call_list_item_theme)).getText().toString());
        assertTrue(((String) ReflectionHelpers.getField(list.findViewById(R.id.conference_call_list_item_time), "text")).matches("\\d\\d/\\d\\d\n\\d\\d:\\d\\d"));

        list.findViewById(R.id.conference_call_list_item_remind).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.conference_call_remind_attendees, 2), ((TextView) remind.findViewById(R.id.message)).getText().toString());
        int before = ServerStandIn.received.size();
        remind.findViewById(R.id.button1).performClick();
        StartHarness.follow(list);
        assertTrue(ServerStandIn.received.get(before).contains("conferenceCall/remindAttendees"));
        assertEquals(list.getString(R.string.conference_call_remind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attendeePickersIndexFitsItsList() throws Exception {
        Activity detail = scheduled();
        AccountSteps.friendsAToZ();
        // The notify menu's row under its title, SMS or email, opens the attendee picker.
        StartHarness.tap(detail, "conference_call_detail_notify");
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Activity picker = StartHarness.follow(detail);
        NewContactsSideBar index = picker.findViewById(R.id.v_sidebar);
        assertTrue(index.isShown());
        assertEquals("Z", index.getCataLogs()[25]);
        // All 29 rows the index can hold (search, favourites, A-Z, #) fit the list's height on the default screen.
        assertTrue(index.getHeight() + " for rows of " + index.itemHeight, 29 * index.itemHeight <= index.getHeight());
    }

    @Test
    public void detailShowsCancelMeetingAndCancelReachesTheServer() throws Exception {
        Activity detail = scheduled();
        assertEquals("Budget review", ((TextView) detail.findViewById(R.id.conference_call_detail_subject_text)).getText().toString());
        // The badge counts the two attendees (the server lists the host among them, and the badge leaves one out).
        assertEquals("2", ReflectionHelpers.getField(detail.findViewById(R.id.conference_call_detail_round_attendees_num), "text"));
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

    @Test
    public void aDetailWithoutAttendeesIsStillRead() {
        // A conference the server lists with no attendees object.
        ConferenceCallDetailDecoder decoder = new ConferenceCallDetailDecoder("{\"Result\":1,\"conferenceId\":\"77\",\"theme\":\"Budget review\"}", 0);
        decoder.decode();
        DTConferenceCallDetailResponse detail = ReflectionHelpers.getField(decoder, "mRestCallResponse");
        assertEquals("Budget review", detail.theme);
        assertTrue(detail.elraniaUsers.isEmpty() && detail.phoneUsers.isEmpty() && detail.emailUsers.isEmpty());
    }
}
