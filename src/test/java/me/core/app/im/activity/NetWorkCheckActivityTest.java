package me.core.app.im.activity;

import static me.core.app.im.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** The network check shows the real connection state, one status at a time, and each status's button acts. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkCheckActivityTest {

    @Test
    public void networkCheckShowsTheRealStateAndItsButtonsAct() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        Activity check = StartHarness.boot(new Intent(main, NetWorkCheckActivity.class));
        for (int i = 0; i < 20 && !check.getString(R.string.connected_to_elrania).equals(text(check, R.id.network_check_title)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(check.getString(R.string.connected_to_elrania), text(check, R.id.network_check_title));
        assertEquals(1, shown(check, R.id.connected_to_elrania, R.id.not_connect_to_the_network, R.id.no_connect_to_elrania, R.id.not_connected_to_elrania));
        ((ViewGroup) check.findViewById(R.id.connected_to_elrania)).getChildAt(0).performClick();
        assertTrue(check.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        check = StartHarness.boot(new Intent(main, NetWorkCheckActivity.class));
        assertEquals(check.getString(R.string.not_connected_to_the_network), text(check, R.id.network_check_title));
        assertEquals(View.VISIBLE, check.findViewById(R.id.not_connect_to_the_network).getVisibility());
        ((ViewGroup) check.findViewById(R.id.not_connect_to_the_network)).getChildAt(0).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
    }

    private static int shown(Activity screen, int... ids) {
        int count = 0;
        for (int id : ids) {
            count += screen.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
