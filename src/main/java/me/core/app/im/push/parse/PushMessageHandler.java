/*
 * Turns one incoming push payload into app behaviour: system notifications, secretary messages,
 * dialogs, floating windows, stored preferences and server requests. handlePushMessage is the
 * single entry point; it asks the subclass's initPushData for a PushInfo, applies early gates
 * (account connection, image-download pushes, per-channel low-balance shortcuts), then dispatches
 * on the notification type through one long if/else chain. Branches that return finish the push
 * there, while branches that do not return fall through to a shared tail. That tail stops for
 * secretary-local types, and otherwise rebuilds a DTMessage from the metadata JSON, drops blocked
 * senders, applies per-message-type rewrites and passes the result to
 * ToolsForNotification.onReceiveRemoteNotification. The private helpers serve only this flow, and
 * the static showLotteryOpenDialog is also used by it for one lottery type.
 */
package me.core.app.im.push.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.group.GroupServiceManager;

import app.floatwindow.BaseFloatWindowView;
import app.floatwindow.FloatWindowCallback;
import app.floatwindow.FloatWindowLotteryOpenView;
import app.floatwindow.FloatWindowManager;

import java.util.Arrays;

import callrecording.CallRecordingDatabase;
import callrecording.CallRecordingDataManager;
import callrecording.CallRecordingDialogs;

import app.activation.ActivationUtil;
import app.push.PushArrivalReporter;
import app.redeem.PushContentEvent;
import app.redeem.RedeemStore;
import app.sms.SmsManager;
import app.stats.GaTracker;
import ad.video.VideoRewardGATimer;
import billing.TelbeZoManager;
import org.greenrobot.eventbus.EventBus;
import app.lottery2.LotteryConfig2;

import me.core.app.im.activity.NewFriendsActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NewOfferManager;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.BossPushImageDownloadMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.push.RecordMetaData;
import me.core.app.im.secretary.CompleteOfferData;
import me.core.app.im.secretary.OfferData;
import me.core.app.im.secretary.SecretaryDialogManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NotificationSoundUriWithDescription;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for push handlers: a subclass supplies initPushData to turn its own channel's data into a
 * PushInfo, and inherits the whole dispatch in handlePushMessage, which works only on that
 * PushInfo plus the stored context.
 */
public abstract class PushMessageHandler implements IHandlePushMessage{
    /**
     * Log tag for most TZLog calls in this class; a few branches pass their own literal tags such
     * as "PushMessageHandler", "UtilSecretary" or "AppWallActivity" instead.
     */
    private final String tag = "PushMessageHandler";
    /**
     * Used to build notifications, read string resources and create intents; many branches use
     * DTApplication.getInstance() instead, so both the stored context and the application instance
     * are relied on while a push is handled.
     */
    protected Context context;
    /**
     * Not read by the code in this class; it is protected so subclasses can use it. Inside the
     * friend-request branch of handlePushMessage a local variable with the same name hides this
     * field.
     */
    protected Intent intent;

    /**
     * Stores both references as given, without checks; nothing is done until handlePushMessage
     * runs.
     */
    public PushMessageHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Returns true only when the metadata is a JSON object whose "k1" value is 2200; the image at
     * "urlAddress" is then handed to BossPushImageDownloadMgr and the caller stops all further
     * handling of the push. Empty or null metadata returns false without sending any event.
     */
    private boolean checkPushImageDownload(String metaData) {
        if (TextUtils.isEmpty(metaData)) {
            return false;
        }
        try {
            // Metadata that is not a JSON object, or that lacks a numeric "k1", makes getInt
            // throw, so such payloads reach the catch below and send the "download_push_exception"
            // event even though they are ordinary pushes.
            JSONObject jsonObject = new JSONObject(metaData);
            int k1 = jsonObject.getInt("k1");
            // Any other "k1" value returns false below, letting the push continue through normal
            // dispatch.
            if (k1 == 2200) {
                GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push", "", 0);
                // getString throws when "urlAddress" is missing; that also ends in the catch,
                // after the "download_push" event has already been sent.
                String urlAddress = jsonObject.getString("urlAddress");
                BossPushImageDownloadMgr.checkAndDownloadImage(urlAddress);
                return true;
            }
        } catch (Exception e) {
            // A parse failure is not fatal: false lets handlePushMessage keep going with the same
            // metadata.
            GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push_exception", "", 0);
            return false;
        }

        return false;
    }

    /**
     * Rewrites a group message built from the push and forwards it as a remote notification, but
     * only when notificationType is 247; for any other type the group message is built and then
     * dropped, so nothing is shown. The caller returns right after this method, so group messages
     * never reach the generic tail.
     */
    private void handleGroupIMNotificationMessage(int notificationType, String content, DTMessage msg) {
        TZLog.i(tag, "handleGroupIMNotificationMessage notificationType = " + notificationType + " msgType = " + msg.getMsgType());
        // msg must be a DTGroupBaseMessage; the cast is unconditional, which the caller ensures by
        // sending only message types in the group range here.
        DTMessage groupMsg = GroupServiceManager.getInstance().buildRemotePushMessage((DTGroupBaseMessage) msg);
        if (notificationType == 247) {
            try {
                JSONObject contentJson = new JSONObject(content);
                // The "type" field in the content JSON chooses how the group message is rewritten;
                // getInt throws when it is missing, which lands in the catch below.
                int type = contentJson.getInt("type");
                String displayName = "";
                // Three inner types: 8300 puts the "owner" value in as the content, 8298 leaves
                // the message as built, 8392 takes a sender name and a "content" text. Other inner
                // types also leave the message unchanged but are still notified below.
                if (type == 8300) {
                    String owner = contentJson.getString("owner");
                    groupMsg.setContent(owner);
                } else if (type == 8298) {
                    //do nothing;
                } else if (type == 8392) {
                    // optString returns "" for a missing key, so when "displayName" is absent or
                    // empty the "dspname" key is tried next; if neither exists the notification is
                    // shown with an empty display name.
                    displayName = contentJson.optString("displayName");
                    if ("".equals(displayName)) {
                        displayName = contentJson.optString("dspname");
                    }

                    String messageContent = contentJson.getString("content");
                    groupMsg.setContent(messageContent);
                }

                // The notification type is derived from the rebuilt message's own type, not from
                // the push's type 247; message type 561 is then forced to the inbound-SMS
                // notification style.
                int newNotificationType = ToolsForNotification.getNotificationTypeByMessageType(groupMsg.getMsgType());
                if (groupMsg.getMsgType() == 561) {
                    newNotificationType = ToolsForNotification.NOTIFICATION_TYPE_INBOUND_SMS;
                }
                ToolsForNotification.onReceiveRemoteNotification(context, newNotificationType, displayName, groupMsg);

            } catch (Exception e) {
                // Any exception from JSON parsing or rewriting is logged with its full stack trace
                // and then reported through Preconditions.checkState with a false condition; no
                // notification is shown for this push.
                TZLog.e(tag, "handleGroupIMNotificationMessage parse content failed " + ExceptionUtils.getStackTrace(e));
                Preconditions.checkState("handleGroupIMNotificationMessage parse json content exception ", false);
            }

        }
    }

    /**
     * Returns true when the sender is on the block list. The sender id string is converted with
     * Long.valueOf, so it is expected to be a decimal user id; a null or empty sender id is never
     * treated as blocked.
     */
    private boolean needBlock(DTMessage msg) {
        String sUserId = msg.getSenderId();
        String userId = null;
        if (sUserId != null && !sUserId.isEmpty()) {
            Long lUserId = Long.valueOf(sUserId);
            // A non-null entry from BlockListManager means the user is blocked; the id is copied
            // into userId only to drive the check and the log line below.
            if (BlockListManager.getInstance().getBlockUser(lUserId) != null) {
                userId = sUserId;
            }
        }
        if (userId != null) {
            TZLog.i(tag, "needBlock  User is blocked " + userId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a floating window announcing that a lottery's result is open. messageType is the
     * secretary entry to remove and notificationId the system notification to cancel when the user
     * confirms; both come from the push that triggered the window.
     */
    public static void showLotteryOpenDialog(final String lotteryId, final int messageType, final int notificationId) {
        FloatWindowLotteryOpenView floatWindowLotteryOpenView = new FloatWindowLotteryOpenView(new FloatWindowCallback() {
            @Override
            public void clickCancel(BaseFloatWindowView floatWindowView) {
                // Cancel only closes every floating window and records the event; the notification
                // and the secretary entry stay in place.
                FloatWindowManager.getInstance().removeAllWindows();
                GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_cancel", "1", 0);
            }

            @Override
            public void clickSure(BaseFloatWindowView floatWindowView) {
                // Confirm closes all windows, then opens the lottery screen from the application
                // context, because this callback is not tied to an activity.
                FloatWindowManager.getInstance().removeAllWindows();
                LotteryActivity.startActivityFromOtherContext(DTApplication.getInstance());
                SecretaryDialogManager.getInstance().removeSecretary(messageType);
                // Marks this lotteryId's open window as already shown and persists it immediately,
                // so the flag survives a restart; without saveToPreferences the change would stay
                // only in memory.
                LotteryConfig2.getInstance().setOpenWindowShown(lotteryId);
                LotteryConfig2.getInstance().saveToPreferences();
                // Cancels the notification posted alongside the window, so the user does not see
                // the same result twice after confirming.
                ToolsForNotification.cancelNotification(DTApplication.getInstance(), notificationId);
                GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_check_result", "1", 0);
            }
        }, lotteryId);
        floatWindowLotteryOpenView.setRank(105);
        // The window is queued with FloatWindowManager, which decides placement; the rank set just
        // above is passed to it before showing.
        FloatWindowManager.getInstance().showWindow(floatWindowLotteryOpenView);
    }

    @Override
    public void handlePushMessage() {
        TZLog.i(tag, "handlePushMessage");
        // If previews are off they are switched back on and saved each time a push arrives, so a
        // preview setting of false does not survive the next push.
        if(!NotificationSettings.getInstance().isPreviewEnabled()){
            NotificationSettings.getInstance().setPreviewEnabled(true);
            //Set default preview to True
            SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(context);
        }
        // Pushes that arrive while the account is not connected are dropped outright; nothing is
        // stored for later processing.
        if (!AccountManager2.getInstance().isConnected()) {
            TZLog.i(tag, "handlePushMessage no activated");
            return;
        }
        // The subclass builds the PushInfo; returning null is the way for it to skip a push it
        // cannot read.
        PushInfo pushInfo = initPushData();
        if (pushInfo == null) {
            TZLog.i(tag, "handlePushMessage pushInfo == null");
            return;
        }
        int pushType = pushInfo.getPushType();
        int notificationType = pushInfo.getNotificationType();
        String metaData = pushInfo.getMetaData();
        String title = pushInfo.getTitle();
        String content = pushInfo.getContent();
        String displayName = pushInfo.getDisplayName();
        String[] localArgs = pushInfo.getLocalArgs();
        boolean noSound = pushInfo.getNoSound();

        // Image-download pushes end here, before the noSound flag or any notification is applied.
        if (checkPushImageDownload(metaData)) {
            TZLog.i(tag, "download push image");
            return;
        }

        // Only true is ever passed; a push without noSound leaves whatever value
        // ToolsForNotification already holds.
        if (noSound) {
            ToolsForNotification.setNoSound(true);
        }

        TZLog.i(tag, "pushInfo : " + pushInfo.toString());
        TZLog.i(tag, "pushInfo : content:" + content + "; title:" + title + "; local args:"
                + Arrays.toString(localArgs) + "; noSound:" + noSound);

        if (pushType == PushInfo.PUSH_TYPE_FCM) {
            TZLog.i(tag, "PUSH_TYPE_FCM");
            // For FCM, type 254 carries a JSON content whose "type" picks a local low-balance
            // push: 589 for received SMS, 590 for received call. Content that is not JSON or lacks
            // "type" drops the whole push; any other inner type continues into normal dispatch
            // with notificationType still 254.
            if (254 == notificationType) {
                int totalMsgType = -1;
                try {
                    JSONObject jsonMsg = new JSONObject(content);
                    totalMsgType = jsonMsg.getInt("type");
                } catch (Exception ex) {
                    return;
                }
                TZLog.i(tag, "handlePushMessage...INBOUND_LOW_BALANCE type=" + totalMsgType);
                if(589 == totalMsgType) {
                    ToolsForNotification.generateLocalPushForLowBalanceReceiveSms();
                    return;
                } else if(590 == totalMsgType) {
                    ToolsForNotification.generateLocalPushForLowBalanceReceiveCall();
                    return;
                }
            }
        } else if (pushType == PushInfo.PUSH_TYPE_PUSHY) {
            TZLog.i(tag, "PUSH_TYPE_PUSHY");
            // Same rule as the FCM channel above: type 254 with inner type 589 or 590 produces the
            // matching local low-balance push and stops, and unreadable content drops the push.
            if (254 == notificationType) {
                int totalMsgType = -1;
                try {
                    JSONObject jsonMsg = new JSONObject(content);
                    totalMsgType = jsonMsg.getInt("type");
                } catch (Exception ex) {
                    return;
                }
                TZLog.i(tag, "handlePushMessage...INBOUND_LOW_BALANCE type=" + totalMsgType);
                if(589 == totalMsgType) {
                    ToolsForNotification.generateLocalPushForLowBalanceReceiveSms();
                    return;
                } else if(590 == totalMsgType) {
                    ToolsForNotification.generateLocalPushForLowBalanceReceiveCall();
                    return;
                }
            }
        } else if (pushType == PushInfo.PUSH_TYPE_PARSE) {
            // The Parse channel puts the low-balance code straight into notificationType instead
            // of wrapping it in a JSON content, so 589 and 590 are compared directly here.
            if(589 == notificationType) {
                ToolsForNotification.generateLocalPushForLowBalanceReceiveSms();
                return;
            } else if(590 == notificationType) {
                ToolsForNotification.generateLocalPushForLowBalanceReceiveCall();
                return;
            }
        } else if (pushType == PushInfo.PUSH_TYPE_XIAOMI) {
            // Xiaomi pushes get no channel-specific handling; they go straight to the dispatch
            // chain below.
            TZLog.i(tag, "PushMessageHandler pushInfo.PUSH_TYPE_XIAOMI");
        }

        // One Gson instance and one ParseMetaData slot are shared by the credit branches below;
        // each branch parses its own metadata into them.
        Gson gson = new Gson();
        ParseMetaData parseMetaData;
        // Secretary-local types first trigger a request for offline web messages; this happens
        // before dispatch and regardless of which branch handles the type afterwards.
        if(UtilSecretary.isSecretaryLocalMsg(notificationType)){
            TZLog.i(tag, "isSecretaryLocalMsg=true");
            DTRestCallBase request = new DTRestCallBase();
            TpClient.getInstance().getWebOfflineMessage(request);
        }
        // Friend requests from the Parse channel are shown immediately from the push text; friend
        // requests from GCM instead go through the shared tail, where the request message is
        // decoded from metadata.
        if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_FREQUEST && pushType == PushInfo.PUSH_TYPE_PARSE) {
            TZLog.i(tag, "receive Parse push notification to Friend Request.");
            // The content text is inserted into the localized friend-request template with
            // String.format, so content is expected to be the requester's display text.
            String toShow = String.format(DTApplication.getInstance().getString(R.string.notification_FREQUEST), content);
            NotificationSoundUriWithDescription pushSound = ToolsForNotification.getNotificationSoundUri(false, 268, null);
            // This local intent hides the class's intent field; it opens NewFriendsActivity and is
            // marked as started from a notification.
            Intent intent = new Intent(context, NewFriendsActivity.class);
            intent.putExtra("START_ACTIVITY_FROM_NOTIFICATION", true);
            ToolsForNotification.createNotification(context, pushSound, toShow, intent);
            return;
        } else if(ToolsForNotification.NOTIFICATION_TYPE_GIFT_SEND == notificationType) {
            // Only the text before the first "#" is kept: content "abc#def" becomes "abc", and
            // "#def" becomes an empty string.
            if(content.contains("#")) {
                String[] appKey =  content.split("#");
                content = appKey[0];
            }
            ToolsForNotification.generatePushNotificationForGift(DTApplication.getInstance(), content, displayName, notificationType);
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_SYS_PUSH) {
            // System pushes use both the title and the content of the PushInfo, unlike most
            // branches, which use only the content or localArgs.
            ToolsForNotification.generateSystemPushNotification(DTApplication.getInstance(), content, title, ToolsForNotification.NOTIFICATION_TYPE_SYS_PUSH);
            return;
        } else if(notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_CREDIT_ARRIVED) {
            // Users not yet marked as validated are reported with reportValid(5) and a matching GA
            // event before the credit notification; validated users skip the report.
            if(!SPUtilRewardInvite.readIsValidatedUser()){
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type", "5", 0);
                TpClient.getInstance().reportValid(5);
            }

            // The metadata is parsed with Gson into ParseMetaData without a try block, so
            // malformed JSON throws JsonSyntaxException out of handlePushMessage instead of being
            // logged.
            parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
            ToolsForNotification.generateNewCreditArrivedPush(DTApplication.getInstance(), parseMetaData, notificationType);
            return;
        } else if(notificationType == 2010) {
		
			 // Type 2010 is only logged, with content and metadata, under a separate log tag;
			 // nothing is shown and the push ends here.
			 TZLog.i("AppWallActivity", "push msg appwall complete offer" + "\nconetent=" + content + "\nmeta=" + metaData);
			 return;
        } else if (notificationType == 2121) {
			TZLog.i(tag, "push msg fake complete offer" + "conetent=" + content + " meta=" + metaData);
            CompleteOfferData offerData = null;
            if (!TextUtils.isEmpty(content)) {
                // The content must be a JSON CompleteOfferData; an empty content leaves offerData
                // null and the branch ends without action.
                offerData = gson.fromJson(content, CompleteOfferData.class);
            }
            if (offerData != null) {
                // Completion time prefers the push's own timestamp and falls back to the device
                // clock: a timestamp of 0 or less becomes System.currentTimeMillis().
                offerData.setCompleteTime(pushInfo.getTimestamp() > 0 ? pushInfo.getTimestamp() : System.currentTimeMillis());
                SuperOfferwallMgr.getInstance().handleOfferCompleteNotification(offerData);
            }
            return;
		} else if (notificationType == 2120) {
            TZLog.i(tag, "push msg fake complete offer" + "conetent=" + content + " meta=" + metaData);
            CompleteOfferData offerData = null;
            // Type 2120 has two paths: full offer data shows the credit notification from its
            // credits value and marks that offer as completed in SuperOfferwallMgr; without it,
            // the first local argument alone is used as the credits text.
            if (!TextUtils.isEmpty(content)) {
                offerData = gson.fromJson(content, CompleteOfferData.class);
            }
            if (offerData != null) {
                TZLog.i(tag, "call ToolsForNotification.generateImprestCreditArrivedPush(");
                ToolsForNotification.generateImprestCreditArrivedPush(DTApplication.getInstance(), offerData.getCredits(), notificationType);
                SuperOfferwallMgr.getInstance().markFakeCompletedOffer(offerData.getOfferName(), offerData.getOfferId());
            } else {
                TZLog.i(tag, "call ToolsForNotification.generateImprestCreditArrivedPush with less data");
                // With neither offer content nor local arguments, this type produces no
                // notification at all.
                if (localArgs != null && localArgs.length > 0) {
                    ToolsForNotification.generateImprestCreditArrivedPush(DTApplication.getInstance(), localArgs[0], notificationType);
                }
            }
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_CREDIT_ARRIVED_BY_SEND_LOVE) {

            // Same Gson parsing rule as the credit branch above, applied to credits received
            // through the send-love path.
            parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
            ToolsForNotification.generateNewCreditArrivedBySendLovePush(DTApplication.getInstance(), parseMetaData, notificationType);
            return;
        } else if (notificationType == 32) {
            // Type 32 builds a credit-expired notification from the parsed metadata; parsing is
            // not guarded here either.
            parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
            ToolsForNotification.generateCreditExpiredPush(DTApplication.getInstance(), parseMetaData, notificationType);
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_CREDIT_AD || notificationType == ToolsForNotification.NOTIFICATION_TYPE_KP_REWARD_CREDIT_ARRIVED) {
            // Ad and reward credit types share one path: unvalidated users are first reported,
            // exactly as for NOTIFICATION_TYPE_NEW_CREDIT_ARRIVED.
            if (!SPUtilRewardInvite.readIsValidatedUser()) {
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type", "5", 0);
                TpClient.getInstance().reportValid(5);
            }
            if (metaData != null) {
                // Metadata that UtilSecretary cannot turn into CompleteOfferData, or null
                // metadata, ends the branch with no notification.
                CompleteOfferData data = UtilSecretary.getCompleteOfferData(metaData);
                if (data != null) {
                    TZLog.i(tag, "VideoRewardGATimer push receive credits stop timer..." + "adType" + data.getAdType());
                    // The video reward timer for this ad type is stopped once the credits have
                    // arrived, using the adType from the metadata.
                    VideoRewardGATimer.getInstance().stopVideoRewardTimer(data.getAdType());
                    // Floating window work is handed to the main thread through
                    // executeInMainthread; any exception inside the runnable is swallowed, so it
                    // cannot stop the notification and the time records below.
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (FloatWindowManager.getInstance().hasWindows()) {
                                    GaTracker.getInstance().sendRoutedEvent("super_offerwall", "install_offer_close_complete_tips", "getCredit", 0);
                                    // Only the window registered under
                                    // "FloatWindowViewCompleteCondition" is removed, and only when
                                    // FloatWindowManager reports at least one window.
                                    FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowViewCompleteCondition");
                                }
                            } catch (Exception ex) {

                            }
                        }
                    });

                    ToolsForNotification.generatePushNotificationForADCreditArrival(context, data.getCredits(), data.getAdType());
                    // The last ad-credit time is saved on every successful parse; the last
                    // download-app time is saved as well only when AdManager classifies this ad
                    // type and credit amount as a download reward.
                    SharedPreferencesUtil.saveLastAdCreditTime(System.currentTimeMillis());
                    if(AdManager.isCreditForDownloadingApp(data.getAdType(), data.getCredits())) {
                        SharedPreferencesUtil.saveLastDownloadAppTime(System.currentTimeMillis());
                    }
                }
            }
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_REC_READY) {
            // Recording-ready pushes need metadata holding a RecordMetaData; a JsonSyntaxException
            // is printed and logged, and a null parse result ends the branch with nothing shown.
            if (metaData != null) {
                RecordMetaData recordMetaData = null;
                try {
                     recordMetaData = gson.fromJson(metaData, RecordMetaData.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    TZLog.e(tag, "gson parse " + metaData + " with RecordMetaData.class error " + e.getMessage());
                }
                if (recordMetaData == null) {
                    return;
                }
                // The numeric id is turned into the string key used by both the data manager and
                // the database.
                String strId = String.valueOf(recordMetaData.getId());
                TZLog.d(tag, "strId=" + strId);

                // If the recording is already loaded in memory its status is set to 1 in place, so
                // open screens see it as ready; the database row is marked complete whether or not
                // it was loaded.
                DTCallRecording recording = CallRecordingDataManager.getInstance().getRecordingById(strId);
                if (recording != null){
                    TZLog.d(tag, "item != null");
                    recording.status = 1;
                }else{
                    TZLog.d(tag, "item == null");
                }
                CallRecordingDatabase.markRecordingComplete(strId);
                // The broadcast carries the recording id under "ItemId", letting listening screens
                // enable playback of that item without reloading.
                Intent canPlayIntent = new Intent(BroadcastAction.CALL_RECORDING_PROCESSING_CAN_PLAY);
                canPlayIntent.putExtra("ItemId", recordMetaData.getId());
                DTApplication.getInstance().sendBroadcast(canPlayIntent);
                // The notification is posted with result 0; the deliver branch below passes the
                // real result instead.
                ToolsForNotification.generatePushNotificationForRecording(context, notificationType, 0);
            }
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_REC_DELIVER) {
            if (metaData != null) {
                // For delivery results the metadata is parsed without a try block, unlike the
                // ready branch above.
                RecordMetaData recordMetaData = gson.fromJson(metaData, RecordMetaData.class);
                String strId = String.valueOf(recordMetaData.getId());
                int result = recordMetaData.getResult();
                TZLog.d(tag, "strId=" + strId + "; result=" + result);
                // result 1 means the recording was forwarded; any other value logs the error code
                // to GA as the event value and shows the failure dialog.
                if (result == 1) {
                    CallRecordingDialogs.showForwardedDialog();
                }
                else {
                    int errCode = recordMetaData.getErrCode();
                    TZLog.d(tag, "errCode=" + errCode);
                    GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_error", "Forward ErrCode", errCode);
                    CallRecordingDialogs.showForwardFailedDialog();
                }
                // The same result value goes to the notification, so it can reflect success or
                // failure.
                ToolsForNotification.generatePushNotificationForRecording(context, notificationType, recordMetaData.getResult());
            }
            return;
        } else if (24 == notificationType) {
            // Type 24 is shown as a notification while the app is in the background and as an
            // in-app dialog while it is in the foreground, never both.
            if (DTApplication.getInstance().isAppInBackground()) {
                ToolsForNotification.generatePushNotificationForRecording(DTApplication.getInstance(), notificationType, 1);
            }
            else {
                CallRecordingDialogs.showPushExpireDialog();
            }
            return;
        } else if (ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_CREATE == notificationType || ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_MODIFY == notificationType ||
                ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_CANCEL == notificationType || ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_REMIND == notificationType ||
                ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_COST_CREDIT == notificationType || ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_LOW_BALANCE == notificationType ||
                ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_DATE_REMIND == notificationType || ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_ATTENDEES_REMIND == notificationType ||
                ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_THEME_REMIND == notificationType || ToolsForNotification.NOTIFICATION_TYPE_CONFERENCE_CALL_OUTLINE_REMIND == notificationType) {
            // Conference-call types hand the raw local arguments to ToolsForNotification; this
            // branch does not return, so it continues to the shared tail below.
            TZLog.i(tag, "NOTIFICATION_TYPE_CONFERENCE_CALL_CREATE");
            ToolsForNotification.createNotificationForConferenceCall(context, localArgs, notificationType);
        } else if (notificationType == 201 || notificationType == 202 ||
                notificationType == 203 || notificationType == 204 || notificationType == 205) {
            TZLog.d(tag, "ntoficaiton type google voice type = " + notificationType);
            // Types 201 to 205 need only the number in the first local argument; the message slot
            // is passed as null. Missing arguments are logged and nothing is shown.
            if(localArgs != null && localArgs.length > 0) {
                String googleVoiceNumber = localArgs[0];
                ToolsForNotification.createNotificationForGoogleVoice(context, notificationType, googleVoiceNumber, null);
            } else {
                TZLog.e(tag, "localArgs length is 0 localArgs = " + localArgs);
            }
            
            return;
        } else if(notificationType == 206) {
            // Type 206 needs exactly two arguments, number and message; any other count is
            // silently ignored.
            if(localArgs != null && localArgs.length == 2) {
                String googleVoiceNumber = localArgs[0];
                String message = localArgs[1];
                ToolsForNotification.createNotificationForGoogleVoice(context, notificationType, googleVoiceNumber, message);
            }
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_DONWLOAD_APP_OFFER || notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_OTHER_OFFER) {
            TZLog.i(tag, "receive a new offer push.");
            // OfferData is built straight from the metadata string; the rank is 2 for other-offer
            // pushes and 1 for download-app offers, and it is passed into the record together with
            // the arrival time.
            OfferData offerData = new OfferData(metaData);
            int rank = (notificationType == ToolsForNotification.NOTIFICATION_TYPE_NEW_OTHER_OFFER) ? 2 : 1;
            NewOfferManager.NewOfferRecord newOfferRecord = NewOfferManager.getInstance().createOfferRecord(rank, offerData, System.currentTimeMillis());
            // A null record means NewOfferManager rejected the offer, and the push ends without
            // analytics or a notification.
            if(newOfferRecord == null) {
                return;
            }
            String offerName = newOfferRecord.getOfferName();
            TZLog.i(tag, "receive a new offer push, offerName:" + offerName);
            if (offerName != null) {
                // Blank characters are removed from the offer name before it is used as the GA
                // label.
                GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_receive_push", ToolsForAll.replaceBlank(offerName), 0);
            }
            // The rest of the offer handling, including any notification, happens asynchronously
            // inside NewOfferManager.
            NewOfferManager.getInstance().handleNewOfferPushAsync(context, newOfferRecord);
            return;
        } else if(notificationType == ToolsForNotification.NOTIFICATION_TYPE_BOSS){
            // Plain boss pushes need non-empty content, which becomes the secretary notification
            // text.
            if(content == null || content.isEmpty()) {
                return;
            }
            ToolsForNotification.createNotificationForNormalSecretaryPush(context, notificationType, content);
            return;
        } else if(notificationType == ToolsForNotification.NOTIFICATION_TYPE_BOSS_LINK) {
            GaTracker.getInstance().sendEvent("boss_push_181", "boss_push_181_receive_push", null, 0);
            TZLog.i("PushMessageHandler", "handlePushMessage, 181");
            if (content != null && !content.isEmpty()) {
                // Scheme type 5 shows a tips notification, 4 an advanced boss push, anything else
                // a normal secretary push. Empty content shows nothing, and this branch does not
                // return, so it continues to the shared tail.
                if (pushInfo.getSchemeType() == 5) {
                    ToolsForNotification.createNotificationForNormalElraniaTipsPush(context, content);
                } else if (pushInfo.getSchemeType() == 4) {
                    ToolsForNotification.createNotificationForBossAdvancedPush(context, content);
                } else {
                    ToolsForNotification.createNotificationForNormalSecretaryPush(context, notificationType, content);
                }
            }
        } else if(notificationType == 2310) {
            TZLog.i("PushMessageHandler", "handlePushMessage, cancel new offer");
            // The first local argument names the offer to cancel; a missing or empty name does
            // nothing. Cancellation runs in the background inside NewOfferManager.
            if (localArgs != null && localArgs.length > 0) {
                String offerName = localArgs[0];
                TZLog.i("PushMessageHandler", "handlePushMessage, cancel new offer, offer name:" + offerName);
                if (offerName != null && !offerName.isEmpty()) {
                    NewOfferManager.getInstance().cancelNewOfferInBackground(offerName);
                }
            }
            return;
        } else if(notificationType == 207) {
            TZLog.i("PushMessageHandler", "handlePushMessage, renew uk private phone befor 5 days, but balance less than 75 credits");
            // Needs exactly three arguments: number, target month and needed balance. An empty
            // number stops the whole push; the secretary dialog notification is built from a
            // localized template.
            if (localArgs != null && localArgs.length == 3) {
                String phoneNumber = localArgs[0];
                String toMonth = localArgs[1];
                String needBalance = localArgs[2];
                if (phoneNumber.isEmpty()) {
                    return;
                }
                // When the number is one of the user's own, its order price replaces the server's
                // balance text: a server value "75" with a local order price of 80 shows "80".
                PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findOwnNumber(phoneNumber);
                if (number != null) {
                    needBalance = "" + number.getOrderPrice();
                }
                String message = context.getResources().getString(R.string.private_number_uk_keep_active_tip, phoneNumber, toMonth, needBalance);
                DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, dtMessage);
            }
        }else if(notificationType == 208) {
            TZLog.i("PushMessageHandler", "handlePushMessage, uk private phone, but balance less than 75 credits.");
            // Same layout as type 207 but with two arguments and no balance lookup; an empty
            // number stops the push.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String toMonth = localArgs[1];
                if (phoneNumber.isEmpty()) {
                    return;
                }
                String message = context.getResources().getString(R.string.private_number_uk_active_low_balance, phoneNumber, toMonth);
                DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, dtMessage);
            }
        }else if(notificationType == 209) {
            // Type 209 uses the server's message text directly and stops when that text is empty;
            // the number is passed along for the private-number notification.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String message = localArgs[1];
                if (message.isEmpty()) {
                    return;
                }
                ToolsForNotification.createNotificationForPrivatePhoneNumber(context, notificationType, message, phoneNumber);
            }
        }else if(notificationType == 210) {
            TZLog.i("PushMessageHandler", "handlePushMessage, uk private phone renew succeed by month");
            // A successful monthly renewal uses the plain notification style rather than the
            // secretary dialog; an empty month stops the push.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String toMonth = localArgs[1];
                if (toMonth.isEmpty()) {
                    return;
                }
                String message = context.getResources().getString(R.string.private_num_renew_month, phoneNumber, toMonth);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if (notificationType == 2101) {
            // Same argument layout and order-price override as type 207, formatted with the
            // generic private-phone renewal template.
            if (localArgs != null && localArgs.length == 3) {
                String phoneNumber = localArgs[0];
                String toMonth = localArgs[1];
                String needBalance = localArgs[2];
                if (phoneNumber.isEmpty()) {
                    return;
                }
                PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findOwnNumber(phoneNumber);
                if (number != null) {
                    needBalance = "" + number.getOrderPrice();
                }
                String message = context.getResources().getString(R.string.common_private_phone_will_renew_notify, phoneNumber, toMonth, needBalance);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (notificationType == 2102) {
            // Two arguments, number and month, for the low-balance renewal template; an empty
            // number stops the push.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String toMonth = localArgs[1];
                if (phoneNumber.isEmpty()) {
                    return;
                }
                String message = context.getResources().getString(R.string.common_private_phone_lowbalance_renew_notify, phoneNumber, toMonth);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (notificationType == 2103) {
            // The second argument is treated as the month text and placed into the renewal
            // template; an empty value stops the push.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String message = localArgs[1];
                if (message.isEmpty()) {
                    return;
                }
                String toMsg = context.getResources().getString(R.string.private_num_renew_month, phoneNumber, message);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, toMsg);
                ToolsForNotification.generateNotification(context, toMsg, msg);
            }
        } else if (notificationType == 2104) {
            // Type 2104 passes both arguments straight through, with no emptiness check on either.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String message = localArgs[1];
                ToolsForNotification.createNotificationForPrivatePhoneNumber(context, notificationType, message, phoneNumber);
            }
        } else if (notificationType == 2310) {
            TZLog.i("PushMessageHandler", "handlePushMessage, cancel new offer");
            if (localArgs == null || localArgs.length <= 0) {
                return;
            }

            String offerName = localArgs[0];
            TZLog.i("PushMessageHandler", "handlePushMessage, cancel new offer, offer name:" + offerName);
            if (offerName == null || offerName.isEmpty()) {
                return;
            }

            NewOfferManager.getInstance().cancelNewOfferInBackground(offerName);
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_LEVEL_CHANGE_UPGRADE) {
            // An upgrade records change type 1, marks it as not yet seen and raises the stored
            // level by one, for example from 3 to 4, before the notification.
            SharedPreferencesUtilCheckin.saveChangeType(1);
            SharedPreferencesUtilCheckin.saveIsFirst(true);
            int cLevel = SharedPreferencesUtilCheckin.getCurrentLevel();
            int nLevel = cLevel + 1;
            SharedPreferencesUtilCheckin.saveCurrentLevel(nLevel);
            ToolsForNotification.generateLevelUpgradeNotification(context);
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_LEVEL_CHANGE_LOST) {
            // A lost level records change type -1 and marks it as not yet seen; the stored level
            // number is left unchanged.
            SharedPreferencesUtilCheckin.saveChangeType(-1);
            SharedPreferencesUtilCheckin.saveIsFirst(true);
            ToolsForNotification.generateLevelLostNotification(context);
            return;
        } else if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_COMMON_PUSH_FORMAT) {
            TZLog.i(tag, "group -" + "notificationType=" + notificationType);
            // The content is JSON whose "type" decides the path: media message types rewrite the
            // push and continue to the tail, 2401 continues unchanged, and any other type ends the
            // push. Any exception, such as a missing "type", is logged, reported through
            // Preconditions.checkState and ends the push.
            try {
                JSONObject contentJson = new JSONObject(content);
                int type = contentJson.getInt("type");
                if(MessageFactory.isMediaMsgType(type)) {
                    if(content != null) {
                        try {
                            TZLog.i("PushMessageHandler", "content = " + content);
                            JSONObject json = new JSONObject(content);
                            // The group name is written to a static field on ToolsForNotification,
                            // so it is shared state read later by the notification code; the push
                            // content is then replaced by the "textinfo" text.
                            ToolsForNotification.groupName = json.optString("groupName");
                            TZLog.i("PushMessageHandler", "groupName is " + ToolsForNotification.groupName);
                            content = json.optString("textinfo");
                        } catch (JSONException e) {
                            TZLog.i("PushMessageHandler", "JSONException e = " + e.getMessage());
                        }
                    }
                    // From here on the message type stands in for the notification type, so the
                    // tail's secretary check, its default-type substitution and the final
                    // notification all see the media type.
                    notificationType = type;
                } else if (type == 2401) {
                    TZLog.i(tag, "receive DTMESSAGE_TYPE.MSG_TYPE_PSTN_INBOUND_CAll_FORWARD_NOTIFY remote push");
                } else {
                    return;
                }
            } catch(Exception e) {
                String error = ExceptionUtils.getFullStackTrace(e);
                TZLog.e(tag, "parse common push format message failed " + error);
                Preconditions.checkState(" parse common push format message failed " + error, false);
                return;
            }
        } else if(notificationType == 2303) {
            if(localArgs != null) {
                // The renewal month is read from the first local argument, so a non-null array is
                // expected to hold at least one element.
                String month = localArgs[0];
                String message = context.getString(R.string.renew_unlimited_text_plan_success, month);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2304) {
            if(localArgs != null) {
                String month = localArgs[0];
                String message = context.getString(R.string.renew_unlimited_text_plan_failed, month);
                // The in-app link tags are stripped so the secretary text shows as plain words;
                // the patterns contain no regex metacharacters, so replaceAll removes them
                // literally.
                message = message.replaceAll("<inapplink>", "");
                message = message.replaceAll("</inapplink>", "");
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (notificationType == 2105) {
            // Needs three non-empty arguments: number, credit amount and day count. Numbers whose
            // country code is "1" drop their first digit and are reformatted, so "12025550123" is
            // formatted from "2025550123".
            if (localArgs != null && localArgs.length == 3) {
                String phoneNumber = localArgs[0];
                String creditAmount = localArgs[1];
                String day = localArgs[2];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(creditAmount)
                        && !StringUtils.isEmpty(day)){

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }
                    // The day argument is read with Integer.valueOf, so it must be a decimal
                    // integer; TimeUtil turns it into the day text for the template.
                    String message = this.context.getString(R.string.tril_number_expiring_last_7_tip, phoneNumber, creditAmount, TimeUtil.getDayInfo(Integer.valueOf(day)));

                    // New free numbers, checked on the normalized form of the possibly reformatted
                    // number, get a different template with the in-app link markup removed.
                    String ppNumber = PrivatePhoneHelper.normalizePhoneNumber(phoneNumber);
                    if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(ppNumber)) {
                        message = this.context.getString(R.string.new_free_num_trial_toexpire, phoneNumber, day);
                        message = StrUtils.clearInAppLink(message);
                    }

                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            }

        } else if (notificationType == 2106) {
            // Two non-empty arguments, number and credit amount; US reformatting as in type 2105,
            // and new free numbers use the gift template.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String creditAmount = localArgs[1];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(creditAmount)) {

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }
                    String message = this.context.getString(R.string.tril_number_extended_to_reward_number, phoneNumber, creditAmount);

                    String ppNumber = PrivatePhoneHelper.normalizePhoneNumber(phoneNumber);
                    if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(ppNumber)) {
                        message = this.context.getString(R.string.new_free_num_trial_togift, phoneNumber);
                    }
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotification(context, message, msg);
                }
            }

        } else if (notificationType == 2107) {
            // Two non-empty arguments, number and day count, with the same US reformatting as
            // above.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(day)){

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }
                    String message = this.context.getString(R.string.reward_number_expiring_greater_10, phoneNumber, TimeUtil.getDayInfo(Integer.valueOf(day)));

                    String ppNumber = PrivatePhoneHelper.normalizePhoneNumber(phoneNumber);
                    if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(ppNumber)) {
                        // For new free numbers the remaining validity is 30 minus the given day
                        // count: a day value of "12" shows "18".
                        int validDays = 30 - Integer.valueOf(day);
                        message = StrUtils.clearInAppLink((this.context.getString(R.string.new_free_num_gift_toexpire, phoneNumber, validDays+"")));
                    }

                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            }


        } else if (notificationType == 2108) {
            // Three non-empty arguments: number, day count and money. New free numbers reuse the
            // gift-expiry template with the raw day value, cleared of in-app links.
            if (localArgs != null && localArgs.length == 3) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];
                String money = localArgs[2];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(day)
                        && !StringUtils.isEmpty(money)){

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }

                    String message = this.context.getString(R.string.reward_number_expiring_not_greater_10, phoneNumber,
                            TimeUtil.getDayInfo(Integer.valueOf(day)), money);

                    String ppNumber = PrivatePhoneHelper.normalizePhoneNumber(phoneNumber);
                    if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(ppNumber)) {
                        message = StrUtils.clearInAppLink(this.context.getString(R.string.new_free_num_gift_toexpire, phoneNumber, day));
                    }

                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            }
        } else if(notificationType == 2109 || notificationType == 2110) {
            // Types 2109 and 2110 share one template and need exactly four arguments; the message
            // limit, the fourth argument, is not checked for emptiness before formatting.
            if (localArgs != null && localArgs.length == 4) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];
                String callLimit = localArgs[2];
                String msgLimit = localArgs[3];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(day) && !StringUtils.isEmpty(callLimit)){

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }
                    String message = this.context.getString(R.string.tollfree_premium_number_expiring, phoneNumber,
                            TimeUtil.getDayInfo(Integer.valueOf(day)), callLimit, msgLimit);

                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            }
        } else if(notificationType == 190) {
            // Uses only the first argument as the expiring number, with US reformatting as above;
            // an empty number shows nothing.
            if (localArgs != null && localArgs.length > 0) {
                String phoneNumber = localArgs[0];

                if (!StringUtils.isEmpty(phoneNumber)){

                    if ("1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))) {
                        phoneNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
                    }
                    String message = this.context.getString(R.string.private_num_expire, phoneNumber);

                    String ppNumber = PrivatePhoneHelper.normalizePhoneNumber(phoneNumber);
                    if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(ppNumber)) {
                        // For new free numbers the stored pay type refines the text: 1 selects the
                        // trial-expired template and 3 the gift-expired template; any other pay
                        // type, or no stored number, keeps the generic expiry text.
                        PrivatePhoneItemOfMine ppi = PrivatePhoneNumberManager.getInstance().findNumber(ppNumber);
                        if (ppi != null) {
                            if (ppi.getPayType() == 1 /*Free trial number*/) {
                                message = this.context.getString(R.string.new_free_num_trial_expire, phoneNumber);
                            } else if (ppi.getPayType() == 3 /*Gift reward number*/){
                                message = this.context.getString(R.string.new_free_num_gift_expire, phoneNumber);
                            }
                        }
                    }
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            }
        } else if(notificationType == 2111) {
            TZLog.d(tag, "2111, localArgs:" + localArgs);
            // Call recording renewal succeeded: exactly two non-empty arguments, number and end
            // time, inserted unchanged into the plain notification.
            if(localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String endTime = localArgs[1];

                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(endTime)){
                    String message = this.context.getString(R.string.call_recording_renewal_success_notification, phoneNumber, endTime);
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotification(context, message, msg);
                }
            }
        } else if(notificationType == 2112) {
            TZLog.d(tag, "2112, localArgs:" + localArgs);
            // Renewal failed: exactly two non-empty arguments, number and credits needed.
            if (localArgs != null && localArgs.length == 2) {
                String phoneNumber = localArgs[0];
                String creditsNeeded = localArgs[1];

                if(!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(creditsNeeded)) {
                    String message = this.context.getString(R.string.call_recording_renewal_failed_notification, phoneNumber, creditsNeeded);
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotification(context, message, msg);
                }
            }
        } else if(notificationType == 2113) {
            TZLog.d(tag, "2113, localArgs:" + localArgs);
            // Upcoming renewal: three non-empty arguments; the template takes credits first, then
            // the number, then the day text built from the integer day count.
            if (localArgs != null && localArgs.length == 3) {
                String phoneNumber = localArgs[0];
                String days = localArgs[1];
                String creditsNeeded = localArgs[2];

                if(!StringUtils.isEmpty(creditsNeeded) && !StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(days)) {
                    String message = this.context.getString(R.string.call_recording_will_renewal_notification, creditsNeeded, phoneNumber, TimeUtil.getDayInfo(Integer.valueOf(days)));
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotification(context, message, msg);
                }
            }
        } else if(notificationType == 2211) {
            // Top-up completed: the shown number is "+" plus the country code, a space, and the
            // number with that code removed through TelbeZoManager.removePrefix; currency and
            // local amount follow.
            if(localArgs != null && localArgs.length == 3) {
                String phone = localArgs[0];
                String currency = localArgs[1];
                String amountLocal = localArgs[2];
                String code = DtUtil.getCountryCodeByPhoneNumber(phone);
                String aboutPhoneStr = "+" + code + " " + TelbeZoManager.removePrefix(code, phone);
                String message = this.context.getString(R.string.inte_topup_secretary_recharge_completed, aboutPhoneStr, currency, amountLocal);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2212) {
            // Top-up failed: the message shows the number exactly as received from the push.
            if(localArgs != null && localArgs.length == 1) {
                String phone = localArgs[0];
                String code = DtUtil.getCountryCodeByPhoneNumber(phone);
                TelbeZoManager.removePrefix(code, phone);
                String message = this.context.getString(R.string.inte_topup_secretary_recharge_failed, phone);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2213) {
            if(localArgs != null && localArgs.length == 2) {
                String code = localArgs[0];
                String currency = localArgs[1];
                // The first argument is an ISO country code, converted into a country name for the
                // promotion text.
                String message = this.context.getString(R.string.inte_topup_secretary_promotion, ToolsForCountryCode.GetCountryNameForIsoCode(code), currency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2214) {
            // Transaction-fee failure shows a fixed message with no arguments in it and sends a GA
            // event; it still requires exactly one argument to run.
            if(localArgs != null && localArgs.length == 1) {
                String phone = localArgs[0];
                String code = DtUtil.getCountryCodeByPhoneNumber(phone);
                TelbeZoManager.removePrefix(code, phone);
                String message = this.context.getString(R.string.inte_topup_v2_transaction_fee_fail);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
                GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_transaction_fee_failed", null, 0);
            }
        } else if(notificationType == 2215) {
            // Transaction-fee success formats only the second argument, the local currency and
            // amount text.
            if(localArgs != null && localArgs.length == 2) {
                String phone = localArgs[0];
                String localCurrencyAndAmount = localArgs[1];
                String message = this.context.getString(R.string.inte_topup_v2_transaction_fee_success, localCurrencyAndAmount);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
                GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_transaction_fee_success", null, 0);
            }
        } else if(notificationType == 2601) {
            if(localArgs != null && localArgs.length > 1) {
                String privateNumber = localArgs[0];
                String extraArgs = localArgs[1];
                String message;
                // An empty or "0" extra value selects the plain port-out success text; any other
                // value, such as "25", is shown in the detailed success template.
                if(!StringUtils.isEmpty(extraArgs) && !extraArgs.equals("0")) {
                    message = this.context.getString(R.string.portout_secretary_tip_succeed, DtUtil.getFormatedPrivatePhoneNumber(privateNumber), extraArgs);
                } else {
                    message = DTApplication.getInstance().getString(R.string.portout_from_secretary_portout_success, DtUtil.getFormatedPrivatePhoneNumber(privateNumber));
                }
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2602) {
            // Port-out failed for low balance: the number is formatted for display and the extra
            // argument shown as given, in the secretary dialog style.
            if(localArgs != null && localArgs.length > 1) {
                String privateNumber = localArgs[0];
                String extraArgs = localArgs[1];
                String message = this.context.getString(R.string.portout_secretary_tip_fail_low_balance, DtUtil.getFormatedPrivatePhoneNumber(privateNumber), extraArgs);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if(notificationType == 2603) {
            // Port-out rejected for invalid information: only the formatted number is needed.
            if(localArgs != null && localArgs.length > 0) {
                String privateNumber = localArgs[0];
                String message = this.context.getString(R.string.portout_secretary_tip_fail_invalid_info, DtUtil.getFormatedPrivatePhoneNumber(privateNumber));
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2604) {
            if(localArgs != null && localArgs.length > 0) {
                String privateNumber = localArgs[0];
                // The app name comes from resources so the pay-needed text names this app.
                String appName = DTApplication.getInstance().getString(R.string.app_name);
                String message = DTApplication.getInstance().getString(R.string.portout_from_secretary_pay_needed, DtUtil.getFormatedPrivatePhoneNumber(privateNumber), appName);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if(notificationType == 2606) {
            if(localArgs != null && localArgs.length > 0) {
                String privateNumber = localArgs[0];
                String message = this.context.getString(R.string.portout_secretary_tip_check_no_callback_notify_push, DtUtil.getFormatedPrivatePhoneNumber(privateNumber));
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if(notificationType == 2607) {
            // Port-out subscription succeeded; shown in the secretary dialog style.
            if(localArgs != null && localArgs.length > 0) {
                String privateNumber = localArgs[0];
                String message = this.context.getString(R.string.portout_secretary_tip_subs_succeed, DtUtil.getFormatedPrivatePhoneNumber(privateNumber));
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (2701 == notificationType) {
            // Voice mail types 2701 to 2705 each show a notification and then request the private
            // number list from the server, so locally cached number data can pick up the change.
            // Each needs at least the listed number of arguments; extra ones are ignored.
            if (localArgs !=null && localArgs.length >= 2) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];
                String message = this.context.getString(R.string.voice_mail_free_ends_tip, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), day);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);

                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            }
        } else if (2702 == notificationType) {
            if (localArgs !=null && localArgs.length >= 3) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];
                String count = localArgs[2];
                String message = this.context.getString(R.string.voice_mail_trial_ends_tip, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), day, count);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);

                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            }
        } else if (2703 == notificationType) {
            if (localArgs !=null && localArgs.length >= 2) {
                String phoneNumber = localArgs[0];
                String count = localArgs[1];
                String message = this.context.getString(R.string.voice_mail_usage_limit_for_free, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), count);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);

                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            }
        } else if (2704 == notificationType) {
            if (localArgs !=null && localArgs.length >= 2) {
                String phoneNumber = localArgs[0];
                String count = localArgs[1];
                String message = this.context.getString(R.string.voice_mail_usage_limit_for_temporary, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), count);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);

                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            }
        } else if (2705 == notificationType) {
            if (localArgs !=null && localArgs.length >= 3) {
                String phoneNumber = localArgs[0];
                String day = localArgs[1];
                String count = localArgs[2];
                String message = this.context.getString(R.string.voice_mail_ends_tip, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), day, count);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);

                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            }
        } else if (3220 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_PURCHASE_NOTIFY");
            // Lottery purchase needs at least three arguments: number, ticket count and ticket
            // currency; the ticket count is also the GA label.
            if (localArgs !=null && localArgs.length > 2) {
                String phoneNumber = localArgs[0];
                String ticketCount = localArgs[1];
                String ticketCurrency = localArgs[2];
                GaTracker.getInstance().sendRoutedEvent("lottery", "purchase_notify", ticketCount, 0);
                String message = this.context.getString(R.string.lottery_push_you_purchase, phoneNumber, ticketCount, ticketCurrency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (3221 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_BEGIN_TO_DRAW_NOTIFY");
            // The notification id returned for the result-open message is kept, so the floating
            // window shown while the app is in the background can cancel it when the user
            // confirms.
            if (localArgs != null && localArgs.length > 0) {
                String lotteryId = localArgs[0];
                GaTracker.getInstance().sendRoutedEvent("lottery", "begin_to_draw_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_result_is_open, lotteryId);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                int showNotifyId = ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                if (DTApplication.getInstance().isAppInBackground()) {
                    GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_show", "1", 0);
                    showLotteryOpenDialog(lotteryId, notificationType, showNotifyId);
                }
            }
        } else if (3222 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_BONUS_RECEIVED_NOTIFY");
            // Bonus received: at least two arguments, lottery id and currency, shown as a plain
            // notification.
            if (localArgs !=null && localArgs.length > 1) {
                String lotteryId = localArgs[0];
                String lotteryCurrency = localArgs[1];
                GaTracker.getInstance().sendRoutedEvent("lottery", "bonus_receive_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_claimed_success, lotteryId, lotteryCurrency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if (3223 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_OVER_10W_JOINS_NOTIFY");
            // Participation threshold passed: same two arguments and the plain notification style.
            if (localArgs !=null && localArgs.length > 1) {
                String lotteryId = localArgs[0];
                String lotteryCurrency = localArgs[1];
                GaTracker.getInstance().sendRoutedEvent("lottery", "pver_10w_joins_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_prize_is_over, lotteryId, lotteryCurrency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if (3224 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_HAVE_CHECKED_WILL_EXPIRE_NOTIFY");
            // Types 3224 and 3225 warn about expiring prizes and use the secretary dialog style
            // with lottery id and currency.
            if (localArgs !=null && localArgs.length > 1) {
                String lotteryId = localArgs[0];
                String lotteryCurrency = localArgs[1];
                GaTracker.getInstance().sendRoutedEvent("lottery", "have_checked_will_expire_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_havent_claimed, lotteryId, lotteryCurrency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (3225 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_WITHOUT_CHECKED_WILL_EXPIRE_NOTIFY");
            if (localArgs !=null && localArgs.length > 1) {
                String lotteryId = localArgs[0];
                String lotteryCurrency = localArgs[1];
                GaTracker.getInstance().sendRoutedEvent("lottery", "without_checked_will_expir_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_lottery_expire_soon, lotteryId, lotteryCurrency);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (3226 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_PURCHASE_AGAIN_NOTIFY");
            // Repeat purchase needs at least four arguments; the ticket currency, not the count,
            // is the GA label here.
            if (localArgs !=null && localArgs.length > 3) {
                String phoneNumber = localArgs[0];
                String ticketCount = localArgs[1];
                String ticketCurrency = localArgs[2];
                String totalTicketCount = localArgs[3];
                GaTracker.getInstance().sendRoutedEvent("lottery", "purchase_again_notify", ticketCurrency, 0);
                String message = this.context.getString(R.string.lottery_push_your_total_tickets, phoneNumber, ticketCount, ticketCurrency, totalTicketCount);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if (3228 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_OPEN_RESULT_FOR_48_HOURS");
            // A winner notice needs only the lottery id.
            if (localArgs != null && localArgs.length > 0) {
                String lotteryId = localArgs[0];
                GaTracker.getInstance().sendRoutedEvent("lottery", "open_result_for_48_hours_notify", lotteryId, 0);
                String message = this.context.getString(R.string.lottery_push_you_lucky_winner, lotteryId);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
            }
        } else if (3229 == notificationType) {
            TZLog.i(tag, "MESSAGE_TYPE_LOTTERY_DELIVER_A_FREE_TICKET");
            // A free ticket needs no arguments; a fixed message is always shown for this type.
            GaTracker.getInstance().sendRoutedEvent("lottery", "get_free_tickets_notify", "", 0);
            String message = this.context.getString(R.string.lottery_push_you_got_free_lottery);
            DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
            ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
        } else if (2116 == notificationType) {
            // The metadata here is a JSON array, not an object; its third element, turned into a
            // string, is the found number. Fewer than three elements shows nothing, and parse
            // errors are only printed.
            if (StringUtils.isEmpty(metaData)) {
                return;
            }
            try {
                JSONArray jsonArray = new JSONArray(metaData);
                if (jsonArray.length() >= 3) {
                    String phoneNumber = "" + jsonArray.get(2);
                    String message = this.context.getString(R.string.search_wildcard_private_number_success, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber));
                    DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                    ToolsForNotification.generateNotificationForSecretaryDialog(context, message, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(notificationType == 2117) {
            // The search-failed text shows the number as received, without display formatting.
            if(localArgs != null && localArgs.length > 0) {
                String privateNumber = localArgs[0];
                String message = this.context.getString(R.string.search_wildcard_private_number_fail, privateNumber);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, message);
                ToolsForNotification.generateNotification(context, message, msg);
            }
        } else if(notificationType == 2512 || notificationType == 2511) {
            // Both conference types need two arguments, caller and call info. For 2511 the caller
            // is a numeric user id looked up in contacts; for 2512 it is a phone number looked up
            // in contacts. A found contact's display name replaces the raw value, and
            // conferenceType ends up equal to the notification type.
            if(localArgs != null && localArgs.length >= 2) {
                String callerName = localArgs[0];
                String callInfo = localArgs[1];
                int conferenceType = 2511;
                if(notificationType == 2511) {
                    ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(callerName));
                    if(contact != null) {
                        callerName = contact.getDisplayName();
                    }
                } else if(notificationType == 2512) {
                    ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(callerName);
                    if(contact != null) {
                        callerName = contact.getDisplayName();
                    }
                    conferenceType = 2512;
                } else {
                    conferenceType = 0;
                }
                ToolsForNotification.createConferenceCallPushForPhoneMail(context, callerName, callInfo, conferenceType);
            }
        } else if(notificationType == 2513) {
            if(localArgs != null && localArgs.length >= 2) {
                String callerName = localArgs[0];
                String callInfo = localArgs[1];
                try {
                    // The extra information is the second element of the metadata read as a JSON
                    // array; a parse failure is printed and no notification is created.
                    String extraInfo = new JSONArray(pushInfo.getMetaData()).getString(1);
                    ToolsForNotification.createConferenceCallPushForDTUser(context, callerName, callInfo, extraInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(notificationType == 2008) {
            if(metaData != null) {
                try {
                    // The credits text defaults to "0" when the key is missing; metadata that is
                    // not a JSON object is printed and skipped.
                    String credits = new JSONObject(metaData).optString("credits", "0");
                    ToolsForNotification.createAppWallCreditsPush(context, credits, 2008);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(notificationType == 3801) {
            if(localArgs != null && localArgs.length >= 2) {
                // The first two arguments fill the check-in tip, shown with a fixed button text.
                String title1 = String.format(context.getResources().getString(R.string.push_check_in_tip4), localArgs[0], localArgs[1]);
                String title2 = context.getResources().getString(R.string.push_button_tip_get_credit);
                ToolsForNotification.generateCustomCheckInPush(notificationType, title1, title2);
            }
        } else if(notificationType == 3802) {
            // This check-in reminder needs no arguments.
            String title1 = context.getResources().getString(R.string.push_check_in_tip5);
            String title2 = DTApplication.getInstance().getResources().getString(R.string.push_check_in_now);
            ToolsForNotification.generateCustomCheckInPush(notificationType, title1, title2);
        } else if(notificationType == 3803) {
            if(localArgs != null && localArgs.length >= 1) {
                // Types 3803 and 3804 differ only in their template; each takes the ticket count
                // from the first argument for a notification that opens the get-credits screen.
                String ticketNum = localArgs[0];
                String tip = this.context.getString(R.string.check_in_losing_star, ticketNum + "");

                ToolsForNotification.createNotificationForGetCreditsActivity(tip);
            }
        } else if(notificationType == 3804) {
            if(localArgs != null && localArgs.length >= 1) {
                String ticketNum = localArgs[0];
                String tip = this.context.getString(R.string.check_in_losing_star_2, ticketNum);
                ToolsForNotification.createNotificationForGetCreditsActivity(tip);
            }
        } else if(notificationType == 3805) {
            if(localArgs != null && localArgs.length >= 1) {
                // Types 3805 and 3806 use the same lost-star template with the day value from the
                // first argument.
                String day = localArgs[0];
                String tip = this.context.getString(R.string.lost_star_push, day);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                ToolsForNotification.generateNotification(context, tip, msg);
            }
        } else if(notificationType == 3806) {
            if(localArgs != null && localArgs.length >= 1) {
                String day = localArgs[0];
                String tip = this.context.getString(R.string.lost_star_push, day);
                DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                ToolsForNotification.generateNotification(context, tip, msg);
            }
        } else if(notificationType == 2150) {
            // The content JSON must have payType "once" and a non-empty phoneNumber; optString
            // gives "" for missing keys, so any missing field shows nothing.
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String payType = jsonObject.optString("payType");
                    String phoneNumber = jsonObject.optString("phoneNumber");

                    if (payType.equals("once") && !StringUtils.isEmpty(phoneNumber)) {
                        String tip = this.context.getString(R.string.B866, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber));
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2150 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2151) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String payType = jsonObject.optString("payType");
                    String phoneNumber = jsonObject.optString("phoneNumber");
                    // optLong returns 0 for a missing key, which fails the positive check, so no
                    // date is shown unless the server sends one; the time is formatted with the
                    // pattern "yyyy/MM/dd HH:mm".
                    long nextCycleStart = jsonObject.optLong("nextCycleStart");

                    if (payType.equals("subscription") && !StringUtils.isEmpty(phoneNumber) && nextCycleStart > 0) {
                        String cycleStart = ToolsForTime.formatDate(nextCycleStart, "yyyy/MM/dd HH:mm");

                        if (!StringUtils.isEmpty(cycleStart)) {
                            String tip = this.context.getString(R.string.B867, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), cycleStart);
                            DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                            ToolsForNotification.generateNotification(context, tip, msg);
                        }
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2151 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2152) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Types 2152, 2153 and 2155 need only a non-empty phoneNumber in the content
                    // JSON, each with its own template.
                    String phoneNumber = jsonObject.optString("phoneNumber");

                    if (!StringUtils.isEmpty(phoneNumber)) {
                        String tip = this.context.getString(R.string.B868, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber));
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2152 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2153) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String phoneNumber = jsonObject.optString("phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber)) {
                        String tip = this.context.getString(R.string.B869, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber));
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2153 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2154) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String phoneNumber = jsonObject.optString("phoneNumber");
                    // The remaining time must be a positive integer; a missing key gives 0 and
                    // nothing is shown.
                    int expiredTime = jsonObject.optInt("RemainingTime");

                    if (!StringUtils.isEmpty(phoneNumber) && expiredTime > 0) {
                        String tip = this.context.getString(R.string.B86A, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), expiredTime + "");
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2154 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2155) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String phoneNumber = jsonObject.optString("phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber)) {
                        String tip = this.context.getString(R.string.B86B, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber));
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }

                } catch (JSONException e) {
                    TZLog.e(tag, "2155 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2123 || notificationType == 2124) {
            //Do nothing
        } else if(notificationType == 2125) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    double point = jsonObject.optDouble("point");
                    if (point > 0) {
                        TZLog.d("UtilSecretary", "Wallet, secretary is " + notificationType + " add point: " + point);
                        PointManager.getInstance().showPointGetToast(point);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "2125 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 3250) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Type 3250 needs a positive "type" in the content and shows a fixed text;
                    // 3251 and 3230 below follow the same rule with "lotteryId" and "ticketCount".
                    int type = jsonObject.optInt("type");
                    if (type > 0) {
                        String tip = DTApplication.getInstance().getString(R.string.BCB2);
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "3250 JSONException e = " + e.getMessage());
                }
            }
        } else if (notificationType == 3251) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    long lotteryId = jsonObject.optLong("lotteryId");
                    if (lotteryId > 0) {
                        String tip = DTApplication.getInstance().getString(R.string.BCB3);
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "3251 JSONException e = " + e.getMessage());
                }
            }
        } else if (notificationType == 3230) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ticketCount = jsonObject.optInt("ticketCount");
                    if (ticketCount > 0) {
                        String tip = DTApplication.getInstance().getString(R.string.BC9E, ticketCount + "");
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "3230 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 2126) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Points are read as an integer here, unlike type 2125; a positive value both
                    // posts a notification and shows the points toast.
                    int point = jsonObject.optInt("point");
                    if (point > 0) {
                        String tip = DTApplication.getInstance().getString(R.string.B84E, point + "");
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                        TZLog.d("UtilSecretary", "LotteryOpt, secretary is " + notificationType + " add point: " + point);
                        PointManager.getInstance().showPointGetToast(point);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "2126 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 3231
                || notificationType == 3232
                || notificationType == 3233
                || notificationType == 3234
                || notificationType == 3235
                || notificationType == 3236) {
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The "rate" value gets a percent sign appended, so "35" becomes "35%"; each
                    // of the six types picks its own template, and an empty result shows nothing.
                    String rateValue = (jsonObject.optString("rate")) + "%";
                    TZLog.i("UtilSecretary", "Assistance, secretary=" + notificationType + " rateValue=" + rateValue);
                    String tip = "";
                    if (notificationType == 3231) {
                        tip = DTApplication.getInstance().getString(R.string.BC9F, rateValue);
                    } else if (notificationType == 3232) {
                        tip = DTApplication.getInstance().getString(R.string.BCA0, rateValue);
                    } else if (notificationType == 3233) {
                        tip = DTApplication.getInstance().getString(R.string.BCA1, rateValue);
                    } else if (notificationType == 3234) {
                        tip = DTApplication.getInstance().getString(R.string.BCA2, rateValue);
                    } else if (notificationType == 3235) {
                        tip = DTApplication.getInstance().getString(R.string.BCA3, rateValue);
                    } else if (notificationType == 3236) {
                        tip = DTApplication.getInstance().getString(R.string.BCA4, rateValue);
                    }
                    if (!StringUtils.isEmpty(tip)) {
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
                        ToolsForNotification.generateNotification(context, tip, msg);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, "3231 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 3237) {
            TZLog.i("UtilSecretary", "Assistance, secretary is " + notificationType);
            // A fixed success text with no content needed.
            String tip = DTApplication.getInstance().getString(R.string.assistance_number_push_success);
            DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, tip);
            ToolsForNotification.generateNotification(context, tip, msg);
        } else if(notificationType == -999) {
            // This demo type is only logged as an error; it still continues to the shared tail.
            TZLog.e(tag, "secretary demo type -999!");
        } else if (notificationType == 3300) {
            TZLog.i(tag, "CommonEvent, secretary is 3300");
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Common events pass the inner "content" and "args" strings, "" when missing,
                    // to ToolsForNotification without interpreting them here.
                    final String eventContent = jsonObject.optString("content");
                    final String eventArgs = jsonObject.optString("args");
                    TZLog.i(tag, "CommonEvent, eventContent = " + eventContent + " eventArgs = " + eventArgs);
                    ToolsForNotification.generateCommonEventPush(eventContent, eventArgs);
                } catch (JSONException e) {
                    TZLog.e(tag, "3300 JSONException e = " + e.getMessage());
                }
            }
        } else if(notificationType == 3240){
            TZLog.i(tag, "CommonEvent, secretary is 3240 content=" + content);
            // Both values start empty, so a content that is missing, unparsable or lacking either
            // field falls back to the generic cancellation text.
            String phoneNumber = "";
            String cancelAdPrice = "";
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    phoneNumber = jsonObject.optString("phoneNum");
                    cancelAdPrice = jsonObject.optString("price");
                } catch (JSONException e) {
                    TZLog.e(tag, "3240 JSONException e = " + e.getMessage());
                }
            }
            if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(cancelAdPrice)) {
                String message = DTApplication.getInstance().getString(R.string.plan_sub_cancel_android);
                ToolsForNotification.generateNotificationForLayoutMessages(message);
            } else {
                // With both values present, the received flag is stored and an ad-buy event is
                // raised before the message naming the formatted number is shown.
                AdBuyPhoneNumberSPUtil.setReceiveFreeTrialToSubPush(true);
                TZEventForAdBuy.showFreeTrialCancelPush();
                String message = DTApplication.getInstance().getString(R.string.plan_sub_cancel_to_lock, new Object[]{DtUtil.getFormatedPrivatePhoneNumber(phoneNumber) });
                ToolsForNotification.generateNotificationForLayoutMessages(message);
            }

        } else if(notificationType == 3241) {
            TZLog.i(tag, "CommonEvent, secretary is 3241");
            // A renewal failure is posted through the take-number-back notification with this
            // type's own code.
            String message = DTApplication.getInstance().getString(R.string.plan_renew_failed_android);
            ToolsForNotification.generateTakePhoneNumberBackPush(message, 3241);

        } else if(notificationType == 3242) {
            TZLog.i(tag, "CommonEvent, secretary is 3242");
            // A refund shows a fixed layout message with no arguments.
            String message = DTApplication.getInstance().getString(R.string.plan_refund);
            ToolsForNotification.generateNotificationForLayoutMessages(message);

        } else if (notificationType == 9999) {
            TZLog.i(tag, "Common Content, notificationType is " + notificationType);
            // Type 9999 shows the inner "content" text of the content JSON as given; empty or
            // unparsable content shows nothing.
            if (!StringUtils.isEmpty(content)) {
                try {
                    JSONObject content_json = new JSONObject(content);
                    String common_content = content_json.optString("content");
                    if (!common_content.isEmpty()) {
                        DTMessage msg = UtilSecretary.createSecretaryMessage(notificationType, common_content);
                        ToolsForNotification.generateNotification(context, common_content, msg);
                    }
                } catch (JSONException e) {
                    TZLog.e(tag, e.getMessage());
                }
            }
        }

        // Everything not handled above is a chat message carried in metaData
        if (UtilSecretary.isSecretaryLocalMsg(notificationType)) {
            // For types UtilSecretary treats as secretary-local, whatever the branch above did is
            // final, and the push is not parsed again as a chat message.
            TZLog.i(tag, "isSecretaryLocalMsg=true\uff0creturn");
            return;
        }
        if (notificationType == 200) {
            // Type 200 shows an unread-message reminder named by the display name, without reading
            // any metadata.
            ToolsForNotification.showUnreadMessageReminderNotification(context, displayName);
            return;
        }
        if (notificationType == 500) {
            // Type 500 stores the content as the redeem hot time and posts a PushContentEvent on
            // the default EventBus, so subscribers can react without being called from here.
            RedeemStore.saveRedeemHotTime(content);
            EventBus.getDefault().post(new PushContentEvent());
            return;
        }
        // Every push that reaches this point without metadata ends here; its content alone cannot
        // build a message.
        if (metaData == null || metaData.isEmpty()) {
            TZLog.e(tag, "this means a notification without metaData is shows, but not notificationType add friend");
            return;
        }
        TZLog.i(tag, "metaData=" + metaData);
        // The metadata JSON is converted into a typed DTMessage; a null result means it could not
        // be parsed and the push is dropped.
        DTMessage message = DtUtil.JsonRepToDTMessage(metaData);
        if (message == null) {
            TZLog.e(tag, "Parse onMessage Create message failed");
            return;
        }
    	// Blocked senders are dropped before the arrival report, so their pushes are never
    	// reported or shown.
    	if (needBlock(message)) {
            return;
        }
        
        // The push content overrides the message's own content, and the conversation is keyed by
        // the message's conversation user id.
        message.setContent(content);
        message.setConversationId(message.getConversationUserId());
        PushArrivalReporter.reportPushArrival(message);
        TZLog.d(tag, "msg.toString()=" + message.toString());
        // For message type 561, SMS types 1, 2 and 3 replace the text with a localized
        // placeholder, for a photo, a map and a video respectively; any other SMS type keeps the
        // push content.
        if (message.getMsgType() == 561) {
            DtSmsToAppMessage freeSmsToAppMessage = (DtSmsToAppMessage) message;
            if (freeSmsToAppMessage.getSmsType() == 1) {
                content = DTApplication.getInstance().getString(R.string.sms_received_photo_2);
            } else if (freeSmsToAppMessage.getSmsType() == 2) {
                content = DTApplication.getInstance().getString(R.string.sms_received_map_2);
            } else if (freeSmsToAppMessage.getSmsType() == 3) {
                content = DTApplication.getInstance().getString(R.string.sms_received_video_2);
            }
            message.setContent(content);
        } else if (message.getMsgType() >= 8192 && message.getMsgType() <= 12288) {
            handleGroupIMNotificationMessage(notificationType, content, message);
            return;
        } else if (message.getMsgType() == 562) {
            TZLog.i(tag, "onReceive sms result message " + message.toString());
            SmsManager.getInstance().onReceiveSmsMessage(message);
            return;
        } else if (message.getMsgType() == 2401) {
            TZLog.i(tag, "onReceive inbound call forward : " + message.toString());
            ToolsForNotification.showCallForwardNotiyNotification((DTInboundCallForwardNotificationMessage)message);
            return;
        }
        
        // For friend requests arriving over GCM the requester name comes Base64 encoded in the
        // message; it is decoded with flags 0 and turned into a string with the platform default
        // charset. A failed decode drops the push, and the greeting text is trimmed.
        if (notificationType == ToolsForNotification.NOTIFICATION_TYPE_FREQUEST && pushType == PushInfo.PUSH_TYPE_GCM) {
        	
        	DtRequestToBeFriendMessage rmfMessage = (DtRequestToBeFriendMessage) message;
        	
        	TZLog.d(tag, "onReceiveFriendRequestMessage DtRequestToBeFriendMessage = " + rmfMessage.toString());
        	
        	byte[] bNickname = TZBase64.decode(rmfMessage.getName(), 0);
			if(bNickname == null) {
				TZLog.e(tag, "onReceiveFriendRequestMessage msg.getName()==null!!");
				return;
			}
        	
        	rmfMessage.setName(new String(bNickname));
			rmfMessage.setSayHelloMsg(rmfMessage.getSayHelloMsg().trim());
        }
        
        // Message type 12547 is shown in the inbound-SMS notification style whatever the push type
        // said.
        if(message.getMsgType() == 12547) {
            notificationType = ToolsForNotification.NOTIFICATION_TYPE_INBOUND_SMS;
        }
        
        // With the default notification type, the message type itself decides the notification
        // style.
        if(notificationType == ToolsForNotification.NOTIFICATION_TYPE_DEFAULT) {
            notificationType = message.getMsgType();
        }
        
        // Type 253 SMS-to-app messages are also reported to the free-trial payment guide, with
        // true as the flag argument, before being notified.
        if(notificationType == 253 
                && (message instanceof DtSmsToAppMessage)) {
            FreeTrialPeriodGuidePaymentManager.INSTANCE.onReceiveSmsSuccess((DtSmsToAppMessage) message, true);
        }
        
        // Final hand-off for chat messages: the possibly rewritten notification type, the push
        // display name and the rebuilt message go to the shared notification code.
        ToolsForNotification.onReceiveRemoteNotification(context, notificationType, displayName, message);
    }

    /**
     * Subclasses read their channel's data and return the PushInfo to dispatch, or null to make
     * handlePushMessage skip the push.
     */
    @Override
    public abstract PushInfo initPushData();
}
