/*
 * Learns the time of day a user usually checks in, separately for each weekday, and uses
 * AlarmManager to post check-in reminders around that time. Records are loaded from shared
 * preferences in the constructor, updated as a running average by newCheckinTimeRecord through
 * computeAndSetRecordData, and written back as a "day,time,count;" string. resetPushSchedule and
 * createOneTimePushDelayed both turn a recorded time into a delay in minutes via
 * getRecordedTimeForDay and getNowTimeFromMidNight, and both cancel the previous reminder alarm
 * before setting a new one. The persisted autoRemind flag decides which of the two schedules
 * applies and whether a received reminder re-arms itself.
 */
package app.checkin.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.coupon.CheckinContinueSixDayReceiver;
import me.core.app.im.manager.coupon.CheckinRemindReceiver;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public final class CheckinPushManager {
    private static final String TAG = "CheckinPushManager";
    public static CheckinPushManager instance;

    /**
     * Cached by getAlarmManager and null until its first call, so read it through that method.
     */
    public AlarmManager alarmManager;
    /**
     * When true, each check-in and each received reminder arms a reminder two days ahead; when
     * false, only createOneTimePushDelayed schedules one.
     */
    public boolean autoRemind;
    /**
     * Wall-clock milliseconds of the last time computeAndSetRecordData matched today's record,
     * used to ignore repeat updates within 5 seconds; kept only in memory.
     */
    public long lastHandleTime;
    /**
     * computeAndSetRecordData adds an entry only when no existing one matches the day, so the
     * entries it creates are one per weekday.
     */
    public ArrayList<CheckinRecord> records;

    /**
     * Creates the instance on the first call; that construction reads the stored flag and records
     * from preferences.
     */
    public static CheckinPushManager getInstance() {
        TZLog.d(TAG, "getInstance is called");
        if (instance == null) {
            instance = new CheckinPushManager();
        }
        return instance;
    }

    /**
     * Loading here means autoRemind and records reflect stored preferences as soon as the object
     * exists, and records is non-null afterwards.
     */
    public CheckinPushManager() {
        TZLog.d(TAG, "Contructor of CHeckinPushManager");
        loadLocalData();
    }

    /**
     * Cancels only the alarm aimed at CheckinContinueSixDayReceiver; the reminder alarm from
     * getRemindPendingIntent stays in place.
     */
    public void cancelCheckinPush() {
        getAlarmManager().cancel(getCheckinPendingIntent());
    }

    /**
     * Folds the current time into today's record (a day of week, 1 to 7) as a weighted running
     * average in minutes since midnight. Example: stored time 600 with count 2 and now 690 gives
     * (690 + 2*600) / 3 = 630, and count becomes 3. Does nothing when records is null.
     */
    public final void computeAndSetRecordData(int today) {
        TZLog.d(TAG, "computeAndSetRecordData is called,dataString before compute:" + getDataString() + "---today is:" + today);
        int nowTime = getNowTimeFromMidNight();
        boolean isDayFound = false;
        TZLog.d(TAG, "computeAndSetRecordData is called, nowTimeCountedInMinuteFromMidNight:" + nowTime);
        if (records == null) {
            TZLog.w(TAG, "computeAndSetRecordData is called, mRecordList == null");
        }
        if (records != null) {
            if (records.size() > 0) {
                for (CheckinRecord record : records) {
                    if (CheckinRecord.getDay(record) == today) {
                        isDayFound = true;
                        TZLog.d(TAG, "computeAndSetRecordData is called,lastHandleTime = " + lastHandleTime);
                        // Updates closer than 5 seconds to the previous match are skipped, yet
                        // lastHandleTime is refreshed below even when skipped, so a burst of calls
                        // keeps being ignored until a 5 second gap occurs.
                        if (System.currentTimeMillis() - lastHandleTime > 5000) {
                            int timeFromMidNight = CheckinRecord.getTime(record);
                            int checkinCount = CheckinRecord.getCount(record);
                            // Integer division truncates; the older average weighs count times as
                            // much as the new sample.
                            CheckinRecord.setTime(record, (nowTime + (checkinCount * timeFromMidNight)) / (checkinCount + 1));
                            // Averages before 08:00 (480) move to 09:00 (540) and averages after
                            // 22:00 (1320) move to 21:00 (1260); a new record created below keeps
                            // the raw time without this clamp.
                            if (CheckinRecord.getTime(record) < 480) {
                                CheckinRecord.setTime(record, 540);
                            } else if (CheckinRecord.getTime(record) > 1320) {
                                CheckinRecord.setTime(record, 1260);
                            }
                            // Capping the count at 10 keeps each new sample's weight at no less
                            // than 1/11, so the average can still move toward a changed habit.
                            if (checkinCount < 10) {
                                CheckinRecord.setCount(record, checkinCount + 1);
                            }
                        }
                        lastHandleTime = System.currentTimeMillis();
                    }
                }
                if (!isDayFound) {
                    // No record for today yet, so one starts with the current time and a count of
                    // 1.
                    records.add(new CheckinRecord(today, nowTime, 1));
                }
            } else {
                records.add(new CheckinRecord(today, nowTime, 1));
            }
            TZLog.d(TAG, "computeAndSetRecordData is called,dataString after compute:" + getDataString());
        }
    }

    /**
     * Arms a single reminder for tomorrow at its recorded time, and only when autoRemind is off.
     * Example: at 22:00 (1320) with tomorrow's record at 540, the delay is (1440 - 1320) + 540 =
     * 660 minutes.
     */
    public void createOneTimePushDelayed() {
        TZLog.i(TAG, "createOneTimePushDelayed is called");
        if (autoRemind) {
            TZLog.w(TAG, "createOneTimePushDelayed called. autoRemind is true, don't createPushNotification");
            return;
        }
        int nowTimeFromMidnight = getNowTimeFromMidNight();
        // Saturday (7) plus one gives 8, which getRecordedTimeForDay wraps to 1 (Sunday).
        int nextDayOfWeek = getDayOfWeek() + 1;
        long timeIntervelImMinutes = (long) ((1440 - nowTimeFromMidnight) + getRecordedTimeForDay(nextDayOfWeek));
        TZLog.i(TAG, "resetPushSchedule called. timeIntervelImMinutes is :" + timeIntervelImMinutes);
        AlarmManager alarmManager = getAlarmManager();
        // Cancelling first replaces any pending reminder; type 0 is AlarmManager.RTC_WAKEUP, so
        // the trigger is in wall-clock milliseconds.
        alarmManager.cancel(getRemindPendingIntent());
        getAlarmManager().set(0, System.currentTimeMillis() + (60000 * timeIntervelImMinutes), getRemindPendingIntent());
    }

    public final AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Builds a new intent on each call; cancel and set still find the same alarm because equal
     * intents yield matching PendingIntents.
     */
    public final PendingIntent getCheckinPendingIntent() {
        return PendingIntent.getBroadcast(DTApplication.getInstance(), 0, new Intent(DTApplication.getInstance(), CheckinContinueSixDayReceiver.class), Android12ToolsKt.getPendingIntentFlags());
    }

    /**
     * Serializes records as day,time,count per entry, each followed by a semicolon, e.g.
     * 2,540,3;5,600,1; and returns an empty string when records is null or empty. loadLocalData
     * parses this exact format.
     */
    public final String getDataString() {
        if (records != null) {
            TZLog.d(TAG, "getDataStringFromList is called, listSize:" + records.size());
        }
        String rs = "";
        if (records != null) {
            if (records.size() > 0) {
                for (CheckinRecord record : records) {
                    rs = rs + CheckinRecord.formatRecord(record) + ";";
                }
            }
        }
        return rs;
    }

    /**
     * Returns Calendar.DAY_OF_WEEK in the default time zone, 1 for Sunday through 7 for Saturday,
     * or 0 if the lookup throws.
     */
    public int getDayOfWeek() {
        int day = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            day = calendar.get(Calendar.DAY_OF_WEEK);
            TZLog.v(TAG, "getDayOfWeek is Called, TimeZone is:" + TimeZone.getDefault());
        } catch (Exception e) {
            TZLog.e(TAG, "error when trying get system dayOfWeek");
        }
        TZLog.d(TAG, "getDayOfWeek is Called, today is:" + day);
        return day;
    }

    /**
     * Values from 8 to 14 are reduced by 7, matching today + 1 and today + 2 from the schedulers.
     * Falls back to the first record's time when the day has no record, and to the current time
     * when there are no records.
     */
    public final int getRecordedTimeForDay(int day) {
        if (day > 7) {
            day -= 7;
        }
        if (records != null) {
            if (records.size() > 0) {
                for (CheckinRecord record : records) {
                    if (day == CheckinRecord.getDay(record)) {
                        TZLog.d(TAG, "getN is called. find the day of:" + day + "---record.time is:" + CheckinRecord.getTime(record));
                        return CheckinRecord.getTime(record);
                    }
                }
                // Always true here because size was checked above; it just selects the first
                // record as the fallback.
                if (records.iterator().hasNext()) {
                    CheckinRecord firstRecord = (CheckinRecord) records.iterator().next();
                    TZLog.i(TAG, "getN is called. cannot find the day of:" + day + "---use day of:" + CheckinRecord.getDay(firstRecord) + "---record.time is:" + CheckinRecord.getTime(firstRecord));
                    return CheckinRecord.getTime(firstRecord);
                }
            }
        }
        int now = getNowTimeFromMidNight();
        TZLog.d(TAG, "getN is called. cannot find any checkin record. use time of now.it is:" + now);
        return now;
    }

    /**
     * Minutes since local midnight, e.g. 13:45 gives 825. Exactly midnight is reported as 1440
     * rather than 0, and -1 is returned if reading the calendar throws.
     */
    public int getNowTimeFromMidNight() {
        int hour;
        int minute;
        int timeCounted = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            timeCounted = (hour * 60) + minute;
        } catch (Exception e) {
            TZLog.e(TAG, "error when trying getNowTimeFromMidNight");
        }
        if (timeCounted == 0) {
            return 1440;
        }
        return timeCounted;
    }

    /**
     * Shares request code 0 with the check-in intent without colliding, because the receiver class
     * differs.
     */
    public final PendingIntent getRemindPendingIntent() {
        return PendingIntent.getBroadcast(DTApplication.getInstance(), 0, new Intent(DTApplication.getInstance().getApplicationContext(), CheckinRemindReceiver.class), Android12ToolsKt.getPendingIntentFlags());
    }

    public boolean isAutoRemind() {
        return this.autoRemind;
    }

    /**
     * The record is updated and saved before resetPushSchedule reads it, so the new alarm uses the
     * freshly averaged time.
     */
    public void newCheckinTimeRecord() {
        TZLog.d(TAG, "newCheckinTimeRecord is called");
        int today = getDayOfWeek();
        computeAndSetRecordData(today);
        saveLocalCheckinTimeData();
        if (autoRemind) {
            resetPushSchedule(today);
        }
    }

    public void showCheckinTip() {
        Resources res = DTApplication.getInstance().getResources();
        showCustomCheckinPush(res.getString(R.string.push_check_in_tip1), res.getString(R.string.push_check_in_now));
    }

    /**
     * Called when the reminder alarm fires; in auto mode it also arms the next reminder two days
     * ahead, otherwise each reminder fires once.
     */
    public void onRemindReceived(Intent param) {
        if (isAutoRemind()) {
            showCheckinRemindPush();
            resetPushSchedule(getDayOfWeek());
            return;
        }
        showCheckinRemindPush();
    }

    /**
     * Replaces records with a fresh list even when nothing is stored. Stored text containing ';'
     * is split and each piece parsed by CheckinRecord(String); split drops the trailing empty
     * piece left by the final semicolon.
     */
    public final void loadLocalData() {
        this.autoRemind = SharedPreferencesUtil.readShouldRemindCheckin();

        this.records = new ArrayList<CheckinRecord>();
        String dataLocalString = SharedPreferencesUtil.readCheckinRecordData();
        TZLog.d(TAG, "readLocalData is called.BEFORE---dataLocalString:" + dataLocalString);
        if (dataLocalString.length() > 0 && dataLocalString.contains(";")) {
            String[] dataList = dataLocalString.split(";");
            if (dataList.length > 0) {
                for (String recordString : dataList) {
                    this.records.add(new CheckinRecord(recordString));
                }
            }
            TZLog.i(TAG, "readLocalData is called. AFTER---remindFlag:" + autoRemind + "---mRecordList:" + getDataString());
        }
    }

    /**
     * today is a day of week from 1 to 7. Example: today 6 at 20:00 (1200) with day 1 recorded at
     * 600 gives (2880 - 1200) + 600 = 2280 minutes.
     */
    public final void resetPushSchedule(int today) {
        TZLog.d(TAG, "resetPushSchedule is Called, today is:" + today);
        int nowTimeFromMidNight = getNowTimeFromMidNight();
        int nextDayOfWeek = today + 2;
        // remind two days ahead, at the recorded check-in time of that day
        long timeIntervelImMinutes = (long) ((2880 - nowTimeFromMidNight) + getRecordedTimeForDay(nextDayOfWeek));
        TZLog.d(TAG, "resetPushSchedule called. timeIntervelImMinutes is :" + timeIntervelImMinutes);
        AlarmManager alarmManager = getAlarmManager();
        alarmManager.cancel(getRemindPendingIntent());
        getAlarmManager().set(0, System.currentTimeMillis() + (60000 * timeIntervelImMinutes), getRemindPendingIntent());
    }

    /**
     * Overwrites whatever was stored with the current serialized records.
     */
    public final void saveLocalCheckinTimeData() {
        TZLog.d(TAG, "saveLocalCheckinTimeData is called.dataListString:" + getDataString());
        SharedPreferencesUtil.saveCheckinRecordData(getDataString());
    }

    public final void saveAutoRemind() {
        SharedPreferencesUtil.saveShouldRemindCheckin(autoRemind);
    }

    /**
     * timeTrigger is an absolute wall-clock time in milliseconds; setting again with an equal
     * intent replaces the previous check-in alarm.
     */
    public void scheduleCheckinAlarm(long timeTrigger) {
        getAlarmManager().set(0, timeTrigger, getCheckinPendingIntent());
    }

    /**
     * The flag is persisted before acting. Enabling records a check-in time now and schedules
     * through newCheckinTimeRecord; disabling cancels only the reminder alarm, not the check-in
     * alarm.
     */
    public void setRemindAuto(boolean auto) {
        TZLog.d(TAG, "setRemindAuto is called, auto?" + auto);
        autoRemind = auto;
        saveAutoRemind();

        if (auto) {
            newCheckinTimeRecord();
        } else {
            AlarmManager alarmManager = getAlarmManager();
            alarmManager.cancel(getRemindPendingIntent());
        }
    }

    public final void showCustomCheckinPush(String content, String debugTxt) {
        ToolsForNotification.generateCustomCheckInPush(0, content, debugTxt);
    }

    public final void showCheckinRemindPush() {
        ToolsForNotification.generateCheckinRemindLocalPush();
    }

    /**
     * One weekday's learned check-in time: day as from getDayOfWeek, time in minutes since
     * midnight, and count as the number of samples averaged, capped at 10 by
     * computeAndSetRecordData.
     */
    public static class CheckinRecord {
        public int count;
        public int day;
        public int time;

        public CheckinRecord(int day, int time, int count) {
            this.day = day;
            this.time = time;
            this.count = count;
        }

        public static int getDay(CheckinRecord object) {
            return object.day;
        }

        public static int getTime(CheckinRecord object) {
            return object.time;
        }

        public static int getCount(CheckinRecord object) {
            return object.count;
        }

        public static void setTime(CheckinRecord object, int time) {
            object.time = time;
        }

        public static void setCount(CheckinRecord object, int count) {
            object.count = count;
        }

        public static String formatRecord(CheckinRecord object) {
            return object.format();
        }

        public final String format() {
            return this.day + "," + this.time + "," + this.count;
        }

        /**
         * Parses one day,time,count piece. Input without a comma, or without exactly three parts,
         * only logs a warning and leaves all fields at 0, and loadLocalData still adds such a
         * record. Non-numeric parts throw NumberFormatException from Integer.valueOf.
         */
        public CheckinRecord(String recordString) {
            if (recordString.length() > 0 && recordString.contains(",")) {
                String[] rd = recordString.split(",");
                if (rd.length == 3) {
                    day = Integer.valueOf(rd[0]).intValue();
                    time = Integer.valueOf(rd[1]).intValue();
                    count = Integer.valueOf(rd[2]).intValue();
                    return;
                }
                TZLog.w(TAG, "CheckinRecordData creation array size error,data is: " + recordString);
                return;
            }
            TZLog.w(TAG, "CheckinRecordData creation string format error,data is: " + recordString);
        }
    }
}
