/*
 * Static helpers for the app's SMS/MMS chats. They normalise target phone numbers, choose which of
 * the user's private numbers sends, check each target's gateway state through SmsManager and open
 * a single or group chat through ChatMgr. queryGatewayAndStartChat is the hub: the start methods
 * clean the number and pick or check the sender, then hand over to it. It either starts the chat
 * at once or registers a one-shot SmsManager listener and queries unknown targets first. A second
 * group converts media messages to and from the JSON body and builds the text link, where msgType
 * 17, 18, 19 and 336 select the photo, map, video and voice branches. getHtmlKeyOfContentUrl,
 * getOriginalContentUrl and the JSON builders expect the content url in the "url,key" form that
 * processContentUrlSignature writes.
 */
package app.sms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.SmsSelectPrivatePhoneNumberActivity;
import me.core.app.im.datatype.message.DTSmsLocationMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances.
 */
public abstract class SmsUtil {
    private static final String TAG = "SMSUtil";

    /**
     * Shows a one-button dialog about the chosen private number, formatted with the number and the
     * raw provisioning status integer from PrivatePhoneNumberManager; callers show it when that
     * status is above 0.
     */
    public static void showPrivateNumberDialog(final Activity activity, String selectPN) {
        int callForwardingStatus = PrivatePhoneNumberManager.getInstance().getProvisioningStatus(selectPN);
        String assignText = activity.getResources().getString(R.string.sms_provisioning_number_content, DtUtil.getFormatedPrivatePhoneNumber(selectPN), callForwardingStatus);
        CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.sms_provisioning_number_title), assignText, null, activity.getString(R.string.more_feedback_select_type_tip_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Maps message types to content-type codes: 17→1, 18→2, 19→3, 336→4, and any other type gives
     * 0. toMsgTypeFromCode reverses this, except that 0 maps back to 1 rather than to the original
     * type.
     */
    public static int toContentTypeCode(int msgType) {
        if (msgType == 17) {
            return 1;
        }
        if (msgType == 18) {
            return 2;
        }
        if (msgType == 19) {
            return 3;
        }
        if (msgType == 336) {
            return 4;
        }
        return 0;
    }

    /**
     * Each number first gets the short-code prefix from processPhoneNumbers, then loses leading
     * zeros and non-digit characters. More than one result opens a group chat, exactly one opens a
     * single chat, and an empty list does nothing. The caller's list is not changed, because
     * processPhoneNumbers builds a new one.
     */
    public static void startSmsChat(Activity activity, String selectPN, ArrayList<String> targetList) {
        targetList = processPhoneNumbers(targetList);
        ArrayList<String> targetNumberList = new ArrayList();
        Iterator it = targetList.iterator();
        while (it.hasNext()) {
            targetNumberList.add(DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber((String) it.next()));
        }
        if (targetNumberList.size() > 1) {
            ChatMgr.getInstance().startSMSGroupChat(activity, selectPN, targetNumberList);
        } else if (targetNumberList.size() == 1) {
            ChatMgr.getInstance().startSmsChat(activity, selectPN, targetNumberList.get(0));
        }
    }

    /**
     * Same normalisation and size rule as startSmsChat, but with isDirect true the ChatMgr
     * ...ForTalk variants are used for both group and single chats. With isDirect false it behaves
     * exactly like startSmsChat.
     */
    public static void startSmsChatWithFlag(Activity activity, String selectPN, ArrayList<String> targetList, boolean isDirect) {
        targetList = processPhoneNumbers(targetList);
        ArrayList<String> targetNumberList = new ArrayList();
        Iterator it = targetList.iterator();
        while (it.hasNext()) {
            targetNumberList.add(DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber((String) it.next()));
        }
        if (targetNumberList.size() > 1) {
            if (isDirect) {
                ChatMgr.getInstance().startSMSGroupChatForTalk(activity, selectPN, targetNumberList, isDirect);
            } else {
                ChatMgr.getInstance().startSMSGroupChat(activity, selectPN, targetNumberList);
            }
        } else if (targetNumberList.size() == 1) {
            if (isDirect) {
                ChatMgr.getInstance().startSmsChatForTalk(activity, selectPN, targetNumberList.get(0), isDirect);
            } else {
                ChatMgr.getInstance().startSmsChat(activity, selectPN, targetNumberList.get(0));
            }
        }
    }

    /**
     * Picks the sending private number by how many usable ones PrivatePhoneDataManager returns.
     * Returns true when a chat starts directly or the selection screen opens. Returns false when
     * the number is null, a dialog is shown, or queryGatewayAndStartChat has to query gateways
     * first or finds no supported target.
     */
    public static boolean startSmsChatWithPhoneNumber(Activity activity, String targetPhoneNumber) {
        boolean needProcessForMX;
        Preconditions.checkNotNull("startSMSChatWithPhoneNumber targetPhoneNumber should not be null", targetPhoneNumber);
        if (targetPhoneNumber == null) {
            return false;
        }
        // Example: "+5215512345678" is recognised as Mexican and becomes "+525512345678" below;
        // the "5201" and "+5201" forms lose the "01" the same way.
        if (PhoneNumberParser.isMexicoNumber(targetPhoneNumber) != null) {
            needProcessForMX = true;
        } else {
            needProcessForMX = false;
        }
        // Drop the "1" / "01" that may follow Mexico's country code
        if (needProcessForMX) {
            if (targetPhoneNumber.startsWith("521")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(3);
            } else if (targetPhoneNumber.startsWith("+521")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("5201")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("+5201")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(5);
            }
        }
        TZLog.i(TAG, "startSMSChatWithPhoneNumber targetPhoneNumber = " + targetPhoneNumber);
        // Short-code prefixing runs before stripping, so the 4-to-6 length test in
        // processPhoneNumberForSms still counts any "+" or spaces in the raw number.
        String processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(processPhoneNumberForSms(targetPhoneNumber));
        TZLog.i(TAG, "start sms chat with processed phone number = " + processedPhoneNumber);
        // The click event is recorded before any sender check, so it is counted even when a dialog
        // stops the chat.
        GaTracker.getInstance().sendEvent("sms", "start_sms_click_msg_icon", null, 0L);
        ArrayList<String> ppnList = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers();
        // With no usable private number, the chat goes out from a fixed sender value. The
        // exception is when DialogUtil decides to show its notice dialog for this target; then
        // nothing starts.
        if (ppnList.size() == 0) {
            if (DialogUtil.shouldShowSendSmsNotifyDialog(activity, processedPhoneNumber)) {
                return false;
            }
            ArrayList<String> targetList = new ArrayList();
            targetList.add(processedPhoneNumber);
            return queryGatewayAndStartChat(activity, "140800000000", targetList);
        } else if (ppnList.size() == 1) {
            String selectPN = ppnList.get(0);
            if (PrivatePhoneNumberManager.getInstance().getProvisioningStatus(selectPN) > 0) {
                showPrivateNumberDialog(activity, selectPN);
                return false;
            }
            ArrayList<String> targetList = new ArrayList();
            targetList.add(processedPhoneNumber);
            return queryGatewayAndStartChat(activity, selectPN, targetList);
        } else {
            ArrayList<String> targetList = new ArrayList();
            targetList.add(processedPhoneNumber);
            Intent intent = new Intent(activity, SmsSelectPrivatePhoneNumberActivity.class);
            intent.putExtra("targetPNList", targetList);
            activity.startActivity(intent);
            return true;
        }
    }

    /**
     * Same number cleanup as startSmsChatWithPhoneNumber, but the caller supplies selectPN, so
     * only its provisioning status is checked before the gateway query. The return value follows
     * the same rules.
     */
    public static boolean startSmsChatFromPrivateNumber(Activity activity, String selectPN, String targetPhoneNumber) {
        boolean needProcessForMX;
        Preconditions.checkNotNull("startSMSChatWithPhoneNumber targetPhoneNumber should not be null", targetPhoneNumber);
        if (targetPhoneNumber == null) {
            return false;
        }
        if (PhoneNumberParser.isMexicoNumber(targetPhoneNumber) != null) {
            needProcessForMX = true;
        } else {
            needProcessForMX = false;
        }
        // Drop the "1" / "01" that may follow Mexico's country code
        if (needProcessForMX) {
            if (targetPhoneNumber.startsWith("521")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(3);
            } else if (targetPhoneNumber.startsWith("+521")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("5201")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("+5201")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(5);
            }
        }
        TZLog.i(TAG, "startSMSChatWithPhoneNumber targetPhoneNumber = " + targetPhoneNumber);
        String processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(processPhoneNumberForSms(targetPhoneNumber));
        TZLog.i(TAG, "start sms chat with processed phone number = " + processedPhoneNumber);
        GaTracker.getInstance().sendEvent("sms", "start_sms_click_msg_icon", null, 0L);
        if (PrivatePhoneNumberManager.getInstance().getProvisioningStatus(selectPN) > 0) {
            showPrivateNumberDialog(activity, selectPN);
            return false;
        }
        ArrayList<String> targetList = new ArrayList();
        targetList.add(processedPhoneNumber);
        return queryGatewayAndStartChat(activity, selectPN, targetList);
    }

    /**
     * Only block handles 2 and 3 can silence. Under them, setting 1 silences every number, 2
     * silences numbers not found in contacts, 4 silences numbers on the item's block list, and 6
     * silences either case. Any other handle or setting, or an unknown sendPN, gives false.
     */
    public static boolean isSilentForBlockSms(String sendPN, String targetPN) {
        PrivatePhoneItemOfMine privatePhoneItem = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(sendPN);
        int blockHandle;
        int blockSetting;
        if (privatePhoneItem != null) {
            blockHandle = privatePhoneItem.getCallBlockHandle();
            if (blockHandle == 2 || blockHandle == 3) {
                blockSetting = privatePhoneItem.getCallBlockSetting();
                if (blockSetting == 1) {
                    TZLog.i(TAG, "IsSilentForBlockSms return BLOCK_ALL");
                    return true;
                }
                if (blockSetting == 2) {
                    if (ContactDataManager.getInstance().findContactByNumber(targetPN) == null) {
                        TZLog.i(TAG, "IsSilentForBlockSms return BLOCK_MY_CONTACTS");
                        return true;
                    }
                } else if (blockSetting == 4) {
                    ArrayList<String> blockList = privatePhoneItem.getBlockNumberList();
                    // Matching is an exact string comparison, so targetPN must have the same
                    // format as the stored list entries.
                    if (blockList != null && blockList.contains(targetPN)) {
                        TZLog.i(TAG, "IsSilentForBlockSms return BLOCK_THESE_CONTACTS");
                        return true;
                    }
                } else if (blockSetting == 6) {
                    if (ContactDataManager.getInstance().findContactByNumber(targetPN) == null) {
                        TZLog.i(TAG, "IsSilentForBlockSms return BLOCK_MY_CONTACTS_AND_THESE_CONTACTS not in contacts");
                        return true;
                    }
                    ArrayList<String> blockList = privatePhoneItem.getBlockNumberList();
                    if (blockList != null && blockList.contains(targetPN)) {
                        TZLog.i(TAG, "IsSilentForBlockSms return BLOCK_MY_CONTACTS_AND_THESE_CONTACTS in block list");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the part of the content url before the first comma; after processContentUrlSignature
     * this is the url holding the "{KEY}" placeholder. A url without a comma comes back whole, and
     * a string made only of commas splits into zero parts and is returned by the fallback.
     */
    public static String getBigContentUrl(DTSmsMmsMessage smsMmsMessage) {
        Preconditions.checkNotNull("content url should not be null", smsMmsMessage.getContentUrl());
        String contentUrl = smsMmsMessage.getContentUrl();
        String[] array = contentUrl.split(",");
        if (array.length > 0) {
            return array[0];
        }
        return smsMmsMessage.getContentUrl();
    }

    /**
     * Returns the key that processContentUrlSignature split off after the comma, percent-encoded
     * with Uri.encode so it fits in a query string. If the url does not split into exactly two
     * parts, such as with no comma or a comma of its own, the result is "".
     */
    public static String getHtmlKeyOfContentUrl(DTSmsMmsMessage smsMmsMessage) {
        String keyOfUrl = "";
        String contentUrl = smsMmsMessage.getContentUrl();
        TZLog.d(TAG, " contentUrl = " + contentUrl);
        Preconditions.checkState("contentUrl should not be empty", !smsMmsMessage.getContentUrl().isEmpty());
        String[] arr = contentUrl.split(",");
        Preconditions.checkState("arr size should be equal to 2", arr.length == 2);
        if (arr.length == 2) {
            keyOfUrl = arr[1];
            TZLog.d(TAG, "getHtmlKeyOfContentUrl subKey = " + keyOfUrl);
            keyOfUrl = Uri.encode(keyOfUrl);
        }
        return keyOfUrl;
    }

    /**
     * Build type 1 selects UrlConstants.SERVER; every other build type uses HTML_SERVER_URL.
     */
    public static String getServerUrl() {
        if (TpClient.getBuildType() == 1) {
            return UrlConstants.SERVER;
        }
        return UrlConstants.HTML_SERVER_URL;
    }

    /**
     * Only conversation type 3 gets an id. The sender number, target number and user id are parsed
     * as decimal longs, summed and encoded with DtUtil.convertDecimalToAbc; for example, 100 + 200
     * + 3 gives convertDecimalToAbc(303). A null or empty part gives "", and a part that is not a
     * plain decimal is logged and also gives "".
     */
    public static String getConversationId(DTSmsMmsMessage smsMmsMessage) {
        if (smsMmsMessage.getConversationType() != 3) {
            return "";
        }
        String result = "";
        String fromPhoneNumber = smsMmsMessage.getFromPhoneNumber();
        String conversationId = smsMmsMessage.getTargetPhoneNumber();
        String userId = DtAppInfo.getInstance().getUserIdValue();
        if (fromPhoneNumber == null || conversationId == null || userId == null || fromPhoneNumber.length() <= 0 || conversationId.length() <= 0 || userId.length() <= 0) {
            return "";
        }
        try {
            result = DtUtil.convertDecimalToAbc(Long.parseLong(fromPhoneNumber) + Long.parseLong(conversationId) + Long.parseLong(userId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the targets whose SmsManager gateway state for selectPN is 0, in input order;
     * queryGatewayAndStartChat queries exactly these before starting a chat.
     */
    public static ArrayList<String> filterUnknownGatewayNumbers(ArrayList<String> targetNumberList, String selectPN) {
        ArrayList<String> unknownGWList = new ArrayList();
        Iterator it = targetNumberList.iterator();
        while (it.hasNext()) {
            String pn = (String) it.next();
            if (SmsManager.getInstance().getSMSGatewayState(pn, selectPN) == 0) {
                unknownGWList.add(pn);
            }
        }
        return unknownGWList;
    }

    // Puts the hidden key back in place of "{KEY}" in the first part of the content url
    public static String getOriginalContentUrl(DTSmsMmsMessage smsMmsMessage) {
        String contentUrl = smsMmsMessage.getContentUrl();
        Preconditions.checkState("contentUrl should not be empty", !smsMmsMessage.getContentUrl().isEmpty());
        String[] arr = contentUrl.split(",");
        Preconditions.checkState("arr size should be equal to 2", arr.length == 2);
        // Without the expected two parts, the stored url is returned unchanged.
        if (arr.length != 2) {
            return contentUrl;
        }
        // Example: "a?Signature=ab{KEY}ef,cd" becomes "a?Signature=abcdef". replace restores every
        // "{KEY}", just as processContentUrlSignature replaced every occurrence of the slice.
        String url = arr[0].replace("{KEY}", arr[1]);
        TZLog.d(TAG, "getOriginalContentUrl url = " + url);
        return url;
    }

    /**
     * Joins target number, sender id and message id with "_", e.g. "15551234_88_42"; a null part
     * appears as "null".
     */
    public static String getSmsMessageKey(DTSmsMmsMessage smsMmsMessage) {
        StringBuilder builder = new StringBuilder();
        builder.append(smsMmsMessage.getTargetPhoneNumber()).append("_").append(smsMmsMessage.getSenderId()).append("_").append(smsMmsMessage.getMsgId());
        return builder.toString();
    }

    /**
     * Concatenates the account id, a random value 0–99 and the next never-cleared sequence id
     * modulo 20000, then encodes the digits with convertDecimalToAbc. Example: account "1234",
     * random 7 and sequence 42 give "1234742".
     */
    public static String generateHtmlFileName() {
        Random random = new Random();
        long randomPart = ((long) random.nextInt(Integer.MAX_VALUE)) % 100;
        String key = DtAppInfo.getInstance().getAccountId();
        long sequencePart = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).nextSequenceId() % 20000;
        String fileName = key + randomPart + sequencePart;
        // A long holds at most 19 digits and not every 19-digit value fits, so names of 19 or more
        // characters are cut to 18 before Long.valueOf.
        if (fileName.length() >= 19) {
            TZLog.d(TAG, "getS3FileNameForHtmlfile generate file number exceed the max long value fileName = " + fileName);
            fileName = fileName.substring(0, 18);
        }
        return DtUtil.convertDecimalToAbc(Long.valueOf(fileName).longValue());
    }

    /**
     * Builds the readable text for a media message: the html link plus "?k=" and a key, inside the
     * photo, video, map or voice string, followed by " .". Types 17, 19 and 336 use the encoded
     * key from getHtmlKeyOfContentUrl, so their content url must already be "url,key". Type 18
     * sends "latitude,longitude" instead, e.g. "?k=19.4,-99.1", and any other type gives just "
     * .".
     */
    public static String getSmsContentText(DTSmsMmsMessage smsMmsMessage) {
        String htmUrl = smsMmsMessage.getHtmlfileUrl();
        Preconditions.checkState("htmUrl should not be empty", !htmUrl.isEmpty());
        if (smsMmsMessage.getMsgType() == 17 || smsMmsMessage.getMsgType() == 19) {
            String keyOfContentUrl = getHtmlKeyOfContentUrl(smsMmsMessage);
            htmUrl = htmUrl + "?k=" + keyOfContentUrl;
            TZLog.d(TAG, "getSmsContent htmlLink = " + htmUrl);
            if (smsMmsMessage.getMsgType() == 17) {
                return DTApplication.getInstance().getResources().getString(R.string.sms_received_photo, htmUrl) + " .";
            }
            return DTApplication.getInstance().getResources().getString(R.string.sms_received_video, htmUrl) + " .";
        } else if (smsMmsMessage.getMsgType() == 18) {
            // The casts rely on type 18 messages being DTSmsLocationMessage instances;
            // setSmsMmsMessageContent makes the same cast.
            double latitude = ((DTSmsLocationMessage) smsMmsMessage).getLatitude();
            htmUrl = htmUrl + "?k=" + (latitude + "," + ((DTSmsLocationMessage) smsMmsMessage).getLongitude());
            TZLog.d(TAG, "getSmsContent map html link = " + htmUrl);
            return DTApplication.getInstance().getResources().getString(R.string.sms_received_map, htmUrl) + " .";
        } else if (smsMmsMessage.getMsgType() != 336) {
            return " .";
        } else {
            String keyOfContentUrl = getHtmlKeyOfContentUrl(smsMmsMessage);
            htmUrl = htmUrl + "?k=" + keyOfContentUrl;
            TZLog.d(TAG, "getSmsContent htmlLink = " + htmUrl);
            return DTApplication.getInstance().getResources().getString(R.string.sms_received_voice, htmUrl) + " .";
        }
    }

    /**
     * Keeps the targets whose gateway state for selectPN is 1; these are the only numbers
     * queryGatewayAndStartChat passes to startSmsChat.
     */
    public static ArrayList<String> filterSupportedGatewayNumbers(ArrayList<String> targetNumberList, String selectPN) {
        ArrayList<String> supportedGWList = new ArrayList();
        Iterator it = targetNumberList.iterator();
        while (it.hasNext()) {
            String pn = (String) it.next();
            if (SmsManager.getInstance().getSMSGatewayState(pn, selectPN) == 1) {
                supportedGWList.add(pn);
            }
        }
        return supportedGWList;
    }

    /**
     * Keeps the targets whose gateway state for selectPN is 2, in input order.
     */
    public static ArrayList<String> filterBlockedGatewayNumbers(ArrayList<String> targetNumberList, String selectPN) {
        ArrayList<String> blockedList = new ArrayList();
        Iterator it = targetNumberList.iterator();
        while (it.hasNext()) {
            String pn = (String) it.next();
            if (SmsManager.getInstance().getSMSGatewayState(pn, selectPN) == 2) {
                blockedList.add(pn);
            }
        }
        return blockedList;
    }

    /**
     * Types 18 and 336 go to their own builders. Other types get "big" from getOriginalContentUrl,
     * "small" from a non-empty thumbnail, and size fields from the "#"-separated content. Example:
     * "2048#120#90#640#480#5" gives len 2048, swidth 120, sheight 90, bwidth 640, bheight 480 and
     * duration 5. With only three parts the last three keys are left out.
     */
    public static String getSmsMmsContentJson(DTSmsMmsMessage smsMmsMessage) {
        if (smsMmsMessage.getMsgType() == 18) {
            return getMapContentJson(smsMmsMessage);
        }
        if (smsMmsMessage.getMsgType() == 336) {
            return getVoiceContentJson(smsMmsMessage);
        }
        JSONObject sendmsgBodyJsonObject = new JSONObject();
        try {
            sendmsgBodyJsonObject.put("big", getOriginalContentUrl(smsMmsMessage));
            // "".endsWith(x) is true only when x is empty, so "small" is added for any non-empty
            // thumbnail url.
            if (!"".endsWith(smsMmsMessage.getThumbnailUrl())) {
                sendmsgBodyJsonObject.put("small", smsMmsMessage.getThumbnailUrl());
            }
            String[] arr = smsMmsMessage.getContent().split("#");
            TZLog.d(TAG, " content = " + smsMmsMessage.getContent());
            if (arr.length >= 3) {
                sendmsgBodyJsonObject.put("len", arr[0]);
                sendmsgBodyJsonObject.put("swidth", arr[1]);
                sendmsgBodyJsonObject.put("sheight", arr[2]);
            }
            if (arr.length >= 6) {
                sendmsgBodyJsonObject.put("bwidth", arr[3]);
                sendmsgBodyJsonObject.put("bheight", arr[4]);
                sendmsgBodyJsonObject.put("duration", arr[5]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonRep = sendmsgBodyJsonObject.toString();
        TZLog.d(TAG, "getSmsMmsContent jsonRep = " + jsonRep);
        return jsonRep;
    }

    /**
     * Adds the thumbnail as "small" to the stored location JSON; setMapMessageContent removes that
     * key again on the way back. Content that is not valid JSON yields "".
     */
    public static String getMapContentJson(DTSmsMmsMessage smsMmsMessage) {
        String content = "";
        try {
            JSONObject json = new JSONObject(smsMmsMessage.getContent());
            json.put("small", smsMmsMessage.getThumbnailUrl());
            return json.toString();
        } catch (JSONException e) {
            return content;
        }
    }

    /**
     * "big" is the restored url and "duration" is getDurationTime as text. The size keys are
     * present with empty values. A JSONException yields "".
     */
    public static String getVoiceContentJson(DTSmsMmsMessage smsMmsMessage) {
        String content = "";
        try {
            JSONObject sendmsgBodyJsonObject = new JSONObject();
            sendmsgBodyJsonObject.put("big", getOriginalContentUrl(smsMmsMessage));
            sendmsgBodyJsonObject.put("small", smsMmsMessage.getThumbnailUrl());
            sendmsgBodyJsonObject.put("len", "");
            sendmsgBodyJsonObject.put("swidth", "");
            sendmsgBodyJsonObject.put("sheight", "");
            sendmsgBodyJsonObject.put("bwidth", "");
            sendmsgBodyJsonObject.put("bheight", "");
            sendmsgBodyJsonObject.put("duration", smsMmsMessage.getDurationTime() + "");
            return sendmsgBodyJsonObject.toString();
        } catch (JSONException e) {
            return content;
        }
    }

    /**
     * Returns true at the first target whose country code from DtUtil is "44"; an empty list gives
     * false.
     */
    public static boolean containsUkNumber(ArrayList<String> targetNumberList) {
        Iterator it = targetNumberList.iterator();
        while (it.hasNext()) {
            if ("44".equals(DtUtil.getCountryCodeByPhoneNumber((String) it.next()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsUkNumber, but for country code "1".
     */
    public static boolean containsUsNumber(ArrayList<String> targetNumberList) {
        Iterator it = targetNumberList.iterator();
        while (it.hasNext()) {
            if ("1".equals(DtUtil.getCountryCodeByPhoneNumber((String) it.next()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps codes back to message types: 1→17, 2→18, 3→19, 4→336; 0 or any unknown code gives 1.
     */
    public static int toMsgTypeFromCode(int contentType) {
        if (contentType == 1) {
            return 17;
        }
        if (contentType == 2) {
            return 18;
        }
        if (contentType == 3) {
            return 19;
        }
        if (contentType == 4) {
            return 336;
        }
        return 1;
    }

    // Replaces a random slice of the url's signature with "{KEY}" and appends the slice after a comma
    public static void processContentUrlSignature(DTSmsMmsMessage smsMmsMessage) {
        String contentUrl = smsMmsMessage.getContentUrl();
        Preconditions.checkState("contentUrl should not be empty", !smsMmsMessage.getContentUrl().isEmpty());
        String signature = "";
        try {
            // Keeps the first query parameter named "Signature" in any letter case. A malformed
            // url is only logged and leaves the signature empty, so the url is then not changed.
            for (NameValuePair param : URLEncodedUtils.parse(new URI(contentUrl), "UTF-8")) {
                if (org.apache.commons.lang.StringUtils.equalsIgnoreCase(param.getName(), "Signature")) {
                    signature = param.getValue();
                    break;
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        TZLog.d(TAG, "processContentUrl signature = " + signature);
        // Signatures of 5 characters or fewer are left alone, which also keeps the modulo divisor
        // below above zero.
        if (signature != null && signature.length() > 5) {
            Random random = new Random();
            // The slice is 3 to 5 characters long and starts at 0 to length-6, so it always ends
            // inside the signature: for 20 characters the start is 0–14 and the end at most 19.
            int length = (random.nextInt(10000) % 3) + 3;
            int position = random.nextInt(10000) % (signature.length() - 5);
            String subKey = signature.substring(position, position + length);
            // String.replace swaps every occurrence of the slice anywhere in the url, and
            // getOriginalContentUrl restores each "{KEY}".
            String fakeUrl = contentUrl.replace(subKey, "{KEY}");
            TZLog.d(TAG, "subKey = " + subKey + " fakeLink = " + fakeUrl);
            // Stores the result as "url-with-{KEY},slice", which getBigContentUrl,
            // getHtmlKeyOfContentUrl and getOriginalContentUrl split on the comma.
            smsMmsMessage.setContentUrl(fakeUrl + "," + subKey);
        }
    }

    /**
     * When the SMS country code is 1, a 4-to-6-character number not starting with "1" gets a
     * leading "1". "55555" becomes "155555", while "12345" and "5551234" are unchanged. Other
     * country codes leave every number as it is.
     */
    public static String processPhoneNumberForSms(String sourcePhoneNumber) {
        TZLog.d(TAG, "processedPhoneNumberByCheckShortCode sourcePhoneNumber = " + sourcePhoneNumber);
        if (DtUtil.getCountryCodeForSMS() == 1 && sourcePhoneNumber.length() >= 4 && sourcePhoneNumber.length() <= 6 && !sourcePhoneNumber.startsWith("1")) {
            return "1" + sourcePhoneNumber;
        }
        return sourcePhoneNumber;
    }

    /**
     * Returns a new list with processPhoneNumberForSms applied to each number, in the same order
     * and size.
     */
    public static ArrayList<String> processPhoneNumbers(ArrayList<String> sourcePhoneNumbers) {
        ArrayList<String> processedNumbers = new ArrayList();
        Iterator it = sourcePhoneNumbers.iterator();
        while (it.hasNext()) {
            String sourceNumber = (String) it.next();
            String processedNumber = processPhoneNumberForSms(sourceNumber);
            TZLog.d(TAG, "processedPhoneNumberByCheckShortCode sourcePhoneNumber = " + sourceNumber + " processNumber = " + processedNumber);
            processedNumbers.add(processedNumber);
        }
        return processedNumbers;
    }

    /**
     * Starts a chat from selectPN to the targets whose gateway state is 1, after querying
     * SmsManager about any with state 0. Returns true only when the chat starts synchronously. The
     * query path returns false at once and the listener finishes later. No supported target shows
     * the unsupported-destination dialog and returns false.
     */
    public static boolean queryGatewayAndStartChat(Activity activity, final String selectPN, ArrayList<String> targetNumberList) {
        TZLog.d(TAG, "querySmsGatewayOfTargetPhoneNumberAndStartSmsChat privatePhoneNumber = " + selectPN + " targetPhoneNumber = " + targetNumberList);
        // The listener works on this copy, so later changes to the caller's list cannot affect it.
        final ArrayList<String> targetList = new ArrayList();
        targetList.addAll(targetNumberList);
        ArrayList<String> unknownNumbers = filterUnknownGatewayNumbers(targetList, selectPN);
        if (unknownNumbers.size() > 0) {
            SmsManager.getInstance().showIndicator(activity);
            // The listener is set before the query is sent, so a result cannot arrive with no
            // listener registered.
            SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {
                @Override
                public void onQuerySMSGateway(boolean isSuccess) {
                    TZLog.i(SmsUtil.TAG, "onQuerySMSGateway isSuccess " + isSuccess);
                    SmsManager.getInstance().dismissIndicator();
                    if (isSuccess) {
                        // The whole copied list is filtered again, so targets already at state 1
                        // join the newly resolved ones; targets at state 2 or still 0 are dropped.
                        ArrayList<String> availableList = SmsUtil.filterSupportedGatewayNumbers(targetList, selectPN);
                        TZLog.i(SmsUtil.TAG, " OnQuerySmsGateway available list " + Arrays.toString(availableList.toArray()));
                        if (availableList.size() > 0) {
                            SmsUtil.startSmsChat(activity, selectPN, availableList);
                        } else {
                            SmsUtil.showUnsupportedDestinationDialog();
                        }
                    } else {
                        // A failed query shows a toast and starts nothing.
                        Toast.makeText(activity, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    // Clearing the listener makes it one-shot, so a later gateway result cannot
                    // restart this chat.
                    SmsManager.getInstance().setListener(null);
                }
            });
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(unknownNumbers, selectPN);
            return false;
        }
        // When no target has state 0, nothing is queried and the chat starts at once with the
        // state-1 targets.
        ArrayList<String> gatewayAvailableList = filterSupportedGatewayNumbers(targetList, selectPN);
        TZLog.i(TAG, "gatewayAvailableList size = " + gatewayAvailableList.size());
        if (gatewayAvailableList.size() > 0) {
            // This path passes only the supported numbers, like the callback path.
            startSmsChat(activity, selectPN, gatewayAvailableList);
            return true;
        }
        showUnsupportedDestinationDialog();
        return false;
    }

    /**
     * Moves "small" into the thumbnail and removes it, then stores the rest as the content string
     * along with latitude, longitude, zoom level, location name and thoroughfare. Longitude is
     * read from the key "longtitude". Bad JSON or a missing key is logged, and the thumbnail may
     * already be set while content and coordinates stay unchanged.
     */
    public static void setMapMessageContent(DTSmsLocationMessage smsLocationMessage, String mapMessageContent) {
        try {
            JSONObject json = new JSONObject(mapMessageContent);
            String smallUrl = json.optString("small");
            smsLocationMessage.setThumbnailUrl(smallUrl);
            json.remove("small");
            mapMessageContent = json.toString();
            double longtitude = json.getDouble("longtitude");
            double latitude = json.getDouble("latitude");
            double zoomLevel = json.getDouble("zoomLevel");
            String locationName = json.getString("locationName");
            String thoroughfare = json.getString("thoroughfare");
            TZLog.d(TAG, "set content of map message jsonRep = " + mapMessageContent);
            smsLocationMessage.setContent(mapMessageContent);
            smsLocationMessage.setLatitude(latitude);
            smsLocationMessage.setLongitude(longtitude);
            // The zoom level is read as a double and truncated, e.g. 12.7 becomes 12.
            smsLocationMessage.setZoomLevel((int) zoomLevel);
            smsLocationMessage.setLocationName(locationName);
            smsLocationMessage.setThoroughfare(thoroughfare);
        } catch (Exception e) {
            TZLog.e(TAG, "setSmsMmsMapContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Reverses getSmsMmsContentJson. Types 18 and 336 go to their setters; other types require
     * "big", "len", "swidth" and "sheight", while "small" and "duration" are optional. A failure
     * such as a non-integer len is only logged, after the url, thumbnail and content are already
     * set.
     */
    public static void setSmsMmsMessageContent(DTSmsMmsMessage smsMmsMessage, String contentJson) {
        TZLog.d(TAG, "setSmsMmsMessageContent mmsContent = " + contentJson);
        if (18 == smsMmsMessage.getMsgType()) {
            setMapMessageContent((DTSmsLocationMessage) smsMmsMessage, contentJson);
            return;
        } else if (336 == smsMmsMessage.getMsgType()) {
            setVoiceMessageContent(smsMmsMessage, contentJson);
            return;
        } else {
            try {
                JSONObject json = new JSONObject(contentJson);
                String bigUrl = json.getString("big");
                String smallUrl = json.optString("small");
                String len = json.getString("len");
                String swidth = json.getString("swidth");
                String sheight = json.getString("sheight");
                String duration = json.optString("duration");
                smsMmsMessage.setContentUrl(bigUrl);
                smsMmsMessage.setThumbnailUrl(smallUrl);
                String content = len + "#" + swidth + "#" + sheight;
                // Example: len 2048, swidth 120, sheight 90 and duration 5 give
                // "2048#120#90#0#0#5", so the big width and height come back as 0. Without a
                // duration the content is "2048#120#90".
                if (!"".equals(duration)) {
                    content = content + "#0#0#" + duration;
                }
                smsMmsMessage.setContent(content);
                smsMmsMessage.setBigClipSize(Integer.parseInt(len));
                TZLog.d(TAG, "setSmsMmsMessageContent content = " + smsMmsMessage.getContent() + " thumbnailurl = " + smsMmsMessage.getThumbnailUrl() + " cotnentUrl = " + smsMmsMessage.getContentUrl());
                return;
            } catch (Exception e) {
                TZLog.e(TAG, "setSmsMmsMessageContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                return;
            }
        }
    }

    /**
     * Reads only "big" and "duration"; the thumbnail and content keep their old values and the
     * clip size becomes 0. A missing or non-numeric duration makes Integer.valueOf throw after the
     * url and clip size are set, and the error is only logged.
     */
    public static void setVoiceMessageContent(DTSmsMmsMessage smsMmsMessage, String contentJson) {
        try {
            JSONObject json = new JSONObject(contentJson);
            String bigUrl = json.getString("big");
            String duration = json.optString("duration");
            smsMmsMessage.setContentUrl(bigUrl);
            smsMmsMessage.setBigClipSize(0);
            smsMmsMessage.setDurationTime(Integer.valueOf(duration));
            TZLog.d(TAG, "setSmsMmsVoiceContent content = " + smsMmsMessage.getContent() + " thumbnailurl = " + smsMmsMessage.getThumbnailUrl() + " cotnentUrl = " + smsMmsMessage.getContentUrl());
        } catch (Exception e) {
            TZLog.e(TAG, "setSmsMmsMessageContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Takes no activity argument: it uses the application's current activity and shows nothing if
     * there is none or it is finishing.
     */
    public static void showUnsupportedDestinationDialog() {
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            String title = currentActivity.getResources().getString(R.string.sms_unsupport_destination_title);
            String content = currentActivity.getResources().getString(R.string.sms_unsupport_destination_content);
            String okText = currentActivity.getResources().getString(R.string.ok);
            CustomDialog.createOneButtonDialog(currentActivity, title, content, null, okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }
}
