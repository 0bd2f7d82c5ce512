package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static me.core.app.im.activity.AccountSteps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.core.app.im.StartHarness;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;

/** Link email from the profile screen: a wrong code is refused, the right one links the address, which the email screen then shows; Invite Friends asks a user without a name for one and opens. */
@RunWith(RobolectricTestRunner.class)
public class LinkEmailAddressActivityTest {

    @Test
    public void linkedEmailIsShownAfterAWrongCodeIsRefused() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity bind = StartHarness.tap(profile, "more_bind_email");
        assertEquals(View.GONE, bind.findViewById(R.id.bind_email_address).getVisibility());

        Activity link = StartHarness.tap(bind, "bind_email_button");
        type(link, R.id.et_input_email, "Alice.W@mail.example.com");
        StartHarness.tap(link, "ll_input_email_continue");
        tapDialog(link, link.getString(R.string.yes));
        assertEquals(View.VISIBLE, link.findViewById(R.id.link_email_access_code).getVisibility());

        type(link, R.id.verify_code_view, String.valueOf(pendingCode() == 9999 ? 1000 : pendingCode() + 1));
        StartHarness.tap(link, "link_bind_email_continue");
        // With no phone linked, the refusal shows at once over the page while the reminder to verify the address waits on the main screen.
        assertTrue(dialogText(), dialogText().contains(link.getString(R.string.verifyemaildialogtitle)));
        inFront(link.getString(R.string.bind_email_enter_the_correct_access_code));
        StartHarness.tap(inFront(link.getString(R.string.ok)));
        StartHarness.follow(link);

        type(link, R.id.verify_code_view, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_bind_email_continue");
        // Invite Friends asks a user without a name for one, then opens.
        StartHarness.tap(inFront(link.getString(R.string.bind_email_ok_invite)));
        StartHarness.follow(link);
        AlertDialog askName = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) firstEdit(askName.getWindow().getDecorView())).setText("Bo Lind");
        askName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity invite = StartHarness.follow(link);
        assertTrue(invite.getClass().getName(), invite instanceof InviteFirstActivity);
        assertEquals("Bo Lind", MyProfileManager.getProfile().getFullName());
        // Back to the profile, whose row takes taps again once it shows.
        for (Activity shown = invite; shown != profile; ) {
            shown = StartHarness.back();
        }
        bind = StartHarness.tap(profile, "more_bind_email");
        assertEquals("alice.w@mail.example.com", text(bind, R.id.bind_email_address));
        assertTrue(server().toString().contains("\"email\":\"alice.w@mail.example.com\""));
    }

    /** The shown view with the label in the dialog shown last, the one over the screen in front. */
    private static View inFront(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !label.contentEquals(((TextView) view).getText()));
        assertFalse(label + " not in the dialog in front", found.isEmpty());
        return found.get(0);
    }
}
