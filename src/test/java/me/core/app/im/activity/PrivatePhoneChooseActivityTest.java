package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.tp.ServerStandIn;
import me.syvovik.app.im.tp.TpClientForJNI;

/**
 * Number search from the phone-number tab: US, area code 415 or a city; a first number is free, a further one is priced and bought with credits;
 * a first one in another country (Toronto, 416) is bought for the price shown; a vanity number of the area is found and bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhoneChooseActivityTest {
    private int[] freePrice;
    private int freePriceWas;

    /** A stand-in price a test changed is set back: later tests in the run see the stand-in's own list. */
    @After
    public void restoreFreePrice() {
        if (freePrice != null) {
            freePrice[1] = freePriceWas;
        }
    }

    @Test
    public void searchByAreaCodeListsNumbersOfThatCodeAndTheFirstIsFree() throws Exception {
        // The server's price for a year of the free number (type 4 in its list) is 250 here.
        java.lang.reflect.Field prices = Class.forName("me.syvovik.app.im.tp.ServerNumbers").getDeclaredField("PRICES");
        prices.setAccessible(true);
        freePrice = ((int[][]) prices.get(null))[4];
        freePriceWas = freePrice[1];
        freePrice[1] = 250;
        Activity screen = search(null);
        List<String> numbers = new ArrayList<>();
        collect(screen.findViewById(R.id.private_choose_listview), numbers);
        assertFalse(numbers.isEmpty());
        for (String number : numbers) {
            // Valid North American numbers of the area: the exchange starts with 2 to 9.
            assertTrue(number, number.matches("\\(415\\) [2-9]\\d\\d-\\d{4}"));
        }

        // A new US account has a free number: continue takes it without a price page.
        screen = choose(screen);
        assertTrue(screen.findViewById(R.id.private_us_finish).isShown());
        assertTrue(StartHarness.describe(screen).contains(screen.getString(R.string.private_phone_us_note_tip1)));
        JSONObject mine = user().getJSONArray("numbers").getJSONObject(0);
        assertEquals(numbers.get(0).replaceAll("\\D", ""), mine.getString("phoneNumber").substring(1));
        assertEquals(0, user().getDouble("balance"), 0);

        // Three days before it expires, the tab, then its settings' renew page, ask what renewing it takes.
        JSONObject db = new JSONObject(server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("numbers").getJSONObject(0)
                .put("expireTime", System.currentTimeMillis() + 3 * 86400000.0);
        server().edit().putString("db", db.toString()).commit();
        screen.finish();
        screen = StartHarness.tap(StartHarness.boot(new Intent(screen, MainElrania.class)), "FindLayout");
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        PrivatePhoneOrderPriceManager.getInstance().requestPriceList(); // as at login (an earlier test's list is kept in memory)
        String tab = StartHarness.describe(StartHarness.follow(screen));
        assertTrue(tab, tab.contains("You need 250 credits to keep this number."));
        ListView rows = screen.findViewById(R.id.private_mgr_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        String renew = StartHarness.describe(StartHarness.tap(StartHarness.follow(screen), "private_setting_will_expire_renew"));
        assertTrue(renew, renew.contains("Renewing costs 250 credits"));
    }

    @Test
    public void searchByCityListsNumbersOfItsAreaCodesNamedByItAndOneIsTaken() throws Exception {
        Activity screen = search(null, "item_best_sellers_first", "Hou");
        // Numbers of Houston's area codes in the table, 713 and 832, each row named by the city.
        ListView list = screen.findViewById(R.id.private_choose_listview);
        Set<String> offered = new TreeSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            PrivatePhoneInfoCanApply row = (PrivatePhoneInfoCanApply) list.getItemAtPosition(i);
            offered.add(row.areaCode + " " + row.cityName);
        }
        assertEquals("[713 Houston, 832 Houston]", offered.toString());
        assertTrue(StartHarness.describe(screen).contains("#item_city \"Houston\""));
        String first = ((PrivatePhoneInfoCanApply) list.getItemAtPosition(list.getHeaderViewsCount())).phoneNumber;
        screen = choose(screen);
        assertTrue(screen.findViewById(R.id.private_us_finish).isShown());
        assertEquals(first, user().getJSONArray("numbers").getJSONObject(0).getString("phoneNumber"));
    }

    @Test
    public void aFurtherNumberIsPricedBoughtWithCreditsAndShownOnTheTab() throws Exception {
        Activity screen = search(new JSONArray().put(new JSONObject().put("phoneNumber", "14155550100").put("countryCode", 1)
                .put("areaCode", 415).put("expireTime", System.currentTimeMillis() + 86400000.0).put("payType", 2)));
        screen = choose(screen);
        assertTrue(ServerStandIn.received.toString().contains("commandTag=706 "));
        assertTrue(((TextView) screen.findViewById(R.id.private_buy_text_credits)).getText().toString().contains("500 credits"));

        screen = payWithCredits(screen);
        assertEquals(500, user().getDouble("balance"), 0);
        assertEquals(500, DtAppInfo.getInstance().getMyBalance(), 0); // the app holds the server's balance after the order

        // The Phone number tab lists it with the date the server gives it; three days before, it renews for the year bought.
        JSONObject db = new JSONObject(server().getString("db", "{}"));
        JSONObject bought = db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("numbers").getJSONObject(1);
        bought.put("expireTime", System.currentTimeMillis() + 3 * 86400000.0);
        server().edit().putString("db", db.toString()).commit();
        screen.finish();
        screen = StartHarness.boot(new Intent(screen, MainElrania.class));
        screen = StartHarness.tap(screen, "FindLayout");
        // The list as the server keeps it, which the app fetches at login.
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        String tab = StartHarness.describe(StartHarness.follow(screen));
        String number = bought.getString("phoneNumber");
        assertTrue(tab, tab.contains("(415) " + number.substring(4, 7) + "-" + number.substring(7)));
        assertTrue(tab, tab.contains("It will renew for 500 credits for 365 days."));
        assertTrue(tab, tab.contains(DateFormat.getDateInstance(DateFormat.LONG).format(new Date((long) bought.getDouble("expireTime")))));
        // Past its expiry, the balance covering its year, the server has renewed it from that expiry for the price.
        db = new JSONObject(server().getString("db", "{}"));
        double expired = System.currentTimeMillis() - 86400000.0;
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("numbers").getJSONObject(1).put("expireTime", expired);
        server().edit().putString("db", db.toString()).commit();
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        tab = StartHarness.describe(StartHarness.follow(screen));
        assertTrue(tab, tab.contains(DateFormat.getDateInstance(DateFormat.LONG).format(new Date((long) (expired + 365 * 86400000.0)))));
        assertEquals(0, user().getDouble("balance"), 0);
        // Its settings show since when it is held.
        ListView rows = screen.findViewById(R.id.private_mgr_listview);
        int row = number.equals(((me.syvovik.app.im.datatype.PrivatePhoneItemOfMine) rows.getItemAtPosition(0)).phoneNumber) ? 0 : 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        String since = StartHarness.describe(StartHarness.follow(screen));
        assertTrue(since, since.contains("Since " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date())));
        // Past that expiry with no credits it is listed expired, and credits that come later renew nothing.
        db = new JSONObject(server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("numbers").getJSONObject(1).put("expireTime", expired);
        server().edit().putString("db", db.toString()).commit();
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        StartHarness.follow(screen);
        db = new JSONObject(server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 500);
        server().edit().putString("db", db.toString()).commit();
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        StartHarness.follow(screen);
        assertEquals(500, user().getDouble("balance"), 0);
        assertEquals(expired, user().getJSONArray("numbers").getJSONObject(1).getDouble("expireTime"), 0);
    }

    @Test
    public void aFirstNumberInAnotherCountryCostsThePriceShownWhileTheFreeChanceIsUnused() throws Exception {
        Activity screen = choose(search(new JSONArray(), "item_best_sellers_second", "416"));
        assertTrue(((TextView) screen.findViewById(R.id.private_buy_text_credits)).getText().toString().contains("150 credits"));
        screen = payWithCredits(screen);
        assertEquals(850, user().getDouble("balance"), 0);
    }

    @Test
    public void aVanityNumberOfTheAreaIsListedPickedAndBought() throws Exception {
        // The list's footer, "Search for vanity numbers", lists the exchange codes of 408 (San Jose's); one typed after it, its numbers.
        Activity screen = vanity();
        ListView codes = screen.findViewById(R.id.private_choose_premium_listview);
        assertEquals("408", ((EditText) screen.findViewById(R.id.private_choose_premium_search_edit)).getText().toString());
        assertTrue(StartHarness.describe(screen), StartHarness.describe(screen).contains("#item_num \"(408) "));
        String code = "408" + codes.getItemAtPosition(codes.getHeaderViewsCount());
        screen = StartHarness.tap(StartHarness.tap(screen, "private_choose_premium_search_edit=" + code), "private_choose_premium_search_btn");
        String number = ((PrivatePhoneInfoCanApply) codes.getItemAtPosition(codes.getHeaderViewsCount())).phoneNumber;
        assertTrue(number, number.startsWith("1" + code));
        screen = StartHarness.tap(StartHarness.tap(screen, "item_num"), "private_choose_premium_continue_btn");
        String shown = ((TextView) screen.findViewById(R.id.private_buy_premium_text_credits)).getText().toString();
        // Get This Number, paid with credits (the first way): the number is held, the price its page shows taken from the balance.
        screen = StartHarness.tap(screen, "private_buy_premium_purchase");
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        screen = StartHarness.follow(screen);
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneNumberGuideAfterPurchasedActivity);
        JSONObject bought = user().getJSONArray("numbers").getJSONObject(1);
        assertEquals(number, bought.getString("phoneNumber"));
        assertEquals(shown, 1000 - Integer.parseInt(shown.replaceAll("(?s).*?(\\d+) credits.*", "$1")), user().getDouble("balance"), 0);
    }

    @Test
    public void anAreaCodeSearchOffersItsVanityNumbersBelowTheList() throws Exception {
        // With a number held, 415 typed: the numbers are the searched area's, so the list's footer offers its vanity numbers.
        Activity screen = search(new JSONArray().put(new JSONObject().put("phoneNumber", "14155550100").put("countryCode", 1)
                .put("areaCode", 415).put("expireTime", System.currentTimeMillis() + 9e9).put("payType", 2)));
        ListView list = screen.findViewById(R.id.private_choose_listview);
        list.setSelection(list.getCount() - 1);
        StartHarness.follow(screen);
        assertTrue(StartHarness.describe(screen), StartHarness.describe(screen).contains("#apply_number_tip \"" + screen.getString(R.string.search_vanity_numbers)));
    }

    @Test
    public void aVanitySearchOfDigitsAndAStarNotAfterAnAreaCodeWarns() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.tap(vanity(), "private_choose_premium_search_edit=40*5"), "private_choose_premium_search_btn");
        assertTrue(screen instanceof PrivatePhoneChoosePremiumActivity);
        assertEquals(screen.getString(R.string.search_vanity_numbers_warming2), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        StartHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button3)); // its OK
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNumberPricedAboveTheBalanceOffersTheYearItIsSoldFor() throws Exception {
        Activity screen = search(new JSONArray().put(new JSONObject().put("phoneNumber", "14155550100").put("countryCode", 1)
                .put("areaCode", 415).put("expireTime", System.currentTimeMillis() + 9e9).put("payType", 2)));
        JSONObject db = new JSONObject(server().getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 100);
        server().edit().putString("db", db.toString()).commit();
        screen = StartHarness.tap(choose(screen), "private_buy_text_btn");
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        String low = StartHarness.describe(StartHarness.follow(screen));
        assertTrue(low, low.contains("Get one year of access to this number for 500 credits"));
    }

    @Test
    public void aNumberSomeoneTookMeanwhileIsRefused() throws Exception {
        Activity screen = search(null);
        ListView list = screen.findViewById(R.id.private_choose_listview);
        String number = ((me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply) list.getItemAtPosition(list.getHeaderViewsCount())).phoneNumber;
        JSONObject db = new JSONObject(server().getString("db", "{}"));
        db.put("numbers", new JSONObject().put(number, 9999));
        server().edit().putString("db", db.toString()).commit();

        screen = choose(screen);
        assertTrue(screen instanceof PrivatePhoneChooseActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StartHarness.describe(screen), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains(number.substring(7)));
        assertFalse(user().has("numbers"));
    }

    /** Activates, lets the server hold numbers and 1000 credits for the account, then searches 415 from the tab. */
    private static Activity search(JSONArray held) throws Exception {
        return search(held, "item_best_sellers_first", "415");
    }

    /** The same search from the tab's entry for a kind of number, in an area code or a city. */
    private static Activity search(JSONArray held, String kind, String area) throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        if (held != null) {
            JSONObject db = new JSONObject(server().getString("db", "{}"));
            db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 1000).put("numbers", held);
            if (held.length() > 0) {
                db.put("numbers", new JSONObject().put(held.getJSONObject(0).getString("phoneNumber"), Long.parseLong(DtAppInfo.getInstance().getUserID())));
            }
            server().edit().putString("db", db.toString()).commit();
        }
        screen = StartHarness.tap(screen, "FindLayout");
        screen = StartHarness.tap(screen, "more_private_phone_new");
        screen = StartHarness.tap(screen, kind);
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneAreaCodeSearchActivity);
        if (area.matches("\\d+")) {
            ((EditText) screen.findViewById(R.id.private_choose_search_edit)).setText(area);
            screen = StartHarness.tap(screen, "private_choose_search_btn");
        } else {
            // A city's name: its first row in the list of cities that match.
            screen = StartHarness.tap(StartHarness.tap(screen, "private_choose_search_edit=" + area), "item_name");
        }
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneChooseActivity);
        assertTrue(ServerStandIn.received.toString().contains("commandTag=607 "));
        return screen;
    }

    /** With a number held, the vanity page from San Jose's list: a finger on its footer. */
    private static Activity vanity() throws Exception {
        Activity screen = search(new JSONArray().put(new JSONObject().put("phoneNumber", "14155550100").put("countryCode", 1)
                .put("areaCode", 415).put("expireTime", System.currentTimeMillis() + 9e9).put("payType", 2)), "item_best_sellers_first", "San Jose");
        ListView list = screen.findViewById(R.id.private_choose_listview);
        list.setSelection(list.getCount() - 1); // scrolled to its end, where the footer shows and the header doesn't
        StartHarness.follow(screen);
        assertTrue(StartHarness.describe(screen), StartHarness.describe(screen).contains("#apply_number_tip \"" + screen.getString(R.string.search_vanity_numbers)));
        return StartHarness.tap(screen, "apply_number_tip");
    }

    /** Buy, then the first way to pay (credits): the guide after a purchase follows. */
    private static Activity payWithCredits(Activity screen) throws Exception {
        screen = StartHarness.tap(screen, "private_buy_text_btn");
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        screen = StartHarness.follow(screen);
        assertTrue(screen.getClass().getName(), screen instanceof PrivatePhoneNumberGuideAfterPurchasedActivity);
        return screen;
    }

    /** Picks the first number offered by a tap on its row and continues. */
    private static Activity choose(Activity screen) throws Exception {
        return StartHarness.tap(StartHarness.tap(screen, "item_num"), "private_choose_continue_btn");
    }

    static SharedPreferences server() {
        return TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
    }

    static JSONObject user() throws Exception {
        return new JSONObject(server().getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID());
    }

    private static void collect(View view, List<String> numbers) {
        if (view.getId() == R.id.item_num) {
            numbers.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), numbers);
            }
        }
    }
}
