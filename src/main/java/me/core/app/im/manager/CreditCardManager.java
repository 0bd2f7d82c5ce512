package me.core.app.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;

import me.core.app.im.activity.PayByCreditCardCameraActivity;
import me.core.app.im.activity.PayByCreditCardUnderVerifyActivity;
import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.datatype.DTBrainTreePurchaseCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSettings;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;

/**
 * Card payments: the user's saved cards and the cards under verification, both kept encrypted in
 * the app's preferences, and card purchases, which the server charges and answers.
 */
public class CreditCardManager {

    public interface PurchaseCallback {
        void onPurchaseResponse(DTBrainTreePurchaseResponse response);
    }

    public interface PurchaseListener {
        void onPurchaseResponse(DTBrainTreePurchaseResponse response);
    }

    public interface DeleteCallback {
        void onDeleteResult(boolean success);
    }

    private static final CreditCardManager INSTANCE = new CreditCardManager();
    private static final Gson GSON = new Gson();
    private PurchaseCallback purchaseCallback;

    public static CreditCardManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("credit_cards", Context.MODE_PRIVATE);
    }

    private static ArrayList<String> list(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(sp().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    private static void putList(String key, ArrayList<String> list) {
        sp().edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public static boolean isSandbox() {
        return false;
    }

    /** All but the last four digits as mask: "4111111111111111", "*" gives "************1111". */
    public static String maskCardNumber(String number, String mask) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            sb.append(i < number.length() - 4 ? mask : String.valueOf(number.charAt(i)));
        }
        return sb.toString();
    }

    private static String encryptCreditCardInfo(CreditCardInfo info) {
        return DtUtil.encryptText(GSON.toJson(info));
    }

    /** The card of an encrypted record; null when it cannot be read. */
    public static CreditCardInfo decryptCreditCardInfo(String encrypted) {
        try {
            return GSON.fromJson(DtUtil.decryptText(encrypted), CreditCardInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static CreditCardInfo parseCreditCardInfo(String verifiedInfo) {
        return verifiedInfo == null ? null : decryptCreditCardInfo(verifiedInfo);
    }

    /** Takes a card off the list under verification. */
    public static void removeVerifiedInfo(String verifiedInfo) {
        ArrayList<String> list = list("under_verify");
        if (list.remove(verifiedInfo)) {
            putList("under_verify", list);
        }
    }

    /** After a card purchase: the balance is asked again. */
    public static void notifyPaySuccess(Activity activity) {
        TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    /** Sends the card purchase; the server's answer goes to the callback. */
    public void purchase(DTBrainTreePurchaseCmd cmd, PurchaseCallback callback) {
        purchaseCallback = callback;
        TpClient.getInstance().brainTreePurchase(cmd);
    }

    public void onPurchaseResponse(DTBrainTreePurchaseResponse response) {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseResponse(response);
        }
    }

    /** Opens the camera screen to photograph the card, with the card and pay type of the screen. */
    public void startCardScan(Activity activity) {
        Intent intent = new Intent(activity, PayByCreditCardCameraActivity.class);
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        activity.startActivity(intent);
    }

    /**
     * A paid verification keeps the card and closes the screen; otherwise the card waits under
     * verification and that list is shown.
     */
    public void handlePurchaseResponse(String tag, Activity activity, DTBrainTreePurchaseResponse response, CreditCardInfo card) {
        if (response.getErrCode() == 0) {
            if (card != null) {
                saveCreditCard(card);
            }
            AppSettings.setPurchaseFlag(8);
            notifyPaySuccess(activity);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        ToastUtil.show(activity, activity.getString(R.string.private_number_pay_result_failed));
        if (card != null) {
            card.cardVerifyTime = String.valueOf(System.currentTimeMillis());
            ArrayList<String> list = list("under_verify");
            list.add(encryptCreditCardInfo(card));
            putList("under_verify", list);
            PayByCreditCardUnderVerifyActivity.start(activity, list.toArray(new String[0]));
        }
    }

    /** The screen under verification was left: its purchase answer is no longer wanted. */
    public void handleBackPressed(Activity activity) {
        purchaseCallback = null;
    }

    /** Saves the card, replacing a saved card with the same number. */
    public void saveCreditCard(CreditCardInfo card) {
        ArrayList<String> list = list("saved");
        removeCard(list, card.mCardNumber);
        list.add(encryptCreditCardInfo(card));
        putList("saved", list);
    }

    /** The saved cards; ones that cannot be read are left out. */
    public ArrayList<CreditCardInfo> getCreditCards() {
        ArrayList<CreditCardInfo> cards = new ArrayList<>();
        for (String saved : list("saved")) {
            CreditCardInfo card = decryptCreditCardInfo(saved);
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    public void deleteCreditCard(CreditCardInfo card, DeleteCallback callback) {
        ArrayList<String> list = list("saved");
        boolean removed = removeCard(list, card.mCardNumber);
        putList("saved", list);
        if (callback != null) {
            callback.onDeleteResult(removed);
        }
    }

    private static boolean removeCard(ArrayList<String> list, String number) {
        for (int i = 0; i < list.size(); i++) {
            CreditCardInfo saved = decryptCreditCardInfo(list.get(i));
            if (saved != null && saved.mCardNumber != null && saved.mCardNumber.equals(number)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
