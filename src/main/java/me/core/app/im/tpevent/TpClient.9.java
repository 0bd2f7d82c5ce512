package me.core.app.im.tpevent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import app.stats.GaTracker;
import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTAntiClientInfoCmd;
import me.core.app.im.datatype.DTAntiFraudDataCmd;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.datatype.DTChangeCallModeCmd;
import me.core.app.im.datatype.DTCheckGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTFreeChanceCmd;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.core.app.im.datatype.DTGPVerifySubsCmd;
import me.core.app.im.datatype.DTGetAdListCmd;
import me.core.app.im.datatype.DTGetCallModeCmd;
import me.core.app.im.datatype.DTGetGroupServiceCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.datatype.DTGetOWTipConfigCmd;
import me.core.app.im.datatype.DTGetRewardInvitationCodeCmd;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.datatype.DTSetPresenceCmd;
import me.core.app.im.datatype.DTSetPushNotificationSettingCmd;
import me.core.app.im.datatype.DTSetSpaceUrlCmd;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.core.app.im.datatype.DTSetupPasswordCmd;
import me.core.app.im.datatype.DTShareElraniaToSocialCmd;
import me.core.app.im.datatype.DTSuperNativeOfferReportCmd;
import me.core.app.im.datatype.DTSupportInviteCmd;
import me.core.app.im.datatype.DTUnbindFacebookAccountCmd;
import me.core.app.im.datatype.DTUnregisterEmailCmd;
import me.core.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.core.app.im.datatype.DTUpdateClientLinkCmd;
import me.core.app.im.datatype.DTUpdateContactName;
import me.core.app.im.datatype.DTUpdateFriendName;
import me.core.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.core.app.im.datatype.DTUpdateGroupNameCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.datatype.DTUpdateMemberAddUserSettingCmd;
import me.core.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.core.app.im.datatype.DTUpdateMyNotificationSettingCmd;
import me.core.app.im.datatype.DTUpdateSocialContactsCmd;
import me.core.app.im.datatype.DTUpdateSystemContactsCmd;
import me.core.app.im.datatype.DTUpdateUserHdImageCmd;
import me.core.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.core.app.im.datatype.DTUploadClickedOfferCmd;
import me.core.app.im.datatype.DTUploadCompletedOffersCmd;
import me.core.app.im.datatype.DTUploadContactDataCmd;
import me.core.app.im.datatype.DTUploadInstallAppsInfoCmd;
import me.core.app.im.datatype.DTUploadLocalSuperOfferwallListCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.datatype.DTUserPropertitesCmd;
import me.core.app.im.datatype.DTValidateRewardInviteCodeCmd;
import me.core.app.im.datatype.DTVerifyAccessCodeCmd;
import me.core.app.im.datatype.DTWalletCommonCmd;
import me.core.app.im.datatype.LocationRewardCmd;
import me.core.app.im.datatype.OfferAdvanceCmd;
import me.core.app.im.datatype.SetUserSettingCmd;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;

/**
 * Each request method fills a command and sends it under a fixed numeric request type, either
 * through the native client (nativeRestCall with the pointer from getmPtr) or through
 * RestCallSender. The number selects the server request, so changing one or moving a call to the
 * other path changes what is sent.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {

    private static String tag = "TpClient";
    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

    public void setPresence(int presenceStatus, String presenceMessage) {
        DTSetPresenceCmd cmd = new DTSetPresenceCmd();
        cmd.presenceStatus = presenceStatus;
        cmd.presenceMessage = presenceMessage;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 562, cmd);
    }

    public final void setPushNotificationSetting(DTSetPushNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1028,
                cmd);
    }

    public final void setRootDir(String dir) {
        tpClientJNI.nativeSetRootDocumentDir(dir);
    }

    public void setSocketAntiDPIEnabled(boolean enabled) {
        tpClientJNI.nativeSetSocketAntiDPIEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setSpaceUrl(DTSetSpaceUrlCmd cmd) {
        RestCallSender.send(701, cmd);
    }

    public void setUserSetting(SetUserSettingCmd cmd) {
        // Build type 1 sends network id "DN1". Every other build type sends "PN1", and any value
        // the caller set is overwritten.
        if (TpClient.getBuildType() == 1) {
            cmd.networkId = "DN1";
        } else {
            cmd.networkId = "PN1";
        }
        RestCallSender.send(653, cmd);
    }
    
    public final void setupBuddyPair(DTSetupBuddyPairCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 529, cmd);
    }

    public final void setupPassword(DTSetupPasswordCmd cmd) {
        RestCallSender.send(200, cmd);
    }

    public final void shareElraniaToSocial(DTShareElraniaToSocialCmd cmd) {
        TZLog.i(tag, "shareElraniaToSocial type " + cmd.shareType);

        // The analytics label is the social type name, then "_", then "share_to_social". The event
        // is recorded before the request goes out, so it is counted even if the request fails.
        String socialNameCaps = InviteUtil.getSocialTypeName(cmd.shareType) + "_";
        GaTracker.getInstance().sendRoutedEvent("invite_friends",
                socialNameCaps + "share_to_social", null, 0L);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1288, cmd);
    }

    public void shareFacebookLike() {
        DTRestCallBase cmd = new DTRestCallBase();
        RestCallSender.send(3301, cmd);
    }

    /**
     * The request type comes from the caller, not from this class.
     */
    public void superNativeOfferReport(DTSuperNativeOfferReportCmd cmd, int commandTag) {
        RestCallSender.send(commandTag, cmd);
    }

    public void supportInvite(DTSupportInviteCmd cmd) {
        RestCallSender.send(2510, cmd);
    }

    public final void unBlockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // Any newVersionFlg the caller set is overwritten with 2 before sending.
        cmd.newVersionFlg = 2;
        RestCallSender.send(305, cmd);
    }

    public final void unbindFacebookAccount(DTUnbindFacebookAccountCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 554, cmd);
    }

    public final void unregisterEmail(DTUnregisterEmailCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 782, cmd);
    }

    public final void unregisterSecondPhoneNumber(DTUnregisterSecondPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 526,
                cmd);
    }

    public final void updateClientLink(DTUpdateClientLinkCmd cmd) {
        RestCallSender.send(401, cmd);
    }

    public final void updateContactName(DTUpdateContactName cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 520, cmd);
    }

    public final void updateDeviceAppVersion(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                783, cmd);
    }

    public final void updateFriendName(DTUpdateFriendName cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 522, cmd);
    }

    public final void updateGroupHdImage(DTUpdateGroupHdImageCmd cmd) {
        RestCallSender.send(301, cmd);
    }

    public void updateGroupMemberAddUserSetting(long groupId, boolean disabled) {
        // Cookie and command tag are both 0 for this form of the call.
        updateGroupMemberAddUserSetting(0, 0, groupId, disabled);
    }

    public final void updateGroupName(DTUpdateGroupNameCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 268, cmd);
    }

    public final void updateGroupUsers(DTUpdateGroupUsersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 269, cmd);
    }

    public final void updateMyHeadImg(DTUpdateMyHeadImgCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 514, cmd);
    }

    public final void updateMyNotificationSetting(DTUpdateMyNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                523, cmd);
    }

    public final void updateSocialContacts(DTUpdateSocialContactsCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 272, cmd);
    }

    public final void updateSystemContacts(DTUpdateSystemContactsCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 273, cmd);
    }

    public final void updateUserHdImage(DTUpdateUserHdImageCmd cmd) {
        RestCallSender.send(302, cmd);
    }

    public final void uploadAntiFraudData(DTAntiFraudDataCmd cmd) {
        RestCallSender.send(8, cmd);
    }

    public final void uploadCallAndSmsRecords(DTUploadCallAndSmsRecordsCmd cmd) {
        RestCallSender.send(400, cmd);
    }

    public final void uploadClickedOffer(DTUploadClickedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2082, cmd);
    }

    public void uploadClientInfo(DTAntiClientInfoCmd cmd) {
        TZLog.i("AntiClientInfoDecoder", "AntiClientInfoDecoder uploadClientInfo ");
        RestCallSender.send(9, cmd);
    }

    public final void uploadCompletedOffers(DTUploadCompletedOffersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2083, cmd);
    }

    public final void uploadCompletedOffersByHttp(DTUploadCompletedOffersCmd cmd) {
    }

    public final void uploadContactData(int commandTag, int cookie, String data) {
        DTUploadContactDataCmd cmd = new DTUploadContactDataCmd();
        // The caller's tag and cookie are set on the command, while the native request type stays
        // fixed at 536.
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.contactData = data;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 536, cmd);
    }

    public void uploadDevicesInstallOneApp(String appJson) {

    }
    public void uploadDevicesInstalledApps(String appJson) {
        // A null or empty JSON string sends nothing. Device and user ids are read when the call is
        // made.
        if (!TextUtils.isEmpty(appJson)) {
            DTUploadInstallAppsInfoCmd cmd = new DTUploadInstallAppsInfoCmd();
            cmd.json = appJson;
            cmd.deviceId = getDeviceId();
            cmd.userId = AccountManager2.getInstance().getUserIdValue();
            RestCallSender.send(901, cmd);

        }
    }

    public final void uploadLocalSuperOfferwallList(DTUploadLocalSuperOfferwallListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2081, cmd);
    }

    public void uploadLocationReward() {
        LocationRewardCmd cmd = new LocationRewardCmd();
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = getDeviceId();
        // ordered and adflag are always sent as empty strings.
        cmd.ordered = "";
        cmd.countryCode = AccountManager2.getInstance().getFlagCount();
        cmd.tz = DTSystemContext.getTimeZone();
        cmd.adflag = "";
        RestCallSender.send(1701, cmd);
    }

    public final void uploadMyProfile(DTUploadMyProfileCmd cmd) {
        // Both log lines below include the full profile text, and they are written even when the
        // name check then blocks the send.
        String fullname = cmd.myProfile.getFullName();
        TZLog.i(tag, "User Profile, TpClient uploadMyprofile fullname is " + fullname);
        TZLog.i(tag, "User Profile, TpClient uploadMyprofile facebook is " + cmd.myProfile.toString());

        // "".endsWith(fullname) is true only for an empty fullname. The profile is therefore sent
        // only when the name is non-null and non-empty; otherwise the call does nothing.
        if (fullname != null && !"".endsWith(fullname)) {
            tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
        }
    }

    public final void uploadMyProfileCover(DTUploadMyProfileCmd cmd) {
        // This uses the same request type as uploadMyProfile but has no name check, so a profile
        // with an empty name is still sent.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
    }

    public final void uploadMyProfileNew(DTUploadMyProfileCmd cmd) {
        // The caller's background photo list is replaced with the one from the current stored
        // profile before sending.
        cmd.myProfile.bgPhotoList = MyProfileManager.getProfile().bgPhotoList;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
    }

    public void userPropertites(String properties) {
        DTUserPropertitesCmd userPropertitesCmd = new DTUserPropertitesCmd();
        userPropertitesCmd.property = properties;
        userPropertitesCmd.userId = AccountManager2.getInstance().getUserIdValue();
        RestCallSender.send(3204, userPropertitesCmd);
    }

    public final void validateRewardCode(String serverInviteCode) {
        TZLog.i(tag, "validateRewardCode invitecode=" + serverInviteCode);

        DTValidateRewardInviteCodeCmd cmd = new DTValidateRewardInviteCodeCmd();
        cmd.code = serverInviteCode;
        // The locale code is sent together with the invite code.
        cmd.lang = InviteUtil.getLocaleCode();

        RestCallSender.send(952, cmd);
    }

    public final void verifyAccessCode(DTVerifyAccessCodeCmd cmd) {
        RestCallSender.send(203, cmd);
    }

    public void verifyGPPurchaseData(DTGPVerifyPurchaseDataCmd cmd) {
        RestCallSender.send(4, cmd);
    }

    public void verifyGPSubs(DTGPVerifySubsCmd cmd, boolean isFinal) {
        // isFinal selects request type 2105; otherwise 2103 is used.
        RestCallSender.send(isFinal ? 2105
                        : 2103, cmd);
    }

    public void walletGetInvitationPointCode() {
        DTGetRewardInvitationCodeCmd getRewardInvitationCodeCmd = new DTGetRewardInvitationCodeCmd();
        RestCallSender.send(3015, getRewardInvitationCodeCmd);
    }

    public void walletGetRateConfig() {
        DTWalletCommonCmd cmd = new DTWalletCommonCmd();
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.version = DtUtil.getAppVersionName();
        cmd.isoCC = AccountManager2.getInstance().getIsoCountryCode();

        // ipCC is filled from getInviteCache as it stands.
        cmd.ipCC = AccountManager2.getInstance().getInviteCache();

        RestCallSender.send(3014, cmd);
    }

    /**
     * The payload is the same as walletGetRateConfig; only the request type differs (3013 instead
     * of 3014).
     */
    public void walletPointInviteConfig() {
        DTWalletCommonCmd cmd = new DTWalletCommonCmd();
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.version = DtUtil.getAppVersionName();
        cmd.isoCC = AccountManager2.getInstance().getIsoCountryCode();
        cmd.ipCC = AccountManager2.getInstance().getInviteCache();

        RestCallSender.send(3013, cmd);
    }

    /**
     * This uses the same command class as validateRewardCode but a different request type, and no
     * language is set.
     */
    public final void walletValidatePointCode(String code) {
        DTValidateRewardInviteCodeCmd cmd = new DTValidateRewardInviteCodeCmd();
        cmd.code = code;

        RestCallSender.send(3016, cmd);
    }

    @Override
    public void onActivationFacebookResponse(DTActivateFacebookResponse response) {

    }

    @Override
    public void onActivationWeChatResponse(DTActivateWeChatResponse response) {

    }

    @Override
    public void onBindEmailWithFacebookResponse(DTRestCallBase resp) {

    }

    @Override
    public final void onClientConnected(long server_time, int middleware_seq_number, long clientheartbeat_time, int heartbeat_interval, String mid, int network_type) {

    }

    @Override
    public final void onClientDisconnected(int reasonCode) {

    }

    @Override
    public final void onPingRespond(int userId, int cookie, String timeZone, int userStatus, String powerStatus) {

    }

    public void sowOfferAdvance(OfferAdvanceCmd cmd, boolean isShow) {

    }

    public final void changeCallMode(DTChangeCallModeCmd cmd) {
        RestCallSender.send(704, cmd);
    }

    public final void checkGoogleVoiceNumber(int commandTag, int cookie, String number) {
        DTCheckGoogleVoiceNumberCmd cmd = new DTCheckGoogleVoiceNumberCmd();
        // As with contact upload, the tag and cookie come from the caller and the request type is
        // fixed at 548.
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.phoneNumber = number;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                548, cmd);
    }

    public final void getCallMode(DTGetCallModeCmd cmd) {
        RestCallSender.send(703, cmd);
    }

    public void getFreeChance(int countryCode, String isoCountryCode) {
        // A stored time of 0 means no query has been saved yet, so the daily limit does not apply.
        long lastQueryTime = SharedPreferencesUtil.getLastQueryFreeChanceTime();

        // query at most once a day
        if (lastQueryTime != 0
                && System.currentTimeMillis() - lastQueryTime <= 24 * 60 * 60 * 1000L) {
            return;
        }

        DTFreeChanceCmd cmd = new DTFreeChanceCmd();
        PackageManager manager = DTApplication.getInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    DTApplication.getInstance().getPackageName(), 0);
            cmd.clientversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, a fixed version string is sent in place of the
            // installed version name.
            cmd.clientversion = "2.7.0";
        }
        cmd.countryCode = String.valueOf(countryCode);
        cmd.isoCountryCode = isoCountryCode;
        getFreeChance(cmd);

        // The time is saved after the request is handed off, so a request that later fails still
        // uses up the day.
        SharedPreferencesUtil.saveLastQueryFreeChanceTime(System.currentTimeMillis());
    }

    public final void getMyBalance(DTGetMyBalanceCmd cmd) {
        // The analytics event is recorded before the balance request is sent.
        GaTracker.getInstance().sendRoutedEvent("cloud_front",
                "balance_start_request", null, 0L);
        RestCallSender.send(104, cmd);
    }

    public final void updateGroupMemberAddUserSetting(int cookie, int commandTag, long groupId,
                                                       boolean disabled) {
        DTUpdateMemberAddUserSettingCmd cmd = new DTUpdateMemberAddUserSettingCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.groupId = groupId;
        cmd.memberAddUserDisabled = disabled;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                547, cmd);
    }

    public void getGroupService(DTGetGroupServiceCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 558, cmd);
    }

    public final void getOfferWallTipConfig(DTGetOWTipConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }

    public final void getAdList(String countryCode, int adCenterVersion) {

        TZLog.i(tag, "getAdList() ");

        DTGetAdListCmd cmd = new DTGetAdListCmd();
        cmd.countryCode = countryCode;
        cmd.clientVersion = DtUtil.getAppVersionName();

        // vpnConnected is always 0 or 1, based on the VPN check at the time of the call.
        if (DtUtil.checkVPNConnectionByNetworkInterface()) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        // The ad center version travels in the command cookie instead of a field of its own.
        cmd.setCommandCookie(adCenterVersion);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
    }

    public final void activateCommon(DTActivationCmd cmd) {
    }

    public final void changeNetworkType(int networkType, int wifiSignalStrength) {
    }

    public final void completeADHttp(DTLotteryCompleteADCmd cmd) {
    }
}
