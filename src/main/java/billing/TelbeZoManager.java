/*
 * Keeps the client-side state for international top-up: the enable flag, per-country support and
 * promotions, a product-list cache, charge history and promotions to remind about. Request methods
 * build command objects and send them through TpClient. The matching handle…Response methods,
 * called when server replies arrive, update that state and repost results on the EventBus. Waiting
 * and error dialogs go through the activity registered with setActivity, or the application's
 * current activity. Reminder promotions are stored as JSON in a file under the app's files
 * directory and turned into AlarmManager alarms.
 */
package billing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.billing.BillingDatabase;
import app.stats.GaTracker;
import app.dialog.CustomDialog;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.WebViewHelpActivity;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.DTTelbeZoCheckCountryCmd;
import me.core.app.im.datatype.DTTelbeZoCheckCountryResponse;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableCmd;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableResponse;
import me.core.app.im.datatype.DTTelbeZoChooseProductCmd;
import me.core.app.im.datatype.DTTelbeZoChooseProductResponse;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryCmd;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryResponse;
import me.core.app.im.datatype.DTTelbeZoGetProductListCmd;
import me.core.app.im.datatype.DTTelbeZoGetProductListResponse;
import me.core.app.im.datatype.DTTelbeZoGetPromotionCountryListResponse;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.datatype.TelbeZoProduct;
import me.core.app.im.event.TelbeZoCheckCountryEvent;
import me.core.app.im.telbezo.TelbeZoAlarmReceiver;
import me.core.app.im.telbezo.TelbeZoCustomer;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForEmail;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import app.callhistory.db.MainLooperThread;

public class TelbeZoManager {

    private static final String TAG = "TelbeZoManager";
    /**
     * Starts from the value saved in shared preferences, so the last server answer survives a
     * restart until handleCheckUserEnableResponse replaces it.
     */
    public boolean enable = SharedPreferencesUtil.isTelbeZoEnable();
    public boolean showPromotionIcon;
    /**
     * Wall-clock milliseconds of the last successful charge-history response; it stays 0 until one
     * arrives.
     */
    public long chargeHistoryTime;
    public HashMap<String, Boolean> countrySupport = new HashMap<>();
    /**
     * Null until a promotion country list response arrives; hasChargeInPromotionCountries then
     * returns false.
     */
    public ArrayList countryList; //有promotion的国家ISO码列表
    /**
     * Keyed by ISO code, and only ever given non-empty lists from check-country responses.
     */
    public HashMap<String, ArrayList> countryPromotions = new HashMap<>();
    /**
     * Non-null while a product-list request is outstanding, and new requests are ignored while it
     * is set. The response handler or the 30-second timer clears it. Its ISO code and target
     * number form the cache key for the reply.
     */
    public DTTelbeZoGetProductListCmd pendingProductListCmd;
    /**
     * Keyed by isoCountryCode concatenated with targetNumber with no separator, e.g. "IN" and "98"
     * give "IN98". Only non-empty lists are stored.
     */
    public HashMap<String, ArrayList> productListCache = new HashMap<>();

    //Activity for dialog with waiting
    public DTActivity activity;

    public interface ReadCallback {
    }

    public TelbeZoPromotion promotion;

    /**
     * Refilled in place under its own lock by setChargeHistory. getChargeHistory hands out copies.
     */
    public ArrayList chargeHistoryCache = new ArrayList();

    //Valid pushed promotions
    public ArrayList pushedPromotions = new ArrayList();
    /**
     * Lets the check-country response be matched to the ISO code that was asked about. It is
     * overwritten by each new request and not cleared after a reply.
     */
    public DTTelbeZoCheckCountryCmd pendingCheckCountryCmd;
    /**
     * Built on first use by initLocalFilePath; stays null while the app files path is empty.
     */
    public String remindPromFilePath;

    /**
     * Timeout for the outstanding product-list request; handleGetProductListResponse stops it.
     */
    public DTTimer productListTimer;


    /**
     * The holder class is initialized only when getInstance first reads it, and class
     * initialization runs once, so getInstance always returns the same object.
     */
    public abstract static class InstanceHolder {
        public static final TelbeZoManager instance = new TelbeZoManager();
    }

    public static TelbeZoManager getInstance() {
        return InstanceHolder.instance;
    }

    public TelbeZoManager() {
    }

    /**
     * Asks for charges of every status for this device; the reply is handled by
     * handleChargeHistoryResponse.
     */
    public void requestChargeHistory() {
        DTTelbeZoGetChargeHistoryCmd cmd = new DTTelbeZoGetChargeHistoryCmd();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.statusType = TelbeZoChargeModel.STATUS_ALL;
        TpClient.getInstance().telbeZoGetChargeHistory(cmd);
    }

    /**
     * Sends the system country code; the reply is handled by handleCheckUserEnableResponse.
     */
    public void checkUserEnable() {
        short countryCode = DTSystemContext.getCountryCode();
        TZLog.i(TAG, "onCheckCountrySupport, countryCode:" + countryCode);
        DTTelbeZoCheckUserEnableCmd cmd = new DTTelbeZoCheckUserEnableCmd();
        cmd.countryCode = countryCode;
        TpClient.getInstance().telbeZoCheckUserEnable(cmd);
    }

    /**
     * On a cache hit, posts a locally built response carrying the cached list and returns without
     * a request. In that case the listener never fires. On a miss, it sends a request, which is
     * skipped if another request is still pending.
     */
    public void getProductList(String countryCode, String isoCountryCode, String targetNumber,
                               DTTimer.TimerListener listener) {
        TZLog.i(TAG, "getProductList, " + String.format("%s-%s-%s", countryCode, isoCountryCode,
                targetNumber));
        DTTelbeZoGetProductListCmd cmd = createProductListCmd(countryCode, isoCountryCode, targetNumber);
        String key = isoCountryCode + targetNumber;
        if (productListCache.containsKey(key)) {
            ArrayList productList = productListCache.get(key);
            if (productList != null && productList.size() > 0) {
                DTTelbeZoGetProductListResponse response = new DTTelbeZoGetProductListResponse();
                response.productList = productList;
                EventBus.getDefault().post(response);
            }
            return;
        }
        requestProductList(cmd, listener);
    }

    /**
     * At most one request is in flight. A call while one is pending, or with a null cmd, does
     * nothing and its listener never fires. The timer is set to 30,000 ms.
     */
    public final void requestProductList(DTTelbeZoGetProductListCmd cmd,
                                         final DTTimer.TimerListener listener) {
        if (cmd != null && pendingProductListCmd == null) {
            pendingProductListCmd = cmd;
            productListTimer = new DTTimer(30 * 1000L, false,
                    new DTTimer.TimerListener() {
                        @Override
                        public void onTimer(DTTimer timer) {
                            // Clearing the pending command on timeout lets the next getProductList
                            // call send again; a reply arriving later will then find no pending
                            // command to use as a cache key.
                            setPendingProductListCmd(TelbeZoManager.this, null);
                            if (listener != null) {
                                listener.onTimer(timer);
                            }
                        }
                    });
            // The timer starts before the send, so the timeout counts from the moment of the
            // request.
            productListTimer.startTimer();
            TpClient.getInstance().telbeZoGetProductList(cmd);
        }
    }

    /**
     * Calling code "1" is shared by several countries, so for it, or for an empty code, the
     * customer's own ISO code is kept. Any other calling code is looked up to get the ISO code.
     */
    public String getIsoCode(TelbeZoCustomer customer) {
        String isoCode = customer.getIsoCode();
        if (StringUtils.isEmpty(customer.getCountryCode()) || "1".
                equals(customer.getCountryCode())) {
            return isoCode;
        }
        return ToolsForCountryCode.GetIsoCodeForCountryCode(customer.getCountryCode());
    }

    public final DTTelbeZoGetProductListCmd createProductListCmd(String countryCode,
                                                                   String isoCountryCode,
                                                                   String targetNumber) {
        DTTelbeZoGetProductListCmd cmd = new DTTelbeZoGetProductListCmd();
        cmd.countryCode = countryCode;
        cmd.isoCountryCode = isoCountryCode;
        cmd.targetNumber = targetNumber;
        return cmd;
    }

    public void clearProductListCache() {
        productListCache.clear();
    }

    /**
     * A cached answer is reposted at once as an event with no network call. Otherwise it shows a
     * 20,000 ms waiting dialog (only if an activity is registered), sends the check and records
     * the command. Repeated calls before the reply each send again.
     */
    public void checkCountrySupport(String countryCode, String isoCountryCode,
                                    DTActivity.TimeoutCallback callback) {
        TZLog.i(TAG, "checkCountrySupport, isoCountryCode:" + isoCountryCode);
        if (countrySupport.containsKey(isoCountryCode)) {
            TZLog.i(TAG, "checkCountrySupport, has requested.");
            notifyCountrySupport(isoCountryCode, countrySupport.get(isoCountryCode));
        } else {
            DTTelbeZoCheckCountryCmd cmd = new DTTelbeZoCheckCountryCmd();
            cmd.isoCountryCode = isoCountryCode;
            if (activity != null) {
                activity.showWaitingDialog(20 * 1000, R.string.wait, callback);
            }
            TZLog.i(TAG, "checkCountrySupport, cmd info:" + cmd.toString());
            TpClient.getInstance().telbeZoCheckCountry(cmd);
            // Recorded after the send; handleCheckCountryResponse reads it to know which ISO code
            // the reply belongs to.
            pendingCheckCountryCmd = cmd;
        }
    }

    /**
     * The sync runs on MainLooperThread, and its result reaches pushedPromotions later through
     * PushedPromSyncCallback.
     */
    public void readPushedPromotions(final ReadCallback callback) {
        MainLooperThread mainLooperThread = MainLooperThread.getInstance();
        mainLooperThread.post(new PushedPromSyncTask(this, callback));
    }


    /**
     * A null customer or product sends nothing.
     */
    public void chooseProduct(TelbeZoCustomer customer, TelbeZoProduct product, boolean isAF,
                              boolean needOrder) {
        TZLog.i(TAG, "chooseProduct");
        if (customer == null || product == null) {
            return;
        }
        DTTelbeZoChooseProductCmd cmd = new DTTelbeZoChooseProductCmd();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.isoCountryCode = customer.getIsoCode();
        cmd.countryCode = customer.getCountryCode();
        cmd.targetNumber = customer.getTargetPhoneNumber();
        cmd.productInfo = product.getProductInfo();
        //数据埋点
        if (!isAF || !needOrder) {
            if (isAF) {
                cmd.action = "AF";
                cmd.setCommandTag(1);//埋点需要commandTag为1
            } else if (needOrder) {
                cmd.action = "order";
            }
        }

        TpClient.getInstance().telbeZoChooseProduct(cmd);
    }

    /**
     * Includes any daylight-saving shift in effect right now, e.g. UTC+5:30 gives 19800.
     */
    public int getTimezoneOffsetSeconds() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Either argument null returns number unchanged. Only a leading match is removed, e.g. ("1",
     * "1234") gives "234", while ("9", "1234") gives "1234".
     */
    public static String removePrefix(String prefix, String number) {
        if (number == null || prefix == null) {
            return number;
        }
        if (number.startsWith(prefix)) {
            number = number.replaceFirst(prefix, "");
        }
        return number;
    }

    /**
     * The waiting dialog is dismissed first, whatever the outcome. Only error code 50101 marks the
     * country unsupported; every other code, failures included, counts as supported. Without a
     * pending command, nothing is cached or posted.
     */
    public void handleCheckCountryResponse(DTTelbeZoCheckCountryResponse response) {
        TZLog.i(TAG, "handleCheckCountrySupportResponse, response = " + response);

        dismissWaitingDialog();

        boolean isTelbeZoSupported = true;
        if (response.getErrCode() == 50101) {
            isTelbeZoSupported = false;
        }

        if (pendingCheckCountryCmd != null) {
            String isoCountryCode = pendingCheckCountryCmd.isoCountryCode;
            ArrayList<TelbeZoPromotion> proms = response.promotionList;
            if (proms != null && proms.size() > 0) {
                countryPromotions.put(isoCountryCode, proms);
            }
            countrySupport.put(isoCountryCode, isTelbeZoSupported);
            notifyCountrySupport(isoCountryCode, isTelbeZoSupported);
        }
    }

    /**
     * Used for both cached and fresh answers, so subscribers see the same TelbeZoCheckCountryEvent
     * either way.
     */
    public final void notifyCountrySupport(String isoCountryCode, boolean isSupport) {
        TZLog.i(TAG, "onCheckCountrySupport, isoCountryCode:" + isoCountryCode + ", isSupport:" + isSupport);
        TelbeZoCheckCountryEvent event = new TelbeZoCheckCountryEvent();
        event.setIsoCountryCode(isoCountryCode);
        event.setSupport(isSupport);
        EventBus.getDefault().post(event);
    }


    /**
     * On success, the flag is stored in memory and preferences, and a broadcast is sent only when
     * the value changed. The charge-history step runs even when the reply failed, using whatever
     * flag is current. A request goes out only if nothing is cached in memory.
     */
    public void handleCheckUserEnableResponse(DTTelbeZoCheckUserEnableResponse response) {
        if (response == null) {
            return;
        }
        TZLog.i(TAG, "onCheckUserEnableResponse, response:" + response.toString());
        if (response.getErrCode() == 0) {
            boolean isEnable = response.enable;
            boolean lastEnable = this.isEnable();
            this.enable = isEnable;
            TZLog.i(TAG, "onCheckUserEnableResponse, isEnable:" + isEnable);
            SharedPreferencesUtil.saveTelbeZoEnable(isEnable);
            if (lastEnable != isEnable) {
                Intent intent = new Intent(BroadcastAction.GET_INTE_TOPUP_ENABLE_SUCCESSFUL);
                DTApplication.getInstance().sendBroadcast(intent);
            }
        }

        //request charge history here
        if (this.isEnable()) {
            ArrayList charges = getChargeHistory();
            if (charges != null && charges.size() != 0) {
                TZLog.i(TAG, "onCheckUserEnableResponse, charge history in memory:" + charges.size());
                return;
            }
            TZLog.i(TAG, "onCheckUserEnableResponse, request charge history from server");
            requestChargeHistory();
        }

    }

    /**
     * The response is always reposted, errors included. On success, it stamps chargeHistoryTime
     * and sorts the list newest first. It then replaces the memory cache and the database copy. A
     * null list on success updates only the time.
     */
    public void handleChargeHistoryResponse(DTTelbeZoGetChargeHistoryResponse response) {
        if (response == null) {
            return;
        }

        int errorCode = response.getErrCode();
        TZLog.i(TAG, "onGetChargeHistoryFromServer, errorCode:" + errorCode);
        if (errorCode == 0) {
            setChargeHistoryTime(System.currentTimeMillis());
            ArrayList charges = response.chargeHistoryList;
            if (charges != null) {

                TZLog.i(TAG, "onGetChargeHistoryFromServer, size:" + charges.size());

                // newest payment first
                Collections.sort(charges, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        TelbeZoChargeModel chargeModel1 = (TelbeZoChargeModel) obj1;
                        TelbeZoChargeModel chargeModel2 = (TelbeZoChargeModel) obj2;

                        // Positive when the second charge is later, so later payTime sorts first.
                        // For example, payTimes 100 and 300 give compare = 200, which places 300
                        // ahead.
                        int diff = (int) (chargeModel2.payTime - chargeModel1.payTime);
                        return diff;
                    }
                });

                setChargeHistory(charges);
                BillingDatabase.getInstance().saveChargeHistory(charges);
            }
        }
        EventBus.getDefault().post(response);
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Combines the cached promotion country list with a copy of the charge history.
     */
    public boolean isPromotionIconNeeded() {
        ArrayList countryList = getCountryList();
        ArrayList charges = getChargeHistory();
        return hasChargeInPromotionCountries(countryList, charges);
    }


    /**
     * Returns true as soon as any charge's customer ISO code is in the promotion list. Null
     * charges and charges without a customer are skipped. For example, the list ["MX","IN"] with
     * charges for "US" then "IN" returns true at the second charge.
     */
    public boolean hasChargeInPromotionCountries(ArrayList promCountryList,
                                                 ArrayList chargeHistory) {
        TZLog.i(TAG, "showPromotionIcon");
        if (promCountryList == null || promCountryList.size() == 0) {
            return false;
        }
        if (chargeHistory == null || chargeHistory.size() == 0) {
            return false;
        }

        boolean needPromotionIcon = false;
        for (Object obj : chargeHistory) {
            TelbeZoChargeModel chargeModel = (TelbeZoChargeModel) obj;
            if (chargeModel == null) {
                continue;
            }
            TelbeZoCustomer customer = chargeModel.getCustomer();
            if (customer == null) {
                continue;
            }
            if (promCountryList.contains(customer.getIsoCode())) {
                needPromotionIcon = true;
                break;
            }
        }
        return needPromotionIcon;
    }

    /**
     * Stopping the timer first keeps it from firing and calling the caller's timeout listener
     * after a reply has arrived. A successful non-empty list is cached under the pending command's
     * key. The pending command is cleared after posting, on error too, so the next request can go
     * out.
     */
    public void handleGetProductListResponse(DTTelbeZoGetProductListResponse response) {
        if (response == null) {
            return;
        }
        TZLog.d(TAG, "handleGetProductListResponse, response = " + response.toString());

        if (productListTimer != null) {
            productListTimer.stopTimer();
        }

        if (response.getErrCode() == 0) {//success
            ArrayList<TelbeZoProduct> productList = response.productList;
            if (productList != null && productList.size() > 0 && pendingProductListCmd != null) {
                String key = pendingProductListCmd.isoCountryCode
                        + pendingProductListCmd.targetNumber;
                productListCache.put(key, productList);
            }
        }
        EventBus.getDefault().post(response);
        pendingProductListCmd = null;
    }


    /**
     * The analytics event is chosen by command tag, where tag 1 comes from the "AF" path in
     * chooseProduct. On success the response is posted for subscribers. On failure the waiting
     * dialog is dismissed. An error dialog is then shown only when an activity is registered and
     * the app is in the foreground.
     */
    public void handleChooseProductResponse(DTTelbeZoChooseProductResponse response) {
        TZLog.i(TAG, "handleChooseProductResponse, response = " + response);
        int errCode = response.getErrCode();

        //数据埋点
        if (response.getCommandTag() == 1) {
            GaTracker.getInstance().sendRoutedEvent(
                    "inte_topup", "topup_select_product_errorcode",
                    "" + errCode, 0L);
        } else {
            GaTracker.getInstance().sendRoutedEvent(
                    "inte_topup", "topup_pay_apply_transaction_errorcode",
                    "" + errCode, 0L);
        }

        if (errCode == 0) {//反欺诈通过
            EventBus.getDefault().post(response);
        } else {
            //dismiss waiting dialog in activity.
            if (activity != null) {
                activity.dismissWaitingDialog();
            }
            //show error.
            if(activity != null && !DTApplication.getInstance().isAppInBackground()){
                Resources res = DTApplication.getInstance().getResources();
                String content = null;
                // Codes 50201–50204 and 50220–50222 each map to their own message; any other code
                // shows the generic unreachable-server text.
                if (response.getErrCode() == 50201) {
                    //额度反欺诈
                    content = res.getString(R.string.inte_topup_anti_fraud_one_phone_money_limit);
                } else if(response.getErrCode() == 50202) {
                    content = res.getString(R.string.inte_topup_anti_fraud_all_phone_money_limit);
                }  else if (response.getErrCode() == 50203) {
                    content = res.getString(R.string.inte_topup_anti_fraud_one_weak_count_limit);
                } else if(response.getErrCode() == 50204){
                    content = res.getString(R.string.inte_topup_anti_fraud_one_month_phones_limit);
                } else if(response.getErrCode() == 50220){
                    content = res.getString(R.string.inte_topup_anti_fraud_low_credit_line);
                } else if(response.getErrCode() == 50221){
                    content = res.getString(R.string.inte_topup_anti_fraud_illegal_ip);
                } else if(response.getErrCode() == 50222){
                    content = res.getString(R.string.inte_topup_anti_fraud_pending_transaction);
                }  else {
                    content = res.getString(R.string.server_response_unreached);
                }

                // The single OK button only closes the dialog.
                CustomDialog.createOneButtonDialog(activity,
                        res.getString(R.string.error),
                        content,
                        null, res.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }

        }

    }

    public void handleBillingKeyInfo(BillingKeyInfoResponse response) {
        TZLog.i(TAG, "handleBillinfKeyInfo, response:" + response.toString());
    }

    /**
     * The help screen receives the title resource id as "Title" and a URL as "URL". The
     * host-adjusted URL from DtUtil.getWebHost is used when it is non-empty; otherwise the given
     * URL is passed through.
     */
    public void openWebHelp(Activity activity, int titleResId, final String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", titleResId);
        String tempUrl = DtUtil.getWebHost(url);
        if (!StringUtils.isEmpty(tempUrl)) {
            bundle.putString("URL", tempUrl);
        } else {
            bundle.putString("URL", url);
        }
        Intent intent = new Intent(activity, WebViewHelpActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Returns null when the ISO code has no flag name; otherwise the flag image name is passed
     * through UrlConstants.local.
     */
    public String getCountryLogoUrl(String ioso) {
        String flagName = ToolsForCountryCode.getCountyFlatNameByIsoCountryCode(ioso);
        if (flagName == null) {
            return null;
        }
        return UrlConstants.local("http://res.example/countrylogo/" + flagName + ".png");
    }

    /**
     * The directory and file name are joined with no separator added, so the result is FLAT_DIR
     * followed directly by the flag name and ".png".
     */
    public String getCountryLogoPath(String iso) {
        String flagName = ToolsForCountryCode.getCountyFlatNameByIsoCountryCode(iso);
        if (flagName == null) {
            return null;
        }
        return getFlatDir() + flagName + ".png";
    }

    public String getFlatDir() {
        return SDCardUtil.FLAT_DIR;
    }

    public long getChargeHistoryTime() {
        return chargeHistoryTime;
    }

    public void setChargeHistoryTime(long chargeHistoryTime) {
        this.chargeHistoryTime = chargeHistoryTime;
    }

    /**
     * ArrayList.clone makes a shallow copy, so callers can change the list without touching the
     * cache, while the charge objects themselves are shared.
     */
    public ArrayList getChargeHistory() {
        return (ArrayList) chargeHistoryCache.clone();
    }

    /**
     * Clears and refills under the cache's lock, so the list object is kept and only its contents
     * change.
     */
    public void setChargeHistory(ArrayList charges) {
        synchronized (chargeHistoryCache) {
            chargeHistoryCache.clear();
            chargeHistoryCache.addAll(charges);
        }
    }

    /**
     * Strips one leading and one trailing non-digit, then turns every other non-digit into "/" one
     * character at a time. For example, "a12-3b" becomes "12/3", and ", " becomes "//". If any
     * step throws, the unmodified system date string is returned.
     */
    public String formatDate(long dateTimeMillis) {
        Date date = new Date(dateTimeMillis);
        String dateString = ToolsForTime.getSystemDate(date);
        try {
            dateString = dateString.replaceAll("^\\D", "");
            dateString = dateString.replaceAll("\\D$", "");
            dateString = dateString.replaceAll("\\D", "/");
        } catch (Exception e) {
            dateString = ToolsForTime.getSystemDate(date);
        }
        return dateString;

    }


    /**
     * Works in whole minutes, truncated. Under one minute returns null; under 60 minutes gives a
     * minutes text; otherwise truncated hours, capped at 36. For example, 90 minutes gives 1 hour,
     * and 40 hours gives 36.
     */
    public String getEstimatedProcessTime(long processTime) {
        long minutes = processTime / 1000 / 60;
        if (minutes <= 0) {
            return null;
        }
        int hours = (int) (minutes / 60);
        int fixedHours = 36;
        Resources res = DTApplication.getInstance().getResources();
        if (hours < 1) {
            return res.getString(R.string.inte_topup_estimated_process_time_minutes, minutes);
        }
        if (hours >= 1 && hours < fixedHours) {
            return res.getString(R.string.inte_topup_estimated_process_time_hours, hours);
        }
        if (hours >= fixedHours) {
            return res.getString(R.string.inte_topup_estimated_process_time_hours, fixedHours);
        }
        return null;
    }

    /**
     * Hours come from integer division, so 150 minutes gives 2. Anything under 60 minutes,
     * including 0, uses the minutes text.
     */
    public String formatEstimatedTime(Context context, long processTime) {
        long minutes = processTime / 1000 / 60;
        int hours = (int) Math.ceil(minutes / 60);
        if (hours >= 1) {
            return context.getResources().getString(R.string.inte_topup_estimated_process_time_hours, hours);
        } else {
            return context.getResources().getString(R.string.inte_topup_estimated_process_time_minutes, minutes);
        }
    }

    /**
     * An unknown code, or a null that makes Currency.getInstance throw, returns the input
     * unchanged. The symbol depends on the default locale.
     */
    public static String getCurrencySymbol(String currencyBy3char) {
        String symbol = currencyBy3char;
        try {
            Currency currency = Currency.getInstance(currencyBy3char);
            symbol = currency.getSymbol();
        } catch (Exception e) {

        }
        return symbol;
    }

    /**
     * Format the currency value with the specified currency and fraction string
     *
     * @param currencyStr      the currency code must be 3 characters
     * @param money            such as 12.0005
     * @param fractionCounting the number of the what will be left after point
     * @return the formatted value, or the plain value if the currency is unknown
     */
    public static String formatCurrency(String currencyStr, double money, int fractionCounting) {
        // A locale-default number format is used, so no currency symbol appears. Only the maximum
        // number of fraction digits is set, with the default half-even rounding, e.g. 12.0005 with
        // 2 digits gives "12". Any failure falls back to String.valueOf, e.g. "12.0005".
        try {
            Currency currency = Currency.getInstance(currencyStr);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setCurrency(currency);
            nf.setMaximumFractionDigits(fractionCounting);
            return nf.format(money);
        } catch (Exception e) {
            return String.valueOf(money);
        }
    }

    /**
     * Splits minutes into days, hours and minutes. Each part is appended only when above zero and
     * is separated by a space from an earlier part. Each number is wrapped in a grey font tag. For
     * example, 1530 gives 1 day, then the remaining 90 minutes give 1 hour and 30 minutes. Zero or
     * negative input returns null.
     */
    public String getPendingTimeTip(long minutes) {
        TZLog.d(TAG, "getPendingTimeTip, chargePendingMinutes:" + minutes);
        if (minutes <= 0) {
            return null;
        }

        Resources res = DTApplication.getInstance().getResources();
        String pendingTimeTip = "";
        String numberFormat = "<font color=\"#999999\">%d</font>";
        int days = 0;
        int dayMinutes = 24 * 60;
        String desc = "";

        days = (int) (minutes / dayMinutes);
        desc = TimeUtil.getDay(days);
        // Built even when days is 0, but appended only when days is above zero.
        String daysTip = String.format(numberFormat + "%s", days, desc);
        if (days > 0) {
            pendingTimeTip += daysTip;
            minutes -= (days * dayMinutes);
        }

        int hours = (int) (minutes / 60);
        String timeStr = res.getString(R.string.inte_topup_estimated_process_time_hours,
                "<font color=\"#999999\">" + hours + "</font>");
        if (hours > 0) {
            if (days > 0) {
                pendingTimeTip += " ";
            }
            minutes -= (hours * 60);
            pendingTimeTip += timeStr;
        }

        // minutes is already below 60 here after the day and hour subtractions, so the remainder
        // equals it.
        int remainMinutes = (int) (minutes % 60);
        String timeStr2 = res.getString(R.string.inte_topup_estimated_process_time_minutes,
                "<font color=\"#999999\">" + remainMinutes + "</font>");

        if (remainMinutes > 0) {
            if (hours > 0) {
                pendingTimeTip += " ";
            }
            pendingTimeTip += timeStr2;
        }

        return pendingTimeTip;
    }

    /**
     * Every missing or empty case returns null, never an empty list.
     */
    public ArrayList getCountryPromotions(String isoCountryCode) {
        if (isoCountryCode == null || countryPromotions == null
                || countryPromotions.size() == 0) {
            return null;
        }
        if (!countryPromotions.containsKey(isoCountryCode)) {
            return null;
        }
        ArrayList proms = countryPromotions.get(isoCountryCode);
        if (proms == null || proms.size() == 0) {
            return null;
        }
        return proms;
    }

    public void setShowPromotionIcon(boolean showPromotionIcon) {
        this.showPromotionIcon = showPromotionIcon;
    }

    public void setCountryList(ArrayList countryList) {
        this.countryList = countryList;
    }

    public ArrayList getCountryList() {
        return countryList;
    }

    /**
     * The registered activity shows and dismisses waiting dialogs for country checks and product
     * choice.
     */
    public void setActivity(DTActivity activity) {
        this.setCurrentActivity(activity);
    }

    /**
     * Clears the activity first, so dismissWaitingDialog falls back to the application's current
     * activity.
     */
    public void resetActivity() {
        this.setCurrentActivity(null);
        dismissWaitingDialog();
    }

    public void setPromotion(TelbeZoPromotion promotion) {
        this.promotion = promotion;
    }

    public TelbeZoPromotion getPromotion() {
        return promotion;
    }


    /**
     * The icon flag is recomputed with the charge history cached at this moment; history arriving
     * later does not recompute it here.
     */
    public void handlePromotionCountryListResponse(DTTelbeZoGetPromotionCountryListResponse response) {
        if (response == null) {
            return;
        }
        TZLog.i(TAG, "oninteTopupGetPromotionCountryList" + response.toString());

        setCountryList(response.countryList);
        boolean needIcon = isPromotionIconNeeded();
        TZLog.i(TAG, "oninteTopupGetPromotionCountryList, showPromotionIcon:" + needIcon);
        setShowPromotionIcon(needIcon);
    }

    /**
     * A null promotion is ignored. Otherwise the save runs on MainLooperThread through
     * RemindMeTask, and the alarm is then set on the main thread.
     */
    public void remindMeWhenPromStart(Context context, TelbeZoPromotion promotion) {
        if (promotion == null) {
            return;
        }
        TZLog.i(TAG, "remindMeWhenPromStart, ISO:" + promotion.getIsoCountryCode() + ", " +
                "Carrier:" + promotion.getCarrier());
        MainLooperThread mainLooperThread = MainLooperThread.getInstance();
        mainLooperThread.post(new RemindMeTask(this, promotion, context));
    }

    /**
     * Schedules nothing for a promotion that has already started. The start time truncated to int
     * is the request code, so two promotions with the same start time and action match the same
     * PendingIntent. The broadcast carries the promotion's platform id as "promId", and RTC_WAKEUP
     * fires at that wall-clock time even if the device sleeps.
     */
    public void scheduleRemindAlarm(Context context, TelbeZoPromotion promotion) {
        if (promotion != null) {
            long currentTime = ToolsForTime.getCurrentTimeMillis();
            long promStartTime = promotion.getDateFrom();
            TZLog.d(TAG, "remindMeWhenPromStart, currentTime:" +
                    ToolsForTime.getTimeAsString(currentTime));
            TZLog.d(TAG, "remindMeWhenPromStart, promStartTime:" +
                    ToolsForTime.getTimeAsString(promStartTime));
            if (currentTime <= promStartTime) {
                Intent telbeZoAlarmReceiverIntent = new Intent(context,
                        TelbeZoAlarmReceiver.class);
                telbeZoAlarmReceiverIntent.setAction(
                        BroadcastAction.INTE_TOPUP_REMIND_PROM_START);
                telbeZoAlarmReceiverIntent.putExtra("promId", promotion.getPlatformId());
                PendingIntent promStartSender = PendingIntent.getBroadcast(context,
                        (int) promotion.getDateFrom(), telbeZoAlarmReceiverIntent,
                        Android12ToolsKt.getPendingIntentFlags());
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, promotion.getDateFrom(),
                        promStartSender);
            }
        }
    }

    /**
     * Static entry point used by RemindMeTask.
     */
    public static boolean savePromotion(TelbeZoManager telbeZoManager,
                                        TelbeZoPromotion promotion) {
        return telbeZoManager.savePromotionToLocal(promotion);
    }

    /**
     * Puts the new promotion in front of those already in the file and rewrites the whole list.
     * Duplicates are not checked, so reminding twice stores it twice. Returns false when there is
     * no file path or the promotion cannot be turned into JSON, and true once the write is
     * attempted.
     */
    public final boolean savePromotionToLocal(TelbeZoPromotion promotion) {
        TZLog.i(TAG, "savePromotionToLocal");
        initLocalFilePath();
        if (remindPromFilePath == null || remindPromFilePath.isEmpty()) {
            return false;
        }

        JSONObject promotionJSON = promotion.toJSONObject();
        if (promotionJSON == null) {
            return false;
        }

        ArrayList<TelbeZoPromotion> remindPromList = new ArrayList();
        remindPromList.add(promotion);

        ArrayList cachedRemindProms = loadPromotionsFromLocal();
        if (cachedRemindProms != null) {
            TZLog.i(TAG, "savePromotionToLocal, cachedRemindProms:" + cachedRemindProms.size());
            remindPromList.addAll(cachedRemindProms);
        }

        TZLog.i(TAG, "savePromotionToLocal, remindPromList:" + remindPromList.size());

        savePromotionsToLocal(remindPromList);
        return true;
    }

    /**
     * A null or empty list writes an empty string, which loadPromotionsFromLocal reads as no
     * promotions. Otherwise it writes {"remindProms":[...]}, skipping promotions whose JSON is
     * null. An exception while building the root object leaves the file as it was.
     */
    public void savePromotionsToLocal(ArrayList promotions) {
        TZLog.i(TAG, "savePromotionsToLocal");
        initLocalFilePath();

        if (promotions == null || promotions.size() == 0) {
            ToolsForAll.save("", remindPromFilePath);
            return;
        }

        JSONArray promJSONArray = new JSONArray();

        for (Object obj : promotions) {
            TelbeZoPromotion promotionTemp = (TelbeZoPromotion) obj;
            JSONObject jSONObject = promotionTemp.toJSONObject();
            if (jSONObject != null) {
                promJSONArray.put(jSONObject);
            }
        }

        try {
            JSONObject remindRootObject = new JSONObject();
            remindRootObject.put("remindProms", promJSONArray);
            ToolsForAll.save(remindRootObject.toString(), remindPromFilePath);
        } catch (Exception e) {

        }
    }


    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList getPushedPromotions() {
        return pushedPromotions;
    }

    /**
     * Replaces the reference; the main-thread sync callback calls this with the filtered list.
     */
    public void setPushedPromotions(ArrayList promotions) {
        this.pushedPromotions = promotions;
    }

    /**
     * Does nothing unless an activity is given and the app is in the foreground. Log zipping and
     * the email build run on a new thread. The dialog is dismissed back on the main thread once
     * the email step returns.
     */
    public void sendPaymentFailedReportInBackground(final DTActivity activity,
                                                    final TelbeZoChargeModel charge,
                                                    final int rechargeErrorCode) {
        if(activity != null && !DTApplication.getInstance().isAppInBackground()){
            activity.showWaitingDialog(R.string.wait);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TelbeZoManager.sendPaymentFailedReport(
                            TelbeZoManager.this, activity, charge, rechargeErrorCode);
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.dismissWaitingDialog();
                            }
                        }
                    });
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    public static void sendPaymentFailedReport(TelbeZoManager telbeZoManager, Activity activity,
                               TelbeZoChargeModel charge, int rechargeErrorCode) {
        telbeZoManager.sendPaymentFailedEmail(activity, charge, rechargeErrorCode);
    }

    /**
     * Needs a charge with both customer and product. It zips the existing logs before composing
     * the email. The target number gets "+code " when a country code is found at its start, e.g.
     * code "44" and number "44123" give "+44 123"; otherwise just "+". The local amount is cast to
     * int, so 9.99 shows as 9.
     */
    public final void sendPaymentFailedEmail(Activity activity, TelbeZoChargeModel charge,
                                             int rechargeErrorCode) {
        if (charge == null
                || charge.getCustomer() == null || charge.getProduct() == null) {
            return;
        }

        //Add the process name to the log
        ToolsForAll.addProgressNameToLog();

        //Compress the log files
        String logsDirPath = TZLog.getLogDirPath();
        TZLog.zipPreviousLogs(logsDirPath, false, false);

        String appName = activity.getString(R.string.app_name);
        String phoneNumber = charge.getCustomer().getTargetPhoneNumber();
        String countryIsoCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
        String prefix = "";
        if (!"".equals(countryIsoCode)) {
            phoneNumber = phoneNumber.substring(countryIsoCode.length());
            prefix = "+" + countryIsoCode + " ";
            phoneNumber = prefix + phoneNumber;
        } else {
            phoneNumber = "+" + phoneNumber;
        }
        Date dt = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sf.format(dt);

        String userId = DtAppInfo.getInstance().getUserId();
        String from = userId + " " + timeStr;

        String subject = activity.getString(R.string.inte_topup_payment_failed_report_subject,
                phoneNumber, appName);

        String productId = charge.getProduct().productId;
        String rechargeLocalAmount = charge.getProduct().localCurrency + " " +
                (int) charge.getProduct().localAmount;
        String rechargeAmoount = "$" + charge.getProduct().amount;
        String rechargeAmountString = rechargeAmoount + " (" + rechargeLocalAmount + ")";
        String platformID = charge.getProduct().platformId;
        String content = "Feedback or issue:" + "\n" +
                "Product Id: " + productId + "\n" +
                "Recharge Amount: " + rechargeAmountString + "\n" +
                "Exchange: " + platformID + "\n" +
                "Recharge Error: " + rechargeErrorCode + "\n";

        ToolsForEmail.SendEmailForMore(activity, from, content, true, subject, "", 0L);
    }

    public static void setPendingProductListCmd(TelbeZoManager telbeZoManager, DTTelbeZoGetProductListCmd cmd) {
        telbeZoManager.pendingProductListCmd = cmd;
    }

    /**
     * Only a successful reply changes preferences: command tag 0 records the report as OK, and any
     * other tag records it as failed.
     */
    public void handleReportRechargeFailedResponse(DTRestCallBase response) {
        if(response == null){
            return;
        }

        TZLog.i(TAG, "onReportRechargeFailCardInfo " + response.toString());
        int errCode = response.getErrCode();
        if (errCode == 0) {//success
            int commondTage = response.getCommandTag();
            if (commondTage == 0) {
                SharedPreferencesUtil.setReportRechargeFailedCardinfoOK();
            } else {
                SharedPreferencesUtil.setReportRechargeFailedCardinfoFailed();
            }
        }
    }

    public final void setCurrentActivity(DTActivity activity) {
        this.activity = activity;
    }

    /**
     * Computed once and then reused. If the files path is empty the field stays null and is tried
     * again on the next call.
     */
    public final void initLocalFilePath() {
        if (remindPromFilePath == null) {
            String appInnerDir = ToolsForAll.getFilesPath();
            if (!TextUtils.isEmpty(appInnerDir)) {
                remindPromFilePath = appInnerDir + "/" + "remind_prom.txt";
            }
        }
    }

    /**
     * Returns null when there is no path or file, the content is empty, parsing fails, or no entry
     * converts. Entries that fromJSONObject returns null for are dropped and the rest are kept.
     */
    public ArrayList loadPromotionsFromLocal() {
        initLocalFilePath();
        if (remindPromFilePath == null || remindPromFilePath.isEmpty()) {
            return null;
        }
        File f = new File(remindPromFilePath);
        if (!f.exists()) {
            return null;
        }
        String remindPromsStr = ToolsForAll.fileToString(f);
        if (remindPromsStr == null || remindPromsStr.isEmpty()) {
            return null;
        }

        ArrayList<TelbeZoPromotion> remindPromList = new ArrayList();

        try {
            JSONObject remindRootObject = new JSONObject(remindPromsStr);
            JSONArray remindProms = remindRootObject.getJSONArray("remindProms");
            for (int i = 0; i < remindProms.length(); i++) {
                JSONObject promotionJSONObject = remindProms.getJSONObject(i);
                TelbeZoPromotion promotion = TelbeZoPromotion.fromJSONObject(
                        promotionJSONObject);
                if (promotion != null) {
                    remindPromList.add(promotion);
                }
            }

            if (remindPromList.size() > 0) {
                return remindPromList;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Uses the application context, so the toast does not depend on a registered activity.
     */
    public void showNetworkPoorToast() {
        Toast.makeText(DTApplication.getInstance(),
        DTApplication.getInstance().
                getString(R.string.operation_not_allowed_network_poor)
        , Toast.LENGTH_LONG).show();
    }

    /**
     * Falls back to the application's current activity when none is registered, so a dialog opened
     * elsewhere can still be closed.
     */
    public final void dismissWaitingDialog(){
        if(activity != null){
            activity.dismissWaitingDialog();
        }else{
            DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
            if(currentActivity != null){
                currentActivity.dismissWaitingDialog();
            }
        }
    }

}
