/*
 * Decides whether to show call-quality feedback prompts after free calls and PSTN calls. It also
 * keeps the counters and last-shown times for those prompts and for weak-Wi-Fi and bad-pretest
 * dialogs. The constructor loads that state from the "callqualityfeedback" preferences, and
 * saveState writes it back. Each mark…Shown method and incrementPhoneCallCount call saveState. The
 * shouldFeedback methods combine DeviceConfigManager flags, network state, a random percentage
 * draw and a daily cap. Network samples collected by recordSample are averaged by
 * getNetworkQualityLevel into a level of 0, 1 or 2.
 */
package app.call.quality;

import android.content.SharedPreferences;

import java.util.Random;

import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.TimeUtil;
import me.syvovik.app.im.log.TZLog;
import app.voip.DeviceConfigManager;

public class CallQualityFeedbackManager {
    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile CallQualityFeedbackManager instance;
    public int feedbackDisabled;		//是否关闭弹框
    public long lastShowTime;			//最后一次显示时间
    public final String tag = "CallQualityFeedbackMgr";
    /**
     * Running totals since the last resetSamples. getNetworkQualityLevel divides each sum by
     * sampleCount.
     */
    public int sampleCount;
    public int lossSum;
    public int delaySum;
    public int jitterSum;


    public static void clearPreferences(){
        String sp_name = "callqualityfeedback";
        SPUtils.clear(sp_name);
    }
    /**
     * When true, both shouldFeedback methods return false before any other check. It is held in
     * memory only and is not written by saveState.
     */
    public boolean optedOut = false;
    public int phoneCallCount;
    public CallQualityFeedbackManager(){
        String sp_name = "callqualityfeedback";
        // Each key read here must match, character for character, the key that saveState writes,
        // including the leading space in " _feedbackDisabled". Otherwise the value falls back to
        // its default on the next start.
        SharedPreferences sp = SPUtils.getSharedPreferences(sp_name);
        phoneCallCount = sp.getInt("_phoneCallCount", 0);
        feedbackDisabled = sp.getInt(" _feedbackDisabled", 0);
        lastShowTime=sp.getLong("_lastShowTime", 0);
        lastFreecallFeedbackTime = sp.getLong("lastFreecallFeedbackTime", 0);
        lastPstncallFeedbackTime  = sp.getLong("lastPstncallFeedbackTime", 0);
        freecallFeedbackCountToday = sp.getInt("freecallHasFeedbackCountToday", 0 );
        pstnFeedbackCountToday = sp.getInt("pstnCalllHasFeedbackCountToday", 0);
        weakWifiShowCount = sp.getInt("weakWifiBeforCallShowedCountToday", 0);
        lastWeakWifiShowTime  = sp.getLong("lastWeakWifiBeforCallShowTime", 0);
        badPretestShowCount = sp.getInt("bad_pretest_dialog_showcount_today", 0);
        lastBadPretestShowTime = sp.getLong("last_bad_pretest_dialog_show_time", 0);
    }

    public static CallQualityFeedbackManager getInstance(){
        // The null check outside the lock skips synchronization once the instance exists. The
        // second check inside stops two racing threads from each creating one.
        if( instance ==null ){
            synchronized (CallQualityFeedbackManager.class){
                if (instance ==null )
                    instance = new CallQualityFeedbackManager();
            }
        }
        return instance;
    }

    public void incrementPhoneCallCount(){
        ++phoneCallCount;
        saveState();
    }

    /**
     * 添加一条样本数据
     * @param delay  网络延时，单位：ms
     * @param jitter 网络抖动，单位：ms
     * @param lossRate 丢包率，单位：字节，越大表示丢包率越高，数据域范围0~255；假设本次通话共传输码
     *                 流1MB，对方接收到800KB，则丢包字节数为200KB，丢包率为200/1000*255 = 51
     */
    public void recordSample(int delay, int jitter, int lossRate ){
        // Nothing here clears the sums between calls. Call resetSamples before a new measurement
        // period, or older samples keep weighing on the averages.
        sampleCount++;
        delaySum +=delay;
        jitterSum +=jitter;
        lossSum += lossRate;
    }
    public void resetSamples(){
        sampleCount = 0;
        delaySum = jitterSum = lossSum = 0;
    }

    /**
     * With no samples the result is 1. Otherwise the averages give 0 when delay ≤300 ms, loss ≤51
     * (20% on the 0–255 scale) and jitter ≤300 ms. They give 1 when delay ≤500, loss ≤102 and
     * jitter <1000, and 2 otherwise. E.g. averages 200/30/50 give 0, 400/60/100 give 1, and
     * 600/60/100 give 2.
     */
    public int getNetworkQualityLevel(){
        if( sampleCount<=0){
            return  1;
        }
        // Integer division truncates, e.g. loss sums of 103 over 2 samples average to 51, which
        // still passes the 51 limit.
        int lossRate = lossSum / sampleCount;
        int delay = delaySum/ sampleCount;
        int jitter = jitterSum/ sampleCount;
        if ( (delay>300) || (lossRate > 51) || (jitter>300)){
            if( (delay<1000) && (lossRate < 204) && (jitter <1000)){
                if( (delay <= 500) && (lossRate <= 102) )
                    return 1;
                if( (lossRate <= 102) && (delay <= 500) )
                    return 1;
            }
            return 2;
        }
        return 0;

    }

    /**
     * Draws 1 to 100 inclusive, so threshold acts as a hit percentage. For example, 30 hits on
     * draws 1–30, 0 or less never hits, and 100 or more always hits.
     */
    public final boolean isHitByPercentage(int threshold ){
        Random rand = new Random();
        int ran = rand.nextInt(100)+1;
        return ran <= threshold;
    }

    // ------------------- For Freecall ------------------------
    public long lastFreecallFeedbackTime;
    private static  final String LAST_FREECALL_FEEDBACK_TIME = "lastFreecallFeedbackTime";
    public int  freecallFeedbackCountToday;	/* 当天免费电话已经显示次数 */
    private static  final String FREECALL_HAS_FEEDBACK_COUNT_TODAY = "freecallHasFeedbackCountToday";

    public final boolean isFreeCallEligible( String countryCode){
        if( !DeviceConfigManager.getInstance().isFreecallQualityEnabled()){
            return  false;
        }
        String prefix="freecall";
        boolean countryAllowed = DeviceConfigManager.getInstance().isQualityDialogForToCountryEnabled(prefix, countryCode);
        boolean quality2GAllowed = DeviceConfigManager.getInstance().isFreecallQuality2GEnabled();

        // On Wi-Fi with signal level 0 or 1, the weak-Wi-Fi flag must also be on. Other connected
        // states need only the country check. When the monitor reports no connection, the 2G flag
        // decides together with the country.
        if (DTApplication.getInstance().getNetworkMonitor().isNetworkConnected() ){
            boolean getFreecallQualityWeakWifi = DeviceConfigManager.getInstance().isFreecallQualityWeakWifiEnabled();
            boolean weakWifi = DTApplication.getInstance().getNetworkMonitor().isReachableViaWifi();
            int wifiLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
            if (weakWifi && wifiLevel <= 1){
                return getFreecallQualityWeakWifi && countryAllowed;
            }
            return countryAllowed;
        }
        else {
            return quality2GAllowed && countryAllowed;
        }
    }
    public int badPretestShowCount; /* 当天额坏网络显示次数 */
    private static  final String  BAD_PRETEST_SHOWED_COUNT_TODAY = "bad_pretest_dialog_showcount_today";
    public long lastBadPretestShowTime; /* 上次显示弹框的时间 */
    private static  final String  LAST_BAD_PRETEST_SHOWED_TIME = "last_bad_pretest_dialog_show_time";

    /**
     * Follows the same branches as isFreeCallEligible but uses the PSTN flags. Every branch also
     * needs the provider check, which is looked up by the media session's provider id as a decimal
     * string.
     */
    public final boolean isPstnEligible(InternetPstnCall call){
        boolean isEnable = DeviceConfigManager.getInstance().isPstncallQualityEnabled();
        if (!isEnable){
            return  false;
        }
        //for country
        String countryCode = call.getCountryCode();
        String prefix="pstn";
        boolean countryAllowed = DeviceConfigManager.getInstance().isQualityDialogForToCountryEnabled(prefix, countryCode);
        //for pstn provider
        int providerCode = call.getMediaSession().getProviderId();
        boolean providerAllowed = DeviceConfigManager.getInstance().isPstncallQualityEnabledForProvider( String.valueOf( providerCode));
        boolean quality2GEnabled = DeviceConfigManager.getInstance().isPstncallQuality2GEnabled();
        if (DTApplication.getInstance().getNetworkMonitor().isNetworkConnected() ){
            boolean getPstncallQualityWeakWifi = DeviceConfigManager.getInstance().isPstncallQualityWeakWifiEnabled();
            boolean weakWifi = DTApplication.getInstance().getNetworkMonitor().isReachableViaWifi();
            int wifiLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
            if (weakWifi && wifiLevel <= 1){
                return getPstncallQualityWeakWifi && countryAllowed && providerAllowed;
            }
            return countryAllowed && providerAllowed;
        }
        else {
            return quality2GEnabled && countryAllowed && providerAllowed;
        }
    }

    /**
     * Writes every persisted counter and timestamp in one editor. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public  void saveState(){
        String dbName = "callqualityfeedback";
        SharedPreferences sp = SPUtils.getSharedPreferences(dbName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("_phoneCallCount", phoneCallCount);
        editor.putInt(" _feedbackDisabled", feedbackDisabled);
        editor.putLong("_lastShowTime", lastShowTime);
        editor.putLong(LAST_FREECALL_FEEDBACK_TIME, lastFreecallFeedbackTime);
        editor.putLong(lAST_PSTNCALL_FEEDBACK_TIME, lastPstncallFeedbackTime);
        editor.putInt(FREECALL_HAS_FEEDBACK_COUNT_TODAY, freecallFeedbackCountToday);
        editor.putInt(PSTNCALL_HAD_FEEDBACK_COUNT_TODAY, pstnFeedbackCountToday);

        editor.putLong(LAST_WEAK_WIFI_SHOWED_TIME, lastWeakWifiShowTime);
        editor.putInt(WEAK_WIFI_SHOWED_COUNT_TODAY, weakWifiShowCount);
        editor.putLong(LAST_BAD_PRETEST_SHOWED_TIME, lastBadPretestShowTime);
        editor.putInt(BAD_PRETEST_SHOWED_COUNT_TODAY, badPretestShowCount);

        editor.apply();
    }

    // freecall 1. todays not exceed max , 2. network ok 3. hit probability
    public boolean shouldFeedbackFreeCall(String countryCode){
        if (optedOut){
            return false;
        }
        // Eligibility is checked first, and the random draw happens only if it passes. The draw
        // comes before the daily cap, so a call that is under the cap can still be refused.
        if (isFreeCallEligible(countryCode) && isHitByPercentage(DeviceConfigManager.getInstance().getFreecallQualityProbRate())) {
            // A last-shown time outside today starts a new day. The counter is reset to 0 and
            // saved, and the prompt is allowed without consulting the cap.
            if (!TimeUtil.isToday( lastFreecallFeedbackTime)) {
                TZLog.i(tag, "shouldFeedbackFreeCallQuality, not in same day");
                setFreecallFeedbackCountToday(0);
                saveState();
            } else {
                int maxCount = DeviceConfigManager.getInstance().getFreecallMaxPerDay();
                TZLog.i(tag, "shouldFeedbackFreeCallQuality, in same day, maxEnableCount:" + maxCount + "; freecallHasFeedbackCountToDay:" + freecallFeedbackCountToday);
                // With a maximum of 2, counts 0 and 1 pass and a third prompt on the same day is
                // refused. The count only rises through markFreecallFeedbackShown.
                if (freecallFeedbackCountToday >= maxCount) {
                    return false;
                }
            }
            return true;
        }
        return  false;
    }

    public boolean shouldFeedbackPstnCall( InternetPstnCall call ){
        if (optedOut){
            return false;
        }
        // Works like the free-call path: a new day resets and saves the counter and returns true,
        // and otherwise the PSTN daily maximum applies.
        if (isPstnEligible(call) && isHitByPercentage(DeviceConfigManager.getInstance().getPstncallQualityProbRate())) {
            if (!TimeUtil.isToday( lastPstncallFeedbackTime)) {
                setPstnFeedbackCountToday(0);
                saveState();
                return true;
            }
            int maxCount = DeviceConfigManager.getInstance().getPstncallMaxPerDay();
            if (pstnFeedbackCountToday >= maxCount) {
                return false;
            }
            return true;
        }
        return false;
    }

    public long lastPstncallFeedbackTime;
    private static  final String lAST_PSTNCALL_FEEDBACK_TIME = "lastPstncallFeedbackTime";
    public int pstnFeedbackCountToday;
    private static  final String PSTNCALL_HAD_FEEDBACK_COUNT_TODAY = "pstnCalllHasFeedbackCountToday";

    /**
     * Stamps the time and raises the count that shouldFeedbackPstnCall checks next, then saves
     * both.
     */
    public void markPstnFeedbackShown(){
        lastPstncallFeedbackTime = System.currentTimeMillis();
        pstnFeedbackCountToday ++;
        saveState();
    }

    /**
     * Changes memory only. The value reaches storage with the next saveState call.
     */
    public void setFreecallFeedbackCountToday( int count){
        freecallFeedbackCountToday = count;
    }

    public void markFreecallFeedbackShown(){
        lastFreecallFeedbackTime = System.currentTimeMillis();
        freecallFeedbackCountToday++;
        saveState();
    }
   public void setPstnFeedbackCountToday(int count){
        pstnFeedbackCountToday = count;
   }

    public int getBadPretestShowCount(){
        return badPretestShowCount;
    }

    public void setBadPretestShowCount(int count){
        badPretestShowCount = count;
    }

    public long getLastBadPretestShowTime(){
        return lastBadPretestShowTime;
    }

    /**
     * Stamps the time and raises the bad-pretest count, then saves. No method here resets this
     * count by day, and setBadPretestShowCount is the only way to lower it.
     */
    public void markBadPretestShown(){
        lastBadPretestShowTime = System.currentTimeMillis();
        badPretestShowCount++;
        saveState();
    }

    /**
     * This initializer runs before the constructor body, so the stored value loaded there replaces
     * it.
     */
    public int weakWifiShowCount=0;
    public long lastWeakWifiShowTime;
    private final static  String WEAK_WIFI_SHOWED_COUNT_TODAY = "weakWifiBeforCallShowedCountToday";
    private final static  String LAST_WEAK_WIFI_SHOWED_TIME = "lastWeakWifiBeforCallShowTime";

    public int getWeakWifiShowCount() {
        return weakWifiShowCount;
    }
    public void setWeakWifiShowCount( int count){
        weakWifiShowCount = count;
    }


    /**
     * Stamps the time and raises the weak-Wi-Fi count, then saves. As with the bad-pretest count,
     * nothing here resets it by day.
     */
    public void markWeakWifiShown(){
        lastWeakWifiShowTime = System.currentTimeMillis();
        weakWifiShowCount ++;
        saveState();
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    public long getLastWeakWifiShowTime(){
        return lastWeakWifiShowTime;
    }
}
