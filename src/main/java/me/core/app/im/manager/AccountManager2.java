/*
 * Keeps account, device, invite and ad-attribution state in one shared object that getInstance
 * returns from the nested holder class. Most members are public fields behind plain accessors.
 * Most save methods set a field and then write it to preferences through SharedPreferencesUtil,
 * and a few getters read preferences directly instead of a field. Invite links go through
 * getInviteLinkByType, which first tries getNewInviteUrl (a channel and locale lookup through
 * getDomainByLanguage and buildInviteDomain) and otherwise rewrites a base link with
 * replaceInviteUrlPath. Campaign and attribution reports fill a SearchAdReportCmd and pass it to
 * TpClient, and campaign data waits in the CampaignTracking preferences file until activation.
 */
package me.core.app.im.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dt.client.android.analytics.DTEventManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.analytics3.AmplitudeTracker;
import constants.AppConstants;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.SearchAdReportCmd;
import me.core.app.im.entity.AppCommonConfig;
import me.core.app.im.entity.AppInviteConfig;
import me.core.app.im.entity.InviteUrlReplaceEntity;
import me.core.app.im.entity.NewInviteUrlConfig;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.plugin.PluginManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * 账户信息管理
 */
public class AccountManager2 extends DtAppInfo {
    public static int adTypeFirst = 1;
    public static int adTypeSecond = 2;
    /**
     * These two non-final statics name the keys that saveCampaignTracking writes and that
     * getCampaignAdType and getCampaignAdContent read in the CampaignTracking preferences file.
     * Reassigning either one at runtime would make values stored under the old key unreachable
     * through these methods.
     */
    public static String adTypeKey = "reportAdType";
    public static String adContentKey = "reportAdContent";
    public int adCount;
    public String dialInUrl;
    public String referrerSource;
    public String inviteMessage;
    public int notifyCount;
    public String email;
    public String referrerContent;
    public boolean promoShown;
    public int callCount;
    public String shareText;
    /**
     * Sent as report content by reportAdwordsCampaignInfoToServerBeforeActivate, which skips the
     * report while this is null or empty. No method in this class assigns it, so it is written
     * directly as a public field.
     */
    public String adwordsCampaignInfo;
    public long sessionStartTime;
    public int missedCount;
    public String phoneTemp;
    public String inviteCode;
    public int retryCount;
    public boolean dataTransferStarted;
    public long lastPollTime;
    public int maxRetry;
    public boolean dataTransferredToOtherApp;
    public String contactNote;
    public int totalCount;
    public boolean pendingRegister;
    public int guideStep;
    public int sentCount;
    public String dataTransferWebUrl;
    public String inviteContent;
    public int mutedCount;
    public boolean allAnonymous;
    /**
     * Raw ArrayList kept by reference. setNumberList stores the caller's list and getNumberList
     * returns that same list, so a change made through either side is seen by both.
     */
    public ArrayList numberList;
    public String searchAdId;
    public int queuedCount;
    public String lastEvent;
    public boolean callbackEnabled;
    public int createdCount;
    public short bluetoothState;
    public boolean adFreeEnabled;
    public long lastCallTime;
    public int appStartCount;
    public boolean callLimited;
    public long lastAdTime;
    public short statusCode;
    public boolean bindingFlag;
    /**
     * Epoch milliseconds of device activation. isRecentlyActivatedWithoutAccount subtracts this
     * from the current time, so leaving it at 0 makes the device look long activated.
     * setActivatedDeviceTime changes only memory, while saveActivatedDeviceTime also persists the
     * value.
     */
    public long activatedDeviceTime;
    public String deviceName;
    public boolean fbPromptShown;
    public long historyFirstShowBindTime;
    public short ringState;
    public long lastBindAttempt;
    public long historySecondShowBindTime;
    public int pollIndex;
    public long lastAdLoadTime;
    public String pushToken;
    public long emailFirstShowBindTime;
    public short adState;
    public long lastSendTime;
    public int sendFailedCount;
    public long emailSecondShowBindTime;
    /**
     * Non-empty content here makes hasPendingAdInfo true and isRecentlyActivatedWithoutAccount
     * false. Both checks treat null and "" the same, as no pending info.
     */
    public String pendingAdInfo;
    /**
     * setCampaignReferrer turns null into "", so this field can be null only until that setter
     * first runs.
     */
    public String campaignReferrer;
    public long lastChangeTime;
    public short callFlag;
    public long messageFirstShowSetupPasswordTime;
    public int adRewardCount;
    public boolean autoLoginEnabled;
    public long messageSecondShowSetupPasswordTime;
    public short networkState;
    public int grayTickCriteria;
    public String lastCallNumber;
    public int notifyTimes;
    /**
     * Cache of the persisted callback caller number. The getter overwrites it from preferences on
     * every call, and saveCallbackCallerWholePhoneNumber writes both places, so a direct write to
     * this field is lost at the next getter call.
     */
    public String callbackCallerWholePhoneNumber;
    public boolean webViewEnabled;
    public String inviteUrl;
    public boolean inCall;
    public long lastCheckTime;
    public long lastSyncTime;
    public int syncCount;
    public String campaignDetail;
    public int emailSendTimes;
    public boolean bindingPending;
    public long lastBindTime;
    public int phoneSendTimes;
    public boolean activated;
    public String lastAppVersion;
    public boolean registeredEnabled;
    public int adPosition;
    public AdvertisingIdClient.Info advertisingIdInfo;
    public boolean backgrounded;
    public boolean dinRecommended;
    public String lastCallerId;
    public long firstLaunchTime;
    public boolean premium;
    public String campaignSource;
    public long lastAppTime;
    public boolean notifyEnabled;
    public String campaignName;
    public boolean login;
    public int adInvokeCount;
    public int loginType;
    public boolean pendingAd;
    public boolean notify;
    public String currentCountry;
    public String appVersionCode;
    public boolean authorized;
    public String lastCountry;
    public boolean unlocked;
    public String inviteShareUrl;
    public long lastLoginTime;
    public boolean hasNewMessage;
    public boolean pendingAdSync;
    public String inviteShareTitle;
    public long lastRegistrationTime;
    public boolean smsVerified;
    public String inviteShareContent;
    public long lastRequestTime;
    public boolean emailVerified;
    public boolean adLoaded;
    public long lastActiveTime;
    /**
     * Compared with 4 in isRecentlyActivatedWithoutAccount. It is also copied into each report
     * built by reportFBToServer, reportAdjustToServer and
     * reportAdwordsCampaignInfoToServerAfterActivate.
     */
    public int activateType;
    public boolean adShown;
    /**
     * hasDialInNumber treats this as present once its phoneNumber is non-empty, and then caches
     * that answer in dialInNumberAvailable.
     */
    public DTDialInNumberInfo dialInNumber;
    public String partnerId;
    public long lastAdTimestamp;
    public int partnerType;
    public long lastCallStamp;
    public int chatCount;
    public boolean blockAll;
    public String deviceModel;
    public int contactCount;
    public String storeUrl;
    public int pollCount;
    public boolean rooted;
    public int smsCount;
    /**
     * getScale divides fontScale by density. Both start at 0.0 until their setters run, and
     * getScale guards only the divisor.
     */
    public float fontScale;
    public String serverDownloadUrl;
    public float ratio;
    public int sendCount;
    public String unverifiedPhoneNumber;
    public boolean privacyAccepted;
    public float widthRatio;
    public String unverifiedEmail;
    public boolean recordSent;
    public float scaleY;
    public String activatedDeviceId;
    public int flagCount;
    public float density;
    /**
     * Decimal text of the numeric user ID. setUserId and getUserIdLong both parse it, so
     * non-numeric text makes them throw NumberFormatException.
     */
    public String userId;
    public String activatedEmail;
    public String campaignId;
    public String downloadUrl;
    public String activatedPhoneNumber;
    public boolean wifiOnly;
    public boolean purchased;
    public String verifiedPhoneNumber;
    public boolean callFinished;
    public String callerId;
    public String nextMessage;
    public String lastMessage;
    public boolean audible;
    public int networkType;
    public String lastSearchTerm;
    public String verifiedEmail;
    public String adRecordId;
    public boolean forceLogin = false;
    /**
     * Starts at -1 rather than the int default 0, so a state that was never set differs from one
     * explicitly set to 0.
     */
    public int pendingCallState = -1;
    public float speed = 0.0F;
    public int currentSync = 0;
    /**
     * These first-show flags start true and are cleared through their setters. The matching save
     * methods also persist the new value.
     */
    public boolean historyFirstShowBindNeedToShow = true;
    public boolean messageFirstShowSetupPasswordNeedToShow = true;
    public boolean conferenceEnabled = false;
    public boolean premiumEnabled = false;
    public boolean callStarted = false;
    public boolean debugMode = false;
    /**
     * Both recommend flags start true. Their setters persist a "no more" marker when given false,
     * and setting them back to true changes only the field.
     */
    public boolean needShowDinRecommend = true;
    public boolean needShowCallbackRecommend = true;
    public boolean firstOpen = true;
    public boolean audibleFlag = true;
    public long lastInviteSentTime = 0L;
    public long lastInviteSent = 0L;
    public boolean inBlock = false;
    public boolean locked = false;
    public boolean firstCall = true;
    public boolean firstConference = true;
    /**
     * isNewerThanStoredUser parses this and compares it numerically with a threshold kept in
     * SharedPreferenceUtilVariousStatus.
     */
    public String elraniaId = "0";
    public boolean shareEnabled = false;
    public boolean pendingInvite = false;
    public boolean adVerified = false;
    public int retryIndex = 0;
    public int syncVersion = 1;
    public boolean newUser = true;
    /**
     * Starting link for getInviteUrlByType. That method rewrites a local copy of the reference per
     * channel, so this field itself is not changed by it.
     */
    public String inviteUrlBase = AppConstants.DEFAULT_INVITE_URL;
    /**
     * Starting link for the fallback branch of getInviteLinkByType, used when getNewInviteUrl
     * yields nothing. Until setInviteUrlFallback runs, that branch starts from "".
     */
    public String inviteUrlFallback = "";
    public String inviteTitle = "";
    public String inviteSmsText = "";
    public boolean adAllowed = false;
    public String inviteText = "";
    /**
     * isSecondLevelUser tests the singleton's value of this field against 2.
     */
    public int userLevel = 0;
    public boolean registered = false;
    public boolean showGuide = true;
    public boolean adSent = false;
    public boolean adClicked = false;
    /**
     * Cache for hasDialInNumber. It becomes true the first time a non-empty dial-in phone number
     * is seen, and nothing in this class resets it, so later changes to dialInNumber cannot turn
     * the answer back to false.
     */
    public boolean dialInNumberAvailable = false;
    public boolean subscribed = false;
    public int subscriptionState = 0;
    public boolean syncPending = false;
    public int inviteCount = 0;
    public int invitedCount = 0;
    public int freeCallCount = 0;
    public String inviteCache = "";
    public String lastSessionId = null;
    public boolean showAdAfterCall = false;
    public int fontReplace = 0;
    public boolean skipVerify = false;
    public boolean limited = false;
    /**
     * checkinFlag, bindWaitCount and adCounts are read as booleans by isCheckinEnabled,
     * hasBindWait and hasAdCounts. Any non-zero value counts as true, so 3 and -1 both give true.
     */
    public int checkinFlag = 0;
    public int bindWaitCount = 0;
    public int adCounts = 0;
    public boolean newUserGiftShown = false;
    public int lockCount = 0;
    public long lastInviteTime = 0L;
    public long lastBindLimit = 0L;

    /**
     * Static, so it can run before the singleton is used. It writes the type and then the content
     * into the CampaignTracking file under adTypeKey and adContentKey, and a null context writes
     * nothing. Passing two empty strings, as reportCampaignInfoToServerAfterActivate does, clears
     * the pending campaign, so later reads return "".
     */
    public static void saveCampaignTracking(Context context, String adType, String adContent) {
        if (context == null) {
            return;
        }
        SPUtils.put(context, "CampaignTracking", adTypeKey, adType);
        SPUtils.put(context, "CampaignTracking", adContentKey, adContent);
    }

    /**
     * Returns the single instance created when SingletonHolder is first initialized. Methods below
     * that call getInstance() read that instance rather than this.
     */
    public static final AccountManager2 getInstance() {
        return SingletonHolder.get();
    }

    public int getLoginType() {
        return loginType;
    }

    public String getInviteShareContent() {
        return inviteShareContent;
    }

    public short getCallFlag() {
        return callFlag;
    }

    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public void setVerifiedEmail(String verifiedEmail) {
        this.verifiedEmail = verifiedEmail;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCallbackCallerWholePhoneNumber() {
        // Reads the persisted number on every call and stores it in the field before returning it,
        // so after each read the field matches preferences.
        return callbackCallerWholePhoneNumber = SharedPreferencesUtil.getCallbackCallerWholePhoneNumber();
    }

    public String getInviteShareTitle() {
        return inviteShareTitle;
    }

    public short getNetworkState() {
        return networkState;
    }

    public boolean isPendingRegister() {
        return pendingRegister;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setInviteUrlBase(String inviteUrlBase) {
        this.inviteUrlBase = inviteUrlBase;
    }

    public void setNotifyTimes(int notifyTimes) {
        this.notifyTimes = notifyTimes;
    }

    public void setCampaignSource(String campaignSource) {
        this.campaignSource = campaignSource;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public boolean isInBlock() {
        return inBlock;
    }

    public String getLastCallNumber() {
        return lastCallNumber;
    }

    public boolean isAudibleFlag() {
        return audibleFlag;
    }

    public void setActivatedDeviceId(String activatedDeviceId) {
        this.activatedDeviceId = activatedDeviceId;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public void setNumberList(ArrayList list) {
        // Stores the reference as given, with no copy. A null argument leaves the list null.
        numberList = list;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setCampaignDetail(String campaignDetail) {
        this.campaignDetail = campaignDetail;
    }

    public long getLastAppTime() {
        return lastAppTime;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public int getGrayTickCriteria() {
        return grayTickCriteria;
    }

    public boolean isNeedShowCallbackRecommend() {
        return needShowCallbackRecommend;
    }

    public void setActivatedEmail(String activatedEmail) {
        this.activatedEmail = activatedEmail;
    }

    public void setDataTransferStarted(boolean started) {
        dataTransferStarted = started;
    }

    public void setInviteUrlFallback(String inviteUrlFallback) {
        this.inviteUrlFallback = inviteUrlFallback;
    }

    public void setPendingInvite(boolean pendingInvite) {
        this.pendingInvite = pendingInvite;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public long getFirstLaunchTime() {
        return firstLaunchTime;
    }

    public String getInviteCache() {
        return inviteCache;
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setDataTransferWebUrl(String url) {
        dataTransferWebUrl = url;
    }

    public void setInviteSmsText(String inviteSmsText) {
        this.inviteSmsText = inviteSmsText;
    }

    public void setEmailSendTimes(int emailSendTimes) {
        this.emailSendTimes = emailSendTimes;
    }

    public void setFbPromptShown(boolean shown) {
        fbPromptShown = shown;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public int getSendFailedCount() {
        return sendFailedCount;
    }

    public boolean isNeedShowDinRecommend() {
        return needShowDinRecommend;
    }

    public void setNextMessage(String nextMessage) {
        this.nextMessage = nextMessage;
    }

    public void setDataTransferredToOtherApp(boolean transferred) {
        dataTransferredToOtherApp = transferred;
    }

    public void setInviteShareUrl(String inviteShareUrl) {
        this.inviteShareUrl = inviteShareUrl;
    }

    public void setPhoneSendTimes(int phoneSendTimes) {
        this.phoneSendTimes = phoneSendTimes;
    }

    public void setLastBindAttempt(long lastBindAttempt) {
        this.lastBindAttempt = lastBindAttempt;
    }

    public int getContactCount() {
        return contactCount;
    }

    public String getLastAppVersion() {
        return lastAppVersion;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setInviteShareContent(String inviteShareContent) {
        this.inviteShareContent = inviteShareContent;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setBindingFlag(boolean bindingFlag) {
        this.bindingFlag = bindingFlag;
    }

    public int getFlagCount() {
        return flagCount;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setNewUserGiftShown(boolean newUserGiftShown) {
        this.newUserGiftShown = newUserGiftShown;
    }

    public void setInviteShareTitle(String inviteShareTitle) {
        this.inviteShareTitle = inviteShareTitle;
    }

    public void setNotifyCount(int count) {
        notifyCount = count;
    }

    public void setSearchAdId(String searchAdId) {
        this.searchAdId = searchAdId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getCampaignReferrer() {
        return campaignReferrer;
    }

    public int getPendingCallState() {
        return pendingCallState;
    }

    /**
     * 判断是否是新建UserId：当前 DID 大于存储的新用户 DID 则是新用户
     *
     * @return 返回true 是新用户 ，反之是旧用户
     */
    public boolean isNewerThanStoredUser() {
        // Long.parseLong throws NumberFormatException unless elraniaId is a plain integer. The
        // default "0" and the trimming in setElraniaId keep it parseable.
        long oldUserElraniaId = Long.parseLong(elraniaId);
        long newUserElraniaId = SharedPreferenceUtilVariousStatus.getNewUserElraniaId();
        TZLog.d("DtAppInfo", "newDingtoneid is -->" + newUserElraniaId);
        // A stored threshold of 0 or less means none has been recorded, so the answer is false.
        // Otherwise the comparison is strict: with elraniaId "1005" and a stored 1000 the result
        // is true, and with "1000" it is false.
        if (newUserElraniaId <= 0L) {
            return false;
        }
        return oldUserElraniaId > newUserElraniaId;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public void setPartnerType(int partnerType) {
        this.partnerType = partnerType;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public void setMissedCount(int count) {
        missedCount = count;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // The field is assigned first. Long.parseLong then throws NumberFormatException for null
        // or non-decimal text, and in that case the field keeps the new value but neither
        // analytics call runs.
        new DTEventManager.Builder(DTApplication.getInstance()).setUserId(Long.parseLong(userId));
        AmplitudeTracker.INSTANCE.setUserId(userId);
    }

    public float getDensity() {
        return density;
    }

    public long getLastInviteTime() {
        return lastInviteTime;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isPendingInvite() {
        return pendingInvite;
    }

    /**
     * The setter updates memory first and SharedPreferencesUtil then persists the same value. The
     * other save methods that take an argument follow this order.
     */
    public void saveActivatedDeviceId(String deviceId) {
        setActivatedDeviceId(deviceId);
        SharedPreferencesUtil.saveActivatedDeviceId(deviceId);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAllAnonymous(boolean allAnonymous) {
        this.allAnonymous = allAnonymous;
    }

    public void setCallCount(int count) {
        callCount = count;
    }

    public void setShowAdAfterCall(boolean show) {
        showAdAfterCall = show;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public long getSavedSystemTime() {
        // Reads the timestamp that saveSystemTime wrote under key "system" in the
        // SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE file, where 0 means none was saved. The cast
        // expects a Long, which is what saveSystemTime stores.
        return (Long) SPUtils.get(DTApplication.getInstance(), "SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE", "system",
                Long.valueOf(0L));
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Persists the activation time that isRecentlyActivatedWithoutAccount measures from. Calling
     * setActivatedDeviceTime alone changes only memory.
     */
    public void saveActivatedDeviceTime(long time) {
        setActivatedDeviceTime(time);
        SharedPreferencesUtil.saveActivatedDeviceTime(time);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setConferenceEnabled(boolean enabled) {
        conferenceEnabled = enabled;
    }

    public void setAdCount(int count) {
        adCount = count;
    }

    public void setPromoShown(boolean shown) {
        promoShown = shown;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public int getFreeCallCount() {
        return freeCallCount;
    }

    public int getCurrentSync() {
        return currentSync;
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    public void saveActivatedEmail(String email) {
        setActivatedEmail(email);
        SharedPreferencesUtil.saveActivatedEmail(email);
    }

    public void setPhoneTemp(String phoneTemp) {
        this.phoneTemp = phoneTemp;
    }

    public void setInBlock(boolean inBlock) {
        this.inBlock = inBlock;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setSmsVerified(boolean smsVerified) {
        this.smsVerified = smsVerified;
    }

    public String getDataTransferWebUrl() {
        return dataTransferWebUrl;
    }

    public String getServerDownloadUrl() {
        return serverDownloadUrl;
    }

    public String getInviteText() {
        return inviteText;
    }

    public boolean hasBindWait() {
        return bindWaitCount != 0;
    }

    /**
     * Writes the same value to the field and to preferences, so the next
     * getCallbackCallerWholePhoneNumber read returns exactly this number.
     */
    public void saveCallbackCallerWholePhoneNumber(String phoneNumber) {
        callbackCallerWholePhoneNumber = phoneNumber;
        SharedPreferencesUtil.SaveCallbackCallerWholePhoneNumber(phoneNumber);
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setFirstConference(boolean firstConference) {
        this.firstConference = firstConference;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public String getContactNote() {
        return contactNote;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void saveDataTransferWebUrl(String url) {
        setDataTransferWebUrl(url);
        // The persistence call takes no argument, so the field is assigned before it runs.
        // saveDataTransferredToOtherApp, saveFirstCall and the other no-argument save methods
        // below use the same set-then-save order.
        SharedPreferencesUtil.SaveDataTransferWebUrl();
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public void setTotalCount(int count) {
        totalCount = count;
    }

    public void setSubscriptionState(int subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    public String getEmail() {
        return email;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public String getUnverifiedEmail() {
        return unverifiedEmail;
    }

    public boolean isPromoShown() {
        return promoShown;
    }

    public void saveDataTransferredToOtherApp(boolean transferred) {
        setDataTransferredToOtherApp(transferred);
        SharedPreferencesUtil.SaveDataTransferedToOtherApp();
    }

    public void setDialInNumber(DTDialInNumberInfo dialInNumber) {
        this.dialInNumber = dialInNumber;
    }

    public void setPendingRegister(boolean pendingRegister) {
        this.pendingRegister = pendingRegister;
    }

    public void setSentCount(int count) {
        sentCount = count;
    }

    public void setUserLevel(int level) {
        userLevel = level;
    }

    public String getShareText() {
        return shareText;
    }

    public int getAdInvokeCount() {
        return adInvokeCount;
    }

    public String getUnverifiedPhoneNumber() {
        return unverifiedPhoneNumber;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets firstCall and then makes the no-argument save call. isFirstCall reports the field, so
     * it changes at once even though storage is written afterwards.
     */
    public void saveFirstCall(boolean first) {
        setFirstCall(first);
        SharedPreferencesUtil.SaveFirstCall();
    }

    /**
     * A null argument is ignored and the previous ID stays in place. Surrounding whitespace is
     * trimmed, so " 1005 " is stored as "1005".
     */
    public void setElraniaId(String elraniaId) {
        if (elraniaId != null) {
            this.elraniaId = elraniaId.trim();
        }
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setQueuedCount(int count) {
        queuedCount = count;
    }

    public void setPendingAdSync(boolean pendingAdSync) {
        this.pendingAdSync = pendingAdSync;
    }

    public String getPhoneTemp() {
        return phoneTemp;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public boolean isAdAllowed() {
        return adAllowed;
    }

    public void saveHistoryFirstShowBindNeedToShow(boolean need) {
        setHistoryFirstShowBindNeedToShow(need);
        SharedPreferencesUtil.SaveHistroyFirstShowBindNeedToShow();
    }

    public void setLastBindTime(long time) {
        lastBindTime = time;
    }

    public void setBindWaitCount(int bindWaitCount) {
        this.bindWaitCount = bindWaitCount;
    }

    public void setMutedCount(int count) {
        mutedCount = count;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public String getCampaignSource() {
        return campaignSource;
    }

    public boolean isAdVerified() {
        return adVerified;
    }

    public void saveHistoryFirstShowBindTime(long time) {
        setHistoryFirstShowBindTime(time);
        SharedPreferencesUtil.SaveHistroyFirstShowBindTime();
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setMessageFirstShowSetupPasswordNeedToShow(boolean need) {
        messageFirstShowSetupPasswordNeedToShow = need;
    }

    public void setLastSendTime(long time) {
        lastSendTime = time;
    }

    public int getChatCount() {
        return chatCount;
    }

    public int getPollIndex() {
        return pollIndex;
    }

    public String getCampaignDetail() {
        return campaignDetail;
    }

    public boolean isPendingAd() {
        return pendingAd;
    }

    public void saveHistorySecondShowBindTime(long time) {
        setHistorySecondShowBindTime(time);
        SharedPreferencesUtil.SaveHistroySecondShowBindTime();
    }

    /**
     * Changes memory only. saveNotifyTimesWithEmailFirstShowBindTime writes this time to
     * preferences together with the notify count.
     */
    public void setEmailFirstShowBindTime(long time) {
        emailFirstShowBindTime = time;
    }

    public void setInviteCache(String inviteCache) {
        this.inviteCache = inviteCache;
    }

    public void setLastAdLoadTime(long time) {
        lastAdLoadTime = time;
    }

    public DTDialInNumberInfo getDialInNumber() {
        return dialInNumber;
    }

    public short getRingState() {
        return ringState;
    }

    public long getLastBindAttempt() {
        return lastBindAttempt;
    }

    public boolean isPremiumEnabled() {
        return premiumEnabled;
    }

    public void saveFirstConference(boolean first) {
        setFirstConference(first);
        SharedPreferencesUtil.SaveIsFirstConference();
    }

    /**
     * Changes memory only. saveNotifyTimesWithEmailSecondShowBindTime is the variant that persists
     * it together with the notify count.
     */
    public void setEmailSecondShowBindTime(long time) {
        emailSecondShowBindTime = time;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getElraniaId() {
        return elraniaId;
    }

    public short getAdState() {
        return adState;
    }

    public String getSearchAdId() {
        return searchAdId;
    }

    public boolean isAudible() {
        return audible;
    }

    public void saveMessageFirstShowSetupPasswordNeedToShow(boolean need) {
        setMessageFirstShowSetupPasswordNeedToShow(need);
        SharedPreferencesUtil.SaveMessageFirstShowSetupPasswordNeedToShow();
    }

    public void setSkipVerify(boolean skip) {
        skipVerify = skip;
    }

    public void setLastAppVersion(String lastAppVersion) {
        this.lastAppVersion = lastAppVersion;
    }

    public void setPrivacyAccepted(boolean privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }

    /**
     * 按语言选择邀请域名配置，缺省使用英文配置
     */
    public final String getDomainByLanguage(List domains, NewInviteUrlConfig.DomainConfigBean bean, String language) {
        // Returns null when the bean is null or the language is null or empty. Otherwise
        // buildInviteDomain decides the result, and it also returns null when it cannot produce
        // both URL parts.
        if (bean != null && !org.apache.commons.lang.StringUtils.isEmpty(language)) {
            // The prefixes are tested in this order and the first match wins. The language arrives
            // as "language-COUNTRY", so "zh-CN" and "zh-TW" match only with exactly those
            // countries. "zh-HK" or "de-DE" matches nothing and falls back to the English entry.
            if (language.startsWith("en")) {
                // English passes its own entry as both the language bean and the default bean.
                // Every branch uses the English entry as the default, so a null English entry
                // yields null for any language, because buildInviteDomain needs a non-null
                // default.
                return buildInviteDomain(domains, bean.getEn(), bean.getEn());
            }
            if (language.startsWith("zh-CN")) {
                return buildInviteDomain(domains, bean.getCn_s(), bean.getEn());
            }
            if (language.startsWith("zh-TW")) {
                return buildInviteDomain(domains, bean.getCn_t(), bean.getEn());
            }
            if (language.startsWith("es")) {
                return buildInviteDomain(domains, bean.getEs(), bean.getEn());
            }
            if (language.startsWith("pt")) {
                return buildInviteDomain(domains, bean.getPt(), bean.getEn());
            }
            if (language.startsWith("fr")) {
                return buildInviteDomain(domains, bean.getFr(), bean.getEn());
            }
            if (language.startsWith("tr")) {
                return buildInviteDomain(domains, bean.getTr(), bean.getEn());
            }
            return buildInviteDomain(domains, bean.getEn(), bean.getEn());
        }
        return null;
    }

    public String getPendingAdInfo() {
        return pendingAdInfo;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void saveLastAppVersion(String version) {
        setLastAppVersion(version);
        SharedPreferencesUtil.saveLastAppVersion();
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setInvitedCount(int invitedCount) {
        this.invitedCount = invitedCount;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastBindTime() {
        return lastBindTime;
    }

    public long getMessageFirstShowSetupPasswordTime() {
        return messageFirstShowSetupPasswordTime;
    }

    public boolean isSmsVerified() {
        return smsVerified;
    }

    /**
     * Builds the six product IDs on each call and tests exact, case-sensitive equality with
     * ArrayList.contains. A null productId returns false because the list holds no null element.
     */
    public boolean isSpecialNumberProduct(String productId) {
        List list = new ArrayList<>();
        list.add("And.06e9f0afce778156a7d69c2a3e3b8f69.number");
        list.add("And.d2b7a96e408f1ea5bb279f659e3adf37.number");
        list.add("And.90794c1677e374981ccc59aa31a3ebbf.number");
        list.add("And.abb0c8188cf3cc5b989fcb82658d7850.number");
        list.add("And.70c4381ec868bb8f7bea62cfc0d7525b.number");
        list.add("And.c853f8bcc1ade4ad2b5a212932717cff.number");
        if (list.contains(productId)) {
            return true;
        }
        return false;
    }

    public void saveMessageFirstShowSetupPasswordTime(long time) {
        setMessageFirstShowSetupPasswordTime(time);
        SharedPreferencesUtil.SaveMessageFirstShowSetupPasswordTime();
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setLastRegistrationTime(long lastRegistrationTime) {
        this.lastRegistrationTime = lastRegistrationTime;
    }

    public long getEmailFirstShowBindTime() {
        return emailFirstShowBindTime;
    }

    public long getMessageSecondShowSetupPasswordTime() {
        return messageSecondShowSetupPasswordTime;
    }

    public int getSubscriptionState() {
        return subscriptionState;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void saveMessageSecondShowSetupPasswordTime(long time) {
        setMessageSecondShowSetupPasswordTime(time);
        SharedPreferencesUtil.SaveMessageSecondShowSetupPasswordTime();
    }

    public void setWebViewEnabled(boolean enabled) {
        webViewEnabled = enabled;
    }

    public void setCampaignReferrer(String referrer) {
        // Null becomes "", so once this setter has run, readers of campaignReferrer can call
        // string methods on it without a null check.
        if (referrer == null) {
            campaignReferrer = "";
            return;
        }
        campaignReferrer = referrer;
    }

    public void setLastSessionId(String lastSessionId) {
        this.lastSessionId = lastSessionId;
    }

    public long getEmailSecondShowBindTime() {
        return emailSecondShowBindTime;
    }

    public long getUserIdLong() {
        // Parses userId with Long.valueOf and unboxes the result. A null or non-numeric ID throws
        // NumberFormatException, so call this only after setUserId has stored a decimal ID.
        return Long.valueOf(userId);
    }

    public int getUserLevel() {
        return userLevel;
    }

    public boolean isFbPromptShown() {
        return fbPromptShown;
    }

    public void saveNotifyTimes(int times) {
        setNotifyTimes(times);
        SharedPreferencesUtil.saveNotifyTimes(times);
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void setLastInviteSent(long lastInviteSent) {
        this.lastInviteSent = lastInviteSent;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * 根据邀请渠道和当前语言从新邀请链接配置中生成邀请链接
     */
    public String getNewInviteUrl(int inviteType) {
        // Returns null unless an invite config exists and its new-link config is enabled, meaning
        // getEnable is non-zero. After that, the channel number picks the per-channel domain bean
        // and the device locale picks the language entry inside it.
        AppInviteConfig config = AppConfig.getInstance().getAppInviteConfig();
        String inviteUrl = null;
        if (config != null) {
            NewInviteUrlConfig newInviteUrlConfig = config.newInviteUrlConfig;
            if (newInviteUrlConfig != null && newInviteUrlConfig.getEnable() != 0) {
                List<String> domain = newInviteUrlConfig.getDomain();
                Locale currentLocale = ToolsForTime.getCurrentLocale();
                // Produces "language-COUNTRY" from the current locale, such as "pt-BR". A locale
                // with no country gives a trailing dash, such as "zh-", which matches neither
                // Chinese prefix in getDomainByLanguage and so takes the English entry.
                String localeLanguage = String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
                TZLog.d("DtAppInfo", "getNewInviteUrl localeLanguage:" + localeLanguage);
                try {
                    // A channel number without a case here, such as 12 or 31, leaves inviteUrl
                    // null, and getInviteLinkByType then falls back to the rewritten base link.
                    switch (inviteType) {
                        case 1:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSms(), localeLanguage);
                            break;
                        case 2:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getEmail(), localeLanguage);
                            break;
                        case 3:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getFacebook(), localeLanguage);
                            break;
                        case 4:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSina(), localeLanguage);
                            break;
                        // Types 3 and 5 both read the Facebook bean, so they build links from the
                        // same configuration.
                        case 5:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getFacebook(), localeLanguage);
                            break;
                        case 6:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getTwitter(), localeLanguage);
                            break;
                        case 7:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getWechatFriend(), localeLanguage);
                            break;
                        case 8:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getWechatGroup(), localeLanguage);
                            break;
                        case 9:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getQq(), localeLanguage);
                            break;
                        case 10:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getWhatsApp(), localeLanguage);
                            break;
                        case 11:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getMessager(), localeLanguage);
                            break;
                        case 20:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSnapchat(), localeLanguage);
                            break;
                        case 21:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getHangouts(), localeLanguage);
                            break;
                        case 22:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getLine(), localeLanguage);
                            break;
                        case 23:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getTruecaller(), localeLanguage);
                            break;
                        case 24:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSignal(), localeLanguage);
                            break;
                        case 25:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getKik(), localeLanguage);
                            break;
                        case 26:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getViber(), localeLanguage);
                            break;
                        case 27:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSharechat(), localeLanguage);
                            break;
                        case 28:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getSkype(), localeLanguage);
                            break;
                        case 29:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getMessengerLite(), localeLanguage);
                            break;
                        case 30:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getFacebookLite(), localeLanguage);
                            break;
                        case 32:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getTelegram(), localeLanguage);
                            break;
                        case 33:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getLinkedin(), localeLanguage);
                            break;
                        case 34:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getImo(), localeLanguage);
                            break;
                        case 35:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getImoBeta(), localeLanguage);
                            break;
                        case 36:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getKakaotalk(), localeLanguage);
                            break;
                        case 37:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getWechat(), localeLanguage);
                            break;
                        case 38:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getPinterest(), localeLanguage);
                            break;
                        case 40:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getFacebookGroup(), localeLanguage);
                            break;
                        case 41:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getPstnSMS(), localeLanguage);
                            break;
                        // Channels 101 and 102 share the copy-link bean.
                        case 101:
                        case 102:
                            inviteUrl = getDomainByLanguage(domain, newInviteUrlConfig.getCopyInviteLink(), localeLanguage);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    TZLog.e("DtAppInfo", "getNewInviteUrl exception e "
                            + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                }
                TZLog.i("DtAppInfo", "getNewInviteUrl inviteUrl " + inviteUrl);
            }
        }
        return inviteUrl;
    }

    /**
     * Returns the cached true if it is already set. Otherwise it checks dialInNumber for a
     * non-empty phone number and caches only a positive answer. A negative answer is not cached,
     * so the check repeats on each call until a number appears.
     */
    public boolean hasDialInNumber() {
        if (dialInNumberAvailable) {
            return true;
        }
        DTDialInNumberInfo dialInNumber = this.dialInNumber;
        if (dialInNumber != null) {
            String phoneNumber = dialInNumber.phoneNumber;
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                dialInNumberAvailable = true;
                return true;
            }
        }
        return false;
    }

    public boolean isBindingFlag() {
        return bindingFlag;
    }

    /**
     * Updates two fields and persists both in one SharedPreferencesUtil call, so the notify count
     * and the first bind time are saved together.
     */
    public void saveNotifyTimesWithEmailFirstShowBindTime(int times, long time) {
        setNotifyTimes(times);
        setEmailFirstShowBindTime(time);
        SharedPreferencesUtil.saveNotifyTimesWithEmailFirstShowBindTime(times, time);
    }

    public void setFirstCall(boolean firstCall) {
        this.firstCall = firstCall;
    }

    public void setLastInviteTime(long lastInviteTime) {
        this.lastInviteTime = lastInviteTime;
    }

    public void setRetryIndex(int retryIndex) {
        this.retryIndex = retryIndex;
    }

    /**
     * 拼接邀请域名和子域名，语言配置优先，缺省使用默认配置和公共域名列表
     */
    public final String buildInviteDomain(List domains, NewInviteUrlConfig.DomainConfigBean.DomainByLangBean langBean,
            NewInviteUrlConfig.DomainConfigBean.DomainByLangBean defaultBean) {
        // Without a default bean there is nothing to fall back on, so the result is null even when
        // the language bean is complete.
        if (defaultBean != null) {
            // Picks one sub-domain and one domain at random from the default bean through
            // StrUtils.randomFromList. If the domain pick is empty, a random entry of the shared
            // domain list is used instead.
            String subDomain = StrUtils.randomFromList(defaultBean.getSubDomain());
            String domain = StrUtils.randomFromList(defaultBean.getDomain());
            if (org.apache.commons.lang.StringUtils.isEmpty(domain)) {
                domain = (String) StrUtils.randomFromList(domains);
            }
            // Non-empty picks from the language bean replace the default picks one part at a time.
            // A language bean that lists only sub-domains therefore still uses the default or
            // shared domain.
            if (langBean != null) {
                String langSubDomain = StrUtils.randomFromList(langBean.getSubDomain());
                String langDomain = StrUtils.randomFromList(langBean.getDomain());
                if (!org.apache.commons.lang.StringUtils.isEmpty(langSubDomain)) {
                    subDomain = langSubDomain;
                }
                if (!org.apache.commons.lang.StringUtils.isEmpty(langDomain)) {
                    domain = langDomain;
                }
            }
            // The result is plain concatenation with no separator added: domain "D" and sub-domain
            // "/S" give "D/S". If either part is still null or empty, the method returns null.
            if (!org.apache.commons.lang.StringUtils.isEmpty(domain) && !org.apache.commons.lang.StringUtils.isEmpty(subDomain)) {
                return domain + subDomain;
            }
        }
        return null;
    }

    public long getLastAdTime() {
        return lastAdTime;
    }

    public long getLastPollTime() {
        return lastPollTime;
    }

    public boolean isCallLimited() {
        return callLimited;
    }

    public boolean isSecondLevelUser() {
        // Reads the level of the singleton rather than of this object, and returns true only for
        // level 2.
        return getInstance().getUserLevel() == 2;
    }

    /**
     * Second-show counterpart of saveNotifyTimesWithEmailFirstShowBindTime. It updates the notify
     * count and the second bind time, then persists both in one call.
     */
    public void saveNotifyTimesWithEmailSecondShowBindTime(int times, long time) {
        setNotifyTimes(times);
        setEmailSecondShowBindTime(time);
        SharedPreferencesUtil.saveNotifyTimesWithEmailSecondShowBindTime(times, time);
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public void setGuideStep(int step) {
        guideStep = step;
    }

    public void setAdRewardCount(int count) {
        adRewardCount = count;
    }

    public int getAppStartCount() {
        return appStartCount;
    }

    public boolean isBindingPending() {
        return bindingPending;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Copies the field to a local first, so the null test and the emptiness test both see the same
     * reference.
     */
    public boolean hasPendingAdInfo() {
        String pending = pendingAdInfo;
        return pending != null && !pending.isEmpty();
    }

    public boolean isCheckinEnabled() {
        return checkinFlag != 0;
    }

    public void saveUnverifiedEmail(String email) {
        setUnverifiedEmail(email);
        SharedPreferencesUtil.saveUnverifiedEmail(email);
    }

    public void setLastAdTime(long time) {
        lastAdTime = time;
    }

    public void setInviteCode(String code) {
        inviteCode = code;
    }

    public void setCallFlag(short flag) {
        callFlag = flag;
    }

    public short getBluetoothState() {
        return bluetoothState;
    }

    public boolean isDinRecommended() {
        return dinRecommended;
    }

    public int getNotifyTimes() {
        return notifyTimes;
    }

    public boolean isRooted() {
        return rooted;
    }

    public boolean isShowAdAfterCall() {
        return showAdAfterCall;
    }

    public void saveUnverifiedPhoneNumber(String phoneNumber) {
        setUnverifiedPhoneNumber(phoneNumber);
        SharedPreferencesUtil.saveUnverifiedPhoneNumber(phoneNumber);
    }

    public void setBindingPending(boolean pending) {
        bindingPending = pending;
    }

    public void setFreeCallCount(int freeCallCount) {
        this.freeCallCount = freeCallCount;
    }

    public void setNetworkState(short state) {
        networkState = state;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public boolean isAllAnonymous() {
        return allAnonymous;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void saveAllAnonymous(boolean anonymous) {
        setAllAnonymous(anonymous);
        SharedPreferencesUtil.SaveIsAllAnonymous();
    }

    public void setDinRecommended(boolean dinRecommended) {
        this.dinRecommended = dinRecommended;
    }

    public void setServerDownloadUrl(String serverDownloadUrl) {
        this.serverDownloadUrl = serverDownloadUrl;
    }

    public void setLastCallNumber(String number) {
        lastCallNumber = number;
    }

    public String getActivatedPhoneNumber() {
        return activatedPhoneNumber;
    }

    public boolean isRegisteredEnabled() {
        return registeredEnabled;
    }

    public int getEmailSendTimes() {
        return emailSendTimes;
    }

    /**
     * Returns true in every state; no field is consulted.
     */
    public boolean isAlwaysEnabled() {
        return true;
    }

    public boolean isPendingAdSync() {
        return pendingAdSync;
    }

    public void setAdCounts(int adCounts) {
        this.adCounts = adCounts;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setLastBindLimit(long lastBindLimit) {
        this.lastBindLimit = lastBindLimit;
    }

    public void setGrayTickCriteria(int criteria) {
        grayTickCriteria = criteria;
    }

    public String getVerifiedPhoneNumber() {
        return verifiedPhoneNumber;
    }

    public AdvertisingIdClient.Info getAdvertisingIdInfo() {
        return advertisingIdInfo;
    }

    public int getPhoneSendTimes() {
        return phoneSendTimes;
    }

    public boolean hasAdCounts() {
        return adCounts != 0;
    }

    public boolean isMessageFirstShowSetupPasswordNeedToShow() {
        return messageFirstShowSetupPasswordNeedToShow;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setLastInviteSentTime(long lastInviteSentTime) {
        this.lastInviteSentTime = lastInviteSentTime;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public float getRatio() {
        return ratio;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean hasActivatedAccount() {
        // && binds tighter than ||, so the result is true when either the activated email or the
        // activated phone number is non-empty. Null and "" both count as absent, and the values
        // are read from the singleton returned by getInstance.
        return getInstance().getActivatedEmail() != null && !getInstance().getActivatedEmail().isEmpty()
                || getInstance().getActivatedPhoneNumber() != null && !getInstance().getActivatedPhoneNumber().isEmpty();
    }

    /**
     * 激活类型为4、激活不足三天，且没有激活邮箱和待处理广告信息
     */
    public boolean isRecentlyActivatedWithoutAccount() {
        // 259200000 ms is 3 × 24 × 3600 × 1000, which is three days. For example, an activation 2
        // days earlier gives 172800000, under the limit, so the email and pending-info checks
        // decide the result. With activatedDeviceTime still 0, the difference is the whole epoch
        // time and the result is false. TextUtils.isEmpty treats null and "" alike.
        return activateType == 4 && System.currentTimeMillis() - activatedDeviceTime < 259200000L
                && TextUtils.isEmpty(activatedEmail) && TextUtils.isEmpty(pendingAdInfo);
    }

    public void setLastSearchTerm(String lastSearchTerm) {
        this.lastSearchTerm = lastSearchTerm;
    }

    public void setRegisteredEnabled(boolean registeredEnabled) {
        this.registeredEnabled = registeredEnabled;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public int getActivateType() {
        return activateType;
    }

    public long getLastCallStamp() {
        return lastCallStamp;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * 用配置的路径替换邀请链接中的占位路径
     */
    public final String replaceInviteUrlPath(String replacement, String url) {
        // A null or empty replacement returns url unchanged. Otherwise the three placeholder paths
        // are tried in order and only the first one found is rewritten, with String.replace
        // changing every occurrence of it. The first two keep a "me" or "cn" prefix, so
        // replacement "/s1" turns the first placeholder into "me/s1", while the third is swapped
        // for the replacement alone. A null url throws NullPointerException once the replacement
        // is non-empty.
        if (!org.apache.commons.lang.StringUtils.isEmpty(replacement)) {
            if (url.contains(AppConstants.INVITE_PATH_ME)) {
                return url.replace(AppConstants.INVITE_PATH_ME, "me" + replacement);
            }
            if (url.contains(AppConstants.INVITE_PATH_CN)) {
                return url.replace(AppConstants.INVITE_PATH_CN, "cn" + replacement);
            }
            if (url.contains(AppConstants.INVITE_PATH_DEFAULT)) {
                return url.replace(AppConstants.INVITE_PATH_DEFAULT, replacement);
            }
        }
        return url;
    }

    public void setDialInUrl(String dialInUrl) {
        this.dialInUrl = dialInUrl;
    }

    public void setCallStarted(boolean callStarted) {
        this.callStarted = callStarted;
    }

    public void setSyncCount(int count) {
        syncCount = count;
    }

    public void setLastChangeTime(long time) {
        lastChangeTime = time;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getPollCount() {
        return pollCount;
    }

    public int getMissedCount() {
        return missedCount;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void reportAdInfoToServerAfterActivate() {
        // Each stored flag defaults to false when absent, and a report is sent only for a side
        // whose flag is false. The contents come from AdBuyPhoneNumberSPUtil, and empty content is
        // dropped inside reportFBToServer or reportAdjustToServer. This method reads the flags but
        // does not write them, so calling it again while they are still false sends the same
        // reports again.
        Context applicationContext = DTApplication.getInstance().getApplicationContext();
        Boolean defaultValue = Boolean.FALSE;
        boolean hasFBReport = (Boolean) SPUtils.get(applicationContext, "sp_fb_report_file",
                "sp_fb_report_after_register_key", defaultValue);
        boolean hasAdjustReport = (Boolean) SPUtils.get(DTApplication.getInstance().getApplicationContext(),
                "sp_adjust_report_file", "sp_adjust_report_after_register_key", defaultValue);
        TZLog.i("DtAppInfo",
                "AdReport, report AdInfo to Server after activate and hasFBReport=" + hasFBReport + " hasAdjustReport="
                + hasAdjustReport);
        if (!hasFBReport) {
            reportFBToServer(9, AdBuyPhoneNumberSPUtil.getFBReportContent());
        }
        if (!hasAdjustReport) {
            reportAdjustToServer(7, AdBuyPhoneNumberSPUtil.getAdjustReportContent());
        }
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setAdvertisingIdInfo(AdvertisingIdClient.Info advertisingIdInfo) {
        this.advertisingIdInfo = advertisingIdInfo;
    }

    public void setAdInvokeCount(int adInvokeCount) {
        this.adInvokeCount = adInvokeCount;
    }

    public void setSendFailedCount(int count) {
        sendFailedCount = count;
    }

    public String getVerifiedEmail() {
        return verifiedEmail;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getCallCount() {
        return callCount;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void reportAdjustToServer(int reportType, String reportContent) {
        TZLog.i("DtAppInfo",
                "AdReport, report Adjust to Server and reportType=" + reportType + " content=" + reportContent);
        // Logs first, then drops the report if the content is null or empty. The command's
        // activate type and user ID are read from the singleton when the command is built, so they
        // reflect the activation state at that moment.
        if (TextUtils.isEmpty(reportContent)) {
            return;
        }
        SearchAdReportCmd cmd = new SearchAdReportCmd();
        cmd.reportContent = reportContent;
        cmd.reportType = reportType;
        cmd.sourceType = "adjust";
        cmd.activateType = getInstance().getActivateType();
        cmd.userId = getInstance().getUserId();
        TpClient.getInstance().searchAdReport(cmd);
    }

    public void setReferrerSource(String source) {
        referrerSource = source;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAdRecordId() {
        return adRecordId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isChinaAdCountry() {
        // "CN".equals keeps a null country code from throwing; null returns false.
        if ("CN".equals(PluginManager.getInstance().getAdCountryCode())) {
            return true;
        }
        return false;
    }

    public void reportAdwordsCampaignInfoToServerAfterActivate() {
        // The content is read from the CampaignTracking preferences, not from adwordsCampaignInfo,
        // and is not checked for emptiness here. reportCampaignInfoToServerAfterActivate calls
        // this only after finding a non-empty stored type. Report type 5 plus the activate type
        // and user ID set this command apart from the one sent before activation.
        TZLog.i("DtAppInfo", "reportAdwordsCampaignInfoToServerAfterActivate campaignInfo = " + getCampaignAdContent());
        SearchAdReportCmd cmd = new SearchAdReportCmd();
        cmd.reportContent = getCampaignAdContent();
        cmd.reportType = 5;
        cmd.sourceType = "GoogleAdWords";
        cmd.activateType = getInstance().getActivateType();
        cmd.userId = getInstance().getUserId();
        TpClient.getInstance().searchAdReport(cmd);
    }

    public void setReferrerContent(String content) {
        referrerContent = content;
    }

    public void setLastCallStamp(long lastCallStamp) {
        this.lastCallStamp = lastCallStamp;
    }

    public void setAutoLoginEnabled(boolean enabled) {
        autoLoginEnabled = enabled;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getActivatedDeviceId() {
        return activatedDeviceId;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public boolean isAdClicked() {
        return adClicked;
    }

    public void reportAdwordsCampaignInfoToServerBeforeActivate() {
        TZLog.i("DtAppInfo", "reportAdwordsCampaignInfoToServerBeforeActivate campaignInfo = " + adwordsCampaignInfo);
        // Sends adwordsCampaignInfo with report type 4 only when it is non-empty. Unlike the
        // after-activation reports, it sets no activate type or user ID, so those keep whatever
        // values SearchAdReportCmd starts with.
        if (!org.apache.commons.lang.StringUtils.isEmpty(adwordsCampaignInfo)) {
            SearchAdReportCmd cmd = new SearchAdReportCmd();
            cmd.reportContent = adwordsCampaignInfo;
            cmd.reportType = 4;
            cmd.sourceType = "GoogleAdWords";
            TpClient.getInstance().searchAdReport(cmd);
        }
    }

    public void setLastAdTimestamp(long lastAdTimestamp) {
        this.lastAdTimestamp = lastAdTimestamp;
    }

    public void setPollCount(int pollCount) {
        this.pollCount = pollCount;
    }

    public void setLastCallTime(long time) {
        lastCallTime = time;
    }

    public void setPendingCallState(int pendingCallState) {
        this.pendingCallState = pendingCallState;
    }

    public String getActivatedEmail() {
        return activatedEmail;
    }

    public boolean isAdFreeEnabled() {
        return adFreeEnabled;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isAdSent() {
        return adSent;
    }

    public void reportCampaignInfoToServerAfterActivate() {
        // Does nothing when the stored campaign type is empty. For "GoogleAdWords" the
        // after-activation report runs first and reads the stored content, and only then are both
        // keys cleared; swapping these steps would send empty content. Any other non-empty type is
        // cleared without a report, so a second call finds nothing to send.
        String adType = getCampaignAdType();
        TZLog.i("DtAppInfo", "reportCampaignInfoToServerAfterActivate adType = " + adType);
        if (!org.apache.commons.lang.StringUtils.isEmpty(adType)) {
            if ("GoogleAdWords".equals(adType)) {
                reportAdwordsCampaignInfoToServerAfterActivate();
            }
            saveCampaignTracking(DTApplication.getInstance(), "", "");
        }
    }

    public void setCreatedCount(int count) {
        createdCount = count;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setPollIndex(int pollIndex) {
        this.pollIndex = pollIndex;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    public int getSentCount() {
        return sentCount;
    }

    public boolean isDataTransferStarted() {
        return dataTransferStarted;
    }

    public void reportFBToServer(int reportType, String reportContent) {
        TZLog.i("DtAppInfo", "AdReport, report FB to Server and reportType=" + reportType + " content=" + reportContent);
        // Same steps as reportAdjustToServer with source "FBDeepLink": it logs, drops null or
        // empty content, then fills the activate type and user ID from the singleton before
        // sending.
        if (TextUtils.isEmpty(reportContent)) {
            return;
        }
        SearchAdReportCmd cmd = new SearchAdReportCmd();
        cmd.reportContent = reportContent;
        cmd.reportType = reportType;
        cmd.sourceType = "FBDeepLink";
        cmd.activateType = getInstance().getActivateType();
        cmd.userId = getInstance().getUserId();
        TpClient.getInstance().searchAdReport(cmd);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAdRecordId(String adRecordId) {
        this.adRecordId = adRecordId;
    }

    public void setRingState(short state) {
        ringState = state;
    }

    public void setCurrentSync(int currentSync) {
        this.currentSync = currentSync;
    }

    public String getNextMessage() {
        return nextMessage;
    }

    public long getHistoryFirstShowBindTime() {
        return historyFirstShowBindTime;
    }

    public int getQueuedCount() {
        return queuedCount;
    }

    public boolean isDataTransferredToOtherApp() {
        return dataTransferredToOtherApp;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setInviteMessage(String message) {
        inviteMessage = message;
    }

    public void setAdState(short state) {
        adState = state;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public long getHistorySecondShowBindTime() {
        return historySecondShowBindTime;
    }

    public int getMutedCount() {
        return mutedCount;
    }

    public boolean isNewUserGiftShown() {
        return newUserGiftShown;
    }

    public void saveSystemTime() {
        // Stores the current epoch milliseconds under key "system". getSavedSystemTime reads it
        // back, with 0 as the default.
        SPUtils.put(DTApplication.getInstance(), "SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE", "system",
                Long.valueOf(System.currentTimeMillis()));
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setRecordSent(boolean recordSent) {
        this.recordSent = recordSent;
    }

    public void setPendingAdInfo(String info) {
        pendingAdInfo = info;
    }

    public void setAdAllowed(boolean allowed) {
        adAllowed = allowed;
    }

    public float getScaleY() {
        return scaleY;
    }

    public String getLastCountry() {
        return lastCountry;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    /**
     * Returns false in every state; no field is consulted.
     */
    public boolean isVibrateFlag() {
        return false;
    }

    public void addAccumulativeAdCredits(float credits) {
        // Amounts of zero or less are ignored, so this method never lowers the stored total.
        // Otherwise it reads the current total and writes back the sum, so 2.5 stored plus 1.5
        // leaves 4.0.
        if (credits <= 0.0F) {
            return;
        }
        SharedPreferencesUtilForAd.setAccumulativeAdCredits(SharedPreferencesUtilForAd.getAccumulativeAdCredits() + credits);
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public void setBlockAll(boolean blockAll) {
        this.blockAll = blockAll;
    }

    /**
     * Changes memory only. saveMessageFirstShowSetupPasswordTime is the variant that also writes
     * preferences.
     */
    public void setMessageFirstShowSetupPasswordTime(long time) {
        messageFirstShowSetupPasswordTime = time;
    }

    public void setCallFinished(boolean callFinished) {
        this.callFinished = callFinished;
    }

    public float getFontScale() {
        return fontScale;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public long getLastAdLoadTime() {
        return lastAdLoadTime;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setAppStartCount(int count) {
        appStartCount = count;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public void setCallLimited(boolean limited) {
        callLimited = limited;
    }

    /**
     * Changes memory only. saveMessageSecondShowSetupPasswordTime is the variant that also writes
     * preferences.
     */
    public void setMessageSecondShowSetupPasswordTime(long time) {
        messageSecondShowSetupPasswordTime = time;
    }

    public void setAdVerified(boolean adVerified) {
        this.adVerified = adVerified;
    }

    public float getScale() {
        // Divides fontScale by density. Any density below 0.00001, including the initial 0.0, is
        // replaced by 0.02 to avoid dividing by zero. For example, fontScale 1.0 with density 2.0
        // gives 0.5, and fontScale 1.0 with density 0.0 gives 50.0.
        float fontScale = getFontScale();
        float density = getDensity();
        return fontScale / (density < 1e-05 ? 0.02F : density);
    }

    public String getLastCallerId() {
        return lastCallerId;
    }

    public long getLastRegistrationTime() {
        return lastRegistrationTime;
    }

    public boolean isWebViewEnabled() {
        return webViewEnabled;
    }

    public void setBluetoothState(short state) {
        bluetoothState = state;
    }

    public void setLastAppTime(long lastAppTime) {
        this.lastAppTime = lastAppTime;
    }

    public void setAdFreeEnabled(boolean enabled) {
        adFreeEnabled = enabled;
    }

    public void setAudibleFlag(boolean audibleFlag) {
        this.audibleFlag = audibleFlag;
    }

    public void setPendingAd(boolean pendingAd) {
        this.pendingAd = pendingAd;
    }

    public String getLastSearchTerm() {
        return lastSearchTerm;
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setLastEvent(String event) {
        lastEvent = event;
    }

    public void setFirstLaunchTime(long time) {
        firstLaunchTime = time;
    }

    public void setCallbackEnabled(boolean enabled) {
        callbackEnabled = enabled;
    }

    public void setNeedShowCallbackRecommend(boolean needShowCallbackRecommend) {
        this.needShowCallbackRecommend = needShowCallbackRecommend;
        // Only a false value is persisted. Setting true later updates just the field, and this
        // class has no call that removes the stored marker.
        if (!needShowCallbackRecommend) {
            SharedPreferencesUtil.saveNeedShowCallbackRecommendNoMore();
        }
    }

    public void setPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled;
    }

    public String getDialInUrl() {
        return dialInUrl;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public boolean isFirstCall() {
        return firstCall;
    }

    /**
     * Changes memory only. isRecentlyActivatedWithoutAccount reads this value directly, so a time
     * set here takes effect at once even though it is not saved.
     */
    public void setActivatedDeviceTime(long time) {
        activatedDeviceTime = time;
    }

    public void setAdClicked(boolean clicked) {
        adClicked = clicked;
    }

    public void setHistoryFirstShowBindNeedToShow(boolean need) {
        historyFirstShowBindNeedToShow = need;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setAudible(boolean audible) {
        this.audible = audible;
    }

    public int getSendCount() {
        return sendCount;
    }

    /**
     * 获取邀请链接，按邀请渠道替换链接路径
     */
    public String getInviteUrlByType(int inviteType) {
        // A non-empty INVITE_URL_OVERRIDE constant is returned at once for every channel, skipping
        // the config. Otherwise inviteUrlBase is the starting link, and it is rewritten per
        // channel only when the common config's inviteUrlReplace exists and its all-enable flag
        // equals BOOL.TRUE.
        String overrideUrl = AppConstants.INVITE_URL_OVERRIDE;
        if (!org.apache.commons.lang.StringUtils.isEmpty(overrideUrl)) {
            return overrideUrl;
        }
        String url = inviteUrlBase;
        AppCommonConfig config = AppConfig.getInstance().getAppCommonConfig();
        if (config != null) {
            InviteUrlReplaceEntity inviteUrlReplace = config.inviteUrlReplace;
            if (inviteUrlReplace != null && inviteUrlReplace.getAllEnable() == BOOL.TRUE) {
                // Only channels 1 to 11 have a replacement, and 3 and 5 both use the Facebook
                // path. Any other channel number hits default and gets the base link unchanged,
                // after the log line.
                switch (inviteType) {
                    case 1:
                        url = replaceInviteUrlPath(inviteUrlReplace.getSms(), url);
                        break;
                    case 2:
                        url = replaceInviteUrlPath(inviteUrlReplace.getEmail(), url);
                        break;
                    case 3:
                        url = replaceInviteUrlPath(inviteUrlReplace.getFacebook(), url);
                        break;
                    case 4:
                        url = replaceInviteUrlPath(inviteUrlReplace.getSina(), url);
                        break;
                    case 5:
                        url = replaceInviteUrlPath(inviteUrlReplace.getFacebook(), url);
                        break;
                    case 6:
                        url = replaceInviteUrlPath(inviteUrlReplace.getTwitter(), url);
                        break;
                    case 7:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWechatFriend(), url);
                        break;
                    case 8:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWechatGroup(), url);
                        break;
                    case 9:
                        url = replaceInviteUrlPath(inviteUrlReplace.getQq(), url);
                        break;
                    case 10:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWhatsApp(), url);
                        break;
                    case 11:
                        url = replaceInviteUrlPath(inviteUrlReplace.getMessager(), url);
                        break;
                    default:
                        break;
                }
                TZLog.i("DtAppInfo", "inviteUrlReplace " + url);
                return url;
            }
        }
        return url;
    }

    /**
     * Facebook 和 Messenger 渠道把短链接路径 /h 或 /j 替换为配置的路径
     */
    public String getReplacedInviteUrl(int inviteType, String url) {
        // Applies only to channel 3, with the Facebook path, and channel 11, with the Messenger
        // path, and only when the all-enable flag is 1. "/h" is checked before "/j": a url
        // containing "/h" is never tested for "/j", so with an empty replacement it comes back
        // unchanged. For example, channel 3 with a url that has "/j" but no "/h" and Facebook path
        // "/f" gives the url with every "/j" replaced by "/f".
        AppCommonConfig config = AppConfig.getInstance().getAppCommonConfig();
        if (config != null) {
            InviteUrlReplaceEntity inviteUrlReplace = config.inviteUrlReplace;
            if (inviteUrlReplace != null && inviteUrlReplace.getAllEnable() == 1) {
                if (inviteType != 3) {
                    if (inviteType == 11) {
                        if (url.contains("/h")) {
                            if (!org.apache.commons.lang.StringUtils.isEmpty(inviteUrlReplace.getMessager())) {
                                return url.replace("/h", inviteUrlReplace.getMessager());
                            }
                        } else if (url.contains("/j")
                                && !org.apache.commons.lang.StringUtils.isEmpty(inviteUrlReplace.getMessager())) {
                            return url.replace("/j", inviteUrlReplace.getMessager());
                        }
                    }
                } else if (url.contains("/h")) {
                    if (!org.apache.commons.lang.StringUtils.isEmpty(inviteUrlReplace.getFacebook())) {
                        return url.replace("/h", inviteUrlReplace.getFacebook());
                    }
                } else if (url.contains("/j")
                        && !org.apache.commons.lang.StringUtils.isEmpty(inviteUrlReplace.getFacebook())) {
                    return url.replace("/j", inviteUrlReplace.getFacebook());
                }
            }
        }
        return url;
    }

    public boolean isFirstConference() {
        return firstConference;
    }

    public void setActivatedPhoneNumber(String activatedPhoneNumber) {
        this.activatedPhoneNumber = activatedPhoneNumber;
    }

    public void setAdSent(boolean sent) {
        adSent = sent;
    }

    /**
     * Changes memory only. saveHistoryFirstShowBindTime sets this field and also persists it.
     */
    public void setHistoryFirstShowBindTime(long time) {
        historyFirstShowBindTime = time;
    }

    public void setNeedShowDinRecommend(boolean needShowDinRecommend) {
        this.needShowDinRecommend = needShowDinRecommend;
        // Works like setNeedShowCallbackRecommend: only a false value is written to preferences,
        // as a "no more" marker.
        if (!needShowDinRecommend) {
            SharedPreferencesUtil.saveNeedShowDinRecommendNoMore();
        }
    }

    public void setInviteText(String text) {
        inviteText = text;
    }

    public String getReferrerSource() {
        return referrerSource;
    }

    public ArrayList getNumberList() {
        return numberList;
    }

    public String getCampaignAdContent() {
        // Returns "" when the application instance is null or nothing is stored. The cast expects
        // a String, which is what saveCampaignTracking writes.
        if (DTApplication.getInstance() == null) {
            return "";
        }
        return (String) SPUtils.get(DTApplication.getInstance(), "CampaignTracking", adContentKey, "");
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void setVerifiedPhoneNumber(String verifiedPhoneNumber) {
        this.verifiedPhoneNumber = verifiedPhoneNumber;
    }

    public void setInviteContent(String content) {
        inviteContent = content;
    }

    /**
     * Changes memory only. saveHistorySecondShowBindTime sets this field and also persists it.
     */
    public void setHistorySecondShowBindTime(long time) {
        historySecondShowBindTime = time;
    }

    public void setShowGuide(boolean show) {
        showGuide = show;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getReferrerContent() {
        return referrerContent;
    }

    /**
     * 获取邀请链接：优先使用新邀请链接配置，否则按邀请渠道替换默认链接路径
     */
    public String getInviteLinkByType(int inviteType) {
        // The configured new-link result is returned whenever it is non-empty. Otherwise the
        // starting link is inviteUrlFallback, not inviteUrlBase, and it is rewritten per channel
        // only when the common config's all-enable flag is 1. The channel mapping below matches
        // getInviteUrlByType: channels 1 to 11 only, with 3 and 5 sharing the Facebook path.
        String newInviteUrl = getNewInviteUrl(inviteType);
        if (!org.apache.commons.lang.StringUtils.isEmpty(newInviteUrl)) {
            return newInviteUrl;
        }
        String url = inviteUrlFallback;
        AppCommonConfig config = AppConfig.getInstance().getAppCommonConfig();
        if (config != null) {
            InviteUrlReplaceEntity inviteUrlReplace = config.inviteUrlReplace;
            if (inviteUrlReplace != null && inviteUrlReplace.getAllEnable() == 1) {
                switch (inviteType) {
                    case 1:
                        url = replaceInviteUrlPath(inviteUrlReplace.getSms(), url);
                        break;
                    case 2:
                        url = replaceInviteUrlPath(inviteUrlReplace.getEmail(), url);
                        break;
                    case 3:
                        url = replaceInviteUrlPath(inviteUrlReplace.getFacebook(), url);
                        break;
                    case 4:
                        url = replaceInviteUrlPath(inviteUrlReplace.getSina(), url);
                        break;
                    case 5:
                        url = replaceInviteUrlPath(inviteUrlReplace.getFacebook(), url);
                        break;
                    case 6:
                        url = replaceInviteUrlPath(inviteUrlReplace.getTwitter(), url);
                        break;
                    case 7:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWechatFriend(), url);
                        break;
                    case 8:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWechatGroup(), url);
                        break;
                    case 9:
                        url = replaceInviteUrlPath(inviteUrlReplace.getQq(), url);
                        break;
                    case 10:
                        url = replaceInviteUrlPath(inviteUrlReplace.getWhatsApp(), url);
                        break;
                    case 11:
                        url = replaceInviteUrlPath(inviteUrlReplace.getMessager(), url);
                        break;
                    default:
                        break;
                }
                TZLog.i("DtAppInfo", "inviteUrlReplace " + url);
                return url;
            }
        }
        return url;
    }

    public String getCampaignAdType() {
        // Counterpart of getCampaignAdContent for the type key, returning "" for a null
        // application or an absent value. reportCampaignInfoToServerAfterActivate takes an empty
        // result to mean there is no pending campaign.
        if (DTApplication.getInstance() == null) {
            return "";
        }
        return (String) SPUtils.get(DTApplication.getInstance(), "CampaignTracking", adTypeKey, "");
    }

    public boolean isCallStarted() {
        return callStarted;
    }

    public void setStatusCode(short code) {
        statusCode = code;
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public void setLastCountry(String lastCountry) {
        this.lastCountry = lastCountry;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setContactNote(String note) {
        contactNote = note;
    }

    public long getLastAdTimestamp() {
        return lastAdTimestamp;
    }

    public String getInviteSmsText() {
        return inviteSmsText;
    }

    public int getRetryIndex() {
        return retryIndex;
    }

    public boolean isRecordSent() {
        return recordSent;
    }

    public void setActivateType(int activateType) {
        this.activateType = activateType;
    }

    public void setFlagCount(int flagCount) {
        this.flagCount = flagCount;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Changes memory only. saveUnverifiedEmail sets this field and also persists the address
     * through SharedPreferencesUtil.
     */
    public void setUnverifiedEmail(String unverifiedEmail) {
        this.unverifiedEmail = unverifiedEmail;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public String getInviteShareUrl() {
        return inviteShareUrl;
    }

    public int getAdRewardCount() {
        return adRewardCount;
    }

    public boolean isHistoryFirstShowBindNeedToShow() {
        return historyFirstShowBindNeedToShow;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public void setLastCallerId(String lastCallerId) {
        this.lastCallerId = lastCallerId;
    }

    public void setLastPollTime(long time) {
        lastPollTime = time;
    }

    /**
     * Changes memory only. saveUnverifiedPhoneNumber sets this field and also persists the number
     * through SharedPreferencesUtil.
     */
    public void setUnverifiedPhoneNumber(String unverifiedPhoneNumber) {
        this.unverifiedPhoneNumber = unverifiedPhoneNumber;
    }

    /**
     * The JVM initializes this holder class once, when get first touches it, and creates INSTANCE
     * at that point, so every getInstance call returns the same object. The class is abstract, so
     * the holder itself cannot be instantiated directly.
     */
    public abstract static class SingletonHolder {
        public static final AccountManager2 INSTANCE = new AccountManager2();

        public static AccountManager2 get() {
            return INSTANCE;
        }
    }
}
