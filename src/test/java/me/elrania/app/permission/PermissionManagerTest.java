package me.elrania.app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.core.app.im.StartHarness;
import me.core.app.im.activity.OfferLocationTipsActivity;
import me.core.app.im.activity.SuperofferwallActivity;

/** The offer wall's location screen asks through PermissionManager; the system's answer decides its result. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String[] LOCATION = SuperofferwallActivity.locationPermissions;

    @Test
    public void grantedAnswerReachesSuccessAndDeniedReachesFail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = askOnce(app);
        shadowOf(app).grantPermissions(LOCATION);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        screen = askOnce(app);
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // It may be skipped, so a refusal opens no settings page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the screen with location not allowed and taps allow: the system is asked for both permissions. */
    private static Activity askOnce(Application app) throws Exception {
        Activity screen = StartHarness.boot(new Intent(app, OfferLocationTipsActivity.class));
        shadowOf(app).denyPermissions(LOCATION);
        screen = StartHarness.tap(screen, "offer_location_tips_allow");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        return screen;
    }

    private static void answer(Activity screen, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
    }
}
