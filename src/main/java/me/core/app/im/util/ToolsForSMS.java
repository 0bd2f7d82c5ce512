/*
 * Builds SMS intents for invites, shares and chats, and routes contact invites through an in-app
 * SMS gateway when no SIM is ready. Most senders make an ACTION_SENDTO intent with an "smsto:" URI
 * holding the recipients, put the text in the "sms_body" extra, report the recipient count to
 * InviteUtil.sendToInvitee and start the activity, showing a toast if that throws.
 * SendContactInviteSMS hands off to SendSMS when a SIM is ready. Otherwise it needs a network, a
 * login and a private number, and it may first run a gateway query on the SmsManager singleton.
 * Its listener is set before the query and cleared in the callback, and handleSmsGatewayReady
 * sends the messages afterwards.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.dialog3.DialogFactory;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.ContactListItemModel.ContactDataEntry;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class ToolsForSMS {

    /**
     * The recipient count comes from splitting the list on ";". String.split drops trailing empty
     * strings, so "111;222" and "111;222;" both give 2, while an empty list gives one empty
     * element and a count of 1.
     */
    public static void SendSMSForInviteJoinGroup(Context context, String interDstNumList, long groupId) {
        try {
            Uri uri = Uri.parse("smsto:" + interDstNumList);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String inviteUrl = DtUtil.getInviteUrlByLanguage(1) + AccountManager2.getInstance().getActivatedDeviceId();
            String content = context.getResources().getString(R.string.group_add_friend_to_group_sms_content, inviteUrl);
            TZLog.d("sendSMS invitegroup", "invite key: " + AccountManager2.getInstance().getActivatedDeviceId());
            it.putExtra("sms_body", content);
            String[] splitStrings = interDstNumList.split(";");
            int count = 0;
            if (splitStrings != null) {
                count = splitStrings.length;
            }
            // The invite is reported before the SMS app is launched, so it is recorded even if
            // startActivity throws and the toast is shown.
            InviteUtil.sendToInvitee(1, count, false, groupId, inviteUrl);
            context.startActivity(it);
            // Once the SMS app has opened, a DTGetInviteLinkCmd is sent through TpClient. The
            // other senders only do this in the three-argument SendSMS.
            DTGetInviteLinkCmd cmd = new DTGetInviteLinkCmd();
            TpClient.getInstance().getInviteLink(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shares the user's private number by SMS and reports no invite. When
     * PrivatePhoneNumberManager has no available number, the share_comments text is formatted with
     * an empty string.
     */
    public static void SendSMSForShare(Context context,String interDstNumList){
        try {
            Uri uri = Uri.parse("smsto:" + interDstNumList);
            PrivatePhoneItemOfMine privateItem = PrivatePhoneNumberManager.getInstance().getAvailableNumber();
            String privatePhoneNumber = "";
            if (privateItem != null) {

                privatePhoneNumber = DtUtil.getFormatedPrivatePhoneNumber(privateItem.getPhoneNumber());

            }
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String content = context.getResources().getString(R.string.share_comments, privatePhoneNumber);
            it.putExtra("sms_body", content);
            interDstNumList.split(";");

            context.startActivity(it);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    // send contact invite message using SMS
    public static void SendContactInviteSMS(Activity activity, String interDstNumList,
                                            boolean bIsServerSideList) {
        // This URL comes from getInviteUrlFromReplace, while SendSMS builds its own from
        // DtUtil.getInviteUrlByLanguage. So inviteSMSContent is only used on the gateway path
        // below.
        String inviteUrl = AccountManager2.getInstance().getInviteUrlFromReplace(1) + AccountManager2.getInstance().getActivatedDeviceId();
        String inviteSMSContent = activity.getResources().getString(R.string.invite_sms_content, inviteUrl);
        final ArrayList<String> targetPhoneNumberList = new ArrayList<String>();
        StringBuffer destNumBuffer = new StringBuffer();
        // The input is treated as one number. It is parsed if possible, otherwise kept raw, and
        // then given a trailing ";" so it has the same list form SendSMS expects.
        String phone = PhoneNumberParser.parserPhoneNumber(interDstNumList);
        if (phone == null) {
            phone = interDstNumList;
        }
        destNumBuffer.append(phone + ";");
        // With a usable SIM the device's own SMS app sends the invite, and none of the gateway
        // checks below run.
        if (DtUtil.isSimReady(activity)) {
            SendSMS(activity, destNumBuffer.toString(), bIsServerSideList);
            return;
        }
        // network unavailable or not connected
        if (!DTApplication.getInstance().getNetworkMonitor().isNetworkConnected() || !AppConnectionManager.getInstance().isLoggedIn()) {
            DialogUtil.ShowDialogForNetworkError(activity);
            return;
        }

        // Without an available private number there is no gateway sender, so the method returns
        // without any message or dialog.
        PrivatePhoneItemOfMine privateNumberItem = PrivatePhoneNumberManager.getInstance().getAvailableNumber();
        if (privateNumberItem != null) {
            final String privateNumber = privateNumberItem.getPhoneNumber();
            TZLog.d("ToolsForSMS", "privatephone " + privateNumber);
            String destNumList = destNumBuffer.toString();
            // Each entry is parsed again, falling back to getProcessedString, and empty results
            // are dropped. For example, "5551234;" splits to the single entry "5551234", because
            // the trailing empty piece is discarded.
            String[] split = destNumList.split(";");
            for (String destNum : split) {
                String parsePhoneNumber = PhoneNumberParser.parserPhoneNumber(destNum);
                if (parsePhoneNumber == null) {
                    parsePhoneNumber = PhoneNumberParser.getProcessedString(destNum);
                }
                if (parsePhoneNumber != null && !"".equals(parsePhoneNumber)) {
                    targetPhoneNumberList.add(parsePhoneNumber);
                }
            }
            TZLog.i("ToolsForSMS", "targetPhoneNumber is " + targetPhoneNumberList.toString());
            // Only numbers whose gateway is not yet known for this private number need a server
            // query. If the list is empty, the code moves straight to handleSmsGatewayReady.
            final ArrayList<String> unknownNumberList = SmsUtil.filterUnknownGatewayNumbers(targetPhoneNumberList, privateNumber);
            TZLog.i("ToolsForSMS", "onQuerySMSGateway isSuccess size" + unknownNumberList.size());
            if (unknownNumberList.size() > 0) {
                SmsManager.getInstance().showIndicator(activity);
                // The listener is installed on the shared SmsManager before the query starts, so
                // the result cannot arrive before it exists. The callback clears it, so later
                // queries by other callers do not run this invite code.
                SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {
                    @Override
                    public void onQuerySMSGateway(boolean isSuccess) {
                        TZLog.i("ToolsForSMS", "onQuerySMSGateway isSuccess " + isSuccess);
                        SmsManager.getInstance().dismissIndicator();
                        if (isSuccess) {
                            handleSmsGatewayReady(targetPhoneNumberList, privateNumber, inviteSMSContent);
                        } else {
                            Toast.makeText(activity, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                        }
                        SmsManager.getInstance().setListener(null);
                    }
                });
                SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(unknownNumberList, privateNumber);
            } else {
                handleSmsGatewayReady(targetPhoneNumberList, privateNumber, inviteSMSContent);
            }
        }
    }

    /**
     * Sends the invite text through the gateway to every target the private number can reach, in
     * one batch per gateway group. An empty target list returns without any dialog.
     */
    public static void handleSmsGatewayReady(final ArrayList<String> targetPhoneNumberList, final String privateNumber, String inviteSMSContent) {
        if (targetPhoneNumberList.size() == 0) {
            return;
        }
        // Numbers the gateway cannot reach are dropped here. If none remain, the
        // unsupported-destination dialog is shown instead of sending.
        final ArrayList<String> availableNumber = SmsUtil.filterSupportedGatewayNumbers(targetPhoneNumberList, privateNumber);
        TZLog.i("ToolsForSMS", " handleSmsGatewayReady available list " + Arrays.toString(availableNumber.toArray()));
        if (availableNumber.size() > 0) {
            Map<String, ArrayList<String>> groupMap = SmsManager.getInstance().groupPhoneNumbersByGateway(privateNumber, availableNumber);
            for (String key : groupMap.keySet()) {
                TZLog.d("ToolsForSMS", "pids= " + key + " and value= " + groupMap.get(key));
                SmsManager.getInstance().sendInviteSmsMessages(privateNumber, groupMap.get(key), inviteSMSContent);
            }
            String inviteUrl = AccountManager2.getInstance().getInviteUrlFromReplace(1) + AccountManager2.getInstance().getActivatedDeviceId();
            // The count reported is the number of gateway groups, not the number of recipients.
            // For example, three numbers spread over two gateways report 2.
            InviteUtil.sendToInvitee(1, groupMap.size(), false, 0, inviteUrl);
            // After the batches are handed to SmsManager, this broadcast is sent through the
            // application context.
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.SEND_INVITE_MESSAGE_TIMER));
        } else {
            SmsUtil.showUnsupportedDestinationDialog();
        }
    }

    /**
     * Intent.setType clears the data set just before it, so the recipient travels only in the
     * "address" extra. There is no try/catch, so a missing SMS app lets ActivityNotFoundException
     * reach the caller.
     */
    public static void sendSMS(Context context, String phoneNumber, String smsBody) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("smsto:"));
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", new String(phoneNumber));
        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }

    /**
     * Opens a chat for a contact. A contact with a nonzero user id goes to in-app chat by user id
     * only when the user owns no private numbers. Any other case goes to SMS chat by phone number.
     */
    public static void startSMSChat(Activity activity, final ContactListItemModel model) {
        if (model == null) {
            return;
        }
        boolean hasPrivatePhoneNumber = PrivatePhoneNumberManager.getInstance().hasPhoneNumbers();
        if (model.getUserId() != 0 && !hasPrivatePhoneNumber) {
            ChatMgr.getInstance().changeViewToChat(String.valueOf(model.getUserId()), activity);
        } else {
            String phoneNumber = null;
            // With more than one number, a picker lists each one as "<type label>:<formatted
            // number>" in array order. The click index maps straight back to that array.
            if (model.hasPhoneNumber() && model.getPhoneNumberArray() != null && model.getPhoneNumberArray().size() > 1) {
                String title = activity.getString(R.string.send_sms_to, model.getContactNameForUI());
                String[] phoneNumbers = new String[model.getPhoneNumberArray().size()];
                for (int i = 0; i < model.getPhoneNumberArray().size(); i++) {
                    ContactDataEntry data = model.getPhoneNumberArray().get(i);
                    int type = data.getType();
                    String phone = activity.getResources().getString(GlobalForContactType.getResourceIdByPhoneType(type)) + ":" + DtUtil.getFormatedPhoneNumber(data.getData());
                    phoneNumbers[i] = phone;
                    TZLog.d("ContactAdapter", "item = " + phoneNumbers[i]);
                }
                DialogFactory.ItemClickListener listener = new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The index is checked against the current array size before use, in case
                        // the click falls outside the list.
                        if (which < model.getPhoneNumberArray().size()) {
                            ContactDataEntry clickedEntry = model.getPhoneNumberArray().get(which);
                            String selectNumber = clickedEntry.getData();
                            // An entry not yet parsed is parsed when it is clicked. If parsing
                            // fails, its raw data is used.
                            if (!clickedEntry.hasParsed()) {
                                TZLog.d("ContactAdapter", " the phone number has not parsed " + selectNumber);
                                selectNumber = PhoneNumberParser.parserPhoneNumber(selectNumber);
                                if (selectNumber == null) {
                                    selectNumber = clickedEntry.getData();
                                }
                            }
                            SmsUtil.startSmsChatWithPhoneNumber(activity, selectNumber);
                        }

                    }
                };
                DialogFactory.showDialog(activity, title, null, phoneNumbers, null, listener);
            } else {
                // getContactNum is the default. It is replaced only when the first entry exists
                // and has not been parsed, by the parsed number or, failing that, its raw data.
                phoneNumber = model.getContactNum();
                if (model.getPhoneNumberArray() != null && model.getPhoneNumberArray().size() >= 1) {
                    ContactDataEntry dataEntry = model.getPhoneNumberArray().get(0);
                    if (!dataEntry.hasParsed()) {
                        phoneNumber = PhoneNumberParser.parserPhoneNumber(dataEntry.getData());
                        if (phoneNumber == null) {
                            phoneNumber = dataEntry.getData();
                        }
                    }
                }
                SmsUtil.startSmsChatWithPhoneNumber(activity, phoneNumber);
            }
        }
    }

    // send invite SMS message
    public static void SendSMS(Context context, final String interDstNumList, boolean bIsServerSideList) {
        // The invite text is invite_sms_content with the URL filled in, and groupId 0 marks a
        // plain contact invite rather than a group one. bIsServerSideList is passed through to the
        // invite report unchanged.
        try {
            Uri uri = Uri.parse("smsto:" + interDstNumList);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String inviteUrl = DtUtil.getInviteUrlByLanguage(1) + AccountManager2.getInstance().getActivatedDeviceId();
            String content = context.getResources().getString(R.string.invite_sms_content, inviteUrl);
            TZLog.i("invite", "inviteUrl: " + inviteUrl);
            it.putExtra("sms_body", content);
            String[] splitStrings = interDstNumList.split(";");
            int count = 0;
            if (splitStrings != null) {
                count = splitStrings.length;
            }
            InviteUtil.sendToInvitee(1, count, bIsServerSideList, 0, inviteUrl);
            context.startActivity(it);
            DTGetInviteLinkCmd cmd = new DTGetInviteLinkCmd();
            TpClient.getInstance().getInviteLink(cmd);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    // send invite SMS message with the given text
    public static void SendSMS(Context context, String interDstNumList, boolean bIsServerSideList, String invitesmsText) {
        // The caller's text is sent as given and no URL is added to it, but the invite report
        // still carries a freshly built URL. No invite-link command follows the launch.
        try {
            Uri uri = Uri.parse("smsto:" + interDstNumList);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", invitesmsText);
            String[] splitStrings = interDstNumList.split(";");
            int count = 0;
            if (splitStrings != null) {
                count = splitStrings.length;
            }
            InviteUtil.sendToInvitee(1, count, bIsServerSideList, 0, DtUtil.getInviteUrlByLanguage(1) + AccountManager2.getInstance().getActivatedDeviceId());
            context.startActivity(it);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }


    public static void SendSMS(Context context, String interDstNumList, boolean bIsServerSideList, String invitesmsText, int inviteType) {
        // Unlike the other senders, this one takes the invite type from the caller and reports a
        // URL from DtUtil.getLinkUrlWithInviteKey. It also logs the recipient count to GaTracker
        // under "InviteByPhone".
        try {
            Uri uri = Uri.parse("smsto:" + interDstNumList);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);

            it.putExtra("sms_body", invitesmsText);
            String[] splitStrings = interDstNumList.split(";");
            int count = 0;
            if (splitStrings != null) {
                count = splitStrings.length;
            }

            GaTracker.getInstance().trackClickAction("InviteByPhone", new String[]{String.format(TrackingEvents.inviteCountFormat, count + "")});
            InviteUtil.sendToInvitee(inviteType, count, bIsServerSideList, 0, DtUtil.getLinkUrlWithInviteKey(41));
            context.startActivity(it);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS by type...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    // start the SMS intent
    public static void StartSmsIntent(Context cxt, String dstPhoneNumber) {
        // Opens the SMS app addressed to one number with no body, and reports no invite. A missing
        // SMS app shows the toast, while any other exception is only logged with its stack trace.
        try {
            Uri uri = Uri.parse("smsto:" + dstPhoneNumber);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            cxt.startActivity(it);
        } catch (ActivityNotFoundException e) {
            TZLog.e("ToolsForSMS", "StartSmsIntent...Error starting sms intent.");
            Toast.makeText(cxt, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            TZLog.e("ToolsForSMS", "StartSmsIntent...Error :" + e + "\n" + Arrays.toString(e.getStackTrace()));
        }
    }


}
