package me.core.app.im.tpevent;
import android.text.TextUtils;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTAntiFraudResponse;
import me.core.app.im.datatype.DTConferenceCallDetailCmd;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallRemindCmd;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.core.app.im.datatype.DTGetRewardInvitationResponse;
import me.core.app.im.datatype.DTTelbeZoGetPromotionCountryListResponse;
import me.core.app.im.datatype.DTLotteryPurchaseTicketsCmd;
import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryStatusCmd;
import me.core.app.im.datatype.DTLotteryReceivePrizeCmd;
import me.core.app.im.datatype.DTLotteryUserTaskStatusCmd;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.datatype.DTOrderVoiceMailCmd;
import me.core.app.im.datatype.DTPayPortoutCreditsCmd;
import me.core.app.im.datatype.DTPortGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTPostMyPositonCmd;
import me.core.app.im.datatype.DTPrepareAdPlacementInfoCmd;
import me.core.app.im.datatype.DTPrepareLocalCallInfoCmd;
import me.core.app.im.datatype.DTPrivateNumberSettingCmd;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.core.app.im.datatype.DTQueryBindedEmailCmd;
import me.core.app.im.datatype.DTQueryEmailValidatedCmd;
import me.core.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.core.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.core.app.im.datatype.DTQueryRtcServerListCmd;
import me.core.app.im.datatype.DTQuerySocialContactsCmd;
import me.core.app.im.datatype.DTQuerySystemContactsCmd;
import me.core.app.im.datatype.DTQuitGroupCmd;
import me.core.app.im.datatype.DTReactivateGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.datatype.DTRegisterEmailCmd;
import me.core.app.im.datatype.DTRegisterEmailLaterCmd;
import me.core.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.core.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTRegisterPushToken;
import me.core.app.im.datatype.DTUpdateUserHdImageResponse;
import me.core.app.im.datatype.DTUploadAdDataResponse;
import me.core.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.core.app.im.datatype.DTUploadInstallAppsInfoResponse;
import me.core.app.im.datatype.DTUserPropertitesResponse;
import me.core.app.im.datatype.DTValidateRewardInviteCodeResponse;
import me.core.app.im.datatype.DTVerifyAccessCodeResponse;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.support.PrivatePhoneSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.util.DTAppsInfoCollectionUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.TelephonyUtil;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalSuperOfferwallListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import app.stats.GaTracker;
import app.elrivo.WebNotificationMessageManager;

/**
 * Bridges the native layer and the app: TpClientCallback methods pass server responses on, mostly
 * to mTpEventHandler, and the request methods send commands by id, either through nativeRestCall
 * with the pointer from getmPtr() or through RestCallSender. Most callbacks dereference
 * mTpEventHandler without a check, so it must be set before any response arrives, or the callback
 * throws NullPointerException.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {
    private static String tag = "TpClient";

    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

    // event handler
    private TpEventHandler mTpEventHandler = null;

    @Override
    public final void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {
        mTpEventHandler.onUpdateGroupUsersResponse(response);
    }

    @Override
    public final void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {
        mTpEventHandler.onUpdateMyHeadImgResponse(response);
    }

    @Override
    public final void onUpdateMyNotificationSettingResponse(DTRestCallBase response) {
        mTpEventHandler.onUpdateMyNotificationSettingResponse(response);
    }

    @Override
    public final void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        mTpEventHandler.onUpdateSocialContactsResponse(response);
    }

    public final void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response) {
        mTpEventHandler.onUpdateUserHdImageResponse(response);
    }

    public final void onUploadAdData(DTUploadAdDataResponse response) {
        mTpEventHandler.onUploadAdDataResponse(response);
    }

    public final void onUploadAntiFraudData(DTAntiFraudResponse response) {
        mTpEventHandler.onAntiFraudResponse(response);
    }

    public final void onUploadCallAndSmsRecords(DTUploadCallAndSmsRecordsResponse response) {
        mTpEventHandler.onUploadCallAndSmsRecordsResponse(response);
    }

    @Override
    public final void onUploadClickedOfferResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadClickedOfferResponse(response);
    }

    /**
     * This goes to the same handler method as onUploadCompletedOffersResponse, so the handler
     * cannot tell which path the response came back on.
     */
    public final void onUploadCompletedOffersByHttpResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadCompletedOffersResponse(response);
    }

    /**
     * Shares its handler with onUploadCompletedOffersByHttpResponse.
     */
    @Override
    public final void onUploadCompletedOffersResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadCompletedOffersResponse(response);
    }

    @Override
    public final void onUploadContactData(DTRestCallBase response) {
        mTpEventHandler.onUploadContactDataResponse(response);
    }

    /**
     * Unlike most callbacks here, this one never reaches mTpEventHandler. It only logs and cleans
     * up locally.
     */
    public void onUploadDevicesInstalledAppsResponse(DTUploadInstallAppsInfoResponse response) {
        TZLog.i(tag, "upload instal apps response json : " + response.toString());
        // Only a result of 1 deletes the pending upload data. Any other result keeps it on the
        // device.
        if (response.getResult() == 1) {
            DTAppsInfoCollectionUtil.deleteUploadingData();
        }
    }

    @Override
    public final void onUploadLocalSuperOfferwallListResponse(DTUploadLocalSuperOfferwallListResponse response) {
        mTpEventHandler.onUploadLocalSuperOfferwallListResponse(response);
    }

    @Override
    public final void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        mTpEventHandler.onUploadMyProfileResponse(response);
    }

    @Override
    public final void onUserPresenceChanged(long requestID, int result, String resultString) {
        mTpEventHandler.onUserPresenceChanged(requestID, result, resultString);
    }

    public final void onUserPropertitesResponse(DTUserPropertitesResponse response) {
        // The lottery group flag is set only for result 1 with non-empty content that is not
        // "100". This method only ever sets it to true and never clears it.
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.content) && !response.content.equals("100")) {
            SharedPreferencesUtilForInvite.setIsLotteryGroupJoined(true);
        }
    }

    @Override
    public final void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
        mTpEventHandler.onValidateInviteBonusResponse(response);
    }

    public final void onValidateRewardCode(DTValidateRewardInviteCodeResponse response) {
        TZLog.i(tag, "onValidateRewardCode:" + response.toString());
        mTpEventHandler.onValidateRewardInviteCodeResponse(response);
    }

    public final void onVerifyAccessCode(DTVerifyAccessCodeResponse response) {
        mTpEventHandler.onVerifyAccessCodeResponse(response);
    }

    public final void onVerifyGPPurchaseDataResponse(DTGPVerifyPurchaseDataResponse response) {
        mTpEventHandler.onVerifyPurchaseDataResponse(response);
    }

    public final void onWalletGetInvitationPointCodeResponse(DTGetRewardInvitationResponse response) {
        // A code of only spaces passes the isEmpty check but fails the trimmed length check, so
        // blank codes are never saved. The UserId must also match the signed-in user, so a
        // response that arrives for another account is dropped.
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.InvitationCode) && response.InvitationCode.trim().length() > 0
                && response.UserId.equals(AccountManager2.getInstance().getUserIdValue())) {
            SPUtilRewardInvite.saveWalletPointInviteCode(response.InvitationCode);
        }
    }

    /**
     * Web messages go to WebNotificationMessageManager, not to mTpEventHandler.
     */
    @Override
    public void onWebNotificationMessageIn(DtWebMessage msg) {
        WebNotificationMessageManager.handleMessage(msg);
    }

    public void oninteTopupGetPromotionCountryListResponse(
            DTTelbeZoGetPromotionCountryListResponse response) {
        mTpEventHandler.onTelbeZoGetPromotionCountryListResponse(response);
    }

    public final void orderPrivateNumber(DTOrderPrivateNumberCmd restCmd) {
        // The routed analytics event goes out before any field is filled in or the order is
        // recorded.
        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_buy_order_private_number_cmd", null,
                0L);
        // The SIM country and emulator flag are set on the command before the log line, so the log
        // shows the values that are actually sent.
        restCmd.simCC = TelephonyUtil.getSimCountryIso();
        restCmd.isSimulator = DtUtil.isRunningOnEmulator();

        TZLog.i(tag, "orderPrivateNumber cmd " + restCmd.toString());

        // The saving flag makes only the first order record a PrivatePhoneSupport entry. Nothing
        // here sets it back to false, so later orders skip the record until something else clears
        // it. The command itself is sent on every call either way.
        if (!SupportManager.getInstance().saving) {
            SupportManager.getInstance().saving = true;
            // Integer.parseInt throws NumberFormatException if providerId is null or not a decimal
            // integer. That happens after saving is already true and before the native call, so
            // the order is then not sent.
            PrivatePhoneSupport sup = new PrivatePhoneSupport(SupportManager.getInstance().loaded, restCmd.payFlag, 0,
                    restCmd.phoneNumber, restCmd.coupon, "" + restCmd.specialNumberType, Integer.parseInt(restCmd.providerId),
                    0);
            sup.setPaymentType("credits");

            SupportManager.getInstance().addItem(sup);
            // The current loaded value is copied into the support item first and cleared only
            // after the item is added.
            SupportManager.getInstance().loaded = false;
        }

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2050, restCmd);
    }

    public final void orderVoiceMail(DTOrderVoiceMailCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1541, restCmd);
    }

    /**
     * Sent through RestCallSender rather than the native pointer path used by most requests here.
     */
    public void payPortoutCredits(DTPayPortoutCreditsCmd payPortoutCreditsCmd) {
        RestCallSender.send(2300, payPortoutCreditsCmd);
    }

    public final void portGoogleVoiceNumber(DTPortGoogleVoiceNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 549, restCmd);
    }

    public final void postMyPositon(DTPostMyPositonCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 530, restCmd);
    }

    public void prepareAdPlacementInfo(DTPrepareAdPlacementInfoCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2097, restCmd);
    }

    public final void prepareLocalCallInfo(int cc, String number, int localDirect, int localTec, int freeRate,
                                           String info) {
        DTPrepareLocalCallInfoCmd restCmd = new DTPrepareLocalCallInfoCmd();
        // The six arguments are packed by makeJsonRep into the single localCallInfo field. The
        // command has no other payload.
        restCmd.localCallInfo = DTPrepareLocalCallInfoCmd.makeJsonRep(cc, number, localDirect, localTec, freeRate, info);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 794, restCmd);
    }

    public final void privateNumberSetting(DTPrivateNumberSettingCmd restCmd) {
        // The analytics event is sent on every call, before the native request.
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_mgr_setting_cmd", null, 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2052, restCmd);
    }

    /**
     * Same command type as promoteSkyVpnRewardAd. Only the id, 1501 against 1502, tells them
     * apart.
     */
    public final void promoteGoDaprewardAd(DTAdRewardCmd restCmd) {
        RestCallSender.send(1501, restCmd);
    }

    public void promoteSkyVpnRewardAd(DTAdRewardCmd restCmd) {
        RestCallSender.send(1502, restCmd);
    }

    /**
     * The analytics event is sent before the request, so it is counted even if the send fails.
     */
    public final void purchaseAdvancedPlanProduct(DTPurchaseAdvancedPlanProductCmd restCmd) {
        GaTracker.getInstance().sendEvent("free_sms", "free_sms_send_purchase_unlimited_text_plan_request", null, 0L);
        RestCallSender.send(103, restCmd);
    }

    public final void purchaseTickets(DTLotteryPurchaseTicketsCmd restCmd) {
        TZLog.i(tag, "purchaseTickets");
        RestCallSender.send(850, restCmd);
    }

    public final void queryBindedEmail(DTQueryBindedEmailCmd restCmd) {
        TZLog.i(tag, "queryBindedEmail ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1029, restCmd);
    }

    /**
     * Sends a bare DTRestCallBase. The command id alone selects the query.
     */
    public final void queryCallerNumber() {
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 795, restCmd);
    }

    public final void queryConferenceCallDetail(DTConferenceCallDetailCmd restCmd) {
        RestCallSender.send(601, restCmd);
    }

    public final void queryConferenceCallList(DTConferenceCallListCmd restCmd) {
        RestCallSender.send(600, restCmd);
    }

    public final void queryEmailValidated(DTQueryEmailValidatedCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 778, restCmd);
    }

    /**
     * Bare DTRestCallBase, like queryCallerNumber. Only the command id differs.
     */
    public final void queryHasMadePstnCall() {
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2134, restCmd);
    }

    /**
     * Bare DTRestCallBase with command 2133, next to 2134 used by queryHasPmadePstnCall.
     */
    public final void queryHasPurchasedCredits() {
        TZLog.i(tag, "queryHasPurchasedCredits");
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2133, restCmd);
    }

    /**
     * The lottery queries go through RestCallSender with ids 853 to 856, and the user task status
     * uses 3201.
     */
    public final void queryLotteryCurrentStatistic(DTLotteryQueryCurrentStatisticCmd restCmd) {
        TZLog.i(tag, "queryLotteryCurrentStatistic");
        RestCallSender.send(855,
                restCmd);
    }

    public final void queryLotteryPrizeStatistic(DTLotteryQueryPrizeStatisticCmd restCmd) {
        RestCallSender.send(856,
                restCmd);
    }

    public final void queryLotteryStatus(DTLotteryQueryStatusCmd restCmd) {
        RestCallSender.send(853,
                restCmd);
    }

    public final void queryLotteryUserTaskStatus(DTLotteryUserTaskStatusCmd restCmd) {
        RestCallSender.send(3201,
                restCmd);
    }

    public final void queryPSTNCallRecord(DTQueryPSTNCallRecordCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1032, restCmd);
    }

    public void queryRateInfo(DTQueryRateInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2150, cmd);
    }

    public final void queryRegistedPhoneNumber(DTQueryRegistedPhoneNumberCmd restCmd) {
        TZLog.i(tag, "queryRegistedPhoneNumber ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 527, restCmd);
    }

    /**
     * Same fields as queryRtcServerListEx, but this one passes a caller-given targetSession and
     * uses command 566 instead of 567.
     */
    public void queryRtcServerList(int sessionType, long targetSession) {
        DTQueryRtcServerListCmd restCmd = new DTQueryRtcServerListCmd();
        restCmd.isoCountryCode = AccountManager2.getInstance().getInviteCache();
        restCmd.countryState = AccountManager2.getInstance().getAdSource();
        restCmd.sessionType = sessionType;
        restCmd.targetSession = targetSession;
        // The command tag is set to sessionType, so the response carries the session type it was
        // requested for.
        restCmd.setCommandTag(sessionType);
        TZLog.i(tag, "queryRtcServerList sessionType = " + sessionType + " isCountryCode = " + restCmd.isoCountryCode
                + " countryState = " + restCmd.countryState);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 566, restCmd);
    }

    public void queryRtcServerListEx(int sessionType) {
        DTQueryRtcServerListCmd restCmd = new DTQueryRtcServerListCmd();
        restCmd.isoCountryCode = AccountManager2.getInstance().getInviteCache();
        restCmd.countryState = AccountManager2.getInstance().getAdSource();
        restCmd.sessionType = sessionType;
        // With no target session, this variant always sends 0.
        restCmd.targetSession = 0L;
        restCmd.setCommandTag(sessionType);
        TZLog.i(tag, "queryRtcServerListEx sessionType = " + sessionType + " isCountryCode = " + restCmd.isoCountryCode
                + " countryState = " + restCmd.countryState);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 567, restCmd);
    }

    public final void querySocialContact(DTQuerySocialContactsCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 271, restCmd);
    }

    public final void querySystemContact(DTQuerySystemContactsCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 260, restCmd);
    }

    public final void quitGroup(DTQuitGroupCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 292, restCmd);
    }

    public final void reactivateGoogleVoiceNumber(DTReactivateGoogleVoiceNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 552, restCmd);
    }

    public final void receiveLotteryPrize(DTLotteryReceivePrizeCmd restCmd) {
        RestCallSender.send(854, restCmd);
    }

    public final void recoverPassword(DTRecoverPasswordCmd restCmd) {
        RestCallSender.send(202, restCmd);
    }

    public final void register(DTRegisterCmd restCmd) {
        String strOsVersion = String.format("OsVersion %s deviceModel(%s)", restCmd.deviceOSVer, restCmd.deviceModel);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 256, restCmd);
    }

    /**
     * Takes the same DTRegisterCmd as register but is sent as command 776 instead of 256.
     */
    public final void registerDevice(DTRegisterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 776, restCmd);
    }

    public final void registerEmail(DTRegisterEmailCmd restCmd) {
        // This logs the whole command at debug level, so every field is printed by its toString.
        TZLog.d(tag, "register email: " + restCmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 773, restCmd);
    }

    public final void registerEmailLater(DTRegisterEmailLaterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 779, restCmd);
    }

    /**
     * Uses the same command type as registerEmailLater but a different command id, 2152 instead of
     * 779.
     */
    public final void registerEmailReplace(DTRegisterEmailLaterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2152, restCmd);
    }

    public final void registerPhoneNumber(DTRegisterPhoneNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 524, restCmd);
    }

    public final void registerPrimaryPhoneNumberWithFacebookOrDevice(DTRegisterPrimaryPhoneNumberWithFacebookOrDevice restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1025, restCmd);
    }

    public final void registerPushToken(DTRegisterPushToken restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 770, restCmd);
    }

    public final void remindConferenceCallUsers(DTConferenceCallRemindCmd restCmd) {
        // The analytics event is sent before the remind request on every call.
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_remind_user", null, 0L);
        RestCallSender.send(606, restCmd);
    }

}
