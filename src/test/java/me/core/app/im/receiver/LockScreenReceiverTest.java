package me.core.app.im.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.telbezo.views.PasswordLoginView;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;

/** Screen lock: the lock broadcast covers the app with the password view once, and unlocking uncovers it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

    @Test
    public void lockCoversTheAppAndUnlockUncoversIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();

        // A receiver declared in the manifest gets a new object for each broadcast.
        new LockScreenReceiver().onReceive(app, new Intent(BroadcastAction.LOCK_SCREEN));
        new LockScreenReceiver().onReceive(app, new Intent(BroadcastAction.LOCK_SCREEN)); // already locked: one cover
        assertTrue(DTApplication.getInstance().isAppLocked());
        assertEquals(before + 1, windows.getViews().size());
        assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof PasswordLoginView);

        new LockScreenReceiver().onReceive(app, new Intent(BroadcastAction.UNLOCK_SCREEN));
        assertFalse(DTApplication.getInstance().isAppLocked());
        assertEquals(before, windows.getViews().size());
    }
}
