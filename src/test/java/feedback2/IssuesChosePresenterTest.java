package feedback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feedback.FeedbackGroupItem;
import app.feedback.FeedbackTypeBaseItem;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.CallingRatesActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.mvp.modules.more.feedback.ui.FeedBackChoseIssueTypeActivity;
import me.core.app.im.mvp.modules.more.feedback.ui.FeedBackIssuesAnswerActivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** The issue types come from the packed feedback database; an issue opens its answer, or the form when it has none. */
@RunWith(RobolectricTestRunner.class)
public class IssuesChosePresenterTest {

    @Test
    public void issueTypesListThenOpenTheirAnswerOrTheForm() throws Exception {
        Activity chooser = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), FeedBackChoseIssueTypeActivity.class));
        ExpandableListView list = chooser.findViewById(R.id.more_feedback_issuetype_listview);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Signed out: "I can't sign in on a new phone" (87) is left out, the rest of its group stays.
        assertEquals(4, groups.getGroupCount());
        assertEquals("Calls", ((FeedbackGroupItem) groups.getGroup(0)).getGroupName());
        assertEquals("Calls drop or sound poor", ((FeedbackTypeBaseItem) groups.getChild(0, 0)).getIssuesTitle());
        assertEquals(1, groups.getChildrenCount(3));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity answer = StartHarness.follow(chooser);
        assertTrue(answer instanceof FeedBackIssuesAnswerActivity);
        assertTrue(StartHarness.describe(answer).contains("Calls need a steady connection."));

        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(StartHarness.follow(chooser) instanceof FeedbackForMoreActivity);
    }

    @Test
    public void answersCallingRatesLinkShowsTheRatesToTheCallersOwnCountry() throws Exception {
        // An Australian SIM: +61 is also Christmas Island's code.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("au");
        StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // An answer whose link is the Calling Rates action (65); a finger on the link opens the rates.
        Activity answer = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), FeedBackIssuesAnswerActivity.class)
                .putExtra(FeedBackIssuesAnswerActivity.INTENT_ANSWER_CONTENT, "<inapplink action=65>Calling Rates</inapplink>"));
        Activity rates = StartHarness.tap(answer, "feedback_answer_context");
        assertTrue(rates instanceof CallingRatesActivity);
        assertEquals("Australia", ((TextView) rates.findViewById(R.id.calling_rates_title)).getText().toString());
        ListView rows = rates.findViewById(R.id.calling_rates_list);
        assertEquals("Landline", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.calling_rates_item_text_title)).getText().toString());
        assertTrue(ServerStandIn.received.toString().contains(" mToISOCC=AU mToCCode=61 "));
    }
}
