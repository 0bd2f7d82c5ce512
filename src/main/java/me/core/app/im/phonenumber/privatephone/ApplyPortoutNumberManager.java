/*
 * Tracks and drives a private number's port-out flow. getCurrentStep reads an item's purchase,
 * refund and subscriber fields to place it in the guide, info-input or port-in step, and
 * goToCurrentStepPage opens the activity for that step. getStepThreeStatus and
 * isPortOutAlertVisible refine the port-in step, using the item plus a provider-error string
 * stored per phone number in SharedPreferencesUtil. submitPortoutNumberInfo and
 * payPortoutWithCredits send commands through TpClient, and handleApplyPortoutResponse republishes
 * the reply on EventBus. refreshPurchaseInfo copies current purchase fields onto an item, which
 * changes what the step checks return.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;

import java.util.List;

import me.core.app.im.activity.ApplyPortoutNumberGuideActivity;
import me.core.app.im.activity.ApplyPortoutNumberInfoInputActivity;
import me.core.app.im.activity.ApplyPortoutNumberPortInActivity;
import me.core.app.im.datatype.DTApplyPortoutNumberCmd;
import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTPayPortoutCreditsCmd;
import me.core.app.im.entity.PortOutConfig;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class ApplyPortoutNumberManager {
    public static int STATUS_IN_PROGRESS;
    public static int STATUS_PORTOUT_FAILED;
    public static int STATUS_PROVIDER_ERROR;
    public static int STATUS_REFUND_PROCESSING;
    public static int STEP_GUIDE;
    public static int STEP_INFO_INPUT;
    public static int STEP_NOT_IN;
    public static int STEP_PORT_IN;

    static {
        // Steps run 1 to 3 and statuses 1 to 4. The value -1 is the shared "not in" result of both
        // getCurrentStep and getStepThreeStatus.
        STEP_NOT_IN = -1;
        STEP_GUIDE = 1;
        STEP_INFO_INPUT = 2;
        STEP_PORT_IN = 3;
        STATUS_IN_PROGRESS = 1;
        STATUS_PORTOUT_FAILED = 2;
        STATUS_REFUND_PROCESSING = 3;
        STATUS_PROVIDER_ERROR = 4;
    }

    public ApplyPortoutNumberManager() {
    }

    /**
     * Builds the portoutInfo JSON, e.g. Ann and 10001 give
     * {"accountName":"Ann","zipCode":"10001"}. A null argument leaves its key out, because
     * JSONObject.put with null removes the mapping. Exceptions are swallowed, so a string is
     * always returned.
     */
    public final String buildPortoutInfoJson(String accountName, String zipCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("accountName", accountName);
            json.put("zipCode", zipCode);
        } catch (Exception unused) {
        }
        return json.toString();
    }

    /**
     * Fills the private_phone_number_info_error_content resource with, in order, the provider's
     * name and zip, the app name, then the caller's subscriberName and zipCode. providerInfo takes
     * the two-slot shape from getProviderSubscribeInfo. A null array, any other length, or a null
     * or empty slot gives an empty string.
     */
    public static String buildProviderInfoErrorContent(Activity activity, String[] providerInfo, String subscriberName, String zipCode) {
        String appName = activity.getString(R.string.app_name);
        return (providerInfo == null || providerInfo.length != 2 || StringUtils.isEmpty(providerInfo[0]) || StringUtils.isEmpty(providerInfo[1])) ? "" : String.format(activity.getString(R.string.private_phone_number_info_error_content), providerInfo[0], providerInfo[1], appName, subscriberName, zipCode);
    }

    /**
     * On a reply with error code 0, copies name, zip, account number, pin and expire time onto the
     * item and returns true. Otherwise the item is untouched and the method returns false. The
     * response must be non-null whenever the item is.
     */
    public static boolean copyPortoutResponse(PrivatePhoneItemOfMine privatePhoneItemOfMine, DTApplyPortoutNumberResponse dTApplyPortoutNumberResponse) {
        if (privatePhoneItemOfMine != null && dTApplyPortoutNumberResponse.getErrCode() == 0) {
            privatePhoneItemOfMine.subscriberName = dTApplyPortoutNumberResponse.subscriberName;
            privatePhoneItemOfMine.zipCode = dTApplyPortoutNumberResponse.zipCode;
            privatePhoneItemOfMine.accountNumber = dTApplyPortoutNumberResponse.accountNumber;
            privatePhoneItemOfMine.pin = dTApplyPortoutNumberResponse.pin;
            privatePhoneItemOfMine.portoutExpireTime = dTApplyPortoutNumberResponse.portoutExpireTime;
            return true;
        }
        return false;
    }

    /**
     * A null item is "not in", so getStepThreeStatus stops before reading its fields and
     * goToCurrentStepPage opens nothing.
     */
    public static int getCurrentStep(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        if (privatePhoneItemOfMine == null) {
            TZLog.i("ApplyPortoutNumberManager", "Port Out step not in");
            return STEP_NOT_IN;
        }
        // Missing means subscriberName or zipCode is null or empty. A purchased item goes to
        // port-in while a refund is processing, otherwise to info input if info is missing. An
        // unpurchased item goes to the guide if info is missing. Example: isPurchased 1,
        // isRefundProcessing 0 and an empty zipCode give STEP_INFO_INPUT.
        boolean z = StringUtils.isEmpty(privatePhoneItemOfMine.subscriberName) || StringUtils.isEmpty(privatePhoneItemOfMine.zipCode);
        TZLog.i("ApplyPortoutNumberManager", "Port Out current step - subscriberName: " + privatePhoneItemOfMine.subscriberName + " zipCode: " + privatePhoneItemOfMine.zipCode + " isPurchased: " + privatePhoneItemOfMine.isPurchased + " isRefundProcessing: " + privatePhoneItemOfMine.isRefundProcessing);
        if (privatePhoneItemOfMine.isPurchased == 1) {
            return privatePhoneItemOfMine.isRefundProcessing == 1 ? STEP_PORT_IN : z ? STEP_INFO_INPUT : STEP_PORT_IN;
        } else if (z) {
            return STEP_GUIDE;
        } else {
            return STEP_PORT_IN;
        }
    }

    /**
     * Splits the stored string on commas; a part containing AccountName: or ZipCode: fills slot 0
     * or 1 with that label removed. For example, AccountName:Ann,ZipCode:10001 gives [Ann, 10001].
     * An absent label leaves its slot null, and a repeated label keeps the last one. Nothing
     * stored returns null.
     */
    public static String[] getProviderSubscribeInfo(String phoneNumber) {
        String providerInfoError = SharedPreferencesUtil.readPortoutNumberProviderInfoError(phoneNumber);
        if (StringUtils.isEmpty(providerInfoError)) {
            return null;
        }
        String[] nameAndZipCode = new String[2];
        String[] parts = providerInfoError.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].contains("AccountName:")) {
                nameAndZipCode[0] = parts[i].replace("AccountName:", "");
            } else if (parts[i].contains("ZipCode:")) {
                nameAndZipCode[1] = parts[i].replace("ZipCode:", "");
            }
        }
        TZLog.d("ApplyPortoutNumberManager", "Port Out provider subscribe name: " + nameAndZipCode[0] + " zip code: " + nameAndZipCode[1]);
        return nameAndZipCode;
    }

    /**
     * Checks run in priority order: refund processing on a purchased item, then any missing name,
     * zip, account number or pin (PORTOUT_FAILED), then a stored provider error, and otherwise
     * IN_PROGRESS. Example: an unpurchased item with name and zip but no pin reaches port-in, yet
     * returns PORTOUT_FAILED.
     */
    public static int getStepThreeStatus(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        if (getCurrentStep(privatePhoneItemOfMine) != STEP_PORT_IN) {
            TZLog.i("ApplyPortoutNumberManager", "Port Out step three status not in");
            return STEP_NOT_IN;
        }
        int i2 = privatePhoneItemOfMine.isPurchased;
        if (i2 == 1 && privatePhoneItemOfMine.isRefundProcessing == 1) {
            return STATUS_REFUND_PROCESSING;
        }
        boolean isPortOutInfoComplete = isPortOutInfoComplete(privatePhoneItemOfMine);
        TZLog.i("ApplyPortoutNumberManager", "Port Out isPortoutSuccess: " + isPortOutInfoComplete);
        if (!isPortOutInfoComplete) {
            return STATUS_PORTOUT_FAILED;
        }
        String providerInfo = SharedPreferencesUtil.readPortoutNumberProviderInfoError(privatePhoneItemOfMine.phoneNumber);
        TZLog.i("ApplyPortoutNumberManager", "Port Out providerInfo: " + providerInfo);
        if (StringUtils.isEmpty(providerInfo)) {
            return STATUS_IN_PROGRESS;
        } else {
            return STATUS_PROVIDER_ERROR;
        }
    }

    public static void goToCurrentStepPage(Activity activity, PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        int currentStep = getCurrentStep(privatePhoneItemOfMine);
        TZLog.i("ApplyPortoutNumberManager", "Port Out go to page, current step: " + currentStep);
        if (currentStep == STEP_GUIDE) {
            ApplyPortoutNumberGuideActivity.startActivity(activity, privatePhoneItemOfMine);
            return;
        }
        if (currentStep == STEP_INFO_INPUT) {
            ApplyPortoutNumberInfoInputActivity.startActivity(activity, privatePhoneItemOfMine);
            return;
        }
        if (currentStep == STEP_PORT_IN) {
            ApplyPortoutNumberPortInActivity.startActivity(activity, privatePhoneItemOfMine);
        }
    }

    /**
     * The credit path needs config pay type 2 and a balance from AccountManager2.getScale that
     * covers the price. The price is the amount string parsed as a float and passed to
     * DtUtil.currencyCeilToCredits; a null or non-numeric amount throws from Float.parseFloat.
     * Example: balance 500 and price 500 give 0, which passes, while 501 fails.
     */
    public static boolean isCreditsFallbackAvailable(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        if (!isPortOutSupportCreditsPay()) {
            return false;
        }
        if (privatePhoneItemOfMine != null) {
            int currencyCeilToCredits = DtUtil.currencyCeilToCredits(Float.parseFloat(privatePhoneItemOfMine.amount));
            float scale = AccountManager2.getInstance().getScale();
            TZLog.i("ApplyPortoutNumberManager", "Port Out fallback balanceInCredit:" + scale + " phoneNumberPriceInCredit:" + currencyCeilToCredits);
            if (scale - currencyCeilToCredits >= 0.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * All four fields must be non-empty, and the item itself must be non-null.
     */
    public static boolean isPortOutInfoComplete(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        if (StringUtils.isEmpty(privatePhoneItemOfMine.subscriberName) || StringUtils.isEmpty(privatePhoneItemOfMine.zipCode) || StringUtils.isEmpty(privatePhoneItemOfMine.accountNumber)) {
            return false;
        }
        return !StringUtils.isEmpty(privatePhoneItemOfMine.pin);
    }

    /**
     * Follows AppConfig's common config to PortOutConfig, its payment bean and its pay-type list.
     * A null at any link, an empty list or a list without 2 gives false.
     */
    public static boolean isPortOutSupportCreditsPay() {
        boolean z;
        PortOutConfig portOutConfig = AppConfig.getInstance().getAppCommonConfig().PortOutConfig;
        if (portOutConfig != null) {
            PortOutConfig.PaymentBean payment = portOutConfig.getPayment();
            if (payment != null) {
                List<Integer> payType = payment.getPayType();
                if (StrUtils.size(payType) > 0 && payType.contains(2)) {
                    z = true;
                    TZLog.i("ApplyPortoutNumberManager", "Port Out fallback isPortOutSupportCreditsPay isSupportCreditsPay:" + z);
                    return z;
                }
            }
        }
        z = false;
        TZLog.i("ApplyPortoutNumberManager", "Port Out fallback isPortOutSupportCreditsPay isSupportCreditsPay:" + z);
        return z;
    }

    /**
     * Returns false for every item without reading it.
     */
    public static boolean isPortOutUnsupported(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        return false;
    }

    /**
     * The alert shows in the info-input step, or in the port-in step with PORTOUT_FAILED or
     * PROVIDER_ERROR. The item must be non-null, since every path logs its phoneNumber.
     */
    public static boolean isPortOutAlertVisible(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        int currentStep = getCurrentStep(privatePhoneItemOfMine);
        if (currentStep == STEP_INFO_INPUT) {
            TZLog.i("ApplyPortoutNumberManager", "Port Out alert visible true, phone number: " + privatePhoneItemOfMine.phoneNumber);
            return true;
        }
        if (currentStep == STEP_PORT_IN) {
            int stepThreeStatus = getStepThreeStatus(privatePhoneItemOfMine);
            if (stepThreeStatus == STATUS_PORTOUT_FAILED || stepThreeStatus == STATUS_PROVIDER_ERROR) {
                TZLog.i("ApplyPortoutNumberManager", "Port Out alert visible true, phone number: " + privatePhoneItemOfMine.phoneNumber);
                return true;
            }
        }
        TZLog.i("ApplyPortoutNumberManager", "Port Out alert visible false, phone number: " + privatePhoneItemOfMine.phoneNumber);
        return false;
    }

    /**
     * Sends two requests, a multi-device sync and a number-list command through TpClient, and
     * changes no item here.
     */
    public static void refreshPrivateNumbers() {
        MultipleDeviceSyncManager.getInstance().syncPrivatePhoneListUpdate();
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    /**
     * Copies purchase info, amount, currency, product id, refund flag and purchased flag from the
     * stored item with the same phone number. Later step, status and credit checks then see
     * current values, while subscriber fields stay as they were. Returns false with nothing
     * changed for a null item, an empty number or no match.
     */
    public static boolean refreshPurchaseInfo(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        PrivatePhoneItemOfMine itemByPhoneNumber;
        if (privatePhoneItemOfMine == null || StringUtils.isEmpty(privatePhoneItemOfMine.phoneNumber) || (itemByPhoneNumber = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(privatePhoneItemOfMine.phoneNumber)) == null) {
            return false;
        }
        TZLog.d("ApplyPortoutNumberManager", "Port Out update port out purchase info, current: " + privatePhoneItemOfMine.portoutPurchaseInfo + " updated: " + itemByPhoneNumber.portoutPurchaseInfo);
        privatePhoneItemOfMine.portoutPurchaseInfo = itemByPhoneNumber.portoutPurchaseInfo;
        privatePhoneItemOfMine.amount = itemByPhoneNumber.amount;
        privatePhoneItemOfMine.currency = itemByPhoneNumber.currency;
        privatePhoneItemOfMine.postOutProductID = itemByPhoneNumber.postOutProductID;
        privatePhoneItemOfMine.isRefundProcessing = itemByPhoneNumber.isRefundProcessing;
        privatePhoneItemOfMine.isPurchased = itemByPhoneNumber.isPurchased;
        return true;
    }

    /**
     * The JVM creates INSTANCE once, when this holder is first initialized, which getInstance
     * triggers.
     */
    public abstract static class InstanceHolder {
        public static final ApplyPortoutNumberManager INSTANCE = new ApplyPortoutNumberManager();
    }

    public static ApplyPortoutNumberManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for a null item or an empty zipCode, but accepts an empty accountName.
     * clientversion is the invite URL with each hyphen turned into a dot, or empty when that URL
     * is null.
     */
    public DTApplyPortoutNumberCmd buildApplyPortoutCmd(PrivatePhoneItemOfMine privatePhoneItemOfMine, String accountName, String zipCode) {
        if (privatePhoneItemOfMine == null || StringUtils.isEmpty(zipCode)) {
            return null;
        }
        DTApplyPortoutNumberCmd dTApplyPortoutNumberCmd = new DTApplyPortoutNumberCmd();
        dTApplyPortoutNumberCmd.deviceId = TpClient.getInstance().getDeviceId();
        dTApplyPortoutNumberCmd.countryCode = privatePhoneItemOfMine.countryCode;
        dTApplyPortoutNumberCmd.areaCode = "" + privatePhoneItemOfMine.areaCode;
        dTApplyPortoutNumberCmd.phoneNumber = privatePhoneItemOfMine.phoneNumber;
        dTApplyPortoutNumberCmd.providerId = "" + privatePhoneItemOfMine.providerId;
        dTApplyPortoutNumberCmd.packageServiceId = privatePhoneItemOfMine.packageServiceId;
        String inviteUrl = AccountManager2.getInstance().getInviteUrl();
        dTApplyPortoutNumberCmd.clientversion = inviteUrl != null ? inviteUrl.replaceAll("-", ".") : "";
        dTApplyPortoutNumberCmd.portoutInfo = buildPortoutInfoJson(accountName, zipCode);
        dTApplyPortoutNumberCmd.isPurchased = privatePhoneItemOfMine.isPurchased;
        return dTApplyPortoutNumberCmd;
    }

    /**
     * A null reply is dropped; otherwise any EventBus subscriber to DTApplyPortoutNumberResponse
     * receives it.
     */
    public void handleApplyPortoutResponse(DTApplyPortoutNumberResponse dTApplyPortoutNumberResponse) {
        if (dTApplyPortoutNumberResponse == null) {
            return;
        }
        TZLog.i("ApplyPortoutNumberManager", "onSubmitPortoutNumberInfo, errorCode:" + dTApplyPortoutNumberResponse.getErrCode());
        EventBus.getDefault().post(dTApplyPortoutNumberResponse);
    }

    /**
     * Checks neither config nor balance before sending; isCreditsFallbackAvailable is the separate
     * check. A null item sends nothing.
     */
    public void payPortoutWithCredits(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        if (privatePhoneItemOfMine != null) {
            DTPayPortoutCreditsCmd dTPayPortoutCreditsCmd = new DTPayPortoutCreditsCmd();
            dTPayPortoutCreditsCmd.countryCode = privatePhoneItemOfMine.countryCode;
            dTPayPortoutCreditsCmd.areaCode = privatePhoneItemOfMine.areaCode;
            dTPayPortoutCreditsCmd.phoneNumber = privatePhoneItemOfMine.phoneNumber;
            dTPayPortoutCreditsCmd.providerId = "" + privatePhoneItemOfMine.providerId;
            dTPayPortoutCreditsCmd.packageServiceId = privatePhoneItemOfMine.packageServiceId;
            dTPayPortoutCreditsCmd.deviceId = TpClient.getInstance().getDeviceId();
            String inviteUrl = AccountManager2.getInstance().getInviteUrl();
            dTPayPortoutCreditsCmd.clientversion = inviteUrl != null ? inviteUrl.replaceAll("-", ".") : "";
            TZLog.i("ApplyPortoutNumberManager", "payPortoutCredits, cmd info:" + dTPayPortoutCreditsCmd.toString());
            TpClient.getInstance().payPortoutCredits(dTPayPortoutCreditsCmd);
        }
    }

    /**
     * Sends nothing when buildApplyPortoutCmd returns null, and reports nothing back to the
     * caller.
     */
    public void submitPortoutNumberInfo(PrivatePhoneItemOfMine privatePhoneItemOfMine, String accountName, String zipCode) {
        DTApplyPortoutNumberCmd cmd = buildApplyPortoutCmd(privatePhoneItemOfMine, accountName, zipCode);
        if (cmd == null) {
            return;
        }
        TZLog.i("ApplyPortoutNumberManager", "submitPortoutNumberInfo");
        TpClient.getInstance().applyPortoutNumber(cmd);
    }
}
