/*
 * Holds the client VoIP configuration: global flags for socket security, anti-DPI, reliable UDP,
 * bad-network indicators, 44k sample rate and mode, plus per-call-type VoipCallParam entries in
 * paramMap. Integer flags count as on only when they equal BOOL.TRUE, and the is* methods turn
 * them into booleans. Per-call queries go through getParamForCallType, which maps call type 1 or 2
 * to the "pstn" or "freecall" key. Those queries answer false when no entry is stored.
 */
package app.voip;

import java.util.HashMap;

import me.core.app.im.datatype.BOOL;
import me.syvovik.app.im.log.TZLog;

public class VoipConfigData {

    /**
     * Unlike the other flags this is a real boolean, and it starts true.
     */
    public boolean enabled = true;
    public int mClientSockSecurity;
    public int mAntiDPIEnabled;
    public int mClientRUDP;
    public String mHash;
    public int mPretestbadindicatestatus;
    public int mPretestbadindicatelimit;
    public int mWifibadindicatestatus;
    public int mWifibadindicatelimit;
    /**
     * Integer flags start at BOOL.FALSE, except mRudpPriorToTcp which starts at BOOL.TRUE; fields
     * with no initializer start at 0.
     */
    public int m44kSampleRate = BOOL.FALSE;
    public int mMode = 0;
    /**
     * getParamForCallType and isPstnEnabled read only the "pstn" and "freecall" keys, while
     * getParam and putParam accept any string.
     */
    public HashMap<String, VoipCallParam> paramMap = new HashMap<String, VoipCallParam>();
    public String configTag = "";
    public int pingLevel = 0; 
    public String configSignature = "";
    public int configSeed = 0;

    public int mStaticNoiseLimit = BOOL.FALSE;
    public int mRudpPriorToTcp = BOOL.TRUE;
    
    public int mParallelSession = BOOL.FALSE;
    public int rtcPingEnabled = BOOL.FALSE;
    public int rtcPingCount;

    public void setConfigSeed(int configSeed) {
        this.configSeed = configSeed;
    }

    public void setConfigSignature(String configSignature) {
        this.configSignature = configSignature;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPingLevel(int pingLevel) {
        this.pingLevel = pingLevel;
    }

    public void setPretestBadIndicateLimit(int pretestBadIndicateLimit) {
        this.mPretestbadindicatelimit = pretestBadIndicateLimit;
    }

    public void setPretestBadIndicateStatus(int pretestBadIndicateStatus) {
        this.mPretestbadindicatestatus = pretestBadIndicateStatus;
    }

    public void setRudpPriorToTcp(int rudpPriorToTcp) {
        this.mRudpPriorToTcp = rudpPriorToTcp;
    }

    public void setStaticNoiseLimit(int staticNoiseLimit) {
        this.mStaticNoiseLimit = staticNoiseLimit;
    }

    public void setSampleRate44k(int sampleRate44k) {
        this.m44kSampleRate = sampleRate44k;
    }

    public void setWifiBadIndicateLimit(int wifiBadIndicateLimit) {
        this.mWifibadindicatelimit = wifiBadIndicateLimit;
    }

    public void setWifiBadIndicateStatus(int wifiBadIndicateStatus) {
        this.mWifibadindicatestatus = wifiBadIndicateStatus;
    }

    public boolean isSampleRate44k() {
        return BOOL.TRUE == m44kSampleRate;
    }

    public int getAntiDpiEnabled() {
        return mAntiDPIEnabled;
    }

    public String getHash() {
        return mHash;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getPingLevel() {
        return this.pingLevel;
    }

    public int getPretestBadIndicateLimit() {
        return this.mPretestbadindicatelimit;
    }

    public int getRudpPriorToTcp() {
        return this.mRudpPriorToTcp;
    }

    public int getStaticNoiseLimit() {
        return this.mStaticNoiseLimit;
    }

    /**
     * Returns null when nothing is stored under the given key.
     */
    public VoipCallParam getParam(String type) {
        return paramMap.get(type);
    }

    // call type 1 is a pstn call, 2 is a free call; anything else has no param
    public final VoipCallParam getParamForCallType(int callType) {
        VoipCallParam voipCallParam = null;
        if (callType == 1) {
            voipCallParam = paramMap.get("pstn");
            TZLog.d("VoipConfigData", "get pstn param");
        } else if (callType == 2) {
            voipCallParam = paramMap.get("freecall");
            TZLog.d("VoipConfigData", "get free call param");
        }
        return voipCallParam;
    }

    public int getWifiBadIndicateLimit() {
        return this.mWifibadindicatelimit;
    }

    public boolean isClientSockSecurity() {
        return BOOL.TRUE == mClientSockSecurity;
    }

    public boolean isPstnEnabled() {
        VoipCallParam paramPstn = paramMap.get("pstn");
        // Needs both a "pstn" entry and its audio JNI flag equal to BOOL.TRUE; with no entry the
        // result is false.
        return paramPstn != null && paramPstn.getAudioJniStatus() == BOOL.TRUE;
    }

    public boolean isPretestBadIndicateStatus() {
        return BOOL.TRUE == mPretestbadindicatestatus;
    }

    public boolean isClientRudp() {
        return BOOL.TRUE == mClientRUDP;
    }

    public boolean isForceUseTcp(int callType) {
        // Starts false so that an unknown call type or a missing entry reports no forced TCP; for
        // example isForceUseTcp(3) gets a null param and returns false.
        boolean isForceUseTcp = false;
        VoipCallParam param = getParamForCallType(callType);
        if (param != null) {
            isForceUseTcp = (param.getForceUseTcp() == BOOL.TRUE);
        }
        return isForceUseTcp;
    }

    public boolean isVadEnabled(int callType) {
        // Falls back the same way as isForceUseTcp: false for an unknown call type or a missing
        // entry.
        boolean vaddEnabled = false;
        VoipCallParam param = getParamForCallType(callType);
        if (param != null) {
            vaddEnabled = (param.getVadStatus() == BOOL.TRUE);
        }
        return vaddEnabled;
    }

    public boolean isWifiBadIndicateStatus() {
        return BOOL.TRUE == mWifibadindicatestatus;
    }

    public void putParam(String type, VoipCallParam param) {
        // Putting a key that is already present replaces the earlier entry.
        paramMap.put(type, param);
    }

    public void setAntiDpiEnabled(int isEnabled) {
        mAntiDPIEnabled = isEnabled;
    }

    /**
     * Dumps only the global flags and hash. It leaves out enabled, mMode, paramMap, configTag,
     * pingLevel, configSignature, configSeed and rtcPingCount.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mClientSockSecurity:" + mClientSockSecurity)
                .append(" mAntiDPIEnabled: " + mAntiDPIEnabled)
                .append("; mClientRUDP:" + mClientRUDP)
                .append("; mHash:" + mHash)
                .append("; mPretestbadindicatestatus:" + mPretestbadindicatestatus)
                .append("; mPretestbadindicatelimit:" + mPretestbadindicatelimit)
                .append("; mWifibadindicatestatus:" + mWifibadindicatestatus)
                .append("; mWifibadindicatelimit:" + mWifibadindicatelimit)
                .append(" 44kSampleRate = " + m44kSampleRate)
                .append("; mStaticNoiseLimit = " + this.mStaticNoiseLimit)
                .append("; mRudpPriorToTcp = " + this.mRudpPriorToTcp)
                .append("; mParallelSession = " + this.mParallelSession)
                .append("; rtcPingEnabled = " + this.rtcPingEnabled);

        return builder.toString();
    }

    public void setClientRudp(int clientRudp) {
        mClientRUDP = clientRudp;
    }

    public void setClientSockSecurity(int clientSockSecurity) {
        mClientSockSecurity = clientSockSecurity;
    }

    /**
     * rtcPingCount has no getter in this class, so callers read the public field directly.
     */
    public void setRtcPingCount(int rtcPingCount) {
        this.rtcPingCount = rtcPingCount;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public void setConfigTag(String tag) {
        this.configTag = tag;
    }

    /**
     * mMode starts at 0 and getMode returns it unchanged.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

}
