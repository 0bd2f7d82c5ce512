package me.core.app.im.newprofile.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** Each row of the profile screen is edited on its own; after reopening, every field is still there. */
@RunWith(RobolectricTestRunner.class)
public class NewProfileFieldsTest {

    @Test
    public void everyFieldEditedAloneStaysAfterReopening() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity edit = StartHarness.tap(profile, "name_text");
        type(edit, R.id.name_edit, "Jonas Brandt");
        StartHarness.tap(edit, "right_text");
        StartHarness.tap(profile, "gender_text");
        pick(profile, profile.getString(R.string.female));
        StartHarness.tap(profile, "age_text");
        DatePickerDialog picker = (DatePickerDialog) showing();
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartHarness.follow(profile);
        edit = StartHarness.tap(profile, "address_text");
        type(edit, R.id.address_edit, "Ghent");
        StartHarness.tap(edit, "right_text");
        edit = StartHarness.tap(profile, "from_text");
        type(edit, R.id.address_edit, "Leuven");
        StartHarness.tap(edit, "right_text");
        StartHarness.tap(profile, "marital_text");
        pick(profile, profile.getString(R.string.marital_status_married));

        // The server keeps every field, though each upload carried one.
        JSONObject kept = new JSONObject(server().getJSONObject("users").getJSONObject("1001").getString("profile"));
        assertEquals("Jonas Brandt|1|Ghent|Leuven|3", kept.getString("fullName") + "|" + kept.getInt("gender") + "|"
                + kept.getString("address_city") + "|" + kept.getString("fromAddr") + "|" + kept.getInt("marital"));
        assertTrue(kept.getString("birthday"), kept.getString("birthday").startsWith("1990"));

        StartHarness.closeAll();
        Activity main = StartHarness.boot(null);
        StartHarness.tap(main, "MoreLayout");
        profile = StartHarness.tap(main, "contacts_elrania_profile_layout");
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990 - (Calendar.getInstance().before(birthdayThisYear()) ? 1 : 0);
        assertEquals("Jonas Brandt", text(profile, R.id.name_text));
        assertEquals(profile.getString(R.string.female), text(profile, R.id.gender_text));
        assertEquals(String.valueOf(age), text(profile, R.id.age_text));
        assertEquals("Ghent", text(profile, R.id.address_text));
        assertEquals("Leuven", text(profile, R.id.from_text));
        assertEquals(profile.getString(R.string.marital_status_married), text(profile, R.id.marital_text));
    }

    private static Calendar birthdayThisYear() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.MONTH, Calendar.MAY);
        day.set(Calendar.DAY_OF_MONTH, 17);
        return day;
    }
}
