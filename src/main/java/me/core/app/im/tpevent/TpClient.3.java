package me.core.app.im.tpevent;

import android.os.Build;
import java.util.ArrayList;
import app.billing.BillingMgr;
import appconfig.UrlConstants;
import me.core.app.im.datatype.DTCouponCmd;
import me.core.app.im.datatype.DTFreeChanceCmd;
import me.core.app.im.datatype.DTGPSubsStatusCmd;
import me.core.app.im.datatype.DTGetConfigPropertyListCmd;
import me.core.app.im.datatype.DTGetCouponListCmd;
import me.core.app.im.datatype.DTGetCreditForWakeUpCmd;
import me.core.app.im.datatype.DTGetDeviceAppVersionOfUsersCmd;
import me.core.app.im.datatype.DTGetDeviceConfigCmd;
import me.core.app.im.datatype.DTGetElraniaProductListCmd;
import me.core.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.core.app.im.datatype.DTGetFollowListInfoCmd;
import me.core.app.im.datatype.DTGetGroupHdImageCmd;
import me.core.app.im.datatype.DTGetGroupOwnerCmd;
import me.core.app.im.datatype.DTGetGroupServiceCmd;
import me.core.app.im.datatype.DTGetGwebInfoBusCmd;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.datatype.DTGetNameListForCheckCompletedOfferCmd;
import me.core.app.im.datatype.DTGetNetworkStats;
import me.core.app.im.datatype.DTGetNewOfferDetailInfoCmd;
import me.core.app.im.datatype.DTGetNewProductOrderCmd;
import me.core.app.im.datatype.DTGetNumberPrice;
import me.core.app.im.datatype.DTGetOWTipConfigCmd;
import me.core.app.im.datatype.DTGetOfferNamelistCmd;
import me.core.app.im.datatype.DTGetPhoneNumberPriceListCmd;
import me.core.app.im.datatype.DTGetPstnInfoBusCmd;
import me.core.app.im.datatype.DTGetRewardInvitationCodeCmd;
import me.core.app.im.datatype.DTGetSMSGatewayCmd;
import me.core.app.im.datatype.DTGetSMSGatewayExCmd;
import me.core.app.im.datatype.DTGetSpaceUrlCmd;
import me.core.app.im.datatype.DTGetSuperOfferwallAppIDConfigListCmd;
import me.core.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.core.app.im.datatype.DTGetUserHdImageCmd;
import me.core.app.im.datatype.DTGetVirtualProductListCmd;
import me.core.app.im.datatype.DTGiftSendCmd;
import me.core.app.im.datatype.DTGroupInviteCmd;
import me.core.app.im.datatype.DTLotteryGetLotteryListCmd;
import me.core.app.im.datatype.DTQueryAreaCodeByIpCmd;
import me.core.app.im.datatype.DTRequestFriendListCmd;
import me.core.app.im.datatype.GetInfoBeforeLoginCmd;
import me.core.app.im.datatype.GetUserSettingCmd;
import me.core.app.im.datatype.GetWeChatAccessTokenCmd;
import me.core.app.im.datatype.enum_elrania_product_type;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateCmd;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import sysinfo.MemoryInfoUtil;

/**
 * use to send message and receive message
 */

public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback  {
    private static String tag = "TpClient";
    private DeliverFailedMessageCache mMessageDeliverMgr;
    private TpEventHandler mTpEventHandler;
    private String mDeviceId;
    private String mNetworkId;
    /**
     * Every native call passes this singleton's pointer as its first argument. All instances of
     * this class therefore drive the same native client.
     */
    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

    public final void getConfigPropertyList(String key, int groupType, int needSort) {
        DTGetConfigPropertyListCmd cmd = new DTGetConfigPropertyListCmd(key, groupType, needSort);
        cmd.setClientVersion(DtUtil.getAppVersionName());
        cmd.setCountryCode(String.valueOf(DtAppInfo.getInstance().getFlagCount()));
        // The country code goes out as the decimal string of getFlagCount, and the client version
        // is the app version name.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 789, cmd);
    }

    public final void getConfigVersionCodeList() {
        // This request carries no parameters beyond the base command. The operation is chosen only
        // by the code 2084.
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2084, cmd);
    }

    public int getConnectedEdgeZoneID() {
        return tpClientJNI.nativeGetConnectedEdgeZoneID(tpClientJNI.getmPtr());
    }

    /**
     * Calls in this class take one of two paths: RestCallSender.send with a code, or
     * nativeRestCall with the native pointer and a code. Moving a call to the other path keeps the
     * code but changes the sender.
     */
    public void getCouponInfo(DTCouponCmd dtCouponCmd) {
        RestCallSender.send(2200, dtCouponCmd);
    }

    public final void getCouponList(DTGetCouponListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1285, cmd);
    }

    public final void getCreditForWakeUp(DTGetCreditForWakeUpCmd cmd) {
        RestCallSender.send(708, cmd);
    }

    public final void getDailyCheckinUserInfo() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2128, cmd);
    }

    public final void getDeviceAppVersionOfUsers(ArrayList<Long> userIds, int cookie, int tag) {
        // The parameter named tag shadows the static log tag, so the log tag must be qualified
        // with the class name here. Calling size() also means userIds must not be null.
        TZLog.d(TpClient.tag, "getDeviceAppVersionOfUsers size=" + userIds.size());
        DTGetDeviceAppVersionOfUsersCmd cmd = new DTGetDeviceAppVersionOfUsersCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        // The caller's list is assigned directly, not copied. Any change the caller makes to it
        // before the call is serialized goes into the request.
        cmd.userIds = userIds;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 791, cmd);
    }

    public final void getDeviceConfig(DTGetDeviceConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 556, cmd);
    }

    public final String getDeviceId() {
        // Both null and empty count as not cached. An empty native result is fetched again on
        // every call instead of being kept.
        if (mDeviceId != null && !"".equals(mDeviceId)) {
            return mDeviceId;
        }
        mDeviceId = tpClientJNI.nativeGetDeviceId(tpClientJNI.getmPtr());
        return mDeviceId;
    }

    public final void getDeviceList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1027, cmd);
    }

    public final void getElraniaProductList(int type) {
        DTGetElraniaProductListCmd cmd = new DTGetElraniaProductListCmd();
        cmd.appId = "me.elrania.im";
        cmd.bid = UrlConstants.bid;
        cmd.appVersion = DtUtil.getAppVersionName();
        cmd.productType = type;
        cmd.storeType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        // Only country code 86 maps to "CN". Every other code, including unknown ones, is sent as
        // "US".
        cmd.isoCountryCode = (DTSystemContext.getCountryCode() == 86) ? "CN" : "US";
        // The client info is logged in full alongside the command.
        cmd.clientInfo = BillingMgr.buildEncodedClientInfo();
        TZLog.d(tag, "getElraniaProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        RestCallSender.send(102, cmd);
    }

    public final void getDoDailyCheckin(DTGetDoDailyCheckinCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2129, cmd);
    }

    public final void getFollowListInfo(DTGetFollowListInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1030, cmd);
    }

    public void getFreeChance(DTFreeChanceCmd cmd) {
        RestCallSender.send(801, cmd);
    }

    public final void getFriendList(DTRequestFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 259, cmd);
    }

    public final void getGPPurchaseQuota() {
        TZLog.i(tag, "getGPPurchaseQuota");
        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        // The tag and the single quota type are both 2. The requested type list has exactly one
        // entry.
        cmd.setCommandTag(2);
        cmd.types.add(2);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
    }

    public void getGPSubsStatus(DTGPSubsStatusCmd cmd) {
        RestCallSender.send(2104, cmd);
    }

    public final void getGroupHdImage(DTGetGroupHdImageCmd cmd) {
        RestCallSender.send(303, cmd);
    }

    public final void getGroupOwner(DTGetGroupOwnerCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 280, cmd);
    }

    public void getGroupService(int cookie, int tag, int groupType) {
        // As in getDeviceAppVersionOfUsers, the parameter tag hides the static field, so logging
        // uses TpClient.tag.
        TZLog.i(TpClient.tag, "getGroupService groupType is " + groupType);
        DTGetGroupServiceCmd cmd = new DTGetGroupServiceCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupServiceType = groupType;
        // This overload only builds the command. The cookie, tag and group type are carried by the
        // command object passed to the other overload.
        getGroupService(cmd);
    }

    public final void getGwebInfoBus() {
        DTGetGwebInfoBusCmd cmd = new DTGetGwebInfoBusCmd();
        cmd.appId = UrlConstants.gwebAppId;
        cmd.storeId = 2;
        // This sends the numeric country code, while isoCC carries the ISO code from DtUtil. Both
        // are sent.
        cmd.countryCode = DTSystemContext.getCountryCode();
        cmd.clientVersion = DtUtil.getAppVersionName();
        cmd.isoCC = DtUtil.getRealCountryIso();
        cmd.adpostion = 2;
        RestCallSender.send(105, cmd);
    }

    @Deprecated
    public void getInfoBeforeLogin() {
        // This builds an empty command. The method is kept only for callers that still use it.
        RestCallSender.send(3020, new GetInfoBeforeLoginCmd());
    }

    public final void getInviteLink(DTGetInviteLinkCmd cmd) {
        TZLog.i(tag, "getInviteLink ");
        RestCallSender.send(2, cmd);
    }

    public final String getLoginToken() {
        // This is not cached. Each call reads the current token from the native client.
        return tpClientJNI.nativeGetLoginToken(tpClientJNI.getmPtr());
    }

    public final void getLotteryList(DTLotteryGetLotteryListCmd cmd) {
        RestCallSender.send(851, cmd);
    }

    // Devices with less memory wait longer before patching messages
    public long getMessagePatchDelayTime() {

        long delayTime = 0;
        // The divisor is 2014, then 1024, using integer division: a reported size of 4,000,000,000
        // gives 4,000,000,000 / 2014 = 1,986,097, then / 1024 = 1,939, so the delay is 100.
        long totalMemSize = MemoryInfoUtil.getMemorySize(DTApplication.getInstance().getApplicationContext()) / 2014 / 1024;
        // Each bound is inclusive, so exactly 500 still gets 800. Anything above 3000 gets no
        // delay.
        if (totalMemSize <= 500) {
            delayTime = 800;
        } else if (totalMemSize <= 1000) {
            delayTime = 600;
        } else if (totalMemSize <= 1500) {
            delayTime = 400;
        } else if (totalMemSize <= 2000) {
            delayTime = 100;
        } else if (totalMemSize <= 2500) {
            delayTime = 50;
        } else if (totalMemSize <= 3000) {
            delayTime = 20;
        } else {
            delayTime = 0;
        }

        TZLog.d(tag, " delayTime=" + delayTime);
        return delayTime;
    }

    public final void getMyBalance() {
        DTGetMyBalanceCmd cmd = new DTGetMyBalanceCmd();
        // This sends a default command with no fields set, through the overload that takes a
        // command.
        getMyBalance(cmd);
    }

    public final void getNameListForCheckCompletedOffer(DTGetNameListForCheckCompletedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2085, cmd);
    }

    public final long getNativeClientPtr() {
        return tpClientJNI.getmPtr();
    }

    public String getNetworkID() {
        // Only null triggers a native fetch. Any non-null result, including an empty string, is
        // kept for the life of this object.
        if (mNetworkId != null) {
            return mNetworkId;
        }
        mNetworkId = tpClientJNI.nativeGetNetworkID(tpClientJNI.getmPtr());
        return mNetworkId;
    }

    public final void getNetworkUsage(DTGetNetworkStats cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 771, cmd);
    }

    public void getNewOfferConversationRate(DTGetNewOfferConversationRateCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2101, cmd);
    }

    public void getNewOfferDetailInfo(DTGetNewOfferDetailInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2099, cmd);
    }

    public final void getNewProductOrder(DTGetNewProductOrderCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1281, cmd);
    }

    public final void getNumberPrice(DTGetNumberPrice cmd) {
        RestCallSender.send(706, cmd);
    }

    public final void getOfferNamelist(DTGetOfferNamelistCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2080, cmd);
    }

    public void getOfferPackageName(DTGetOfferPackageNameCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2137, cmd);
    }

    public final void getOfferWallTipConfig() {
        DTGetOWTipConfigCmd cmd = new DTGetOWTipConfigCmd();
        cmd.appVersion = DtUtil.getAppVersionName();

        cmd.registerCountryCode = DtAppInfo.getInstance().getRingState();
        cmd.locateCountryCode = DtUtil.getADCountryCode();
        cmd.osVersion = Build.VERSION.RELEASE;
        cmd.timeZone = ToolsForTime.getZoneOffSet();
        cmd.lang = DtUtil.getLocaleInfo();
        cmd.md5Key = DtAppInfo.getInstance().getInviteSource();
        TZLog.d(TpClient.tag, "getOfferWallTipConfig, cmd info:" + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }

    public void getPhoneNumberPriceList() {
        DTGetPhoneNumberPriceListCmd cmd = new DTGetPhoneNumberPriceListCmd();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 563, cmd);
    }

    public final void getPstnInfoBus() {
        DTGetPstnInfoBusCmd cmd = new DTGetPstnInfoBusCmd();
        // A build type of 1 selects network "DN1". Every other value falls through to "PN1".
        if (getBuildType() == 1) {
            cmd.networkId = "DN1";
        } else {
            cmd.networkId = "PN1";
        }
        cmd.clientVersion = DtUtil.getAppVersionName();
        RestCallSender.send(107, cmd);
    }

    public final void getQueryAreaCodeByIp(DTQueryAreaCodeByIpCmd cmd) {
        RestCallSender.send(707, cmd);
    }

    public final void getRewardInvitationCode() {
        TZLog.i(tag, "getRewardInvitationCode ");
        DTGetRewardInvitationCodeCmd cmd = new DTGetRewardInvitationCodeCmd();
        RestCallSender.send(951, cmd);
    }

    public final void getSMSGateway(ArrayList<String> phoneNumbers, int cookie, int tag) {
        DTGetSMSGatewayCmd cmd = new DTGetSMSGatewayCmd();
        cmd.phoneNumberList = phoneNumbers;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 796, cmd);
    }

    public final void getSMSGatewayEx(DTGetSMSGatewayExCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 560, cmd);
    }

    public final String getSignedUrl(String url) {
        // expiry time in seconds
        long expire = System.currentTimeMillis() / 1000 + 38000;
        // The expiry is an absolute Unix time in seconds, sent as a decimal string. 38000 s puts
        // it about 10 h 33 min after the current clock.
        String signedUrl = tpClientJNI.nativeGetSignedUrl(tpClientJNI.getmPtr(), "GET", url, String.valueOf(expire));
        return signedUrl;
    }

    public void getSpaceUrl(DTGetSpaceUrlCmd cmd) {
        RestCallSender.send(702, cmd);
    }

    public final void getSuperOfferwallAppIDConfigList(DTGetSuperOfferwallAppIDConfigListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2087, cmd);
    }

    public final void getUserCallRecordings() {
        DTGetUserCallRecordingsCmd cmd = new DTGetUserCallRecordingsCmd();
        cmd.type = DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING;
        // The command tag is set to the recording type, so the response carries which kind of
        // recording was requested.
        cmd.setCommandTag(cmd.type);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1536, cmd);
    }

    public final void getUserHdImage(DTGetUserHdImageCmd cmd) {
        RestCallSender.send(304, cmd);
    }

    public void getUserSetting(GetUserSettingCmd cmd) {
        RestCallSender.send(654, cmd);
    }

    public final void getVirtualProductList(int productType) {
        DTGetVirtualProductListCmd cmd = new DTGetVirtualProductListCmd();
        cmd.virtualProductType = productType;
        cmd.productType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        cmd.isoCountryCode = DTSystemContext.getISOCode();
        cmd.clientInfo = BillingMgr.buildEncodedClientInfo();
        // This request always asks for the Google Play store type and sets requireGP to true,
        // whatever productType is passed in.
        cmd.requireGP = true;
        TZLog.d(tag, "getVirtualProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1296, cmd);
    }

    public void getWeChatAccessToken(String wechatcode) {
        GetWeChatAccessTokenCmd cmd = new GetWeChatAccessTokenCmd();
        cmd.code = wechatcode;
        RestCallSender.send(1005, cmd);
    }

    public final void getWebOfflineMessage(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1792, cmd);
    }

    public final String getXipAddress() {
        // This is not cached. Every call goes to the native client, and each result is logged.
        String xip = tpClientJNI.nativeGetXipAddress(tpClientJNI.getmPtr());
        TZLog.d(TpClient.tag, " getXipAddress xip = " + xip);
        return xip;
    }

    public DeliverFailedMessageCache getmMessageDeliverMgr() {
        return mMessageDeliverMgr;
    }

    public final void giftSend(DTGiftSendCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1287, cmd);
    }

    public final void groupInvite(DTGroupInviteCmd cmd) {
        TZLog.d(TpClient.tag, "LotteryOpt, groupInvite");
        RestCallSender.send(3203, cmd);
    }

    public final void handleAppEnterBackground() {
        tpClientJNI.nativeHandleAppEnterBackground(tpClientJNI.getmPtr());
    }

    public final void handleAppEnterForeground() {
        tpClientJNI.nativeHandleAppEnterForeground(tpClientJNI.getmPtr());
    }

    public final void handleOfflineMessage(DTMessage msg) {
        // This requires mTpEventHandler to be non-null. The message is passed on directly, with no
        // filtering.
        mTpEventHandler.onMessageIn(msg);
    }

    public void informMySpecificDeviceDeactivation(String deviceId) {
        TZLog.i(tag, "informMySpecificDeviceDeactivation deviceId = " + deviceId);
        // Here the device id string itself is passed as the request body, instead of a command
        // object.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2151, deviceId);
    }

}
