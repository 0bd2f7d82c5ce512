/*
 * Keeps one process-wide VoIP device configuration. At startup it reads a JSON file from the app's
 * private device_config directory. It requests a newer config when the server's version code is
 * higher than the stored one, parses the reply into a VoipConfigData and writes the JSON back to
 * disk on a background thread. The version code and located country code are kept in shared
 * preferences and are always written together. Getters read the in-memory voipConfig and fall back
 * to fixed defaults while it is null. handleDeviceConfigResponse also pushes the RUDP,
 * secure-socket and anti-DPI switches to TpClient.
 */
package app.voip;

import android.content.Context;
import android.media.AudioManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import apptype.UrlConstants;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTGetDeviceConfigCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceConfigManager {

    /**
     * Passed to Context.getDir with mode 0 (private), so the config file lives at that directory
     * plus "/voip".
     */
    private static final String DEVICE_CONFIG_DIR = "device_config";
    /**
     * Preference file and keys that hold the version code and the located country code;
     * savePrefsVersionInfo writes both values on every call.
     */
    private static final String DEVICE_CONFIG_PREFER_NAME = "DeviceConfig";
    private static final String DEVICE_CONFIG_PREF_VERCODE = "deviceConfigVerCode";
    private static final String DEVICE_CONFIG_PREF_LOCATE_CC = "locateCC";

    private static final String TAG = "DeviceConfigManager";

    /**
     * Holder for the shared instance, which the JVM creates when this nested class is first
     * initialized. The constructor is public, so other instances can exist, but getInstance always
     * returns this one.
     */
    public abstract static class InstanceHolder {
        public static final DeviceConfigManager instance = new DeviceConfigManager();

        public static DeviceConfigManager getInstance() {
            return instance;
        }
    }

    /**
     * Version code of the config last written to disk. It is 0 when none was saved or after
     * clearConfig, so any positive server version counts as newer in
     * handleVersionCodeListResponse.
     */
    public int deviceConfigVerCode;
    /**
     * Located country code, taken from the command tag of the last device-config response; it is 0
     * if it was never saved. 971 is the value the code compares against for UAE users.
     */
    public int locateCC;
    /**
     * Null until loadVoipConfig or handleDeviceConfigResponse supplies a parsed config; every
     * getter below has a fallback for null.
     */
    public VoipConfigData voipConfig;
    /**
     * Set to true by handleDeviceConfigResponse when the received hash differs from the current
     * one, or when no config was loaded yet.
     */
    public boolean voipConfigChanged = false;

    public DeviceConfigManager() {
    }

    public static DeviceConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the value that createVoipConfigData fills from poorQualityShowDialog in the
     * multiRatesDialog section, or false with no config.
     */
    public boolean isSecureConfigEnabled() {
        if (voipConfig == null) {
            return false;
        }
        return voipConfig.isEnabled();
    }

    /**
     * True with no config, which matches createVoipConfigData using 1 when wifibadindicatestatus
     * is absent.
     */
    public boolean isWifiBadIndicateStatus() {
        if (voipConfig != null) {
            return voipConfig.isWifiBadIndicateStatus();
        }
        return true;
    }
    
    public boolean isPretestBadEnabled() {
        if (voipConfig != null) {
            return voipConfig.isPretestBadIndicateStatus();
        }
        return true;
    }

    /**
     * Returns the mode that createVoipConfigData sets from callfailedCounts; 0 with no config.
     */
    public int getSockSecurity() {
        if (voipConfig == null) {
            return 0;
        }
        return voipConfig.getMode();
    }

    /**
     * Returns the ping level that createVoipConfigData sets from ratio; 0 with no config.
     */
    public int getRudpMode() {
        if (voipConfig == null) {
            return 0;
        }
        return voipConfig.getPingLevel();
    }

    /**
     * Returns the raw parsed ParallelSession integer, not a boolean, so values other than BOOL's
     * constants pass through unchanged.
     */
    public int getParallelSession() {
        if (voipConfig != null) {
            return voipConfig.mParallelSession;
        }
        return BOOL.FALSE;
    }

    /**
     * True only when the parsed EnableRTCPingSession value equals BOOL.TRUE; a missing key parses
     * to BOOL.FALSE.
     */
    public boolean isRtcPingSessionEnabled() {
        if (voipConfig == null) {
            return false;
        }
        return voipConfig.rtcPingEnabled == BOOL.TRUE;
    }

    /**
     * BOOL.TRUE with no config, the same default that createVoipConfigData uses when
     * rudpPriorToTcp is absent.
     */
    public int getRudpPriorToTcp() {
        if (voipConfig != null) {
            return voipConfig.getRudpPriorToTcp();
        }
        return BOOL.TRUE;
    }

    /**
     * True when there is no config or no freecall section. Otherwise it follows evaluatestatus,
     * which createVoipParam sets to 1 when the key is missing.
     */
    public boolean isFreecallQualityEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("freecall");
            if (param != null) {
                return param.getEvaluateStatus() == BOOL.TRUE;
            }
        }
        return true;
    }

    /**
     * False unless the freecall section exists and evaluatefor2g parsed to BOOL.TRUE.
     */
    public boolean isFreecallQuality2GEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("freecall");
            if (param != null) {

                return param.getEvaluateFor2g() == BOOL.TRUE;

            }
        }

        return false;
    }

    /**
     * False unless the freecall section exists and evaluateforweakwifi parsed to BOOL.TRUE.
     */
    public boolean isFreecallQualityWeakWifiEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("freecall");
            if (param != null) {

                return param.getEvaluateForWeakWifi() == BOOL.TRUE;

            }
        }
        return false;
    }

    public boolean isAntiDPIEnabled() {
        return isAntiDPIEnabledFor(false);
    }

    /**
     * With no config the result starts as whether the user counts as a UAE user, and a loaded
     * config overrides it. A UAE user whose locateCC is not 971 is then forced to true. Example: a
     * UAE user with AntiDPI "0" and locateCC 0 (never saved) gets true. A non-UAE user with no
     * config gets false.
     */
    public boolean isAntiDPIEnabledFor(boolean uaeBetaBuild) {
        boolean isEnabled = DtUtil.isUAEuser(uaeBetaBuild);
        if (voipConfig != null) {
            isEnabled = voipConfig.getAntiDpiEnabled() == BOOL.TRUE;
        }

        // UAE users whose located country code is not UAE always get AntiDPI enabled
        if (DtUtil.isUAEuser(uaeBetaBuild) && locateCC != 971) {
            TZLog.i(TAG, " isAnitDPEEnalbed uae user but locate cc is not uae");
            isEnabled = true;
        }

        return isEnabled;
    }

    public boolean isSocketSecureEnabled() {
        return isSocketSecureEnabledFor(false);
    }

    /**
     * Same three steps as isAntiDPIEnabledFor, with the clientSockSecurity value as the config
     * source.
     */
    public boolean isSocketSecureEnabledFor(boolean uaeBetaBuild) {

        boolean isEnabled = DtUtil.isUAEuser(uaeBetaBuild);
        if (voipConfig != null) {
            isEnabled = voipConfig.isClientSockSecurity();
        }

        // UAE users whose located country code is not UAE always get SocketSecure enabled
        if (DtUtil.isUAEuser(uaeBetaBuild)
                && locateCC != 971) {
            TZLog.i(TAG, " isSockSecurityEnabled uae user but locate cc is not uae");
            isEnabled = true;
        }

        return isEnabled;
    }

    /**
     * False with no config; otherwise the answer comes from VoipConfigData.
     */
    public boolean isVoipSocketEnabled() {
        if (voipConfig != null) {
            return voipConfig.isPstnEnabled();
        }
        return false;
    }

    public boolean isRudpEnabled() {
        if (voipConfig != null) {
            return voipConfig.isClientRudp();
        }
        return false;
    }

    /**
     * False with no config; otherwise it reflects the parsed Use44kSamRate value.
     */
    public boolean isUse44kSampleRate() {
        if (voipConfig != null) {
            return voipConfig.isSampleRate44k();
        }
        return false;
    }

    /**
     * Passes the flag to VoipConfigData.isForceUseTcp; false with no config.
     */
    public boolean isConfigFlagEnabled(int flag) {
        if (voipConfig != null) {
            return voipConfig.isForceUseTcp(flag);
        }
        return false;
    }

    /**
     * Passes the option to VoipConfigData.isVadEnabled; false with no config.
     */
    public boolean isConfigOptionEnabled(int option) {
        if(voipConfig != null) {
            return voipConfig.isVadEnabled(option);
        }
        return false;
    }


    public boolean isVoipConfigChanged() {
        return this.voipConfigChanged;
    }

    /**
     * getDir creates the directory if needed. Only the "/voip" file inside it is read, written or
     * deleted here.
     */
    public final String getVoipConfigPath() {
        return DTApplication.getInstance().getDir(DEVICE_CONFIG_DIR, 0).getAbsolutePath() + "/voip";
    }

    /**
     * Below Android 4.2 it returns 44100 without asking the system. Otherwise it reads the
     * device's output sample rate property and keeps 44100 when that is null or empty. A
     * non-numeric property value would throw NumberFormatException out of this method.
     */
    public int getOutputSampleRate() {
        if (!DtUtil.runningOnJellyBeanMR1OrHigher()) {
            return 44100;
        }
        AudioManager am = (AudioManager) DTApplication.getInstance().getSystemService(
                Context.AUDIO_SERVICE);
        String outputSampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        int outputSampleRate = 44100;
        if (outputSampleRateStr != null && outputSampleRateStr.isEmpty() == false) {
            outputSampleRate = Integer.parseInt(outputSampleRateStr);
        }
        return outputSampleRate;
    }

    /**
     * Changes memory only; savePrefsVersionInfo has to run for the value to survive a restart.
     */
    public void setDeviceConfigVerCode(int deviceConfigVerCode) {
        this.deviceConfigVerCode = deviceConfigVerCode;
    }

    /**
     * Changes memory only; savePrefsVersionInfo has to run for the value to survive a restart.
     */
    public void setLocateCountryCode(int locateCountryCode) {
        this.locateCC = locateCountryCode;
    }

    /**
     * The clear step has to come first. That way loadVersionInfo reads the reset version code 0
     * and loadVoipConfig finds no file, rather than loading a config that is about to be
     * discarded.
     */
    public void initConfig() {
        clearConfigIfOutdatedForUae();
        loadVersionInfo();
        voipConfig = loadVoipConfig();
    }

    /**
     * Runs only for UAE users, using the beta-build flag. It compares the stored app version with
     * the value returned by getInviteUrl. When they differ and the stored version is non-empty, it
     * may clear the config.
     */
    public void clearConfigIfOutdatedForUae() {
        if (DtUtil.isUAEuser(true)) {
            String lastAppVersion = AccountManager2.getInstance().getAppVersion();
            String currentAppVer = AccountManager2.getInstance().getInviteUrl();
            // clear device config if the last app version is lower than the UAE device config version
            TZLog.i(TAG, "checkNeedClearDeviceConfigForUAEUser currentVersion " + currentAppVer + " lastAppVersion " + lastAppVersion);
            // Nothing is cleared when the two values match or no stored version exists.
            if (!currentAppVer.equals(lastAppVersion) && lastAppVersion != null && !lastAppVersion.isEmpty()) {
                // Every non-digit becomes a dot so DtUtil.compareVersion gets a numeric string.
                // For example "5.2.1-beta" becomes "5.2.1.....".
                String numberVer = lastAppVersion.replaceAll("[^\\d]", ".");
                if (DtUtil.compareVersion(numberVer, UrlConstants.UAE_DEVICE_CONFIG_VERSION) < 0) {
                    TZLog.i(TAG, "appversion < " + UrlConstants.UAE_DEVICE_CONFIG_VERSION + "should force clear device config for uae user" + UrlConstants.UAE_DEVICE_CONFIG_VERSION);
                    // Runs only when the stored version compares lower than
                    // UrlConstants.UAE_DEVICE_CONFIG_VERSION.
                    clearConfig();
                }
            }
        }
    }

    /**
     * Deletes the file and resets the stored version code to 0, so the next version-code check
     * requests a config. The in-memory voipConfig is left as it is. Any exception is logged and
     * not rethrown.
     */
    public void clearConfig() {
        try {
            String voipConfigPath = getVoipConfigPath();
            File voipConfigFile = new File(voipConfigPath);
            if (voipConfigFile.exists() == true) {
                boolean ret = voipConfigFile.delete();
                TZLog.i(TAG, "clearConfig file exist delete it ret = " + ret);
            }
            setDeviceConfigVerCode(0);
            // Persists the version code of 0 together with the current locateCC.
            savePrefsVersionInfo();
        } catch (Exception e) {
            TZLog.e(TAG, "clearConfig  exception e " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Both values default to 0 when absent. The Integer cast relies on savePrefsVersionInfo having
     * stored them as ints.
     */
    public final void loadVersionInfo() {
        deviceConfigVerCode = (Integer) SPUtils.get(DEVICE_CONFIG_PREFER_NAME, DEVICE_CONFIG_PREF_VERCODE, 0);
        locateCC = (Integer) SPUtils.get(DEVICE_CONFIG_PREFER_NAME, DEVICE_CONFIG_PREF_LOCATE_CC, 0);
    }

    public final void savePrefsVersionInfo() {
        SPUtils.put(DEVICE_CONFIG_PREFER_NAME, DEVICE_CONFIG_PREF_VERCODE, deviceConfigVerCode);
        SPUtils.put(DEVICE_CONFIG_PREFER_NAME, DEVICE_CONFIG_PREF_LOCATE_CC, locateCC);
    }

    /**
     * Returns null when the file is missing or unreadable, when the text is not a JSON object, or
     * when createVoipConfigData rejects it.
     */
    public final VoipConfigData loadVoipConfig() {
        String voipConfigPath = getVoipConfigPath();
        byte[] data = readConfigFile(voipConfigPath);
        if (data == null) {
            return null;
        }

        try {
            // Uses the platform default charset, the same one that saveVoipConfigFile uses through
            // getBytes(), so the round trip matches.
            String jsonData = new String(data);
            JSONObject jsonVoip = new JSONObject(jsonData);
            return createVoipConfigData(jsonVoip);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the whole file into an array sized to the file length. It returns null when the file
     * is missing or any Throwable occurs, and the stream is closed in the finally block on every
     * path.
     */
    public final byte[] readConfigFile(String zipFilePath) {
        DataInputStream dis = null;
        byte[] zipData = null;

        File file = new File(zipFilePath);
        if (!file.exists()) {
            return null;
        }

        try {
            zipData = new byte[(int) file.length()];
            dis = new DataInputStream(new FileInputStream(file));
            dis.read(zipData);
        } catch (Throwable e) {
            TZLog.e(TAG, "readConfigData zipFilePath = " + zipFilePath + " e = " + ExceptionUtils.getStackTrace(e));
            zipData = null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return zipData;
    }

    /**
     * "hash" and "data" are required; if either is missing a JSONException goes to the catch and
     * the method returns null. The pstn, freecall and multiRatesDialog sections are optional.
     */
    public final VoipConfigData createVoipConfigData(JSONObject jsonConfig) {
        try {
            VoipConfigData voipConfig = new VoipConfigData();

            voipConfig.setHash(jsonConfig.getString("hash"));

            JSONObject jsonData = jsonConfig.getJSONObject("data");

            // parse pstn
            JSONObject jsonParam = jsonData.optJSONObject("pstn");
            if (jsonParam != null) {
                // createVoipParam uses the type only to choose defaults; setType is what records
                // it on the param.
                VoipCallParam param = createVoipParam(jsonParam, VoipCallParam.TYPE_PSTN);
                param.setType(VoipCallParam.TYPE_PSTN);
                voipConfig.putParam("pstn", param);
            }

            // parse freecall
            jsonParam = jsonData.optJSONObject("freecall");
            if (jsonParam != null) {
                VoipCallParam param = createVoipParam(jsonParam, VoipCallParam.TYPE_FREECALL);
                param.setType(VoipCallParam.TYPE_FREECALL);
                voipConfig.putParam("freecall", param);
            }

            // Every key here except newUserElraniaId is required, so one missing key discards the
            // whole config.
            jsonParam = jsonData.optJSONObject("multiRatesDialog");
            if (jsonParam != null) {
                int callfailedCounts = jsonParam.getInt("callfailedCounts");
                String callfailedFrequency = jsonParam.getString("callfailedFrequency");

               
                int ratio = jsonParam.getInt("ratio");
                String poorQualityFrequency = jsonParam.getString("poorQualityFrequency");
                boolean poorQualityShowDialog = jsonParam.getBoolean("poorQualityShowDialog");
                int poorQualityCounts = jsonParam.getInt("poorQualityCounts");

                // The only optional key in this section, defaulting to 0. It is written to shared
                // preferences right away, so the value stays stored even if a later step fails and
                // the config is discarded.
                long newUserElraniaId =  jsonParam.optLong("newUserElraniaId", 0);
                SharedPreferenceUtilVariousStatus.setNewUserElraniaId(newUserElraniaId);

                // Values are stored under these setters: callfailedCounts becomes the mode read by
                // getSockSecurity, ratio becomes the ping level read by getRudpMode, and
                // poorQualityShowDialog becomes the flag read by isSecureConfigEnabled.
                voipConfig.setMode(callfailedCounts);
                voipConfig.setConfigTag(callfailedFrequency);
                voipConfig.setPingLevel(ratio);
                voipConfig.setConfigSignature(poorQualityFrequency);
                voipConfig.setEnabled(poorQualityShowDialog);
                voipConfig.setConfigSeed(poorQualityCounts);
                

            }

            // optString returns an empty string for a missing key, which maps to 0. A non-numeric
            // value throws and makes the whole config null.
            String sock = jsonData.optString("clientSockSecurity");
            int sockEnabled = (sock == null || "".equals(sock)) ? 0 : Integer.parseInt(sock);
            voipConfig.setClientSockSecurity(sockEnabled);


            // A missing AntiDPI key leaves BOOL.FALSE, and isAntiDPIEnabledFor then returns false
            // except for the forced UAE case.
            int antiDPIEnabled = BOOL.FALSE;
            String antiDPIStr = jsonData.optString("AntiDPI");
            if (antiDPIStr != null && !"".equals(antiDPIStr)) {
                antiDPIEnabled = Integer.parseInt(antiDPIStr);
            }
            voipConfig.setAntiDpiEnabled(antiDPIEnabled);

            String rudpClient = jsonData.optString("clientRUDP");
            int rudpClientEnabled = (rudpClient == null || "".equals(rudpClient)) ? 0 : Integer
                    .parseInt(rudpClient);
            voipConfig.setClientRudp(rudpClientEnabled);

            // The default is BOOL.TRUE here, unlike the other switches.
            int rudpPriorToTcp = BOOL.TRUE;
            String rudpPriorToTcpStr = jsonData.optString("rudpPriorToTcp");
            if (rudpPriorToTcpStr != null && !rudpPriorToTcpStr.isEmpty()) {
                rudpPriorToTcp = Integer.valueOf(rudpPriorToTcpStr);
            }
            voipConfig.setRudpPriorToTcp(rudpPriorToTcp);

            int sampleRate = BOOL.FALSE;
            String sampleRateStr = jsonData.optString("Use44kSamRate");
            // Only the empty string is tested, because optString returns "" rather than null for a
            // missing key.
            if (!"".equals(sampleRateStr)) {
                sampleRate = Integer.valueOf(sampleRateStr);
            }
            voipConfig.setSampleRate44k(sampleRate);

            int staticNoiseLimit = BOOL.FALSE;
            String staticNoiseStr = jsonData.optString("StaticNoiseLimit");
            if (!"".equals(staticNoiseStr)) {
                staticNoiseLimit = Integer.valueOf(staticNoiseStr);
            }
            voipConfig.setStaticNoiseLimit(staticNoiseLimit);

            
            // The two pretest values and the two wifi values fall back to 1 when absent, the same
            // value the getters return with no config.
            String pretestBadIndicateStatus = jsonData.optString("pretestbadindicatestatus");
            if (pretestBadIndicateStatus != null && !pretestBadIndicateStatus.isEmpty()) {
                voipConfig.setPretestBadIndicateStatus(Integer.parseInt(pretestBadIndicateStatus));
            } else {
                voipConfig.setPretestBadIndicateStatus(1);
            }
            
            String pretestBadIndicateLimit = jsonData.optString("pretestbadindicatelimit");
            if (pretestBadIndicateLimit != null && !pretestBadIndicateLimit.isEmpty()) {
                voipConfig.setPretestBadIndicateLimit(Integer.parseInt(pretestBadIndicateLimit));
            } else {
                voipConfig.setPretestBadIndicateLimit(1);
            }
            
            String wifiBadIndicateStatus = jsonData.optString("wifibadindicatestatus");
            if (wifiBadIndicateStatus != null && !wifiBadIndicateStatus.isEmpty()) {
                voipConfig.setWifiBadIndicateStatus(Integer.parseInt(wifiBadIndicateStatus));
            } else {
                voipConfig.setWifiBadIndicateStatus(1);
            }

            // EnableMcsRudp2 is stored through setRtcPingCount. EnableRTCPingSession, read by
            // isRtcPingSessionEnabled, is parsed into a separate field further down.
            int rtcPingEnabled = 0;
            String rtcPingTestStr = jsonData.optString("EnableMcsRudp2");
            if (rtcPingTestStr != null && !rtcPingTestStr.isEmpty()) {
                rtcPingEnabled = Integer.parseInt(rtcPingTestStr);
            }
            voipConfig.setRtcPingCount(rtcPingEnabled);
            
            String wifiBadCount = jsonData.optString("wifibadindicatelimit");
            if (wifiBadCount != null && !wifiBadCount.isEmpty()) {
                voipConfig.setWifiBadIndicateLimit(Integer.parseInt(wifiBadCount));
            } else {
                voipConfig.setWifiBadIndicateLimit(1);
            }
            int parallelSessionEnabled = BOOL.FALSE;
            String parallelSessionStr = jsonData.optString("ParallelSession");
            if (parallelSessionStr != null && !parallelSessionStr.isEmpty()) {
                parallelSessionEnabled = Integer.parseInt(parallelSessionStr);
            }
            // Written straight to the field that getParallelSession returns.
            voipConfig.mParallelSession = parallelSessionEnabled;

            int pingSessionEnabled = BOOL.FALSE;
            String pingSessionStr = jsonData.optString("EnableRTCPingSession");
            if (pingSessionStr != null && !pingSessionStr.isEmpty()) {
                pingSessionEnabled = Integer.parseInt(pingSessionStr);
            }
            voipConfig.rtcPingEnabled = pingSessionEnabled;

            TZLog.i(TAG, "createVoipConfigData config: " + voipConfig);
            return voipConfig;
        } catch (Exception e) {
            TZLog.d(TAG, "createVoipConfigData exception = " + ExceptionUtils.getFullStackTrace(e));
            return null;
        }
    }

    /**
     * Defaults depend on the type: pstn uses 50 and 30, freecall 20 and 60, and any other type
     * keeps the pstn values. An exception is logged and the partly filled param is still returned.
     * For example, a non-numeric FECLevel leaves every later setter uncalled.
     */
    public final VoipCallParam createVoipParam(JSONObject jsonParam, int type) {
        VoipCallParam param = new VoipCallParam();
        try {
            int evaluateProbRate = 50; // pstn
            int defaultCallFrameSize = 30;
            if (type == VoipCallParam.TYPE_PSTN) {
                evaluateProbRate = 50;
                defaultCallFrameSize = 30;
            } else if (type == VoipCallParam.TYPE_FREECALL) {
                evaluateProbRate = 20;
                defaultCallFrameSize = 60;
            }

            String forceUseTcpStr = jsonParam.optString("voipForceUseTCP");
            int forceUseTcp = 0;
            if (forceUseTcpStr != null && !forceUseTcpStr.isEmpty()) {
                forceUseTcp = Integer.parseInt(forceUseTcpStr);
            }
            param.setForceUseTcp(forceUseTcp);

            String disableP2PStr = jsonParam.optString("voipDisableP2P");
            int disableP2P = 0;
            if (disableP2PStr != null && !disableP2PStr.isEmpty()) {
                disableP2P = Integer.parseInt(disableP2PStr);
            }
            param.setDisableP2P(disableP2P);

            String fecStatusStr = jsonParam.optString("FECStatus");
            int fecStatus = 0;
            if (fecStatusStr != null && !fecStatusStr.isEmpty()) {
                fecStatus = Integer.parseInt(fecStatusStr);
            }
            param.setFecStatus(fecStatus);

            String fecLevelStr = jsonParam.optString("FECLevel");
            int fecLevel = 0;
            if (fecLevelStr != null && !fecLevelStr.isEmpty()) {
                fecLevel = Integer.parseInt(fecLevelStr);
            }
            param.setFecLevel(fecLevel);

            String vadStatusStr = jsonParam.optString("VADStatus");
            int vadStatus = 0;
            if (vadStatusStr != null && !vadStatusStr.isEmpty()) {
                vadStatus = Integer.parseInt(vadStatusStr);
            }
            param.setVadStatus(vadStatus);

            String vadLevelStr = jsonParam.optString("VADLevel");
            int vadLevel = 0;
            if (vadLevelStr != null && !vadLevelStr.isEmpty()) {
                vadLevel = Integer.parseInt(vadLevelStr);
            }
            param.setVadLevel(vadLevel);

            String callFrameSizeStr = jsonParam.optString("CallFrameSize");
            // A missing CallFrameSize takes the type default chosen above, for example 60 for
            // freecall.
            int callFrameSize = defaultCallFrameSize;
            if (callFrameSizeStr != null && !callFrameSizeStr.isEmpty()) {
                callFrameSize = Integer.parseInt(callFrameSizeStr);
            }
            param.setCallFrameSize(callFrameSize);

            String audioJNIStatusStr = jsonParam.optString("AudioJNIStatus");
            int audioJNIStatus = 0;
            if (audioJNIStatusStr != null && !audioJNIStatusStr.isEmpty()) {
                audioJNIStatus = Integer.parseInt(audioJNIStatusStr);
            }
            param.setAudioJniStatus(audioJNIStatus);

            String evaluateStatusStr = jsonParam.optString("evaluatestatus");
            // A missing evaluatestatus means evaluation is on (1), and a missing evaluatelimit
            // allows 1.
            int evaluateStatus = 1;
            if (evaluateStatusStr != null && !evaluateStatusStr.isEmpty()) {
                evaluateStatus = Integer.parseInt(evaluateStatusStr);
            }
            param.setEvaluateStatus(evaluateStatus);

            String evaluateFor2g = jsonParam.optString("evaluatefor2g");
            int evaluateFor2gEnabled = 0;
            if (evaluateFor2g != null && !evaluateFor2g.isEmpty()) {
                evaluateFor2gEnabled = Integer.parseInt(evaluateFor2g);
            }
            param.setEvaluateFor2g(evaluateFor2gEnabled);

            String evaluateForWeakWifi = jsonParam.optString("evaluateforweakwifi");
            int evaluateForWeakWifiEnabled = 0;
            if (evaluateForWeakWifi != null && !evaluateForWeakWifi.isEmpty()) {
                evaluateForWeakWifiEnabled = Integer.parseInt(evaluateForWeakWifi);
            }
            param.setEvaluateForWeakWifi(evaluateForWeakWifiEnabled);

            String evaluateLimitStr = jsonParam.optString("evaluatelimit");
            int evaluateLimit = 1;
            if (evaluateLimitStr != null && !evaluateLimitStr.isEmpty()) {
                evaluateLimit = Integer.parseInt(evaluateLimitStr);
            }
            param.setEvaluateLimit(evaluateLimit);

            String evaluateProbRateStr = jsonParam.optString("evaluateprobrate");
            if (evaluateProbRateStr != null && !evaluateProbRateStr.isEmpty()) {
                evaluateProbRate = Integer.parseInt(evaluateProbRateStr);
            }
            param.setEvaluateProbRate(evaluateProbRate);

            // The list stays null when the key is missing or the array is empty. Entries that are
            // not objects are skipped, and an object without "To" adds an empty string because
            // optString returns "".
            ArrayList<String> evaluateCountryList = null;
            JSONArray jsonToArray = jsonParam.optJSONArray("evaluateToList");
            if (jsonToArray != null && jsonToArray.length() > 0) {
                JSONObject jsonCountry = null;
                String countryCode = null;
                evaluateCountryList = new ArrayList<String>();
                for (int k = 0; k < jsonToArray.length(); k++) {
                    jsonCountry = jsonToArray.optJSONObject(k);
                    if (jsonCountry != null) {
                        countryCode = jsonCountry.optString("To");
                        if (countryCode != null) {
                            evaluateCountryList.add(countryCode);
                        }
                    }
                }
            }
            // The stored null or list is what isQualityDialogForToCountryEnabled later reads.
            param.setEvaluateCountryList(evaluateCountryList);
            
            //pstn provider list
            ArrayList<String> evaluateProviderList = null;
            // Built the same way as the country list, from each object's "Provider" value.
            JSONArray jsonProviderArray = jsonParam.optJSONArray("evaluateProviderList");
            if (jsonProviderArray != null && jsonProviderArray.length() > 0) {
                JSONObject jsonProvider = null;
                String providerCode = null;
                evaluateProviderList = new ArrayList<String>();
                for (int k = 0; k < jsonProviderArray.length(); k++) {
                    jsonProvider = jsonProviderArray.optJSONObject(k);
                    if (jsonProvider != null) {
                        providerCode = jsonProvider.optString("Provider");
                        if (providerCode != null) {
                            evaluateProviderList.add(providerCode);
                        }
                    }
                }
            }
            param.setEvaluateProviderList(evaluateProviderList);
        } catch (Exception e) {
            TZLog.d(TAG, "createVoipParam exception = " + ExceptionUtils.getFullStackTrace(e));
        }
        return param;
    }

    public int getStaticNoiseLimit() {
        if (voipConfig != null) {
            return voipConfig.getStaticNoiseLimit();
        }
        return BOOL.FALSE;
    }

    /**
     * Tests only that the file exists; its content is not checked.
     */
    public boolean hasConfigFile() {
        String voipConfigPath = getVoipConfigPath();
        File file = new File(voipConfigPath);
        return file.exists();
    }

    /**
     * 20 matches the freecall default that createVoipParam uses when evaluateprobrate is absent.
     */
    public int getFreecallQualityProbRate() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("freecall");
            if (param != null) {
                return param.getEvaluateProbRate();
            }
        }
        return 20;
    }

    /**
     * Returns the freecall evaluatelimit, which is 1 when absent, or 1 with no config.
     */
    public int getFreecallMaxPerDay() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("freecall");
            if (param != null) {
                return param.getEvaluateLimit();
            }
        }
        return 1;
    }

    /**
     * Returns the parsed wifibadindicatelimit, or 1 with no config.
     */
    public int getWeakWifiMaxPerDay() {
        if (voipConfig != null) {
            return voipConfig.getWifiBadIndicateLimit();
        }
        return 1;
    }
    
    // whether to  show call quality dialog for pstn call
    public boolean isPstncallQualityEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {
                return param.getEvaluateStatus() == BOOL.TRUE;
            }
        }
        return true;
    }


    /**
     * False when there is no config or no pstn section, unlike isPstncallQualityEnabled, which
     * returns true in that case. True when the provider list is null or empty. Otherwise an entry
     * of "0" matches any provider, and other entries must equal providerId exactly. Example: with
     * entries "12" and "34", provider "34" gives true and "56" gives false.
     */
    public boolean isPstncallQualityEnabledForProvider(String providerId) {
        boolean enable = false;
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {
                // This list holds provider values despite the variable name.
                ArrayList<String> countryCodeList = param.getEvaluateProviderList();
                if (countryCodeList != null && !countryCodeList.isEmpty()) {
                    TZLog.d(TAG, "isPstncallQualityDialogForProviderEnable providerId: " + providerId + ", providers: " + Arrays.toString(countryCodeList.toArray()));
                    for (int i = 0; i < countryCodeList.size(); i++) {
                        String country = countryCodeList.get(i);
                        if ("0".equals(country)) {
                            enable = true;
                            break;
                        }

                        // success.
                        if (country.equals(providerId)) {
                            enable = true;
                            break;
                        }
                    }

                } else {
                    TZLog.d(TAG, "isPstncallQualityDialogForProviderEnable evaluate provider list is empty");
                    enable = true;
                }
            }
        }
        return enable;
    }

    /**
     * callType is used as the section key, "pstn" or "freecall". Matching works the same way as
     * for providers: an empty list enables every country, a "0" entry matches any country, and
     * otherwise an exact match with toCountry is needed.
     */
    public boolean isQualityDialogForToCountryEnabled(String callType, String toCountry) {
        boolean enable = false;
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam(callType);
            if (param != null) {
                ArrayList<String> countryCodeList = param.getEvaluateCountryList();
                if (countryCodeList != null && !countryCodeList.isEmpty()) {
                    TZLog.d(TAG, "isQualityDialogForToCountryEnable configType: " + callType + ", countryCode: " + toCountry + ", countries: " + Arrays.toString(countryCodeList.toArray()));
                    for (int i = 0; i < countryCodeList.size(); i++) {
                        String country = countryCodeList.get(i);
                        if ("0".equals(country)) {
                            enable = true;
                            break;
                        }

                        // success.
                        if (country.equals(toCountry)) {
                            enable = true;
                            break;
                        }

                    }
                } else {
                    TZLog.d(TAG, "evaluate country list is empty");
                    enable = true;
                }
            }
        }
        return enable;
    }

    /**
     * False unless the pstn section exists and evaluatefor2g parsed to BOOL.TRUE.
     */
    public boolean isPstncallQuality2GEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {

                return param.getEvaluateFor2g() == BOOL.TRUE;

            }
        }
        return false;
    }

    public boolean isPstncallQualityWeakWifiEnabled() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {

                return param.getEvaluateForWeakWifi() == BOOL.TRUE;

            }
        }
        return false;
    }

    /**
     * 50 matches the pstn default that createVoipParam uses when evaluateprobrate is absent.
     */
    public int getPstncallQualityProbRate() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {
                return param.getEvaluateProbRate();
            }
        }
        return 50;
    }

    public int getPstncallMaxPerDay() {
        if (voipConfig != null) {
            VoipCallParam param = voipConfig.getParam("pstn");
            if (param != null) {
                return param.getEvaluateLimit();
            }
        }
        return 1;
    }

    /**
     * Returns the parsed pretestbadindicatelimit, or 1 with no config.
     */
    public int getPretestBadMaxPerDay() {
        if (voipConfig != null) {
            return voipConfig.getPretestBadIndicateLimit();
        }
        return 1;
    }

    /**
     * The command tag carries the located country code and the cookie carries the version code,
     * the same values requestVoipConfig put on the command. Only a success code with non-empty
     * JSON is parsed. Whatever the outcome, the current RUDP, secure-socket and anti-DPI settings
     * are then pushed to TpClient.
     */
    public void handleDeviceConfigResponse(DTGetDeviceConfigResponse response) {
        int countryCode = response.getCommandTag();
        TZLog.i(TAG, "onGetDeviceConfig versionCode = " + response.getCommandCookie()
                + " locateCountryCode = " + countryCode);
        if (response.getErrCode() == 0) {// get device config ok
            if (response.jsonDeviceConfig != null && !"".equals(response.jsonDeviceConfig)) {
                try {
                    TZLog.i(TAG, "onGetDeviceConfig:" + response.jsonDeviceConfig);
                    JSONObject jsonConfig = new JSONObject(response.jsonDeviceConfig);
                    JSONObject jsonVoip = jsonConfig.optJSONObject("voip");
                    if (jsonVoip != null) {
                        String hash = jsonVoip.optString("hash");
                        if (voipConfig != null) {

                            // A changed hash marks the config as changed. Example: a stored hash
                            // "a" and a received "b" set the flag, while an equal hash leaves it
                            // unchanged.
                            if (hash != null && !hash.equals(voipConfig.getHash())) {
                                voipConfigChanged = true;
                                TZLog.i(TAG, "voip config data is changed");
                            }
                        } else {
                            voipConfigChanged = true;
                        }
                        // Set before the branch so that the immediate save and the later async
                        // save both include the new country code.
                        setLocateCountryCode(countryCode);
                        if (voipConfigChanged == false) {// config hash == old hash
                            // Same hash: only the country code really changes, because
                            // deviceConfigVerCode is written back with its old value.
                            savePrefsVersionInfo();
                        } else {// config data changed
                            // If parsing fails, the old config stays. The new country code is then
                            // set in memory but not saved.
                            VoipConfigData tmpVoipConfig = createVoipConfigData(jsonVoip);
                            if (tmpVoipConfig != null) {
                                voipConfig = tmpVoipConfig;

                                logConfigStatus();

                                // The version code is persisted only after this write succeeds, so
                                // a failed write makes the next version check request the config
                                // again.
                                saveVoipConfigAsync(jsonVoip.toString(),
                                        response.getCommandCookie());
                            }
                        }
                    }
                } catch (Exception e) {
                    TZLog.e(TAG, "onGetDeviceConfig parse json exceptoin e + " + e.getMessage());
                }
            }
        }

        // These use the non-beta overloads, so the UAE check runs with false.
        boolean isRudpEnabled = isRudpEnabled();
        boolean isSocketSecureEnabled = isSocketSecureEnabled();
        boolean isAntiDPIEnabled = isAntiDPIEnabled();

        TZLog.i(TAG, "onGetDeviceConfig is Rudp enalbed = " + isRudpEnabled
                + " socket secure enabled = " + isSocketSecureEnabled + " use44ksampleRate = "
                + isUse44kSampleRate() + " antiDPIEnabled = " + isAntiDPIEnabled);

        try {
            // RUDP is pushed only when the network monitor has not overridden it. The other two
            // switches are pushed in every case, and any Throwable from TpClient is swallowed.
            if (!DTApplication.getInstance().getNetworkMonitor().isRudpOverridden()) {
                TZLog.i(TAG, "onGetDeviceConfig set rudp " + isRudpEnabled);
                TpClient.getInstance().setClientMcsRUDPEnabled(isRudpEnabled);
            }

            TpClient.getInstance().setClientSecureSocketEnabled(isSocketSecureEnabled);
            TpClient.getInstance().setSocketAntiDPIEnabled(isAntiDPIEnabled);

        } catch (Throwable e) {

        }
    }

    /**
     * The cookie is set to the requested version code and the tag to the located country code.
     * handleDeviceConfigResponse reads them back from the response as exactly those values.
     */
    public final void requestVoipConfig(int versionCode) {
        TZLog.i(TAG, "requestVoipConfig versionCode = " + versionCode);
        final DTGetDeviceConfigCmd cmd = new DTGetDeviceConfigCmd();
        cmd.registerCountryCode = AccountManager2.getInstance().getRingState();
        if (DtUtil.isUAEuser()) {
            // UAE users always report 971, so a later response stores 971 as locateCC and stops
            // the forced re-request in handleVersionCodeListResponse.
            cmd.locateCountryCode = 971;
        } else {
            cmd.locateCountryCode = DtUtil.getADCountryCode();
        }

        cmd.appVersion = DtUtil.getAppVersionName();
        cmd.module = "voip";
        cmd.setCommandCookie(versionCode);
        cmd.elraniaId = AccountManager2.getInstance().getElraniaId();
        // The current hash is sent only when a config is loaded; otherwise the field is left
        // unset.
        if (voipConfig != null) {
            cmd.hash = voipConfig.getHash();
        }

        cmd.setCommandTag(cmd.locateCountryCode);
        TZLog.i(TAG, "requestVoipConfig cmd = " + cmd.toString());
        TpClient.getInstance().getDeviceConfig(cmd);
    }

    /**
     * The path is resolved on the calling thread. Success is judged by whether the file exists
     * after writing, which works because saveVoipConfigFile deletes the file on failure. Only then
     * are the version code and country code persisted.
     */
    public final void saveVoipConfigAsync(final String voipConfigData, final int versionCode) {
        final String filePath = getVoipConfigPath();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                writeVoipConfig(DeviceConfigManager.this, filePath, voipConfigData);
                return new File(filePath).exists();
            }

            @Override
            public void onPostExecute(Boolean saved) {
                if (saved != null && saved) {
                    onSaveFinished(versionCode);
                } else {
                    TZLog.e(TAG, "saveVoipConfigData failed, version code not stored " + versionCode);
                }
            };

            private void onSaveFinished(int versionCode) {
                TZLog.d(TAG, "saveVoipConfigData version code = " + versionCode);
                setDeviceConfigVerCode(versionCode);
                persistVersionInfo(DeviceConfigManager.this);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static wrapper that lets the anonymous task write through the given manager.
     */
    public static void writeVoipConfig(DeviceConfigManager manager, String filePath,
            String jsonConfig) {
        manager.saveVoipConfigFile(filePath, jsonConfig);
    }

    /**
     * Static wrapper that persists both preference values of the given manager.
     */
    public static void persistVersionInfo(DeviceConfigManager manager) {
        manager.savePrefsVersionInfo();
    }

    /**
     * Writes the JSON bytes in the default charset, replacing any earlier file. On any Throwable
     * the partial file is deleted so that callers see no file.
     */
    public final void saveVoipConfigFile(String filePath, String jsonConfig) {
        DataOutputStream dos = null;
        TZLog.d(TAG, "save voip config filePath = " + filePath + " jsonData = " + jsonConfig);
        try {
            dos = new DataOutputStream(new FileOutputStream(filePath));
            dos.write(jsonConfig.getBytes());
            dos.close();
        } catch (Throwable t) {
            TZLog.e(TAG, "saveVoipConfigFile filePath = " + filePath + " e = " + ExceptionUtils.getStackTrace(t));
            new File(filePath).delete();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests a config when the local version is lower than the server's, or when a UAE user's
     * locateCC is not 971. Example: local 3 and server 5 request version 5, while local 5 and
     * server 5 for a non-UAE user do nothing. An error code is ignored.
     */
    public void handleVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) {
        if (response.getErrCode() == 0) {
            int serverVersionCode = response.deviceConfigVerCode;

            boolean needClearDeviceConfigForUae = false;
            if (DtUtil.isUAEuser() && locateCC != 971) {
                needClearDeviceConfigForUae = true;
            }

            TZLog.i(TAG, "handleGetConfigVersionCodeListResponse serverVersionCode = "
                    + serverVersionCode + " localVersionCode = " + deviceConfigVerCode
                    + " needRequestForUae " + needClearDeviceConfigForUae);
            if (deviceConfigVerCode < serverVersionCode
                    || needClearDeviceConfigForUae) {// new config version
                requestVoipConfig(serverVersionCode);
            }
        }
    }

    /**
     * Reads every value through getInstance(), the shared instance, rather than this.
     */
    public final void logConfigStatus() {
        TZLog.d(
                TAG,
                "isFreecallQualityEnable:" + getInstance().isFreecallQualityEnabled()
                        + " isFreecallQuality2GEnable:" + getInstance().isFreecallQuality2GEnabled()
                        + " isFreecallQualityWeakWifiEnable:"
                        + getInstance().isFreecallQualityWeakWifiEnabled()
                        + " freecallQualityProbrate:" + getInstance().getFreecallQualityProbRate()
                        + " freecallMaxPerday:" + getInstance().getFreecallMaxPerDay());

        TZLog.d(
                TAG,
                "isPstncallQualityEnable:" + getInstance().isPstncallQualityEnabled()
                        + " isPstncallQuality2GEnable:" + getInstance().isPstncallQuality2GEnabled()
                        + " isPstncallQualityWeakWifiEnable:"
                        + getInstance().isPstncallQualityWeakWifiEnabled()
                        + " pstncallQualityProbrate:" + getInstance().getPstncallQualityProbRate()
                        + " pstncallMaxPerday:" + getInstance().getPstncallMaxPerDay());
        TZLog.d(
                TAG,
                "isPretestBadEnable:" + getInstance().isPretestBadEnabled()
                        + " pretestBadMaxPerDay:" + getInstance().getPretestBadMaxPerDay());
        TZLog.d(
                TAG,
                "isWeakWifiEnable:" + getInstance().isWifiBadIndicateStatus()
                        + " weakWifiMaxPerDay:" + getInstance().getWeakWifiMaxPerDay());
    }
}
