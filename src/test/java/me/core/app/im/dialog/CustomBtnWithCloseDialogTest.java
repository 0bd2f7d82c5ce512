package me.core.app.im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** The dialog shows; its button closes it and tells the caller. */
@RunWith(RobolectricTestRunner.class)
public class CustomBtnWithCloseDialogTest {

    @Test
    public void buttonClosesItAndTellsTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] clicked = {0};
        CustomBtnWithCloseDialog dialog = new CustomBtnWithCloseDialog(activity, R.style.mydialog);
        dialog.buttonText = "Update";
        dialog.callback = id -> clicked[0] = id;
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        StartHarness.tap(dialog.findViewById(R.id.tv_click));
        assertEquals(R.id.tv_click, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
