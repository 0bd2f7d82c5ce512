package me.core.app.im.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.TpClientForJNI;

/** Steps the account tests share: sign up, type, read the server, answer dialogs. */
public final class AccountSteps {
    public static void setPassword(Activity screen, String password) throws Exception {
        type(screen, R.id.setup_password_password_edit, password);
        type(screen, R.id.setup_password_password_confirm, password);
        StartHarness.tap(screen, "setup_password_ok_btn");
    }

    public static Activity start(Activity from, Class<?> screen) {
        from.startActivity(new Intent(from, screen));
        return from;
    }

    /** Signs up on the welcome screen, opens the More tab and the profile screen. */
    public static Activity signUpAndOpenProfile() throws Exception {
        Activity main = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        main = StartHarness.tap(main, "welcome_signup_btn");
        StartHarness.tap(main, "MoreLayout");
        return StartHarness.tap(main, "contacts_elrania_profile_layout");
    }

    /** Links the number on the link-phone screen: sends it, then types the code the server holds. */
    public static void linkPhone(Activity link, String number) throws Exception {
        type(link, R.id.link_phone_number, number);
        StartHarness.tap(link, "link_phone_send");
        type(link, R.id.link_phone_code, String.valueOf(pendingCode()));
        StartHarness.tap(link, "link_phone_verify");
    }

    /** Friends named "Alex" to "Zlex", one for each letter of the A-Z index, in place of the app's contacts. */
    public static void friendsAToZ() {
        ArrayList<Object> friends = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            ContactListItemModel friend = new ContactListItemModel();
            friend.setUserId(7780000L + c);
            friend.setContactName(c + "lex");
            friends.add(friend);
        }
        ContactDataManager.getInstance().replaceContacts(friends);
    }

    /** What the server stand-in keeps, as it keeps it: in the app the core was started in, the first of a test class's runs. */
    public static JSONObject server() throws Exception {
        return new JSONObject(TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).getString("db", "{}"));
    }

    /** Puts the credits on the account in the server stand-in's store. */
    public static void giveCredits(int credits) throws Exception {
        JSONObject db = server();
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", credits);
        TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
    }

    /** Gives the account 1000 credits and orders the number with them for a year, as the number screens order it. */
    public static void orderNumberWithCredits(String number, int areaCode) throws Exception {
        orderNumberWithCredits(number, areaCode, null);
    }

    /** The same, in the package the number was offered in. */
    public static void orderNumberWithCredits(String number, int areaCode, String packageServiceId) throws Exception {
        giveCredits(1000);
        DTOrderPrivateNumberCmd order = new DTOrderPrivateNumberCmd();
        order.phoneNumber = number;
        order.countryCode = 1;
        order.areaCode = areaCode;
        order.payFlag = 2;
        order.payYears = 1;
        order.providerId = "1";
        order.packageServiceId = packageServiceId;
        TpClient.getInstance().orderPrivateNumber(order);
    }

    /** The code the server holds for this device, as the email or SMS would bring it. */
    public static int pendingCode() throws Exception {
        JSONObject pending = server().getJSONObject("pending");
        return pending.getJSONObject(DtAppInfo.getInstance().getDeviceId()).getInt("code");
    }

    public static void type(Activity screen, int id, String value) {
        ((EditText) firstEdit(screen.findViewById(id))).setText(value);
    }

    public static View firstEdit(View view) {
        if (view instanceof EditText || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View edit = firstEdit(((ViewGroup) view).getChildAt(i));
            if (edit instanceof EditText) {
                return edit;
            }
        }
        return null;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the row with the label on the menu dialog shown. */
    public static Activity pick(Activity screen, String label) throws Exception {
        ListView menu = showing().findViewById(R.id.content_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            menu.getAdapter().getView(i, null, menu).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                menu.performItemClick(null, i, i);
                return StartHarness.follow(screen);
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    /** The dialog on screen: the app shows one at a time and queues the others. */
    public static Dialog showing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    public static String dialogText() {
        StringBuilder all = new StringBuilder();
        collect(showing().getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Taps the button with the label on the dialog shown last, then follows. */
    public static Activity tapDialog(Activity screen, String label) throws Exception {
        Dialog dialog = showing();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !label.contentEquals(((TextView) view).getText()));
        assertFalse(label + " in " + dialogText(), found.isEmpty());
        found.get(0).performClick();
        return StartHarness.follow(screen);
    }
}
