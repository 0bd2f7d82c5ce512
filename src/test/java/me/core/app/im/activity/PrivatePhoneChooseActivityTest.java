package me.core.app.im.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

/** Number search from the phone-number tab: US, area code 415, the numbers the server offers are listed. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhoneChooseActivityTest {

    @Test
    public void searchByAreaCodeListsNumbersOfThatCode() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        screen = StartHarness.tap(screen, "FindLayout");
        screen = StartHarness.tap(screen, "more_private_phone_new");
        screen = StartHarness.tap(screen, "item_best_sellers_first");
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneAreaCodeSearchActivity);
        ((EditText) screen.findViewById(R.id.private_choose_search_edit)).setText("415");
        int sent = ServerStandIn.received.size();
        screen = StartHarness.tap(screen, "private_choose_search_btn");

        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneChooseActivity);
        assertTrue(ServerStandIn.received.subList(sent, ServerStandIn.received.size()).toString().contains("commandTag=607 "));
        List<String> numbers = new ArrayList<>();
        collect(screen.findViewById(R.id.private_choose_listview), numbers);
        assertFalse(numbers.isEmpty());
        for (String number : numbers) {
            assertTrue(number, number.startsWith("(415) "));
        }
        assertTrue(screen.findViewById(R.id.private_choose_listview).isShown());
    }

    private static void collect(View view, List<String> numbers) {
        if (view.getId() == R.id.item_num) {
            numbers.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), numbers);
            }
        }
    }
}
