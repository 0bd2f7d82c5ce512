package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static me.core.app.im.activity.AccountSteps.*;

import android.app.Activity;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** My devices lists this device; deactivating it (after the two warnings) returns the app to activation and voids its login. */
@RunWith(RobolectricTestRunner.class)
public class MoreMyDevicesActivityTest {

    @Test
    public void deviceListShowsThisDeviceAndDeactivationEndsItsLogin() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity devices = StartHarness.tap(profile, "more_my_device");
        ListView list = devices.findViewById(R.id.more_myaccount_devices);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        StartHarness.tap(devices, "more_myaccount_mydevice_deactivate_self_layout");
        tapDialog(devices, devices.getString(R.string.ok));
        // With little credit left the user is warned, then asked once more; yes deactivates this device.
        Activity after = tapDialog(devices, devices.getString(R.string.yes));
        assertEquals(UrlConstants.activationActivityClass, after.getClass());
        assertEquals("", server().getJSONObject("users").getJSONObject("1001").getString("token"));
    }
}
