package me.core.app.im.phonenumberadbuy.numberpackage.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponse;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

/** The offer to lock the number shows its number in its own window. */
@RunWith(RobolectricTestRunner.class)
public class LockNumberFullScreenDialogTest {

    @Test
    public void offerShowsTheNumber() throws Exception {
        FragmentActivity main = (FragmentActivity) StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        LockNumberFullScreenDialog dialog = new LockNumberFullScreenDialog(new RetainCancelPackageSubscriptionResponse("p", "12125550123", "1", "", "o", "3"), new LockNumberFullScreenDialog.OnLockNumberDialogListener() {
            public void onDeliverSuccess() {}
            public void onLockClick() {}
            public void onFail() {}
        });
        dialog.show(main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        TextView number = dialog.requireView().findViewById(R.id.tv_phone_number);
        assertEquals(DtUtil.getFormatedPrivatePhoneNumber("12125550123"), number.getText().toString());
    }

    @Test
    public void offerShowsTheNumberAgainAfterTheScreenIsRecreated() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(main.getClass(), main.getIntent()).setup();
        new LockNumberFullScreenDialog(new RetainCancelPackageSubscriptionResponse("p", "12125550123", "1", "", "o", "3"), new LockNumberFullScreenDialog.OnLockNumberDialogListener() {
            public void onDeliverSuccess() {}
            public void onLockClick() {}
            public void onFail() {}
        }).show(((FragmentActivity) screen.get()).getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LockNumberFullScreenDialog dialog = (LockNumberFullScreenDialog) ((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("LockNumberFullScreenDialog");
        TextView number = dialog.requireView().findViewById(R.id.tv_phone_number);
        assertEquals(DtUtil.getFormatedPrivatePhoneNumber("12125550123"), number.getText().toString());
    }
}
