/*
 * Holds the measurements of one internet PSTN call, filled in through setters, and turns them into
 * a JSON string with buildQualityReportJson. That method mixes these fields with device, app,
 * location, network, pre-call test and device-config values read from app-wide singletons, plus
 * session and server details taken from the given call. Callers set whatever they know before
 * building. A field that was never set goes out with its default (0, false, or left out when a
 * String is null), except callQuality and audioMethodMode, which start at -1. The builder logs the
 * finished string and returns it, or returns null when a JSONException stops it.
 */
package me.core.app.im.call;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.RtcServerListManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.syvovik.app.im.call.VoiceDataStatistics;
import me.syvovik.app.im.log.TZLog;

import app.voip.DeviceConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PstnCallQualityReport {
    /**
     * Set to -1 by the constructor, so a report built before setCallQuality carries -1 rather than
     * 0.
     */
    public int callQuality;
    public String edge;
    public boolean forceUseTcp;
    /**
     * Optional: when null, the senderTrace and receiverTrace keys are left out of the report.
     */
    public VoiceDataStatistics voiceStatistics;
    public String codec;
    public String routePath;
    public String pgs;
    public String phoneNumber;
    public String sessionTag;
    public String mediaAddress;
    public long transactionId;
    /**
     * Optional: written to the report only when non-null.
     */
    public String qualityInfo;
    public String callInfo;
    public int providerId;
    public int rateLevelId;
    /**
     * Starts at -1 and is written as is if setAudioMethodMode is never called.
     */
    public int audioMethodMode = -1;
    public int globalMaxSendoutJitter;
    public int maxRecordVolume;
    public int vadStatus;
    public int callStatus;
    public int callDuration;

    public PstnCallQualityReport() {
        this.callQuality = -1;
    }

    public void setMediaAddress(String mediaAddress) {
        this.mediaAddress = mediaAddress;
    }

    public void setQualityInfo(String qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setPgs(String pgs) {
        this.pgs = pgs;
    }

    public void setCallInfo(String callInfo) {
        this.callInfo = callInfo;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public void setRateLevelId(int rateLevelId) {
        this.rateLevelId = rateLevelId;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setCallQuality(int quality) {
        this.callQuality = quality;
    }

    public void setVadStatus(int vadStatus) {
        this.vadStatus = vadStatus;
    }

    public void setVoiceStatistics(VoiceDataStatistics voiceStatistics) {
        this.voiceStatistics = voiceStatistics;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    /**
     * Builds the report in one pass: fixed device and app values, then this object's fields, then
     * call details from pstnCall, then network, pre-call test and device-config values. pstnCall
     * may be null; the ping detail, sessionId and server IP keys are then omitted. String fields
     * still null are dropped by JSONObject.put rather than written as JSON null. The result is
     * logged at debug level before it is returned.
     */
    public String buildQualityReportJson(InternetPstnCall pstnCall) {
        JSONObject json = new JSONObject();
        try {
            json.put("DeviceModel", DtAppInfo.getInstance().getVerifiedEmailValue());
            json.put("OS", DtAppInfo.getInstance().getPhoneTemp());
            json.put("AppVersion", DtUtil.getAppVersionCodeWithBuildNumber());
            json.put("country", DtUtil.getADCountryCode());
            json.put("pgs", getPgs());
            json.put("mediaAddress", getMediaAddress());
            json.put("codec", getCodec());
            json.put("edge", getEdge());
            json.put("providerId", getProviderId());
            json.put("transactionId", getTransactionId());
            json.put("phoneNumber", getPhoneNumber());
            json.put("callDuration", getCallDuration());
            json.put("callQuality", getCallQuality());
            json.put("maxRecordVolume", getMaxRecordVolume());
            json.put("audioMethodMode", getAudioMethodMode());
            // Written as a JSON boolean, whereas RudpStatus on the next line and the 44k
            // sample-rate flag further down are encoded as 1 or 0.
            json.put("forceUseTcp", this.forceUseTcp);
            json.put("RudpStatus", TpClient.getInstance().isClientMcsRUDPEnabled() ? 1 : 0);
            json.put("VadStatus", this.vadStatus);
            json.put("globalMaxSendoutJitter", getGlobalMaxSendoutJitter());
            json.put("routePath", getRoutePath());
            json.put("from", DTSystemContext.getCountryCode());
            json.put("ISOCountry", DtUtil.getRealCountryIso());
            json.put("clientIP", DtAppInfo.getInstance().getAdReportContent());
            json.put("ipCountry", DtAppInfo.getInstance().getInviteCache());
            json.put("ipRegion", DtAppInfo.getInstance().getAdSource());
            json.put("ipCity", DtAppInfo.getInstance().getCampaignInfo());
            json.put("ipISP", DtAppInfo.getInstance().getReplacementUrl());
            json.put("ipContinent", DtAppInfo.getInstance().getCampaignUrl());
            // Every report built here carries caller = 1.
            json.put("caller", 1);
            TZLog.d("PSTNCallConnectedInfo", "ADFree, PSTN Call report isADFree: " + SharedPreferenceUtilVariousStatus.isADFree());
            json.put("isADFree", SharedPreferenceUtilVariousStatus.isADFree());
            if (pstnCall != null) {
                if (pstnCall.getDtCall() != null) {
                    DTCall call = pstnCall.getDtCall();
                    // Any exception while looking up the ping detail is swallowed here, so the
                    // remaining keys are still written and only RTCPingDetailArray is missing.
                    try {
                        json.put("RTCPingDetailArray", RtcServerListManager.getInstance().toJsonByIp(call.getBestServerInfo().pingAddress));
                    } catch (Exception e) {
                    }
                    json.put("sessionId", call.getSessionId2());
                    // The server IP is added only when best-server info exists for the call.
                    if (call.getBestServerInfo() != null) {
                        json.put("RTCPingServerIPAdress", call.getBestServerInfo().serverIp);
                    }
                }
            }
            // The literal string "false" is written for every report, not a boolean.
            json.put("connVPN", "false");
            json.put("ipAddress", DTSystemContext.getLocalIpAddress());
            if (this.qualityInfo != null) {
                json.put("qualityInfo", this.qualityInfo);
            }
            // The pre-call result is stored as its toString text, and only when a latest result
            // exists.
            PreCallNetworkTest.NetworkQuality pretest = PreCallNetworkTest.getInstance().getLatestQuality();
            if (pretest != null) {
                json.put("pretest", pretest.toString());
            }
            json.put("network", DTSystemContext.getNetworkTypeDesc());
            json.put("network signal", DTApplication.getInstance().getNetworkMonitor().getSignalLevel());
            json.put("pre-call test signal", PreCallNetworkTest.getInstance().getSignalLevel());
            // Reads the same getAdSource value that was already written as ipRegion.
            json.put("countryRegion", DtAppInfo.getInstance().getAdSource());
            json.put("44kSamRateStatus", DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0);
            json.put("StaticNoiseLimitStatus", DeviceConfigManager.getInstance().getStaticNoiseLimit());
            json.put("RudpPriorToTcp", DeviceConfigManager.getInstance().getRudpPriorToTcp());
            json.put("ParallelSession", DeviceConfigManager.getInstance().getParallelSession());
            json.put("rateLevelId", this.rateLevelId);
            if (this.voiceStatistics != null) {
                json.put("senderTrace", this.voiceStatistics.getSenderVoicetrace());
                json.put("receiverTrace", this.voiceStatistics.getRecvVoiceTrace());
            }
            String jsonRep = json.toString();
            TZLog.d("PSTNCallConnectedInfo", "reportPstnCallQualityFeedback jsonRep=" + jsonRep);
            return jsonRep;
        } catch (JSONException e) {
            TZLog.e("PSTNCallConnectedInfo", "parse json object exception");
            return null;
        }
    }

    public int getAudioMethodMode() {
        return this.audioMethodMode;
    }

    public int getCallDuration() {
        return this.callDuration;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getEdge() {
        return this.edge;
    }

    public int getGlobalMaxSendoutJitter() {
        return this.globalMaxSendoutJitter;
    }

    public int getMaxRecordVolume() {
        return this.maxRecordVolume;
    }

    public String getMediaAddress() {
        return this.mediaAddress;
    }

    public String getPgs() {
        return this.pgs;
    }

    public String getCallInfo() {
        return this.callInfo;
    }

    public int getCallStatus() {
        return this.callStatus;
    }

    public int getRateLevelId() {
        return this.rateLevelId;
    }

    public String getRoutePath() {
        return this.routePath;
    }

    public String getSessionTag() {
        return this.sessionTag;
    }

    public String getCodec() {
        return this.codec;
    }

    public long getTransactionId() {
        return this.transactionId;
    }

    public int getCallQuality() {
        return this.callQuality;
    }

    public int getVadStatus() {
        return this.vadStatus;
    }

    public int getProviderId() {
        return this.providerId;
    }

    /**
     * buildQualityReportJson reads the field directly instead of through this getter.
     */
    public boolean isForceUseTcp() {
        return this.forceUseTcp;
    }

    public void setAudioMethodMode(int audioMethodMode) {
        this.audioMethodMode = audioMethodMode;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEdge(String edge) {
        this.edge = edge;
    }

    public void setForceUseTcp(boolean forceUseTcp) {
        this.forceUseTcp = forceUseTcp;
    }

    public void setGlobalMaxSendoutJitter(int globalMaxSendoutJitter) {
        this.globalMaxSendoutJitter = globalMaxSendoutJitter;
    }

    public void setMaxRecordVolume(int maxRecordVolume) {
        this.maxRecordVolume = maxRecordVolume;
    }
}
