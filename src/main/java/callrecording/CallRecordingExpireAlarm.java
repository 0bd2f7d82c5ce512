/*
 * Schedules one wake-up broadcast to CallRecordingWillExpireAlarmReceiver two days before a
 * recording expires, carrying the recording id as an extra. The singleton keeps the AlarmManager
 * and PendingIntent from createAlarm so cancelAlarm can cancel them directly; when those fields
 * are null, cancelAlarm builds a matching PendingIntent instead. Since createAlarm cancels first
 * and every PendingIntent here uses the same request code, receiver and action, each new alarm
 * takes the place of the previous one.
 */
package callrecording;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.call.recording.CallRecordingWillExpireAlarmReceiver;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingExpireAlarm
{
	/** The alarm fires this long (two days) before the recording expires. */
	private static final long expireAdvanceTime = 172800000L;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	public volatile static CallRecordingExpireAlarm instance;
	public AlarmManager alarmManager;
	public PendingIntent alarmIntent;
	public String tag = "CallRecordingWillExpireAlarm";
	/**
	 * Both methods use this code with the same action and receiver, so the PendingIntent rebuilt
	 * in cancelAlarm matches the one createAlarm registered.
	 */
	public int requestCode = 122;
	
	public static CallRecordingExpireAlarm getInstance()
	{
		if(instance == null)
		{
			synchronized (CallRecordingExpireAlarm.class)
			{
				if(instance == null)
				{
					instance = new CallRecordingExpireAlarm();
				}
			}
		}
		return instance;
	}
	
	public void cancelAlarm()
	{
		if(alarmManager == null || alarmIntent == null)
		{
			if(alarmManager == null)
				TZLog.i(tag, "cancelAlarm...alarmMgr == null");
			if(alarmIntent == null)
				TZLog.i(tag, "cancelAlarm...alarmOutOneMonthIntent == null");

			// PendingIntent matching ignores extras, so this intent without RecordingId still
			// matches an alarm set earlier, for example in a process that has since restarted.
			AlarmManager alarmMgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(DTApplication.getInstance(), CallRecordingWillExpireAlarmReceiver.class);
			i.setAction(BroadcastAction.ALARM_CALL_RECORDING_WILL_EXPIRE);
			PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), requestCode, i, Android12ToolsKt.getPendingIntentFlags());
			if(pIntent != null)
			{
				TZLog.i(tag, "pIntent != null...cancel alarm");
				alarmMgr.cancel(pIntent);
			}
			else
			{
				TZLog.i(tag, "pIntent == null...cancel alarm");
			}
			return ;
		}


		TZLog.i(tag, "cancelAlarm...");
		alarmManager.cancel(alarmIntent);
		alarmIntent = null;
		alarmManager = null;
	}
	
	public void createAlarm(final Context context, long duration, long recordingId)
	{
		cancelAlarm();
		long triggerAtMillis = 0;
		long curTimeLong = System.currentTimeMillis();
		TZLog.i(tag, "createCallRecordingWillExpireAlarm...curTimeLong=" + curTimeLong + "; expireTime=" + duration);
		// duration is counted from now. For five days, 432000000 ms, the alarm fires 259200000 ms
		// (three days) from now. For two days or less, triggerAtMillis stays 0, a time already
		// past, so the alarm is delivered at once.
		if(duration > expireAdvanceTime)
		{
			triggerAtMillis = curTimeLong + (duration - expireAdvanceTime);
		}
		TZLog.d(tag, "createCallRecordingWillExpireAlarm...triggerAtMillis=" + triggerAtMillis);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent receiveIntent = new Intent(context, CallRecordingWillExpireAlarmReceiver.class);
		receiveIntent.setAction(BroadcastAction.ALARM_CALL_RECORDING_WILL_EXPIRE);
		receiveIntent.putExtra("RecordingId", recordingId);
		alarmIntent = PendingIntent.getBroadcast(context, requestCode, receiveIntent, Android12ToolsKt.getPendingIntentFlags());
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
	}
	
}
