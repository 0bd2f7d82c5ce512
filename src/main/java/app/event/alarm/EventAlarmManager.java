/*
 * Schedules one local push per day for a campaign, at a fixed time of day, up to an end time.
 * schedulePushAlarms first cancels the campaign's earlier alarms. It then builds the trigger times
 * with buildPushTimeList, stores them on the LocalPush and hands it to registerPushAlarms, which
 * sets one alarm per entry. Each alarm is identified by an action made of a fixed prefix, the
 * campaign id and a 1-based alarm id. The alarm count is saved per campaign, so cancelAllAlarms
 * can rebuild the same actions later.
 */
package app.event.alarm;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.core.app.im.mvp.modules.webactivity.event.alarm.EventAlarmReceiver;
import me.core.app.im.mvp.modules.webactivity.event.alarm.LocalPush;
import me.core.app.im.mvp.modules.webactivity.event.util.SharedPreferencesUtilForEvent;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

public abstract class EventAlarmManager {

    /**
     * 将activity alarm对象的pushTime，endTime转换为push时间（按天算），通知Manager处理推送
     */
    public static void schedulePushAlarms(Context context, LocalPush alarm) {
        if (context == null || alarm == null) {
            TZLog.i("EventAlarmManager", "Alarm, alarm params empty and return");
            return;
        }

        int campaignId = alarm.getCampaignId();
        // Cancelling first uses the count saved by the previous schedule. This clears alarms whose
        // ids the new list would not reuse, e.g. a 5-day schedule replaced by a 3-day one would
        // otherwise keep ids 4 and 5. The cancel runs even when the new times turn out empty.
        cancelAllAlarms(context, campaignId);//清除定时器

        String pushTime = alarm.getPushTime();//每天的某个时间（hour:minute:second）
        String endTime = alarm.getEndTime();//通知结束时间（ms）
        if (TextUtils.isEmpty(pushTime) || TextUtils.isEmpty(endTime)) {
            TZLog.i("EventAlarmManager", "Alarm, alarm time empty and return");
            return;
        }

        List<Long> pushTimeList = null;
        // Only ParseException from the time-of-day parse is caught here. A non-numeric endTime
        // makes Long.parseLong throw NumberFormatException out to the caller.
        try {
            pushTimeList = buildPushTimeList(pushTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (StrUtils.size(pushTimeList) == 0) {
            TZLog.i("EventAlarmManager", "Alarm, alarm pushTimeList empty and return");
            return;
        }

        // Attached to the LocalPush because registerPushAlarms reads the trigger times from it.
        alarm.setPushTimeList(pushTimeList);
        registerPushAlarms(context, alarm);
    }

    /**
     * 清除Alarm
     */
    public static void cancelAllAlarms(Context context, int campaignId) {
        // The campaign id must be positive, the same rule that registerPushAlarms applies before
        // saving the count.
        if (context == null || campaignId <= 0) {//campaignId：activity id
            TZLog.i("EventAlarmManager", "Alarm, clearAllAlarm params empty and return");
            return;
        }

        int maxAlarmId = SharedPreferencesUtilForEvent.getAlarmIdByCampaign(campaignId);
        TZLog.i("EventAlarmManager", "Alarm, clearAllAlarm SP maxAlarmId=" + maxAlarmId);

        // Ids run from 1 to the saved count to match the ids registerPushAlarms assigned. The
        // action must be built exactly as in that method, or the cancel will not match the
        // scheduled alarm.
        for (int i = 1; i <= maxAlarmId; i++) {
            // The action carries both the campaign id and the alarm id.
            String actionWithAlarmId = "me.core.app.im.mvp.modules.webactivity.event.alarm.TIMER_ACTION" + campaignId + "_" + i;
            TZLog.i("EventAlarmManager", "Alarm, clearAllAlarm actionWithAlarmId=" + actionWithAlarmId);

            AlarmScheduler.cancelAlarm(context, actionWithAlarmId, EventAlarmReceiver.class, i);//alarmId
        }
    }

    /**
     * 将每天的某个时间转换为对应的时间
     * @param pushTime HH:mm:ss
     * @param endTime ms
     * 入参：pushTime：每天的某个时间（hour:minute:second），endTime：通知结束时间
     * 返回值：从指定时间开始到结束时间的每一天的alarm数组，每个alarm的单位是毫秒数
     */
    public static List<Long> buildPushTimeList(String pushTime, String endTime) throws ParseException {
        if (TextUtils.isEmpty(pushTime) || TextUtils.isEmpty(endTime)) {
            TZLog.i("EventAlarmManager", "Alarm, alarm params empty and return");
            return null;
        }

        // endTime is epoch milliseconds, and an end at or before now yields null.
        long endMillis = Long.parseLong(endTime);//结束时间
        Date endDate = new Date(endMillis);
        long nowMillis = System.currentTimeMillis();

        if (nowMillis >= endMillis) {//过期逻辑
            TZLog.i("EventAlarmManager", "Alarm, alarm nowMillis >= endMillis and return");
            return null;
        }

        int gapDays = ToolsForTime.getGapCount(nowMillis, endMillis);//间隔天数
        TZLog.i("EventAlarmManager", "Alarm, alarm gapDays=" + gapDays);

        // 先将每天的日期转化
        final DateFormat format = new SimpleDateFormat("HH:mm:ss");
        // Both times are parsed with the same format, so they share one base date and the
        // comparison below looks only at time of day.
        Date pushTimeOfDay = format.parse(pushTime);//每天的某个时间
        Date endTimeOfDay = format.parse(format.format(endDate));//结束日的某个时间

        Calendar pushTimeCalendar = Calendar.getInstance();
        pushTimeCalendar.setTime(pushTimeOfDay);
        Calendar endTimeOfDayCalendar = Calendar.getInstance();
        endTimeOfDayCalendar.setTime(endTimeOfDay);

        // "Not after" includes equal times. An end at exactly the push time therefore also drops
        // the final day.
        boolean isAfter = endTimeOfDayCalendar.after(pushTimeCalendar);
        if (!isAfter) {//endTimeOfDay不晚于pushTimeOfDay，比如pushTimeOfDay=12:00，endTimeOfDay=10:00，那么结束当天就不需要，则gapDays--
            gapDays--;
        }
        TZLog.i("EventAlarmManager", "Alarm, alarm isEndDayNeeded = " + isAfter + " update gapDays = " + gapDays);
        if (gapDays <= 0) {
            TZLog.i("EventAlarmManager", "Alarm, alarm gapDays <= 0, no push needed");
            return null;
        }

        // 构建目标日期
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endMillis);

        //pushTimeOfDay为06:00:00格式
        TZLog.d("EventAlarmManager", "Alarm, alarm lastPushTimeCalendar before    = " + endCalendar.get(Calendar.YEAR) + "年 " + (endCalendar.get(Calendar.MONTH) + 1)
                + "月 " + endCalendar.get(Calendar.DAY_OF_MONTH) + "日 " + endCalendar.get(Calendar.HOUR_OF_DAY) + "时 " + endCalendar.get(Calendar.MINUTE) + "分 " +
                endCalendar.get(Calendar.SECOND) + "秒 ");

        // Keeps the end date's year, month, day and milliseconds and replaces the hour, minute and
        // second with the push time.
        endCalendar.set(Calendar.HOUR_OF_DAY, pushTimeCalendar.get(Calendar.HOUR_OF_DAY));//小时
        endCalendar.set(Calendar.MINUTE, pushTimeCalendar.get(Calendar.MINUTE));//分
        endCalendar.set(Calendar.SECOND, pushTimeCalendar.get(Calendar.SECOND));//秒

        TZLog.d("EventAlarmManager", "Alarm, alarm lastPushTimeCalendar after     = " + endCalendar.get(Calendar.YEAR) + "年 " + (endCalendar.get(Calendar.MONTH) + 1)
                + "月 " + endCalendar.get(Calendar.DAY_OF_MONTH) + "日 " + endCalendar.get(Calendar.HOUR_OF_DAY) + "时 " + endCalendar.get(Calendar.MINUTE) + "分 " +
                endCalendar.get(Calendar.SECOND) + "秒 ");

        if (!isAfter) {//endTimeOfDay不晚于pushTimeOfDay，不需要对结束那天进行操作
            endCalendar.add(Calendar.DAY_OF_MONTH, -1);
            TZLog.d("EventAlarmManager", "Alarm, alarm lastPushTimeCalendar after - 1 = " + endCalendar.get(Calendar.YEAR) + "年 " + (endCalendar.get(Calendar.MONTH) + 1)
                    + "月 " + endCalendar.get(Calendar.DAY_OF_MONTH) + "日 " + endCalendar.get(Calendar.HOUR_OF_DAY) + "时 " + endCalendar.get(Calendar.MINUTE) + "分 " +
                    endCalendar.get(Calendar.SECOND) + "秒 ");

        }

        // 构建日期列表
        List<Long> pushTimeList = new ArrayList<>();
        // Walks back one day per step and inserts each time at index 0, so the list ends up
        // ascending. Example with push time 09:00:00: if the end is day D at 18:00 and gapDays is
        // 3, the list is D-2, D-1 and D at 09:00. If the end is D at 08:00, gapDays becomes 2 and
        // the list is D-2 and D-1 at 09:00.
        for (int i = gapDays - 1; i >= 0; i--) {
            TZLog.d("EventAlarmManager", "Alarm, alarm add day to alarm: " + endCalendar.get(Calendar.YEAR) + "年 " + (endCalendar.get(Calendar.MONTH) + 1)
                    + "月 " + endCalendar.get(Calendar.DAY_OF_MONTH) + "日 " + endCalendar.get(Calendar.HOUR_OF_DAY) + "时 " + endCalendar.get(Calendar.MINUTE) + "分 " +
                    endCalendar.get(Calendar.SECOND) + "秒 ");

            pushTimeList.add(0, endCalendar.getTime().getTime());//pushTimeList添加一天

            endCalendar.add(Calendar.DAY_OF_MONTH, -1);//回退一天
        }
        if (StrUtils.size(pushTimeList) == 0) {
            TZLog.i("EventAlarmManager", "Alarm, alarm pushTimeList empty and return");
            return null;
        }

        return pushTimeList;
    }

    /**
     * 通知Manager处理推送
     */
    public static void registerPushAlarms(Context context, LocalPush data) {
        // Expects the push time list to be set, as schedulePushAlarms does. It stops on a
        // non-positive campaign id, empty content or an empty list, but link may be empty.
        if (context == null || data == null) {
            TZLog.i("EventAlarmManager", "Alarm, notifyByAlarm params empty and return");
            return;
        }

        int campaignId = data.getCampaignId();
        String content = data.getContent();
        String link = data.getLink();
        List<Long> pushTimeList = data.getPushTimeList();//数组，对应每一天通知的时间
        int maxAlarmId = pushTimeList.size();
        if (campaignId <= 0 || TextUtils.isEmpty(content) || maxAlarmId == 0) {
            TZLog.i("EventAlarmManager", "Alarm, notifyByAlarm pushData empty and return");
            return;
        }

        // Alarm ids start at 1 to match the cancel loop in cancelAllAlarms. Putting both the
        // campaign id and the alarm id in the action keeps alarms of different campaigns apart.
        for (int i = 0, num = maxAlarmId; i < num; i++) {//num为alarm个数，按天数算，一天一个
            long pushTime = pushTimeList.get(i);//每一天的通知时间（ms）
            int alarmId = i + 1;//从1开始
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("KEY_CAMPAIGN_ID", campaignId);//activity id
            dataMap.put("KEY_ALARM_ID", alarmId);//alarm id，1，2，3..
            dataMap.put("KEY_ALARM_CONTENT", content);//通知内容
            dataMap.put("KEY_ALARM_LINK", link);//通知路径
            TZLog.i("EventAlarmManager", "Alarm, notifyByAlarm alarmId=" + alarmId + " content=" + content + " link=" + link + " pushTimeItem=" + pushTime);

            AlarmScheduler.scheduleAlarm(context, alarmId, pushTime, "me.core.app.im.mvp.modules.webactivity.event.alarm.TIMER_ACTION" + campaignId + "_" + alarmId, EventAlarmReceiver.class, dataMap);
        }

        TZLog.i("EventAlarmManager", "Alarm, notifyByAlarm SP ALARM_INFO campaignId=" + campaignId + " maxAlarmId=" + maxAlarmId);
        // This saved count is what the next cancelAllAlarms for the campaign loops up to.
        SharedPreferencesUtilForEvent.saveAlarmInfo(campaignId, maxAlarmId);//保存某个campaign对应的的alarm个数（天数）
    }

}
