package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static me.core.app.im.activity.AccountSteps.*;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;

/** The phone numbers screen: the second number is replaced, then removed; the main number is changed from its dialog. */
@RunWith(RobolectricTestRunner.class)
public class MoreBindSecondPhoneNumActivityTest {

    /** Signs up and links the main number from the profile; the profile screen is on top again. */
    private static Activity profileWithMainNumber(String number) throws Exception {
        Activity profile = signUpAndOpenProfile();
        linkPhone(StartHarness.tap(profile, "more_bind_phone"), number);
        return StartHarness.back();
    }

    private static JSONObject account() throws Exception {
        return server().getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID());
    }

    @Test
    public void secondNumberIsReplacedThenRemoved() throws Exception {
        Activity profile = profileWithMainNumber("2125550143");
        linkPhone(StartHarness.tap(StartHarness.tap(profile, "more_bind_phone"), "bind_first_add_layout"), "6465550177");
        profile = StartHarness.back();
        Activity numbers = StartHarness.tap(profile, "more_bind_phone");
        StartHarness.tap(numbers, "bind_first_add_layout");
        // Replace takes the second number off, then links the one typed in its place.
        linkPhone(tapDialog(numbers, numbers.getString(R.string.linkphone_second_bind_warning_remove_btn_replace)), "7185550122");
        assertEquals("12125550143", account().getString("phone"));
        assertEquals("17185550122", account().getString("phone2"));

        numbers = StartHarness.tap(StartHarness.back(), "more_bind_phone");
        assertEquals("+17185550122", text(numbers, R.id.bind_first_add_tv));
        StartHarness.tap(numbers, "bind_first_add_layout");
        tapDialog(numbers, numbers.getString(R.string.linkphone_second_bind_warning_remove_btn_remove));
        assertEquals(numbers.getString(R.string.more_bind_first_add), text(numbers, R.id.bind_first_add_tv));
        assertFalse(account().toString(), account().has("phone2"));
    }

    @Test
    public void mainNumberIsChangedFromItsDialog() throws Exception {
        Activity numbers = StartHarness.tap(profileWithMainNumber("2025550143"), "more_bind_phone");
        StartHarness.tap(numbers, "bind_first_main_layout");
        assertTrue(dialogText(), dialogText().contains("+1 202-555-0143"));
        linkPhone(tapDialog(numbers, numbers.getString(R.string.numbers_change)), "3125550100");
        assertEquals("13125550100", account().getString("phone"));
        assertEquals("13125550100", DtAppInfo.getInstance().getPendingAdInfo());
    }
}
