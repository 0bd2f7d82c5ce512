package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.callhistory.CallHistoryManager;
import app.dialog.FullscreenCallbackDialog;
import app.telbezo.views.GuideView;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.AccountSteps;
import me.core.app.im.activity.SelectCountryActivity;
import me.core.app.im.activity.CallRecordsActivity;
import me.core.app.im.activity.KeypadSelectContactActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.PSTNCallBase;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;

/** A call from the keypad, typed key by key: the keypad asks for the country first; the call to the number then rings, connects, is charged and shows in the records. A contact picked from the keypad fills its number; a call typed to a contact's number shows his name. A call abroad on a poor network offers no callback to a user without his own number. A callback call tells the user he is called back and is recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadLayoutTest {

    @Test
    public void callWithoutCountryCodeAsksForTheCountry() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        main = StartHarness.tap(main, "KeypadLayout");
        type(main, "4155550172D2");
        assertEquals("4155550172", ((TextView) main.findViewById(R.id.keypad_first_top_contact_num)).getText().toString());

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
        StartHarness.follow(main);
        assertTrue(main.findViewById(R.id.keypad_numbers).isShown());

        // The contact picker opened from the keypad hands the picked contact's number to it.
        main.findViewById(R.id.keypad_first_select_contact).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(KeypadSelectContactActivity.class.getName(), picker.getComponent().getClassName());
        ContactListItemModel contact = new ContactListItemModel();
        contact.setContactName("Mei Chen");
        contact.setContactNum("14085550177");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ContactModel", contact));
        assertEquals("4085550177", ((TextView) main.findViewById(R.id.keypad_first_top_contact_num)).getText().toString());

        // Without credits the gateway refuses the call: the user is told, nothing is charged.
        // (The keypad, in front again once the call screen closed, asks for the overlay permission after it.)
        Activity screen = StartHarness.tap(main, "keypad_call_btn_big_img");
        assertEquals(main.getString(R.string.pstn_call_balance_not_enough),
                ((TextView) AccountSteps.showing().findViewById(R.id.message)).getText().toString());
        assertNull(PSTNCallManager.getInstance().getInternetCall());
        StartHarness.closeAll();

        // With 10 credits the number rings, the callee answers, and the hang-up charges the started minute (1 credit to +1).
        AccountSteps.giveCredits(10);
        main = StartHarness.boot(new Intent(main, main.getClass()));
        main = StartHarness.tap(main, "KeypadLayout");
        type(main, "4155550172D2");
        // Two seconds after Call (the tap follows on past it) the number rings; the callee has not answered yet.
        Object[] twoSecondsIn = new Object[1];
        new Handler(Looper.getMainLooper()).postDelayed(() -> twoSecondsIn[0] = PSTNCallManager.getInstance().getInternetCall().getState(), 2000);
        screen = StartHarness.tap(main, "keypad_call_btn_big_img");
        assertEquals(PSTNCallBase.PSTNCallState.PSTN_CALL_GET_RINGTONE, twoSecondsIn[0]);
        assertEquals(DTCall.CallState.CONNECTED, CallManager.getInstance().getCurrentCall().getCallState());
        // The number that answered is in the call: no "Unknown" has left it.
        assertFalse(screen.findViewById(R.id.call_top_display_name).isShown());
        Thread.sleep(1100);
        StartHarness.tap(screen, "call_out_end");
        assertTrue(screen.isFinishing());
        CallRecord record = CallHistoryManager.getInstance().getCallRecordList().get(0);
        assertEquals("14155550172", record.getCallId());
        assertTrue(record.getDurationTime() >= 1000);
        screen = StartHarness.boot(new Intent(main, CallRecordsActivity.class));
        assertEquals("1.00", ((TextView) screen.findViewById(R.id.call_records_item_cost)).getText().toString());
        assertEquals(9, AccountSteps.server().getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserIdValue()).getDouble("balance"), 0);
    }

    @Test
    public void poorNetworkCallAbroadOffersNoCallbackToAUserWithoutHisOwnNumber() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        main = StartHarness.tap(main, "KeypadLayout");
        Activity countries = StartHarness.tap(main, "keypad_first_top_country_text");
        StartHarness.tap(countries, "search_contact_edit=United Kingdom");
        main = StartHarness.tap(countries, "country_item_name");
        type(main, "2079460733");
        // The pre-call test found the network poor.
        PreCallNetworkTest.NetworkQuality poor = PreCallNetworkTest.getInstance().new NetworkQuality();
        poor.quality = 2;
        PreCallNetworkTest.getInstance().latestQuality = poor;
        StartHarness.tap(main, "keypad_call_btn_big_img");
        StartHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)); // "Poor Network": Call Anyway
        StartHarness.follow(main);

        // The user has no number a callback could ring: the choice offers none, and its right button only closes it.
        Dialog choice = ShadowDialog.getLatestDialog();
        TextView right = choice.findViewById(R.id.btn_right);
        assertEquals(main.getString(R.string.cancel), right.getText().toString());
        StartHarness.tap(right);
        StartHarness.follow(main);
        assertFalse(choice.isShowing());
        PreCallNetworkTest.getInstance().clearQuality(); // the network is good again for the tests after
    }

    @Test
    public void callbackModeCallShowsThatTheUserIsCalledBackAndIsRecorded() throws Exception {
        // A user with his phone linked and credits for a minute chooses Callback on the keypad (its guide opens; he goes back).
        Activity profile = AccountSteps.signUpAndOpenProfile();
        AccountSteps.linkPhone(StartHarness.tap(profile, "more_bind_phone"), "4155550134");
        AccountSteps.giveCredits(8);
        StartHarness.back();
        Activity main = StartHarness.tap(StartHarness.back(), "KeypadLayout");
        chooseMode(main, "Callback");
        main = StartHarness.back();
        Activity countries = StartHarness.tap(main, "keypad_first_top_country_text");
        StartHarness.tap(countries, "search_contact_edit=United Kingdom");
        main = StartHarness.tap(countries, "country_item_name");
        type(main, "2079460733");

        // Call: the call is in the history, and once the server took it the full screen tells him he is called back at his number.
        StartHarness.tap(main, "keypad_call_btn_big_img");
        assertEquals("442079460733", CallHistoryManager.getInstance().getCallRecordList().get(0).getCallId());
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof FullscreenCallbackDialog && waiting.isShowing());
        assertTrue(((TextView) waiting.findViewById(R.id.dialog_fullscreen_callback_text)).getText().toString().contains("415"));
        StartHarness.tap(waiting.findViewById(R.id.dialog_fullscreen_callback_cancel));
        assertFalse(waiting.isShowing());
        // Internet mode and no callback number again for the tests after.
        chooseMode(main, "Internet");
        SharedPreferencesUtil.SaveCallbackCallerWholePhoneNumber("");
    }

    @Test
    public void callTypedToAContactShowsTheContactsName() throws Exception {
        // Kofi Mensah (+1 808-555-0142) is among the phone's contacts the app holds; the user, with credits, types his number and calls.
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        ContactListItemModel.ContactDataEntry number = new ContactListItemModel.ContactDataEntry();
        number.setData("18085550142");
        ContactListItemModel kofi = new ContactListItemModel();
        kofi.setContactName("Kofi Mensah");
        kofi.setPhoneNumberArray(new ArrayList<>(List.of(number)));
        ContactDataManager.getInstance().addContactItems(new ArrayList<>(List.of(kofi)));
        AccountSteps.giveCredits(10);
        Activity countries = StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "keypad_first_top_country_text");
        StartHarness.tap(countries, "search_contact_edit=United States");
        main = StartHarness.tap(countries, "country_item_name");
        type(main, "8085550142");
        Activity screen = StartHarness.tap(main, "keypad_call_btn_big_img");
        assertEquals("Kofi Mensah", ((TextView) screen.findViewById(R.id.call_top_name)).getText().toString());
        StartHarness.tap(screen, "call_out_end");
        ContactDataManager.getInstance().clearContactItems();
    }

    @Test
    public void okOnTheInternationalPrefixNoticeDropsOnlyTheLeadingPrefix() throws Exception {
        // On +44 the user types a number led by the 00 prefix, with 00 in it again further on, and calls.
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity countries = StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "keypad_first_top_country_text");
        StartHarness.tap(countries, "search_contact_edit=United Kingdom");
        main = StartHarness.tap(countries, "country_item_name");
        type(main, "00331200340056");
        StartHarness.tap(main, "keypad_call_btn_big_img");

        // The notice's OK leaves the number without its leading prefix only.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.keypad_call_international_prefix),
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
        StartHarness.tap(notice.findViewById(R.id.button3));
        StartHarness.follow(main);
        assertEquals("331200340056", ((TextView) main.findViewById(R.id.keypad_first_top_contact_num)).getText().toString());
    }

    /** A finger on the keypad's mode switch, then on the mode with that name in its list. */
    private static void chooseMode(Activity main, String mode) throws Exception {
        StartHarness.tap(main, "keypad_mode");
        ArrayList<View> modes = new ArrayList<>();
        AccountSteps.showing().getWindow().getDecorView().findViewsWithText(modes, mode, View.FIND_VIEWS_WITH_TEXT);
        StartHarness.tap(modes.get(0));
        StartHarness.follow(main);
    }

    /** Taps the keys (D: Delete) one by one as a finger does: only a key that shows, after the screen settled. */
    static void type(Activity main, String keys) throws Exception {
        int[] digits = {R.id.keypad_zero, R.id.keypad_one, R.id.keypad_two, R.id.keypad_three, R.id.keypad_four,
                R.id.keypad_five, R.id.keypad_six, R.id.keypad_seven, R.id.keypad_eight, R.id.keypad_nine};
        for (char c : keys.toCharArray()) {
            View key = main.findViewById(c == 'D' ? R.id.keypad_del_image : digits[c - '0']);
            assertTrue(key.isShown());
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            StartHarness.follow(main);
        }
    }
}
