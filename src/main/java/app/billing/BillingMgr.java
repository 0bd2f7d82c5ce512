/*
 * Keeps the in-memory list of billing records, mirrored in BillingDatabase, along with a few
 * payment helpers. initialize asks the database to load its rows once, and they arrive later
 * through addBillingInfoList, which skips payment ids already present. Additions and deletions by
 * id go to both the list and the database. It also saves the last paid product as a JSON file,
 * builds an RSA-encrypted, Base64-encoded description of the client's location, SIM country,
 * language and ad report content, and shows a dialog when quota runs low.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.dialog.CustomDialog;
import app.security.json.LicenseKeys;
import app.security.json.RsaEncryptor;
import app.util.Base64Utils;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingMgr {
    private static final String TAG = "BillingMgr";
    /**
     * Records matched by paymentId; both the database load and addBillingInfo add to it.
     */
    public ArrayList<BillingInfo> billingInfoList = new ArrayList<>();
    public DTVirtualProduct lastPayedProduct = null;
    public boolean initialized = false;

    public BillingMgr() {

    }

    /**
     * The holder class is initialised on the first getInstance call, giving one lazily created
     * instance with no explicit locking.
     */
    public abstract static class BillingMgrHolder {
        public static final BillingMgr instance = new BillingMgr();
    }

    public static BillingMgr getInstance() {
        return BillingMgrHolder.instance;
    }

    public ArrayList getBillingInfoList() {
        return billingInfoList;
    }

    public DTVirtualProduct getLastPayedProduct() {
        return lastPayedProduct;
    }

    public void setLastPayedProduct(DTVirtualProduct lastPayedProduct) {
        this.lastPayedProduct = lastPayedProduct;
        // A non-null product is written to the file at once and null deletes the file, so the file
        // follows the field.
        if(lastPayedProduct != null){
            saveLastPayProduct();
        }else{
            deleteLastPayProduct();
        }
    }

    public void initialize() {
        TZLog.i(TAG, "BillingMgr initialize = " + initialized);
        // The flag is set as soon as the load is posted, so a second call does nothing even before
        // the rows arrive.
        if (!initialized) {
            BillingDatabase.getInstance().loadBillingInfo();
            initialized = true;
        }
    }

    public void addBillingInfoList(ArrayList list) {
        if (list == null) {
            return;
        }

        // When the list is empty, everything is added as given, including any ids repeated within
        // the incoming list; otherwise each item is checked against the current list.
        if (billingInfoList.size() == 0) {
            billingInfoList.addAll(list);
        }
        else if (billingInfoList.size() > 0) {
            for (int i=0; i<list.size(); i++) {
                BillingInfo tmpBillingInfo = (BillingInfo) list.get(i);
                if (!containsBillingInfo(tmpBillingInfo)) {
                    billingInfoList.add(tmpBillingInfo);
                }
            }
        }
    }

    public void addBillingInfo(BillingInfo billingInfo) {
        TZLog.i(TAG, "addBillingInfo paymentId = " + billingInfo.getPaymentId() + " type = " + billingInfo.getPaymentType());
        // Only the memory list is deduplicated; the database insert below runs regardless, so a
        // repeated id gets a second row.
        if (!containsBillingInfo(billingInfo)) {
            billingInfoList.add(billingInfo);
        }

        BillingDatabase.getInstance().insertBillingInfo(billingInfo);
    }

    public void deleteBillingInfoByPaymentId(String paymentId) {
        if (paymentId == null || paymentId.isEmpty()) {
            TZLog.e(TAG, "deleteBillingInfoByPaymentId paymentId is null");
            return;
        }
        TZLog.i(TAG, "deleteBillingInfoByPaymentId paymentId = " + paymentId);
        // Removes every record with this id through the iterator, so removal does not break the
        // loop, and then posts the database delete.
        Iterator<BillingInfo> it = billingInfoList.iterator();
        while (it.hasNext()) {
            BillingInfo info = it.next();
            if (info.getPaymentId().equals(paymentId)) {
                it.remove();
            }
        }
        BillingDatabase.getInstance().deletePaymentByPaymentId(paymentId);
    }

    /**
     * Writes toJsonRep as bytes in the default charset, replacing the file; any failure is
     * swallowed and nothing is logged.
     */
    public void saveLastPayProduct(){
        if (lastPayedProduct != null) {
            try {
                String path = getLastPayedProductPath();
                DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(path));
                String jsonRep = lastPayedProduct.toJsonRep();
                TZLog.d(TAG, "saveLastPayProduct jsonRep = " + jsonRep);
                dataOutputStream.write(jsonRep.getBytes());
                dataOutputStream.close();
            } catch(Exception e){
            }
        }
    }

    /**
     * A missing file is only logged, and errors are ignored.
     */
    public void deleteLastPayProduct(){
        try {
            String path = getLastPayedProductPath();
            File file = new File(path);
            if(file.exists()){
                boolean deleted = file.delete();
                TZLog.d(TAG, "deleteLastPayProduct delted = " + deleted);
            }else{
                TZLog.d(TAG, "deleteLastPayProduct file not exist ");
            }
        } catch (Exception e) {
        }
    }

    public String getLastPayedProductPath() {
        // One fixed file in the app's internal files directory, shared by the save and delete
        // methods.
        String path = DTApplication.getInstance().getFilesDir().getAbsolutePath() + "/lastPayedProductData";
        return path;
    }

    /**
     * Returns null if encryption or encoding throws, so callers must handle a missing value.
     */
    public static String buildEncodedClientInfo() {
        JSONObject jsonObject = buildClientInfoJson();
        String jsonRep = jsonObject.toString();
        TZLog.d(TAG, "makeClientInfo jsonRep = " + jsonRep);
        try {
            // The JSON bytes are encrypted with RsaEncryptor using the key text that
            // LicenseKeys.xorDecrypt yields from its two arguments, and the result is then
            // Base64-encoded.
            byte[] content = RsaEncryptor.encryptWithPublicKey(jsonRep.getBytes(),
                    LicenseKeys.xorDecrypt("KSApATkuXiJtPhJxFkvAIao/YRakIADqF3RkMA7lvE4LVFQeLGSvPBDYLoylFTVmULiSHHgoYEoGN6MOVP2AOpadBpyJWRGpNQLwVxBdJZZOFKT7ZUoEMKDKWRBhEkBhtpCqBVMiI34EWoSrSRoJAs3JSWf4LepMGt0mSf3iBEr3ZUOXJWsSGWCaICwaUI2cUmLkUMlYXDXRVIVDNtGzBf7BHL6LImCgPeE/GMb9JcFpMiVVQzupPQjAYV1KDfVgDADtgM2RSy7IP8eaFA5qZ68NFHzcGG4q",
                            "placeholder.example"));
            return Base64Utils.encodeBase64(content);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject buildClientInfoJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Any exception stops filling and the keys added so far are returned; for example, a
            // null country list makes the loop throw and leaves an empty object.
            ArrayList<String> geoCodeCountries = GoogleApiLocationHelper.getInstance().getLastCountryCodeList();
            JSONArray geoCCs = new JSONArray();
            for (String countryCode : geoCodeCountries) {
                geoCCs.put(countryCode);
            }
            jsonObj.put("geoCCs", geoCCs);

            Location lastLoc = GoogleApiLocationHelper.getInstance().getLastLocation();
            if (lastLoc != null) {
                // Coordinates are stored as strings, and only when a last location exists.
                jsonObj.put("lng", String.valueOf(lastLoc.getLongitude()));
                jsonObj.put("lat", String.valueOf(lastLoc.getLatitude()));
            }

            String simCountryISO = TelephonyUtil.getSimCountryIso();
            if (null != simCountryISO) {
                jsonObj.put("simCC", simCountryISO);
            }

            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            jsonObj.put("language", language);

            // clientIp carries the ad report content, and only when it is non-empty.
            String adReportContent = AccountManager2.getInstance().getAdReportContent();
            if (adReportContent != null && !adReportContent.isEmpty()) {
                jsonObj.put("clientIp", adReportContent);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "makeClientInfoJsonObj exception e " + ExceptionUtils.getStackTrace(e));
        }

        return jsonObj;
    }

    /**
     * A linear scan comparing paymentId; a null argument returns false.
     */
    public final boolean containsBillingInfo(BillingInfo billingInfo) {
        if (billingInfo != null) {
            for (int i=0; i<billingInfoList.size(); i++) {
                BillingInfo tmpInfo = billingInfoList.get(i);
                if (tmpInfo.getPaymentId().equals(billingInfo.getPaymentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caches the last product list response, which is set and read with no other processing.
     */
    public DTGetVirtualProductListResponse virtualProductListResponse = null;

    public void setVirtualProductListResponse(DTGetVirtualProductListResponse getVirtualProductListResponse){

        this.virtualProductListResponse = getVirtualProductListResponse;
    }

    public DTGetVirtualProductListResponse getVirtualProductListResponse(){
        return this.virtualProductListResponse;
    }

    public void showQuotaNotEnoughDialog(final Activity activity, int managedQuota, int usedQuota){
        // A null or finishing activity gets no dialog.
        if(activity == null || activity.isFinishing()){
            return;
        }

        // For example, managedQuota 500 and usedQuota 250 give 250 free, so the "enable" message
        // shows both numbers; usedQuota 400 gives 100, which is below 200, so the "disable"
        // message shows only the managed quota.
        int freeQuota = managedQuota - usedQuota;
        String msg = null;

        if(freeQuota >= 200){
            msg = activity.getString(R.string.pay_google_play_quota_not_enough_enable, managedQuota, freeQuota);
        }else{
            msg = activity.getString(R.string.pay_google_play_quota_not_enough_disable, managedQuota);
        }

        // A single button that only dismisses the dialog.
        CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.info), msg,
                activity.getString(R.string.pay_google_play_quota_not_enough_note), activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
