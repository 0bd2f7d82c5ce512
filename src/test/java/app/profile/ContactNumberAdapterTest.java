package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.AccountSteps;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.util.GlobalForContactType;

/** A saved contact's second number, tapped after the first, is the one the call popup calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactNumberAdapterTest {

    @Test
    public void popupCallsTheNumberTappedLast() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        AccountSteps.giveCredits(10);
        ContactListItemModel contact = new ContactListItemModel();
        contact.setContactName("Mei Chen");
        ContactNumberAdapter adapter = new ContactNumberAdapter((DTActivity) main, contact,
                new ArrayList<>(List.of(number("14155550172", 101), number("14085550177", 202))));
        ListView list = new ListView(main);
        list.setAdapter(adapter);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(list);
        StartHarness.follow(main);

        // The user taps the first number, closes its popup, then taps the second one and calls.
        StartHarness.tap(list.getChildAt(0));
        adapter.callPopup.release();
        StartHarness.tap(list.getChildAt(1));
        adapter.callPopup.cheapCallButton.performClick();
        Activity call = StartHarness.follow(main);

        assertEquals("14085550177", PSTNCallManager.getInstance().getInternetCall().getPhoneNumber());
        StartHarness.tap(call, "call_out_end");
    }

    private static ContactNumberAdapter.NumberItem number(String value, long userId) {
        ContactNumberAdapter.NumberItem item = new ContactNumberAdapter.NumberItem();
        item.label = GlobalForContactType.getResourceIdByPhoneType(2);
        item.number = value;
        item.numberId = userId;
        return item;
    }
}
