package me.core.app.im.newprofile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewProfileActivityTest {

    @Test
    public void editedNameIsUploadedStoredAndReadBack() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        Activity profile = StartHarness.tap(main, "contacts_elrania_profile_layout");
        assertTrue(profile.getClass().getName(), profile instanceof NewProfileActivity);

        Activity edit = StartHarness.tap(profile, "name_text");
        assertTrue(edit.getClass().getName(), edit instanceof NameEditActivity);
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Ada Lovelace");
        int before = ServerStandIn.received.size();
        StartHarness.tap(edit, "right_text");

        // Saved: the upload went to the server, the screen closed with the name, the profile holds it.
        List<String> sent = new ArrayList<>(ServerStandIn.received.subList(before, ServerStandIn.received.size()));
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("274 ")));
        ShadowActivity shadow = shadowOf(edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Ada Lovelace", MyProfileManager.getProfile().fullName);
        shadowOf(profile).receiveResult(new Intent(profile, NameEditActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Ada Lovelace", ((TextView) profile.findViewById(R.id.name_text)).getText().toString());

        // Opened again, the screen reads the profile back from the server and keeps it in the database.
        StartHarness.closeAll();
        main = StartHarness.boot(null);
        StartHarness.tap(main, "MoreLayout");
        profile = StartHarness.tap(main, "contacts_elrania_profile_layout");
        assertEquals("Ada Lovelace", ((TextView) profile.findViewById(R.id.name_text)).getText().toString());
        awaitDbThread();
        assertEquals("Ada Lovelace", ContactDbManager.getDtUserProfile(DtAppInfo.getInstance().getUserIdLong()).fullName);
    }

    /** The database writes run on the app's database thread: waits until what was posted there has run. */
    private static void awaitDbThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MainLooperThread.getInstance().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
