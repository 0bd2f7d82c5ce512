package me.core.app.im.tpevent;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import me.core.app.im.datatype.BillingKeyInfoCmd;
import me.core.app.im.datatype.DTActivateEmailLaterCmd;
import me.core.app.im.datatype.DTActivatePhoneNumberCmd;
import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTActivationEmailDirectlyCmd;
import me.core.app.im.datatype.DTActivationPasswardCmd;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTAddToFriendListCmd;
import me.core.app.im.datatype.DTApplyPortoutNumberCmd;
import me.core.app.im.datatype.DTBindEmailWithFacebookCmd;
import me.core.app.im.datatype.DTBindSocialAccountCmd;
import me.core.app.im.datatype.DTBlockSearchMeCmd;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.core.app.im.datatype.DTCancelPortGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.core.app.im.datatype.DTChangeFriendNicknameCmd;
import me.core.app.im.datatype.DTCheckActivatedUserCmd;
import me.core.app.im.datatype.DTCheckAdPlacementInfoCmd;
import me.core.app.im.datatype.DTCheckBLADTypesCmd;
import me.core.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusCmd;
import me.core.app.im.datatype.DTCheckNumberStatusCmd;
import me.core.app.im.datatype.DTConferenceCallCancelCmd;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.datatype.DTSendToInviteeCmd;
import me.core.app.im.datatype.DTUploadAdDataCmd;
import me.core.app.im.datatype.DTUploadFacebookInfoCmd;
import me.core.app.im.datatype.DTUploadPackageInfoCmd;
import me.core.app.im.datatype.DTUploadSimInfoCmd;
import me.core.app.im.datatype.DTValidateInviteBonusCmd;
import me.core.app.im.datatype.DtActivateAccountKitCmd;
import me.core.app.im.datatype.LocationCheckRskCmd;
import me.core.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.syvovik.app.im.NativeLoader;
import me.syvovik.app.im.datatype.DTAddFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;

import app.stats.GaTracker;
import appfactory.IAppFactory;
import constants.UrlConstants;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Singleton bridge to the native client. Each request goes either to nativeRestCall with a numeric
 * command id and the pointer from getmPtr(), or to RestCallSender.send with its own id. Keep each
 * id paired with the method that uses it.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {
    private static String tag = "TpClient";

    public static final int SAMPLE_RATE_HZ_16000 = 16000;
    public static final int SAMPLE_RATE_HZ_44100 = 44100;

    Set<String> lastSendMsgIdSet = new HashSet<String>();
    private long delayTimeSec = getMessagePatchDelayTime();
    private long delayTime = 200;
    private int requestCount = 0;

    public static TpEventHandler getTpEventHandler(TpClient tp) {
        return tp.mTpEventHandler;
    }

    public static String getTag() {
        return tag;
    }

    private static int mAudioMethodMode = 0;


    public static Boolean isLoaded() {
        return isLoaded;
    }

    public static int getAudioMethodMode() {
        return mAudioMethodMode;
    }

    /**
     * Mode 0 selects STREAM_MUSIC. Any other value selects STREAM_VOICE_CALL.
     */
    public static int getVolumeMode() {
        return mAudioMethodMode == 0 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Uses the same test as getVolumeMode, so stream and audio mode always change together. Mode 0
     * maps to MODE_IN_COMMUNICATION, anything else to MODE_IN_CALL.
     */
    public static int getAudioMode() {
        return mAudioMethodMode == 0 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL;
    }

    // Restores the core config file from its backup when it is missing or empty.
    private void checkJuCoreConfigFile() {
        // Nothing is restored unless the account manager reports a connection.
        if (AccountManager2.getInstance().isConnected()) {
            try {
                String juCoreConfigFilePath = String.format("%s/coreconfigex.bin", DTSystemContext.getDocumentHomeFolder());
                String corConfigBackupPath = String.format("%s/coreconfigexbackup",
                        DTSystemContext.getDocumentHomeFolder());
                File corConfigBackup = new File(corConfigBackupPath);
                File juCoreConfigFile = new File(juCoreConfigFilePath);
                // A config file that exists and is non-empty returns here, so the backup never
                // overwrites it.
                if (!juCoreConfigFile.exists() || juCoreConfigFile.length() == 0) {
                    TZLog.e(tag, "juCoreConfigFile is empty or length is 0");
                } else {
                    return;
                }
                // An empty or absent backup is not copied, so a missing or empty config stays that
                // way.
                if (corConfigBackup.exists() && corConfigBackup.length() > 0) {
                    FileUtil.copy(corConfigBackup, juCoreConfigFile);
                } else {
                    TZLog.e(tag, "back file length is 0");
                }
            } catch (Throwable e) {
                TZLog.e(tag, "exception e = " + ExceptionUtils.l(e));
            }
        }
    }

    private void clearOldPingDir() {
        // Despite the variable name, this holds the value of getAppVersion(). A null or empty
        // value skips the cleanup.
        String userId = AccountManager2.getInstance().getAppVersion();

        if (userId == null || "".equals(userId)) {
            return;
        }
        try {
            String pingDirPath = DTSystemContext.getDocumentHomeFolder() + "/ping";
            // Every non-digit becomes a dot before comparing, e.g. "5.2_1" becomes "5.2.1" and
            // "v5.2" becomes ".5.2".
            userId = userId.replaceAll("[^\\d]", ".");
            // Cleanup applies only to versions lower than CLEAR_PING_DIR_VERSION.
            if (DtUtil.compareVersion(userId, UrlConstants.CLEAR_PING_DIR_VERSION) < 0) {
                boolean hasForce = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).hasForceClearPingDir();
                if (!hasForce) {
                    File pingDir = new File(pingDirPath);
                    // The flag is set only after a directory was found and deleted. If none
                    // exists, the flag stays false and the check repeats on later calls.
                    if (pingDir.exists()) {
                        FileUtil.deleteDirectory(pingDirPath);
                        SharedPreferencesUtilNeverClear.getInstance(DTApplication
                                .getInstance()).setForceClearPingDir(true);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * True only when the checks against both Build.MANUFACTURER and Build.MODEL return something
     * other than -1.
     */
    private boolean isDeviceUseJniMode(String manufacturer, String model) {
        return StringUtils.h(android.os.Build.MANUFACTURER, manufacturer) != -1
                && StringUtils.h(android.os.Build.MODEL,
                model) != -1;
    }

    /**
     * Static initializers run in source order, so this "= false" runs before the static block
     * below and the load result then replaces it. If this declaration moves below the block, it
     * would reset isLoaded to false after loading.
     */
    private static Boolean isLoaded = false;

    static {
        // Runs before the native library is initialized. Keep this order when editing the block.
        DTSystemContext.getInstance();
        isLoaded = NativeLoader.INSTANCE.init(DTApplication.getInstance());
    }

    /**
     * volatile is required for the double-checked locking in getInstance(). Without it, another
     * thread could see a reference to a TpClient that is not fully constructed.
     */
    private static volatile TpClient sTpClient = null;
    private DTTimer mConnectingTimer;
    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    private String mNetworkId;
    private String mDeviceId;
    private Context mContext;
    private TpEventHandler mTpEventHandler;
    private DeliverFailedMessageCache mMessageDeliverMgr;
    private int mPlacementType = 0;

    private TpClient() {
        IAppFactory appFactory = DTApplication.getInstance().getAppFactory();
        // With no app factory the handler stays null, and getTpEventHandler then returns null.
        if (appFactory != null) {
            mTpEventHandler = appFactory.createTpEventHandler();
        }

        mMessageDeliverMgr = new DeliverFailedMessageCache();
        // Registered once per instance. Because construction goes only through getInstance, this
        // normally happens once.
        tpClientJNI.addNativeCallback(this);
    }

    public static TpClient getInstance() {
        if (sTpClient == null) {
            synchronized (TpClient.class) {
                if (sTpClient == null) {
                    // Creation happens under the class lock, so concurrent first calls build a
                    // single instance.
                    sTpClient = new TpClient();
                }
            }
        }
        return sTpClient;
    }

    public static int getBuildType() {
        return TpClientForJNI.nativeGetBuildType();
    }

    public final long allocTrackCode(int count) {
        return tpClientJNI.nativeAllocTrackCode(tpClientJNI.getmPtr(), count);
    }

    public final long allocMessageId() {
        return tpClientJNI.nativeAllocMessageId(tpClientJNI.getmPtr());
    }

    /**
     * The previous timer is stopped first, so at most one connecting timer exists. The delay is
     * 60000 ms (60 s), and this object receives the callback.
     */
    private void scheduleConnectingTimer() {
        destoryConnectingTimer();
        TZLog.d(tag, "scheduleConnectingTimer");
        mConnectingTimer = new DTTimer(60000, false, this);
        mConnectingTimer.start();
    }

    private void destoryConnectingTimer() {
        // Safe to call repeatedly. A second call finds null and does nothing.
        if (mConnectingTimer != null) {
            TZLog.d(tag, "destoryConnectingTimer");
            mConnectingTimer.stop();
            mConnectingTimer = null;
        }
    }

    public final void GetPrivateNumberList(DTGetPrivateNumberListCmd cmd) {
        // Only this method replaces a null command with a default. The other senders pass cmd
        // through unchanged.
        if (cmd == null) {
            TZLog.w(tag, "GetPrivateNumberList: cmd is null, creating default cmd");
            cmd = new DTGetPrivateNumberListCmd();
        }
        TZLog.i(tag, "GetPrivateNumberList ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2051, cmd);
    }

    public final void SetDataUsageMonitorNetworkType(int type) {
        tpClientJNI.nativeSetDataUsageMonitorNetworkType(tpClientJNI.getmPtr(), type);
    }

    public final void ActivateReplacePrimaryPhoneNumber(DTActivateReplacePrimaryPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2131, cmd);
    }

    public final void ValidateInviteBonus(DTValidateInviteBonusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1286, cmd);
    }


    public final void UploadAdData(DTUploadAdDataCmd cmd) {
        RestCallSender.send(7, cmd);
    }

    public void RequestPhoneNumberInfo(RequestPhoneNumberInfoCmd cmd) {
        RestCallSender.send(651, cmd);

    }

    public final void SendToInvitee(DTSendToInviteeCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1034, cmd);
    }

    public void AddFavoriteDTUser(DTAddFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2144, cmd);
    }

    public void DeleteFavoriteDTUser(DTDeleteFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2145, cmd);
    }

    public void GetFavoriteUserList(DTGetFavoriteUserListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2146, cmd);
    }

    public void UploadFacebookInfo(DTUploadFacebookInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2148, cmd);
    }

    public void UploadPackageInfo(DTUploadPackageInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2149, cmd);
    }

    public void UploadSimInfo(DTUploadSimInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2147, cmd);
    }

    public final void activate(DTActivationCmd cmd) {
        String.format("confirm Code(%d)", cmd.confirmCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 257, cmd);
    }

    public final void activateAccountKit(DtActivateAccountKitCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2307, cmd);
    }

    public final void activateDevice(DTActivationCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 777, cmd);
    }

    public final void activateEmail(DTActivationCmd cmd) {
        // Logs the full toString() of the command before sending, and throws if cmd is null.
        TZLog.d(tag, "activateEmail : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 774, cmd);
    }

    public final void activateEmailDirectly(DTActivationEmailDirectlyCmd cmd) {
        TZLog.d(tag, "activateEmailDirectly : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 775, cmd);
    }

    public final void activateEmailLater(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 780, cmd);
    }

    public final void activateEmailReplace(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2153, cmd);
    }

    public final void activatePassword(DTActivationPasswardCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 565, cmd);
    }

    public final void activatePhoneNumber(DTActivatePhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 525, cmd);
    }

    public final void activatePrimaryPhoneNumberWithFacebookOrDevice(DTActivatePrimaryPhoneNumberWithFacebookOrDevice device) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1026, device);
    }

    public final void addGroup(DTAddGroupCmd cmd) {
        TZLog.d(tag, String.format("addGroup groupName(%s) publicKey(%s) groupType(%d)", cmd.groupName,
                cmd.publicKey, cmd.groupType));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 261, cmd);
    }

    public final void addToFriendList(DTAddToFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 518, cmd);
    }

    public void applyPortoutNumber(DTApplyPortoutNumberCmd cmd) {
        RestCallSender.send(700, cmd);
    }

    public final void applyPstnCall(DTPstnCallRequestCmd cmd) {
        // Overwrites any command tag the caller set with 1.
        cmd.setCommandTag(1);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 784, cmd);
    }

    public void billingKeyInfo(BillingKeyInfoCmd cmd) {
        RestCallSender.send(504, cmd);
    }

    public final void bindEmailWithFacebook(DTBindEmailWithFacebookCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 781, cmd);
    }

    public final void bindSocialAccount(DTBindSocialAccountCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 528, cmd);
    }

    public void blockSearchMe(boolean blocked) {
        // Builds a new command on every call. Only the blocked flag is set.
        DTBlockSearchMeCmd cmd = new DTBlockSearchMeCmd();
        cmd.blocked = blocked;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 561, cmd);
    }

    public final void blockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // Overwrites any newVersionFlg the caller set with 3.
        cmd.newVersionFlg = 3;
        RestCallSender.send(305, cmd);
    }

    public final void buyUserCallRecording(DTBuyUserCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1537, cmd);
    }

    public void canFreeTrialVoiceMail(DTRestCallBase base) {
        RestCallSender.send(905, base);
    }

    public final void cancelConferenceCall(DTConferenceCallCancelCmd cmd) {
        RestCallSender.send(603, cmd);
    }

    public final void cancelPortGoogleVoiceNumber(String phoneNumber) {
        // Only the phone number is set on the new command.
        DTCancelPortGoogleVoiceNumberCmd cmd = new DTCancelPortGoogleVoiceNumberCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 550, cmd);
    }

    public final void changeCallMode() {
    }

    public final void changeFreeSMSMode(DTChangeFreeSMSModeCmd cmd) {
        // The event label is the target mode as text, e.g. mode 2 is sent as "2".
        GaTracker.getInstance().sendEvent("free_sms", "free_sms_send_change_mode_request", "" + cmd.targetMode, 0L);
        RestCallSender.send(101, cmd);
    }

    /**
     * Parameter order is commandTag then commandCookie. checkActivatedUser takes them the other
     * way round, so check call sites when editing either.
     */
    public final void changeFriendNickname(int commandTag, int commandCookie, long friendUserId, String friendNickname) {
        GaTracker.getInstance().sendEvent("contact", "change_friend_nick_name", null, 0L);
        DTChangeFriendNicknameCmd cmd = new DTChangeFriendNicknameCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.friendUserId = friendUserId;
        cmd.friendNickname = friendNickname;
        TZLog.i(tag, "changeFriendNickname frinedUserId = " + cmd.friendUserId + " nickName = " + cmd.friendNickname);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 535, cmd);
    }

    public final void checkActivatedUser(int commandCookie, int commandTag, int conditionType, String firstCondition,
                                         String secondCondition, String thirdCondition) {
        // The three conditions are serialized to JSON before the command is built.
        String jsonCondition = DTCheckActivatedUserCmd.toJsonRep(conditionType, firstCondition, secondCondition,
                thirdCondition);
        DTCheckActivatedUserCmd cmd = new DTCheckActivatedUserCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.jsonCondition = jsonCondition;
        // Country code comes from the system context, not from the caller.
        cmd.countryCode = DTSystemContext.getCountryCode();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 543, cmd);
    }

    public void checkAdPlacementInfo(DTCheckAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2096, cmd);
    }

    public final void checkBLADTypes(DTCheckBLADTypesCmd cmd) {
        TZLog.i(tag, "checkBLADTypes ");
        RestCallSender.send(106, cmd);
    }

    public final void checkGoogleVoiceNumber(String phoneNumber) {
        // Uses 0 for both leading int arguments of the three-argument overload.
        checkGoogleVoiceNumber(0, 0, phoneNumber);
    }

    public final void checkGoogleVoiceNumberPortStatus(String phoneNumber) {
        DTCheckGoogleVoiceNumberPortStatusCmd cmd = new DTCheckGoogleVoiceNumberPortStatusCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 551, cmd);
    }

    public void checkLocationRsk() {
        LocationCheckRskCmd cmd = new LocationCheckRskCmd();
        // All three fields come from the current account, device and app build. The caller
        // supplies nothing.
        cmd.userId = AccountManager2.getInstance().getUserId();
        cmd.deviceId = getDeviceId();
        cmd.clientVersion = DtUtil.getAppVersionName();
        RestCallSender.send(1700, cmd);
    }

    public final void checkNumberStatus(DTCheckNumberStatusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2053, cmd);
    }
}
