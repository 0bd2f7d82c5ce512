package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.callhistory.db.MainLooperThread;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.AccountSteps;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;

/** Block Number on a phone call's detail in Recents blocks the number on the user's own number (through the block settings without voicemail), and keeps the numbers blocked before. (A class of its own, as KeypadCallerIdTest: the guide's number stays with the app's singletons.) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadRecentsBlockTest {

    @Test
    public void blockNumberOnACallsDetailBlocksItAndKeepsTheNumberBlockedBefore() throws Exception {
        // A new user takes the guide's free number (its voicemail off) and calls two numbers from the keypad.
        ShadowChoreographer.setPaused(true);
        Activity main = StartHarness.boot(null);
        for (String step : new String[]{"agree_and_continue", "get_start_btn", "verify_code_view=212", "btn_submit", "tv_number", "tv_skip", "private_us_finish", "FindLayout"}) {
            main = StartHarness.tap(main, step);
        }
        String own = PrivatePhoneDataManager.getInstance().getOwnedItems().get(0).getPhoneNumber();
        AccountSteps.giveCredits(10);
        TpClient.getInstance().getMyBalance();
        Activity countries = StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "keypad_first_top_country_text");
        StartHarness.tap(countries, "search_contact_edit=United States");
        main = StartHarness.tap(countries, "country_item_name");
        for (String number : new String[]{"6155550128", "9705550141"}) {
            while (((TextView) main.findViewById(R.id.keypad_first_top_contact_num)).getText().length() > 0) {
                KeypadLayoutTest.type(main, "D");
            }
            KeypadLayoutTest.type(main, number);
            StartHarness.tap(main, "keypad_call_btn_big_img");
            ArrayList<View> rows = new ArrayList<>();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing()) {
                    shown.getWindow().getDecorView().findViewsWithText(rows, own, View.FIND_VIEWS_WITH_TEXT);
                }
            }
            StartHarness.tap(rows.get(0));
            StartHarness.tap(StartHarness.follow(main), "call_out_end");
            main = StartHarness.back();
        }

        // Recents: Block Number on the first call's detail opens, without voicemail, the block settings (for a result, as on a
        // phone); their Back saves: the server has the block, and the detail then offers Unblock.
        main = StartHarness.tap(main, "keypad_histroy");
        Activity detail = StartHarness.tap(block(main, "(615) 555-0128"), "private_setting_mute_back");
        assertEquals(detail.getString(R.string.unblock_number), ((TextView) detail.findViewById(R.id.tv_block_contact)).getText().toString());
        String server = detail.getSharedPreferences("tzim_server", 0).getString("db", "");
        assertTrue(server, server.contains("\"blockNumberList\":[\"16155550128\"]"));

        // The number's voicemail turned on (its settings > Voicemail), the second call's number blocked on Recents too (saved
        // at once); on the Phone number tab both stay blocked.
        main = StartHarness.tap(StartHarness.tap(detail, "v_back"), "FindLayout");
        StartHarness.tap(((AdapterView<?>) main.findViewById(R.id.private_mgr_listview)).getChildAt(0));
        Activity voicemail = StartHarness.tap(StartHarness.follow(main), "private_voice_mail_layout");
        Activity settings = StartHarness.tap(StartHarness.tap(voicemail, "private_voicemail_use"), "private_voicemail_back");
        main = StartHarness.tap(StartHarness.tap(StartHarness.tap(settings, "private_setting_back"), "KeypadLayout"), "keypad_histroy");
        main = StartHarness.tap(block(main, "(970) 555-0141"), "v_back");
        CountDownLatch written = new CountDownLatch(1);
        MainLooperThread.getInstance().post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
        StartHarness.tap(main, "FindLayout");
        assertTrue(PrivatePhoneHelper.isNumberBlocked(own, "16155550128"));
        assertTrue(PrivatePhoneHelper.isNumberBlocked(own, "19705550141"));
    }

    /** A finger on the detail arrow of the Recents row that shows the number, then on the detail's Block. */
    private static Activity block(Activity recents, String shownNumber) throws Exception {
        ArrayList<View> names = new ArrayList<>();
        recents.getWindow().getDecorView().findViewsWithText(names, shownNumber, View.FIND_VIEWS_WITH_TEXT);
        View row = names.get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        StartHarness.tap(row.findViewById(R.id.ll_right));
        return StartHarness.tap(StartHarness.follow(recents), "tv_block_contact");
    }
}
