package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import me.core.app.im.StartHarness;
import me.core.app.im.activity.AccountSteps;
import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.TpClientForJNI;

/** A keypad call of a user with the guide's number goes out from that number. (A class of its own: the number the guide gives stays with the app's singletons for the tests after it.) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = KeypadCallerIdTest.CallRequests.class)
public class KeypadCallerIdTest {

    @Test
    public void callWithTheGuidesNumberGoesOutFromThatNumber() throws Exception {
        // A new user takes the guide's free number from the launcher and sees it on the Phone number tab; the account has credits.
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the splash redraws until it leaves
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
        KeypadLayoutTest.type(main, "3125550147");

        // Call: the caller-ID list offers his number; picked, the call screen shows it and the request carries it.
        StartHarness.tap(main, "keypad_call_btn_big_img");
        ArrayList<View> rows = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                shown.getWindow().getDecorView().findViewsWithText(rows, own, View.FIND_VIEWS_WITH_TEXT);
            }
        }
        assertEquals(1, rows.size());
        StartHarness.tap(rows.get(0));
        Activity call = StartHarness.follow(main);
        assertEquals(call.getString(R.string.call_caller_number, DtUtil.getFormatedPrivatePhoneNumber(own)),
                ((TextView) call.findViewById(R.id.call_caller_number_text)).getText().toString());
        assertEquals(own, CallRequests.sent.get(CallRequests.sent.size() - 1).callerPhoneNumber.fullNumber);
        StartHarness.tap(call, "call_out_end");
    }

    /** Keeps each call request (784) the app sends, then hands it on unchanged. */
    @Implements(value = TpClientForJNI.class, isInAndroidSdk = false)
    public static class CallRequests {
        static final List<DTPstnCallRequestCmd> sent = new ArrayList<>();

        @Implementation
        protected static void nativeRestCall(long ptr, int type, Object cmd) {
            if (type == 784) {
                sent.add((DTPstnCallRequestCmd) cmd);
            }
            reflector(Native.class).nativeRestCall(ptr, type, cmd);
        }

        @ForType(TpClientForJNI.class)
        interface Native {
            @Static @Direct void nativeRestCall(long ptr, int type, Object cmd);
        }
    }
}
