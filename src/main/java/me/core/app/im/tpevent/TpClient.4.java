package me.core.app.im.tpevent;

import app.stats.GaTracker;
import app.checkin.net.CheckinManager;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.CanFreeTrialVoiceMailResponse;
import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.datatype.DTBlockUserResponse;
import me.core.app.im.datatype.DTCheckBLADTypesResponse;
import me.core.app.im.datatype.DTClientInfoResponse;
import me.core.app.im.datatype.DTConferenceCallCancelResponse;
import me.core.app.im.datatype.DTConferenceCallCreateResponse;
import me.core.app.im.datatype.DTConferenceCallDeleteResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.core.app.im.datatype.DTGetCreditForWakeUpResponse;
import me.core.app.im.datatype.DTTelbeZoCheckCountryCmd;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableCmd;
import me.core.app.im.datatype.DTTelbeZoChooseProductCmd;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryCmd;
import me.core.app.im.datatype.DTTelbeZoGetProductListCmd;
import me.core.app.im.datatype.DTLockSelectedNumberCmd;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.datatype.DTLotteryShareCmd;
import me.core.app.im.datatype.DTMarkGoogleVoiceNumberUsedCmd;
import me.core.app.im.datatype.DTModifyPasswordCmd;
import me.core.app.im.datatype.DTNotifyAdserverPrepareOfferwallCmd;
import me.core.app.im.event.CanFreeTrialVoiceMailEvent;
import me.core.app.im.event.ConferenceCancelResponseEvent;
import me.core.app.im.event.ConferenceCreateResponseEvent;
import me.core.app.im.event.ConferenceDeleteResponseEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse;
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse;
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse;
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.im.core.connect.Connector;

/**
 * Bridges the native client both ways: outgoing requests go to the native layer through
 * TpClientForJNI or RestCallSender, and native callbacks come back through the TpClientCallback
 * overrides below. Most callbacks are handed on unchanged to mTpEventHandler, which none of them
 * null-checks.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {

    private static Boolean isLoaded;
    private static String tag = "TpClient";
    /**
     * Every native call passes tpClientJNI.getmPtr() as its first argument, so all of them act on
     * this one shared INSTANCE.
     */
    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

    // event handler
    private TpEventHandler mTpEventHandler;

    /**
     * Does nothing at all unless isLoaded() is true; no error is raised or logged in that case.
     */
    public final void init(String one) {
        if (isLoaded()) {

            // The root directory is set before the config file is checked and the build type is
            // read, so both of those steps run after the directory is in place.
            clearOldPingDir();
            setRootDir(one);
            checkJuCoreConfigFile();
            int build_type = getBuildType();
            DtAppInfo.getInstance().setCreatedCount(build_type);

            // Build type 1 turns on debug logging, the same value that makes isInDN1Environment()
            // true. The forced-log setting below can turn logging on for any build type, but
            // neither branch ever turns it off.
            if (build_type == 1) {
                TZLog.setDbg(true);
            }
            if (SharedPreferenceUtilMoreSettings.forceEnableLog()) {
                TZLog.setDbg(true);
                TZLog.i(tag, "force print log");
            }
        }
    }

    /**
     * The topup requests below go through RestCallSender with a fixed command number each. The
     * matching reply comes back through onCommonRestCallResponse, which hands it to RestCallSender
     * again.
     */
    public void telbeZoCheckCountry(DTTelbeZoCheckCountryCmd cmd) {
        RestCallSender.sendRestCall(500, cmd);
    }

    public void telbeZoCheckUserEnable(DTTelbeZoCheckUserEnableCmd cmd) {
        RestCallSender.sendRestCall(506, cmd);
    }

    public void telbeZoChooseProduct(DTTelbeZoChooseProductCmd cmd) {
        RestCallSender.sendRestCall(502, cmd);
    }

    public void telbeZoGetChargeHistory(DTTelbeZoGetChargeHistoryCmd cmd) {
        RestCallSender.sendRestCall(505, cmd);
    }

    public void telbeZoGetProductList(DTTelbeZoGetProductListCmd cmd) {
        RestCallSender.sendRestCall(501, cmd);
    }

    public void telbeZoGetPromotionCountryList() {
        // Takes no arguments, so a bare DTRestCallBase is sent as the command body.
        RestCallSender.sendRestCall(508, new DTRestCallBase());
    }

    public boolean isClientMcsRUDPEnabled() {
        // Reads the flag from native state on every call and logs each result.
        boolean enabled = tpClientJNI.nativeIsClientMcsRUDPEnabled(tpClientJNI.getmPtr());
        TZLog.d(tag, "isClientMcsRUDPEnabled = " + enabled);
        return enabled;
    }

    public boolean isClientSecureSocketEnabled() {
        return tpClientJNI.nativeIsClientSecureSokcetEnabled(tpClientJNI.getmPtr());
    }

    public boolean isInDN1Environment() {
        // True only for build type 1; any other value gives false.
        int build_type = getBuildType();
        if (build_type == 1) {
            return true;
        }
        return false;
    }

    public boolean isSocketAntiDPIEnabled() {
        return tpClientJNI.nativeIsSocketAntiDPIEnabled(tpClientJNI.getmPtr());
    }

    @Deprecated
    public final void lockSelectedNumber(final DTLockSelectedNumberCmd dTCmd) {
        // The analytics event is sent before the request, so it is counted even if the native call
        // fails.
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_lock_select_number_cmd", null, 0L);
        // Unlike the RestCallSender paths, this calls the native layer directly with its own
        // command number.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2049, dTCmd);
    }

    /**
     * Records the server address being connected to, then arms the connecting timer before the
     * login request is sent. The timer is therefore already running whenever the native layer
     * answers.
     */
    public void login(DTLoginCmd cmd) {
        GaTracker.getInstance().trackProgramAction(
                "dt_login", "user_login", "connectingServerAddr:" + Connector.INSTANCE.getServerAddress()
        );
        scheduleConnectingTimer();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 258, cmd);
    }

    public final void lotteryTaskComplete(DTLotteryCompleteADCmd cmd) {
        TZLog.d(tag, "LotteryOpt, lotteryTaskComplete");
        RestCallSender.sendRestCall(3202, cmd);
    }

    public final void lotteryWinShare(DTLotteryShareCmd cmd) {
        RestCallSender.sendRestCall(857, cmd);
    }

    public final void markGoogleVoiceNumberUsed(DTMarkGoogleVoiceNumberUsedCmd dtCmd) {
        // Goes straight to the native layer, not through RestCallSender.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                553, dtCmd);
    }

    public final void modifyConferenceCall(DTConferenceCallModifyCmd cmd) {
        // Logged as a routed event before the modify request is sent.
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify", null, 0L);
        RestCallSender.sendRestCall(605, cmd);
    }

    public final void modifyPassword(DTModifyPasswordCmd cmd) {
        RestCallSender.sendRestCall(204, cmd);
    }

    public void notifyAdServerPrepareOfferwall(DTNotifyAdserverPrepareOfferwallCmd dtCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                2088, dtCmd);
    }

    @Override
    public final void onActivateEmailLaterResponse(DTRestCallBase response) {
        mTpEventHandler.onActivateEmailLaterResponse(response);
    }

    @Override
    public final void onActivateEmailReplaceResponse(DTRestCallBase response) {
        mTpEventHandler.onActivateEmailReplaceResponse(response);
    }

    @Override
    public final void onActivateEmailResponse(DTActivationResponse response) {
        mTpEventHandler.onActivateEmailResponse(response);
    }

    @Override
    public final void onActivatePasswordResponse(DTActivationResponse response) {
        mTpEventHandler.onActivatePasswordResponse(response);
    }

    @Override
    public final void onActivatePhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivatePhoneNumberResponse(response);
    }

    @Override
    public final void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivatePrimaryPhoneNumberResponse(response);
    }

    @Override
    public final void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivateReplacePrimaryPhoneNumberResponse(response);
    }

    // AccountKit
    @Override
    public final void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
        mTpEventHandler.onActivationAccountKitResponse(response);
    }

    @Override
    public final void onActivationResponse(DTActivationResponse response) {
        mTpEventHandler.onActivationResponse(response);
    }

    @Override
    public final void onAddGroupResponse(DTAddGroupResponse response) {
        mTpEventHandler.onAddGroupResponse(response);
    }

    @Override
    public final void onAddToFriendListResponse(DTAddToFriendListResponse response) {
        mTpEventHandler.onAddToFriendListResponse(response);
    }


    /**
     * The reply goes to ApplyPortoutNumberManager, not to mTpEventHandler.
     */
    public void onApplyPortoutNumber(DTApplyPortoutNumberResponse resultResp) {
        ApplyPortoutNumberManager.getInstance().handleApplyPortoutResponse(resultResp);
    }

    @Override
    public final void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        mTpEventHandler.onApplyPstnCallResponse(response);
    }

    public void onBillingKeyInfoResponse(BillingKeyInfoResponse response) {
        mTpEventHandler.onBillingKeyInfoResponse(response);
    }

    @Override
    public final void onBindSocialAccountResponse(DTRestCallBase response) {
        mTpEventHandler.onBindSocialAccountResponse(response);
    }

    public final void onBlockUnBlockUserResponse(DTBlockUserResponse response) {
        mTpEventHandler.onBlockUnBlockUserResponse(response);
    }

    @Override
    public final void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {
        mTpEventHandler.onBuyUserCallRecordingResponse(response);
    }

    /**
     * @param response contain if user can do voicemail free trail
     */
    public void onCanFreeTrialVoiceMailResponse(
            CanFreeTrialVoiceMailResponse response) {
        CanFreeTrialVoiceMailEvent event = new CanFreeTrialVoiceMailEvent();
        event.setCanFreeTrialVoiceMail(response.canFreeTrialVoiceMail);
        TZLog.i(tag, "onCanFreeTrialVoiceMailResponse " + response.canFreeTrialVoiceMail);
        jb.c_2.c().l(event);
    }

    /**
     * Like create and delete below, the cancel reply is wrapped in a conference event and passed
     * to jb.c_2.c().l, not to mTpEventHandler.
     */
    public final void onCancelConferenceCall(DTConferenceCallCancelResponse response) {
        ConferenceCancelResponseEvent event = new ConferenceCancelResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);
    }


    public void onChangeCallModeResponse(DTRestCallBase response) {
        mTpEventHandler.onChangeCallModeResponse(response);
    }

    public final void onChangeFreeSMSMode(
            final DTFreeSMSInfoResponse resp) {
        mTpEventHandler.onChangeFreeSMSMode(resp);
    }

    @Override
    public final void onChangeFriendNickname(DTRestCallBase response) {
        mTpEventHandler.onChangeFriendNickname(response);
    }

    public final void onCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        mTpEventHandler.onCheckActivatedUserResponse(response);
    }

    /**
     * resp must not be null. Each reply overwrites the blacklisted ad types and the risk-region
     * flag in AdConfig with the server's values.
     */
    public final void onCheckBLADTypesResponse(DTCheckBLADTypesResponse resp) {
        TZLog.i(tag, "onCheckBLADTypes " + resp.toString());
        AdConfig.getInstance().setBlackAdTypes(resp.blackAdTypes);
        AdConfig.getInstance().setInRiskRegion(resp.AW_isInRiskRegion);

    }

    /**
     * Success means a non-null response whose error code is 0. Every other case goes to the
     * failure branch and is only logged.
     */
    public void onCheckInResponse(DTGetDoDailyCheckinResponse response) {
        if ((response != null) && (response.getErrCode() == 0)) {

            TZLog.i(tag, "onCheckInResponse response =" + response.toString());
            TZLog.i(tag, "onCheckInResponse response RewardCredits=" + response.rewardCredits);
            // For mode 2, two success events are sent: one with the user and reward details and
            // one with the reason.
            if (response.mode == 2) {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_success", "isNewUser= " +
                        SharedPreferencesUtil.isNewRegisterUser() + "  time = " + DtAppInfo.getInstance().pageIndex + "rewardCreditsDouble = " + response.rewardCreditsDouble + "  reward = " + response.rewardCredits + "bDuplicated =" + response.bDuplicated
                        , 0L);
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_success", "reason" + response.getReason(), 0L);
            }

            // The local push and CheckinManager are both given the reward before the validation
            // check below, so they run on every successful check-in.
            ToolsForNotification.generateLocalPushForOpenElraniaCheckIn(response.rewardCredits);
            CheckinManager.handleCheckinResponse(response);

            // Only users not yet marked as validated are reported. The analytics label "5" matches
            // the value passed to reportValid.
            if ((!SPUtilRewardInvite.readIsValidatedUser())) {
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type",
                        "5", 0L);
                getInstance().reportValid(5);
            }

        } else {

            // Split on null so the failure event carries the error code whenever a response
            // exists.
            if (response != null) {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_fail", "time = " + DtAppInfo.getInstance().pageIndex + "errorcode =" + response.getErrCode(), 0L);
            } else {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_fail", "time = " + DtAppInfo.getInstance().pageIndex + " response is null", 0L);
            }
            TZLog.e(tag, "onCheckInResponse response is null");
        }
    }

    @Override
    public final void onCheckNumberStatusResponse(DTRestCallBase response) {
        mTpEventHandler.onCheckNumberStatusResponse(response);
    }

    public final void onCheckUserActivate(DTCheckActivatedUserResponse response) {
        mTpEventHandler.onCheckUserActivate(response);
    }

    @Override
    public final void onChooseDialInNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onChooseDialInNumberResponse(response);
    }

    @Override
    public final void onClaimMissingCredit(DTRestCallBase response) {
        mTpEventHandler.onClaimMissingCredit(response);
    }

    public final void onClientInfo(DTClientInfoResponse response) {
        mTpEventHandler.onClientInfo(response);
    }

    /**
     * response must not be null. It is handed back to RestCallSender, which sent the original
     * request.
     */
    public void onCommonRestCallResponse(DTCommonRestCallResponse response) {
        TZLog.i(tag, "onCommonRestCallResponse " + response.toString());
        RestCallSender.onCommonRestCallResponse(response);
    }

    /**
     * Logs under the "AppWallActivity" tag and allows a null response in the log line. The same
     * response, null or not, is still passed on.
     */
    public final void onCompleteADResponse(DTRestCallBase response) {
        TZLog.i("AppWallActivity", "onCompleteADResponse response=" + (response == null ? "null" : response.toString()));
        mTpEventHandler.onCompleteADResponse(response);
    }


    @Override
    public final void onContentObjectCreate(int commandId, long mediaId) {
        mTpEventHandler.onContentObjectCreate(commandId, mediaId);
    }

    @Override
    public final void onContentObjectDelete(int commandId, long mediaId) {
        mTpEventHandler.onContentObjectDelete(commandId, mediaId);
    }

    /**
     * The create reply is wrapped in an event, in the same way as cancel and delete.
     */
    public final void onCreateConferenceCall(
            DTConferenceCallCreateResponse response) {
        ConferenceCreateResponseEvent event = new ConferenceCreateResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);
    }

    public final void onCreateGPInAppOrderResponse(DTGPCreateInAppOrderResponse response) {
        mTpEventHandler.onCreateGPInAppOrderResponse(response);
    }

    @Override
    public final void onDeactiveResponse(DTDeactivResponse response) {
        mTpEventHandler.onDeactiveResponse(response);
    }

    @Override
    public final void onDelWebOfflineMessage(DTRestCallBase response) {
        mTpEventHandler.onDelWebOfflineMessage(response);
    }

    @Override
    public final void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse response) {
        mTpEventHandler.onDeleteCallRecordingResponse(response);
    }

    public final void onDeleteConferenceCall(
            DTConferenceCallDeleteResponse response
    ) {
        ConferenceDeleteResponseEvent event = new ConferenceDeleteResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);
    }

    @Override
    public final void onDeleteContactResponse(DTRestCallBase response) {
        mTpEventHandler.onDeleteContactResponse(response);
    }

    @Override
    public final void onDeleteFriendListResponse(DTRestCallBase response) {
        mTpEventHandler.onDeleteFriendListResponse(response);
    }

    /**
     * Only logged; this callback is never handed to mTpEventHandler.
     */
    @Override
    public final void onDeleteFriendRelationship(DTRestCallBase response) {
        TZLog.e(tag, "onDeleteFriendRelationship");
    }

    @Override
    public final void onDeleteFriendsResponse(DTDeleteFriendsResponse response) {
        mTpEventHandler.onDeleteFriendsResponse(response);
    }

    @Override
    public final void onDeleteGroupResponse(DTDelGroupResponse response) {
        mTpEventHandler.onDeleteGroupResponse(response);
    }

    @Override
    public final void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse response) {
        mTpEventHandler.onDeleteMyHeadImageResponse(response);
    }



    @Override
    public final void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse response) {
        mTpEventHandler.onDeletePstnCallRecordResponse(response);
    }

    public final void onDeliverGPPurchaseResponse(DTGPDeliverPurchaseResponse response) {
        mTpEventHandler.onDeliverGPPurchaseResponse(response);
    }

    @Override
    public final void onDeviceActivation(String platform, String email, long userId) {
        mTpEventHandler.onDeviceActivation(platform, email, userId);
    }

    @Override
    public final void onDeviceBindSocial(long userId, int socialType, long socialId,
            boolean bindFlag) {
        mTpEventHandler.onDeviceBindSocial(userId, socialType, socialId, bindFlag);
    }

    @Override
    public final void onDeviceDeActive(String key, String versionString, int priority) {
        mTpEventHandler.onDeviceDeActive(key, versionString, priority);
    }

    @Override
    public final void onDevicePresenceChanged(long uid, String key, int priority,
            int validityTimer) {
        mTpEventHandler.onDevicePresenceChanged(uid, key, priority, validityTimer);
    }

    @Override
    public final void onDownloadGroupResponse(DTDownloadGroupResponse response) {
        mTpEventHandler.onDownloadGroupResponse(response);
    }

    @Override
    public final void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {
        mTpEventHandler.onDownloadHeadImgCmdResponse(response);
    }

    @Override
    public final void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        mTpEventHandler.onDownloadProfileResponse(response);
    }

    @Override
    public final void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse response) {
        mTpEventHandler.onFindNearbyFriendsResponse(response);
    }

    @Override
    public final void onFindNearbyUsersResponse(DTFindNearbyUsersResponse response) {
        mTpEventHandler.onFindNearbyUsersResponse(response);
    }

    /**
     * The follower counts and offset arrive as shorts and are passed on unchanged.
     */
    @Override
    public final void onFollowerListIndication(short currentFansCount, short totalFansCount,
            short offset, int userId) {
        mTpEventHandler.onFollowerListIndication(currentFansCount, totalFansCount, offset, userId);
    }

    @Override
    public final void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response) {
        mTpEventHandler.onForwardCallRecordingResponse(response);
    }

    @Override
    public final void onFriendActivation(long friendUserId, String key, String email,
            boolean bActive) {
        mTpEventHandler.onFriendActivation(friendUserId, key, email, bActive);
    }

    @Override
    public final void onFriendBindSocial(long userId, long friendUserId, int socialType,
            String key, boolean bindFlag) {
        mTpEventHandler.onFriendBindSocial(userId, friendUserId, socialType, key, bindFlag);
    }

    @Override
    public final void onGetAdListResponse(DTGetAdListResponse response) {
        mTpEventHandler.onGetAdListResponse(response);
    }

    @Override
    public final void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
        mTpEventHandler.onGetAppFeatureListResponse(response);
    }

    @Override
    public final void onGetAutoLaunchOfferList(DTGetAutoLaunchOfferListResponse response) {
        mTpEventHandler.onGetAutoLaunchOfferList(response);
    }

    @Override
    public final void onGetBlockUserList(DTGetBlockUserListResponse response) {
        mTpEventHandler.onGetBlockUserList(response);
    }

    public void onGetCallModeResponse(DTRestCallBase response) {
        mTpEventHandler.onGetCallModeResponse(response);
    }

    @Override
    public final void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse response) {
        mTpEventHandler.onGetConfigPropertyListResponse(response);
    }

    @Override
    public final void onGetConfigVersionCodeListResponse(
            DTGetConfigVersionCodeListResponse response) {
        mTpEventHandler.onGetConfigVersionCodeListResponse(response);
    }

    @Override
    public final void onGetCouponListResponse(DTGetCouponListResponse response) {
        mTpEventHandler.onGetCouponListResponse(response);
    }

    /**
     * Last of the forwarded callbacks; like the rest, it adds no checks and relies on
     * mTpEventHandler being set.
     */
    public final void onGetCreditForWakeUpResponse(DTGetCreditForWakeUpResponse response) {
        mTpEventHandler.onGetCreditForWakeUpResponse(response);
    }

}
