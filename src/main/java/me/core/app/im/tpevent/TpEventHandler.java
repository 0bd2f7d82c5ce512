/*
 * Handles server responses, pushed status indications and incoming chat messages, and routes each
 * one to the feature manager that owns it. Along the way it sometimes updates UserInfoManager,
 * AppConfigManager or shared preferences, or sends Intents and EventBus events. Incoming messages
 * go through onMessageIn, which drops messages from blocked senders after answering them with a
 * read notify, fills in sender details, sets the message state and then switches on the message
 * type. Many responses are also passed to WalkieTalkieManager.dispatch under a numeric code. The
 * only per-instance state is a Handler, which onLoginResponse uses to start a pre-call test three
 * seconds after a successful login; onLoginResponse ignores any response that arrives while
 * AppConnectionManager is not logging in.
 */
package me.core.app.im.tpevent;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.LogUtil;
import me.core.app.im.antifraud.AntiFraudMgr;
import me.core.app.im.appfeature.AppFeatureManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.call.PstnCallManager;
import me.core.app.im.call.PreCallTestManager;
import me.core.app.im.ptt.PushToTalkManager;
import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import me.core.app.im.call.CallMessageManager;
import me.core.app.im.call.RateInfoManager;
import me.core.app.im.call.UserCallModeManager;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.DTAntiFraudResponse;
import me.core.app.im.datatype.DTBlockUserResponse;
import me.core.app.im.datatype.DTClientInfoResponse;
import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.core.app.im.datatype.DTGPPurchaseFailedResponse;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.core.app.im.datatype.DTGetCreditForWakeUpResponse;
import me.core.app.im.datatype.DTGetFreeChanceResponse;
import me.core.app.im.datatype.DTGetGroupHdImageResponse;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTGetUserHdImageResponse;
import me.core.app.im.datatype.DTTelbeZoCheckCountryResponse;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableResponse;
import me.core.app.im.datatype.DTTelbeZoChooseProductResponse;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryResponse;
import me.core.app.im.datatype.DTTelbeZoGetProductListResponse;
import me.core.app.im.datatype.DTTelbeZoGetPromotionCountryListResponse;
import me.core.app.im.datatype.DTModifyPasswordResponse;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.core.app.im.datatype.DTRecoverPasswordResponse;
import me.core.app.im.datatype.DTSetupPasswordResponse;
import me.core.app.im.datatype.DTUpdateClientLinkResponse;
import me.core.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.core.app.im.datatype.DTUpdateUserHdImageResponse;
import me.core.app.im.datatype.DTUploadAdDataResponse;
import me.core.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.core.app.im.datatype.DTUserCallMode;
import me.core.app.im.datatype.DTValidateRewardInviteCodeResponse;
import me.core.app.im.datatype.DTVerifyAccessCodeResponse;
import me.core.app.im.event.GetElraniaProductListEvent;
import me.core.app.im.event.GetMyBalanceEvent;
import me.core.app.im.event.LayoutNumberRefreshView;
import me.core.app.im.event.ModifyPasswordEvent;
import me.core.app.im.event.NeedDataTransferEvent;
import me.core.app.im.event.OrderPrivatePhoneForUsEvent;
import me.core.app.im.event.RecoverPasswordEvent;
import me.core.app.im.event.SetupPasswordEvent;
import me.core.app.im.event.ShowGetFreePhoneChanceDialogEvent;
import me.core.app.im.event.ValidRewadCodeEvent;
import me.core.app.im.event.VerifyAccessCodeEvent;
import me.core.app.im.googleplay.utils.GooglePlayBillingTracker;
import me.core.app.im.invite.InviterInfoFromWeb;
import me.core.app.im.invite.InviteManager;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.LoginMgr;
import me.core.app.im.manager.NoticeMessageManager;
import me.core.app.im.manager.CallSmsRecordUploader;
import me.core.app.im.manager.GroupDownloadManager;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UserStatusManager;
import me.core.app.im.manager.GroupSettingManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.manager.GoogleVoiceTransferManager;
import me.core.app.im.manager.ContactInfoManager;
import me.core.app.im.manager.ContactDataUploader;
import me.core.app.im.manager.NumberRequestManager;
import me.core.app.im.manager.AppConfigManager;
import me.core.app.im.manager.ContentObjectManager;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.manager.CreditsExpireRemindManager;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.manager.BlockedSmsInfoManager;
import me.core.app.im.manager.SmsToAppManager;
import me.core.app.im.manager.DeactivatedContactManager;
import me.core.app.im.manager.AccountMessageHelper;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.manager.FollowerListHelper;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.DeviceManager;
import me.core.app.im.manager.GroupPushMessageHelper;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.UserInfoManager;
import me.core.app.im.manager.CommonRequestManager;
import me.core.app.im.manager.AppUpgradeHelper;
import me.core.app.im.manager.AdDataUploadManager;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForVpn;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.SecretaryDataMgr;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.support.BaseSupport;
import me.core.app.im.support.ShareSupport;
import me.core.app.im.task.DTTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCallFrequency;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.SharedPreferencesUtilXip;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.ToolsForVariousStatus;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse;
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse;
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetCheckinLevelResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse;
import me.syvovik.app.im.datatype.DTGetNewProductOrderResponse;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameResponse;
import me.syvovik.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTMyBalanceInfo;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTPrepareAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
import me.syvovik.app.im.datatype.DTQuerySocialContactsResponse;
import me.syvovik.app.im.datatype.DTQuerySystemContactsResponse;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRequestElraniaIDResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalSuperOfferwallListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.datatype.GetInviteLinkResponse;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTFreesmsRunoutNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.message.DTPstnCallbackNotifyNumMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailRecordNotifyMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import app.sms.SmsManager;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.FavoriteManager;

import app.checkin.net.CouponManager;

/**
 * Holds no feature state of its own. Most methods log the response with TZLog under TAG and
 * forward it, so the behaviour of a response is mostly decided by the manager it is forwarded to.
 * Only needBlock and backupJuCoreConfigFileIfNeeded return a value; every other method works
 * through side effects on singletons, preferences, broadcasts and EventBus.
 */
public class TpEventHandler {
    /**
     * Public, static and not final, so assigning it changes the log tag used by every instance and
     * by the delayed Runnable in onLoginResponse, which reads it through getTag.
     */
    public static String TAG = "TpEventHandler";
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object, so construction must happen on a thread that has a Looper, or Android throws.
     * Runnables posted here run on that same thread. Only onLoginResponse posts to it.
     */
    public Handler handler = new Handler();

    /**
     * Static accessor for TAG. The anonymous Runnable in onLoginResponse uses it when it logs the
     * start of the pre-call test.
     */
    public static String getTag()
    {
        return TAG;
    }

    /**
     * Only errCode 0 produces the ELRANIA_CHANGE_NICK_COMPLETE broadcast. Any other code sends
     * nothing and only writes the log line, so receivers never hear about a failed rename from
     * this method.
     */
    public final void onChangeFriendNicknameResponse(DTRestCallBase mn)
    {
        if (mn.getErrCode() == 0) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_CHANGE_NICK_COMPLETE));
        }
        TZLog.i(TAG, "onChangeFriendNickname response " + mn);
    }

    /**
     * Forwards the response unchanged with no null or error-code check;
     * CheckinManager.notifyCheckinHistory decides what a failed response means.
     */
    public void onGetUserCheckinHistoryResponse(DTGetUserCheckinHistoryResponse response)
    {
        app.checkin.net.CheckinManager.notifyCheckinHistory(response);
    }

    /**
     * Steps run in a fixed order. The blocked-sender check comes first, so a blocked message
     * changes no state at all. Sender info is normalised next, the received state is set, group
     * push content is re-unpacked, and only then does the type switch pick a handler. Every
     * handler below therefore sees the updated sender info, state and content.
     */
    public final void onMessageIn(DTMessage message)
    {
        TZLog.i(TAG, " onMessageIn type " + message.getMsgType() + " msgId = " + message.getMsgId() + " senderId = " + message.getSenderId() +
                " isGroup = " + message.isGroupChat() + " flag = " + message.getMsgFlag());
        // needBlock has already sent the read notify when it returns true. Returning here skips
        // sender-info caching, state marking and routing, so the message never reaches any
        // conversation or call manager.
        if (needBlock(message)) {
            return;
        }

        // Sender info is optional. When it is null, both the caching below and the profile
        // download in the chat case are skipped.
        if (message.getMessageSenderInfo() != null) {
            // The two log formats differ only in whether the phone number and country code are
            // printed; both branches read the same ids.
            if (message.getMessageSenderInfo().getPhoneNumber() != null) {
                TZLog.d(TAG, String.format("sender info ringletId(%d) userId(%d) phoneNumber(%s) countryCode(%d)", message.getMessageSenderInfo().getElraniaId(), message.getMessageSenderInfo().getUserId(),
                        message.getMessageSenderInfo().getPhoneNumber(), message.getMessageSenderInfo().getCountryCode()));
            } else {
                TZLog.d(TAG, String.format("sender info ringletId(%d) userId(%d)", message.getMessageSenderInfo().getElraniaId(), message.getMessageSenderInfo().getUserId()));
            }

            // For messages where DTCallSignalMessage.isCallInviteMessageFromPgs is false, the
            // sender info feeds UnknownUserManager. For call invites from pgs it is not cached;
            // instead its country code is computed from the phone number it carries.
            if (!DTCallSignalMessage.isCallInviteMessageFromPgs(message)) {
                DtMessageSenderInfo dtMessageSenderInfo = message.getMessageSenderInfo();
                // Sender info goes to ContactInfoManager only for users not already in
                // UnknownUserManager, so cached entries are not replaced from message headers.
                if (!UnknownUserManager.getInstance().containsContact(dtMessageSenderInfo.getUserId())) {
                    // Runs only for user ids that UnknownUserManager does not already contain, so
                    // an existing entry is never overwritten from a message header.
                    UnknownUserManager.getInstance().updateFromSenderInfo(dtMessageSenderInfo);
                }
            } else {
                // setCountryCode below changes the sender info object held by the message itself,
                // so every later handler that reads it sees the parsed country code rather than
                // the value that came in.
                DtMessageSenderInfo dtMessageSenderInfo = message.getMessageSenderInfo();
                String incomingPhoneNunber = dtMessageSenderInfo.getPhoneNumber();
                // Whatever the assertion does, the null check that follows keeps the parser from
                // being called with null; a null number only produces an error log and leaves the
                // country code as received.
                me.syvovik.app.im.util.AssertUtil.assertNotNull("incomingPhoneNunber should not be null", incomingPhoneNunber);
                if (incomingPhoneNunber != null) {
                    // The country code is derived from the full incoming number by
                    // PhoneNumberParser, then written back into the sender info on the next line.
                    short countryCode = PhoneNumberParser.getInstance().getCountryCode(incomingPhoneNunber);
                    dtMessageSenderInfo.setCountryCode(countryCode);
                    TZLog.d(TAG, "Call invite message from pgs incomingPhoneNumber = " + incomingPhoneNunber + " countryCode = " + countryCode);
                } else {
                    TZLog.e(TAG, "incoming call phone number is null");
                }
            }
        }

        // Set before the switch, so any handler that stores or displays the message gets state 11
        // or 8, as chosen by updateReceivedMessageState.
        updateReceivedMessageState(message);

        TZLog.d(TAG, " push msg type " + message.getPushMsgType());
        // 254 marks a group push message whose content has to be unpacked again
        if (message.getPushMsgType() == 254) {
            // Re-unpacking rewrites the message content in place. The log line and the at-user
            // scan below read the re-unpacked data, not the original payload.
            GroupPushMessageHelper.reunpackGroupMessage(message);
            TZLog.d(TAG, " reunpack ringlet group message content " + message.getContent());
            // When the current user's id appears among the at-users, the conversation gets a
            // last-access upsert with 0L and the current time. For example, atUsers ["123","456"]
            // with own id "123" gives one upsert; a duplicate "123" in the list gives two.
            ArrayList<String> atUsers = message.getAtUsers();
            if (atUsers != null && atUsers.size() > 0) {
                for (String item : atUsers) {
                    // Compares string ids. UserInfoManager.getUserId supplies the same kind of
                    // value that is set as a sender id elsewhere in this class.
                    if (item.equals(UserInfoManager.getInstance().getUserId())) {
                        DatabaseHelper.getInstance().upsertLastAccess(message.getConversationUserId(), 0L, System.currentTimeMillis());
                    }
                }
            }
        }

        // The numeric type alone selects the handler. Several types share a case block, and any
        // type not listed falls to the default branch, where it is only logged after its state has
        // already been set.
        int msgType = message.getMsgType();
        switch (msgType)
        {
            // These types go first to ContactInfoManager.onChatMessage, whatever else happens to
            // them below. Types 8 and 9 then get extra handling further down the block.
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 91:
            case 92:
            case 93:
            case 94:
            case 1048648: {
                ContactInfoManager.getInstance().onChatMessage(message);

                // A profile download is requested only when sender info exists, the message is not
                // a pgs call invite, and UnknownUserManager still lacks the sender. This check
                // runs after the earlier updateFromSenderInfo call, so it sees whatever that call
                // stored.
                if (message.getMessageSenderInfo() != null
                        && !DTCallSignalMessage.isCallInviteMessageFromPgs(message)
                        && !UnknownUserManager.getInstance().containsContact(message.getMessageSenderInfo().getUserId())) {
                    TZLog.i(TAG, "get name from server");
                    ContactManager.downloadUserProfile(message.getMessageSenderInfo().getUserId());
                }

                // Only type 9 arriving while the app is in the background creates the offline
                // timer. It runs before conversation handling, and a foreground type-9 message
                // skips it.
                if (msgType == 9 && DTApplication.getInstance().isAppInBackground()) {
                    DTApplication.getInstance().createOfflineTimer();
                }
                // Type 8 is handed to UnknownUserManager and breaks out before ConversationMgr, so
                // it never enters the conversation store and never reaches push-to-talk.
                if (msgType == 8) {
                    UnknownUserManager.getInstance().handleIncomingMessage(message);
                    break;
                }
                // Every remaining type in this block reaches ConversationMgr. Type 9 is then also
                // passed to PushToTalkManager, after the conversation has been updated.
                ConversationMgr.getInstance().handleMessage(message);
                if (msgType == 9) {
                    PushToTalkManager.getInstance().handleVoiceMessage(message);
                }
                break;
            }
            // These types go to ConversationMgr only. They skip ContactInfoManager and the profile
            // download that the chat block above performs.
            case 14:
            case 256:
            case 258:
            case 266:
            case 280: {
                ConversationMgr.getInstance().handleMessage(message);
                break;
            }
            // The sender id must be numeric. Long.parseLong throws NumberFormatException for
            // anything else, and nothing here catches it, so the exception leaves onMessageIn.
            case 15: {
                long friendId = Long.parseLong(message.getSenderId());
                // The contact is deleted before the friend relation is removed and before the
                // broadcast, so receivers of the broadcast already see the contact gone.
                ContactManager.deleteContact(friendId);
                ContactInfoManager.getInstance().removeFriendRelation(friendId, false);
                TZLog.d(TAG, " MSG_TYPE_DELETE_FRIEND_RELATIONSHIP.......delete friend relationship " + friendId);
                // Receivers can read the friend id either as the String extra "errorCode", which
                // holds the raw sender id, or as the long extra "extra_userid".
                Intent intent = new Intent(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED);
                intent.putExtra("errorCode", message.getSenderId());
                intent.putExtra("extra_userid", friendId);
                DTApplication.getInstance().sendBroadcast(intent);
                break;
            }
            // Each of these types is handed whole to AccountMessageHelper.onAccountMessage;
            // nothing else in this class reacts to them.
            case 284:
            case 285:
            case 287:
            case 291:
            case 294:
            case 295:
            case 296:
            case 4097:
            case 4098:
            case 4099: {
                AccountMessageHelper.onAccountMessage(message);
                break;
            }
            // GroupMgr handles the message first. The trimmed content is then used as the
            // conversation id for CallMessageManager and for PushToTalkManager. Content must be
            // non-null here, and the trim keeps surrounding whitespace out of those ids.
            case 288: {
                TZLog.d(TAG, "receive privae group delete message");
                GroupMgr.getInstance().handleGroupMessage(message);
                CallMessageManager.getInstance().onConversationRemoved(message.getContent().trim());
                PushToTalkManager.getInstance().handleUserDeactivation(message.getContent().trim());
                break;
            }
            // 268 and 309 both go to InviteManager, but to different entry points: onInviteMessage
            // here and onInviteResultMessage below.
            case 268:
                InviteManager.onInviteMessage(message);
                break;
            case 269:
                ContactManager.onAgreeToBeFriend(message);
                break;
            // Type 270 is accepted and ignored. Listing it keeps it out of the default branch and
            // its "unknow message type" error log.
            case 270:
                break;
            // Group types from this list reach only GroupMgr.handleGroupMessage; none of them
            // touch ConversationMgr from here.
            case 271:
            case 272:
            case 292:
            case 308:
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1035: {
                GroupMgr.getInstance().handleGroupMessage(message);
                break;
            }
            // These types are routed only to PushToTalkManager, unlike type 9, which reaches it
            // after ConversationMgr.
            case 273:
            case 274:
            case 275:
            case 276:
            case 278:
            case 279:
            case 293: {
                PushToTalkManager.getInstance().handleVoiceMessage(message);
                break;
            }
            // The message content is not read; receiving this type triggers a full friend-list
            // request from the server.
            case 281: {
                ContactManager.requestFriendList();
                break;
            }
            // The whole 297–304 range goes to TalkManager.dispatchMessage, which branches on the
            // type itself.
            case 297:
            case 298:
            case 299:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304: {
                app.talk.TalkManager.getInstance().dispatchMessage(message);
                break;
            }
            // Builds a notification from the sender's display name. The sender id must be numeric,
            // because Long.valueOf throws NumberFormatException otherwise. The value 18 is passed
            // through unchanged to showNotification.
            case 306:
            {
                TZLog.d(TAG, "DTMESSAGE_TYPE.MSG_TYPE_READ_PUSH_NOTIFY msg: " + message.toString());
                // The display name is resolved from the sender id via
                // ToolsForMessage.GetNameForUserId, so the notification shows a name rather than
                // the raw id.
                String toastString = ToolsForMessage.GetNameForUserId(Long.valueOf(message.getSenderId()));
                ToolsForNotification.showNotification(DTApplication.getInstance().getBaseContext(),
                        18, toastString, message);
                break;
            }
            case 309:
                InviteManager.onInviteResultMessage(message);
                break;
            // A recall goes to a separate ConversationMgr entry point from handleMessage, so it
            // never creates a new conversation entry here.
            case 330:
                DeviceManager.getInstance().onDeviceMessage(message);
                break;
            case 335: {
                NoticeMessageManager.getInstance().onNoticeMessage(message);
                break;
            }
            case 340:
                ConversationMgr.getInstance().handleRecallMessage(message);
                break;
            // These call types go to PstnCallManager.handleCallMessage. Types 580–587 use the
            // separate onPostCallMessage path below.
            case 513:
            case 514:
            case 515:
            case 516:
            case 520:
            case 584:
            case 598: {
                PstnCallManager.getInstance().handleCallMessage(message);
                break;
            }
            // Both recording types go to the static CallRecordingControl entry point; no instance
            // is looked up.
            case 525:
            case 527: {
                callrecording.CallRecordingControl.onRecordingMessage(message);
                break;
            }
            // Four SMS types share one SmsManager entry point. 12546 and 12547 use their own typed
            // handlers further down.
            case 560:
            case 561:
            case 562:
            case 563: {
                SmsManager.getInstance().onReceiveSmsMessage(message);
                break;
            }
            // Types from two ranges and 4101 all go to CallMessageManager.handleCallMessage; it
            // tells them apart itself.
            case 264:
            case 265:
            case 566:
            case 594:
            case 4101: {
                CallMessageManager.getInstance().handleCallMessage(message);
                break;
            }
            case 576:
            {
                localcall.LocalCallManager.onLocalCallMessage(message);
                break;
            }
            // Precondition: the message object for these four types is a DTPostCallMessage. Any
            // other subclass throws ClassCastException from this cast.
            case 580:
            case 581:
            case 586:
            case 587: {
                PstnCallManager.getInstance().onPostCallMessage((DTPostCallMessage) message);
                break;
            }
            // Keep-alive messages are only logged; no manager is told.
            case 585: {
                TZLog.i(TAG, "handle MESSAGE_TYPE_PSTN_CALL_KEEP_ALIVE msg: " + message);
                break;
            }
            // Relies on messages of type 592 being DTVoiceMailRecordNotifyMessage instances,
            // otherwise the cast throws.
            case 592:
            {
                voicemail.VoicemailMgr.getInstance().onVoicemailReceived((DTVoiceMailRecordNotifyMessage) message);
                break;
            }
            // Only the caller number is stored, as a callback contact. The callee number is just
            // logged.
            case 612: {
                TZLog.i(TAG, "MESSAGE_TYPE_CALLBACK_NOTIFY_NUM msg: " + message.toString());
                DTPstnCallbackNotifyNumMessage notifyNumMessage = (DTPstnCallbackNotifyNumMessage) message;
                TZLog.i(TAG, "MESSAGE_TYPE_CALLBACK_NOTIFY_NUM CalleeNumber: " + notifyNumMessage.getCalleeNumber());
                TZLog.i(TAG, "MESSAGE_TYPE_CALLBACK_NOTIFY_NUM CallerNumber: " + notifyNumMessage.getCallerNumber());
                me.core.app.im.call.CallbackContactHelper.addCallbackContact(notifyNumMessage.getCallerNumber());
                break;
            }
            // Group setting changes go to GroupSettingManager alone and not to GroupMgr.
            case 1029:
            {
                GroupSettingManager.getInstance().onGroupSettingMessage(message);
                break;
            }
            case 1030:
            {
                PrivatePhoneNumberManager.getInstance().onPrivateNumberMessage(message);
                break;
            }
            // Cast for type 2401, which must be a DTInboundCallForwardNotificationMessage for the
            // call below to receive it.
            case 2401: {
                DTInboundCallForwardNotificationMessage m = (DTInboundCallForwardNotificationMessage) message;
                CallMessageManager.getInstance().onInboundCallForwardNotification(m);
                break;
            }
            // The message is passed as is to handleReadAlertMessageResponse; no conversation is
            // updated here.
            case 4100: {
                ToolsForVariousStatus.handleReadAlertMessageResponse(message);
                break;
            }
            // Every listed type must be a DTGroupBaseMessage, because the whole block shares one
            // cast before GroupServiceManager.dispatchGroupMessage.
            case 8194:
            case 8196:
            case 8198:
            case 8200:
            case 8202:
            case 8204:
            case 8206:
            case 8210:
            case 8214:
            case 8216:
            case 8219:
            case 8220:
            case 8222:
            case 8226:
            case 8228:
            case 8292:
            case 8294:
            case 8296:
            case 8298:
            case 8300:
            case 8302:
            case 8304:
            case 8306:
            case 8308:
            case 8310:
            case 8314:
            case 8316:
            case 8392:
            case 8393:
            {
                app.group.GroupServiceManager.getInstance().dispatchGroupMessage((DTGroupBaseMessage) message);
                break;
            }
            // Type 12544 must arrive as a DTFreesmsRunoutNotifyMessage for the run-out notice to
            // reach FreeSmsManager.
            case 12544:
            {
                FreeSmsManager.getInstance().onRunoutNotify((DTFreesmsRunoutNotifyMessage) message);
                break;
            }
            case 12545: {
                BlockedSmsInfoManager.getInstance().handleMessage(message);
                break;
            }
            // 12546 and 12547 both require DtSmsToAppMessage. 12546 goes to SmsManager, while
            // 12547 goes to SmsToAppManager.
            case 12546: {
                SmsManager.getInstance().onReceiveSmsToAppMessage((DtSmsToAppMessage) message);
                break;
            }
            case 12547: {
                // The analytics event is logged before the manager call, so it is counted even if
                // onBlockedSensitiveSms later throws.
                GaTracker.getInstance().logEvent("blocked_sensitive_sms", "blocked_sensitive_sms_received", null, 0L);
                SmsToAppManager.getInstance().onBlockedSensitiveSms((DtSmsToAppMessage) message);
                break;
            }
            // An unknown type has already been through needBlock, sender caching and
            // updateReceivedMessageState before it is dropped here.
            default:
                TZLog.e(TAG, "unknow message type = " + msgType);
                break;
        }
    }

    /**
     * The response is passed as is, with no error-code check; SmsToAppManager judges success.
     */
    public final void onSmsToAppResponse(DTRestCallBase mn)
    {
        SmsToAppManager.getInstance().onSmsToAppResponse(mn);
    }

    /**
     * toString is called before forwarding, so a null response throws here instead of reaching
     * ActivationManager.
     */
    public void onCheckActivatedUserResponse(DTCheckActivatedUserResponse checkActivatedUserResponse)
    {
        TZLog.i(TAG, "onCheckActivatedUserResponse resposne = " + checkActivatedUserResponse.toString());
        ActivationManager.getInstance().onCheckActivatedUser(checkActivatedUserResponse);
    }

    /**
     * Forwarded without any check; failure handling lives in CheckinManager.
     */
    public void onGetCheckinLevelResponse(DTGetCheckinLevelResponse response)
    {
        app.checkin.net.CheckinManager.notifyCheckinLevel(response);
    }

    /**
     * The result reaches the UI only through an EventBus subscription to ModifyPasswordEvent. No
     * account state is changed here, whether the code is zero or not.
     */
    public void onModifyPasswordResponse(DTModifyPasswordResponse response)
    {
        ModifyPasswordEvent event = new ModifyPasswordEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Dispatched under code 516 for success and failure alike; subscribers to that code read the
     * error code themselves.
     */
    public final void onSearchUserResponse(DTSearchUserResponse response)
    {
        TZLog.d(TAG, String.format("onSearchUserResponse errCode(%d) reason(%s) ", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(516, response);
    }

    /**
     * Passed unchanged to SuperOfferwallMgr, with no log and no error check.
     */
    public void onCheckAdPlacementInfoResponse(DTCheckAdPlacementInfoResponse response)
    {
        SuperOfferwallMgr.getInstance().onCheckAdPlacementInfoResponse(response);
    }

    /**
     * Everything is applied only when errCode is 0. On any other code, nothing is stored, the
     * config-request-pending flag is not cleared here, and no login is started from this method.
     */
    public final void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse configPropertyListReponse)
    {
        // Logging via toString means a null response throws before any config is read.
        TZLog.i(TAG, "onGetConfigPropertyListResponse response = " + configPropertyListReponse.toString());
        if (configPropertyListReponse.getErrCode() == 0)
        {
            TZLog.i(TAG, "onGetConfigPropertyListResponse common app config " + configPropertyListReponse.appCommonConfig);
            // Each setter stores one field from the response in AppConfigManager's in-memory copy.
            // The copy is persisted in one go by saveConfig further down.
            AppConfigManager.getInstance().setConfigVersionCode(configPropertyListReponse.versionCode);
            AppConfigManager.getInstance().setInviteAllFacebook(configPropertyListReponse.inviteAllFacebook);
            AppConfigManager.getInstance().setInviteAllEmail(configPropertyListReponse.inviteAllEmail);
            AppConfigManager.getInstance().setVoiceFrameSize(configPropertyListReponse.voiceFrameSize);
            AppConfigManager.getInstance().setRingtoneHandleFlag(configPropertyListReponse.ringtoneHandleFlag);
            AppConfigManager.getInstance().setPstnVADDisabled(configPropertyListReponse.pstnVADDisabled);
            AppConfigManager.getInstance().setPstnFECEnabled(configPropertyListReponse.pstnFECEnabled);
            // The old flag is read before it is overwritten, so an upload starts only when it
            // switches from false to true. For example, false then true starts
            // ContactDataUploader; true then true, or anything then false, does not.
            boolean uploadContactDataOld = AppConfigManager.getInstance().isUploadContactData();
            AppConfigManager.getInstance().setUploadContactData(configPropertyListReponse.uploadContactData);
            AppConfigManager.getInstance().setCallCtrlFlag(configPropertyListReponse.callCtrlFlag);
            if (!uploadContactDataOld && configPropertyListReponse.uploadContactData)
            {
                ContactDataUploader.getInstance().startUpload();
            }
            AppConfigManager.getInstance().setShowDownloadOfferCount(configPropertyListReponse.showDownloadOfferCount);
            AppConfigManager.getInstance().setAutoLaunchOfferEnabled(configPropertyListReponse.autoLaunchOfferEnabled);
            AppConfigManager.getInstance().setAutoLaunchOfferPercent(configPropertyListReponse.autoLaunchOfferPercent);
            AppConfigManager.getInstance().setMediabrixEnabled(configPropertyListReponse.mediabrixEnabled);
            AppConfigManager.getInstance().setInterstitialADEnabled(configPropertyListReponse.interstitialADEnabled);
            AppConfigManager.getInstance().setSupersonicadsPercent(configPropertyListReponse.supersonicadsPercent);
            AppConfigManager.getInstance().setFreecallFeedbackEnabled(configPropertyListReponse.freecallFeedbackEnabled);
            AppConfigManager.getInstance().setFreeCallReportRate(configPropertyListReponse.freeCallReportRate);
            AppConfigManager.getInstance().setPstnCallReportRate(configPropertyListReponse.pstnCallReportRate);
            AppConfigManager.getInstance().setCloseKeyboardWaitTime(configPropertyListReponse.closeKeyboardWaitTime);
            AppConfigManager.getInstance().setShowFlurryInMsgListEnable(configPropertyListReponse.showFlurryInMsgListEnable);
            AppConfigManager.getInstance().setOpenLocationReward(configPropertyListReponse.openLocationReward);
            AppConfigManager.getInstance().setGaSampleRate(configPropertyListReponse.gaSampleRate);
            AppConfigManager.getInstance().setPortoutEnable(configPropertyListReponse.portoutEnable);
            AppConfigManager.getInstance().setS3TransformEnabled(configPropertyListReponse.s3TransformEnabled);
            AppConfigManager.getInstance().setKazoolinkEnabled(configPropertyListReponse.kazoolinkEnabled);
            // Null ids leave the stored values untouched. Most other fields here are set
            // unconditionally, so a missing value replaces the old one.
            if (configPropertyListReponse.gdtPlacmentId != null) {
                AppConfigManager.getInstance().setGdtPlacementId(configPropertyListReponse.gdtPlacmentId);
            }
            if (configPropertyListReponse.gdtAppId != null) {
                AppConfigManager.getInstance().setGdtAppId(configPropertyListReponse.gdtAppId);
            }
            AppConfigManager.getInstance().setNewPingEnabled(configPropertyListReponse.newPingEnabled);
            // The same null guard applies to the blocked language list, while the config strings
            // set next are stored even when null.
            if (configPropertyListReponse.blockedLanguageList != null)
            {
                AppConfigManager.getInstance().setBlockedLanguageList(configPropertyListReponse.blockedLanguageList);
            }
            AppConfigManager.getInstance().setKazoolinkConfig(configPropertyListReponse.kazoolinkConfig);
            AppConfigManager.getInstance().setPeanutlabConfig(configPropertyListReponse.peanutlabConfig);
            AppConfigManager.getInstance().setTapresearchConfig(configPropertyListReponse.tapresearchConfig);
            AppConfigManager.getInstance().setPollfishConfig(configPropertyListReponse.pollfishConfig);
            AppConfigManager.getInstance().setFlurryNativeConfig(configPropertyListReponse.flurryNativeConfig);
            AppConfigManager.getInstance().setVoicemailConfig(configPropertyListReponse.voicemailConfig);
            AppConfigManager.getInstance().setVoicemailPrice(configPropertyListReponse.voicemailPrice);

            TZLog.i(TAG, "onGetConfigPropertyListResponse mediabrixEnabled = " + configPropertyListReponse.mediabrixEnabled + " interstitialAdEnabled = " + configPropertyListReponse.interstitialADEnabled
                    + " supersonicadsPercent = " + configPropertyListReponse.supersonicadsPercent
                    + " isFreecallFeedbackEnabled = " + configPropertyListReponse.freecallFeedbackEnabled + " psntCallReportRate = " + configPropertyListReponse.pstnCallReportRate
                    + " freeCallReportRate = " + configPropertyListReponse.freeCallReportRate + " closeKeyboardWaitTime = " + configPropertyListReponse.closeKeyboardWaitTime
                    + " showFlurryInMsgListEnable = " + configPropertyListReponse.showFlurryInMsgListEnable
                    + " blockedLanList = " + configPropertyListReponse.blockedLanguageList
                    + " gaSampleRate = " + configPropertyListReponse.gaSampleRate
                    + " gdtPlacementId = " + configPropertyListReponse.gdtPlacmentId
                    + " newPingEnabled = " + configPropertyListReponse.newPingEnabled
                    + " portoutEnable = " + configPropertyListReponse.portoutEnable
                    + " s3TransformEnabled = " + configPropertyListReponse.s3TransformEnabled
                    + " kazoolinkEnabled = " + configPropertyListReponse.kazoolinkEnabled
                    + " gdtAppId = " + configPropertyListReponse.gdtAppId
                    + " portoutEnable = " + configPropertyListReponse.portoutEnable
                    + " voicemailConfig = " + configPropertyListReponse.voicemailConfig
                    + " voicemailPrice = " + configPropertyListReponse.voicemailPrice
            );

            TZLog.i(TAG, "onGetConfigPropertyListResponse DynamicDomain = " + configPropertyListReponse.DynamicDomain);
            TZLog.i(TAG, "newer version for appStore = " + configPropertyListReponse.newerVersionForAppStore);
            AppConfigManager.getInstance().setNewerVersionForAppStore(configPropertyListReponse.newerVersionForAppStore);

            // The login time is reset to 0 both in memory and in preferences each time a
            // successful config arrives.
            UserInfoManager.getInstance().setLoginTime(0L);
            SharedPreferencesUtil.SaveLoginTime(0L);

            TZLog.i(TAG, "invite interfacebonus support = " + configPropertyListReponse.inviteInterfaceBonusSupport);
            AppConfigManager.getInstance().setInviteInterfaceBonusSupport(configPropertyListReponse.inviteInterfaceBonusSupport);

            TZLog.i(TAG, "invitation code support = " + configPropertyListReponse.invitationCodeSupported);
            AppConfigManager.getInstance().setInvitationCodeSupported(configPropertyListReponse.invitationCodeSupported);

            TZLog.i(TAG, "ABTest config videoofferabt = " + configPropertyListReponse.miraVoABT);
            AppConfigManager.getInstance().setMiraVoABT(configPropertyListReponse.miraVoABT);

            TZLog.i(TAG, "appCommonConfig " + configPropertyListReponse.appCommonConfig);
            LogUtil.i_bigString(TAG, "appCommonConfig " + configPropertyListReponse.appCommonConfig);
            // appCommonConfig is stored here, before the getCommonConfig() calls further down read
            // videoRewardReportEnable, mopubToAdmobControl and the other common values.
            AppConfigManager.getInstance().setAppCommonConfig(configPropertyListReponse.appCommonConfig);
            AppConfigManager.getInstance().setAppseePercent(configPropertyListReponse.appseePercent);

            TZLog.i(TAG, "appInviteConfig " + configPropertyListReponse.appInviteConfig);
            LogUtil.i_bigString(TAG, "appInviteConfig " + configPropertyListReponse.appInviteConfig);
            AppConfigManager.getInstance().setAppInviteConfig(configPropertyListReponse.appInviteConfig);

            TZLog.i(TAG, "miraVoConfig " + configPropertyListReponse.miraVoConfig);
            AppConfigManager.getInstance().setMiraVoConfig(configPropertyListReponse.miraVoConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse kazoolinkConfig " + configPropertyListReponse.kazoolinkConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse flurryNativeConfig " + configPropertyListReponse.flurryNativeConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse peanutlabsConfig " + configPropertyListReponse.peanutlabConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse tapresearchConfig " + configPropertyListReponse.tapresearchConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse pollfishConfig " + configPropertyListReponse.pollfishConfig);

            AppConfigManager.getInstance().setFacebookInreview(configPropertyListReponse.facebookInreview);
            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "facebookInreview " + configPropertyListReponse.facebookInreview);
            AppConfigManager.getInstance().setFlurryNativeConfigEx(configPropertyListReponse.flurryNativeConfigEx);
            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "flurryNativeConfigEx " + configPropertyListReponse.flurryNativeConfigEx);
            AppConfigManager.getInstance().setLotterySetting(configPropertyListReponse.lotterySetting);
            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "lotterySetting " + configPropertyListReponse.lotterySetting);

            AppConfigManager.getInstance().setLotterySettingConfig(configPropertyListReponse.lotterySettingConfig);
            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "lotterySettingConfig " + configPropertyListReponse.lotterySettingConfig);

            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "miraVoConfig " + configPropertyListReponse.miraVoConfig);

            TZLog.i(TAG, "onGetConfigPropertyListResponse " + "msgAutoDisplayConfig " + configPropertyListReponse.msgAutoDisplayConfig);
            AppConfigManager.getInstance().setMsgAutoDisplayConfig(configPropertyListReponse.msgAutoDisplayConfig);

            // The running app's version code is stored next to the config, so the saved config is
            // tagged with the version that fetched it.
            AppConfigManager.getInstance().setAppVersionCode(ToolsForAll.getVersionCode());
            TZLog.i(TAG, "save app version code = " + ToolsForAll.getVersionCode());


            AppConfigManager.getInstance().setDynamicDomain(configPropertyListReponse.DynamicDomain);

            AppConfigManager.getInstance().setFeelingLuckySecondChanceConfig(configPropertyListReponse.FeelingLuckySecondChanceConfig);
            // Reads AppConfigManager.getCommonConfig() after setAppCommonConfig has been given
            // this response's string, rather than a field of the response itself.
            AppConfigManager.getInstance().setVideoRewardReportEnable(AppConfigManager.getInstance().getCommonConfig().videoRewardReportEnable);

            AppConfigManager.getInstance().setMopubToAdmobControl(AppConfigManager.getInstance().getCommonConfig().mopubToAdmobControl);
            TZLog.i(TAG, "mopubToAdmobControl = " + AppConfigManager.getInstance().getCommonConfig().mopubToAdmobControl);

            AppConfigManager.getInstance().setActiveConfig(configPropertyListReponse.activeConfig);
            TZLog.i(TAG, "activeConfig = " + configPropertyListReponse.activeConfig);

            // Persists everything set above. setCheckInRulesNote further down runs after this
            // call, so it is not part of this save.
            AppConfigManager.getInstance().saveConfig();

            // On the first run with launch offers enabled, the app wall is rebuilt at once and an
            // analytics event records it; later runs skip this.
            if (SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).isFristRun() && AppConfigManager.getInstance().isLaunchOfferEnabled()) {
                TZLog.i(TAG, "onGetConfigPropertyListResponse build super offer wall for launch offer");
                SuperOfferwallMgr.getInstance().reGenerateAppWallAtOnce();
                GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_build_super_offer_wall", null, 0L);
            }


            // The pending flag is cleared only on a successful config and before the login check,
            // so a config failure leaves it as it was.
            UserInfoManager.getInstance().setConfigRequestPending(false);

            // login2 starts only when the user is not already logged in, and only after the config
            // has been stored and saved.
            boolean loginRequired = !UserInfoManager.getInstance().isLoggedIn();
            if (loginRequired)
            {
                AppConnectionManager.getInstance().login2();
            }


            // Reads the promote config from the common config stored above and passes it to the
            // local data source.
            PromoteLocalDataSourceForVpn.getInstance().handlePromoteAppServerConfigInfo(AppConfigManager.getInstance().getCommonConfig().promoteSkyVpnConfigInfo);

            AppConfigManager.getInstance().setCheckInRulesNote(AppConfigManager.getInstance().getCommonConfig().checkInRulesNote);

            // The per-day limit comes from the common config's maxMediabrixCountPerDay rather than
            // from a response field.
            AdConfig.getInstance().setMediabrixLimitCountPerDay(AppConfigManager.getInstance().getCommonConfig().maxMediabrixCountPerDay);

            AdManager mgr = AdManager.getInstance();
            // Recomputes show weights from the config that is now stored.
            mgr.setTapJoyAndOfferWallShowWeight();

            me.core.app.im.mvp.modules.ad.toppromotion.TopPromotionManager.getInstance().init();

            // Posted last, after every store, so subscribers that refresh the layout read the new
            // config.
            org.greenrobot.eventbus.EventBus.getDefault().post(new LayoutNumberRefreshView());
        }
    }

    /**
     * Command tag 1 goes to AppWall. Any other tag, for example 0, goes to SuperOfferwallMgr.
     */
    public void onNotifyAdServerPrepareOfferwallResponse(DTNotifyAdServerPrepareOfferwallResponse response)
    {
        TZLog.i(TAG, "onNotifyAdServerPrepareOfferwallResponse commandTag = " + response.getCommandTag());
        if (response.getCommandTag() == 1)
        {
            AppWall.getInstance().onNotifyPrepareResponse(response);
        } else
        {
            SuperOfferwallMgr.getInstance().onNotifyAdServerPrepareOfferwallResponse(response);
        }
    }

    /**
     * Only logged; the result has no effect on state.
     */
    public final void onSendEmailInviteResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onSendEmailInviteResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
    }

    /**
     * Logged, then passed on; GoogleVoiceTransferManager handles the success and error codes.
     */
    public final void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse response)
    {
        TZLog.i(TAG, "onCheckGoogleVoiceNumber errCode = " + response.getErrCode() + " result = " + response.getResult());
        GoogleVoiceTransferManager.getInstance().onCheckGoogleVoiceNumberResponse(response);
    }

    /**
     * A null response is ignored. Otherwise three managers get the same response in this order:
     * AppConfigManager, SuperOfferwallMgr, DeviceConfigManager.
     */
    public final void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response)
    {
        if (response != null) {
            TZLog.i(TAG, "onGetConfigVersionCodeListResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
            AppConfigManager.getInstance().onGetConfigVersionCodeListResponse(response);
            SuperOfferwallMgr.getInstance().onGetConfigVersionCodeListResponse(response);
            app.voip.DeviceConfigManager.getInstance().handleVersionCodeListResponse(response);
        }
    }

    /**
     * Null returns silently. Otherwise PrivatePhoneNumberManager sees the order first, then
     * dispatch code 2050, then an EventBus OrderPrivatePhoneForUsEvent, so the manager state is
     * already updated when the UI hears about it.
     */
    public final void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse objResponse)
    {
        if (objResponse == null) {
            return;
        }
        TZLog.i(TAG, "onOrderPrivateNumberResponse errorCode = " + objResponse.getErrCode() + " result = " + objResponse.getResult());

        PrivatePhoneNumberManager.getInstance().onOrderPrivateNumberResponse(objResponse);
        WalkieTalkieManager.getInstance().dispatch(2050, objResponse);

        OrderPrivatePhoneForUsEvent event = new OrderPrivatePhoneForUsEvent();
        event.setResponseOrder(objResponse);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Empty on purpose or not, the response is dropped; no state or UI reacts to it.
     */
    public void onSendInviteSmsResponse(DTRestCallBase response)
    {
    }

    /**
     * Port status goes to GoogleVoiceTransferManager; this method itself only logs.
     */
    public final void onCheckGoogleVoiceNumberPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse response)
    {
        TZLog.i(TAG, "onCheckGoogleVoiceNumberPortStatus errCode = " + response.getErrCode() + " result = " + response.getResult());
        GoogleVoiceTransferManager.getInstance().onPortStatusResponse(response);
    }

    /**
     * The coupon list is saved without an error check; CouponManager.saveCouponList receives
     * failed responses too.
     */
    public final void onGetCouponListResponse(DTGetCouponListResponse response)
    {
        TZLog.d(TAG, String.format("onGetCouponListResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        CouponManager.getInstance().saveCouponList(response);
    }

    /**
     * Only a successful order with voicemailType 1 sends the deducted-credits secretary message,
     * keyed by the response's phone number. Dispatch 1541 happens in every case.
     */
    public final void onOrderVoicemailResponse(DTOrderVoicemailResponse response)
    {
        TZLog.i(TAG, "onOrderVoicemailResponse errCode = " + response.getErrCode());
        if (response.getErrCode() == 0 && response.voicemailType == 1) {
            UtilSecretary.sendSecretaryForDeductedCredits(SecretaryDataMgr.getInstance()
                    .getMapKeyForDeductedCreditsEnableVoicemail(response.phoneNumber));
        }
        WalkieTalkieManager.getInstance().dispatch(1541, response);
    }

    /**
     * Success and failure each log an analytics event; on failure the error code is sent as the
     * label string, for example "60011".
     */
    public final void onSendToInviteeResponse(DTRestCallBase response)
    {
        if (response.getErrCode() == 0) {
            GaTracker.getInstance().logEvent("invite_friends", "invite_friends_success", null, 0L);
        } else {
            GaTracker.getInstance().logEvent("invite_friends", "invite_friends_failed", "" + response.getErrCode(), 0L);
        }
        TZLog.i(TAG, String.format("onSendToInviteeResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
    }

    /**
     * Logged, then dispatched under code 2053 whatever the error code.
     */
    public final void onCheckNumberStatusResponse(DTRestCallBase base)
    {
        TZLog.i(TAG, "onCheckNumberStatusResponse errorCode = " + base.getErrCode() + " result = " + base.getResult());
        WalkieTalkieManager.getInstance().dispatch(2053, base);
    }

    /**
     * Passed straight to SharedPreferencesUtilUserWakeUp, which both handles and stores the
     * result.
     */
    public void onGetCreditForWakeUpResponse(DTGetCreditForWakeUpResponse response)
    {
        SharedPreferencesUtilUserWakeUp.onGetCreditForWakeUpResponse(response);
    }

    /**
     * Dispatched under code 4096 with no check.
     */
    public void onPayPortoutCreditsResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onPayPortoutCreditsResponse");
        WalkieTalkieManager.getInstance().dispatch(4096, response);
    }

    /**
     * toString means a null response throws before ContactManager sees it.
     */
    public void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse objResponse)
    {
        TZLog.i(TAG, "onSetGroupBackgroundImageUrlResponse " + objResponse.toString());
        ContactManager.onSetGroupBackgroundImageUrlResponse(objResponse);
    }

    /**
     * Same handler as onCheckActivatedUserResponse, but without the log line.
     */
    public void onCheckRegisteredUserResponse(DTCheckActivatedUserResponse response)
    {
        ActivationManager.getInstance().onCheckActivatedUser(response);
    }

    /**
     * The call mode goes to UserCallModeManager unchanged.
     */
    public void onGetDTUserCallModeResponse(DTUserCallMode mode)
    {
        TZLog.i(TAG, "onGetDTUserCallMode response = " + mode.toString());
        UserCallModeManager.getInstance().onGetUserCallMode(mode);
    }

    /**
     * Passed to GoogleVoiceTransferManager after logging.
     */
    public final void onPortGoogleVoiceNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onPortGoogleVoiceNumber errCode = " + response.getErrCode() + " result = " + response.getResult());
        GoogleVoiceTransferManager.getInstance().onPortGoogleVoiceNumberResponse(response);
    }

    /**
     * Dispatched under code 1028 for success and failure.
     */
    public final void onSetPushNotificationSettingResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onSetPushNotificationSettingResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(1028, response);
    }

    /**
     * Forwards first and logs afterwards, the reverse of most methods here.
     */
    public final void onChooseDialInNumberResponse(DTRestCallBase response)
    {
        app.contact2.DialInNumberManager.onChooseDialInNumResponse(response);
        TZLog.d(TAG, "onChooseDialInNumberResponse errorCode = " + response.getErrCode() + " result = " + response.getResult());
    }

    /**
     * A null response is ignored. A non-null one is passed on whatever its error code.
     */
    public final void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response)
    {
        if (response != null)
        {
            TZLog.i(TAG, "onGetDailyCheckinUserInfoResponse response errorcode=" + response.getErrCode());
            app.checkin.net.CheckinManager.notifyUserInfo(response);
        }
    }

    /**
     * Dispatched under code 530 after logging.
     */
    public final void onPostMyPositionResponse(DTRestCallBase objResponse)
    {
        TZLog.d(TAG, String.format("onPostMyPositonResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(530, objResponse);
    }

    /**
     * UserSettingManager gets the raw response without any check.
     */
    public void onSetUserSettingResponse(DTRestCallBase response)
    {
        UserSettingManager.getInstance().onSetUserSettingResponse(response);
    }

    /**
     * Only logged; nothing is retried or stored.
     */
    public final void onClaimMissingCreditResponse(DTRestCallBase base)
    {
        TZLog.d(TAG, "onClaimMissingCredit response = " + base.toString());
    }

    /**
     * Static handler in AppFeatureManager; no instance is looked up.
     */
    public final void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response)
    {
        AppFeatureManager.onGetDeviceAppVersionOfUsersResponse(response);
    }

    public void onPrepareAdPlacementInfoResponse(DTPrepareAdPlacementInfoResponse response)
    {
        SuperOfferwallMgr.getInstance().onPrepareAdPlacementInfoResponse(response);
    }

    /**
     * On success, the friend list is refreshed, ACCEPT_YOUR_INVIT is broadcast with the friend id,
     * analytics record the id as the event value, the refresh-complete broadcast follows, and
     * InviteManager is told last. On failure, only the failed broadcast and an analytics event
     * carrying the error code are sent.
     */
    public final void onSetupBuddyPairResponse(DTSetupBuddyPairResponse response)
    {
        TZLog.i(TAG, "onSetupBuddyPaireResponse errorCode " + response.getErrCode());
        if (response.getErrCode() == 0)
        {
            TZLog.i(TAG, "onSetupBuddyPairResponse userId " + response.friendUserID);
            long friendId = response.friendUserID;

            ContactManager.requestFriendList();

            // Receivers read the new friend's id from the "extra_userid" extra.
            Intent intent = new Intent(BroadcastAction.ACCEPT_YOUR_INVIT);
            intent.putExtra("extra_userid", response.friendUserID);
            DTApplication.getInstance().sendBroadcast(intent);

            ContactManager.requestFriendList();

            GaTracker.getInstance().sendEvent("invite_friends", "auto_invite_success", "friend user id: ", response.friendUserID);
            TZLog.i(TAG, "onSetupBuddyPairResponse auto invite success " + response.friendUserID);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_REFRESH_COMPLETE));

            me.core.app.im.invite.InviteManager.onAutoInviteSuccess();
        }
        else
        {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ACCEPT_YOUR_INVIT_FAILED));

            GaTracker.getInstance().sendEvent("invite_friends", "auto_invite_fail", "erro code: ", response.getErrCode());
        }
    }

    /**
     * Handed to SuperOfferwallMgr.onCleanClickedOfferResponse.
     */
    public void onClickOfferResponse(DTRestCallBase response)
    {
        SuperOfferwallMgr.getInstance().onCleanClickedOfferResponse(response);
    }

    /**
     * Device config handling lives in DeviceConfigManager; this method does not inspect the
     * response.
     */
    public final void onGetDeviceConfigResponse(DTGetDeviceConfigResponse objResponse)
    {
        app.voip.DeviceConfigManager.getInstance().handleDeviceConfigResponse(objResponse);
    }

    /**
     * Logs binding state, number id and number, then forwards to the static LocalCallManager entry
     * point.
     */
    public final void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse riIntlResponse)
    {
        TZLog.i(TAG, "onPrepareLocalCallInfoResponse errorCode = " + riIntlResponse.getErrCode() + " result = " + riIntlResponse.getResult()
                + " isBinding = " + riIntlResponse.isBindingPhoneNumber + " numId = " + riIntlResponse.numberId + " phoneNumber = " + riIntlResponse.phoneNumber);
        localcall.LocalCallManager.onPrepareLocalCallInfoResponse(riIntlResponse);
    }

    /**
     * Like the modify and recover password handlers, the only consumer is an EventBus subscriber
     * to SetupPasswordEvent.
     */
    public void onSetupPasswordResponse(DTSetupPasswordResponse response)
    {
        TZLog.i(TAG, "onSetupPasswordResponse " + response.toString());
        SetupPasswordEvent event = new SetupPasswordEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Only logged.
     */
    public void onClientInfoResponse(DTClientInfoResponse objResponse)
    {
        TZLog.i(TAG, "onClientInfo response " + objResponse.toString());
    }

    /**
     * The duplicate-device count is the size of aDevicesAlreadyActived. A null list leaves the
     * stored count unchanged, and an empty list sets it to 0. The response is dispatched under
     * code 1027 in every case.
     */
    public final void onGetDeviceListResponse(DTGetDeviceListResponse objDeviceListResponse)
    {
        TZLog.d(TAG, String.format("onGetDeviceListResponse errCode(%d) reason(%s)", objDeviceListResponse.getErrCode(), objDeviceListResponse.getReason()));
        ArrayList<DTDeviceElement> duplicateDevicesTmp = objDeviceListResponse.aDevicesAlreadyActived;
        if (duplicateDevicesTmp != null)
        {
            int duplicateDeviceCount = duplicateDevicesTmp.size();
            UserInfoManager.getInstance().setDuplicateDeviceCount(duplicateDeviceCount);
            TZLog.d(TAG, "onGetDeviceListResponse" + ", duplicateDevices:" + duplicateDeviceCount);
        }
        WalkieTalkieManager.getInstance().dispatch(1027, objDeviceListResponse);
    }

    /**
     * A null response takes the failure branch, broadcasts SAVE_PRIVATE_NUMBER_SETTING_FAILED and
     * is still dispatched under 2052 as null. Success with command tag 10000 also marks the
     * primary flag, both in memory and in preferences.
     */
    public final void onPrivateNumberSettingResponse(DTRestCallBase objResponse)
    {
        if (objResponse != null && objResponse.getErrCode() == 0)
        {
            TZLog.i(TAG, "onPrivateNumberSettingResponse...ok");
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_SUCCESS));

            if (objResponse.getCommandTag() == 10000) {
                UserInfoManager.getInstance().setGoogleVoicePrimary(true);
                SharedPreferencesUtil.setSetedGoogleVoicePrimary();
            }
        } else {
            TZLog.i(TAG, "onPrivateNumberSettingResponse...err");
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED));
        }

        WalkieTalkieManager.getInstance().dispatch(2052, objResponse);

        // A fresh private-number-list request is sent after every setting response, success or
        // failure, so the local list can be resynchronised either way.
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    /**
     * The most recent ShareSupport, if one exists, gets the error code as a string. On success, a
     * balance request follows.
     */
    public final void onShareAppToSocialResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onShareRingletToSocial errcode=" + response.getErrCode() + " error reason=" + response.getReason());

        BaseSupport support = me.core.app.im.support.manager.SupportManager.getInstance().getRecentItem(ShareSupport.class);
        // getRecentItem is asked for ShareSupport.class, and the next line casts the result to
        // ShareSupport to set the reward error code.
        if (support != null) {
            ((ShareSupport) support).setRewardErrCode("" + response.getErrCode());
        }

        if (response.getErrCode() == 0) {
            TpClient.getInstance().getMyBalance();
        }
    }

    /**
     * LotteryManager gets the response without a check.
     */
    public void onCompleteADResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onCompleteADResponse");
        LotteryManager.getInstance().onCompleteADResponse(response);
    }

    /**
     * The available plans are stored before the event is posted, so subscribers to
     * GetElraniaProductListEvent can already read them from CallingPlanManager.
     */
    public final void onGetAppProductListResponse(DTGetElraniaProductListResponse response)
    {
        TZLog.d(TAG, String.format("onGetRingletProductListResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        CallingPlanManager.getInstance().setAvailablePlans(response.callingPlanProductList);
        GetElraniaProductListEvent event = new GetElraniaProductListEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * The purchase result is logged and handed to CallingPlanManager.
     */
    public void onPurchaseAdvancedPlanProductResponse(DTPurchaseAdvancedPlanResponse response)
    {
        TZLog.i(TAG, "onPurchaseAdvancedPlanProductResponse " + response.toString());
        CallingPlanManager.getInstance().onPurchaseResponse(response);
    }

    /**
     * Only result 1 acts. Command tag 2301 clears status slot 39 and tag 3100 clears slot 22 by
     * storing an empty string; any other tag, or any other result, leaves both slots untouched.
     */
    public void onSuperNativeOfferReportResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "bill sno  onSuperNativeOfferReportResponse response.getResult()= " + response.getResult());
        if (response.getResult() == 1) {
            if (response.getCommandTag() == 2301) {
                TZLog.i(TAG, "bill sno  onSuperNativeOfferReportResponse SUPER_NATIVE_OFFER_REPORT_FB clear");
                SharedPreferencesUtilForAd.setSuperNativeStatus(39, "");
            } else if (response.getCommandTag() == 3100) {
                TZLog.i(TAG, "bill sno  onSuperNativeOfferReportResponse SUPER_NATIVE_OFFER_REPORT_FN clear");
                SharedPreferencesUtilForAd.setSuperNativeStatus(22, "");
            }
        }
    }

    /**
     * Hands the cookie and the server object id to ContentObjectManager, which matches them to the
     * pending create request.
     */
    public final void onContentObjectCreate(int cookie, long objectID)
    {
        TZLog.d(TAG, String.format("onContentObjectCreate cookie(%d) objectId(%d)", cookie, objectID));
        ContentObjectManager.getInstance().onContentObjectCreated(cookie, objectID);
    }

    /**
     * Only a non-null response with errCode 0 is handled. It schedules a local push with the
     * reward credits, updates CheckinManager, and reports the user as valid with 5 if that has not
     * happened yet. A null response or a non-zero code both take the error-log branch.
     */
    public final void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse response)
    {
        if (response != null && response.getErrCode() == 0)
        {
            TZLog.i(TAG, "onGetDoDailyCheckinResponse response RewardCredits=" + response.rewardCredits);
            ToolsForNotification.generateLocalPushForOpenElraniaCheckIn(response.rewardCredits);

            app.checkin.net.CheckinManager.handleCheckinResponse(response);

            // The check reads the stored flag first, so the report and its analytics event,
            // labelled "5" like the reportValid argument, are skipped for users who are already
            // validated.
            if (!SPUtilRewardInvite.readIsValidatedUser())
            {
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type", "5", 0L);
                TpClient.getInstance().reportValid(5);
            }

        } else
        {
            TZLog.e(TAG, "onGetDoDailyCheckinResponse response is null");
        }
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onPurchaseTicketsResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onPurchaseTicketsResponse");
        LotteryManager.getInstance().onPurchaseTicketsResponse(response);
    }

    /**
     * Dispatched under code 4368 with no log or check.
     */
    public void onSyncDataResponse(DTRestCallBase response)
    {
        WalkieTalkieManager.getInstance().dispatch(4368, response);
    }

    /**
     * Only logged; a failed delete is not retried here.
     */
    public final void onContentObjectDelete(int errcode, long objectID)
    {
        TZLog.d(TAG, String.format("onContentObjectDelete result(%d) objectId(%d)", errcode, objectID));
    }

    /**
     * The task tracked by the command cookie is marked done first: succeeded on errCode 0, failed
     * otherwise. Only on success are the list and its version code applied to FavoriteManager.
     */
    public void onGetFavoriteUserListResponse(DTGetFavoriteUserListResponse response)
    {
        if (response.getErrCode() == 0)
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
            FavoriteManager.getInstance().handleFavoriteUserListResponse(response.mFavoriteUserList, response.mVersionCode);
        } else
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), false);
        }
    }

    /**
     * A non-zero code returns without any broadcast. A null or empty list clears the bound email
     * to "" and broadcasts. Exactly one email clears the pending email, stops the validation timer
     * and stores that email. Two or more emails change nothing but still broadcast.
     */
    public final void onQueryBindedEmailResponse(DTQueryBindedEmailResponse response)
    {
        TZLog.i(TAG, String.format("onQueryBindedEmailResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        if (response.getErrCode() != 0) {
            TZLog.e(TAG, "onQueryBindedEmailResponse get error " + response.getErrCode());
            return;
        }
        if (response.aRawEmails == null || response.aRawEmails.size() == 0) {
            TZLog.e(TAG, "onQueryBindedEmailResponse email array is empty");

            UserInfoManager.getInstance().setBindedEmail("");
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.BIND_EMAIL_CHANGED));
        } else {
            // These three values are read only for the log line below; the branch that follows
            // depends only on the list size.
            String email = UserInfoManager.getInstance().getEmail();
            boolean bFacebookActivated = UserInfoManager.getInstance().getActivationType() == 2;
            boolean bEmailActivated = UserInfoManager.getInstance().getActivationType() == 3;
            TZLog.i(TAG, "onQueryBindedEmailResponse activatedWithFacebook " + bFacebookActivated + " activatedEmail " + bEmailActivated + " deviceCount " + UserInfoManager.getInstance().getDeviceCount() + "emailInThisDevice " + email + " emailArrays " + response.aRawEmails.toString());

            if (response.aRawEmails.size() == 1) {
                UserInfoManager.getInstance().setPendingEmail("");
                ActivationManager.getInstance().stopQueryingEmailValidateTimer();
                UserInfoManager.getInstance().setBindedEmail((String) response.aRawEmails.get(0));
            }
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.BIND_EMAIL_CHANGED));
        }
    }

    /**
     * A null response is ignored. Otherwise dispatch 273 happens first, and only success notifies
     * pgs with (null, 4, null).
     */
    public final void onSystemContactUpdateResponse(DTUpdateSystemContactsResponse response)
    {
        if (response != null)
        {
            TZLog.i(TAG, "onSystemContactUpdateResponse errorCode = " + response.getErrCode());

            WalkieTalkieManager.getInstance().dispatch(273, response);
            if (response.getErrCode() == 0) {
                SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(null, 4, null);
            }
        }
    }

    /**
     * The response is dropped without logging.
     */
    public void onCreateInAppOrderResponse(DTGPCreateInAppOrderResponse response)
    {
    }

    /**
     * Dispatched under code 1030 after logging.
     */
    public final void onGetFollowListInfoResponse(DTGetFollowListInfoResponse objResponse)
    {
        TZLog.d(TAG, String.format("onGetFollowListInfoResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(1030, objResponse);
    }

    /**
     * Binding state and caller number are logged before LocalCallManager receives the response.
     */
    public final void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response)
    {
        TZLog.i(TAG, "onQueryCallerNumberResponse errorCode = " + response.getErrCode() + " result = " + response.getResult()
                + " isBinding = " + response.isBindingCallerNumber + " callerNumber = " + response.callerNumber);
        localcall.LocalCallManager.onQueryCallerNumberResponse(response);
    }

    /**
     * Passed to TelbeZoManager, with no error check.
     */
    public void onTelbeZoGetChargeHistoryResponse(DTTelbeZoGetChargeHistoryResponse response)
    {
        billing.TelbeZoManager.getInstance().handleChargeHistoryResponse(response);
    }

    /**
     * DeviceManager receives the deactivation result after it is logged.
     */
    public final void onDeactivateSpecifiedDeviceResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onDeactivateSpecifiedDevice response = " + response.toString());
        DeviceManager.getInstance().onDeactivateSpecifiedDeviceResponse(response);
    }

    /**
     * Precondition: the caller passes a DTGetFreeChanceResponse, because the cast throws
     * otherwise. freeChance is stored in preferences in every case. Only the value 1 updates
     * FreePhoneChanceManager. Any other value, for example 0, logs the no_free_chance event and
     * nothing else.
     */
    public void onGetFreeChanceResponse(DTRestCallBase restResponse)
    {
        DTGetFreeChanceResponse objRestResponse = (DTGetFreeChanceResponse) restResponse;
        SharedPreferencesUtil.setQueryFreeChance(objRestResponse.freeChance);
        if (objRestResponse.freeChance == 1)
        {
            me.core.app.im.manager.FreePhoneChanceManager.getInstance().setFreeChance(objRestResponse.freeChance);
            // An empty or null lastExpireFreeNumber leaves the stored last-expired number as it
            // was and skips the phone_expired event.
            if (!org.apache.commons.lang.StringUtils.isEmpty(objRestResponse.lastExpireFreeNumber)) {
                me.core.app.im.manager.FreePhoneChanceManager.getInstance().setLastExpiredNumber(objRestResponse.lastExpireFreeNumber);
                GaTracker.getInstance().logEvent("private_phone", "phone_expired", "" + objRestResponse.isInPool, 0L);
            }
            me.core.app.im.manager.FreePhoneChanceManager.getInstance().setInPool(objRestResponse.isInPool);
            // Not in the pool: both dialog-shown flags are reset to false and
            // ShowGetFreePhoneChanceDialogEvent is posted. In the pool: both flags become true and
            // the expired number is restored, even when it is empty.
            if (!objRestResponse.isInPool)
            {
                SharedPreferencesUtil.saveShowedGetFreePhoneDialogForUs(false);
                SharedPreferencesUtil.setShowedGetFreePhoneDialog(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ShowGetFreePhoneChanceDialogEvent());
                TZLog.i(TAG, "onGetFreeChanceResponse isInPool false");
            } else {
                SharedPreferencesUtil.saveShowedGetFreePhoneDialogForUs(true);
                SharedPreferencesUtil.setShowedGetFreePhoneDialog(true);
                me.core.app.im.manager.FreePhoneChanceManager.getInstance().restoreExpiredNumber(objRestResponse.lastExpireFreeNumber);
                TZLog.i(TAG, "onGetFreeChanceResponse isInPool true");
            }

            GaTracker.getInstance().logEvent("private_phone", "has_free_chance", null, 0L);
        }
        else
        {
            GaTracker.getInstance().logEvent("private_phone", "no_free_chance", null, 0L);
        }
    }

    /**
     * ActivationManager alone decides what an email-validated answer means.
     */
    public final void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response)
    {
        ActivationManager.getInstance().onQueryEmailValidated(response);
    }

    /**
     * Forwards the three raw values to UserStatusManager without logging.
     */
    public final void onUserStatusIndication(int statusType, long userId, long statusValue)
    {
        UserStatusManager.getInstance().onStatusIndication(statusType, userId, statusValue);
    }

    /**
     * deactive_flag selects the path. With flag 1, a code of 0 or 60011 together with
     * restDeviceCount 0 tells GroupChatManager that no device is left, and then dispatch 512 runs.
     * With flag 2, success marks the activate-devices dialog as done, then dispatch 513 runs. Any
     * other flag only logs. For example, flag 1, code 60011 and 2 devices left gives dispatch 512
     * only.
     */
    public final void onDeactiveResponse(DTDeactivResponse response)
    {
        TZLog.d(TAG, String.format("onDeactiveResponse errCode(%d) reason(%s) ", response.getErrCode(), response.getReason()));
        int deactiveFlag = response.deactive_flag;
        if (deactiveFlag == 1) {
            if (response.getErrCode() == 0 || response.getErrCode() == 60011) {
                TZLog.i(TAG, "onDeactiveResponse rest device count = " + response.restDeviceCount);
                if (response.restDeviceCount == 0) {
                    groupchat.GroupChatManager.getInstance().onNoDeviceLeft();
                }
            }
            WalkieTalkieManager.getInstance().dispatch(512, response);
        } else if (deactiveFlag == 2) {
            if (response.getErrCode() == 0) {
                UserInfoManager.getInstance().setActivateDevicesDialogDone(true);
                SharedPreferencesUtil.SaveIsActivateDevicesDialogActionDone();
            }
            WalkieTalkieManager.getInstance().dispatch(513, response);
        }
    }

    /**
     * HdImageManager gets the group image response after it is logged.
     */
    public void onGetGroupHdImageResponse(DTGetGroupHdImageResponse response)
    {
        TZLog.i(TAG, "onGetGroupHdImageResponse " + response.toString());
        HdImageManager.getInstance().onGetGroupHdImage(response);
    }

    /**
     * Dispatched under code 2134 with the hasMadeCall value logged.
     */
    public void onQueryHasMadeCallResponse(DTQueryHasMadeCallResponse response)
    {
        TZLog.d(TAG, "onQueryHasMadeCall hasMade = " + response.hasMadeCall);
        WalkieTalkieManager.getInstance().dispatch(2134, response);
    }

    /**
     * When the app is not activated, the method returns before the dispatch, so no listener hears
     * the result. Otherwise success clears the bound email and its settings, and dispatch 782 runs
     * for both outcomes.
     */
    public final void onUnregisterEmailResponse(DTRestCallBase response)
    {
        if (!UserInfoManager.getInstance().isActivated()) {
            TZLog.w(TAG, "onUnregisterEmailResponse app is dactivaed");
            return;
        }
        if (response.getErrCode() == 0) {
            AccountMessageHelper.clearBindedEmail();
            AccountMessageHelper.clearEmailSettings();
        }
        WalkieTalkieManager.getInstance().dispatch(782, response);
    }

    /**
     * Only logged.
     */
    public final void onDelWebOfflineMessageResponse(DTRestCallBase base)
    {
        TZLog.d(TAG, "onDelWebOfflineMessage errorCode = " + base.getErrCode() + " result = " + base.getResult());
    }

    /**
     * Dispatched under code 280.
     */
    public final void onGetGroupOwnerResponse(DTGetGroupOwnerResponse response)
    {
        TZLog.d(TAG, String.format("onGetGroupOwnerResponse errCode(%d) reason(%s) groupId(%d)", response.getErrCode(), response.getReason(), response.groupID));
        WalkieTalkieManager.getInstance().dispatch(280, response);
    }

    /**
     * Dispatched under code 2133.
     */
    public void onQueryHasPurchasedCreditsResponse(DTQueryHasPurchasedCreditsResponse response)
    {
        TZLog.d(TAG, "onQueryHasPurchasedCredits has purchased = " + response.hasPurchased);
        WalkieTalkieManager.getInstance().dispatch(2133, response);
    }

    /**
     * GroupChatManager is given the second number before any of the fields are cleared, because
     * getSecondPhoneNumber would return "" after setSecondPhoneNumber. The reset values are then
     * saved to preferences, and dispatch 526 runs for success and failure.
     */
    public final void onUnregisterSecondPhoneNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onUnregisterSecondPhoneNumberResponse " + response.toString());
        if (response.getErrCode() == 0) {
            groupchat.GroupChatManager.getInstance().onSecondPhoneNumberRemoved(UserInfoManager.getInstance().getSecondPhoneNumber());
            AccountMessageHelper.clearSecondPhoneNumber();
            AccountMessageHelper.clearSecondPhoneSettings();
            UserInfoManager.getInstance().setSecondPhoneNumberType(0);
            UserInfoManager.getInstance().setSecondPhoneCountryCode((short) 0);
            UserInfoManager.getInstance().setSecondPhoneNumber("");
            UserInfoManager.getInstance().setSecondPhoneAreaCode((short) 0);
            SharedPreferencesUtil.SaveLocalProptiesForLinkSecondPhone();
        }
        WalkieTalkieManager.getInstance().dispatch(526, response);
    }

    /**
     * Only logged.
     */
    public final void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse mn)
    {
        TZLog.d(TAG, "onDeleteCallRecordingResponse errcode=" + mn.getErrCode() + " error reason=" + mn.getReason());
    }

    /**
     * GroupServiceManager receives the service response unchanged.
     */
    public void onGetGroupServiceResponse(DTGetGroupServiceResponse response)
    {
        TZLog.d(TAG, "onGetGroupService response = " + response.toString());
        app.group.GroupServiceManager.getInstance().onGetGroupService(response);
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onQueryLotteryCurrentStatisticResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onQueryLotteryCurrentStatisticResponse");
        LotteryManager.getInstance().onQueryLotteryCurrentStatisticResponse(response);
    }

    /**
     * The response body is only logged. The address is read from TpClient.getXipAddress and saved
     * only when it is non-empty, so an empty value keeps the previously saved one.
     */
    public void onUpdateClientLinkResponse(DTUpdateClientLinkResponse updateClientLinkResponse)
    {
        TZLog.i(TAG, "onUpdateClientLinkResponse " + updateClientLinkResponse.toString());
        String xipHost = TpClient.getInstance().getXipAddress();
        if (!TextUtils.isEmpty(xipHost)) {
            SharedPreferencesUtilXip.saveXip(xipHost);
        }
    }

    /**
     * The task tracked by the command cookie is completed with the result. Success also notifies
     * pgs with (null, 4, null), the same call used after a system contact update.
     */
    public final void onDeleteContactResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onDeleteContactResponse errorCode = " + response.getErrCode());
        if (response.getErrCode() == 0) {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
            SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(null, 4, null);
        } else {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), false);
        }
    }

    /**
     * A null response, a non-zero code or a null aGetInviteLinkResponse stores nothing.
     */
    public final void onGetInviteLinkResponse(DTGetInviteLinkResponse objResponse)
    {
        if (objResponse != null)
        {
            TZLog.i(TAG, String.format("onGetInviteLinkResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));
            if (objResponse.getErrCode() == 0) {
                GetInviteLinkResponse inviteLinkResponse = objResponse.aGetInviteLinkResponse;
                if (inviteLinkResponse != null) {
                    String inviteUrl = inviteLinkResponse.inviteUrl;
                    try {
                        if (!TextUtils.isEmpty(inviteUrl) && inviteUrl.contains("http://")) {
                            String substring = inviteUrl.replace("http://", "");
                            if (substring.contains("/")) {
                                String urlApp = substring.substring(0, substring.indexOf("/"));
                                SPUtilRewardInvite.saveSubStringInviteUrl(urlApp);
                                TZLog.i(TAG, "inviteUrl substring=" + urlApp);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TZLog.i(TAG, "onGetInviteLinkResponse inviteUrl = " + inviteLinkResponse.inviteUrl
                            + " inviteKey = " + inviteLinkResponse.inviteKey + " inviteQQ = "
                            + objResponse.aGetInviteLinkResponse.inviteUrl_QQ);
                    // The link fields are stored in UserInfoManager and then in the call-frequency
                    // preferences, so both hold the same values.
                    UserInfoManager.getInstance().setInviteUrl(inviteLinkResponse.inviteUrl);
                    UserInfoManager.getInstance().setInviteKey(inviteLinkResponse.inviteKey);
                    UserInfoManager.getInstance().setInviteUrlQQ(inviteLinkResponse.inviteUrl_QQ);
                    UserInfoManager.getInstance().setInviteUrlList(inviteLinkResponse.vectorInviteUrlList);
                    SharedPreferencesUtilCallFrequency.saveInviteInfo(inviteLinkResponse.inviteUrl, inviteLinkResponse.inviteKey, inviteLinkResponse.inviteUrl_QQ,
                            inviteLinkResponse.vectorInviteUrlList);
                    TZLog.d(TAG, "onGetInviteLinkResponse string is " + inviteLinkResponse.vectorInviteUrlList.toString());
                }
            }
        }
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onQueryLotteryPrizeStatisticResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onQueryLotteryPrizeStatisticResponse");
        LotteryManager.getInstance().onQueryLotteryPrizeStatisticResponse(response);
    }

    /**
     * Dispatched under code 520.
     */
    public final void onUpdateContactNameResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onUpdateContactNameResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(520, response);
    }

    /**
     * Same pattern as the favorites list. The task is completed first, and only success passes the
     * new version code to FavoriteManager.
     */
    public void onDeleteFavoriteUserResponse(DTDeleteFavoriteUserResponse response)
    {
        if (response.getErrCode() == 0)
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
            FavoriteManager.getInstance().handleDeleteDtFavoriteResponse(response.mVersionCode);
        } else
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), false);
        }
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onGetLotteryListResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onGetLotteryListResponse");
        LotteryManager.getInstance().onGetLotteryListResponse(response);
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onQueryLotteryStatusResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onQueryLotteryStatusResponse");
        LotteryManager.getInstance().onQueryLotteryStatusResponse(response);
    }

    /**
     * On success, the current app version is recorded as the last reported one. On failure, the
     * recorded value is left unchanged.
     */
    public final void onUpdateDeviceAppVersionResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, "onUpdateDeviceAppVerionResponse " + response.toString());
        if (response.getErrCode() == 0) {
            TZLog.d(TAG, " set lastAppVersion " + UserInfoManager.getInstance().getAppVersion());
            UserInfoManager.getInstance().setLastAppVersion(UserInfoManager.getInstance().getAppVersion());
        } else {
            TZLog.e(TAG, "onUpdateDeviceAppVerionResponse update app version failed " + response.toString());
        }
    }

    /**
     * Dispatched under code 521.
     */
    public final void onDeleteFriendListResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onDeleteFriendListResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(521, response);
    }

    /**
     * Applies only when errCode is 0 and balanceInfo is non-null; anything else just logs
     * "failed". On success it processes the bonuses, stores the balances in memory and
     * preferences, lets PrivatePhoneNumberManager react, records the balance change, notifies pgs
     * on low or high balance, stores the bought plans and finally posts GetMyBalanceEvent.
     */
    public final void onGetMyBalanceResponse(DTGetMyBalanceResponse response)
    {
        TZLog.d(TAG, String.format("onGetMyBalanceResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        DTMyBalanceInfo balanceInfo = response.balanceInfo;
        if (response.getErrCode() == 0 && balanceInfo != null) {
            SharedPreferencesUtilCallFrequency.saveRefreshCreditsTime();
            ArrayList<DTCreditBonus> theBonusList = balanceInfo.theBonusList;
            if (theBonusList != null) {
                for (DTCreditBonus bonus : theBonusList) {
                    ToolsForTime.LongToDate(bonus.expiredTime);
                    // expiredTime is in seconds; multiplying by 1000L converts it to milliseconds
                    // in long arithmetic. For example, 2,000,000,000 seconds gives
                    // 2,000,000,000,000 ms with no int overflow.
                    String expiredDate = ToolsForTime.GetSystemTimeForShortDate(bonus.expiredTime * 1000L);
                    TZLog.d(TAG, " creditType:" + bonus.theType + " orignaCredits:" + bonus.originalCredits
                            + " remainCredits:" + bonus.remainCredits + " expiredTime:" + bonus.expiredTime + "date:"
                            + expiredDate);
                    int theType = bonus.theType;
                    // A type-5 bonus sets the private-number credits in both managers and, when
                    // offline messaging is enabled, requests web offline messages. The continue
                    // skips the type-11 check. With several type-5 bonuses, the last one's credits
                    // win and a request is sent for each of them.
                    if (theType == 5) {
                        UserInfoManager.getInstance().setPrivateNumberCredits(bonus.remainCredits);
                        PrivatePhoneNumberManager.getInstance().setPrivateNumberCredits(bonus.remainCredits);
                        if (offline.OfflineMessageConfig.getInstance().enabled) {
                            TpClient.getInstance().getWebOfflineMessage(new DTRestCallBase());
                        }
                        continue;
                    }
                    // A type-11 bonus sets the reached flag to 1. Nothing here sets it back when
                    // no such bonus is present.
                    if (theType == 11) {
                        AdConfig.getInstance().setMaxRewardCreditsReached(1);
                    }
                }
                // The whole list, including the type-5 entries skipped above, goes to
                // CreditsExpireRemindManager.
                CreditsExpireRemindManager.getInstance().processCreditBonuses(balanceInfo.theBonusList);
            } else {
                // A null bonus list zeroes the private-number credits in UserInfoManager only;
                // PrivatePhoneNumberManager keeps its previous value.
                UserInfoManager.getInstance().setPrivateNumberCredits(0.0F);
            }
            float balance = balanceInfo.balance;
            // The old balance is read before setBalance so the change can be computed below.
            float oldBalance = UserInfoManager.getInstance().getBalance();
            UserInfoManager.getInstance().setBalance(balance);
            UserInfoManager.getInstance().setGiftableBalance(balanceInfo.giftableBalance);
            UserInfoManager.getInstance().setCreditExchangeRatio(balanceInfo.creditExchangeRatio);
            // The giftable balance and private-number credits are read back from UserInfoManager,
            // so preferences hold exactly what was just set in memory.
            SharedPreferencesUtil.saveMyBalanceInfo(balanceInfo.balance, UserInfoManager.getInstance().getGiftableBalance(),
                    UserInfoManager.getInstance().getPrivateNumberCredits(), balanceInfo.creditExchangeRatio);
            // The renew check runs first. If it handles the balance, the expire check is skipped
            // through short-circuiting. onBalanceChanged runs only when neither check handled it.
            boolean handledByRenew = PrivatePhoneNumberManager.getInstance().checkBalanceForRenew(balance);
            if (!handledByRenew && !PrivatePhoneNumberManager.getInstance().checkBalanceForExpire(balance)) {
                PrivatePhoneNumberManager.getInstance().onBalanceChanged(balance);
            }
            // Worked example: an old balance of 20.5 and a new one of 18 give a delta of -2.5,
            // which is recorded as 2.5 spent.
            float deltaBalance = UserInfoManager.getInstance().getBalance() - oldBalance;
            TZLog.i(TAG, "onGetMyBalanceResponse deltaBalance:" + deltaBalance);
            boolean needIgnoreDelta = false;
            // the very first balance change of exactly 15 is not recorded
            if (credit.BalanceChangeRecorder.getInstance().getRecordState() == 0) {
                // The cast truncates: a delta of 15.7 becomes 15 and is ignored, while 14.9
                // becomes 14 and is recorded. setRecordState(1) runs whatever the delta is, so
                // only the first response ever goes through this test.
                if ((int) deltaBalance == 15) {
                    needIgnoreDelta = true;
                    TZLog.i(TAG, "onGetMyBalanceResponse bNeedIgnoreDelta:" + needIgnoreDelta);
                }
                credit.BalanceChangeRecorder.getInstance().setRecordState(1);
            }
            if (!needIgnoreDelta) {
                // A zero delta goes to recordEarned(0), not to recordSpent.
                if (deltaBalance < 0.0F) {
                    credit.BalanceChangeRecorder.getInstance().recordSpent(-deltaBalance);
                } else {
                    credit.BalanceChangeRecorder.getInstance().recordEarned(deltaBalance);
                }
            }
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_BALANCE_SUCCESS));
            // Below 1 credit, pgs is told the balance is not enough; above 10, that it is enough.
            // Between 1 and 10 inclusive, for example 5, neither notice is sent.
            if (UserInfoManager.getInstance().getBalance() < 1.0F) {
                SmsManager.getInstance().notifyBalanceNotEnoughToPgs();
            } else if (UserInfoManager.getInstance().getBalance() > 10.0F) {
                SmsManager.getInstance().notifyBalanceEnoughToPgs();
            }
            CallingPlanManager.getInstance().setBoughtPlans(response.plans);
            org.greenrobot.eventbus.EventBus.getDefault().post(new GetMyBalanceEvent());
            return;
        }
        TZLog.e(TAG, "onGetMyBalanceResponse failed");
    }

    /**
     * Dispatched under code 1032.
     */
    public final void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response)
    {
        TZLog.d(TAG, String.format("onQueryPSTNCallRecordResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(1032, response);
    }

    /**
     * Dispatched under code 522.
     */
    public final void onUpdateFriendNameResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onUpdateFriendNameResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(522, response);
    }

    /**
     * Dispatched under code 262.
     */
    public final void onDeleteFriendsResponse(DTDeleteFriendsResponse objResponse)
    {
        TZLog.d(TAG, String.format("onDeleteFriendsResponse errCode(%d) reason(%s) ", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(262, objResponse);
    }

    /**
     * SuperOfferwallMgr receives the name list for checking completed offers.
     */
    public final void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse response)
    {
        TZLog.i(TAG, "onGetConfigVersionCodeListResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
        SuperOfferwallMgr.getInstance().onGetUncompletedOfferNameList(response);
    }

    /**
     * RateInfoManager gets the rates unchanged.
     */
    public void onQueryRateInfoResponse(DTQueryRateInfoResponse response)
    {
        RateInfoManager.getInstance().onQueryRateInfoResponse(response);
    }

    /**
     * HdImageManager gets the group image update result.
     */
    public void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse response)
    {
        TZLog.i(TAG, "onUpdateGroupHdImageResponse " + response.toString());
        HdImageManager.getInstance().onUpdateGroupHdImage(response);
    }

    /**
     * GroupMgr handles the group deletion result through onDeleteGroupResponse2.
     */
    public final void onDeleteGroupResponse(DTDelGroupResponse objResponse)
    {
        TZLog.d(TAG, String.format("onDeleteGroupResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));
        GroupMgr.getInstance().onDeleteGroupResponse2(objResponse);
    }

    /**
     * Only command tags 1100 and 1101 reach NewOfferManager; responses with any other tag are
     * logged and dropped.
     */
    public void onGetNewOfferConversationRateResponse(DTGetNewOfferConversationRateResponse response)
    {
        TZLog.d(TAG, "onGetNewOfferConversationRateResponse " + response.toString());
        if (response.getCommandTag() != 1100 && response.getCommandTag() != 1101) {
            return;
        }
        me.core.app.im.ad.NewOfferManager.getInstance().onOfferConversationRateReceived(response);
    }

    /**
     * Dispatch 527 happens before LoginMgr processes the registered-number result.
     */
    public final void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse objRestResponse)
    {
        TZLog.d(TAG, String.format("onQueryRegistedPhoneNumberResponse errCode(%d) reason(%s)", objRestResponse.getErrCode(), objRestResponse.getReason()));
        WalkieTalkieManager.getInstance().dispatch(527, objRestResponse);
        LoginMgr.onRegistedPhoneNumberResponse(objRestResponse);
    }

    /**
     * GroupMgr handles the rename result through onUpdateGroupNameResponse2.
     */
    public final void onUpdateGroupNameResponse(DTUpdateGroupNameResponse objResponse)
    {
        TZLog.d(TAG, String.format("onUpdateGroupNameResponse errCode(%d) reason(%s) groupId(%d)", objResponse.getErrCode(), objResponse.getReason(), objResponse.groupID));
        GroupMgr.getInstance().onUpdateGroupNameResponse2(objResponse);
    }

    /**
     * Dispatched under code 533.
     */
    public final void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse deleteMyHeadImgResponse)
    {
        TZLog.d(TAG, String.format("onDeleteMyHeadImageResponse errCode(%d) reason(%s)", deleteMyHeadImgResponse.getErrCode(), deleteMyHeadImgResponse.getReason()));
        WalkieTalkieManager.getInstance().dispatch(533, deleteMyHeadImgResponse);
    }

    public void onGetNewOfferDetailInfoResponse(DTGetNewOfferDetailInfoResponse response)
    {
        SuperOfferwallMgr.getInstance().onGetNewOfferDetailInfoResponse(response);
    }

    /**
     * The initial server list query and the refresh below go to different RtcServerListManager
     * methods.
     */
    public void onQueryRtcServerListResponse(DTQueryRtcServerListResponse response)
    {
        RtcServerListManager.getInstance().onQueryRtcServerListResponse(response);
    }

    /**
     * Command tag 0 is an add result and tag 1 a delete result. Any other tag is only logged.
     */
    public final void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response)
    {
        TZLog.d(TAG, String.format("onUpdateGroupUsersResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        if (response.getCommandTag() == 0) {
            GroupMgr.getInstance().onAddGroupUserResponse(response);
        } else if (response.getCommandTag() == 1) {
            GroupMgr.getInstance().onDeleteGroupUserResponse2(response);
        }
    }

    /**
     * PrivatePhoneNumberManager handles the deletion result after logging.
     */
    public final void onDeletePrivateNumberResponse(DTRestCallBase base)
    {
        TZLog.i(TAG, "onDeletePrivateNumberResponse response = " + base.toString());
        PrivatePhoneNumberManager.getInstance().onDeletePrivateNumberResponse(base);
    }

    /**
     * Dispatched under code 1281.
     */
    public final void onGetNewProductOrderResponse(DTGetNewProductOrderResponse response)
    {
        TZLog.d(TAG, String.format("onGetNewProductOrderResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(1281, response);
    }

    public void onRefreshRtcServerListResponse(DTQueryRtcServerListResponse response)
    {
        RtcServerListManager.getInstance().onQueryRtcServerListExResponse(response);
    }

    /**
     * Only success tells GroupSettingManager which group's member-add setting changed; a failure
     * is only logged.
     */
    public final void onUpdateMemberAddUserSettingResponse(DTUpdateMemberAddUserSettingResponse response)
    {
        TZLog.d(TAG, "onUpdateMemberAddUserSetting errCode = " + response.getErrCode());
        if (response.getErrCode() == 0)
        {
            GroupSettingManager.getInstance().onMemberAddSettingUpdated(response.groupId);
        }
    }

    /**
     * Dispatched under code 786.
     */
    public final void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse objResponse)
    {
        TZLog.d(TAG, String.format("onDeletePstnCallRecordResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(786, objResponse);
    }

    /**
     * Dispatched under code 2054 without logging.
     */
    public void onGetNumberPriceResponse(DTGetNumberPriceResponse objRestResponse)
    {
        WalkieTalkieManager.getInstance().dispatch(2054, objRestResponse);
    }

    /**
     * Dispatched under code 271.
     */
    public final void onQuerySocialContactsResponse(DTQuerySocialContactsResponse response)
    {
        TZLog.d(TAG, String.format("onQuerySocialContactsResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(271, response);
    }

    /**
     * Dispatched under code 514.
     */
    public final void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response)
    {
        TZLog.d(TAG, String.format("onUpdateMyHeadImgResponse errCode(%d) reason(%s) ", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(514, response);
    }

    /**
     * After a successful login, coreconfigex.bin in the document folder is copied to
     * coreconfigexbackup, but only when no backup exists yet. An existing backup is never
     * refreshed. Any Throwable is caught and logged. The method returns true in every case.
     */
    public final boolean backupJuCoreConfigFileIfNeeded(DTLoginResponse response)
    {
        if (response.errCode == 0) {
            try {
                String documentHomeFolder = DTSystemContext.getDocumentHomeFolder();
                String configFilePath = documentHomeFolder + "/coreconfigex.bin";
                String backupFilePath = documentHomeFolder + "/coreconfigexbackup";
                File backupFile = new File(backupFilePath);
                File configFile = new File(configFilePath);
                // java.io.File.length returns 0 for a file that does not exist, so this log line
                // is also safe before the backup has been created.
                TZLog.d(TAG, "backupJuCoreConfigFileIfNeeded backUpFile len = " + backupFile.length() + " jucoreConfigFile len = "
                        + configFile.length());
                if (!backupFile.exists()) {
                    TZLog.i(TAG, "backupJuCoreConfigFileIfNeeded backup file not exist create it and backup");
                    FileUtil.copy(configFile, backupFile);
                } else {
                    TZLog.d(TAG, "backupJuCoreConfigFileIfNeeded backup file length = " + backupFile.length());
                }
            } catch (Throwable e) {
                // The full stack trace is logged through ExceptionUtils, so a copy failure does
                // not interrupt login handling.
                TZLog.e(TAG, "exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            }
        }
        return true;
    }

    /**
     * The response is dropped without logging.
     */
    public void onDeliverPurchaseResponse(DTGPDeliverPurchaseResponse response)
    {
    }

    /**
     * OfferTipManager receives the tip config after it is logged.
     */
    public final void onGetOWTipConfigResponse(DTGetOWTipConfigResponse response)
    {
        TZLog.d(TAG, "onGetOWTipConfig response = " + response.toString());
        me.core.app.im.superofferwall.OfferTipManager.getInstance().handleOfferWallTipConfig(response);
    }

    /**
     * Dispatched under code 260.
     */
    public final void onQuerySystemContactsResponse(DTQuerySystemContactsResponse response)
    {
        TZLog.d(TAG, String.format("onQuerySystemContactsResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));

        WalkieTalkieManager.getInstance().dispatch(260, response);
    }

    /**
     * Dispatched under code 523.
     */
    public final void onUpdateMyNotificationSettingResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onUpdateMyNotificationSettingResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));

        WalkieTalkieManager.getInstance().dispatch(523, response);
    }

    /**
     * Every message starts at state 11, and the listed types are changed to 8. For example, type 9
     * ends at 8 while types 1, 8 and 14 stay at 11.
     */
    public final void updateReceivedMessageState(DTMessage message)
    {
        message.setMsgState(11);
        switch (message.getMsgType()) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 91:
            case 92:
            case 93:
            case 94:
                message.setMsgState(8);
                break;
            default:
                break;
        }
    }

    /**
     * Only logged; device activation needs no client action here.
     */
    public final void onDeviceActivation(String deviceId, String deviceName, long activationTimestamp)
    {
        TZLog.d(TAG, String.format("onDeviceActivation deviceID(%s) deviceName(%s) activationTimestamp(%d)", deviceId, deviceName, activationTimestamp));
    }

    /**
     * SuperOfferwallMgr receives the offer name list.
     */
    public final void onGetOfferNameListResponse(DTGetOfferNameListResponse response)
    {
        SuperOfferwallMgr.getInstance().onGetOfferNameListResponse(response);
    }

    /**
     * GroupMgr handles the quit result.
     */
    public final void onQuitGroupResponse(DTQuitGroupResponse objResponse)
    {
        GroupMgr.getInstance().onQuitGroupResponse(objResponse);
    }

    /**
     * Dispatched under code 272.
     */
    public final void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response)
    {
        TZLog.d(TAG, String.format("onUpdateSocialContactsResponse errCode(%d) reason(%s) ", response.getErrCode(), response.getReason()));

        WalkieTalkieManager.getInstance().dispatch(272, response);
    }

    /**
     * A null or empty sender id is never blocked. Otherwise the id must be numeric, because
     * Long.valueOf throws NumberFormatException. A blocked sender gets a read notify and true is
     * returned; everyone else gets false, with nothing sent.
     */
    public final boolean needBlock(DTMessage message)
    {
        String senderId = message.getSenderId();
        if (senderId != null && !senderId.isEmpty() && BlockListManager.getInstance().getBlockUser(Long.valueOf(senderId)) != null) {
            TZLog.i(TAG, "needBlock  User is blocked " + senderId);
            // answer with a read notify so the blocked sender sees the message as read
            DTReadNotifyMessage readNotifyMessage = new DTReadNotifyMessage();
            // The notify is addressed to the blocked sender's conversation, carries the local user
            // as sender and a freshly allocated message id, and names the blocked message both in
            // its content and in its single read-info entry.
            readNotifyMessage.setConversationUserId(senderId);
            readNotifyMessage.setGroupChat(message.isGroupChat());
            readNotifyMessage.setSenderId(UserInfoManager.getInstance().getUserId());
            readNotifyMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            readNotifyMessage.setContent(message.getMsgId());
            ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> list = new ArrayList<>();
            DTReadNotifyMessage.MsgReadNotifyInfo info = new DTReadNotifyMessage.MsgReadNotifyInfo();
            info.setMsgId(message.getMsgId());
            info.setSenderId(message.getSenderId());
            list.add(info);
            readNotifyMessage.setMsgReadNofityInfoList(list);
            TpClient.getInstance().sendMessage(readNotifyMessage);
            return true;
        }
        return false;
    }

    /**
     * Only logged.
     */
    public final void onDeviceBindSocial(long bindedSocialId, int type, long bindTimestamp, boolean debind)
    {
        TZLog.d(TAG, String.format("onDeviceBindSocial bindedSocialId(%d) type(%d) bindTimestamp(%d) bDebind(%b)", bindedSocialId, type, bindTimestamp, debind));
    }

    /**
     * SuperOfferwallMgr receives the package names.
     */
    public void onGetOfferPackageNameResponse(DTGetOfferPackageNameResponse response)
    {
        SuperOfferwallMgr.getInstance().onGetOfferPackageNameResponse(response);
    }

    /**
     * PrivatePhoneNumberManager handles the reactivation result.
     */
    public final void onReactivateGoogleVoiceNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onReactivateGoogleVoiceNumber errCode = " + response.getErrCode() + " result = " + response.getResult());
        PrivatePhoneNumberManager.getInstance().onReactivateGoogleVoiceNumberResponse(response);
    }

    /**
     * HdImageManager gets the user image update result.
     */
    public void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response)
    {
        TZLog.i(TAG, "onUpdateUserHdImageResponse " + response.toString());
        HdImageManager.getInstance().onUpdateUserHdImage(response);
    }

    /**
     * Shares ActivationManager.onActivateEmailLater2 with onActivateEmailReplaceResponse.
     */
    public final void onActivateDeviceResponse(DTRestCallBase response)
    {
        ActivationManager.getInstance().onActivateEmailLater2(response);
    }

    /**
     * Only logged.
     */
    public final void onDeviceDeActive(String deviceId, String deviceName, int mode)
    {
        TZLog.d(TAG, String.format("onDeviceDeActive deviceID(%s) deviceName(%s) nMode(%d) ", deviceId, deviceName, mode));
    }

    /**
     * PrivatePhoneOrderPriceManager receives the price list.
     */
    public void onGetPhoneNumberPriceListResponse(DTGetPhoneNumberPriceListResponse response)
    {
        TZLog.i(TAG, "onGetPhoneNumberPriceListResponse " + response.toString());
        PrivatePhoneOrderPriceManager.getInstance().onGetPriceListResponse(response);
    }

    /**
     * Forwarded to LotteryManager.
     */
    public void onReceiveLotteryPrizeResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onReceiveLotteryPrizeResponse");
        LotteryManager.getInstance().onReceiveLotteryPrizeResponse(response);
    }

    /**
     * AdDataUploadManager receives the upload result.
     */
    public void onUploadAdDataResponse(DTUploadAdDataResponse response)
    {
        TZLog.i(TAG, "onUploadAdDataResponse " + response.toString());
        AdDataUploadManager.getInstance().onUploadResponse(response);
    }

    public void onActivateEmailReplaceResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onActivateEmailReplaceResponse " + response.toString());
        ActivationManager.getInstance().onActivateEmailLater2(response);
    }

    /**
     * Only logged; the presence change is not applied from here.
     */
    public final void onDevicePresenceChanged(long friendUserId, String deviceId, int status, int onlineDeviceCount)
    {
        TZLog.d(TAG, String.format("onDevicePresenceChanged Friend(%d) deviceID(%s) nStatus(%d)  nOnlineDeviceCount(%d)", friendUserId, deviceId, status, onlineDeviceCount));
    }

    /**
     * A null response returns at once. Success goes to PrivatePhoneNumberManager inside a try, so
     * an exception is logged and asserted rather than thrown. Failure goes to
     * onGetPrivateNumberListFailed. Dispatch 2051 runs for both outcomes.
     */
    public final void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response)
    {
        if (response == null) {
            return;
        }
        TZLog.i(TAG, "onGetPrivateNumberListResponse errorCode = " + response.getErrCode() + " result = " + response.getResult());
        if (response.getErrCode() == 0) {
            try {
                PrivatePhoneNumberManager.getInstance().onGetPrivateNumberListResponse(response);
            } catch (Exception e) {
                TZLog.e(TAG, "onGetPrivateNumberListResponse exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                me.syvovik.app.im.util.AssertUtil.assertTrue("onGetPrivateNumberListResponse exception " + e.getMessage(), false);
            }
        } else {
            PrivatePhoneNumberManager.getInstance().onGetPrivateNumberListFailed(response);
        }
        WalkieTalkieManager.getInstance().dispatch(2051, response);
    }

    /**
     * The result reaches the UI only through an EventBus subscription to RecoverPasswordEvent.
     */
    public void onRecoverPasswordResponse(DTRecoverPasswordResponse response)
    {
        RecoverPasswordEvent event = new RecoverPasswordEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * CallSmsRecordUploader receives the upload result.
     */
    public void onUploadCallAndSmsRecordsResponse(DTUploadCallAndSmsRecordsResponse response)
    {
        TZLog.i(TAG, "onUploadCallAndSmsRecordsResponse " + response.toString());
        CallSmsRecordUploader.getInstance().onUploadResponse(response);
    }

    /**
     * ActivationManager.onActivateEmail2 handles the activation result.
     */
    public final void onActivateEmailResponse(DTActivationResponse response)
    {
        TZLog.i(TAG, "onActivateEmailResponse: " + response.toString());
        ActivationManager.getInstance().onActivateEmail2(response);
    }

    /**
     * childUsers is replaced with an empty list before any consumer sees it, so nothing later has
     * to check it for null. Group type 2 goes to GroupMgr, and types 1, 3 and 6 are dispatched
     * under code 270. For other types, an error drops the head of the download queue.
     * GroupSettingManager gets every response last.
     */
    public final void onDownloadGroupResponse(DTDownloadGroupResponse response)
    {
        int groupType = grouptype.GroupTypeUtil.getGroupType(response.groupID);
        if (response.childUsers == null) {
            response.childUsers = new ArrayList<>();
        }
        TZLog.i(TAG, String.format("onDownloadGroupResponse errCode(%d) reason(%s) groupId(%d) groupOwner(%d) groupType(%d) ",
                response.getErrCode(), response.getReason(), response.groupID, response.groupOwnerId, groupType)
                + ".  memberAddIsDisable = " + response.memberAddUserDisabled);
        if (groupType == 2) {
            GroupMgr.getInstance().onDownloadGroupResponse(response);
        } else if (groupType != 1 && groupType != 6 && groupType != 3) {
            if (response.getErrCode() != 0) {
                // The group at index 0 of the downloading list is treated as the one that failed.
                // It must be non-null, because it is unboxed on the next line. A value of 0 means
                // there is nothing to remove.
                Long groupId = GroupDownloadManager.getInstance().getDownloadingGroupAt(0);
                long groupIdValue = groupId;
                if (groupIdValue != 0L) {
                    // The group is removed from the downloading list, reported as failed, and
                    // removed from the pending list, so it is not left in either queue.
                    GroupDownloadManager.getInstance().removeDownloadingGroup(groupId);
                    GroupDownloadManager.getInstance().onGroupDownloadFailed(groupIdValue);
                    GroupDownloadManager.getInstance().removePendingGroup(groupId);
                    TZLog.i(TAG, "remove current group " + groupIdValue + " from downloading list");
                }
            }
        } else {
            TZLog.i(TAG, "onDownloadGroupResponse group type is private");
            WalkieTalkieManager.getInstance().dispatch(270, response);
        }
        GroupSettingManager.getInstance().onDownloadGroupResponse(response);
    }

    /**
     * Only command tag 2 reaches the purchase quota handler; other tags are only logged.
     */
    public final void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse response)
    {
        TZLog.i(TAG, "onGetPurchaseQuota erroCode= " + response.getErrCode() + " commandTag = " + response.getCommandTag());
        if (response.getCommandTag() == 2) {
            app.billing.GooglePlayPurchaseQuota.getQuotaInstance().onQuotaResponse(response);
        }
    }

    /**
     * ActivationManager.onRegisterEmailLater2 handles the result.
     */
    public final void onRegisterAccountResponse(DTRestCallBase response)
    {
        ActivationManager.getInstance().onRegisterEmailLater2(response);
    }

    /**
     * Only logged.
     */
    public final void onUploadClickedOfferResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onUploadClickedOfferResponse errcode=" + response.getErrCode() + " commandTag = " + response.getCommandTag() + " error reason=" + response.getReason());
    }

    /**
     * ActivationManager.onActivateSecondPhoneNumber2 handles the result.
     */
    public final void onActivatePhoneNumberResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, String.format("onActivatePhoneNumberResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ActivationManager.getInstance().onActivateSecondPhoneNumber2(response);
    }

    public final void onDownloadHeadImgResponse(DTDownloadHeadImgResponse objResponse)
    {
        TZLog.d(TAG, String.format("onDownloadHeadImgCmdResponse errCode(%d) reason(%s) ", objResponse.getErrCode(), objResponse.getReason()));
        // The task succeeds only on error code 0. ContactManager sees every response.
        me.core.app.im.task.TaskManager.getInstance().onTaskDone(objResponse.getCommandCookie(), objResponse.getErrCode() == 0);
        // ContactManager gets the response after the task has been completed, including failed
        // ones.
        ContactManager.onDownloadHeadImageResponse(objResponse);
    }

    /**
     * SmsManager receives the gateway response.
     */
    public final void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response)
    {
        TZLog.d(TAG, "onGetSMSGatewayResponse errCode = " + response.getErrCode());
        SmsManager.getInstance().onGetSMSGatewayResponse(response);
    }

    /**
     * ActivationManager.onRegisterEmail2 handles the result.
     */
    public final void onRegisterEmailResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onRegisterEmailResponse errorCode: " + response.getErrCode() + " reason: " + response.getReason());
        ActivationManager.getInstance().onRegisterEmail2(response);
    }

    /**
     * Only logged.
     */
    public final void onUploadCompletedOffersResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onUploadCompletedOffersResponse errcode=" + response.getErrCode() + " commandTag = " + response.getCommandTag() + " error reason=" + response.getReason());
    }

    /**
     * ActivationManager.onActivatePhoneNumberLater2 handles the result.
     */
    public final void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, String.format("onActivatePrimaryPhoneNumberResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ActivationManager.getInstance().onActivatePhoneNumberLater2(response);
    }

    public final void onDownloadProfileResponse(DTDownloadProfileResponse response)
    {
        TZLog.d(TAG, String.format("onDownloadProfileResponse errCode(%d) reason(%s) commendTag(%d)", response.getErrCode(), response.getReason(), response.getCommandTag()));
        // Only the owner of the command tag gets the response. ContactManager sees every profile
        // response.
        if (response.getCommandTag() == BlockListManager.profileCommandTag) {
            // The false argument is passed unchanged to BlockListManager.
            BlockListManager.getInstance().onDownloadProfileResponse(response, false);
        } else if (response.getCommandTag() >= 100 && response.getCommandTag() <= 103) {
            profile.UserProfileManager.dispatchProfileResponse(response);
        }
        ContactManager.onDownloadUserProfile(response);
    }

    /**
     * SmsManager receives the extended gateway response.
     */
    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse response)
    {
        SmsManager.getInstance().onGetSMSGatewayExResponse(response);
    }

    /**
     * ActivationManager.onRegisterSecondPhoneNumber handles the result.
     */
    public final void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response)
    {
        TZLog.d(TAG, String.format("onRegisterPhoneNumberResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ActivationManager.getInstance().onRegisterSecondPhoneNumber(response);
    }

    /**
     * ContactDataUploader receives the upload result.
     */
    public final void onUploadContactDataResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, "onUploadContactData response = " + response.toString());
        ContactDataUploader.getInstance().onUploadContactDataResponse(response);
    }

    /**
     * ActivationManager.onActivatePhoneNumberChange2 handles the result.
     */
    public final void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, String.format("onActivateReplacePrimaryPhoneNumberResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ActivationManager.getInstance().onActivatePhoneNumberChange2(response);
    }

    /**
     * ActivationManager.onRegisterEmailReplace handles the result.
     */
    public void onEmailReplaceResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onEmailReplaceResponse " + response.toString());
        ActivationManager.getInstance().onRegisterEmailReplace(response);
    }

    /**
     * CallRecordingDataManager updates its list before dispatch 1536, so listeners on that code
     * read the new list.
     */
    public final void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse mn)
    {
        TZLog.i(TAG, "onGetUserCallRecordingsResponse errcode=" + mn.getErrCode() + " error reason=" + mn.getReason());
        callrecording.CallRecordingDataManager.getInstance().onListResponse(mn);
        WalkieTalkieManager.getInstance().dispatch(1536, mn);
    }

    /**
     * ActivationManager.onRegisterPhoneNumberLater2 handles the result.
     */
    public final void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse registerPhoneNumberResponse)
    {
        TZLog.d(TAG,
                String.format("onRegisterPrimaryPhoneNumberResponse errCode(%d) reason(%s)",
                        registerPhoneNumberResponse.getErrCode(), registerPhoneNumberResponse.getReason()));
        ActivationManager.getInstance().onRegisterPhoneNumberLater2(registerPhoneNumberResponse);
    }

    /**
     * Success sets the uploaded flag in memory and preferences. Failure only logs, so the flag
     * stays false.
     */
    public void onUploadFacebookInfoResponse(DTRestCallBase response)
    {
        if (response.getErrCode() == 0) {
            TZLog.i(TAG, "UploadFacebookInfo success");
            UserInfoManager.getInstance().setFacebookInfoUploaded(true);
            SharedPreferencesUtil.saveUploadFacebookInfoCompletedFlag();
            return;
        }
        TZLog.i(TAG, "UploadFacebookInfo fail, error: " + response.getErrCode());
    }

    /**
     * ActivationManager.onActivateForAccountKit handles the result.
     */
    public final void onActivationAccountKitResponse(DTActivateAccountKitResponse response)
    {
        TZLog.i(TAG, "onActivationAccountKitResponse = " + response.toString());
        ActivationManager.getInstance().onActivateForAccountKit(response);
    }

    /**
     * Dispatched under code 531.
     */
    public final void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse objResponse)
    {
        TZLog.d(TAG, String.format("onFindNearbyFriendsResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(531, objResponse);
    }

    /**
     * HdImageManager gets the user image.
     */
    public void onGetUserHdImageResponse(DTGetUserHdImageResponse response)
    {
        TZLog.i(TAG, "onGetUserHdImageResponse " + response.toString());
        HdImageManager.getInstance().onGetUserHdImage(response);
    }

    /**
     * PushTokenManager receives the registration result.
     */
    public final void onRegisterPushTokenResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onRegisterPushToken errorCode = " + response.getErrCode());
        push.PushTokenManager.getInstance().onRegisterPushTokenResponse(response);
    }

    /**
     * A null response is ignored.
     */
    public final void onUploadLocalSuperOfferwallListResponse(DTUploadLocalSuperOfferwallListResponse response)
    {
        if (response != null) {
            SuperOfferwallMgr.getInstance().onUploadLocalSuperOfferwallListResponse(response);
        }
    }

    /**
     * ActivationManager.onActivatePassword handles the result.
     */
    public void onActivatePasswordResponse(DTActivationResponse response)
    {
        TZLog.i(TAG, "onActivatePasswordResponse " + response.toString());
        ActivationManager.getInstance().onActivatePassword(response);
    }

    /**
     * Dispatched under code 532.
     */
    public final void onFindNearbyUsersResponse(DTFindNearbyUsersResponse objResponse)
    {
        TZLog.d(TAG, String.format("onFindNearbyUsersResponse errCode(%d) reason(%s)", objResponse.getErrCode(), objResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(532, objResponse);
    }

    /**
     * UserSettingManager receives the settings without a check.
     */
    public void onGetUserSettingResponse(DTRestCallBase response)
    {
        UserSettingManager.getInstance().onGetUserSettingResponse(response);
    }

    /**
     * ActivationManager.onRegister2 handles the result, after howToGetCode has been logged.
     */
    public void onRegisterResponse(DTRegisterResponse objRestResponse)
    {
        TZLog.d(TAG, String.format("onRegisterResponse errCode(%d) howtoGetCode(%d) errReason(%s)", objRestResponse.getErrCode(), objRestResponse.howToGetCode, objRestResponse.getReason()));
        ActivationManager.getInstance().onRegister2(objRestResponse);
    }

    /**
     * The task is completed first. ProfileUploadObservable observers are then notified, and
     * dispatch 274 runs last, for success and failure alike.
     */
    public final void onUploadMyProfileResponse(DTUploadMyProfileResponse response)
    {
        TZLog.d(TAG, String.format("onUploadMyProfileResponse errCode(%d) reason(%s) ", response.getErrCode(), response.getReason()));
        if (response.getErrCode() == 0) {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
        } else {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), false);
        }
        app.profile2.ProfileUploadObservable.getInstance().notifyUploadResponse(response);
        WalkieTalkieManager.getInstance().dispatch(274, response);
    }

    /**
     * ActivationManager.onActivate handles the result.
     */
    public void onActivationResponse(DTActivationResponse objRestResponse)
    {
        TZLog.d(TAG, String.format("onActivationResponse errCode(%d), reason(%s)", objRestResponse.getErrCode(), objRestResponse.getReason()));
        ActivationManager.getInstance().onActivate(objRestResponse);
    }

    /**
     * Passes all four version parts to FollowerListHelper after logging them.
     */
    public final void onFollowerListIndication(short majorVer, short emailVer, short middleVer, int minorVer)
    {
        TZLog.i(TAG, String.format("onFollowerListIndication majorVer(%d) emailVer(%d) middleVer(%d) minorVer(%d)", majorVer, emailVer, middleVer, minorVer));
        FollowerListHelper.onFollowerListIndication(majorVer, emailVer, middleVer, minorVer);
    }

    /**
     * Every gpProductId is lowercased in place before the dispatch, for example "Credits_100"
     * becomes "credits_100". gpInAppProductList and every id in it must be non-null for the loop
     * to finish.
     */
    public final void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response)
    {
        TZLog.d(TAG, "onGetVirtualProductListResponse response = " + response.toString());
        ArrayList<DTGPInAppProduct> gpInAppProductList = response.gpInAppProductList;
        for (DTGPInAppProduct product : gpInAppProductList) {
            product.gpProductId = product.gpProductId.toLowerCase();
        }
        WalkieTalkieManager.getInstance().dispatch(1296, response);
    }

    /**
     * ActivationManager.onRegisterPhoneNumberChange2 handles the result.
     */
    public final void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response)
    {
        TZLog.i(TAG, String.format("onReplaceRegisterPrimaryPhoneNumberResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ActivationManager.getInstance().onRegisterPhoneNumberChange2(response);
    }

    /**
     * One timestamp is stored both in memory and in preferences. A failure only logs and keeps the
     * previous upload time.
     */
    public void onUploadPackageInfoResponse(DTRestCallBase response)
    {
        if (response.getErrCode() == 0) {
            TZLog.i(TAG, "UploadPackageInfo success");
            long currentTimeMillis = System.currentTimeMillis();
            UserInfoManager.getInstance().setPackageInfoUploadTime(currentTimeMillis);
            SharedPreferencesUtil.saveUploadPackageInfoTime(currentTimeMillis);
            return;
        }
        TZLog.i(TAG, "UploadPackageInfo fail, error: " + response.getErrCode());
    }

    /**
     * The task is completed first, and only success passes the version code to FavoriteManager.
     */
    public void onAddFavoriteUserResponse(DTAddFavoriteUserResponse response)
    {
        if (response.getErrCode() == 0)
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
            FavoriteManager.getInstance().handleAddDtFavoriteResponse(response.mVersionCode);
        } else
        {
            me.core.app.im.task.TaskManager.getInstance().onTaskDone(response.getCommandCookie(), false);
        }
    }

    /**
     * Only logged.
     */
    public final void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response)
    {
        TZLog.i(TAG, "onForwardCallRecordingResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
    }

    /**
     * Only success reaches UtilSecretary; a failed fetch is just logged.
     */
    public final void onGetWebOfflineMessageResponse(DTGetWebOfflineMessageResponse response)
    {
        TZLog.i(TAG, "onGetWebOfflineMessage errorCode = " + response.getErrCode() + " result = " + response.getResult());
        if (response.getErrCode() == 0) {
            UtilSecretary.handleGetWebofflineMessage(response);
        }
    }

    /**
     * GooglePlayBillingTracker handles the purchase-failed report.
     */
    public void onReportGPPurchaseFailedResponse(DTGPPurchaseFailedResponse response)
    {
        GooglePlayBillingTracker.INSTANCE.handleReportGPPurchaseFailedResponse(response);
    }

    /**
     * Success sets the SIM-info-uploaded flag in memory and preferences. Failure keeps it false.
     */
    public void onUploadSimInfoResponse(DTRestCallBase response)
    {
        if (response.getErrCode() == 0) {
            TZLog.i(TAG, "UploadSimInfo success");
            UserInfoManager.getInstance().setSimInfoUploaded(true);
            SharedPreferencesUtil.saveUploadSimInfoCompletedFlag();
            return;
        }
        TZLog.i(TAG, "UploadSimInfo fail, error: " + response.getErrCode());
    }

    /**
     * GroupMgr handles the result through onAddGroupResponse2.
     */
    public final void onAddGroupResponse(DTAddGroupResponse response)
    {
        TZLog.d(TAG, String.format("onAddGroupResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        GroupMgr.getInstance().onAddGroupResponse2(response);
    }

    public final void onFriendActivation(long fromId, String md5Str, String pszInfo, boolean bDeactive)
    {
        TZLog.i(TAG, String.format("onFriendActivation FriendUid(%d) md5PhoneNumber(%s) displayName(%s) bDeactive(%b)", fromId, md5Str, pszInfo, bDeactive));
        // Deactivation cleanup of chat, contacts, call and PTT records runs first.
        // ContactManager is told in both cases.
        if (bDeactive)
        {
            // The deactivated contact is recorded with the id and the display name resolved before
            // ContactManager sees the event.
            ConversationMgr.getInstance().onFriendDeactivation(fromId, pszInfo);
            ContactInfoManager.getInstance().onFriendDeactivated(fromId);
            DeactivatedContactManager.getInstance().add(new contact.DeactivatedContact(String.valueOf(fromId), String.valueOf(ToolsForMessage.GetElraniaId(fromId)), ToolsForMessage.GetTitleNameForHistory(fromId), md5Str, pszInfo));
            CallMessageManager.getInstance().onConversationRemoved(String.valueOf(fromId));
            PushToTalkManager.getInstance().handleUserDeactivation(String.valueOf(fromId));
        }
        ContactManager.onFriendActivation(fromId, md5Str, pszInfo, bDeactive);
    }

    /**
     * Dispatched under code 1287.
     */
    public final void onGiftSendResponse(DTGiftSendResponse response)
    {
        TZLog.d(TAG, String.format("onGiftSendResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(1287, response);
    }

    /**
     * ContactManager applies the presence of all friends.
     */
    public final void onRequestAllFriendsPresenceResponse(DTRequestFriendsPresenceResponse response)
    {
        TZLog.d(TAG, String.format("onRequestAllFriendsPresnece errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        ContactManager.onRequestAllFriendsPresence(response);
    }

    /**
     * ContactManager applies one user's presence change.
     */
    public final void onUserPresenceChanged(long userid, int nStatus, String pszPresenceMessage)
    {
        TZLog.d(TAG, String.format("onUserPresenceChanged Friend(%d) status(%s) pszPresenceMsg(%s)  ", userid, nStatus, pszPresenceMessage));
        ContactManager.onUserPresenceChanged(userid, nStatus, pszPresenceMessage);
    }

    /**
     * Dispatched under code 518.
     */
    public final void onAddToFriendListResponse(DTAddToFriendListResponse response)
    {
        TZLog.d(TAG, String.format("onAddToFriendListResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(518, response);
    }

    /**
     * Only logged.
     */
    public final void onFriendBindSocial(long friendUserId, long friendSocialId, int type, String displayName, boolean debind)
    {
        TZLog.d(TAG, String.format("onFriendBindSocial FriendUid(%d) FriendSocialId(%d) type(%d) displayName(%s) bDebind(%b)", friendUserId, friendSocialId, type, displayName, debind));
    }

    /**
     * Only logged; no group download is started here.
     */
    public final void onGroupChangeIndication(long groupID, int version)
    {
        TZLog.d(TAG, String.format("onGroupChangeIndication groupID(%d) groupVersion(%d) ", groupID, version));
    }

    /**
     * DialInNumberManager handles the result.
     */
    public final void onRequestDialInNumberResponse(DTRequestDialInNumberResponse response)
    {
        TZLog.i(TAG, "onRequestDialInNumberResponse eroorCode = " + response.getErrCode() + " result = " + response.getResult());
        app.contact2.DialInNumberManager.onRequestDialInNumResponse(response);
    }

    /**
     * InviteManager validates the bonus.
     */
    public final void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response)
    {
        InviteManager.onValidateInviteBonusResponse(response);
    }

    /**
     * Result 1 reports success to AntiFraudMgr. Any other result, including 0, reports failure.
     */
    public void onAntiFraudResponse(DTAntiFraudResponse response)
    {
        if (response.getResult() == 1) {
            AntiFraudMgr.getInstance().onUploadResult(true);
            return;
        }
        AntiFraudMgr.getInstance().onUploadResult(false);
    }

    /**
     * A null response skips all config work but is still dispatched under 788 as null, and a
     * non-zero code logs an error before the same dispatch. On success, the raw lists are copied
     * into AdConfig, derived settings are applied and saved, AdManager is reset from the same
     * lists, and the ad version code and country code are saved.
     */
    public final void onGetAdListResponse(DTGetAdListResponse objAdListResponse)
    {
        if (objAdListResponse != null) {
            TZLog.d(TAG, String.format("onGetAdListResponse errCode(%d) reason(%s)", objAdListResponse.getErrCode(), objAdListResponse.getReason()));
            if (objAdListResponse.getErrCode() == 0) {
                if (objAdListResponse.nonIncentiveAdList != null) {
                    TZLog.i(TAG, " nonIncentiveAdList = " + Arrays.toString(objAdListResponse.nonIncentiveAdList.toArray()));
                }
                TZLog.i(TAG, " refreshSeconds " + objAdListResponse.refreshPriodInSeconds);
                me.core.app.im.ad.AdRefreshManager.getInstance().setRefreshSeconds(objAdListResponse.refreshPriodInSeconds);
                AdConfig.getInstance().setAdFlagSet(true);
                // The refresh period is stored both in AdRefreshManager above and as
                // AdConfig.nonincentiveAdRefreshPeriod.
                AdConfig.getInstance().nonincentiveAdRefreshPeriod = objAdListResponse.refreshPriodInSeconds;
                AdConfig.getInstance().videoListEx = objAdListResponse.videoExList;
                AdConfig.getInstance().videoList = objAdListResponse.videoList;
                AdConfig.getInstance().interstitialList = objAdListResponse.screenADList;
                // The offer-wall weights are kept as JSON in AdConfig, while AdManager further
                // down receives the raw list.
                AdConfig.getInstance().offerWallWeightList = AdConfig.getInstance().offerWallInfoListToJson(objAdListResponse.offerWallWeightList);
                AdConfig.getInstance().feelingLuckyList = objAdListResponse.feelingLucky;
                AdConfig.getInstance().dailyCheckInList = objAdListResponse.dailyCheckIn;
                AdConfig.getInstance().getNonIncentiveAdList().setCallEndDynamicAdList(objAdListResponse.callEndAdList);
                AdConfig.getInstance().assistantList = objAdListResponse.assistant;
                AdConfig.getInstance().videoLimitPeriod = objAdListResponse.videoLimitPeriod;
                AdConfig.getInstance().videoLimit = objAdListResponse.videoLimit;
                AdConfig.getInstance().adConfigJson = objAdListResponse.adConfig;

                TZLog.i(TAG, "feelingLucky is " + objAdListResponse.feelingLucky + " dailyCheckIn is " + objAdListResponse.dailyCheckIn + " assistant is " + objAdListResponse.assistant + " videoLimitPeriod is " + objAdListResponse.videoLimitPeriod + " videoLimit is " + objAdListResponse.videoLimit);
                TZLog.i(TAG, "adConfig is " + objAdListResponse.adConfig);
                TZLog.i(TAG, "callEndAdList is " + objAdListResponse.callEndAdList);
                TZLog.i(TAG, "nativeAdConfig is " + objAdListResponse.nativeAdConfig);
                TZLog.i(TAG, "commonConfig is " + objAdListResponse.commonConfig);
                TZLog.i(TAG, "appWallProviders is " + objAdListResponse.appWallProviders);

                // applyVideoLimits runs after the raw fields above are assigned. The save runs after
                // the version code is set, so the saved copy carries the running app version.
                AdConfig.getInstance().applyVideoLimits();
                AdConfig.getInstance().setCommonConfig(objAdListResponse.commonConfig);
                AdConfig.getInstance().setNativeAdConfig(objAdListResponse.nativeAdConfig);
                AdConfig.getInstance().setAppWallProviders(objAdListResponse.appWallProviders);
                AdConfig.getInstance().setAppVersionCode(ToolsForAll.getVersionCode());
                AdConfig.getInstance().saveToPreferences();

                // Reads adConfigJson back from AdConfig, where it was set from the response above.
                me.core.app.im.ad.AdRefreshManager.getInstance().setRefreshConfig(AdConfig.getInstance().adConfigJson);

                // The extended video list takes priority; the plain list is used only when
                // videoExList is null. For example, a null videoExList with videoList set resets
                // AdManager from videoList.
                String videoList = objAdListResponse.videoExList;
                if (videoList == null)
                    videoList = objAdListResponse.videoList;
                AdManager.getInstance().resetVideoList(videoList);
                AdManager.getInstance().resetInterstitialOrder(objAdListResponse.screenADList);
                AdManager.getInstance().resetOfferWallWeightList(objAdListResponse.offerWallWeightList);
                AdManager.getInstance().resetVPNShowTJWeight(objAdListResponse.adConfig);
                TZLog.i(TAG, "onGetAdListResponse videoExList: " + objAdListResponse.videoExList + ", videoList: " + objAdListResponse.videoList +
                        ", offerWallWeightList: " + objAdListResponse.offerWallWeightList);
                TZLog.i(TAG, "onGetAdListResponse screenADList = " + objAdListResponse.screenADList);

                // The command cookie carries the server's ad version code. It is stored in memory
                // and in preferences only when it differs from the last one.
                int serverAdVerCode = objAdListResponse.getCommandCookie();
                if (UserInfoManager.getInstance().getLastAdVerCode() != serverAdVerCode) {
                    UserInfoManager.getInstance().setLastAdVerCode(serverAdVerCode);
                    SharedPreferencesUtil.SaveLastAdVerCode();
                    TZLog.i(TAG, "lastAdVerCode = " + UserInfoManager.getInstance().getLastAdVerCode() + " server AdVerCode=" + serverAdVerCode);
                }
                SuperOfferwallMgr.getInstance().setVpnInstallOnlyConfig(objAdListResponse.adConfig);

                SharedPreferencesUtil.SaveLastCountryCode();

                // Runs after the save and the AdManager resets, as the last step of a successful
                // response.
                AdConfig.getInstance().syncVideoInterstitialConfig();
            } else {
                TZLog.e(TAG, "onGetAdListResponse errocode =" + objAdListResponse.getErrCode());
            }
        }
        WalkieTalkieManager.getInstance().dispatch(788, objAdListResponse);
    }

    /**
     * TelbeZoManager handles the country check.
     */
    public void onTelbeZoCheckCountryResponse(DTTelbeZoCheckCountryResponse response)
    {
        billing.TelbeZoManager.getInstance().handleCheckCountryResponse(response);
    }

    /**
     * Dispatched under code 517.
     */
    public final void onRequestAppIdResponse(DTRequestElraniaIDResponse response)
    {
        TZLog.d(TAG, String.format("onRequestRingletIDResponse errCode(%d) reason(%s)", response.getErrCode(), response.getReason()));
        WalkieTalkieManager.getInstance().dispatch(517, response);
    }

    /**
     * Only result 1 builds InviterInfoFromWeb and hands it to InviteManager. The
     * ValidRewadCodeEvent is posted in every case, including when the response is null.
     */
    public void onValidateRewardInviteCodeResponse(DTValidateRewardInviteCodeResponse response)
    {
        if (response != null) {
            if (1 == response.getResult()) {
                InviterInfoFromWeb inviterInfo = new InviterInfoFromWeb();
                inviterInfo.setUserId(response.InviterUserId);
                inviterInfo.setElraniaId(response.InviterElraniaId);
                inviterInfo.setDisplayName(response.InviterDisplayName);
                inviterInfo.setResult(response.getResult());

                InviteManager.onInviterInfoReceived(inviterInfo);
            }
        }

        ValidRewadCodeEvent event = new ValidRewadCodeEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * PstnCallManager handles the call request result.
     */
    public final void onApplyPstnCallResponse(DTPstnCallRequestResponse response)
    {
        TZLog.d(TAG, "onApplyPstnCallResponse response : " + response.toString());
        PstnCallManager.getInstance().onApplyPstnCallResponse(response);
    }

    public void onGetAdOfferWallResponse(DTGetAdOfferwallResponse response, int networkType)
    {
        TZLog.i(TAG, "onGetAdOfferWallResponse commandTag = " + response.getCommandTag());
        if (response.getCommandTag() == 1)
        {
            // Network type 13 (the super offer wall's request) goes back to SuperOfferwallMgr and
            // any other type to AppWall.
            if (networkType == 13)
            {
                // For any command tag other than 1, the response goes to SuperOfferwallMgr
                // whatever networkType is.
                SuperOfferwallMgr.getInstance().onGetAdOfferWallResponse(response);
            } else
            {
                AppWall.getInstance().onGetAdOfferWallResponse(response);
            }
        } else
        {
            SuperOfferwallMgr.getInstance().onGetAdOfferWallResponse(response);
        }
    }

    /**
     * TelbeZoManager handles the user-enable check.
     */
    public void onTelbeZoCheckUserEnableResponse(DTTelbeZoCheckUserEnableResponse response)
    {
        billing.TelbeZoManager.getInstance().handleCheckUserEnableResponse(response);
    }

    /**
     * FreeSmsManager receives the free SMS info.
     */
    public void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse objResponse)
    {
        TZLog.i(TAG, "onRequestFreeSMSInfoResponse " + objResponse.toString());
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(objResponse);
    }

    /**
     * The result reaches the UI only through an EventBus subscription to VerifyAccessCodeEvent.
     */
    public void onVerifyAccessCodeResponse(DTVerifyAccessCodeResponse response)
    {
        VerifyAccessCodeEvent event = new VerifyAccessCodeEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * TelbeZoManager handles the billing key info.
     */
    public void onBillingKeyInfoResponse(BillingKeyInfoResponse response)
    {
        billing.TelbeZoManager.getInstance().handleBillingKeyInfo(response);
    }

    /**
     * SuperOfferwallMgr receives the placement info.
     */
    public void onGetAdPlacementInfoResponse(DTGetAdPlacementInfoResponse response)
    {
        SuperOfferwallMgr.getInstance().onGetAdPlacementInfoResponse(response);
    }

    /**
     * TelbeZoManager handles the product choice.
     */
    public void onTelbeZoChooseProductResponse(DTTelbeZoChooseProductResponse response)
    {
        billing.TelbeZoManager.getInstance().handleChooseProductResponse(response);
    }

    /**
     * Dispatched under code 259.
     */
    public final void onRequestFriendListResponse(DTRequestFriendListResponse friendResponse)
    {
        TZLog.i(TAG, String.format("onRequestFriendListResponse errCode(%d) reason(%s)", friendResponse.getErrCode(), friendResponse.getReason()));

        WalkieTalkieManager.getInstance().dispatch(259, friendResponse);
    }

    /**
     * The response is dropped without logging.
     */
    public void onVerifyPurchaseDataResponse(DTGPVerifyPurchaseDataResponse response)
    {
    }

    /**
     * Dispatched under code 528.
     */
    public final void onBindSocialAccountResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "Facebook onBindSocialAccountResponse errorCode = " + response.getErrCode() + " errReason = " + response.getReason());
        WalkieTalkieManager.getInstance().dispatch(528, response);
    }

    /**
     * Only success reaches AppFeatureManager; a failure is logged as an error.
     */
    public final void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response)
    {
        TZLog.i(TAG, "onGetAppFeatureListResponse errCode=" + response.getErrCode() + " featureListVersionCode=" + response.featureListVersionCode);
        if (response.getErrCode() == 0)
        {
            AppFeatureManager.onGetAppFeatureListResponse(response);
        } else
        {
            TZLog.e(TAG, "onGetAppFeatureListResponse errorCode=" + response.getErrCode());
        }
    }

    /**
     * TelbeZoManager handles the product list.
     */
    public void onTelbeZoGetProductListResponse(DTTelbeZoGetProductListResponse response)
    {
        billing.TelbeZoManager.getInstance().handleGetProductListResponse(response);
    }

    /**
     * CommonRequestManager receives every common response.
     */
    public void onRequestCommonResponse(DTRestCallBase response)
    {
        CommonRequestManager.getInstance().onResponse(response);
    }

    /**
     * TelbeZoManager handles the promotion country list.
     */
    public void onTelbeZoGetPromotionCountryListResponse(DTTelbeZoGetPromotionCountryListResponse response)
    {
        billing.TelbeZoManager.getInstance().handlePromotionCountryListResponse(response);
    }

    /**
     * Only logged.
     */
    public void onBlockSearchMeResponse(DTRestCallBase response)
    {
        TZLog.d(TAG, "onBlockSearchMeResponse " + response.toString());
    }

    /**
     * SuperOfferwallMgr receives the app id config list.
     */
    public final void onGetAppIDConfigListResponse(DTGetAppIDConfigListResponse response)
    {
        TZLog.d(TAG, "onGetAppIDConfigList response = " + response.toString());
        SuperOfferwallMgr.getInstance().onGetAppIDConfigListResponse(response);
    }

    /**
     * TelbeZoManager.handleReportRechargeFailedResponse receives the response.
     */
    public void onTelbeZoResponse(DTRestCallBase response)
    {
        billing.TelbeZoManager.getInstance().handleReportRechargeFailedResponse(response);
    }

    /**
     * Dispatched under code 537 without logging.
     */
    public final void onRequestNXXListResponse(DTRequestNXXListResponse objResponse)
    {
        WalkieTalkieManager.getInstance().dispatch(537, objResponse);
    }

    /**
     * BlockListManager handles block and unblock results.
     */
    public void onBlockUnBlockUserResponse(DTBlockUserResponse response)
    {
        TZLog.i(TAG, "onBlockUnBlockUserResponse " + response.toString());
        BlockListManager.getInstance().dispatchBlockResponse(response);
    }

    /**
     * Acts only when errCode is 0 and actionType equals BOOL.TRUE. It sets the upgrade flag and
     * URL, marks a data transfer as needed with its web URL, and posts NeedDataTransferEvent
     * before AppUpgradeHelper.onUpgradeInfoUpdated.
     */
    public void onGetAppUpgradeInfoResponse(DTGetAppUpgradeInfoResponse response)
    {
        TZLog.i(TAG, "onGetAppUpgradeInfo errCode = " + response.getErrCode() + " actionType = " + response.actionType
                + " downloadUrl = " + response.downloadUrl);
        if (response.getErrCode() == 0 && response.actionType == BOOL.TRUE) {
            AppUpgradeHelper.setNeedUpgrade(true);
            AppUpgradeHelper.setDownloadUrl(response.downloadUrl);
            UserInfoManager.getInstance().setNeedDataTransfer(true);
            UserInfoManager.getInstance().setDataTransferWebUrl(response.webUrl);
            org.greenrobot.eventbus.EventBus.getDefault().post(new NeedDataTransferEvent());
            AppUpgradeHelper.onUpgradeInfoUpdated();
        }
    }

    /**
     * Dispatched under code 2049.
     */
    public final void onLockSelectedNumberResponse(DTRestCallBase base)
    {
        TZLog.i(TAG, "onLockSelectedNumberResponse errorCode = " + base.getErrCode() + " result = " + base.getResult());
        WalkieTalkieManager.getInstance().dispatch(2049, base);
    }

    /**
     * NumberRequestManager receives the number info.
     */
    public void onRequestNumberInfoResponse(DTRestCallBase imeResponse)
    {
        NumberRequestManager.getInstance().onResponse(imeResponse);
    }

    /**
     * Dispatched under code 1537.
     */
    public final void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse mn)
    {
        TZLog.i(TAG, "onBuyUserCallRecordingResponse errcode=" + mn.getErrCode() + " error reason=" + mn.getReason());
        WalkieTalkieManager.getInstance().dispatch(1537, mn);
    }

    /**
     * SuperOfferwallMgr receives the auto-launch offers.
     */
    public final void onGetAutoLaunchOfferListResponse(DTGetAutoLaunchOfferListResponse response)
    {
        SuperOfferwallMgr.getInstance().onGetAutoLaunchOfferListResponse(response);
    }

    /**
     * Drops the response unless a login is in progress. A non-zero code other than 60501 chooses a
     * failure path by code. Code 0 or 60501 runs LoginMgr.onLoginSuccess on the main thread after
     * 20 ms. Every processed response is then dispatched under 258, and only code 0 schedules the
     * pre-call test.
     */
    public final void onLoginResponse(DTLoginResponse objResponse)
    {
        int statusCode = objResponse.errCode;
        TZLog.i(TAG, "onLoginResponse errCode = " + objResponse.errCode + " errReason = " + objResponse.reason);

        // A response that arrives outside the logging state returns here, before the backup, the
        // dispatch and the pre-call test.
        if (!AppConnectionManager.getInstance().isLogging()) {
            TZLog.e(TAG, String.format("onLoginResponse when status is not in loging status(%s)", AppConnectionManager.getInstance().getConnectionStatus().toString()));
            return;
        }
        TZLog.i(TAG, String.format("onLoginResponse objResponse.friendVersionCode=%d,profileVersionCode=%d,errCode=%d,reason=%s", objResponse.friendVersionCode, objResponse.profileVersionCode, statusCode, objResponse.reason));

        // The config backup runs first; its return value is ignored.
        backupJuCoreConfigFileIfNeeded(objResponse);
        // A dial-in number request goes out for every processed response, whether login succeeded
        // or failed.
        app.contact2.DialInNumberManager.requestDialInNum0();
        try {
            boolean forceupdate;
            // 60501 takes the success path below with isForceUpdate true, so
            // LoginMgr.onLoginSuccess decides how to force the update.
            if (statusCode == 60501) {
                TZLog.i(TAG, "server said: forace update");
                forceupdate = true;
            } else {
                forceupdate = false;
            }

            if (statusCode != 0 && !forceupdate)
            {
                // These four codes mark the device as deactivated and clear the maintenance flag,
                // without scheduling a reconnect.
                if (statusCode == 60011 || statusCode == 60504 || statusCode == 60013 || statusCode == 60014) {
                    GaTracker.getInstance().logEvent("exception_monitor", "server_deactived", "" + statusCode, 0L);
                    TZLog.i(TAG, "This device has been deactived");
                    DeviceManager.onDeviceDeactivated();
                    AppConnectionManager.getInstance().setServerMaintenance(false);
                } else if (statusCode == 60506) {
                    GaTracker.getInstance().logEvent("exception_monitor", "server_maintance", null, 0L);
                    TZLog.i(TAG, "server maintenance, time = " + objResponse.remainTime);
                    AppConnectionManager.getInstance().closeConnection();
                    AppConnectionManager.getInstance().setServerMaintenance(true);
                    AppConnectionManager.getInstance().setMaintenanceRemainTime(objResponse.remainTime);
                    AppConnectionManager.getInstance().startMaintenanceTimer();
                    DialogUtil.showServerMaintenanceDialog(objResponse.remainTime);
                }
                else {
                    // Any other failure code closes the connection, schedules a reconnect and
                    // clears the maintenance flag.
                    AppConnectionManager.getInstance().closeConnection();
                    AppConnectionManager.getInstance().scheduleReconnect();
                    AppConnectionManager.getInstance().setServerMaintenance(false);
                }
            } else
            {
                final boolean isForceUpdate = forceupdate;
                // handleLoginResponse is posted to the main thread with a 20 ms delay. The
                // WalkieTalkieManager dispatch further down is therefore not ordered after it.
                DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                    // The maintenance flag is cleared only after onLoginSuccess has run on the
                    // main thread.
                    @Override
                    public void run() {
                        LoginMgr.onLoginSuccess(objResponse, isForceUpdate);
                        AppConnectionManager.getInstance().setServerMaintenance(false);
                    }

                }, 20L);
            }
        } catch (Exception e) {
            // An exception in the branches above is logged, and processing still continues with
            // the dispatch below.
            TZLog.e(TAG, "exception reason=" + e);
        }

        // Runs for success and failure alike, possibly before the delayed onLoginSuccess has run.
        WalkieTalkieManager.getInstance().dispatch(258, objResponse);
        // Only 0 counts here; every other code, including 60501, takes the else branch and logs
        // login_failed with the last selected server address.
        if (statusCode == 0)
        {
            // While a system contact update task exists, the test is handed to PreCallTestManager
            // to start after that update. Otherwise it starts 3 seconds after login on handler.
            if (me.core.app.im.task.TaskManager.getInstance().findByType(DTTask.TaskType.UPDATE_SYSTEMCONTACT) == null)
            {
                // The Runnable runs on the Looper bound to handler 3000 ms after login.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.d(TpEventHandler.getTag(), "run pre-call test when login");
                        // An already running test is left alone. Otherwise the test is reset,
                        // initialised and started in that order.
                        if (!PreCallTestManager.getInstance().isTesting()) {
                            PreCallTestManager.getInstance().resetTest();
                            PreCallTestManager.getInstance().initTest();
                            PreCallTestManager.getInstance().startTest();
                        }
                    }
                }, 3000L);
            } else {
                TZLog.i(TAG, "pre-call test will be started once update system contact done");
                PreCallTestManager.getInstance().setStartAfterContactUpdate(true);
            }
        } else {
            GaTracker.getInstance().sendEvent("connection", "login_failed",
                    me.syvovik.im.core.connect.ConnectPrefs.INSTANCE.getLastSelectedServerAddr(), 0L);
        }
    }

    /**
     * Dispatched under code 2048.
     */
    public final void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse response)
    {
        TZLog.d(TAG, "onRequestPrivateNumber errorCode = " + response.getErrCode() + " result = " + response.getResult());
        WalkieTalkieManager.getInstance().dispatch(2048, response);
    }

    /**
     * GoogleVoiceTransferManager handles the cancellation.
     */
    public final void onCancelPortGoogleVoiceNumberResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onCancelPortGoogleVoiceNumber errCode = " + response.getErrCode() + " result = " + response.getResult());
        GoogleVoiceTransferManager.getInstance().onCancelPortResponse(response);
    }

    /**
     * BlockListManager.onGetUnblockUserResponse receives the list.
     */
    public final void onGetBlockUserListResponse(DTGetBlockUserListResponse response)
    {
        TZLog.i(TAG, "onGetBlockUserList response = " + response.toString() + "unblock" + response.blockUserList.size() + " versionCode = " + response.blockUserListVersionCode);
        BlockListManager.getInstance().onGetUnblockUserResponse(response);
    }

    /**
     * The most recent ShareSupport, if one exists, gets the error code before LotteryManager
     * handles the share result.
     */
    public void onLotteryShareResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onQueryLotteryPrizeStatisticResponse");
        BaseSupport support = me.core.app.im.support.manager.SupportManager.getInstance().getRecentItem(ShareSupport.class);
        if (support != null) {
            ((ShareSupport) support).setRewardErrCode("" + response.getErrCode());
        }
        LotteryManager.getInstance().onLotteryWinShareResponse(response);
    }

    /**
     * Dispatched under code 538 without logging.
     */
    public final void onRequestSpecialNumberListResponse(DTRequestSpecialNumberListResponse objResponse)
    {
        WalkieTalkieManager.getInstance().dispatch(538, objResponse);
    }

    /**
     * UserCallModeManager receives the mode change result.
     */
    public void onChangeUserCallModeResponse(DTRestCallBase response)
    {
        UserCallModeManager.getInstance().onUserCallModeResponse(response);
    }

    /**
     * BlockListManager receives both raw values after they are logged.
     */
    public void onGetBlockVersionCodeResponse(int astype, long val)
    {
        TZLog.i(TAG, "onGetBlockVersionCodeResponse " + astype + " " + val);
        BlockListManager.getInstance().onGetBlockVersionResponse(astype, val);
    }

    /**
     * GoogleVoiceTransferManager.onRefreshNumberResponse handles the result.
     */
    public final void onMarkGoogleVoiceNumberUsedResponse(DTRestCallBase response)
    {
        TZLog.i(TAG, "onMarkGoogleVoiceNumberUsed errCode = " + response.getErrCode() + " result = " + response.getResult());
        GoogleVoiceTransferManager.getInstance().onRefreshNumberResponse(response);
    }

    /**
     * VoicemailMgr gets the re-signed URL before dispatch 1538.
     */
    public final void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse mn)
    {
        TZLog.i(TAG, "onResignCallRecordURLResponse errcode=" + mn.getErrCode() + " error reason=" + mn.getReason());
        voicemail.VoicemailMgr.getInstance().onResignUrlResponse(mn);
        WalkieTalkieManager.getInstance().dispatch(1538, mn);
    }

    /**
     * FreeSmsManager receives the mode change result.
     */
    public void onChangeFreeSMSModeResponse(DTFreeSMSInfoResponse objResponse)
    {
        TZLog.i(TAG, "onChangeFreeSMSModeResponse " + objResponse.toString());
        FreeSmsManager.getInstance().onChangeModeResponse(objResponse);
    }

    /**
     * The response is dropped without logging.
     */
    public void onGetCallSettingResponse(DTRestCallBase response)
    {
    }

    /**
     * The local user id, the ack and the success flag all go to ConversationMgr, which updates the
     * status of the message that ack identifies; the log shows only the ack.
     */
    public final void onMessageDelivered(long ack, boolean success)
    {
        TZLog.d(TAG, String.format("onMessageDelivered ack(%d)", ack));
        ConversationMgr.getInstance().handleMessageStatus(UserInfoManager.getInstance().getUserId(), ack, success);
    }

    /**
     * AdManager handles the reward after maxLimited is logged.
     */
    public final void onRewardAdResponse(DTAdRewardResponse response)
    {
        TZLog.d(TAG, "video offer onRewardAd response maxLimited = " + response.maxLimited);
        AdManager.getInstance().handleAdRewardResponse(response);
    }
}
