/*
 * Tracks per-month call time and message counts and persists them in the "local_more_usage"
 * preferences. Two CallStatsSnapshot objects hold the current and previous month. Each recording
 * method first rolls current into last when the stored month differs from now, then adds to
 * current and saves. Incoming call milliseconds go to bytesSent and other calls to bytesReceived,
 * while received messages increment lossCount and sent messages increment jitterMs. The
 * constructor loads the stored values, so the eagerly created INSTANCE is ready once the class is
 * initialised.
 */
package me.core.app.im.manager;

import android.content.SharedPreferences;

import java.util.Date;

import me.core.app.im.datatype.DTEnumNetWorkType;
import me.core.app.im.datatype.DTResetNetworkStats;
import me.core.app.im.history.CallRecord;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;

import app.callhistory.db.CallHistoryDbUtil;

public class UsageManager {
    public static final String LAST_MONTH_MESSAGE_RECEIVE_KEY = "lmMessageReceive";
    public static final String LAST_MONTH_MESSAGE_SEND_KEY = "lmMessageSend";
    public static final String LAST_MONTH_OUT_INFO = "lmInCall";
    public static final String LAST_MONTH_OUT_INFO_DOWN = "lmOutCall";
    public static final String MESSAGE_COUNT_RECEIVE_KEY = "cmMessageReceive";
    public static final String MESSAGE_COUNT_SEND_KEY = "cmMessageSend";
    public static final String OUT_INFO = "cmInCall";
    public static final String OUT_INFO_DOWN = "cmOutCall";
    public static UsageManager INSTANCE = new UsageManager();
    public final String TAG = "UsageManager";
    /**
     * Zero-based month index from Date.getMonth, 0 for January through 11 for December; loadUsage
     * replaces it with the stored "currentMonth".
     */
    public int month = new Date().getMonth();
    public CallStatsSnapshot currentUsage = new CallStatsSnapshot();
    public CallStatsSnapshot lastMonthUsage = new CallStatsSnapshot();

    public UsageManager() {
        loadUsage();
    }

    public static void clearPrefs() {
        // Only the stored values are cleared; the snapshots in memory keep their numbers.
        SPUtils.clear("local_more_usage");
    }

    public static UsageManager getInstance() {
        return INSTANCE;
    }

    public static String formatMinutes(long millis) {
        // Milliseconds become minutes with two decimals in the current locale; for example, 90000
        // ms gives "1.50" followed by the localized minute label.
        double min = millis / 1000.0d;
        return String.format(ToolsForTime.getCurrentLocale(), "%.2f", Double.valueOf(min / 60.0d)) + " " + DTApplication.getInstance().getResources().getString(R.string.more_usage_min);
    }

    public int getMonth2() {
        return this.month;
    }

    public CallStatsSnapshot getLastMonthUsage() {
        return this.lastMonthUsage;
    }

    public CallStatsSnapshot getCurrentUsage() {
        return this.currentUsage;
    }

    public boolean isNewMonth(long currMillis) {
        Date date = new Date(currMillis);
        // Only the month index is compared, in the default time zone, so the same month in a
        // different year does not count as a new month.
        int currentMonth = date.getMonth();
        return this.month != currentMonth;
    }

    public final void loadUsage() {
        SharedPreferences prefs = SPUtils.getSharedPreferences("local_more_usage");
        this.currentUsage.setBytesReceived(prefs.getLong(OUT_INFO_DOWN, 0L));
        this.currentUsage.setBytesSent(prefs.getLong(OUT_INFO, 0L));
        this.currentUsage.setLossCount(prefs.getInt(MESSAGE_COUNT_SEND_KEY, 0));
        this.currentUsage.setJitterMs(prefs.getInt(MESSAGE_COUNT_RECEIVE_KEY, 0));
        this.lastMonthUsage.setBytesReceived(prefs.getLong(LAST_MONTH_OUT_INFO_DOWN, 0L));
        this.lastMonthUsage.setBytesSent(prefs.getLong(LAST_MONTH_OUT_INFO, 0L));
        this.lastMonthUsage.setLossCount(prefs.getInt(LAST_MONTH_MESSAGE_SEND_KEY, 0));
        this.lastMonthUsage.setJitterMs(prefs.getInt(LAST_MONTH_MESSAGE_RECEIVE_KEY, 0));
        // The stored month falls back to the current one, so a first run never rotates.
        this.month = prefs.getInt("currentMonth", this.month);
        if (isNewMonth(new Date().getTime())) {
            rotateUsage();
            setMonth(new Date().getMonth());
            saveUsage();
        }
        // Runs on both paths, so after loading, month always matches today's date.
        setMonth(new Date().getMonth());
    }

    public int nextMonth() {
        // Wraps December (11) to January (0).
        if (this.month == 11) {
            return 0;
        }
        return this.month + 1;
    }

    public void recordCall(CallRecord callRecord) {
        long departTime = callRecord.getStartTime();
        long endTime = callRecord.getEndTime();
        long passedTime = endTime - departTime;
        long today = new Date().getTime();
        // Rotation advances the month by one step; for example, a record made in January after a
        // December month moves month from 11 to 0.
        if (isNewMonth(today)) {
            rotateUsage();
            setMonth(nextMonth());
        }
        // Durations of zero or less add nothing, but the month rollover and the save still happen.
        if (CallHistoryDbUtil.isIncomingCall(callRecord.getCallMotion()) && passedTime > 0) {
            CallStatsSnapshot currentUsage = getCurrentUsage();
            currentUsage.setBytesSent(currentUsage.getBytesSent() + passedTime);
        } else if (passedTime > 0) {
            CallStatsSnapshot currentUsage2 = getCurrentUsage();
            currentUsage2.setBytesReceived(currentUsage2.getBytesReceived() + passedTime);
        }
        saveUsage();
    }

    public void recordMessageReceived(DTMessage message) {
        // Only the listed message types count; any other type returns without touching the counts
        // or storage.
        switch (message.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 17:
            case 18:
            case 19:
            case 91:
            case 92:
            case 93:
            case 94:
            case 336:
            case 561:
            case 1048648:
                UsageManager usageManager = getInstance();
                Date date = new Date();
                long id = date.getTime();
                if (usageManager.isNewMonth(id)) {
                    usageManager.rotateUsage();
                    usageManager.setMonth(usageManager.nextMonth());
                }
                CallStatsSnapshot currentUsage = usageManager.getCurrentUsage();
                // Received messages are counted in lossCount, which is persisted under
                // MESSAGE_COUNT_SEND_KEY.
                currentUsage.setLossCount(currentUsage.getLossCount() + 1);
                saveUsage();
                return;
            default:
                return;
        }
    }

    public void recordMessageSent(DTMessage message) {
        // Counts fewer types than recordMessageReceived: 17, 18, 19, 336 and 561 are not counted
        // here.
        switch (message.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 91:
            case 92:
            case 93:
            case 94:
            case 1048648:
                UsageManager usageManager = getInstance();
                Date date = new Date();
                long id = date.getTime();
                if (usageManager.isNewMonth(id)) {
                    usageManager.rotateUsage();
                    usageManager.setMonth(usageManager.nextMonth());
                }
                CallStatsSnapshot currentUsage = usageManager.getCurrentUsage();
                // Sent messages are counted in jitterMs, which is persisted under
                // MESSAGE_COUNT_RECEIVE_KEY.
                currentUsage.setJitterMs(currentUsage.getJitterMs() + 1);
                saveUsage();
                return;
            default:
                return;
        }
    }

    public void resetNetworkStats() {
        // Sends one reset command for cellular usage and one for all networks.
        resetNetworkUsage2(DTEnumNetWorkType.e_networktype_cellar);
        resetNetworkUsage2(DTEnumNetWorkType.e_networktype_all);
    }

    public void resetNetworkUsage2(int type) {
        DTResetNetworkStats stats = new DTResetNetworkStats();
        stats.eType = type;
        TpClient.getInstance().resetNetworkUsage(stats);
    }

    public void rotateUsage() {
        // The copy must come before the reset, or last month would receive the zeroed values.
        this.lastMonthUsage.copyFrom(this.currentUsage);
        this.currentUsage.reset();
    }

    /**
     * apply() writes asynchronously. The stored "currentMonth" is written here and read back in
     * loadUsage.
     */
    public void saveUsage() {
        SharedPreferences shpref = SPUtils.getSharedPreferences("local_more_usage");
        SharedPreferences.Editor editor = shpref.edit();
        editor.putLong(OUT_INFO_DOWN, this.currentUsage.getBytesReceived());
        editor.putLong(OUT_INFO, this.currentUsage.getBytesSent());
        editor.putInt(MESSAGE_COUNT_SEND_KEY, this.currentUsage.getLossCount());
        editor.putInt(MESSAGE_COUNT_RECEIVE_KEY, this.currentUsage.getJitterMs());
        editor.putLong(LAST_MONTH_OUT_INFO_DOWN, this.lastMonthUsage.getBytesReceived());
        editor.putLong(LAST_MONTH_OUT_INFO, this.lastMonthUsage.getBytesSent());
        editor.putInt(LAST_MONTH_MESSAGE_SEND_KEY, this.lastMonthUsage.getLossCount());
        editor.putInt(LAST_MONTH_MESSAGE_RECEIVE_KEY, this.lastMonthUsage.getJitterMs());
        editor.putInt("currentMonth", getMonth2());
        editor.apply();
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
