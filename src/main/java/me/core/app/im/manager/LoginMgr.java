/*
 * Processes a successful login response and starts the client work that follows it. onLoginSuccess
 * stops reconnecting, runs the version-update check, copies response fields into DtAppInfo and
 * preferences, and fires many server requests. It then calls dispatchInitDelayed, which queues a
 * message on the static LoginHandler. That handler runs handleLoginFeatures, then about
 * delayMillis later runLoginTasks, so the two steps always run in that order on the handler's
 * looper. The static fields loginCount and balanceRequested persist across logins. Bind state,
 * registered phone numbers and update dialogs are handled through DtAppInfo and SPUtilNewUpdate
 * values that these methods read and write in turn.
 */
package me.core.app.im.manager;

import app.group.GroupServiceManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import alarm.schedule.OpenElraniaAlarmManager;
import apptype.UrlConstants;
import billing.TelbeZoManager;
import app.checkin.net.CheckinManager;
import app.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import app.callhistory.db.FavoriteManager;
import app.billing.BillingMgr;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appfeature.AppFeatureManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.config.AppConfigClientHelper;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.datatype.DTQueryBindedEmailCmd;
import me.core.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.core.app.im.datatype.DTUpdateClientLinkCmd;
import me.core.app.im.event.NewVersionEvent;
import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.invite.InviteQueryManager;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.mvp.modules.point.model.AuthGraySwitch;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDbUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSHelper;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsHelper;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallSettings;
import me.core.app.im.tpevent.RtcServerListManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BackupUtil;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAppsInfoCollectionUtil;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SPUtilNewUpdate;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCallFrequency;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.SharedPreferencesUtilXip;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import app.promote.SkyVpnOfferManager;
import push.PushTokenManager;
import stats.AnalyticsTracker;
import app.talk.TalkManager;
import app.wallet.WalletPrefs;

/**
 * 控制首登，连续登录的信息处理分发
 */
public abstract class LoginMgr {
    /**
     * Log tag used by every log call in this class.
     */
    public static String TAG = "LoginMgr";

    /**
     * Counts successful logins that take the normal branch of onLoginSuccess. It is only
     * incremented there, and it is read to skip the offerwall cache reset on the first login.
     */
    public static int loginCount;
    /**
     * Set to true after the first balance request. Nothing in this class sets it back to false, so
     * later logins skip the getMyBalance call.
     */
    public static boolean balanceRequested;

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that initializes this
     * class, so both login steps run on that thread.
     */
    public static LoginHandler handler = new LoginHandler();
    /**
     * Public and non-final, and read through getDelayMillis for both the step-1 and step-2 delays,
     * so changing it shifts both.
     */
    public static int delayMillis = 20;//20毫秒

    public static int getDelayMillis() {
        return delayMillis;
    }

    public static String getTag() {
        return TAG;
    }

    public static int getLoginCount() {
        return loginCount;
    }

    /**
     * Two-step state machine keyed on msg.arg1. Step 1 carries the DTLoginResponse in msg.obj, and
     * step 2 carries nothing.
     */
    public static class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TZLog.i(TAG, "msg.arg1 = " + msg.arg1);
            // arg1 1 dispatches the response and schedules step 2. arg1 2 runs the post-login
            // tasks. Any other value is only logged.
            switch (msg.arg1) {
                case 1:
                    // The cast assumes step-1 messages come from dispatchInitDelayed, which always
                    // puts a DTLoginResponse in obj.
                    DTLoginResponse res = (DTLoginResponse) msg.obj;
                    dispatchLoginResponse(res);
                    // Step 2 is queued only after step 1 has finished, so runLoginTasks starts at
                    // least delayMillis (20 ms by default) after the feature handling.
                    Message nextStepMsg = new Message();
                    nextStepMsg.arg1 = 2;
                    handler.sendMessageDelayed(nextStepMsg, getDelayMillis());
                    break;
                case 2:
                    runPostLoginTasks();
            }
        }

        public LoginHandler() {}
    }

    /**
     * 分发首登，连续登录后所有处理
     *
     * @param res
     */
    public static void dispatchLoginResponse(DTLoginResponse res) {
        // Thin entry point for step 1. The real work is in handleLoginFeatures.
        LoginMgr.handleLoginFeatures(res);
    }

    /**
     * 处理执行首登，连续登录后的各种任务
     */
    public static void runPostLoginTasks() {
        // Thin entry point for step 2. The real work is in runLoginTasks.
        LoginMgr.runLoginTasks();
    }

    /**
     * res must be non-null, because its featureListVersionCode is read first. The three managers
     * are notified in this fixed order.
     */
    public static void handleLoginFeatures(DTLoginResponse res) {
        AppFeatureManager.checkAppFeatureListVersion(res.featureListVersionCode);
        AdManager.getInstance().onLoginSucess();
        PrivatePhoneOrderPriceManager.getInstance().handleLoginOrderPrice(res);
    }

    /**
     * bMoreMsg selects the path. true is treated as a failed login after the time bookkeeping.
     * false runs the full post-login sequence and ends by scheduling the handler steps.
     */
    public static void onLoginSuccess(DTLoginResponse res, boolean bMoreMsg) {
        TZLog.i(TAG, "login success");
        // Reconnection is stopped before the branch, so it is stopped on both paths.
        AppConnectionManager.getInstance().stopReconnecting();

        // Runs before the branch. With bMoreMsg false this is where checkVersionUpdate is called,
        // so update dialogs can appear before the rest of the login work.
        LoginMgr.handleLoginTime(res, bMoreMsg);

        // On this path none of the login bookkeeping below runs, and the connection manager is
        // told the login failed.
        if (bMoreMsg == true) {
            TZLog.i(TAG, "OnLoginSuccess force update ");
            AppConnectionManager.getInstance().onLoginFailed();
        } else {
            loginCount++;
            AppConnectionManager.getInstance().onLoginSuccess();
            OpenElraniaAlarmManager.getInstance().cancelAlarm();
            long nowTime = System.currentTimeMillis();
            // The 30-day check only applies to users with no private numbers and an invite total
            // of zero.
            if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers() && DtAppInfo.getInstance().getInviteTotal() == 0) {
                TZLog.d(TAG, "OnLoginSuccess...caller type = 0");
                long lastSetupPrompt = DtAppInfo.getInstance().getLastSetupPrompt();
                // The 30L makes the product a long: 30*24*3600*1000 = 2,592,000,000 ms, which is
                // larger than Integer.MAX_VALUE (2,147,483,647). The lastSetupPrompt > 0 test
                // skips users with no stored prompt time. For example, a previous stamp 31 days
                // old triggers doCheckin(1).
                if ((nowTime - lastSetupPrompt) >= 30L * 24 * 3600 * 1000 && lastSetupPrompt > 0) {
                    CheckinManager.doCheckin(1);
                }
            }

            // Response fields are written through the DtAppInfo setters as named here. The getters
            // elsewhere read them back under those same names.
            DtAppInfo.getInstance().setBindWaitCount(res.isRiskRegionOfAPR);
            DtAppInfo.getInstance().setPendingAdCount(res.bAP);

            DtAppInfo.getInstance().setAdReportContent(res.clientIp);
            DtAppInfo.getInstance().setAdSource(res.countryIPRegion);

            // Stamped after the 30-day comparison above, so that check always measures against the
            // previous login's time.
            DtAppInfo.getInstance().setLastSetupPrompt(nowTime);
            SharedPreferencesUtil.SaveLoginLastTime(nowTime);

            DtAppInfo.getInstance().setCampaignInfo(res.ipCity);
            DtAppInfo.getInstance().setCampaignUrl(res.ipContinent);

            DtAppInfo.getInstance().setReplacementUrl(res.ipISP);

            TZLog.i(TAG, " ipCity = " + res.ipCity + " ipISP = " + res.ipISP + " ipContinent = " + res.ipContinent);

            NotificationSettings.getInstance().setLastSoundKey(res.password);

            // Persists the settings values written above to local properties.
            SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(DTApplication.getInstance());

            TZLog.d(TAG, "OnLoginSuccess...password = ***");
            // Runs after the DtAppInfo writes above and derives the bind type and stored bound
            // number, email and Facebook values from this response.
            handleBindStatus(res);

            // A zero value means no first-login time has been stored yet. It is written once, and
            // later logins leave it alone.
            if (DtAppInfo.getInstance().getLastAdTime() == 0) {
                DtAppInfo.getInstance().setLastAdTime(nowTime);
                SharedPreferencesUtil.saveFirstLoginTime(nowTime);
            }

            TpClient.getInstance().getFreeChance(res.countryCode, res.isoCountryCode);


            ActivationMessageHandler.checkActivateDeviceState();
            ContactManager.onLoginSuccess(res);

            //When user have empty push token , client need to register new pushtoken
            if (res.pushTokenEmpty == BOOL.TRUE) {
                // This read is for logging only. The condition below queries the manager again.
                boolean b = PushTokenManager.getInstance().isTokenRegistered();
                TZLog.i(TAG, "Push token is empty push token registered = " + b);
                // A forced token update is tried only when a token is already registered.
                // syncPushToken runs afterwards in every case.
                if (PushTokenManager.getInstance().isTokenRegistered()) {
                    PushTokenManager.getInstance().forceUpdateToken();
                }
            }

            PushTokenManager.getInstance().syncPushToken();

            NewDtMessageManager.getInstance().startDownloadPendingMessages();
            TpClient.getInstance().requestAllOfflineMessage();

            // The codec version from the server is stored through setContactTotal.
            int nCodeCardVersion = res.codecVersionCode;
            TZLog.i(TAG, "codec version code: " + nCodeCardVersion);
            DtAppInfo.getInstance().setContactTotal(nCodeCardVersion);

            // The current build's version comes from getInviteUrl and the last stored version from
            // getAppVersion. Any difference counts as an app upgrade or first run.
            String sCurrentVersion = DtAppInfo.getInstance().getInviteUrl();
            String sLastAppVersion = DtAppInfo.getInstance().getAppVersion();

            TZLog.i(TAG, "currentVersion " + sCurrentVersion + " lastAppVersion " + sLastAppVersion);

            if (sCurrentVersion.equals(sLastAppVersion) != true) {
                DtAppInfo.getInstance().setAuthed(true);

                // An empty last version means there was no previous version, so the new-register
                // flag is left as it is for a first install.
                if (!sLastAppVersion.equals("")) {
                    TZLog.i(TAG, "set isNewRegisterUser false");
                    //Not first register user
                    SharedPreferencesUtil.saveIsNewRegisterUser(false);
                }

                TZLog.i(TAG, "updateDeviceAppVersion to verstion: " + sCurrentVersion);
                DTRestCallBase postData = new DTRestCallBase();
                TpClient.getInstance().updateDeviceAppVersion(postData);

                TpClient.getInstance().getAdList();
                if (!sLastAppVersion.isEmpty()) {
                    // Every non-digit becomes a dot before the numeric comparison. For example
                    // "2-2-9" becomes "2.2.9".
                    String clientVersion = sLastAppVersion.replaceAll("[^\\d]", ".");
                    String mutiAppId = UrlConstants.MULTI_APP_ID_MIN_VERSION;
                    // When the previous version is older than MULTI_APP_ID_MIN_VERSION, the app-id
                    // request flag is cleared and saved so the offerwall requests it again.
                    if (DtUtil.compareVersion(clientVersion, mutiAppId) < 0) {
                        TZLog.i(TAG, "appversion < 2.3.0 super offerwall multiple app id should upload no identify" + mutiAppId);
                        SuperOfferwallSettings.getInstance().setEverRequestAppId(false);
                        SuperOfferwallSettings.getInstance().saveToPreferences();
                    }
                }
            }

            DtAppInfo.getInstance().reportAdOnActivate();
            TZLog.i(TAG, "check if need getConfigPropertyList currentVersionCode=" + AppConfig.getInstance().getVerCode() + " ConfigVesionCode in server=" + res.configVersionCode);

            TZLog.i(TAG, "need to getBalance " + balanceRequested);
            // Guarded by balanceRequested, so the balance is fetched on the first qualifying login
            // only.
            if (!balanceRequested) {
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                balanceRequested = true;
            }

            //刷新邀请的数据
            if (SharedPreferencesUtilCallFrequency.isNeedGetInvite()) {
                // Fetches the invite link from the server when the frequency check asks for it.
                // Otherwise the cached invite info is loaded.
                DTGetInviteLinkCmd getInviteLink = new DTGetInviteLinkCmd();
                TpClient.getInstance().getInviteLink(getInviteLink);
            } else {
                SharedPreferencesUtilCallFrequency.setInviteInfoToCache();
            }


            //激励的邀请码
            String rewardInviteCode = SPUtilRewardInvite.readInviteCode();
            // TextUtils.isEmpty covers null and "". The trim test also treats whitespace-only
            // values such as "  " as missing, which triggers a new code request.
            if (!TextUtils.isEmpty(rewardInviteCode) && rewardInviteCode.trim().length() > 0) {
                TZLog.i(TAG, "reward invite code exist=" + rewardInviteCode);
            } else {
                TZLog.i(TAG, "to getRewardInvitationCode");
                TpClient.getInstance().getRewardInvitationCode();
            }

            //Wallet邀请码
            String walletPointInviteCode = SPUtilRewardInvite.readWalletPointInviteCode();
            // Same rule as the reward code: a null, empty or whitespace-only stored value triggers
            // a server request.
            if (!TextUtils.isEmpty(walletPointInviteCode) && walletPointInviteCode.trim().length() > 0) {
                TZLog.i(TAG, "Wallet, reward invite code exist=" + walletPointInviteCode);
            } else {
                TZLog.i(TAG, "Wallet, to walletGetInvitationPointCode");
                TpClient.getInstance().walletGetInvitationPointCode();
            }

            // Asks for the inviteGroup_1 user property until the lottery group is recorded as
            // joined.
            if (!SharedPreferencesUtilForInvite.isLotteryGroupJoined()) {
                TZLog.d(TAG, "LotteryOpt, to get userPropertites");
                TpClient.getInstance().userPropertites("inviteGroup_1");
            }
            // The private number list is re-requested on every normal login.
            PrivatePhoneDbUtil.requestPrivateNumberList();

            // Web offline messages are requested only when the response reports at least one.
            if (res.user_offlineMsgCount > 0) {
                TpClient.getInstance().getWebOfflineMessage(new DTRestCallBase());
            }

            LotteryManager.getInstance().retryPendingCompleteAd();

            TpClient.getInstance().getGwebInfoBus();
            TpClient.getInstance().getPstnInfoBus();

            TZLog.i(TAG, " onLogin resposne countryCode = " + res.countryCode + " isoCountryCode = " + res.isoCountryCode);
            // Compares against the country code stored by the previous login, so it must run
            // before setFlagCount below. loginCount > 1 skips the first login of the process. For
            // example, a stored 1 and a response of 44 on the second login clear both offer
            // caches.
            if (loginCount > 1 && (res.countryCode != DtAppInfo.getInstance().getFlagCount())) {
                SuperOfferwallMgr.getInstance().clearOfferwallListCache();

                AppWall.getInstance().clearOfferListCache();
            }

            DtAppInfo.getInstance().setFlagCount(res.countryCode);

            DtAppInfo.getInstance().setInviteCache(res.isoCountryCode);

            SharedPreferencesUtil.saveCountryCodeFromServer();

            SuperOfferwallMgr.getInstance().onLoginSuccess();

            // Clearing the cached product list makes requestVirtualProducts, run in step 2, see
            // null and refetch if the network check passes.
            BillingMgr.getInstance().setVirtualProductListResponse(null);

            FavoriteManager.getInstance().onLoginResponse(res);

            UnreadManager.getInstance().handleLoginResponse(res);

            InviteQueryManager.getInstance().queryInviteInfo();

            FreeSmsManager.getInstance().onLogin();

            // A positive offset means the server clock is ahead of the device clock.
            long offset = res.currentServerTime - System.currentTimeMillis();
            // To seconds
            int offsetSeconds = (int) (offset / 1000);
            TZLog.i(TAG, " Server to local offset " + offsetSeconds + " seconds");
            DtAppInfo.getInstance().setInviteFlow(offsetSeconds);

            // Stores the raw server time in milliseconds alongside the rounded offset.
            DtAppInfo.getInstance().setLastChangeTimeValue(res.currentServerTime);
            TZLog.i(TAG, " Server time" + res.currentServerTime);

            // The new-user flag is cleared on the first normal login, and its first-login time is
            // recorded at that moment.
            if (SharedPreferencesUtil.getIsNewUser()) {
                SharedPreferencesUtil.saveIsNewUser(false);

                //Save the new user first login time
                SharedPreferencesUtil.SaveNewUserFirstLoginTime(System.currentTimeMillis());
            }

            // Suspension needs both an UNBIND value from getSendCount and a user identity type of
            // 2.
            if (DtAppInfo.getInstance().getSendCount() == BindType.UNBIND
                    && UserIdentityCheckUtils.getUserIdentityType() == 2) {
                //当用户未绑定时
                TZLog.i(TAG, "OnLoginSuccess not bind we trigger suspendPrivateNumberWhenNotBind");
                DtUtil.suspendPrivateNumberWhenNotBind(DTApplication.getInstance().getApplicationContext());
            }

            //Start to request the WI-FI ip set list from server
            RtcServerListManager.getInstance().requestServerListsIfOnline();

            // Retries any profile upload that failed earlier, now that the session is live.
            MyProfileManager.uploadFailedProfileIfNeeded();

            TelbeZoManager.getInstance().checkUserEnable();


            // The backup or restore check runs only while MainElrania is the current activity.
            if (DTApplication.getInstance().getCurrentActivity() instanceof MainElrania) {
                BackupUtil.checkIfNeedToNotifyBackupOrRestore();
            }

            VPNChecker.getInsance().onLogin();

            TalkManager.getInstance().initTalkState();

            SharedPreferencesUtilUserWakeUp.getCreditForWakeUp();

            DTAppsInfoCollectionUtil.scanInstallApps();

            GroupServiceManager.getInstance().onLoginSuccess();

            // Queued near the end, so handleLoginFeatures and runLoginTasks run only after every
            // synchronous step above.
            dispatchInitDelayed(res);

            //If user is AdBuy user, send login successful event
            if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
                // Only users flagged as ad-buy users get this login event.
                AFEventForAdBuy.getInstance().sendLoginSuccessfulEvent();
            }

            // The app config client data is requested last on the normal path.
            AppConfigClientHelper.INSTANCE.getAppConfigClientData();
        }
    }


    /**
     * Derives the local bind state from the login response. onRegistedPhoneNumberResponse writes
     * the first registered number via setPendingAdInfo and the second via setAdwordsCampaign.
     * firstNumber and secondNumber read them back.
     */
    public static void handleBindStatus(DTLoginResponse res) {

        // getCallStatus is read once per flag. The codes 2, 4 and 3 are mapped to the Facebook,
        // device and email flags used in the checks below.
        boolean activateFacebook = (DtAppInfo.getInstance().getCallStatus() == 2);
        boolean activateDevice = (DtAppInfo.getInstance().getCallStatus() == 4);
        boolean activateEmail = (DtAppInfo.getInstance().getCallStatus() == 3);

        // These four response fields are the only inputs to the UNBIND versus BINDED decision.
        int aBindMultipleNumbers = res.aBindMultipleNumbers;
        int bindEmailCount = res.bindedEmailCount;
        long facebookId = res.facebookId;
        String weixinId = res.weixinId;
        // The account is UNBIND only when there are no bound numbers, no bound email, a zero
        // facebookId and the StringUtils.isEmpty test on weixinId holds. Any one of these failing makes it
        // BINDED.
        if (aBindMultipleNumbers == 0 && bindEmailCount == 0 && facebookId == 0 && org.apache.commons.lang.StringUtils.isEmpty(weixinId)) {
            DtAppInfo.getInstance().setBindType(BindType.UNBIND);
        } else {
            //We set binding type when the user have bind a typ of account.
            DtAppInfo.getInstance().setBindType(BindType.BINDED);
        }

        // The device name is compared with the stored second number further down.
        String sMyDeviceName = DtAppInfo.getInstance().getDeviceName();
        String firstNumber = DtAppInfo.getInstance().getPendingAdInfo();
        String secondNumber = DtAppInfo.getInstance().getAdwordsCampaign();

        TZLog.i(TAG, "OnLoginSuccessForBind bind number  " + aBindMultipleNumbers + " activateFacebook " + activateFacebook + " activateDevice " + activateDevice + " activatedEmail " + activateEmail);

        // With two or more bound numbers, a phone query is sent only when the second number is not
        // yet stored locally. onRegistedPhoneNumberResponse then fills it in.
        if (aBindMultipleNumbers > 1) {
            if (secondNumber == null || secondNumber.length() == 0) {
                DTQueryRegistedPhoneNumberCmd cmd = new DTQueryRegistedPhoneNumberCmd();
                TpClient.getInstance().queryRegistedPhoneNumber(cmd);
            }
        } else {
            // With exactly one bound number, the query is sent only when the first number is
            // missing locally.
            if (aBindMultipleNumbers == 1 && (firstNumber == null || firstNumber.length() == 0)) {
                DTQueryRegistedPhoneNumberCmd cmd = new DTQueryRegistedPhoneNumberCmd();
                TpClient.getInstance().queryRegistedPhoneNumber(cmd);
            }

            // This check also runs when the count is 0 or 1. A stored second number equal to this
            // device's name, with no Facebook or email activation, deactivates this device.
            // Otherwise the second number, its country code and its area code are cleared and
            // saved. For example, a count of 1 with an empty second number takes the clearing
            // path.
            if (secondNumber != null && secondNumber.length() > 0 && secondNumber.equals(sMyDeviceName) && !activateFacebook && !activateEmail) {
                DeactivateManager.deactivateMyself();
            } else {
                DtAppInfo.getInstance().setAdwordsCampaign("");
                DtAppInfo.getInstance().setFlagOne((short) 0);
                DtAppInfo.getInstance().setIntervalIndex(0);
                SharedPreferencesUtil.SaveSecondPhoneNum();
            }
        }

        // Query the bound email from server when it is not known locally.
        String unverifiedEmail = DtAppInfo.getInstance().getUnverifiedEmail();
        String userAuthedEmail = DtAppInfo.getInstance().getAdwordsInfo();
        TZLog.i(TAG, "OnLoginSuccessForBind activateEmail " + userAuthedEmail + " bindEmailCount " + res.bindedEmailCount + " unverifiedEmail " + unverifiedEmail);
        // The bound email is fetched only when the server reports exactly one and nothing is
        // stored locally.
        if (res.bindedEmailCount == 1 && (userAuthedEmail == null || "".equals(userAuthedEmail))) {
            TZLog.i(TAG, "queryBinderEmail ");
            DTQueryBindedEmailCmd cmd = new DTQueryBindedEmailCmd();
            TpClient.getInstance().queryBindedEmail(cmd);
        }

        long userFacebookId = res.facebookId;
        String bindFacebookId = DtAppInfo.getInstance().getLastSearchTermValue();
        TZLog.i(TAG, "Facebook onLoginResponse facebook facebook id = " + res.facebookId + " bindfacebookId = " + bindFacebookId);
        // A non-zero Facebook id is copied in only when the stored value is the empty string. A
        // non-empty stored id is kept.
        if ((userFacebookId != 0) && ("".equals(bindFacebookId))) {
            DtAppInfo.getInstance().setLastSearchTerm("" + userFacebookId);
            DtAppInfo.getInstance().setPendingEmail(userFacebookId + "");
            // Flags that the bind display is needed once a Facebook id has been adopted from the
            // server.
            DtAppInfo.getInstance().setBindShowNeeded(true);

            SharedPreferencesUtil.SaveFacebookLogout();
        }

        // The unverified email is checked only when there is no stored email, the server reports
        // none, and an unverified address exists locally.
        if (DtAppInfo.getInstance().getAdwordsInfo().isEmpty() && res.bindedEmailCount == 0) {
            if (!DtAppInfo.getInstance().getUnverifiedEmail().isEmpty()) {
                ActivationManager.getInstance().checkUnverifiedEmailNow();
            }
        }

        // weixinId is copied into both stores only when the stored value passes the StringUtils.isEmpty test. An
        // existing local value is never overwritten here.
        if (!org.apache.commons.lang.StringUtils.isEmpty(weixinId)) {
            if (org.apache.commons.lang.StringUtils.isEmpty(DtAppInfo.getInstance().getLastMessage())) {
                DtAppInfo.getInstance().setLastMessage(weixinId);
                DtAppInfo.getInstance().setShareUrl(weixinId);
            }
        }
    }

    /**
     * 处理刷新时间
     *
     * @param res
     */
    public static void handleLoginTime(DTLoginResponse res, boolean bMoreMsg) {
        // The day-difference result is computed only for the log line below.
        boolean bDate = false;
        long now_time = 0;
        long loginTime = DtAppInfo.getInstance().getLastCallTime();
        now_time = System.currentTimeMillis();
        bDate = ToolsForTime.GetDifferedDayFromDay(loginTime, now_time);
        TZLog.d(TAG, "login time " + loginTime + "now time " + now_time + "bDate " + bDate);

        // The caller type from getCreatedCount decides whether the stored login time is refreshed
        // on the bMoreMsg path.
        int nCallerType = DtAppInfo.getInstance().getCreatedCount();
        // On the bMoreMsg path, types 3 and 2 both refresh the stored time. setFirstCall(true) is
        // set for every type, and showForceUpdateDialog sets it back to false after it shows its
        // dialog.
        if (bMoreMsg == true) {
            if (3 == nCallerType) {
                DtAppInfo.getInstance().setLastCallTime(now_time);
                SharedPreferencesUtil.SaveLoginTime(now_time);
            } else if (2 == nCallerType) {
                DtAppInfo.getInstance().setLastCallTime(now_time);
                SharedPreferencesUtil.SaveLoginTime(now_time);
            }

            DtAppInfo.getInstance().setFirstCall(true);
        } else {
            // The normal path runs the version check, which compares against the stored time that
            // the update dialogs rewrite.
            checkVersionUpdate();
        }
    }

    public static void onRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse resp) {
        // Every exception is caught and logged. Short.valueOf throws NumberFormatException on a
        // non-numeric country code. Any setters that ran before the throw keep their writes, and
        // the saves and broadcasts below are skipped.
        try {
            if (resp.getErrCode() == 0) {
                ArrayList<String> aListRawPhones = null;

                ArrayList<String> resultList = null;

                // Blank entries are dropped. For example, ["12345", " ", "678"] becomes ["12345",
                // "678"]. A null source list leaves resultList null and takes the reset branch
                // further down.
                if (resp.aRawWholePhoneNumbers != null) {
                    resultList = new ArrayList<String>();
                    Iterator<String> lit = resp.aRawWholePhoneNumbers.iterator();
                    while (lit.hasNext()) {
                        String num = lit.next();
                        if (num.trim().isEmpty() != true) {
                            resultList.add(num);
                        }
                    }
                }

                aListRawPhones = resultList;

                if (aListRawPhones != null) {
                    TZLog.i(TAG, "OnQueryRegistedPhoneNumberResponse " + Arrays.toString(aListRawPhones.toArray()));
                    // The first number goes to setPendingAdInfo, setRingState and setPollIndex.
                    // The second goes to setAdwordsCampaign, setFlagOne and setIntervalIndex.
                    // handleBindStatus reads these same slots.
                    if (aListRawPhones.size() == 2) {
                        String firstNumber = aListRawPhones.get(0);
                        String firstCountryCode = DtUtil.getCountryCodeByPhoneNumber(firstNumber);
                        DtAppInfo.getInstance().setPendingAdInfo(firstNumber);
                        DtAppInfo.getInstance().setRingState(Short.valueOf(firstCountryCode));
                        int firstAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(firstNumber);
                        DtAppInfo.getInstance().setPollIndex(firstAreaCode);

                        String secondNumber = aListRawPhones.get(1);
                        if (secondNumber != null && !secondNumber.isEmpty()) {
                            String secondCountryCode = DtUtil.getCountryCodeByPhoneNumber(secondNumber);
                            DtAppInfo.getInstance().setAdwordsCampaign(secondNumber);
                            DtAppInfo.getInstance().setFlagOne(Short.valueOf(secondCountryCode));
                            int secondAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(secondNumber);
                            DtAppInfo.getInstance().setIntervalIndex(secondAreaCode);

                            TZLog.i(TAG, "secondCountryCode = " + secondCountryCode + " secondAreaCode = " + secondAreaCode);
                        }

                        TZLog.i(TAG, "OnQueryRegistedPhoneNumberResponse  mainCountry code = " + firstCountryCode + " areaCode = " + firstAreaCode);
                    } else if (aListRawPhones.size() == 0) {
                        TZLog.i(TAG, "OnQueryRegistedPhoneNumberResponse phone number list size is 0");
                        DtAppInfo.getInstance().setPendingAdInfo("");
                        DtAppInfo.getInstance().setAdwordsCampaign("");
                        DtAppInfo.getInstance().setRingState((short) 0);
                        DtAppInfo.getInstance().setFlagOne((short) 0);
                    } else if (aListRawPhones.size() == 1) {
                        String firstNumber = aListRawPhones.get(0);
                        String firstCountryCode = DtUtil.getCountryCodeByPhoneNumber(firstNumber);
                        DtAppInfo.getInstance().setPendingAdInfo(firstNumber);
                        DtAppInfo.getInstance().setRingState(Short.valueOf(firstCountryCode));
                        int firstAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(firstNumber);
                        DtAppInfo.getInstance().setPollIndex(firstAreaCode);

                        TZLog.i(TAG, "OnQueryRegistedPhoneNumberResponse list size 1 mainCountry code = " + firstCountryCode + " areaCode = " + firstAreaCode);
                        DtAppInfo.getInstance().setAdwordsCampaign("");
                        DtAppInfo.getInstance().setFlagOne((short) 0);
                        DtAppInfo.getInstance().setIntervalIndex(0);
                    }

                    // Sent for any non-null list. A list longer than 2 matches no branch, so it
                    // leaves the stored numbers unchanged but still sends this broadcast.
                    Intent intent = new Intent(BroadcastAction.UNREGISTER_SECOND_PHONENUMBER_SUCCESS_NOTIFICATION);
                    DTApplication.getInstance().sendBroadcast(intent);
                } else {
                    TZLog.i(TAG, "OnQueryRegistedPhoneNumberResponse list is null");
                    DtAppInfo.getInstance().setPendingAdInfo("");
                    DtAppInfo.getInstance().setAdwordsCampaign("");
                    DtAppInfo.getInstance().setRingState((short) 0);
                    DtAppInfo.getInstance().setFlagOne((short) 0);
                    DtAppInfo.getInstance().setPollIndex(0);
                    DtAppInfo.getInstance().setIntervalIndex(0);
                }

                // Both phone slots are saved on every zero-error path, including the null-list
                // reset.
                SharedPreferencesUtil.SaveLocalProptiesForLinkMainPhone();
                SharedPreferencesUtil.SaveLocalProptiesForLinkSecondPhone();

                Intent intent = new Intent(BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION);
                DTApplication.getInstance().sendBroadcast(intent);


            } else {
                // A non-zero error code is only logged, and the stored numbers are left untouched.
                TZLog.e(TAG, String.format("OnQueryRegistedPhoneNumberResponse get error return(%d)", resp.getErrCode()));
            }
        } catch (Exception e) {
            // errors are logged
            TZLog.e(TAG, "OnQueryRegistedPhoneNumberResponse exception " + e);
        }
    }

    /**
     * 检查服务器最新版本并按需提示升级
     */
    public static void checkVersionUpdate() {
        TZLog.d(TAG, "dealPopVersionUpdate ");
        // The server's newest version comes from AppConfig and the installed version from
        // getInviteUrl. Both are expected as dash-separated triples such as "2-7-0".
        String serverLastVersion = AppConfig.getInstance().getNewerVersionCode();
        String currentVersion = DtAppInfo.getInstance().getInviteUrl();
        TZLog.i(TAG, String.format("lastversion = %s, current version = %s, my user Id=%s", serverLastVersion, currentVersion, DtAppInfo.getInstance().getUserIdValue()));
        long loginTime = DtAppInfo.getInstance().getLastCallTime();
        long now_time = System.currentTimeMillis();
        TZLog.d(TAG, "login time " + loginTime + "now time " + now_time);
        // A missing value on either side, or an exact string match, clears both update flags
        // without a dialog.
        if (TextUtils.isEmpty(serverLastVersion) || TextUtils.isEmpty(currentVersion) || serverLastVersion.equals(currentVersion)) {
            SPUtilNewUpdate.saveIsHaveNewVersion(false);
            SPUtilNewUpdate.saveIsShowRedSynble(false);
            TZLog.i(TAG, "serverLastVersion == currentVersion or have  empty data");
        } else {
            try {
                // Both strings must split into exactly three parts on "-". Otherwise nothing is
                // compared, the stored flags stay as they were, and the event below reports the
                // old red-symbol value.
                String[] old = currentVersion.split("-");
                String[] serverLast = serverLastVersion.split("-");
                if (old != null && serverLast != null && old.length == 3 && serverLast.length == 3) {
                    int sMajor, sMiddle, sMinor;
                    int currentMajor, currentMiddle, currentMinor;
                    // The s-prefixed variables hold the local version's parts and the
                    // current-prefixed ones hold the server's. A non-numeric part such as "0beta"
                    // throws, is caught below, and leaves the flags unchanged.
                    sMajor = Integer.parseInt(old[0]);
                    currentMajor = Integer.parseInt(serverLast[0]);
                    TZLog.i(TAG, String.format("localMajor=%s serverMajor=%s", sMajor, currentMajor));
                    // A newer major version on the server, for example local 2-7-0 against server
                    // 3-0-0, always sets the new-version flag. The dialog is skipped only when a
                    // stored time exists and GetDifferedDayFromDay returns true for it and now.
                    if (currentMajor > sMajor) {
                        //Situation: local 2-7-0 server 3-0-0
                        //大版本不同
                        TZLog.i(TAG, "major version different remind per day");
                        DtAppInfo.getInstance().setPremium2(true);
                        SPUtilNewUpdate.saveIsHaveNewVersion(true);
                        boolean isSameDay = ToolsForTime.GetDifferedDayFromDay(loginTime, now_time);
                        if (loginTime != 0 && isSameDay) {
                            TZLog.i(TAG, "major version diff less than one day isSameDay=" + isSameDay);
                        } else {
                            //show major update dialog
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "show_major_update_dialog", "1", 0L);
                            // setPremium2 was set to true above. showMajorUpdateDialog sets it to
                            // false only if it actually shows, and the red symbol is turned on
                            // either way.
                            showMajorUpdateDialog(now_time);
                            //show red symble tip
                            SPUtilNewUpdate.saveIsShowRedSynble(true);
                        }
                    } else if (currentMajor == sMajor) {
                        sMiddle = Integer.parseInt(old[1]);
                        currentMiddle = Integer.parseInt(serverLast[1]);
                        TZLog.i(TAG, String.format("localMiddle=%s serverMiddle=%s", sMiddle, currentMiddle));
                        // A newer middle version with the same major, for example local 2-7-0
                        // against server 2-8-9, is shown again only when no time is stored or
                        // isSevenDayLong returns true.
                        if (currentMiddle > sMiddle) {
                            //Situation: local 2-7-0 server 2-8-9
                            TZLog.i(TAG, "middle version different remind per week");
                            SPUtilNewUpdate.saveIsHaveNewVersion(true);
                            DtAppInfo.getInstance().setPremium2(true);
                            boolean isSevenDay = ToolsForTime.isSevenDayLong(loginTime, now_time);
                            if (loginTime != 0 && !isSevenDay) {
                                TZLog.i(TAG, "middle version diff less than seven days isSevenDayLong=" + isSevenDay);
                            } else {
                                //show middle update dialog
                                showMajorUpdateDialog(now_time);
                                //show red symble tip
                                SPUtilNewUpdate.saveIsShowRedSynble(true);

                                AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "show_major_update_dialog", "2", 0L);
                            }
                        } else if (currentMiddle == sMiddle) {
                            sMinor = Integer.parseInt(old[2]);
                            currentMinor = Integer.parseInt(serverLast[2]);
                            TZLog.i(TAG, String.format("localMinor=%s serverMinor=%s", sMinor, currentMinor));
                            // A newer minor version is shown at most once. showMinorUpdateDialog
                            // records the shown flag only when the dialog appears, so a background
                            // attempt is retried on a later check.
                            if (currentMinor > sMinor) {
                                //Situation: local 2-7-0 server 2-7-9
                                TZLog.i(TAG, "minor version different remind once");
                                SPUtilNewUpdate.saveIsHaveNewVersion(true);
                                boolean isMinorDialogShown = SPUtilNewUpdate.readIsMinorUpdateDialogShown();
                                if (!isMinorDialogShown) {
                                    //show minor update dialog
                                    showMinorUpdateDialog(now_time);
                                    //show red symble tip
                                    SPUtilNewUpdate.saveIsShowRedSynble(true);
                                    AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "show_minor_update_dialog", "1", 0L);
                                } else {
                                    TZLog.i(TAG, "minor update dialog is shown bofore");
                                }

                            } else if (currentMinor == sMinor) {
                                //Situation: local 1-4-11 server 1-4-11
                                //Situation: local 2-7-0 server 2-7-0
                                SPUtilNewUpdate.saveIsHaveNewVersion(false);
                                SPUtilNewUpdate.saveIsShowRedSynble(false);
                                TZLog.i(TAG, "serverLastVersion == currentVersion");
                            } else if (currentMinor < sMinor) {
                                //Situation: local 2-7-2 server 2-7-0
                                SPUtilNewUpdate.saveIsHaveNewVersion(false);
                                SPUtilNewUpdate.saveIsShowRedSynble(false);
                                TZLog.i(TAG, "serverLastVersion < currentVersion");
                            }
                        } else if (currentMiddle < sMiddle) {
                            //Situation: local 2-7-2 server 2-6-0
                            SPUtilNewUpdate.saveIsHaveNewVersion(false);
                            SPUtilNewUpdate.saveIsShowRedSynble(false);
                            TZLog.i(TAG, "serverLastVersion < currentVersion");
                        }
                    } else if (currentMajor < sMajor) {
                        //Situation: local 4-1-1  server 3-1-1
                        SPUtilNewUpdate.saveIsHaveNewVersion(false);
                        SPUtilNewUpdate.saveIsShowRedSynble(false);
                        TZLog.i(TAG, "serverLastVersion < currentVersion");
                    }
                }
            } catch (Exception e) {
                // The stack trace is printed and execution falls through, so the event is still
                // posted.
                e.printStackTrace();
            }
        }

        // Posted on every path, carrying the red-symbol flag as now stored in SPUtilNewUpdate.
        NewVersionEvent newVersionEvent = new NewVersionEvent();
        newVersionEvent.isShowNewVersion = SPUtilNewUpdate.readIsShowRedSynble();
        EventBus.getDefault().post(newVersionEvent);
    }

    /**
     * 显示强制升级的对话框
     */
    public static void showForceUpdateDialog() {
        // The dialog is built on the main activity. The analytics event below is sent even when no
        // dialog can be shown.
        Context context = DTApplication.getInstance().getMainActivity();
        AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "show_force_update_dialog", "1", 0L);
        // The dialog is shown only while the app is in the foreground and a main activity exists.
        if (!DTApplication.getInstance().isAppInBackground() && null != context) {
            CustomDialog.createTwoButtonDialog(context, context.getResources().getString(
                            R.string.update_dialog_title), context.getResources().getString(R.string.update_dialog_text_app),
                    null,
                    context.getResources().getString(R.string.update_dialog_btn_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            DownloadLauncher.openAppDownloadPage();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_force_update_dialog_sure", "1", 0L);
                        }
                    }, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_force_dialog_cancel", "1", 0L);
                        }
                    });
            // Cleared only when the dialog was created, which pairs with the setFirstCall(true) in
            // handleLoginTime.
            DtAppInfo.getInstance().setFirstCall(false);
        }
    }

    /**
     * 显示大版本提升的对话框
     */
    public static void showMajorUpdateDialog(long nowTime) {
        TZLog.d(TAG, "showDialogForMajorUpdate nowTime=" + nowTime);
        Context context = DTApplication.getInstance().getMainActivity();
        // Same foreground and activity guard as the force dialog. Without it nothing below runs,
        // so the stored time is not refreshed.
        if (!DTApplication.getInstance().isAppInBackground() && null != context) {
            CustomDialog.createTwoButtonDialog(context, context.getResources().getString(
                            R.string.update_dialog_title), context.getResources().getString(R.string.update_new_dialog_major_text),
                    null,
                    context.getResources().getString(R.string.update_dialog_btn_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            DownloadLauncher.openAppDownloadPage();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_major_update_dialog_sure", "1", 0L);
                        }
                    }, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_update_dialog_cancel", "1", 0L);
                        }
                    });
            // Resets the flag that checkVersionUpdate set to true. Storing nowTime makes the next
            // day or seven-day throttle in checkVersionUpdate measure from this showing.
            DtAppInfo.getInstance().setPremium2(false);
            DtAppInfo.getInstance().setLastCallTime(nowTime);
            SharedPreferencesUtil.SaveLoginTime(nowTime);
        }
    }

    /**
     * 显示小版本提升的对话框
     */
    public static void showMinorUpdateDialog(long nowTime) {
        TZLog.d(TAG, "showDialogForMinorUpdate");
        Context context = DTApplication.getInstance().getMainActivity();
        // Nothing is recorded when the app is in the background or there is no main activity.
        if (!DTApplication.getInstance().isAppInBackground() && null != context) {
            CustomDialog.createTwoButtonDialog(context, context.getResources().getString(
                            R.string.update_dialog_title), context.getResources().getString(R.string.update_new_dialog_minor_text),
                    null,
                    context.getResources().getString(R.string.update_dialog_btn_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            DownloadLauncher.openAppDownloadPage();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_minor_update_dialog_sure", "1", 0L);
                        }
                    }, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int width) {
                            dialog.dismiss();
                            AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "click_minor_dialog_cancel", "1", 0L);
                        }
                    });
            // Marks the minor dialog as shown, so checkVersionUpdate will not offer it again.
            SPUtilNewUpdate.saveIsMinorUpdateDialogShown(true);
            DtAppInfo.getInstance().setLastCallTime(nowTime);
            SharedPreferencesUtil.SaveLoginTime(nowTime);
        }
    }

    /**
     * 初始化诸多的依赖模块
     *
     * @param res
     */
    public static void dispatchInitDelayed(DTLoginResponse res) {
        TZLog.i(TAG, "stratDispatchInit");
        // Logs the full response through its toString before queuing it.
        TZLog.i(TAG, "stratDispatchInit," + res.toString());
        // Step 1 of LoginHandler. The response travels in obj, and it is handled after
        // getDelayMillis on the handler's looper.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = res;
        handler.sendMessageDelayed(msg, getDelayMillis());
    }


    /**
     * Update xip on the server
     */
    public static void updateClientLink2() {
        // The current xip comes from TpClient and the last saved one from
        // SharedPreferencesUtilXip.
        String xip = TpClient.getInstance().getXipAddress();
        String savedXip = SharedPreferencesUtilXip.getSaveXip();

        //xip与保存到sp中的不一致且不为null或空字串时，才发起服务器请求存储xip
        if (!savedXip.equals(xip) && xip != null && !"".equals(xip)) {
            // The command carries only the new xip. This method sends the request but does not
            // write the saved value itself.
            DTUpdateClientLinkCmd cmd = new DTUpdateClientLinkCmd();
            cmd.xip = xip;
            TZLog.i(TAG, "updateClientLink,xip=" + xip);
            TpClient.getInstance().updateClientLink(cmd);
        }
    }

    /**
     * The product list is refetched only when the network is usable and the cached list is null,
     * has a null selfProductList, or is empty. onLoginSuccess clears the cache, so the first check
     * after a login passes whenever the network does.
     */
    public static void requestVirtualProducts() {
        //刷新虚拟商品列表
        boolean b = ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()
                && (BillingMgr.getInstance().getVirtualProductListResponse() == null
                || BillingMgr.getInstance().getVirtualProductListResponse().selfProductList == null
                || BillingMgr.getInstance().getVirtualProductListResponse().selfProductList.size() == 0);

        if (b) {
            // The listener for event 1296 is registered before the request is sent, so the
            // response is not missed. Each call that passes the check registers a new listener.
            UiEventDispatcher.getInstance().registerListener(1296,
                    new UiEventListener() {
                        @Override
                        public void handleEvent(int eventType, Object data) {
                            if (eventType == 1296) {
                                DTGetVirtualProductListResponse resProduct = (DTGetVirtualProductListResponse) data;
                                TZLog.i(TAG, "resProduct");
                                // Only a non-null response with error code 0 replaces the cached
                                // list. A failed response leaves it null, so the next call fetches
                                // again.
                                if (resProduct != null && resProduct.getErrCode() == 0) {
                                    TZLog.i(TAG, "resProduct=" + resProduct.toString());
                                    //刷新内购商品列表
                                    BillingMgr.getInstance().setVirtualProductListResponse(resProduct);
                                }
                            }
                        }

                        @Override
                        public void handleRefreshUI(int eventType, Object data) {

                        }
                    });

            int platform = 1;
            // Records the ISO code that was current when this product request went out.
            GooglePlayBillingClient.lastRequestISO = DTSystemContext.getISOCode();
            TpClient.getInstance().getVirtualProductList(platform);
        }
    }

    public static void runLoginTasks() {
        // Runs the gray-switch request first. The remaining requests are fired in sequence without
        // waiting for each other.
        requestAuthGraySwitch();

        PackagePurchaseForNotUSHelper.INSTANCE.requestFreeTryFromServer();

        SkyVpnOfferManager.getInstance().syncOfferSteps();

        // Client info is requested while the stored WeChat-login support value is -1.
        if (SharedPreferencesUtil.getSupportWechatLogin() == -1) {
            TpClient.getInstance().clientInfo();
        }

        requestVirtualProducts();

        // Sends the xip to the server only if it differs from the saved one.
        updateClientLink2();

        // The Facebook-like task is requested while its stored state is -1.
        if (SharedPreferencesUtilForInvite.getFacebookLikeTaskState() == -1) {
            TpClient.getInstance().shareFacebookLike();
        }
        SubUpgradeHelper.INSTANCE.getSubListRequest();
        SubUpgradeHelper.INSTANCE.getSubUpgradeListRequest();
        SubsBurnHelper.INSTANCE.getSubsBurnInfo();

        USFreeNumberAndRemoveAdsHelper.INSTANCE.getAdSubDetail(null);
    }

    public static void requestAuthGraySwitch() {
        // The keys parameter lists both switch names, comma-separated. The country is taken from
        // DtAppInfo.getLastEvent.
        DtRequestParams params = new DtRequestParams();
        params.add("keys",
                "newPointSystem,newNumberCreditPay");
        params.add("country", DtAppInfo.getInstance().getLastEvent());

        DtHttpUtil.INSTANCE.edgeRequest("/auth/grayswitch", params, new DtRequestCallBack<DtBaseModel<AuthGraySwitch>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<AuthGraySwitch> response) {
                AuthGraySwitch result = response.getData();
                // A missing payload or a missing key list is logged and returns early, so the
                // stored keys and both feature switches keep their previous values.
                if (result == null || result.getOpenKeys() == null) {
                    TZLog.e(TAG, "requestAuthGraySwitch data empty");
                    return;
                }

                List<String> openKeys = result.getOpenKeys();
                // The full list of open keys is saved before the individual switches are set.
                WalletPrefs.setOpenKeys(openKeys);

                TZLog.i(TAG, "requestAuthGraySwitch openKeys=" + TextUtils.join(", ", openKeys));

                // Each switch is true exactly when its name appears in openKeys. For example,
                // ["newPointSystem"] enables the point system and disables newNumberCreditPay.
                PointManager.getInstance().setNewPointSystemEnabled(openKeys.contains("newPointSystem"));

                PhoneNumberOptimizeConfigHelper.INSTANCE.setNewNumberCreditPay(openKeys.contains("newNumberCreditPay"));
            }

        });
    }
}
