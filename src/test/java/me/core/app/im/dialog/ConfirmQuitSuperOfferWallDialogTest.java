package me.core.app.im.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.elrania.app.im.core.R;

/** The offer wall's quit-reason dialog shows, and a reason opens its solution. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmQuitSuperOfferWallDialogTest {

    @Test
    public void storageReasonShowsItsSolution() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmQuitSuperOfferWallDialog dialog = new ConfirmQuitSuperOfferWallDialog(activity, R.style.mydialog);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        StartHarness.tap(dialog.findViewById(R.id.ll_reason_storage));
        assertTrue(dialog.solutionStorage.isShown());
    }
}
