/*
 * Collects details of one free call connection (peers, route, session, network, codec and
 * transport settings) through setters, then turns them into a JSON report with toJson. The report
 * mixes these fields with values fetched at call time from Build, AccountManager, DtUtil,
 * DeviceConfigManager and the latest PreCallNetworkTest result, and logs the finished string
 * before returning it. callType starts as "free" and callQuality as -1, which toJson treats as no
 * quality set. Any exception while building the JSON makes toJson return null instead of a partial
 * report.
 */
package me.core.app.im.call;

import android.os.Build;

import app.voip.DeviceConfigManager;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class FreeCallConnectionInfo {
    public String myElraniaId;
    public long otherUserId;
    public int audioMethodMode;

    public boolean host;
    /**
     * Default type written to the report unless setCallType replaces it.
     */
    public String callType = "free";
    public String routePath;
    public int duration;
    public String deviceInfo;

    /**
     * -1 marks an unset quality; toJson writes callQuality only when it is 0 or higher.
     */
    public int callQuality = -1;
    public long sessionId;

    public String netInfo;

    public boolean clientRudpStatus;
    public boolean forceUseTcp;
    public boolean allowStreamVad;
    public String codec;
    public String from;
    public String to;
    public String debugInfo;
    public String qualityInfo;
    public String errorInfo;
    public int globalMaxSendoutJitter;
    public String targetCallInfo;

    public FreeCallConnectionInfo() {
    }

    public void setClientRudpStatus(boolean clientRudpStatus) {
        this.clientRudpStatus = clientRudpStatus;
    }

    public void setForceUseTcp(boolean forceUseTcp) {
        this.forceUseTcp = forceUseTcp;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGlobalMaxSendoutJitter(int globalMaxSendoutJitter) {
        this.globalMaxSendoutJitter = globalMaxSendoutJitter;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public void setMyElraniaId(String myElraniaId) {
        this.myElraniaId = myElraniaId;
    }

    public void setNetInfo(String netInfo) {
        this.netInfo = netInfo;
    }

    public void setOtherUserId(long otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setQualityInfo(String qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSessionId(long sId) {
        this.sessionId = sId;
    }

    public void setTargetCallInfo(String targetCallInfo) {
        this.targetCallInfo = targetCallInfo;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Builds a fresh JSONObject on every call, so setter changes show up in the next report. Null
     * string fields such as from or to are left out, because JSONObject.put with a null value
     * removes the key.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myElraniaId", getMyElraniaId());
            jsonObject.put("otherUserId", getOtherUserId());
            jsonObject.put("duration", getDuration());
            jsonObject.put("routePath", getRoutePath());
            jsonObject.put("isHost", isHost());
            jsonObject.put("callType", callType);
            // Example: the default -1 omits the key, while setCallQuality(0) writes it as 0.
            if (callQuality >= 0) {
                jsonObject.put("callQuality", getCallQuality());
            }
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", AccountManager.getInstance().getVerifiedEmailValue());
            jsonObject.put("sessionId", getSessionId());
            jsonObject.put("AppVersion", DtUtil.getAppVersionCodeWithBuildNumber());
            jsonObject.put("OS", AccountManager.getInstance().getPhoneTemp());
            jsonObject.put("netInfo", getNetInfo());
            // A null codec becomes an empty string, so the codec key is present even before a
            // codec is set.
            jsonObject.put("codec", getCodec() != null ? getCodec() : "");
            jsonObject.put("from", getFrom());
            jsonObject.put("to", getTo());
            jsonObject.put("ClientRUDPStatus", isClientRudpStatus());
            jsonObject.put("allowStreamVAD", isAllowStreamVad());
            jsonObject.put("forceUseTcp", isForceUseTcp());
            jsonObject.put("audioMethodMode", getAudioMethodMode());
            // Reads the shared pre-call test result at report time; without one the pretest key
            // holds an empty string rather than being dropped.
            PreCallNetworkTest.NetworkQuality testResult = PreCallNetworkTest.getInstance().getLatestQuality();
            jsonObject.put("pretest", testResult != null ? testResult.toString() : "");
            jsonObject.put("qualityInfo", getQualityInfo());
            jsonObject.put("ErrorInfo", getErrorInfo());
            jsonObject.put("globalMaxSendoutJitter", getGlobalMaxSendoutJitter());

            // targetCallInfo must hold JSON object text; a string that does not parse throws, and
            // the catch below turns the whole report into null.
            if (targetCallInfo != null) {
                jsonObject.put("targetCallInfo", new JSONObject(targetCallInfo));
            }

            jsonObject.put("countryRegion", AccountManager.getInstance().getAdSource());
            jsonObject.put("RudpPriorToTcp", DeviceConfigManager.getInstance().getRudpPriorToTcp());
            jsonObject.put("ParallelSession", DeviceConfigManager.getInstance().getParallelSession());
            // The full report is logged at debug level before it is returned.
            String jsonString = jsonObject.toString();
            TZLog.d("DTCallConnectedInfo", "Freecall connection info " + jsonString);
            return jsonString;
        } catch (Exception e) {

        }
        return null;
    }

    public int getAudioMethodMode() {
        return this.audioMethodMode;
    }

    public int getDuration() {
        return duration;
    }

    public int getCallQuality() {
        return callQuality;
    }

    public String getCallType() {
        return callType;
    }

    public String getCodec() {
        return codec;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getFrom() {
        return from;
    }

    public int getGlobalMaxSendoutJitter() {
        return globalMaxSendoutJitter;
    }

    public String getMyElraniaId() {
        return myElraniaId;
    }

    public String getNetInfo() {
        return netInfo;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

    public String getQualityInfo() {
        return qualityInfo;
    }

    public String getRoutePath() {
        return routePath;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getTo() {
        return to;
    }

    public boolean isAllowStreamVad() {
        return allowStreamVad;
    }

    public boolean isClientRudpStatus() {
        return clientRudpStatus;
    }

    public boolean isForceUseTcp() {
        return forceUseTcp;
    }

    public boolean isHost() {
        return host;
    }

    public void setAllowStreamVad(boolean allowStreamVad) {
        this.allowStreamVad = allowStreamVad;
    }

    public void setAudioMethodMode(int audioMethodMode) {
        this.audioMethodMode = audioMethodMode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallQuality(int callQuality) {
        this.callQuality = callQuality;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
