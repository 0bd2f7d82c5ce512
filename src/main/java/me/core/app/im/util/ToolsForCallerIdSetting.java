/*
 * Keeps a process-wide map from a dialed phone number to the caller ID chosen for it, and builds
 * the list of numbers the user can present as caller ID. That list, from getCallerIdList, feeds
 * both the validity check and the check on whether a fee is shown for a country code.
 * selectWhichTypeToCall hands a dispatch to one of three call kinds to
 * CallPurchaseHelper.ensureCallPrivilege as a Runnable. Set, get and remove all work on the same
 * static map, so an entry stays until it is removed or overwritten.
 */
package me.core.app.im.util;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

public class ToolsForCallerIdSetting {
    /**
     * Static and shared by every caller; a second set for the same number replaces the first, and
     * lookups of unknown numbers return null.
     */
    static private HashMap<String, String> callerIdMap = new HashMap<String, String>();
    private static final String tag = "ToolsForCallerIdSetting";
    public static void setCallerIdToMap(String phoneNumber, String callerId)
    {
        callerIdMap.put(phoneNumber, callerId);
    }

    public static String getCallerIdFromMap(String phoneNumber)
    {
        return callerIdMap.get(phoneNumber);
    }

    public static void removeCallerIdFromMap(String phoneNumber)
    {
        callerIdMap.remove(phoneNumber);
    }

    /**
     * Reads and then removes, so a stored caller ID is consumed once; a second call for the same
     * number returns null.
     */
    public static String getCallerIdAndDeleteFromMap(String phoneNumber)
    {
        String callerId = getCallerIdFromMap(phoneNumber);
        removeCallerIdFromMap(phoneNumber);
        return callerId;
    }

    /**
     * The list holds, in order, owned private numbers that are neither expired (isExpire == 0) nor
     * suspended, then the pending number, then the adword number; empty values are skipped, but
     * duplicates are not removed.
     */
    public static String[] getCallerIdList() {
        List<String> privateNumberList = new ArrayList<>();
        List<PrivatePhoneItemOfMine> privatePhoneList = PrivatePhoneDataManager.getInstance().getOwnedItems();
        for(PrivatePhoneItemOfMine privatePhoneItem : privatePhoneList) {
            if(privatePhoneItem.isExpire == 0 && !privatePhoneItem.isSuspendFlag())
                privateNumberList.add(privatePhoneItem.getPhoneNumber());
        }
        String pendingNumber = AccountManager2.getInstance().getPendingPhoneNumber();
        if(pendingNumber!= null && !pendingNumber.isEmpty())
        {
            privateNumberList.add(pendingNumber);
        }

        String adwordNumber = AccountManager2.getInstance().getAdwordPhoneNumber();
        if(adwordNumber!= null && !adwordNumber.isEmpty())
        {
            privateNumberList.add(adwordNumber);
        }

        String[] list = new String[privateNumberList.size()];
        privateNumberList.toArray(list);
        return list;
    }

    /**
     * 是否是有效的CallerId，Caller ID列表里面有多个要检测，只有1个则直接返回true
     * @param callerId 主叫号码
     * @return 是否是有效的CallerId
     */
    public static boolean isCallerIdValid(String callerId)
    {
        String[] callerIdList = getCallerIdList();
        // With exactly one entry any callerId passes, even one not in the list, and an empty list
        // returns false; otherwise callerId must not be null, since equals is called on it.
        if(callerIdList.length == 1)
        {
            return true;
        }

        for(String number : callerIdList)
        {
            if(callerId.equals(number))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 预拨打电话，选择免费电话或网络电话
     * @param activity 当前Activity
     * @param phoneNumber 电话号码
     * @param model 联系人model
     * @param callbackNumber 回拨电话号码
     * @param type 电话type
     */
    public static void selectWhichTypeToCall(final Activity activity, final String phoneNumber, final ContactListItemModel model,
                                             final String callbackNumber, final int type) {
        selectWhichTypeToCall(activity, phoneNumber, model, callbackNumber, type, null);
    }

    /**
     * 预拨打电话，选择免费电话或网络电话
     * @param activity 当前Activity
     * @param phoneNumber 电话号码
     * @param model 联系人model
     * @param callbackNumber 回拨电话号码
     * @param type 电话type
     * @param listener 未使用
     */
    public static void selectWhichTypeToCall(final Activity activity, final String phoneNumber, final ContactListItemModel model,
                                             final String callbackNumber, final int type, @Nullable final CallStarter.CallCompletionCallback listener) {

        final Activity finalActivity = activity;
        final String finalPhoneNumber = phoneNumber;
        final ContactListItemModel finalModel = model;
        final String finalCallbackNumber = callbackNumber;
        final int finalType = type;

        // The dispatch runs inside a Runnable given to ensureCallPrivilege, so whether and when
        // the call starts depends on that helper; the listener is never passed on.
        CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
            @Override
            public void run() {
                // Type 0 starts the cheap-call flow, 1 calls the number directly and 2 starts a
                // callback call to callbackNumber; any other type does nothing.
                if(finalType == 0) {
                    CallStarter.startCheapCallProcess(finalActivity, finalPhoneNumber, finalModel, null);
                } else if(finalType == 1) {
                    CallActionHelper.startCallWithNumber(finalActivity, finalPhoneNumber);
                } else if(finalType == 2)  // 回拨
                {
                    // This path uses the application's current activity rather than the activity
                    // passed in.
                    CallActionHelper.startCallbackCall(DTApplication.getInstance().getCurrentActivity(), finalPhoneNumber, finalCallbackNumber);
                }
            }
        });
    }

    public static boolean checkIfToShowPstnFee(String countryCode)
    {
        // Returns false only when the code is exactly "86" and the caller ID list holds both a
        // number with code 86 and a number with some other code; a null code always shows the fee.
        if(countryCode == null || !countryCode.equals("86") || !isValidCallerIdContains86AndOther())
            return true;
        else
            return false;
    }

    public static boolean isValidCallerIdContains86AndOther()
    {
        boolean ifContains86 = false;
        boolean ifContainsOther = false;
        String[] callerIds = ToolsForCallerIdSetting.getCallerIdList();

        for(String id : callerIds)
        {
            // Numbers whose country code comes back null or empty count toward neither flag.
            String code = DtUtil.getCountryCodeByPhoneNumber(id);
            if (code != null && code.equals("86"))
                ifContains86 = true;
            else if(code != null && !code.isEmpty())
                ifContainsOther = true;
        }

        return ifContains86 && ifContainsOther;
    }
}
