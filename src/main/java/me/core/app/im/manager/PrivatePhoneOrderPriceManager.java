/*
 * Keeps a table of private-phone order prices: a list of NumberPrice entries plus an integer
 * version, both stored on the device and refreshed from the server. On construction the version is
 * read from shared preferences and the list from a JSON file in an app-private directory. After
 * login, handleLoginOrderPrice compares versions and checks the list, and may ask TpClient for a
 * new list. onGetPriceListResponse then replaces the list in memory, writes it to the file through
 * an AsyncTask and stores the new version only in that task's onPostExecute step. The many lookup
 * methods scan priceList by priceType and return fixed fallback values when the list is null or
 * has no matching entry.
 */
package me.core.app.im.manager;

import java.io.File;
import java.util.ArrayList;

import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.NumberPrice;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds the version and the list. Every lookup
 * reads the priceList field directly, so a list replaced by onGetPriceListResponse is seen at once
 * by later calls.
 */
public class PrivatePhoneOrderPriceManager {

    /**
     * Local price-table version. It starts as the stored preference (0 when nothing is stored) and
     * is raised only through setLocalPriceVersion after a save. handleLoginOrderPrice compares it
     * with the login response's priceVer.
     */
    public int orderPriceVersion;
    /**
     * Raw list whose elements are cast to NumberPrice by every reader. It is null when the file is
     * missing, empty or unreadable, and every scan below checks for null before looping. A null
     * list makes each lookup return its fallback value.
     */
    public ArrayList priceList;

    /**
     * Runs on the first getInstance call and does preference and file reads on that calling
     * thread. The two loads do not depend on each other; both only fill fields.
     */
    public PrivatePhoneOrderPriceManager()
    {
        // The version comes first so that a later handleLoginOrderPrice compares against the
        // stored value and not the field's default of 0.
        loadVersionFromPreference();

        // A missing or unparsable file leaves priceList null, which makes handleLoginOrderPrice
        // request a new list.
        loadPriceList();
    }

    public void loadPriceList(){
        // Replaces the field outright; a failed read sets it to null even if a list was already in
        // memory.
        priceList = readPriceListFromFile();

        TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "priceList:" + priceList);
    }

    /**
     * Changes only the field. savePreference must follow for the value to outlast the process, as
     * the save task's onPostExecute does.
     */
    public void setLocalPriceVersion(int newVersion)
    {
        orderPriceVersion = newVersion;
    }
    public final void savePreference(){

        TZLog.i(PrivatePhoneOrderPriceManager.class.getSimpleName(),
                "saveOrderPricePreference orderPriceVer = " + orderPriceVersion);
        // The preference file name and key must match the ones in loadVersionFromPreference, or
        // the stored version is never found and the local version starts at 0 on each launch.
        SPUtils.put(DTApplication.getInstance(),"OrderPriceConfig","orderPricVerCode",orderPriceVersion);
    }
    public final void loadVersionFromPreference(){
        // The default of 0 means that on a first run any positive server version is greater and
        // starts a list request.
        orderPriceVersion = (int) SPUtils.get(DTApplication.getInstance(),"OrderPriceConfig","orderPricVerCode",0);
    }

    /**
     * Each call returns the same object, created once by InstanceHolder.
     */
    public static PrivatePhoneOrderPriceManager getInstance()
    {
        return InstanceHolder.get();
    }

    /**
     * Holder for the single instance. INSTANCE is built when this class is first initialized,
     * which the JVM does once and under its class-init lock, so concurrent first calls still share
     * one object.
     */
    public abstract static class InstanceHolder
    {
        public static final PrivatePhoneOrderPriceManager INSTANCE = new PrivatePhoneOrderPriceManager();
        public static PrivatePhoneOrderPriceManager get()
        {
            return INSTANCE;
        }
    }


    /**
     * Decides after login whether to fetch the price list. It requests when the server version is
     * newer, when no list is loaded, or when the loaded list has no entry with a nonzero
     * extra-charge month count. Example: local 3 and server 5 request; local 5 and server 5 with a
     * list whose entries all report 0 months also request; the same list with one entry reporting
     * 12 does not.
     */
    public void handleLoginOrderPrice(DTLoginResponse loginResponse)
    {
        int serverVer = loginResponse.priceVer;
        TZLog.i(PrivatePhoneOrderPriceManager.class.getSimpleName(), "handleOrderPriceFromLogin, serverOrderPriceVer:"+serverVer+"; localPriceVer:"+orderPriceVersion);

        // Only a strictly greater server version counts as newer; an equal or lower one falls
        // through to the content checks.
        if (orderPriceVersion < serverVer)
        {
            requestPriceList();
        } else {
            boolean isExist = false;

            // An empty but non-null list passes this check, finds no entry and so still requests
            // below.
            if (priceList != null) {
                for (int i = 0; i < priceList.size(); i++) {

                    NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                    // Stops at the first entry with a nonzero count; one such entry is enough to
                    // keep the current list.
                    if (numberPrice.getExtraChargeMonthsCount() != 0) {
                        isExist = true;

                        break;
                    }
                }

                if (!isExist) {
                    requestPriceList();
                }
            } else {
                // No list in memory (for example a missing or corrupt file) always leads to a
                // request, whatever the versions.
                requestPriceList();
            }
        }

    }


    /**
     * Only sends the request; the result comes back through onGetPriceListResponse, so nothing
     * here changes the version or the list.
     */
    public final void requestPriceList()
    {
        TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "requestOrderPriceList");

        TpClient.getInstance().getPhoneNumberPriceList();
    }

    /**
     * Accepts the list only when getErrCode is 0 and the list is non-null and non-empty. An empty
     * list or an error changes nothing, the local version stays old, and the next login check
     * requests again.
     */
    public void onGetPriceListResponse(final DTGetPhoneNumberPriceListResponse priceListResponse) {
        TZLog.i(PrivatePhoneOrderPriceManager.class.getSimpleName(),"onGetOrderPriceList, response:" + priceListResponse.toString());

        // On a nonzero code the stored list and version stay as they were; the code is only
        // logged.
        if (priceListResponse.getErrCode() == 0) {
            int serverOrderPriceVer = priceListResponse.priceVersion;
            TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "onGetOrderPriceList, serverOrderPriceVer:" + serverOrderPriceVer);
            ArrayList priceList = priceListResponse.numberPriceList;
            TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "onGetOrderPriceList, priceList:" + priceList);

            if (priceList != null && priceList.size() != 0) {
                // The in-memory list changes at once, before the file is written; the version
                // moves later, after the save step.
                this.priceList = priceList;
                // If serialization fails this is null, savePriceListAsync then skips the save, and
                // the version does not advance even though the new list is already in memory.
                String jsonData = serializePriceList(priceList);
                savePriceListAsync(jsonData, serverOrderPriceVer);

            }
        } else {
            TZLog.i(PrivatePhoneOrderPriceManager.class.getSimpleName(), "onGetOrderPriceList, errorCode:" + priceListResponse.getErrCode());
        }

    }

    /**
     * Writes the JSON to the config file and then records newPriceVersion. A null or empty string
     * does nothing, so no version bump happens without data to save.
     */
    public final void savePriceListAsync(final String jsonData, final int newPriceVersion) {
        TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "saveVoipConfigData");
        if (jsonData != null && !jsonData.isEmpty()) {

            TZLog.i(PrivatePhoneOrderPriceManager.class.getSimpleName(), "saveVoipConfigData, jsonData:" + jsonData);

            // The file write is placed in doInBackground and the version update in onPostExecute,
            // so the version is recorded only once the write step has run. If the process stops in
            // between, the old version remains and the next login fetches again.
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    String path = getConfigFilePath();
                    // The write uses the same path that readPriceListFromFile reads, so the next
                    // launch loads exactly this JSON.
                    FileUtil.save(jsonData, path);

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {

                    //update price version
                    setLocalPriceVersion(newPriceVersion);
                    // Persists the version that setLocalPriceVersion just placed in the field;
                    // both steps must stay in this order.
                    savePreference();
                }
            }.execute();
        }
    }

    /**
     * Builds the path from the app's private "order_price" directory, which Context.getDir creates
     * when it does not exist. The file name must match between writer and reader.
     */
    public final String getConfigFilePath() {
        File dir = DTApplication.getInstance().getDir("order_price", DTApplication.getInstance().MODE_PRIVATE);

        String path = dir.getAbsolutePath() + "/order_price.config";
        return path;
    }

    /**
     * Parses the saved file back into NumberPrice objects. It returns null for a missing file, an
     * empty file or any parse problem, and an empty list for a file holding an empty array.
     */
    public final ArrayList readPriceListFromFile() {
        TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "readOrderPriceInfo");

        String path = getConfigFilePath();
        File file = new File(path);

        // A first run has no file, so null here is normal and means no prices are loaded.
        if (!file.exists()) {
            return null;
        }

        String jsonData = FileUtil.fileToString(file);

        if (jsonData == null || jsonData.isEmpty()) {
            return null;
        }

        TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "readOrderPriceInfo, read jsonData:" + jsonData);

        ArrayList pList = new ArrayList();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // The key must match the one written by serializePriceList, or getJSONArray throws and
            // the method returns null.
            JSONArray jsonArray = jsonObject.getJSONArray("orderPriceList");

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is itself a string made by NumberPrice.toJson; a non-string
                // element fails the cast and the catch below returns null for the whole list.
                String voip = (String) jsonArray.get(i);
                // Each NumberPrice is built from the string that toJson produced for it.
                NumberPrice price = new NumberPrice(voip);

                pList.add(price);
            }
            return pList;
        } catch (Exception e) {
            TZLog.d(PrivatePhoneOrderPriceManager.class.getSimpleName(), "readOrderPriceInfo exception e = " + ExceptionUtils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Makes a JSON object with one key, "orderPriceList", holding each entry's toJson string as an
     * array element, so two entries give an array of two strings. Entries whose toJson is null are
     * dropped, and null is returned only if building the object throws.
     */
    public final String serializePriceList(ArrayList priceArray) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < priceArray.size(); i++) {
                NumberPrice price = (NumberPrice) priceArray.get(i);
                String json = price.toJson();
                if (json != null) {

                    jsonArray.put(json);
                }
            }

            // Written even when every entry was dropped; the result then holds an empty array and
            // is still non-empty text, so it is saved.
            jsonObject.put("orderPriceList", jsonArray);

            String jsonString = jsonObject.toString();

            return jsonString;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * First type-2 entry in list order, or null; later type-2 entries are never seen.
     */
    public NumberPrice findPriceType2(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 2){
                    return numberPrice;
                }
            }
        }
        return null;
    }

    /**
     * Uses the first type-2 entry's price even if it is 0; only a missing entry or list gives the
     * fallback 150.
     */
    public int getPriceType2(){
        int priceType2 = 150;
        NumberPrice numberPrice = findPriceType2();
        if(numberPrice != null){
            priceType2 = numberPrice.price;
        }
        return priceType2;
    }

    /** The first entry of the given price type, or null. */
    public NumberPrice findPriceType(int type){
        if (priceList != null) {
            for (Object o : priceList) {
                if (((NumberPrice) o).priceType == type) {
                    return (NumberPrice) o;
                }
            }
        }
        return null;
    }
    /** The first entry's price of the type, 0 when the list has none. */
    public int getPriceType(int type){
        NumberPrice numberPrice = findPriceType(type);
        return numberPrice == null ? 0 : numberPrice.price;
    }
    /** The first entry's extra-month (yearly) price of the type, 0 when the list has none. */
    public int getExtraMonthsPriceType(int type){
        NumberPrice numberPrice = findPriceType(type);
        return numberPrice == null ? 0 : numberPrice.extraChargeMonthsPrice;
    }

    /**
     * First type-5 entry, or null when the list is null or has none.
     */
    public NumberPrice findPriceType5(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 5){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * A type-5 entry priced 0 is returned as 0; the fallback 50 applies only when no such entry
     * exists.
     */
    public int getPriceType5(){
        int priceType5 = 50;
        NumberPrice numberPrice = findPriceType5();
        if(numberPrice != null){
            priceType5 = numberPrice.price;
        }
        return priceType5;
    }

    /**
     * First type-6 entry, or null.
     */
    public NumberPrice findPriceType6(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 6){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Same rule as getPriceType5 with fallback 60: the first match's price, zero included.
     */
    public int getPriceType6(){
        int priceType6 = 60;
        NumberPrice numberPrice = findPriceType6();
        if(numberPrice != null){
            priceType6 = numberPrice.price;
        }
        return priceType6;
    }

    /**
     * Skips type-8 entries priced 0 and keeps scanning. Example: entries (type 8, price 0) then
     * (type 8, price 70) give 70; a single zero-priced entry gives the fallback 50.
     */
    public int getPriceType8(){
        int priceType8 = 50;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 8 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType8;
    }

    /**
     * Same skip-zero scan as getPriceType8, for type 9, with fallback 50.
     */
    public int getPriceType9(){
        int priceType9 = 50;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 9 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType9;
    }

    /**
     * Returns the first type-10 entry even when its price is 0, so it can differ from the entry
     * whose price getPriceType10 returns.
     */
    public NumberPrice findPriceType10(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 10){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skips zero-priced type-10 entries. Example: (type 10, price 0) then (type 10, price 80) give
     * 80 here, while findPriceType10 returns the first, zero-priced one.
     */
    public int getPriceType10(){
        int priceType10 = 50;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 10 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType10;
    }

    /**
     * First type-11 entry, whatever its price.
     */
    public NumberPrice findPriceType11(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 11){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 11; fallback 50 when no type-11 entry has a nonzero price.
     */
    public int getPriceType11(){
        int priceType11 = 50;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 11 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType11;
    }

    /**
     * First type-12 entry, whatever its price.
     */
    public NumberPrice findPriceType12(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 12){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 12; fallback 60.
     */
    public int getPriceType12(){
        int priceType12 = 60;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 12 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType12;
    }

    /**
     * First type-3 entry, whatever its price.
     */
    public NumberPrice findPriceType3(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 3){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 3; fallback 750.
     */
    public int getPriceType3(){
        int priceType3 = 750;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 3 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType3;
    }
    /**
     * No zero check here: the first type-14 entry's price is returned even when it is 0, and only
     * a missing entry gives 50.
     */
    public int getPriceType14(){
        int priceType14 = 50;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 14){
                    return numberPrice.price;
                }
            }
        }
        return priceType14;
    }

    /**
     * Returns the first type-12 entry's extraChargeMonthsPrice as it is, including 0; only a
     * missing entry gives 600. Contrast getExtraMonthsPriceType16 and later, which keep the
     * fallback when the field is 0.
     */
    public int getExtraMonthsPriceType12(){
        int extraMonthsPriceType12 = 600;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 12){
                    return numberPrice.extraChargeMonthsPrice;
                }
            }
        }
        return extraMonthsPriceType12;
    }
    /**
     * Same as getExtraMonthsPriceType12 for type 11, with fallback 1000; a present entry with 0
     * yields 0.
     */
    public int getExtraMonthsPriceType11(){
        int extraMonthsPriceType11 = 1000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 11){
                    return numberPrice.extraChargeMonthsPrice;
                }
            }
        }
        return extraMonthsPriceType11;
    }
    /**
     * Same pattern for type 10 with fallback 1000.
     */
    public int getExtraMonthsPriceType10(){
        int extraMonthsPriceType10 = 1000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 10){
                    return numberPrice.extraChargeMonthsPrice;
                }
            }
        }
        return extraMonthsPriceType10;
    }
    /**
     * First type-15 entry, or null.
     */
    public NumberPrice findPriceType15(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 15){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 15; fallback 750.
     */
    public int getPriceType15(){
        int priceType15 = 750;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 15 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType15;
    }
    /**
     * First type-16 entry, or null.
     */
    public NumberPrice findPriceType16(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 16){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 16; fallback 450.
     */
    public int getPriceType16(){
        int priceType16 = 450;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 16 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType16;
    }
    /**
     * First type-5 entry's extra-month price as it is, 0 included; fallback 500 only without such
     * an entry.
     */
    public int getExtraMonthsPriceType5(){
        int extraMonthsPriceType5 = 500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 5){
                    return numberPrice.extraChargeMonthsPrice;
                }
            }
        }
        return extraMonthsPriceType5;
    }
    /**
     * First type-6 entry's extra-month price as it is; fallback 600 only without such an entry.
     */
    public int getExtraMonthsPriceType6(){
        int extraMonthsPriceType6 = 600;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 6){
                    return numberPrice.extraChargeMonthsPrice;
                }
            }
        }
        return extraMonthsPriceType6;
    }
    /**
     * Looks only at the first type-16 entry: a nonzero extra-month price replaces the fallback
     * 4500, while 0 keeps 4500. The break means later type-16 entries are not checked even if the
     * first holds 0.
     */
    public int getExtraMonthsPriceType16(){
        int extraMonthsPriceType16 = 4500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 16){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType16 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        // Example: first type-16 entry with 0 and a second with 3000 still gives 4500, because the
        // loop stopped at the first.
        return extraMonthsPriceType16;
    }

    /**
     * First type-17 entry, or null.
     */
    public NumberPrice findPriceType17(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 17){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 17; fallback 400.
     */
    public int getPriceType17(){
        int priceType17 = 400;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 17 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType17;
    }
    /**
     * First type-17 entry only; its nonzero extra-month price wins, otherwise 4000.
     */
    public int getExtraMonthsPriceType17(){
        int extraMonthsPriceType17 = 4000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 17){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType17 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType17;
    }

    /**
     * First type-18 entry, or null.
     */
    public NumberPrice findPriceType18(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 18){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 18; fallback 250.
     */
    public int getPriceType18(){
        int priceType18 = 250;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 18 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType18;
    }
    /**
     * First type-18 entry only; its nonzero extra-month price wins, otherwise 2500.
     */
    public int getExtraMonthsPriceType18(){
        int extraMonthsPriceType18 = 2500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 18){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType18 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType18;
    }

    /**
     * First type-19 entry, or null.
     */
    public NumberPrice findPriceType19(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 19){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 19; fallback 250.
     */
    public int getPriceType19(){
        int priceType19 = 250;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 19 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType19;
    }
    /**
     * First type-19 entry only; its nonzero extra-month price wins, otherwise 2500.
     */
    public int getExtraMonthsPriceType19(){
        int extraMonthsPriceType19 = 2500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 19){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType19 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType19;
    }

    /**
     * First type-20 entry, or null.
     */
    public NumberPrice findPriceType20(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 20){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 20; fallback 250.
     */
    public int getPriceType20(){
        int priceType20 = 250;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 20 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType20;
    }
    /**
     * First type-20 entry only; its nonzero extra-month price wins, otherwise 2500.
     */
    public int getExtraMonthsPriceType20(){
        int extraMonthsPriceType20 = 2500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 20){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType20 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType20;
    }
    /**
     * First type-21 entry, or null.
     */
    public NumberPrice findPriceType21(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 21){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 21; fallback 250.
     */
    public int getPriceType21(){
        int priceType21 = 250;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 21 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType21;
    }
    /**
     * First type-21 entry only; its nonzero extra-month price wins, otherwise 2500.
     */
    public int getExtraMonthsPriceType21(){
        int extraMonthsPriceType21 = 2500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 21){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType21 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType21;
    }
    /**
     * First type-22 entry, or null.
     */
    public NumberPrice findPriceType22(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 22){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 22; fallback 400.
     */
    public int getPriceType22(){
        int priceType22 = 400;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 22 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType22;
    }
    /**
     * First type-22 entry only; its nonzero extra-month price wins, otherwise 4000.
     */
    public int getExtraMonthsPriceType22(){
        int extraMonthsPriceType22 = 4000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 22){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType22 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType22;
    }
    /**
     * First type-23 entry, or null.
     */
    public NumberPrice findPriceType23(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 23){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 23; fallback 400.
     */
    public int getPriceType23(){
        int priceType23 = 400;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 23 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType23;
    }
    /**
     * First type-23 entry only; its nonzero extra-month price wins, otherwise 4000.
     */
    public int getExtraMonthsPriceType23(){
        int extraMonthsPriceType23 = 4000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 23){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType23 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType23;
    }
    /**
     * First type-24 entry, or null.
     */
    public NumberPrice findPriceType24(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 24){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 24; fallback 400.
     */
    public int getPriceType24(){
        int priceType24 = 400;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 24 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType24;
    }
    /**
     * First type-24 entry only; its nonzero extra-month price wins, otherwise 4000.
     */
    public int getExtraMonthsPriceType24(){
        int extraMonthsPriceType24 = 4000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 24){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType24 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType24;
    }
    /**
     * First type-25 entry, or null.
     */
    public NumberPrice findPriceType25(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 25){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 25; fallback 550.
     */
    public int getPriceType25(){
        int priceType25 = 550;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 25 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType25;
    }
    /**
     * First type-25 entry only; its nonzero extra-month price wins, otherwise 5500.
     */
    public int getExtraMonthsPriceType25(){
        int extraMonthsPriceType25 = 5500;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 25){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType25 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType25;
    }
    /**
     * First type-26 entry, or null.
     */
    public NumberPrice findPriceType26(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 26){
                    return numberPrice;
                }
            }
        }
        return null;
    }
    /**
     * Skip-zero scan for type 26; fallback 1000.
     */
    public int getPriceType26(){
        int priceType26 = 1000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 26 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType26;
    }
    /**
     * First type-26 entry only; its nonzero extra-month price wins, otherwise 10000.
     */
    public int getExtraMonthsPriceType26(){
        int extraMonthsPriceType26 = 10000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 26){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType26 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType26;
    }
    /**
     * First type-27 entry, or null.
     */
    public NumberPrice findPriceType27(){
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 27){
                    return numberPrice;
                }
            }
        }
        return null;
    }

    /**
     * Skip-zero scan for type 27; fallback 1000.
     */
    public int getPriceType27(){
        int priceType27 = 1000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 27 && numberPrice.price != 0){
                    return numberPrice.price;
                }
            }
        }
        return priceType27;
    }
    /**
     * First type-27 entry only; its nonzero extra-month price wins, otherwise 10000.
     */
    public int getExtraMonthsPriceType27(){
        int extraMonthsPriceType27 = 10000;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 27){
                    if(numberPrice.extraChargeMonthsPrice != 0){
                        extraMonthsPriceType27 = numberPrice.extraChargeMonthsPrice;
                    }
                    break;
                }
            }
        }
        return extraMonthsPriceType27;
    }

    /**
     * Turns the zero-based index into a one-based count and returns the first type-1 entry whose
     * inclusive start..end range holds it. Example: monthsIdx 2 gives 3, which matches an entry
     * with start 1 and end 3 but not one with start 4 and end 6. Returns null when nothing covers
     * it.
     */
    public NumberPrice findPriceByMonths(int monthsIdx){
        int versionCode = monthsIdx+1;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 1){
                    // Both bounds are inclusive, so touching ranges such as 1..3 and 3..6 both
                    // match 3, and the earlier entry wins.
                    if(numberPrice.start <= versionCode && versionCode <= numberPrice.end){
                        return numberPrice;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Same range match as findPriceByMonths, returning the price. Without a match the fallback
     * depends on the index: monthsIdx 0 or 1 (count 1 or 2) gives 100, and any other value,
     * including negative ones, gives 400.
     */
    public int getPriceByMonths(int monthsIdx){
        int versionCode = monthsIdx+1;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 1){
                    if(numberPrice.start <= versionCode && versionCode <= numberPrice.end){
                        return numberPrice.price;
                    }
                }
            }
        }
        int priceType1 = 400;
        // Example: monthsIdx 1 gives a count of 2, inside 1..2, so 100; monthsIdx 5 gives 6, so
        // 400.
        if(1<=versionCode && versionCode <=2 ){
            priceType1 = 100;
        }
        return priceType1;
    }
    /**
     * Needs both a type-1 entry covering the index and some type-2 entry; if either is missing the
     * result is null. The first type-2 entry's extra-year dollar and RMB prices and its price are
     * added to the object returned by copyNumberPrice.
     */
    public NumberPrice findCombinedPrice(int monthsIdx){
        NumberPrice price = findPriceByMonths(monthsIdx);
        if(price != null){
            if (priceList != null) {
                for (int i = 0; i < priceList.size(); i++) {

                    NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                    if(numberPrice.priceType == 2){
                        // The sums below are applied to the object this call returns; if it
                        // returns null, null is passed back to the caller.
                        NumberPrice numberPrice1 = new NumberPrice().copyNumberPrice(price);

                        if(numberPrice1 != null){

                            numberPrice1.yearDollarPrice += numberPrice.extraYearDollarPrice;
                            numberPrice1.yearRMBPrice += numberPrice.extraYearRMBPrice;
                            // Example: a month entry priced 300 and a type-2 entry priced 150 give
                            // a combined price of 450, with the year amounts increased in the same
                            // way.
                            numberPrice1.price += numberPrice.price;
                        }
                        return numberPrice1;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Adds the month price, with getPriceByMonths's own fallbacks, to the first type-2 entry's
     * price, whose fallback is 150. With no list: monthsIdx 0 gives 100 + 150 = 250 and monthsIdx
     * 5 gives 400 + 150 = 550.
     */
    public int getTotalPrice(int monthsIdx){
        int monthPrice = getPriceByMonths(monthsIdx);

        int echargePrice =150;
        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 2){
                    // Taken even when 0, so a type-2 entry priced 0 makes the total equal to the
                    // month price alone.
                    echargePrice = numberPrice.price;
                    break;
                }
            }
        }
        return echargePrice+monthPrice;
    }

    /**
     * Prices by the count from PrivatePhoneDataManager.getFreeNumberTimes, using only the first
     * type-4 entry. A count of 2 uses priceTwice (20 if it is 0), a count above 2 uses priceThird
     * (30 if it is 0), and any other count uses the base price. A result of 0 or less becomes 10,
     * as does a missing entry or list.
     */
    public int getPriceByLevel(){
        int priceType4 = 10;

        if (priceList != null) {
            for (int i = 0; i < priceList.size(); i++) {

                NumberPrice numberPrice = (NumberPrice) priceList.get(i);
                if(numberPrice.priceType == 4){
                    // The count is read only when a type-4 entry exists, so
                    // PrivatePhoneDataManager is not touched when the list lacks one.
                    int freeCount = PrivatePhoneDataManager.getInstance().getFreeNumberTimes();
                    int price = numberPrice.price;
                    // Example: count 3 with priceThird 0 gives 30; count 2 with priceTwice 45
                    // gives 45; count 0 with a base price of 0 falls to the final check and gives
                    // 10.
                    if(freeCount == 2 )
                    {
                        price = numberPrice.priceTwice;
                        if(price == 0)
                        {
                            price = 20;
                        }
                    }else if(freeCount > 2)
                    {
                        price = numberPrice.priceThird;
                        if(price == 0)
                        {
                            price = 30;
                        }
                    }
                    // Catches a zero or negative base price for counts below 2, and negative
                    // priceTwice or priceThird values, which the zero checks above do not replace.
                    if(price > 0)
                    {
                        return price;
                    }
                    return priceType4;
                }
            }
        }
        return priceType4;
    }

    /** What renewing a gift (free) number costs: the type-4 price by level, as its list row and settings show it. */
    public int getGiftRenewCreditPrice() {
        // Follows the same count-based branches and fallbacks as getPriceByLevel, so a change
        // there changes this price too.
        return getPriceByLevel();
    }

}
