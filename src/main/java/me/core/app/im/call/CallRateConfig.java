/*
 * Keeps the call and SMS rate version numbers and the time rates were last queried, mirrored in
 * the shared preferences file named by RATE_PREFERENCES. The constructor loads the three stored
 * values, so the shared instance reflects saved data from first use, while the setters change only
 * memory until save runs. updateQueryRateTime stamps the current time and persists all three
 * values, and isRateExpired compares that stamp with the clock to decide whether a new query is
 * due.
 */
package me.core.app.im.call;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;

public class CallRateConfig {
    private final static String RATE_PREFERENCES = "DTRateConfig";
    private final static String RATE_PREFERENCES_KEY_CALL_RATE_VERSION = "callRateVersion";
    private final static String RATE_PREFERENCES_KEY_SMS_RATE_VERSION = "smsRateVersion";
    private final static String RATE_PREFERENCES_KEY_QUERY_RATE_TIME = "queryRateTime";

    public int callRateVersion;
    public int smsRateVersion;
    public long queryRateTime;

    /**
     * Holds the shared instance, built when the holder class is first initialized, which also runs
     * load through the constructor.
     */
    public abstract static class CallRateConfigHolder {
        public static final CallRateConfig INSTANCE = new CallRateConfig();

        public static CallRateConfig getInstance() {
            return INSTANCE;
        }
    }

    public static CallRateConfig getInstance() {
        return CallRateConfigHolder.getInstance();
    }

    public CallRateConfig() {
        load();
    }

    public int getCallRateVersion() {
        return callRateVersion;
    }

    public int getSmsRateVersion() {
        return smsRateVersion;
    }

    /**
     * Expired once strictly more than 86,400,000 ms have passed since queryRateTime; with nothing
     * stored the stamp is 0, so the result is true.
     */
    public boolean isRateExpired() {
        long currentTime = System.currentTimeMillis();
        // 24 hours has passed since last time getting call rate
        long DAY = 24 * 60 * 60 * 1000;
        if ((currentTime - queryRateTime) > DAY) {
            return true;
        }

        return false;
    }

    /**
     * Missing keys fall back to 0, so a fresh install reads both versions as 0 and a query time of
     * 0.
     */
    public void load() {
        SharedPreferences shareData = SPUtils.getSharedPreferences(RATE_PREFERENCES);

        setCallRateVersion(shareData.getInt(RATE_PREFERENCES_KEY_CALL_RATE_VERSION, 0));
        setSmsRateVersion(shareData.getInt(RATE_PREFERENCES_KEY_SMS_RATE_VERSION, 0));
        setQueryRateTime(shareData.getLong(RATE_PREFERENCES_KEY_QUERY_RATE_TIME, 0L));
    }

    /**
     * Persists the versions as well, so any version changed through the setters is written here
     * too.
     */
    public void updateQueryRateTime() {
        queryRateTime = System.currentTimeMillis();
        save();
    }

    /**
     * Writes each field under its own key in the same preferences file that load reads.
     */
    public void save() {
        SPUtils.put(RATE_PREFERENCES, RATE_PREFERENCES_KEY_CALL_RATE_VERSION, callRateVersion);
        SPUtils.put(RATE_PREFERENCES, RATE_PREFERENCES_KEY_SMS_RATE_VERSION, smsRateVersion);
        SPUtils.put(RATE_PREFERENCES, RATE_PREFERENCES_KEY_QUERY_RATE_TIME, queryRateTime);
    }

    public void setCallRateVersion(int version) {
        this.callRateVersion = version;
    }

    public void setQueryRateTime(long queryRateTime) {
        this.queryRateTime = queryRateTime;
    }

    public void setSmsRateVersion(int version) {
        this.smsRateVersion = version;
    }

}
