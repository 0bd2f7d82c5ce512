/*
 * Holds the VoIP settings for one call type as plain integer fields and two raw lists. It covers
 * transport, P2P, FEC, VAD, frame size, audio JNI, and evaluation limits along with country and
 * provider lists. VoipConfigData keeps instances keyed by call type and reads the flag fields by
 * comparing them with BOOL.TRUE. Several fields have setters but no getter, and are readable only
 * directly or through toString.
 */
package app.voip;

import java.util.ArrayList;
import java.util.Arrays;

public class VoipCallParam {
    /**
     * Same value as call type 1, which VoipConfigData.getParamForCallType maps to the "pstn"
     * entry.
     */
    public static int TYPE_PSTN = 1;
    /**
     * Same value as call type 2, which getParamForCallType maps to the "freecall" entry.
     */
    public static int TYPE_FREECALL = 2;
    public int type;
    /**
     * VoipConfigData.isForceUseTcp treats this as on only when it equals BOOL.TRUE.
     */
    public int forceUseTcp;
    public int disableP2P;
    public int fecStatus;
    public int fecLevel;
    /**
     * VoipConfigData.isVadEnabled treats this as on only when it equals BOOL.TRUE.
     */
    public int vadStatus;
    public int vadLevel;
    public int callFrameSize;
    /**
     * Read on the "pstn" entry by VoipConfigData.isPstnEnabled, which needs it to equal BOOL.TRUE.
     */
    public int audioJniStatus;
    public int evaluateStatus;
    public int evaluateFor2g;
    public int evaluateForWeakWifi;
    public int evaluateLimit;
    public int evaluateProbRate;
    /**
     * Both lists stay null until set; toString handles that case.
     */
    public ArrayList evaluateCountryList;
    public ArrayList evaluateProviderList;

    public int getAudioJniStatus() {
        return this.audioJniStatus;
    }

    public ArrayList getEvaluateCountryList() {
        return this.evaluateCountryList;
    }

    public ArrayList getEvaluateProviderList() {
        return this.evaluateProviderList;
    }

    public int getEvaluateFor2g() {
        return this.evaluateFor2g;
    }

    public int getEvaluateForWeakWifi() {
        return this.evaluateForWeakWifi;
    }

    public int getEvaluateLimit() {
        return this.evaluateLimit;
    }

    public int getEvaluateProbRate() {
        return this.evaluateProbRate;
    }

    public int getEvaluateStatus() {
        return this.evaluateStatus;
    }

    public int getForceUseTcp() {
        return this.forceUseTcp;
    }

    public int getVadStatus() {
        return this.vadStatus;
    }

    public void setAudioJniStatus(int status) {
        this.audioJniStatus = status;
    }

    public void setCallFrameSize(int size) {
        this.callFrameSize = size;
    }

    public void setDisableP2P(int disable) {
        this.disableP2P = disable;
    }

    /**
     * Stores the caller's list itself, so later changes made through that reference show up here.
     */
    public void setEvaluateCountryList(ArrayList list) {
        this.evaluateCountryList = list;
    }

    public void setEvaluateProviderList(ArrayList list) {
        this.evaluateProviderList = list;
    }

    public void setEvaluateFor2g(int evaluateFor2g) {
        this.evaluateFor2g = evaluateFor2g;
    }

    public void setEvaluateForWeakWifi(int evaluateForWeakWifi) {
        this.evaluateForWeakWifi = evaluateForWeakWifi;
    }

    public void setEvaluateLimit(int EvaluateLimit) {
        this.evaluateLimit = EvaluateLimit;
    }

    public void setEvaluateProbRate(int probRate) {
        this.evaluateProbRate = probRate;
    }

    public void setEvaluateStatus(int status) {
        this.evaluateStatus = status;
    }

    public void setFecLevel(int fecLevel) {
        this.fecLevel = fecLevel;
    }

    public void setFecStatus(int fecStatus) {
        this.fecStatus = fecStatus;
    }

    public void setForceUseTcp(int forceUseTcp) {
        this.forceUseTcp = forceUseTcp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVadLevel(int vadLevel) {
        this.vadLevel = vadLevel;
    }

    public void setVadStatus(int vadStatus) {
        this.vadStatus = vadStatus;
    }

    /**
     * Builds a one-line dump for logging whose labels use m-prefixed names that differ from the
     * field names. A null list prints nothing after its label; a set list prints like [a, b].
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mType:" + this.type)
                .append("; mForceUseTcp:" + this.forceUseTcp)
                .append("; mDisableP2P:" + this.disableP2P)
                .append("; mFECStatus:" + this.fecStatus)
                .append("; mFECLevel:" + this.fecLevel)
                .append("; mVADStatus:" + this.vadStatus)
                .append("; mVADLevel:" + this.vadLevel)
                .append("; mCallFrameSize:" + this.callFrameSize)
                .append("; mAuidoJniStatus:" + this.audioJniStatus)
                .append("; mEvaluatestatus:" + this.evaluateStatus)
                .append("; mEvaluatefor2g:" + this.evaluateFor2g)
                .append("; mEvaluateforweakwifi:" + this.evaluateForWeakWifi)
                .append("; mEvaluatelimit:" + this.evaluateLimit)
                .append("; mEvaluateprobrate:" + this.evaluateProbRate)
                .append("; mEvaluateCountryList: " + (this.evaluateCountryList != null ? Arrays.toString(this.evaluateCountryList.toArray()) : ""))
                .append("; mEvaluateProviderList: " + (this.evaluateProviderList != null ? Arrays.toString(this.evaluateProviderList.toArray()) : ""));

        return builder.toString();
    }
}
