package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTCountryCode;
import me.elrania.app.im.core.R;
import me.number.app.im.activity.MoveAccountActivity;

/** Values the account screens read after signing up: the activation type, the country list, the network state. */
@RunWith(RobolectricTestRunner.class)
public class AccountValuesTest {

    @Test
    public void signedUpDeviceReachesConferenceFindsG20CountriesAndSeesTheNetwork() throws Exception {
        Activity profile = signUpAndOpenProfile();

        // A device activation is not a WeChat one: the conference entry opens.
        Activity advanced = StartHarness.follow(start(profile, AdvancedFunctionActivity.class));
        Activity conference = StartHarness.tap(advanced, "more_conference_call");
        assertFalse(conference.getClass().getName(), conference instanceof AdvancedFunctionActivity);

        // France is a G20 country, listed in the G20 group and found by search.
        Activity countries = StartHarness.follow(start(profile, SelectCountryActivity.class));
        type(countries, R.id.search_contact_edit, "fran");
        countries = StartHarness.follow(countries);
        ListView found = countries.findViewById(R.id.select_country_search_list);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("France", ((DTCountryCode) found.getAdapter().getItem(0)).countryName);

        // With the network up, moving the account checks it instead of asking for network settings.
        Activity move = StartHarness.follow(start(profile, MoveAccountActivity.class));
        assertEquals(View.GONE, move.findViewById(R.id.move_account_no_network_layout).getVisibility());
    }
}
