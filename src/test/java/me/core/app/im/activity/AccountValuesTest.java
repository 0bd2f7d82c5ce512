package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTCountryCode;
import me.elrania.app.im.core.R;
import me.number.app.im.activity.MoveAccountActivity;

/** What the account screens read after a device signs up: the country list, the network state. */
@RunWith(RobolectricTestRunner.class)
public class AccountValuesTest {

    @Test
    public void countrySearchListsTheTypedCountryAndATapOnItsRowPicksIt() throws Exception {
        Activity countries = StartHarness.follow(start(signUpAndOpenProfile(), SelectCountryActivity.class));
        type(countries, R.id.search_contact_edit, "fran");
        countries = StartHarness.follow(countries);
        ListView found = countries.findViewById(R.id.select_country_search_list);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("France", ((DTCountryCode) found.getAdapter().getItem(0)).countryName);
        // A tap on its row closes the list with that country as its result.
        StartHarness.tap(countries, "country_item_name");
        assertEquals("France", shadowOf(countries).getResultIntent().getStringExtra(SelectCountryActivity.COUNTRY_NAME));
    }

    @Test
    public void movingTheAccountWithTheNetworkUpAsksForNoNetworkSettings() throws Exception {
        Activity move = StartHarness.follow(start(signUpAndOpenProfile(), MoveAccountActivity.class));
        assertEquals(View.GONE, move.findViewById(R.id.move_account_no_network_layout).getVisibility());
    }
}
