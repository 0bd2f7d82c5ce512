/*
 * Decides when two call-quality dialogs may show. The poor-quality dialog needs a
 * DeviceConfigManager switch and a stored standard-button flag. The call-failed dialog needs the
 * user inside a daily sample and a per-country-code failure count. The sample is one number from 1
 * to 100, drawn once per day and cached in preferences. The counts sit in a HashMap that
 * increaseCallFailedCount updates and mirrors to the multirates_dialog_area table. The constructor
 * posts the table load to MainLooperThread, and the methods that touch the map are synchronized,
 * so the load and the updates never interleave.
 */
package me.core.app.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Random;

import app.voip.DeviceConfigManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

public class MultiRateManager {
    /**
     * loadState moves from DEFAULT_STATE to LOADED_STATE when loadDialogAreaFromDb finishes; after
     * that, further loads return at once.
     */
    public static int DEFAULT_STATE = 0;
    public static int LOADED_STATE = 1;

    public int loadState = DEFAULT_STATE;
    public long lastDialogTime = 0;
    public int pendingCount = 0;
    /**
     * Keys are country codes turned into strings with String.valueOf and values are
     * DialogCountItem; the raw map needs a cast on each read.
     */
    public HashMap dialogCounts = new HashMap();

    /**
     * Loading is posted, so calls made before it runs see an empty map, and getCallFailedCounts
     * returns 1.
     */
    public MultiRateManager() {
        loadDialogAreaAsync();
    }

    /**
     * The instance is created when the holder class is first initialized, which the JVM does only
     * once, so getInstance needs no locking.
     */
    public static abstract class InstanceHolder {
        public static MultiRateManager INSTANCE = new MultiRateManager();

        public static MultiRateManager getInstance() {
            return INSTANCE;
        }
    }

    public static MultiRateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public final void saveCachedRandom(int random, long currentTime) {
        SPUtils.put(DTApplication.getInstance(), "multi_rates_config", "cached_random_number", random);
        SPUtils.put(DTApplication.getInstance(), "multi_rates_config", "cached_random_number_time", currentTime);
    }

    public final void loadDialogAreaAsync() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadDialogAreaFromDb();
            }
        });
    }

    /**
     * 是否可以现在【通话质量烂】弹框
     *
     * @return
     */
    public boolean shouldShowPoorQualityDialog() {
        TZLog.i("MultiRatesDialogConfigManager", "getMultiRatesPoorQualityShowDialog is ------> " + DeviceConfigManager.getInstance().isSecureConfigEnabled());
        // 第一个开关
        if (!DeviceConfigManager.getInstance().isSecureConfigEnabled()) { // 如果当前UE特别烂弹框没有打开，返回false
            return false;
        }
        // 获取标准弹框状态
        return isStandardButtonEnabled();
    }

    /**
     * 实时获取是否可以弹框通知通话失败
     *
     * @return
     */
    public boolean canShowCallFailedDialog(int countryCode) {
        // 是否抽中【通话失败弹框】开关状态
        boolean bInTheProb = isInSampleRate();

        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog inTheProb:" + bInTheProb);

        if (!bInTheProb) { // 没抽中，返回false
            return false;
        }

        // 获取该区号下的通话失败次数
        int callFailedCounts;
        int callFailedCountsToShowDialog;

        // An empty map, or a count from an earlier day, yields 1, which is odd, so the dialog is
        // not shown on a day's first failure.
        callFailedCounts = getCallFailedCounts(countryCode);
        callFailedCountsToShowDialog = getCallFailedCountsToShowDialog();
        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog callFailedCounts:" + callFailedCounts + " callFailedCountsToShowDialog:" + callFailedCountsToShowDialog);

        // 这里表示失败的【第一次，第三次，第五次...】时，不显示
        if (callFailedCounts % callFailedCountsToShowDialog != 0) {
            return false;
        }

        // With the divisor 2, counts of 1, 3 and 5 already returned false. A count of 4 gives
        // displayCounts 2, which shows only if the daily maximum is at least 2.
        int displayCounts = callFailedCounts / callFailedCountsToShowDialog;

        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog callFailedCounts:" + callFailedCounts + " displayCounts:" + displayCounts + "maxDisplayCountsPerDay:" + getMaxDisplayCountsPerDay());
        TZLog.i("MultiRatesDialogConfigManager", "getMaxDisplayCountsPerDay :-------> " + getMaxDisplayCountsPerDay());

        return displayCounts <= getMaxDisplayCountsPerDay();
    }

    /**
     * 是否抽到了【当日通话失败的弹框】概率
     *
     * @return
     */
    public final boolean isInSampleRate() {
        int preNumber = getCachedRandomNumber();
        long preTime = getCachedRandomTime();
        // The percent from getRudpMode is compared with <= against a draw from 1 to 100, so 0
        // never passes and 100 always does.
        int sampleRate = DeviceConfigManager.getInstance().getRudpMode();

        // On the same day the cached draw is reused, so the answer changes only if the configured
        // rate changes. Example: with rate 30, a draw of 42 gives false for the rest of the day,
        // and a draw of 30 gives true. A cached time of 0 means no draw yet.
        if (preTime != 0 && ToolsForTime.isSameDay(preTime, System.currentTimeMillis())) {
            if (preNumber <= sampleRate) {
                return true;
            }

            return false;
        }

        // 获取1-100随机数
        Random random = new Random();
        int num = random.nextInt(100) + 1; // 生成0-99的数,+1即为1-100的数
        // The draw is saved with the current time before the comparison, so later calls today
        // reuse it.
        saveCachedRandom(num, System.currentTimeMillis());

        if (num <= sampleRate) { // 第一次刚进来的时候抽到了概率
            return true;
        }

        return false;
    }

    /**
     * 【标准开关】当UE特别烂弹框有刷新标准开关的时候，判断按钮是否开启
     *
     * @return
     */
    public final boolean isStandardButtonEnabled() {
        if (!SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus()) {
            TZLog.i("MultiRatesDialogConfigManager", "getStandardCallQualityButtonStatus is ---> " + SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
            return false;
        }

        return true;
    }

    /**
     * 当前是否是新的一天(这里主要用于通话失败弹框是否为新的一天)
     *
     * @return
     */
    public boolean isNewDay() {
        if (getLastSelectCountryCode() == 0) { // 第一次进来的时候，为0.表示两个时间已经是不同的一天,直接return true
            return true;
        }

        return !ToolsForTime.isSameDay(getLastSelectCountryCode(), System.currentTimeMillis());
    }

    public final int getCachedRandomNumber() {
        // 上次已抽样的随机数
        return (int) SPUtils.get(DTApplication.getInstance(), "multi_rates_config", "cached_random_number", 0);
    }

    public final long getCachedRandomTime() {
        // 上一次数字保存的时间
        return (long) SPUtils.get(DTApplication.getInstance(), "multi_rates_config", "cached_random_number_time", 0l);
    }

    /**
     * 通话失败多少次才弹框
     *
     * @return
     */
    public int getCallFailedCountsToShowDialog() {
        // Fixed at 2, so the failed-call dialog is considered on every second failure of a day.
        return 2;
    }

    /**
     * 获取指定国区号下，【通话失败】的总次数
     *
     * @param countryCode
     * @return
     */
    public synchronized int getCallFailedCounts(int countryCode) {
        // Returns 1 for an empty map, when the code has no entry or only one from an earlier
        // day, and otherwise the stored count.
        int callCounts = 0;
        if (dialogCounts == null || dialogCounts.size() == 0) {
            return 1;
        }

        final DialogCountItem item = (DialogCountItem) dialogCounts.get(String.valueOf(countryCode));
        if (item != null && ToolsForTime.isSameDay(item.dialogTime, System.currentTimeMillis())) {
            callCounts = item.counts;
        } else {
            return 1; // 返回1，表示当日第一次
        }

        return callCounts;
    }

    /**
     * 最后一次选中的国区号
     *
     * @return
     */
    public long getLastSelectCountryCode() {
        return (long) SPUtils.get(DTApplication.getInstance(), "multi_rates_config", "last_select_country_code", 0l);
    }

    /**
     * 每天最多弹框次数
     *
     * @return
     */
    public int getMaxDisplayCountsPerDay() {
        return DeviceConfigManager.getInstance().getSockSecurity();
    }

    /**
     * 从数据库加载之前已记录过的数据
     */
    public synchronized void loadDialogAreaFromDb() {
        if (loadState == LOADED_STATE)
            return;

        // Reads every row. A null cursor skips straight to marking the state loaded, so the load
        // is not tried again.
        Cursor cr = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery("select * from multirates_dialog_area;", null);
        if (cr != null) {
            while (cr.moveToNext()) {
                int countryCode = cr.getInt(cr.getColumnIndex("countrycode"));
                long time = cr.getLong(cr.getColumnIndex("dialogTime"));
                int counts = cr.getInt(cr.getColumnIndex("counts"));

                DialogCountItem item = new DialogCountItem();
                item.countryCode = countryCode;
                item.dialogTime = time;
                item.counts = counts;

                // An entry already counted in memory before loading is newer and is kept; the
                // stored count of the same day is added to it.
                DialogCountItem counted = (DialogCountItem) dialogCounts.get(String.valueOf(countryCode));
                if (counted == null) {
                    dialogCounts.put(String.valueOf(countryCode), item);
                } else if (ToolsForTime.isSameDay(time, counted.dialogTime)) {
                    // Example: an in-memory count of 1 today plus a stored count of 2 from today
                    // gives 3; a stored row from a different day is dropped.
                    counted.counts += counts;
                }
            }

            cr.close();
        }

        loadState = LOADED_STATE;
    }

    /**
     * 保存指定国区号的次数到数据库
     *
     * @param item
     */
    public void saveDialogAreaToDb(final DialogCountItem item) {
        if (item == null) {
            return;
        }

        // The write is posted, so the task reads item.counts when it runs, not when this method
        // was called; the stored dialogTime is also the time of the run, not item.dialogTime.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                // 查询当前国区号下的数据
                Cursor cr = db.rawQuery("select * from multirates_dialog_area where countrycode =" + item.countryCode, null);
                if (cr != null) {
                    // The lookup by country code picks update or insert, so this method never adds
                    // a second row for a code.
                    if (cr.getCount() > 0) { //当前数据库有，更新操作
                        ContentValues cv = new ContentValues();
                        cv.put("counts", item.counts);
                        cv.put("dialogTime", System.currentTimeMillis());
                        db.update("multirates_dialog_area", cv, "countrycode= ?", new String[]{String.valueOf(item.countryCode)});
                    } else { // 数据不存在，执行添加操作
                        ContentValues cv = new ContentValues();
                        cv.put("counts", item.counts);
                        cv.put("dialogTime", System.currentTimeMillis());
                        cv.put("countrycode", item.countryCode);
                        db.insert("multirates_dialog_area", null, cv);
                    }

                    cr.close();
                }
            }
        });
    }

    /**
     * 【通话失败】的计数 + 1.表示在指定国区号下，通话失败因某种原因弹框显示后，这里进行记录
     *
     * @param countryCode
     */
    public synchronized void increaseCallFailedCount(int countryCode) {
        // A same-day entry is incremented, an entry from an earlier day restarts at 1, and a
        // missing entry is created with 1. In every case dialogTime becomes now before the item is
        // saved.
        DialogCountItem item = (DialogCountItem) dialogCounts.get(String.valueOf(countryCode));
        if (item != null) {
            boolean isSameDay = ToolsForTime.isSameDay(item.dialogTime, System.currentTimeMillis());
            TZLog.i("MultiRatesDialogConfigManager", "setCurrentCallFailedDialogCountsByCountryCode isSameDay:" + isSameDay);
            if (isSameDay) { // 已经弹框过了，+1
                item.counts++;
            } else {
                item.counts = 1;
            }

            item.dialogTime = System.currentTimeMillis();

            TZLog.i("MultiRatesDialogConfigManager", "countryCode:" + countryCode + " item counts:" + item.counts);
            dialogCounts.put(String.valueOf(countryCode), item);

        } else { // 第一次没有记录添加到hashMap数据源中
            item = new DialogCountItem();
            item.counts = 1;
            item.dialogTime = System.currentTimeMillis();
            item.countryCode = countryCode;
            dialogCounts.put(String.valueOf(countryCode), item);
        }

        // 保存每日的【通话失败】国外弹框弹过哪些提示
        saveDialogAreaToDb(item);
    }

    /**
     * 保存国区号
     *
     * @param countryCode
     */
    public void setLastSelectCountryCode(long countryCode) {
        SPUtils.put(DTApplication.getInstance(), "multi_rates_config", "last_select_country_code", countryCode);
    }


    /**
     * An inner, non-static class, so each item keeps a reference to its manager; its fields match
     * the table's countrycode, counts and dialogTime columns.
     */
    public class DialogCountItem {
        public int countryCode;//拿到国区号
        public int counts;
        public long dialogTime;
    }

}
