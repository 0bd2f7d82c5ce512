package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.telbezo.views.GuideView;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** A call from the keypad before any country is chosen: the keypad asks for the country first. */
@RunWith(RobolectricTestRunner.class)
public class KeypadLayoutTest {

    @Test
    public void callWithoutCountryCodeAsksForTheCountry() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        main = StartHarness.tap(main, "KeypadLayout");
        int[] keys = {R.id.keypad_four, R.id.keypad_one, R.id.keypad_five, R.id.keypad_five, R.id.keypad_five,
                R.id.keypad_five, R.id.keypad_zero, R.id.keypad_one, R.id.keypad_two, R.id.keypad_three};
        for (int id : keys) {
            View key = main.findViewById(id);
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertEquals("4155550123", ((TextView) main.findViewById(R.id.keypad_first_top_contact_num)).getText().toString());

        // No call starts: the country-code dialog opens and the guide points once at the country.
        assertSame(main, StartHarness.tap(main, "keypad_call_btn_big_img"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.keypad_no_country_code_dialog_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        GuideView guide = null;
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                guide = (GuideView) decor.getChildAt(i);
            }
        }
        assertEquals(1, guide.getChildCount());
    }
}
