/*
 * Turns phone numbers that the user typed or picked from contacts into an SMS chat.
 * createPSTNSmsConversation normalizes the typed number (including Mexican prefixes) through
 * parseLastInputText, merges it with the selected contacts and hands them to
 * parseSelectedContacts. That method converts each entry to a bare digit string, records tip
 * counters in SharedPreferenceUtilSMSTips, and may ask the user about invalid entries.
 * checkTargetPhoneNumbersAndStartSmsChat then picks the sending private number, an intro screen,
 * or a chooser activity when several numbers exist.
 * querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat resolves gateway support, querying SmsManager
 * when needed, before posting a GetSMSGatewayForChatEvent on EventBus; parseSelectedPhonenumber
 * repeats the per-entry normalization without UI or preference writes.
 */
package me.core.app.im.util;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.stats.GaTracker;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.IntroducingPrivatePhoneGetActivity;
import me.core.app.im.activity.SmsSelectPrivatePhoneNumberActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.GetSMSGatewayForChatEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;

public class ComposeSmsUtil {
    private static final String TAG = "ComposeSmsUtil";

    /**
     * Used by the continue callback in parseSelectedContacts; it forwards its arguments unchanged.
     */
    public static void startSmsChat(DTActivity activity, ArrayList<String> targetPhoneNumberList, boolean bContainsNumberUserNotInputCountryCode, boolean bMessageForward) {
        checkTargetPhoneNumbersAndStartSmsChat(activity, targetPhoneNumberList, bContainsNumberUserNotInputCountryCode, bMessageForward);
    }

    /**
     * Chooses how to send based on how many usable private numbers the user owns. Zero leads to an
     * intro screen or a gateway query with a fixed number string. One leads to a direct gateway
     * query unless that number's state stops it. More than one opens
     * SmsSelectPrivatePhoneNumberActivity so the user can pick.
     */
    private static void checkTargetPhoneNumbersAndStartSmsChat(DTActivity activity, ArrayList<String> targetPhoneNumberList, boolean bContainsNumberUserNotInputCountryCode, boolean bMessageForward) {
        TZLog.i(TAG, "checkTargetPhoneNumbersAndStartSmsChat targetPhoneNumberList " + Arrays.toString(targetPhoneNumberList.toArray()));
        ArrayList<String> processedTargetPhoneNumberList = SmsUtil.processPhoneNumbers(targetPhoneNumberList);
        ArrayList<String> privatePhoneNumbers = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers();
        // With no private number, an intro page is shown when a target passes containsUsNumber or
        // the SMS country code is 1. The second intro variant needs both country code 44 and a
        // target passing containsUkNumber. Only when neither applies does the chat proceed, with
        // the fixed string below passed where a private number would go.
        if (privatePhoneNumbers.size() == 0) {
            boolean hasUsNumber = SmsUtil.containsUsNumber(processedTargetPhoneNumberList);
            int countryCode = DtUtil.getCountryCodeForSMS();
            TZLog.d(TAG, "has userTargetPhoneNumber " + hasUsNumber + " countryCode " + countryCode);
            if (hasUsNumber || countryCode == 1) {
                GaTracker.getInstance().trackLoadView("IntroducingPrivatePhoneGetActivity", "5");
                IntroducingPrivatePhoneGetActivity.startActivity(activity, 3);
            } else if (countryCode == 44 && SmsUtil.containsUkNumber(processedTargetPhoneNumberList)) {
                GaTracker.getInstance().trackLoadView("IntroducingPrivatePhoneGetActivity", "5");
                IntroducingPrivatePhoneGetActivity.startActivity(activity, 4);
            } else {
                querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(activity, "140800000000", processedTargetPhoneNumberList, bContainsNumberUserNotInputCountryCode);
            }
            return;
        }
        String privatePhoneNumber;
        if (privatePhoneNumbers.size() == 1) {
            privatePhoneNumber = privatePhoneNumbers.get(0);
            // Any state above zero stops here with the private-number dialog instead of querying
            // gateways.
            if (PrivatePhoneNumberManager.getInstance().getPhoneNumberState(privatePhoneNumber) > 0) {
                SmsUtil.showPrivateNumberDialog(activity, privatePhoneNumber);
                return;
            }
            querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(activity, privatePhoneNumber, processedTargetPhoneNumberList, bContainsNumberUserNotInputCountryCode);
        } else {
            // The chooser gets the original share action, type and stream extras through
            // setIntentData, plus the processed targets and the forward flag; its result returns
            // to the activity under request code 7000, not to this class.
            Intent intent = setIntentData(activity);
            intent.putExtra("targetPNList", processedTargetPhoneNumberList);
            intent.putExtra("messageForward", bMessageForward);
            activity.startActivityForResult(intent, 7000);
        }
    }

    /**
     * Either argument may be empty but not both; with neither a contact nor typed text the
     * activity just finishes. The typed number is parsed first and placed ahead of the contacts,
     * so it is the first entry parseSelectedContacts checks.
     */
    public static void createPSTNSmsConversation(DTActivity activity, ArrayList<ContactListItemModel> contactListItemModels, String inputPhoneNumber, boolean bMessageForward) {
        if ((contactListItemModels == null || contactListItemModels.size() == 0)
                && (inputPhoneNumber == null || inputPhoneNumber.length() == 0)) {
            activity.finish();
            return;
        }
        ArrayList<ContactListItemModel> contactListItemModelList = new ArrayList<>();
        // Rewrites numbers with an extra 1 or 01 after the 52 country code; for example
        // "+5215512345678" becomes "+525512345678" and "52015512345678" becomes "525512345678".
        // The "+5201" case is reached only for input that starts with a plus but not with "+521".
        if (PhoneNumberParser.isMexicoNumber(inputPhoneNumber) != null) {
            if (inputPhoneNumber.startsWith("521")) {
                inputPhoneNumber = "52" + inputPhoneNumber.substring("521".length());
            } else if (inputPhoneNumber.startsWith("+521")) {
                inputPhoneNumber = "+52" + inputPhoneNumber.substring("+521".length());
            } else if (inputPhoneNumber.startsWith("5201")) {
                inputPhoneNumber = "52" + inputPhoneNumber.substring("5201".length());
            } else if (inputPhoneNumber.startsWith("+5201")) {
                inputPhoneNumber = "+52" + inputPhoneNumber.substring("+5201".length());
            }
        }
        ContactListItemModel inputContactListItemModel = parseLastInputText(inputPhoneNumber);
        if (inputContactListItemModel != null) {
            contactListItemModelList.add(inputContactListItemModel);
        }
        if (contactListItemModels != null && contactListItemModels.size() > 0) {
            contactListItemModelList.addAll(contactListItemModels);
        }
        // The incorrect-number dialog appears here only if the typed text did not parse and no
        // contacts were given; otherwise each entry is validated in parseSelectedContacts.
        if (contactListItemModelList.size() > 0) {
            parseSelectedContacts(activity, contactListItemModelList, inputPhoneNumber, bMessageForward);
        } else {
            DialogUtil.showIncorrectPhoneNumberDialog(activity, inputPhoneNumber);
        }
        // Runs after either outcome, including after parseSelectedContacts may already have shown
        // a dialog or started the chat.
        ToolsForAll.hideSoftInputMethod(activity);
    }

    /**
     * Returns a contact model for one typed string, or null when the cleaned text fails the length
     * check or holds anything other than digits or a leading plus. There are three outcomes: a
     * plus number is taken as is; a number of 4 to 6 characters is kept as a short code; any other
     * length is completed by PhoneNumberParser.parserPhoneNumber and flagged with user id -2
     * unless completion left it unchanged.
     */
    public static ContactListItemModel parseLastInputText(String lastInputContactContent) {
        // When processIntePrefix changes the text, the result is treated as international and gets
        // a leading plus, so the plus branch below takes it; text that is left unchanged gets no
        // plus.
        String processNumber = PhoneNumberUtils.processIntePrefix(lastInputContactContent);
        if (!processNumber.equals(lastInputContactContent)) {
            processNumber = "+" + processNumber;
        }
        processNumber = PhoneNumberParser.getProcessedString(PhoneNumberParser.parseMexicoPhoneNumber(processNumber));
        TZLog.i(TAG, "onClickForSystemDone process number = " + processNumber + " userCountryCode = " + DtUtil.getCountryCodeForSMS());
        if (DtUtil.isPhoneNumberLengthValid(processNumber) && (DtUtil.isPureDigital(processNumber) || DtUtil.isPhoneNumberStartWithPlus(processNumber))) {
            if (DtUtil.isPhoneNumberStartWithPlus(processNumber)) {
                TZLog.d(TAG, "inputPhoneNumber start with + = " + processNumber);
                ContactListItemModel contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactNum(processNumber);
                contactListItemModel.setContactName(processNumber);
                return contactListItemModel;
            } else if (processNumber.length() < 4 || processNumber.length() > 6) {
                boolean isInputPhoneNumberValid = false;
                String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(processNumber);
                // Equality means the input already was a complete number, so no
                // missing-country-code flag is set; a completed or unparsable number keeps the
                // flag.
                if (wholePhoneNumber != null && wholePhoneNumber.equals(processNumber)) {
                    isInputPhoneNumberValid = true;
                }

                if (wholePhoneNumber != null) {
                    TZLog.d(TAG, "onClickForSystemDone add wholePhoneNumber = " + wholePhoneNumber + " into select list");
                    ContactListItemModel contactListItemModel = new ContactListItemModel();
                    contactListItemModel.setContactNum(wholePhoneNumber);
                    contactListItemModel.setContactName(wholePhoneNumber);
                    if (!isInputPhoneNumberValid) {
                        contactListItemModel.setUserId(-2);//There is number without country code.
                    }
                    return contactListItemModel;
                } else {
                    ContactListItemModel contactListItemModel = new ContactListItemModel();
                    contactListItemModel.setContactNum(processNumber);
                    contactListItemModel.setContactName(processNumber);
                    if (!isInputPhoneNumberValid) {
                        contactListItemModel.setUserId(-2);//There is number without country code.
                    }
                    return contactListItemModel;
                }
            } else {
                TZLog.d(TAG, "Add short code = " + processNumber);
                ContactListItemModel contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactNum(processNumber);
                contactListItemModel.setContactName(processNumber);
                return contactListItemModel;
            }
        }

        return null;
    }

    /**
     * Converts each model to the digit string sent to the gateway and collects bad-length entries
     * separately. One bad entry in a one-item list aborts with a dialog; bad entries among several
     * trigger a continue dialog whose callback proceeds with the good ones. The preference updates
     * (first-use count, user-not-input-CC reset, last use time) are written before proceeding, or
     * deferred into that callback so they happen only if the user continues.
     */
    private static void parseSelectedContacts(DTActivity activity, ArrayList<ContactListItemModel> contactListItemModelList, String inputPhoneNumber, boolean bMessageForward) {
        final ArrayList<String> targetPhoneNumberList = new ArrayList<>();
        final ArrayList<String> incorrectPhoneNumberList = new ArrayList<>();
        boolean bInputCC;
        int firstUseCount = SharedPreferenceUtilSMSTips.getFirstUseCount();
        boolean firstUseCounted = false;
        short userCountry = DTSystemContext.getCountryCode();
        bInputCC = false;
        for (ContactListItemModel contactListItemModel : contactListItemModelList) {
            AssertUtil.assertNotNull("phone number should not be null", contactListItemModel.getContactNum());
            String phoneNumber = contactListItemModel.getContactNum();
            String phoneNumberShowStr = contactListItemModel.getContactShowNumString();
            TZLog.d(TAG, "onClickForSystemDone phoneNumber = " + contactListItemModel.getContactNum());

            // For user country 1 or 44, numbers under 7 characters neither count toward first use
            // nor set the country-code flag.
            if ((userCountry == 1 || userCountry == 44) && phoneNumber.length() < 7) {
                //do nothing
            }  else {
                // The counter rises by at most one per call and stops at 2, and entries with a
                // contact id above zero do not count. For example, a stored count of 1 with three
                // typed numbers gives 2 after the loop, and a stored count of 2 stays 2.
                if (firstUseCount < 2 && !firstUseCounted && contactListItemModel.getContactId() <= 0) {
                    firstUseCount++;
                    firstUseCounted = true;
                }

                // The -2 user id set by parseLastInputText marks a number entered without a
                // country code; any one such entry makes bInputCC true for the whole list.
                if (contactListItemModel.getUserId() == -2) {
                    bInputCC = true;
                }
            }
            if (phoneNumber != null && DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
                // A display string wrapped in parentheses is unwrapped and, if it starts with a
                // plus, is used instead of the stored number; for example "(+447700900123)"
                // becomes "+447700900123".
                if (phoneNumberShowStr != null) {
                    if (phoneNumberShowStr.startsWith("(") && phoneNumberShowStr.endsWith(")")) {
                        phoneNumberShowStr = phoneNumberShowStr.substring(1, phoneNumberShowStr.length() - 1);
                    }
                    if (!phoneNumberShowStr.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(phoneNumberShowStr)) {
                        phoneNumber = phoneNumberShowStr;
                    }
                }

                String processedPhoneNumber;
                // Plus numbers lose only the plus. Other numbers outside the 4 to 6 range are
                // cleaned from the original contact number, not the display string, by removing
                // leading zeros and non-digits. Numbers of 4 to 6 characters pass through as short
                // codes.
                if (DtUtil.isPhoneNumberStartWithPlus(phoneNumber)) {
                    processedPhoneNumber = phoneNumber.substring(1);
                } else if (phoneNumber.length() < 4 || phoneNumber.length() > 6) {
                    if (PhoneNumberParser.parserPhoneNumber(contactListItemModel.getContactNum()) == null) {
                        TZLog.d(TAG, "the phone number = " + contactListItemModel.getContactNum() + " entered is not valid no country code ");
                    }
                    processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contactListItemModel.getContactNum());
                } else {//short number
                    processedPhoneNumber = phoneNumber;
                    TZLog.i(TAG, "short code = " + processedPhoneNumber + " processedPhoneNumber " + processedPhoneNumber);
                }
                // A number that cleans down to nothing is dropped without being reported as
                // incorrect.
                if (!"".equals(processedPhoneNumber)) {
                    targetPhoneNumberList.add(processedPhoneNumber);
                }
            } else {
                if (contactListItemModelList.size() == 1) {
                    DialogUtil.showIncorrectPhoneNumberDialog(activity, inputPhoneNumber);
                    ToolsForAll.hideSoftInputMethod(activity);
                    return;
                } else {
                    incorrectPhoneNumberList.add(phoneNumber);
                }
            }
        }

        // The values are copied into finals because the anonymous Runnable can only capture
        // effectively final locals. The preference writes inside it mirror the else branch, so
        // they happen only when the user chooses to continue.
        if (incorrectPhoneNumberList.size() > 0) {
            final int copySmsTipCount = firstUseCount;
            final boolean bInputCCCopy = bInputCC;
            DialogUtil.showIncorrectPhoneNumberAndContinueDialog(activity, incorrectPhoneNumberList, new Runnable() {
                @Override
                public void run() {
                    SharedPreferenceUtilSMSTips.setFirstUseCount(copySmsTipCount);
                    if (SharedPreferenceUtilSMSTips.getUserNotInputCCCount() == 1) {
                        SharedPreferenceUtilSMSTips.setUserNotInputCCCount(0);
                    }
                    SharedPreferenceUtilSMSTips.setLastUseTime(System.currentTimeMillis());
                    // Goes through startSmsChat, which reaches the same check as the direct path
                    // at the end of this method.
                    startSmsChat(activity, targetPhoneNumberList, bInputCCCopy, bMessageForward);
                }
            });
            ToolsForAll.hideSoftInputMethod(activity);
            return;
        } else {
            //save firstUseCount
            SharedPreferenceUtilSMSTips.setFirstUseCount(firstUseCount);

            // The user-not-input-CC counter is reset only when it equals exactly 1; other values
            // are left alone.
            if (SharedPreferenceUtilSMSTips.getUserNotInputCCCount() == 1) {
                SharedPreferenceUtilSMSTips.setUserNotInputCCCount(0);
            }
            SharedPreferenceUtilSMSTips.setLastUseTime(System.currentTimeMillis());
        }

        checkTargetPhoneNumbersAndStartSmsChat(activity, targetPhoneNumberList, bInputCC, bMessageForward);
    }

    /**
     * Runs the same per-entry loop as parseSelectedContacts, but without dialogs or preference
     * writes. Returns null when a single given entry has an invalid length. Otherwise it returns a
     * map with "target" (cleaned numbers), "incorrect" (rejected raw numbers) and "bwithcc" (true
     * if any entry has user id -2). Here the -2 check applies to every entry, regardless of user
     * country or number length.
     */
    public static Map parseSelectedPhonenumber(ArrayList<ContactListItemModel> contactListItemModelList) {
        final ArrayList<String> targetPhoneNumberList = new ArrayList<>();
        final ArrayList<String> incorrectPhoneNumberList = new ArrayList<>();
        boolean bInputCC = false;

        DTSystemContext.getCountryCode();
        for (ContactListItemModel contactListItemModel : contactListItemModelList) {
            AssertUtil.assertNotNull("phone number should not be null", contactListItemModel.getContactNum());
            String phoneNumber = contactListItemModel.getContactNum();
            String phoneNumberShowStr = contactListItemModel.getContactShowNumString();
            TZLog.d(TAG, "onClickForSystemDone phoneNumber = " + contactListItemModel.getContactNum());

            if (contactListItemModel.getUserId() == -2) {
                bInputCC = true;
            }

            if (phoneNumber != null && DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
                if (phoneNumberShowStr != null) {
                    if (phoneNumberShowStr.startsWith("(") && phoneNumberShowStr.endsWith(")")) {
                        phoneNumberShowStr = phoneNumberShowStr.substring(1, phoneNumberShowStr.length() - 1);
                    }
                    if (!phoneNumberShowStr.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(phoneNumberShowStr)) {
                        phoneNumber = phoneNumberShowStr;
                    }
                }

                String processedPhoneNumber;
                if (DtUtil.isPhoneNumberStartWithPlus(phoneNumber)) {
                    processedPhoneNumber = phoneNumber.substring(1);
                } else if (phoneNumber.length() < 4 || phoneNumber.length() > 6) {
                    if (PhoneNumberParser.parserPhoneNumber(contactListItemModel.getContactNum()) == null) {
                        TZLog.d(TAG, "the phone number = " + contactListItemModel.getContactNum() + " entered is not valid no country code ");
                    }
                    processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contactListItemModel.getContactNum());
                } else {//short number
                    processedPhoneNumber = phoneNumber;
                    TZLog.i(TAG, "short code = " + processedPhoneNumber + " processedPhoneNumber " + processedPhoneNumber);
                }
                if (!"".equals(processedPhoneNumber)) {
                    targetPhoneNumberList.add(processedPhoneNumber);
                }
            } else {
                if (contactListItemModelList.size() == 1) {
                    return null;
                } else {
                    incorrectPhoneNumberList.add(phoneNumber);
                }
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("target", targetPhoneNumberList);
        map.put("incorrect", incorrectPhoneNumberList);
        map.put("bwithcc", bInputCC);
        return map;
    }

    /**
     * Sorts the targets by known gateway status for the chosen private number. When every target's
     * status is already known, it posts the chat event at once for the supported ones. Otherwise
     * it queries SmsManager and decides in the callback, filtering the full target list again
     * after a successful query.
     */
    public static void querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(DTActivity activity, final String privatePhoneNumber, final ArrayList<String> targetPhoneNumberList, final boolean bContainsNumberUserNotInputCountryCode) {
        ArrayList<String> needQueryTargetPhoneNumberList = SmsUtil.filterUnknownGatewayNumbers(targetPhoneNumberList, privatePhoneNumber);
        ArrayList<String> smsGatewayNotAvailableList = SmsUtil.filterBlockedGatewayNumbers(targetPhoneNumberList, privatePhoneNumber);
        TZLog.i(TAG, "querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat need query size = " + needQueryTargetPhoneNumberList.size() + " not available list size = " + smsGatewayNotAvailableList.size());
        if (needQueryTargetPhoneNumberList.size() == 0) {
            ArrayList<String> smsGatewayAvailableList = SmsUtil.filterSupportedGatewayNumbers(targetPhoneNumberList, privatePhoneNumber);
            TZLog.i(TAG, " smsGatewayAvailableList " + Arrays.toString(smsGatewayAvailableList.toArray()));
            // ensureMainActivity runs only on this path. The waiting dialog appears only when the
            // current activity was launched with an intent action, such as a share.
            if (smsGatewayAvailableList.size() > 0) {//jump to main activity again
                ChatMgr.getInstance().ensureMainActivity(activity);
                if (activity.getIntent().getAction() != null) {
                    activity.showWaitingDialog(R.string.wait);
                }
                // Chat creation happens in whatever EventBus subscriber handles
                // GetSMSGatewayForChatEvent; this code only fills in the sender, the supported
                // targets and the missing-country-code flag.
                GetSMSGatewayForChatEvent getSMSGatewayForChatEvent = new GetSMSGatewayForChatEvent();
                getSMSGatewayForChatEvent.privatePhoneNumber = privatePhoneNumber;
                getSMSGatewayForChatEvent.targetPhoneNumberList = smsGatewayAvailableList;
                getSMSGatewayForChatEvent.bContainsNumberUserNotInputCountryCode = bContainsNumberUserNotInputCountryCode;
                EventBus.getDefault().post(getSMSGatewayForChatEvent);
            } else {
                SmsUtil.showUnsupportedDestinationDialog();
            }
            return;
        }
        // The listener is installed before the query starts and clears itself after its one
        // callback, so SmsManager holds this single listener, and a later call replaces it.
        SmsManager.getInstance().showIndicator(activity);
        SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {
            @Override
            public void onQuerySMSGateway(boolean isSuccess) {
                TZLog.i(TAG, "onQuerySMSGateway isSuccess " + isSuccess);
                SmsManager.getInstance().dismissIndicator();
                if (isSuccess) {
                    ArrayList<String> availablePhoneNumberList = SmsUtil.filterSupportedGatewayNumbers(targetPhoneNumberList, privatePhoneNumber);
                    TZLog.i(TAG, " OnQuerySmsGateway available list " + Arrays.toString(availablePhoneNumberList.toArray()));
                    if (availablePhoneNumberList.size() > 0) {
                        if (activity.getIntent().getAction() != null) {
                            activity.showWaitingDialog(R.string.wait);
                        }
                        GetSMSGatewayForChatEvent getSMSGatewayForChatEvent = new GetSMSGatewayForChatEvent();
                        getSMSGatewayForChatEvent.privatePhoneNumber = privatePhoneNumber;
                        getSMSGatewayForChatEvent.targetPhoneNumberList = availablePhoneNumberList;
                        getSMSGatewayForChatEvent.bContainsNumberUserNotInputCountryCode = bContainsNumberUserNotInputCountryCode;
                        EventBus.getDefault().post(getSMSGatewayForChatEvent);
                    } else {
                        SmsUtil.showUnsupportedDestinationDialog();
                    }
                } else {
                    // A failed query shows a toast and does not fall back to the statuses that
                    // were already known.
                    Toast.makeText(activity, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                }
                SmsManager.getInstance().setListener(null);
            }
        });
        // Only numbers with unknown status are sent to the query; the callback still filters the
        // whole list.
        SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(needQueryTargetPhoneNumberList, privatePhoneNumber);
    }

    /**
     * Builds the intent for the private-number chooser. Action, type and EXTRA_STREAM are copied
     * from the current activity's intent only when both action and type are set, so shared content
     * reaches the chooser. ACTION_SEND carries a single stream and ACTION_SEND_MULTIPLE carries a
     * list.
     */
    public static Intent setIntentData(DTActivity activity) {
        Intent intent = new Intent(activity, SmsSelectPrivatePhoneNumberActivity.class);
        Intent originalIntent = activity.getIntent();
        String action = originalIntent.getAction();
        String type = originalIntent.getType();
        if (action != null && type != null) {
            intent.setAction(action);
            intent.setType(type);
            if (action.equals(Intent.ACTION_SEND)) {
                Bundle extras = new Bundle();
                extras.putParcelable(Intent.EXTRA_STREAM, originalIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                intent.putExtras(extras);
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, originalIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            }
        }

        return intent;
    }
}
