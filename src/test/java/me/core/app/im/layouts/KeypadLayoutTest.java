package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import me.core.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.core.R;

/** A call from the keypad before any country is chosen: the keypad asks for the country first and takes the one chosen. */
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

        // The dialog opens the country list; the country chosen there reaches the keypad.
        dialog.findViewById(R.id.rl_ok).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent()
                .putExtra(SelectCountryActivity.COUNTRY_CODE, "1").putExtra(SelectCountryActivity.COUNTRY_NAME, "United States"));
        assertEquals("+1", ((TextView) main.findViewById(R.id.keypad_first_top_code_text)).getText().toString());
    }
}
