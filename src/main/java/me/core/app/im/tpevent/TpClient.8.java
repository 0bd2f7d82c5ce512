package me.core.app.im.tpevent;

import android.net.Uri;
import android.text.TextUtils;
import app.stats.GaTracker;
import app.talk.TalkManager;
import app.voip.DeviceConfigManager;
import com.google.gson.JsonObject;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTAppWallReportCmd;
import me.core.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.core.app.im.datatype.DTGPPurchaseFailedCmd;
import me.core.app.im.datatype.DTPSTNEndCallReportCmd;
import me.core.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTReportOfferEventCmd;
import me.core.app.im.datatype.DTReportValidCmd;
import me.core.app.im.datatype.DTRequestDialInNumberCmd;
import me.core.app.im.datatype.DTRequestElraniaID;
import me.core.app.im.datatype.DTRequestFreeSMSInfoCmd;
import me.core.app.im.datatype.DTRequestFriendsPresenceCmd;
import me.core.app.im.datatype.DTRequestNXXListCmd;
import me.core.app.im.datatype.DTRequestPrivateNumberCmd;
import me.core.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.core.app.im.datatype.DTResetNetworkStats;
import me.core.app.im.datatype.DTResignCallRecordingURLCmd;
import me.core.app.im.datatype.DTSMSReportCmd;
import me.core.app.im.datatype.DTSearchAdReportResponse;
import me.core.app.im.datatype.DTSearchUsersCmd;
import me.core.app.im.datatype.DTSendEmailInviteCmd;
import me.core.app.im.datatype.DTSendLoveCmd;
import me.core.app.im.datatype.DTSetGroupBackgroudImageUrlCmd;
import me.core.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.core.app.im.datatype.SearchAdReportCmd;
import me.core.app.im.entity.OfferEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.MessageSendTimeOutMgr;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtilReportOfferEvent;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.im.core.connect.Connector;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Sends client commands and messages through the native TpClientForJNI singleton or
 * RestCallSender. Every native call passes the pointer from getmPtr(), so it must be set up before
 * any of these methods run.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {

    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    /**
     * Message ids already counted by the "nativeSendMessage" analytics event. Ids are only added
     * here, never removed, so a resend with the same id is not counted again.
     */
    Set<String> lastSendMsgIdSet = new HashSet<>();

    private DeliverFailedMessageCache mMessageDeliverMgr;

    private static String tag = "TpClient";

    /**
     * Static, so it is shared by every instance. setCallInfo only overwrites it when the native
     * call returns 0; otherwise the earlier mode stays.
     */
    private static int mAudioMethodMode = 0;//1:JNI 0:java

    /**
     * Counts offer-event uploads that were actually sent, not calls to reportOfferEvents.
     */
    private int requestCount = 0;

    /**
     * Generic native REST call; the meaning of the payload depends entirely on messageType.
     */
    public final void restCall(int messageType, Object param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), messageType, param);
    }

    public final void replaceRegisterPrimaryPhoneNumber(DTReplaceRegisterPrimaryPhoneNumberCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 2130, param);
    }

    public final void reportBlockInboundSMS(DTSMSReportCmd cmd) {
        RestCallSender.send(108, cmd);
    }

    /**
     * The JSON is URI-encoded into the single "json" parameter. "caller" is sent as 1 or 0. Only
     * success is handled, and only by logging.
     */
    public final void reportCallQualityInfo(int totalTime, String serverIP, long elraniaID, String callInfo, boolean isCaller) {
        JsonObject cmd = new JsonObject();
        cmd.addProperty("Duration", totalTime);
        cmd.addProperty("ElraniaId", AccountManager2.getInstance().getElraniaId());
        cmd.addProperty("OtherElraniaId", elraniaID);
        cmd.addProperty("ServerIP", serverIP);
        cmd.addProperty("CallInfo", callInfo);
        cmd.addProperty("clientIP", AccountManager2.getInstance().getAdReportContent());
        cmd.addProperty("ipCountry", AccountManager2.getInstance().getInviteCache());
        cmd.addProperty("ipRegion", AccountManager2.getInstance().getAdSource());
        cmd.addProperty("ipCity", AccountManager2.getInstance().getCampaignInfo());
        cmd.addProperty("ipISP", AccountManager2.getInstance().getReplacementUrl());
        cmd.addProperty("ipContinent", AccountManager2.getInstance().getCampaignUrl());
        cmd.addProperty("caller", isCaller ? 1 : 0);
        DtRequestParams params = new DtRequestParams();
        params.add("json", Uri.encode(cmd.toString()));
        DtHttpUtil.INSTANCE.edgeRequest("/uploadcallquality", params, new DtRequestCallBack<DtBaseModel<Object>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<Object> response) {
                TZLog.i(getTag(), "reportCallQualityInfo response = " + response);
            }
        });
    }

    public void reportGPPurchaseFailed(DTGPPurchaseFailedCmd cmd) {
        RestCallSender.send(5, cmd);
    }

    public void reportOfferEvents(OfferEvent offerEvent) {

        // An empty or null list means nothing is due for upload, so no request is sent and the
        // counter is not bumped.
        String reportEventList = SPUtilReportOfferEvent.checkUploadingEventList(offerEvent);
        if (!TextUtils.isEmpty(reportEventList)) {
            requestCount++;

            DTReportOfferEventCmd cmd = new DTReportOfferEventCmd();
            cmd.json = reportEventList;
            cmd.deviceId = getDeviceId();
            cmd.userId = AccountManager2.getInstance().getUserIdValue();
            RestCallSender.send(902, cmd);
        }
    }

    public final void reportPstnCallEndStatusCode(DTPSTNEndCallReportCmd cmd) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 785, cmd);
    }

    public final void reportValid(int behavior) {
        TZLog.i(tag, "reportValid behavior=" + behavior);

        DTReportValidCmd cmd = new DTReportValidCmd();
        cmd.behavior = behavior;
        RestCallSender.send(953, cmd);
    }

    public final void requestAllFriendsPresence(DTRequestFriendsPresenceCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 279, param);
    }

    public final void requestAllOfflineMessage() {
        this.tpClientJNI.nativeRequestAllOfflineMessage(this.tpClientJNI.getmPtr());
    }

    public final void requestDialInNumber(String countryCode, String areaCode, String npanxx, String nearbyAreaCodeList, int commandTag, int commandCookie) {
        TZLog.i(tag, "requestDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode + " npanxx = " + npanxx + " commandTag = " + commandTag + " commandCookie = " + commandCookie);
        DTRequestDialInNumberCmd cmd = new DTRequestDialInNumberCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.nearbyAreaCodeList = nearbyAreaCodeList;
        cmd.npanxx = npanxx;
        cmd.setCommandTag(commandTag);
        cmd.setCommandCookie(commandCookie);
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 792, cmd);
    }

    public final void requestElraniaID(DTRequestElraniaID param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 517, param);
    }

    public final void requestFreeSMSInfo(DTRequestFreeSMSInfoCmd param) {
        RestCallSender.send(100, param);
    }

    public void requestMultiRatesRateLevelArea(MultiRatesGetRateLevelAreaCmd cmd) {
        RestCallSender.send(652, cmd);
    }

    public final void requestNXXList(DTRequestNXXListCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 537, param);
    }

    public final void requestPrivateNumber(DTRequestPrivateNumberCmd param) {

        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_cmd", null, 0l);
        RestCallSender.send(607, param);
    }

    public final void requestSpecialNumberList(DTRequestSpecialNumberListCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 538, param);
    }

    public final void resetNetworkUsage(DTResetNetworkStats param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 772, param);
    }

    public final void resignCallRecordingURL(DTResignCallRecordingURLCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 1538, param);
    }

    public final void rewardAd(DTAdRewardCmd param) {
        // Short standard-time name in US locale; daylight saving is ignored. For example, a device
        // in America/Los_Angeles sends "PST" even in summer.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        param.timeZone = timeZone;
        TZLog.i(tag, "rewardAd timeZone = " + timeZone + ",amount=" + param.amount);
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 541, param);
    }


    public void searchAdReport(SearchAdReportCmd cmd) {
        TZLog.i(tag, "AdReport, report searchAdReport");
        RestCallSender.send(1007, cmd);
    }

    public void searchAdReportResponse(DTSearchAdReportResponse response) {
        TZLog.i(tag, "AdReport, searchAdReportResponse " + response.toString());
        // Result 1 is success; any other value takes the failure branch.
        if (response.getResult() == 1) { //成功的回调
            GaTracker.getInstance().sendRoutedEvent("appflyer_report", "appflyer_report_success", null, 0l);

            int type = response.getReportType();
            TZLog.i(tag, "AdReport, report success and reportType=" + type);
            // Each successful report type sets its own persisted flag. Types not listed here (e.g.
            // 4 or 5) only send the analytics event and set no flag.
            if (type == 8) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "BeforeActivate", "Succss");

                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_fb_report_file", "sp_fb_report_before_register_key", true);
            } else if (type == 9) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "AfterActivate", "Succss");

                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_fb_report_file", "sp_fb_report_after_register_key", true);
            } else if (type == 2) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_af_report_file", "sp_af_report_before_register_key", true);
            } else if (type == 3) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_af_report_file", "sp_af_report_after_register_key", true);

            } else if (type == 6) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_adjust_report_file", "sp_adjust_report_before_register_key", true);
            } else if (type == 7) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_adjust_report_file", "sp_adjust_report_after_register_key", true);
            }

        } else {
            // On failure no flag is written, so the before/after-register flags keep their
            // previous value.
            TZLog.i(tag, "AdReport, report fail");
            GaTracker.getInstance().sendRoutedEvent("appflyer_report", "appflyer_report_fail", null, 0l);

            // Only the deep-link types 8 and 9 get a failure event of their own.
            if (response.getReportType() == 8) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "BeforeActivate", "Failed");
            }
            if (response.getReportType() == 9) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "AfterActivate", "Failed");
            }
        }
    }

    public final void searchUsers(DTSearchUsersCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 516, param);
    }

    /**
     * Same login gate as sendMessage: when logged out the message goes to the failed cache and
     * nothing is sent natively.
     */
    public final void sendActivateMsgToFristFollowers(final DTMessage message) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        // Marked as delivering before the native send, so the cache already holds it when a native
        // callback arrives.
        mMessageDeliverMgr.addDeliveringMessage(message);
        this.tpClientJNI.nativeSendActivateMsgToFristFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendAppWallReport(DTAppWallReportCmd cmd) {
        // A null command is logged and dropped, not sent.
        if (cmd != null) {
            TZLog.i("AppWallActivity", "upload impression sendAppWallReport cmd.json=" + cmd.json);
            RestCallSender.send(750, cmd);
        } else {
            TZLog.i("AppWallActivity", "upload impression sendAppWallReport cmd=null");
        }
    }

    public void sendConferenceCallNotityPush(DTConferenceCallNotifyPushCmd cmd) {
        RestCallSender.send(608, cmd);

    }

    //這個方法不走消息本機丟失順序邏輯
    public final void sendEmailActivatedMessageToFollwer(DTMessage message) {
        this.tpClientJNI.nativeSendEmailActivateMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendEmailInvite(DTSendEmailInviteCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 1289, param);
    }

    public final void sendLove(DTSendLoveCmd cmd) {
        RestCallSender.send(705, cmd);
    }

    public void sendMessage(final DTMessage message) {
        // A null message is ignored with a debug log.
        if (message == null) {
            TZLog.d(tag, "sendMessage msg is null");
            return;
        }
        TZLog.i(tag, "sendMessage Message send message:" + message);
        // When logged out, the message is kept as failed instead of being sent. It is not marked
        // delivering and no timeout timer is started.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        // This must happen before any early return below, including the group-media branch, so
        // that every sent message is tracked.
        mMessageDeliverMgr.addDeliveringMessage(message);
        //判断是不是需要发送超时的消息
        int type = message.getMsgType();
        // Only these types (plus type 14 below) get a send-timeout timer, keyed by sender id and
        // message id. For example, types 91 to 94 inclusive are covered, but 90 and 95 are not.
        if (type == 1 || type == 2 || type == 3 || type == 5 || type == 6 || type == 9
                || type == 1048648 || (type >= 91 && type <= 94)) {
            MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
            // The consent flag is switched on by the first timed app-to-app message and persisted.
            // Later sends skip this because isConsent() is already true.
            if (!AccountManager2.getInstance().isConsent()) {
                TZLog.i(tag, " send free app messag has sent true");
                AccountManager2.getInstance().setConsent(true);
                SharedPreferencesUtil.saveHasSentAppToAppMessage();
            }
        } else if (type == 14) {
            MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
        }

        // Type 9 sent into the conversation of the active talk gets push type 17. The check runs
        // only when a talk exists, because getCurrentSession() is used only after
        // hasCurrentTalk().
        if (type == 9) {
            if (TalkManager.getInstance().hasCurrentTalk()) {
                if (message.getConversationId().equals(TalkManager.getInstance().getCurrentSession().getConversationId())) {
                    message.setPushMsgType(17);
                }
            }
        }

        // 如果是媒體消息發給群組
        if (message.isGroupChat()&&MessageFactory.isMediaMessageType(message)) {
            TZLog.d(tag," send talkapp group message");
            MessageFactory.sendElraniaGroupMessage(message);
            return;
        }
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
        // Tracks each message id once, and only when it has content.
        if (!TextUtils.isEmpty(message.getContent()) && !lastSendMsgIdSet.contains(message.getMsgId())) {
            lastSendMsgIdSet.add(message.getMsgId());
            String targetServer = Connector.INSTANCE.getTargetServer();
            GaTracker.getInstance().trackProgramAction("dt_msg", "send", "nativeSendMessage", targetServer);
        }
    }

    //这个方法不走消息本机丟失順序邏輯
    public final void sendMessageToFollowers(final DTMessage message) {
        this.tpClientJNI.nativeSendMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    /**
     * Sends directly, without the login gate, delivering cache or timeout timer used by
     * sendMessage.
     */
    public void sendMessageToGroup(DTMessage message) {
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
    }

    public void sendMessageToGroupExceptUser(DTMessage m, long chatId) {
        this.tpClientJNI.nativeSendMessageToGroupExceptUser(this.tpClientJNI.getmPtr(), m, chatId);
    }

    public void sendMessageToGroupTargetUser(DTMessage m, long targetId) {
        this.tpClientJNI.nativeSendMessageToGroupTargetUser(this.tpClientJNI.getmPtr(), m, targetId);
    }

    /**
     * Always starts a timeout timer, whatever the message type. There is no login check or
     * delivering-cache entry.
     */
    public void sendRecallMessage(DTMessage message) {
        MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
        TZLog.i(tag, "sendRecallMessage content:" + message.getContent());
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
    }

    public void sendSMSGroupMessage(DTGroupBaseMessage m) {
        this.tpClientJNI.nativeSendSMSGroupMessage(this.tpClientJNI.getmPtr(), m);
    }

    public final void sendSecondNumActivateMsgToFollowers(final DTMessage message) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);
        this.tpClientJNI.nativeSendSecondNumActivateMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendUDPPingRequest(String ip, int port) {
        this.tpClientJNI.nativeSendUDPPingRequest(this.tpClientJNI.getmPtr(), ip, port);
    }

    public void setCallInfo() {
        // 1 when checkUseJNI() is true, matching the 1:JNI meaning of mAudioMethodMode.
        int isUse16kaudioMode = checkUseJNI() ? 1 : 0;
        // 16000 Hz unless the device config asks for 44k. In that case the device's own output
        // rate is used, which may be something like 48000 rather than 44100.
        int sampleRate = DeviceConfigManager.getInstance().isUse44kSampleRate() ? DeviceConfigManager.getInstance().getOutputSampleRate() : 16000;
        int staticNoiseLimit = DeviceConfigManager.getInstance().getStaticNoiseLimit();
        // Log files go under the SD-card root in a "log" subfolder.
        int result = tpClientJNI.nativeSetCallInfo(SDCardUtil.RootDirPathOnSdcard + "log", isUse16kaudioMode, sampleRate, staticNoiseLimit);
        if (result == 0) {
            mAudioMethodMode = isUse16kaudioMode;
        }
        TZLog.i(tag, "tempMode: " + isUse16kaudioMode + " sampleRate: " + sampleRate + " staticNoiseLimit: " + staticNoiseLimit + " result: " + result);
    }

    public void setClientMcsRUDPEnabled(boolean isRUDPEnabled) {
        TpClientForJNI.nativeSetClientMcsRUDPEnabled(tpClientJNI.getmPtr(), isRUDPEnabled);
    }

    public void setClientSecureSocketEnabled(boolean enabled) {
        this.tpClientJNI.nativeSetClientSecureSocketEnabled(this.tpClientJNI.getmPtr(), enabled);
    }

    /**
     * setCallInfo runs first so the audio mode is settled before the socket options are applied.
     */
    public final void setDeviceAudioMode() {
        setCallInfo();

        boolean isRup = DeviceConfigManager.getInstance().isRudpEnabled();
        boolean isClientSecureSocketEnabled = DeviceConfigManager.getInstance().isSocketSecureEnabledFor(true);
        boolean isEncrypAgileEnabled = DeviceConfigManager.getInstance().isAntiDPIEnabledFor(true);

        TZLog.i(tag, "TpClient setCallInfo isRupEnabled = " + isRup + " isClientSecureSocketEnabled = " + isClientSecureSocketEnabled + " antiDPIEnabled = " + isEncrypAgileEnabled);

        try {

            // RUDP is left untouched when the network monitor reports it blocked. In that case the
            // isRudpEnabled config value is ignored.
            if (!DTApplication.getInstance().getNetworkMonitor().isRudpBlocked()) {
                setClientMcsRUDPEnabled(isRup);
            }
            // The remaining options are applied in order inside one try. If one throws, including
            // a native linkage error, the options after it are skipped without notice.
            setSocketAntiDPIEnabled(isEncrypAgileEnabled);
            setClientSecureSocketEnabled(isClientSecureSocketEnabled);
        } catch (Throwable e) {
            // errors while applying the socket options are ignored
        }

    }

    public void setGroupBackgrounImageUrl(DTSetGroupBackgroudImageUrlCmd cmd) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 564, cmd);
    }

    public final void setLogPath(String logPath) {
        this.tpClientJNI.nativeSetLogPath(logPath);
    }

    public void setMyInfo(String displayName, String headPhotoURL, String userStatus, long birthday) {
        this.tpClientJNI.nativeSetMyInfo(this.tpClientJNI.getmPtr(), displayName, headPhotoURL, userStatus, birthday);
    }

}
